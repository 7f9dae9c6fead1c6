// Stand-in for WorkManager's ListenableWorker: application context, parameters, startWork and its results.
package androidx.work;

import android.content.Context;

import pending.PendingFuture;

public abstract class ListenableWorker {
    public final Context Q;
    public final WorkerParameters R;

    public ListenableWorker(Context context, WorkerParameters parameters) {
        this.Q = context;
        this.R = parameters;
    }

    public abstract PendingFuture start();

    public abstract static class Result {
        public static final class Failure extends Result {
            @Override
            public String toString() {
                // Just "Failure" here, unlike WorkManager, whose Failure string also shows its
                // output data.
                return "Failure";
            }
        }

        public static final class Retry extends Result {
            @Override
            public String toString() {
                return "Retry";
            }
        }
    }
}
