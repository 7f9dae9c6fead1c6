// Stand-in for WorkManagerImpl: the process-wide database, constraint trackers and task executor.
package workimpl;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import model.DataHolder;

/**
 * getInstance ignores its context and lazily builds a single-thread default runtime, where
 * WorkManagerImpl throws if uninitialized.
 */
public final class WorkRuntime {
    private static WorkRuntime instance;
    public final WorkDatabase database;
    public final DataHolder trackers;
    public final TaskRunner taskExecutor;

    public WorkRuntime(WorkDatabase database, DataHolder trackers, TaskRunner taskExecutor) {
        this.database = database;
        this.trackers = trackers;
        this.taskExecutor = taskExecutor;
    }

    public static synchronized void setInstance(WorkRuntime runtime) {
        instance = runtime;
    }

    public static synchronized WorkRuntime getInstance(Context context) {
        if (instance == null) {
            instance = new WorkRuntime(new WorkDatabase(), new DataHolder(new ArrayList()), new TaskRunner(Executors.newSingleThreadExecutor()));
        }
        return instance;
    }
}
