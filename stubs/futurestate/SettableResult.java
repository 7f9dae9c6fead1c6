// Stand-in for androidx.work's SettableFuture (AbstractFuture): value is null while pending, then the result, a Failure or a Cancelled.
package futurestate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pending.PendingFuture;

public class SettableResult implements PendingFuture {
    static final Object NULL = new Object();

    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    public volatile Object value;
    private final List<Runnable> listeners = new ArrayList<>();

    public boolean set(Object result) {
        return complete(result == null ? NULL : result);
    }

    public boolean setException(Throwable error) {
        return complete(new Failure(error));
    }

    /**
     * Unlike AbstractFuture.setFuture, value stays null until the given future finishes, so set,
     * setException or another setFuture can still win meanwhile, and cancelling this future leaves
     * the given one running.
     */
    public boolean setFuture(PendingFuture future) {
        if (this.value != null) {
            return false;
        }
        future.addListener(() -> {
            try {
                set(future.get());
            } catch (ExecutionException e) {
                setException(e.getCause());
            } catch (CancellationException e) {
                cancel(false);
            } catch (Throwable e) {
                setException(e);
            }
        }, Runnable::run);
        return true;
    }

    protected boolean complete(Object outcome) {
        List<Runnable> ready;
        synchronized (this) {
            if (this.value != null) {
                return false;
            }
            this.value = outcome;
            notifyAll();
            ready = new ArrayList<>(this.listeners);
            this.listeners.clear();
        }
        for (Runnable listener : ready) {
            listener.run();
        }
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (this.value == null) {
                this.listeners.add(task);
                return;
            }
        }
        task.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new Cancelled(mayInterruptIfRunning));
    }

    @Override
    public boolean isCancelled() {
        return this.value instanceof Cancelled;
    }

    @Override
    public boolean isDone() {
        return this.value != null;
    }

    @Override
    public synchronized Object get() throws InterruptedException, ExecutionException {
        while (this.value == null) {
            wait();
        }
        return report();
    }

    @Override
    public synchronized Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (this.value == null) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return report();
    }

    private Object report() throws ExecutionException {
        Object outcome = this.value;
        if (outcome instanceof Cancelled) {
            throw new CancellationException("Task was cancelled.");
        }
        if (outcome instanceof Failure) {
            throw new ExecutionException(((Failure) outcome).exception);
        }
        return outcome == NULL ? null : outcome;
    }
}
