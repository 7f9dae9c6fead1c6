// Stand-in for library listener lambdas: 3 = CameraRepository release done, 26 = ConstraintTrackingWorker start done, 27 = session config update.
package actions;

import androidx.work.impl.workers.ConstraintTrackingWorker;
import camerabase.CameraRegistry;
import cameraimpl.SessionControl;
import futures.Completion;
import pending.PendingFuture;
import androidx.work.ListenableWorker;

public final class IndexedAction implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public IndexedAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 3: {
                CameraRegistry repo = (CameraRegistry) this.first;
                synchronized (repo.lock) {
                    repo.releasingCameras.remove(this.second);
                    if (repo.releasingCameras.isEmpty() && repo.deinitCompleter != null) {
                        repo.deinitCompleter.set(null);
                        repo.deinitCompleter = null;
                        repo.deinitFuture = null;
                    }
                }
                return;
            }
            case 26: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.first;
                synchronized (worker.V) {
                    if (worker.W) {
                        worker.future.set(new ListenableWorker.Result.Retry());
                    } else {
                        worker.future.setFuture((PendingFuture) this.second);
                    }
                }
                return;
            }
            default: {
                ((SessionControl) this.first).updateSessionConfig();
                ((Completion) this.second).set(null);
            }
        }
    }
}
