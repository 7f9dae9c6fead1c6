/*
 * Runs a quick-action launch only while that quick action is still pending, its ttl matches the
 * service generation and the session is active; otherwise it throws. ProcessPublisher kind 0
 * passes it to ProcessLaunch.
 */
package app.proxy;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ProcessResultHandler implements Function1 {

    public final XrayVPNService service;

    public final CachedValue cachedValue;

    public final long sessionId;

    public final Function0 launch;

    public ProcessResultHandler(XrayVPNService service, CachedValue cachedValue, long sessionId, Function0 launch) {
        this.service = service;
        this.cachedValue = cachedValue;
        this.sessionId = sessionId;
        this.launch = launch;
    }

    @Override
    public final Object invoke(Object obj) {
        XrayVPNService service = this.service;
        CachedValue cachedValue = this.cachedValue;
        long sessionId = this.sessionId;
        Function0 launch = this.launch;
        NativeVlessOptions nativeVlessOptions = (NativeVlessOptions) obj;
        Intrinsics.checkNotNullParameter(nativeVlessOptions, "it");
        if (service.pendingQuickAction != cachedValue || service.generation.get() != cachedValue.ttl || !service.actionState.isActiveFor(sessionId)) {
            throw new IllegalStateException("Check failed.");
        }
        // The pending quick action is cleared only after launch returns, so a launch that throws
        // leaves it pending.
        Process process = (Process) launch.invoke();
        service.pendingQuickAction = null;
        service.quickActionStarting = false;
        return process;
    }
}
