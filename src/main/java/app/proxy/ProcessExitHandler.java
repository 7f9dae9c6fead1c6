/*
 * Reports a worker exit as WORKER_EXIT with the exit code, then hands it to handleFailure. Both
 * happen only while the session is active and the exited process is still service.workerProcess,
 * so an exit from a replaced worker or an ended session is ignored.
 */
package app.proxy;

import app.xray.NetworkProtocol;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProcessExitHandler implements Function0 {

    public final XrayVPNService service;

    public final long sessionId;

    public final Process process;

    public final int exitCode;

    public ProcessExitHandler(XrayVPNService service, long sessionId, Process process, int exitCode) {
        this.service = service;
        this.sessionId = sessionId;
        this.process = process;
        this.exitCode = exitCode;
    }

    @Override
    public final Object invoke() {
        XrayVPNService service = this.service;
        if (service.actionState.isActiveFor(this.sessionId) && service.workerProcess == this.process) {
            NetworkProtocol networkProtocol = NetworkProtocol.WORKER_EXIT;
            service.recordEvent(networkProtocol, (long) this.exitCode);
            service.handleFailure(networkProtocol, null);
        }
        return Unit.INSTANCE;
    }
}
