/*
 * Runs a quick-action launch only while that quick action is still pending, its ttl matches the
 * service generation and the session is active; otherwise it throws. ProcessPublisher kind 0
 * passes it to ProcessLaunch.
 */
package app.proxy;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.jvm.internal.Intrinsics;

public final class ProcessResultHandler implements w3.l_2 {

    public final XrayVPNService service;

    public final CachedValue cachedValue;

    public final long sessionId;

    public final w3.a_2 launch;

    public ProcessResultHandler(XrayVPNService service, CachedValue cachedValue, long sessionId, w3.a_2 launch) {
        this.service = service;
        this.cachedValue = cachedValue;
        this.sessionId = sessionId;
        this.launch = launch;
    }

    @Override
    public final Object g(Object obj) {
        XrayVPNService service = this.service;
        CachedValue cachedValue = this.cachedValue;
        long sessionId = this.sessionId;
        w3.a_2 launch = this.launch;
        NativeVlessOptions nativeVlessOptions = (NativeVlessOptions) obj;
        Intrinsics.checkNotNullParameter(nativeVlessOptions, "it");
        if (service.pendingQuickAction != cachedValue || service.generation.get() != cachedValue.ttl || !service.actionState.isActiveFor(sessionId)) {
            throw new IllegalStateException("Check failed.");
        }
        // The pending quick action is cleared only after launch returns, so a launch that throws
        // leaves it pending.
        Process process = (Process) launch.a();
        service.pendingQuickAction = null;
        service.quickActionStarting = false;
        return process;
    }
}
