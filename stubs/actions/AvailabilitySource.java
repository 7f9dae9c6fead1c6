// Stand-in for CameraX's LiveDataObservable: the latest value and the executor it is read on.
package actions;

import java.util.concurrent.Executor;

public final class AvailabilitySource {
    public final Executor executor;
    public volatile Object value;

    public AvailabilitySource(Executor executor) {
        this.executor = executor;
    }
}
