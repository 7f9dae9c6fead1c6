// Stand-in for WorkManager's CoroutineWorker: its job is cancelled when its future is cancelled.
package androidx.work;

import android.content.Context;

import app.dispatch.DeferredTask;
import coroutines.WorkJob;
import futurestate.SettableResult;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public abstract class CoroutineWorker extends ListenableWorker {
    public final WorkJob U = new WorkJob(JobKt.Job((Job) null));
    public final SettableResult V = new SettableResult();

    public CoroutineWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        this.V.addListener(new DeferredTask(18, this), parameters.c);
    }
}
