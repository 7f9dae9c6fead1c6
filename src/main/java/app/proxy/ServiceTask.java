/*
 * Scheduled job bound to one session id. Kinds 0 and 1 both call watchSession for that id, and
 * SessionStartAction posts kind 1 right after a start. Any other kind reports RECOVERING through
 * handleFailure, but only while that session is still active, a profile is set and the shared
 * state shows V2RAY_CONNECTED; a job for an ended session does nothing.
 */
package app.proxy;

import app.status.ConnectionState;
import app.status.ConnectionStateHolder;
import app.xray.NetworkProtocol;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ServiceTask implements Function0 {

    public final int kind;

    public final XrayVPNService service;

    public final long sessionId;

    public ServiceTask(XrayVPNService service, long sessionId, int kind) {
        this.kind = kind;
        this.service = service;
        this.sessionId = sessionId;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.service.watchSession(this.sessionId);
                return Unit.INSTANCE;
            case 1:
                this.service.watchSession(this.sessionId);
                return Unit.INSTANCE;
            default:
                XrayVPNService service = this.service;
                if (service.actionState.isActiveFor(this.sessionId) && service.activeProfile != null && ConnectionStateHolder.state == ConnectionState.V2RAY_CONNECTED) {
                    service.recordEvent(NetworkProtocol.RECOVERING, null);
                    service.handleFailure(NetworkProtocol.RECOVERING, null);
                }
                return Unit.INSTANCE;
        }
    }
}
