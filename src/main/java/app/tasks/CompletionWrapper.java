package app.tasks;

import tasks.TaskResult;

/** Completes its task with a result or, through fail, with an exception. */
public final class CompletionWrapper {
    public final TaskResult source = new TaskResult();

    public void fail(Exception e) {
        this.source.setException(e);
    }
}
