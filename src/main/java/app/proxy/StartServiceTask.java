/*
 * Handles one start command. It gets a V2RayConfig from a claimed quick-access profile, from the
 * intent extras, or from the encrypted profile store, and drops stored profiles whose options do
 * not allow keeping them. It then calls startVpn and sends the outcome, with the start details, to
 * the intent's ResultReceiver. Each failure ends as a reported code rather than a thrown
 * exception. The generation captured when the command was queued decides whether this task may
 * clear starting and stop the service.
 */
package app.proxy;

import kotlin.ResultKt;

import app.model.ServiceProfile;

import app.status.ConnectionState;
import app.status.ConnectionStateHolder;
import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import results.ResultOps;
import state.StartMode;

import core.ServiceCleanup;
import app.core.VpnOptionsParser;

import app.xray.ConfigJsonUtils;
import app.xray.CoreStatus;
import app.xray.NetworkProtocol;

import startup.ManagedInboundResult;

import json.JsonCodec;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.ResultReceiver;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.util.Map;
import java.util.Objects;

/** Resolves the profile for a start command, starts the VPN and reports the outcome. */
public final class StartServiceTask implements Function0 {
    public final Intent intent;
    public final boolean isQuickAccess;
    public final XrayVPNService service;
    public final StartMode startMode;
    public final boolean skipProfileSharingCheck;
    public final CachedValue quickAccessProfile;
    public final long generation;
    public final int startId;

    public StartServiceTask(Intent intent, boolean isQuickAccess, XrayVPNService service, StartMode startMode, boolean skipProfileSharingCheck, CachedValue quickAccessProfile, long generation, int startId) {
        this.intent = intent;
        this.isQuickAccess = isQuickAccess;
        this.service = service;
        this.startMode = startMode;
        this.skipProfileSharingCheck = skipProfileSharingCheck;
        this.quickAccessProfile = quickAccessProfile;
        this.generation = generation;
        this.startId = startId;
    }

    @Override
    public final Object invoke() {
        Intent intent = this.intent;
        boolean isQuickAccess = this.isQuickAccess;
        XrayVPNService xrayVPNService = this.service;
        StartMode startMode = this.startMode;
        boolean skipProfileSharingCheck = this.skipProfileSharingCheck;
        CachedValue quickAccessProfile = this.quickAccessProfile;
        long generation = this.generation;
        int startId = this.startId;

        // Holds startup details filled in by startVpn. It starts in PREPARE status and is sent
        // back as a bundle whatever the outcome.
        ManagedInboundResult startResult = new ManagedInboundResult(20, false);
        startResult.status = CoreStatus.PREPARE;

        ResultReceiver resultReceiver = intent != null ? (ResultReceiver) intent.getParcelableExtra("start_receiver") : null;

        ServiceProfile config = null;

        // Every check below throws on failure, which leaves config null and leads to the
        // profile-unavailable path.
        if (isQuickAccess) {
            Object result;
            try {
                // The claim must succeed before anything is read; if the start later fails, the
                // claim is released further down.
                if (quickAccessProfile == null || !xrayVPNService.claimQuickAccess(quickAccessProfile)) {
                    throw new IllegalStateException("Check failed.");
                }

                EncryptedProfileStore encryptedProfileStore = new EncryptedProfileStore(xrayVPNService, ProfileKind.QUICK_ACCESS);
                Pair keyPair = (Pair) encryptedProfileStore.withFileLock(new ProfileAccessTask(encryptedProfileStore, 1));
                ServiceProfile resolvedConfig = (ServiceProfile) keyPair.getFirst();
                String profileId = (String) keyPair.getSecond();

                // The stored profile must be the one this quick-access entry was made for, and it
                // must not be proxy-only.
                if (!Objects.equals(profileId, quickAccessProfile.provider.profile)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                if (resolvedConfig.proxyOnly) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                QuickAccessSnapshot snapshot = new OptionsFileStore(xrayVPNService).loadOptions();
                // The current options, together with whether the keyguard is locked, decide
                // whether this entry may start now.
                if (!quickAccessProfile.provider.matchesSnapshot(snapshot, xrayVPNService.getSystemService(KeyguardManager.class).isKeyguardLocked())) {
                    throw new IllegalStateException("Check failed.");
                }

                // The freshly loaded options replace the profile's stored ones, and the icon name
                // is resolved to a resource id in this package, which is 0 when no such resource
                // exists.
                String encodedOptions = new JsonCodec().encode(snapshot.options);
                resolvedConfig.options = encodedOptions;
                resolvedConfig.iconResId = xrayVPNService.getResources().getIdentifier(resolvedConfig.iconName, resolvedConfig.iconDefType, xrayVPNService.getPackageName());
                result = resolvedConfig;
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }

            config = ResultOps.exceptionOrNull(result) == null ? (ServiceProfile) result : null;
        } else if (startMode == StartMode.START_SERVICE) {
            Object parcelableConfig = intent != null ? intent.getSerializableExtra("V2RAY_CONFIG") : null;
            config = parcelableConfig instanceof ServiceProfile ? (ServiceProfile) parcelableConfig : null;
            if (config != null) {
                config.proxyOnly = intent.getBooleanExtra("PROXY_ONLY", false);
            }
        } else {
            // In any other mode, the stored profile is read under the file lock, and any read
            // failure leaves config null.
            Object result;
            try {
                EncryptedProfileStore encryptedProfileStore = xrayVPNService.profiles;
                result = (ServiceProfile) ((Pair) encryptedProfileStore.withFileLock(new ProfileAccessTask(encryptedProfileStore, 1))).getFirst();
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            config = result instanceof Result.Failure ? null : (ServiceProfile) result;
        }

        boolean profileUnavailable = false;

        // Only applies when startMode is null and a config was found.
        if (startMode == null && config != null) {

            if (!ConnectionStateHolder.active && !skipProfileSharingCheck) {
                // A stored profile is only reused when the options allow keeping it.
                Object result;
                try {
                    String persisted = config.options;
                    Map persistedOptions = persisted != null ? (Map) new JsonCodec().decode(Map.class, persisted) : null;
                    result = !(persistedOptions == null ? new OptionsFileStore(xrayVPNService).loadOptions().options : VpnOptionsParser.parseOptions(persistedOptions)).profile.persist;
                } catch (Throwable e) {
                    result = ResultKt.createFailure(e);
                }
                Boolean fallback = Boolean.TRUE;
                // The result is the negation of profile.persist, so persist false gives TRUE and
                // the profile is cleared; if the options cannot be read or decoded, TRUE is used
                // as well.
                profileUnavailable = (Boolean) (result instanceof Result.Failure ? fallback : result);
            }
        }

        if (profileUnavailable) {
            EncryptedProfileStore encryptedProfileStore = xrayVPNService.profiles;
            encryptedProfileStore.clearProfile();
        }

        boolean isVpnStarted = false;

        if (config != null && !profileUnavailable) {
            Object result;
            try {
                // The second argument tells startVpn whether the config came from an explicit
                // START_SERVICE command.
                result = xrayVPNService.startVpn(config, startMode == StartMode.START_SERVICE, generation, skipProfileSharingCheck, startResult);
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }

            // An exception from startVpn is reported as CONFIG_REJECTED and counted as not
            // started.
            if (ResultOps.exceptionOrNull(result) != null) {
                xrayVPNService.reportFailure(NetworkProtocol.CONFIG_REJECTED, null);
                result = Boolean.FALSE;
            }
            isVpnStarted = (Boolean) result;

            if (isQuickAccess && isVpnStarted) {
                ConfigJsonUtils.publishState(xrayVPNService, ConnectionState.V2RAY_CONNECTING, 0L, null);
            }

            // A failed start gives the quick-access claim back.
            if (!isVpnStarted && quickAccessProfile != null) {
                xrayVPNService.releaseQuickAccess(quickAccessProfile);
            }

            // Only a command whose generation is still current may clear starting.
            if (generation == xrayVPNService.generation.get()) {
                xrayVPNService.starting = false;
            }

            if (resultReceiver != null) {
                resultReceiver.send(isVpnStarted ? 0 : 1, startResult.toBundle(isVpnStarted));
            }

            // The service is stopped only if no TUN interface exists, the core is not running and
            // no newer command has arrived, so a failed start cannot tear down a tunnel that is
            // still up.
            if (!isVpnStarted && generation == xrayVPNService.generation.get() && xrayVPNService.tunInterface == null && !xrayVPNService.runState.running) {
                xrayVPNService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                xrayVPNService.stopSelfResult(startId);
            }
        } else {
            if (quickAccessProfile != null) {
                xrayVPNService.releaseQuickAccess(quickAccessProfile);
            }

            if (generation == xrayVPNService.generation.get()) {
                xrayVPNService.starting = false;
            }

            // With no usable profile, the shared state is reset and PROFILE_UNAVAILABLE is
            // reported before the receiver gets code 1.
            ServiceCleanup.resetState(xrayVPNService);
            xrayVPNService.reportFailure(NetworkProtocol.PROFILE_UNAVAILABLE, null);

            if (resultReceiver != null) {
                resultReceiver.send(1, startResult.toBundle(false));
            }

            if (generation == xrayVPNService.generation.get() && xrayVPNService.tunInterface == null && !xrayVPNService.runState.running) {
                // Unlike the failed-start path, this path publishes a disconnected state before
                // the service stops.
                ConfigJsonUtils.publishState(xrayVPNService, ConnectionState.V2RAY_DISCONNECTED, 0L, null);
                xrayVPNService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                xrayVPNService.stopSelfResult(startId);
            }
        }

        return Unit.INSTANCE;
    }
}
