/*
 * Drives the once-a-second check of a running session and reports worker exits. Kind 0 reports
 * WORKER_EXIT for the session, recording tick as the value. Any other kind is one tick of a loop:
 * it optionally probes the worker, confirms the session and the loop's worker are current,
 * publishes the connected state with the elapsed time through ProcessHolder.tryStart, and schedules
 * the next tick one second later, so a loop ends once its worker is replaced. The loop goes on
 * only while every check passes; any failed check ends it without
 * scheduling another tick.
 */
package app.proxy;

import app.model.ServiceProfile;
import app.status.ConnectionState;
import app.xray.NetworkProtocol;
import app.worker.ProcessHolder;
import app.xray.ReadinessException;
import app.xray.StartupStage;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ProbeTask implements Function0 {

    public final int kind;

    public final XrayVPNService service;

    public final long sessionId;

    public final int tick;

    /** The worker this loop watches; null follows whichever worker is current. */
    public final Process worker;

    public ProbeTask(XrayVPNService service, long sessionId, int tick, int kind) {
        this(service, sessionId, tick, kind, null);
    }

    public ProbeTask(XrayVPNService service, long sessionId, int tick, int kind, Process worker) {
        this.kind = kind;
        this.service = service;
        this.sessionId = sessionId;
        this.tick = tick;
        this.worker = worker;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                XrayVPNService service = this.service;
                if (service.actionState.isActiveFor(this.sessionId)) {
                    NetworkProtocol networkProtocol = NetworkProtocol.WORKER_EXIT;
                    service.recordEvent(networkProtocol, (long) this.tick);
                    service.handleFailure(networkProtocol, null);
                }
                return Unit.INSTANCE;
            }
            default: {
                XrayVPNService service = this.service;
                long sessionId = this.sessionId;
                int tick = this.tick;
                if (service.actionState.isActiveFor(sessionId)) {
                    // processRef carries the loop's worker, or the probed process on probe ticks,
                    // to isCurrent and to the publish step.
                    Ref.ObjectRef processRef = new Ref.ObjectRef();
                    processRef.element = this.worker;
                    // Every 30th tick a persistent profile gets a full probe of the worker.
                    if (tick > 0 && tick % 30 == 0) {
                        ServiceProfile serviceProfile = service.activeProfile;
                        if (serviceProfile != null && !serviceProfile.temporary) {
                            Process process = ProcessHolder.current;
                            try {
                                // Ticks 30, 60 and 90 probe, while tick 0 never does. If the probe
                                // returns a process other than the one that was current before it,
                                // the loop ends without a report.
                                if ((processRef.element = service.probeWorker(sessionId, true)) != process) {
                                    return Unit.INSTANCE;
                                }
                            } catch (Exception e) {
                                // A probe error is reported only if the session is still active
                                // and the worker has not changed. A PACKET_CHALLENGE readiness
                                // failure counts as a path failure and every other error as an
                                // auth failure; only readiness errors pass their combined code.
                                if (service.actionState.isActiveFor(sessionId) && ProcessHolder.current == process) {
                                    boolean isReadinessError = e instanceof ReadinessException;
                                    NetworkProtocol networkProtocol = isReadinessError && ((ReadinessException) e).stage == StartupStage.PACKET_CHALLENGE
                                            ? NetworkProtocol.PATH_PROBE_FAILED : NetworkProtocol.AUTH_PROBE_FAILED;
                                    ReadinessException readinessException = isReadinessError ? (ReadinessException) e : null;
                                    Long code = readinessException != null ? Long.valueOf(readinessException.combinedCode()) : null;
                                    service.recordEvent(networkProtocol, code);
                                    service.handleFailure(networkProtocol, code);
                                }
                                return Unit.INSTANCE;
                            }
                        }
                    }
                    if (XrayVPNService.isCurrent(service, sessionId, processRef)) {
                        // Elapsed time is truncated to whole seconds: 2,700,000,000 ns gives 2.
                        long elapsedSeconds = (System.nanoTime() - service.connectedAtNanos) / 1000000000;
                        Process process = (Process) processRef.element;
                        if (process == null) {
                            process = ProcessHolder.current;
                        }
                        // With no process, or when tryStart declines, no next tick is scheduled.
                        if (process == null || !ProcessHolder.tryStart(service, ConnectionState.V2RAY_CONNECTED, elapsedSeconds, new ProcessPublisher(sessionId, service, process))) {
                            XrayVPNService.isCurrent(service, sessionId, processRef);
                        } else if (XrayVPNService.isCurrent(service, sessionId, processRef)) {
                            ProbeTask nextProbe = new ProbeTask(service, sessionId, 1 + tick, 1, this.worker);
                            TimeUnit unit = TimeUnit.SECONDS;
                            service.scheduler.schedule(nextProbe, 1L, unit);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
