// Stand-in for WorkManager's ListenableWorker: application context, parameters and startWork.
package workcore;

import android.content.Context;

import androidx.work.WorkerParameters;
import pending.PendingFuture;

public abstract class ProbeException {
    public final Context Q;
    public final WorkerParameters R;

    public ProbeException(Context context, WorkerParameters parameters) {
        this.Q = context;
        this.R = parameters;
    }

    public abstract PendingFuture start();
}
