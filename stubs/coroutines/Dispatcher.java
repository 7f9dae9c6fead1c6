// Stand-in for a kotlinx.coroutines CoroutineDispatcher over an Executor (WorkManager's task dispatcher).
package coroutines;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public class Dispatcher extends CoroutineDispatcher {
    public final Executor executor;

    public Dispatcher(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // A rejected block throws here; kotlinx cancels the job and uses Dispatchers.IO.
        this.executor.execute(block);
    }

    @Override
    public String toString() {
        return this.executor.toString();
    }
}
