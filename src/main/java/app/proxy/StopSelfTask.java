/*
 * Stops the service for a given start id only when the generation is 0 and no action is active.
 * Under the Android Service contract, stopSelfResult stops the service only if that id is the
 * latest start.
 */
package app.proxy;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StopSelfTask implements Function0 {

    public final XrayVPNService service;

    public final int startId;

    public StopSelfTask(XrayVPNService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    @Override
    public final Object invoke() {
        XrayVPNService service = this.service;
        int startId = this.startId;
        if (service.generation.get() == 0L && !service.actionState.active) {
            service.stopSelfResult(startId);
        }
        return Unit.INSTANCE;
    }
}
