/*
 * Holds two session-bound actions, chosen by constructor. The (service, cachedValue, sessionId)
 * constructor sets kind 0, which launches a process for a quick action. The (sessionId, service,
 * process) constructor sets kind 1, which runs a publish step only if the process is still the
 * current one. ProbeTask hands a kind 1 instance to ProcessHolder.tryStart.
 */
package app.proxy;

import app.worker.ProcessHolder;
import app.worker.ProcessLaunch;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ProcessPublisher implements Function1 {

    public final int kind;

    public final XrayVPNService service;

    public final long sessionId;

    public final Object target;

    public ProcessPublisher(long sessionId, XrayVPNService service, Process process) {
        this.kind = 1;
        this.service = service;
        this.sessionId = sessionId;
        this.target = process;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                Function0 launch = (Function0) obj;
                Intrinsics.checkNotNullParameter(launch, "launch");
                XrayVPNService service = this.service;
                service.getClass();
                CachedValue cachedValue = (CachedValue) this.target;
                OptionsFileStore preferencesDataStore = new OptionsFileStore(service);
                ServiceActionTask serviceActionTask = new ServiceActionTask(service, 3);
                ProcessResultHandler processResultHandler = new ProcessResultHandler(service, cachedValue, this.sessionId, launch);
                // The launch runs under the preferences lock through ProcessLaunch, with
                // ProcessResultHandler checking beforehand that this quick action and session
                // still hold. A null process is reported as a superseded quick action.
                Process process = (Process) preferencesDataStore.withFileLock(new ProcessLaunch(preferencesDataStore, cachedValue.provider, serviceActionTask, processResultHandler, 1));
                if (process == null) {
                    throw new IllegalStateException("Quick action was superseded");
                }
                return process;
            }
            default: {
                XrayVPNService service = this.service;
                long sessionId = this.sessionId;
                Process candidate = (Process) this.target;
                Function0 publish = (Function0) obj;
                Intrinsics.checkNotNullParameter(publish, "publish");
                boolean published;
                // The check and the publish both run under the actionState lock, so the session
                // cannot change between them for code that takes the same lock. publish runs only
                // when the session is active and the candidate is both ProcessHolder.current and
                // alive; the returned flag says whether it ran.
                synchronized (service.actionState) {
                    if (service.actionState.isActiveFor(sessionId)) {
                        Intrinsics.checkNotNullParameter(candidate, "candidate");
                        if (ProcessHolder.current == candidate && candidate.isAlive()) {
                            publish.invoke();
                            published = true;
                        } else {
                            published = false;
                        }
                    } else {
                        published = false;
                    }
                }
                return published;
            }
        }
    }

    public ProcessPublisher(XrayVPNService service, CachedValue cachedValue, long sessionId) {
        this.kind = 0;
        this.service = service;
        this.target = cachedValue;
        this.sessionId = sessionId;
    }
}
