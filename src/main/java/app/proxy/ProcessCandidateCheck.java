/*
 * Answers whether a process is still the live worker for a session: true only if the session id is
 * active, the process is ProcessHolder.current and it is alive. It makes the same test as
 * ProcessPublisher kind 1, but it takes no actionState lock and publishes nothing, so its answer
 * can be outdated by the time the caller acts on it.
 */
package app.proxy;

import app.worker.ProcessHolder;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ProcessCandidateCheck implements Function0 {

    public final XrayVPNService service;

    public final long sessionId;

    public final Process process;

    public ProcessCandidateCheck(long sessionId, XrayVPNService service, Process process) {
        this.service = service;
        this.sessionId = sessionId;
        this.process = process;
    }

    @Override
    public final Object invoke() {
        XrayVPNService service = this.service;
        long sessionId = this.sessionId;
        Process process = this.process;
        boolean isCandidate;
        if (service.actionState.isActiveFor(sessionId)) {
            Intrinsics.checkNotNullParameter(process, "candidate");
            if (ProcessHolder.current == process && process.isAlive()) {
                isCandidate = true;
            } else {
                isCandidate = false;
            }
        } else {
            isCandidate = false;
        }
        return isCandidate;
    }
}
