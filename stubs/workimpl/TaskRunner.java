// Stand-in for WorkManager's TaskExecutor: its executor and the coroutine dispatcher over it.
package workimpl;

import java.util.concurrent.Executor;

import coroutines.Dispatcher;

public final class TaskRunner {
    public final Executor executor;
    public final Dispatcher dispatcher;

    public TaskRunner(Executor executor) {
        this.executor = executor;
        this.dispatcher = new Dispatcher(executor);
    }
}
