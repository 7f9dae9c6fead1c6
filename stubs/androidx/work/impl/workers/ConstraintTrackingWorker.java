// Stand-in for WorkManager's ConstraintTrackingWorker: runs the delegate worker while its constraints hold.
package androidx.work.impl.workers;

import android.content.Context;

import androidx.work.WorkerParameters;
import app.dispatch.DeferredTask;
import app.flow.MatchState;
import app.flow.None;
import app.flow.StateListener;
import app.routing.RouteSpec;
import futurestate.SettableResult;
import pending.PendingFuture;
import androidx.work.ListenableWorker;

/**
 * Unlike WorkManager's ConstraintTrackingWorker, this stub has no onStopped override, so stopping
 * it does not stop the delegate worker.
 */
public final class ConstraintTrackingWorker extends ListenableWorker implements StateListener {
    public final WorkerParameters U;
    public final Object V = new Object();
    public volatile boolean W;
    public final SettableResult future = new SettableResult();
    public volatile ListenableWorker delegate;

    public ConstraintTrackingWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        this.U = parameters;
    }

    @Override
    public PendingFuture start() {
        this.R.c.execute(new DeferredTask(21, this));
        return this.future;
    }

    @Override
    public void onStateChanged(RouteSpec spec, MatchState state) {
        if (!None.INSTANCE.equals(state)) {
            synchronized (this.V) {
                this.W = true;
            }
        }
    }
}
