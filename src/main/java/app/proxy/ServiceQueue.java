/*
 * Serial task queue of the VPN service: one thread runs every posted or scheduled task in turn, so
 * the generation and session checks of the tasks never interleave. A task that throws is logged
 * and does not stop the queue.
 */
package app.proxy;

import android.util.Log;

import app.xray.ServiceTask;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.functions.Function0;

public final class ServiceQueue {
    public final String name;
    public final ScheduledThreadPoolExecutor executor;

    public ServiceQueue(String name) {
        this.name = name;
        this.executor = new ScheduledThreadPoolExecutor(1, target -> {
            Thread thread = new Thread(target, name);
            thread.setDaemon(true);
            return thread;
        });
        this.executor.setRemoveOnCancelPolicy(true);
    }

    public final void post(Function0 task) {
        try {
            executor.execute(guarded(task));
        } catch (RejectedExecutionException stopped) {
            Log.w(name, "Queue stopped; task dropped");
        }
    }

    public final ScheduledFuture schedule(Function0 task, long delay, TimeUnit unit) {
        try {
            return executor.schedule(guarded(task), delay, unit);
        } catch (RejectedExecutionException stopped) {
            Log.w(name, "Queue stopped; task dropped");
            return null;
        }
    }

    public final Runnable guarded(Function0 task) {
        ServiceTask runner = new ServiceTask(4, task);
        return () -> {
            try {
                runner.run();
            } catch (Throwable error) {
                Log.e(name, "Service task failed", error);
            }
        };
    }

    public final void shutdown() {
        executor.shutdownNow();
    }
}
