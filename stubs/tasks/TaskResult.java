// Stand-in for Play services' Task: completes once with a result or an exception, then runs its listeners.
package tasks;

import java.util.ArrayList;
import java.util.List;

public final class TaskResult {
    private final List<CompletionListener> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public void setResult(Object result) {
        finish(result, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    private void finish(Object result, Exception exception) {
        List<CompletionListener> ready;
        synchronized (this) {
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            ready = new ArrayList<>(this.listeners);
            this.listeners.clear();
        }
        for (CompletionListener listener : ready) {
            listener.onComplete(this);
        }
    }

    /**
     * Listeners run at once on the thread that completes the task or adds them, where Play
     * services posts listeners added without an executor to the main thread.
     */
    public TaskResult addOnCompleteListener(CompletionListener listener) {
        synchronized (this) {
            if (!this.complete) {
                this.listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public TaskResult addOnSuccessListener(SuccessListener listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            }
        });
    }

    public TaskResult addOnFailureListener(FailureListener listener) {
        return addOnCompleteListener(task -> {
            if (task.getException() != null) {
                listener.onFailure(task.getException());
            }
        });
    }

    public synchronized boolean isComplete() {
        return this.complete;
    }

    public synchronized boolean isSuccessful() {
        return this.complete && this.exception == null;
    }

    public synchronized Object getResult() {
        if (!this.complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (this.exception != null) {
            // Wraps the failure in a plain RuntimeException, where Play services throws its
            // RuntimeExecutionException.
            throw new RuntimeException(this.exception);
        }
        return this.result;
    }

    public synchronized Exception getException() {
        return this.exception;
    }
}
