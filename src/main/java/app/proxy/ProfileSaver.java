/*
 * Persists the chosen profile between two connection phases. It sets the phase to PERSIST,
 * optionally writes or clears the stored profile in the service's EncryptedProfileStore, then
 * moves the phase to PREPARE. SessionStarter runs it after its first generation check and before
 * SessionStartAction.
 */
package app.proxy;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import startup.ManagedInboundResult;
import app.model.ServiceProfile;
import app.worker.ConnectPhase;
import app.xray.NetworkProtocol;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import q.ProfileWriter;

public final class ProfileSaver implements Function0 {

    public final ManagedInboundResult connectionState;

    public final boolean saveProfile;

    public final ServiceProfile profile;

    public final XrayVPNService service;

    public final ServiceProfile configuredProfile;

    public final CachedValue attemptContext;

    public ProfileSaver(ManagedInboundResult connectionState, boolean saveProfile, ServiceProfile profile, XrayVPNService service, ServiceProfile configuredProfile, CachedValue attemptContext) {
        this.connectionState = connectionState;
        this.saveProfile = saveProfile;
        this.profile = profile;
        this.service = service;
        this.configuredProfile = configuredProfile;
        this.attemptContext = attemptContext;
    }

    @Override
    public final Object invoke() {
        XrayVPNService service = this.service;
        ServiceProfile configuredProfile = this.configuredProfile;
        ConnectPhase persistPhase = ConnectPhase.PERSIST;
        ManagedInboundResult connectionState = this.connectionState;
        Intrinsics.checkNotNullParameter(persistPhase, "<set-?>");
        connectionState.phase = persistPhase;
        ServiceProfile profile = this.profile;
        boolean saveProfile = this.saveProfile;
        // With saveProfile false nothing is stored and only the phase moves on. A temporary
        // profile is never written; instead any stored profile is cleared. A persistent profile
        // hands configuredProfile to the store under its file lock.
        if (saveProfile) {
            try {
                if (profile.temporary) {
                    EncryptedProfileStore profiles = service.profiles;
                    // If Intrinsics.throwUninitializedPropertyAccessException returns, throw null raises a NullPointerException, so a missing
                    // store always ends the save here.
                    if (profiles == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("profiles");
                        throw null;
                    }
                    profiles.clearProfile();
                } else {
                    EncryptedProfileStore profiles = service.profiles;
                    if (profiles == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("profiles");
                        throw null;
                    }
                    profiles.withFileLock(new ProfileWriter(2, profiles, configuredProfile));
                }
            } catch (Exception e) {
                service.recordEvent(NetworkProtocol.PROFILE_SAVE_FAILED, null);
                throw e;
            }
        }
        CachedValue attemptContext = this.attemptContext;
        // The attempt context is marked stale only when a persistent profile was actually saved.
        if (attemptContext != null && saveProfile && !profile.temporary) {
            attemptContext.stale = true;
        }
        ConnectPhase preparePhase = ConnectPhase.PREPARE;
        Intrinsics.checkNotNullParameter(preparePhase, "<set-?>");
        connectionState.phase = preparePhase;
        return Unit.INSTANCE;
    }
}
