// Stand-in for WorkManager's WorkerParameters: id, input data, background executor, worker factory.
package androidx.work;

import java.util.UUID;
import java.util.concurrent.Executor;

public final class WorkerParameters {
    public final UUID a;
    public final Data b;
    public final Executor c;
    public final WorkerFactory e;

    public WorkerParameters(UUID id, Data inputData, Executor backgroundExecutor, WorkerFactory workerFactory) {
        this.a = id;
        this.b = inputData;
        this.c = backgroundExecutor;
        this.e = workerFactory;
    }
}
