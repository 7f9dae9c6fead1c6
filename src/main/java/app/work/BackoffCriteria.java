package app.work;

import app.work.model.BackoffPolicy;

/** A work request's backoff: policy, delay and when it was read. */
public final class BackoffCriteria {
    public final BackoffPolicy policy;
    public final long delayMillis;
    public final long createdAtMillis;

    public BackoffCriteria(BackoffPolicy policy, long delayMillis, long createdAtMillis) {
        this.policy = policy;
        this.delayMillis = delayMillis;
        this.createdAtMillis = createdAtMillis;
    }
}
