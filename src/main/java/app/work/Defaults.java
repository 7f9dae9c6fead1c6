package app.work;

import app.work.model.BackoffPolicy;
import app.work.model.NetworkType;

/** Values used when a work request leaves a setting out or gives one that is not known. */
public final class Defaults {
    public static final BackoffPolicy BACKOFF_POLICY = BackoffPolicy.EXPONENTIAL;
    public static final NetworkType NETWORK_TYPE = NetworkType.NOT_REQUIRED;

    private Defaults() {
    }
}
