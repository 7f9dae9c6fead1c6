/*
 * Runs one guarded attempt to start a proxy session. It builds a ProfileSaver and a
 * SessionStartAction from the same inputs, saves the profile, then starts the session. Before each
 * step it checks that the requesting generation and quick action are still current. The
 * ManagedResource passed in always ends in one of two states: adopted by the started session, or
 * closed. SessionStartAction stores the resource in the service as the accepted session, and this
 * class closes it on every other path, including thrown errors.
 */
package app.proxy;

import kotlin.ExceptionsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import startup.ManagedInboundResult;
import app.model.ServiceProfile;
import app.socks.SocksAuth;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import org.json.JSONObject;

public final class SessionStarter implements Function0 {

    public final ManagedResource sessionState;

    public final long expectedGeneration;

    public final XrayVPNService service;

    public final CachedValue attemptContext;

    public final ManagedInboundResult connectionState;

    public final boolean saveProfile;

    public final ServiceProfile profile;

    public final ServiceProfile configuredProfile;

    public final NativeVlessOptions options;

    public final SocksAuth socks;

    public final JSONObject config;

    public final Ref.ObjectRef xrayTaskRef;

    public final Ref.ObjectRef tunnelTaskRef;

    public SessionStarter(ManagedResource sessionState, long expectedGeneration, XrayVPNService service, CachedValue attemptContext, ManagedInboundResult connectionState, boolean saveProfile, ServiceProfile profile, ServiceProfile configuredProfile, NativeVlessOptions options, SocksAuth socks, JSONObject config, Ref.ObjectRef xrayTaskRef, Ref.ObjectRef tunnelTaskRef) {
        this.sessionState = sessionState;
        this.expectedGeneration = expectedGeneration;
        this.service = service;
        this.attemptContext = attemptContext;
        this.connectionState = connectionState;
        this.saveProfile = saveProfile;
        this.profile = profile;
        this.configuredProfile = configuredProfile;
        this.options = options;
        this.socks = socks;
        this.config = config;
        this.xrayTaskRef = xrayTaskRef;
        this.tunnelTaskRef = tunnelTaskRef;
    }

    @Override
    public final Object invoke() {
        ManagedResource sessionState = this.sessionState;
        long expectedGeneration = this.expectedGeneration;
        XrayVPNService service = this.service;
        CachedValue attemptContext = this.attemptContext;
        ManagedInboundResult connectionState = this.connectionState;
        boolean saveProfile = this.saveProfile;
        ServiceProfile profile = this.profile;
        ServiceProfile configuredProfile = this.configuredProfile;
        NativeVlessOptions options = this.options;
        ProfileSaver profileSaver = new ProfileSaver(connectionState, saveProfile, profile, service, configuredProfile, attemptContext);
        SessionStartAction sessionStartAction = new SessionStartAction(connectionState, profile, service, attemptContext, options, configuredProfile, this.socks, saveProfile, this.config, this.xrayTaskRef, this.tunnelTaskRef, expectedGeneration);
        // A resource that is already closed, adopted or released is rejected here, before any
        // profile is saved or any connection phase changes.
        if (sessionState.closed || sessionState.adopted || sessionState.released) {
            throw new IllegalStateException("Check failed.");
        }
        boolean started = false;
        try {
            // The start is abandoned once a newer generation or another quick action has taken over.
            if (expectedGeneration == service.generation.get() && (attemptContext == null || service.pendingQuickAction == attemptContext)) {
                profileSaver.invoke();
                // The check repeats after the save, so a takeover that happens while the profile
                // is being written also abandons the start; started then stays false and the
                // resource is closed below.
                if (expectedGeneration == service.generation.get() && (attemptContext == null || service.pendingQuickAction == attemptContext)) {
                    started = (Boolean) sessionStartAction.invoke(sessionState);
                    // Only a true result marks the resource adopted, and SessionStartAction
                    // returns true only after it has stored the resource in
                    // service.acceptedSession.
                    sessionState.adopted = started;
                }
            }
        } catch (Throwable e) {
            // On an error the resource is closed unless it was already adopted. A second error
            // from close is passed to ExceptionsKt.addSuppressed together with the first, and the first is rethrown.
            if (!sessionState.adopted) {
                try {
                    sessionState.close();
                } catch (Throwable closeError) {
                    ExceptionsKt.addSuppressed(e, closeError);
                }
            }
            throw e;
        }
        // Example: if the generation moved from 7 to 8 before the start, both checks fail and
        // started is false, so the resource is closed here before false is returned.
        if (!sessionState.adopted) {
            try { sessionState.close(); } catch (java.io.IOException closeError) { throw new java.io.UncheckedIOException(closeError); }
        }
        return started;
    }
}
