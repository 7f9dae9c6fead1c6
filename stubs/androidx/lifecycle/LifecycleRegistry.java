// Stand-in for androidx.lifecycle's LifecycleRegistry: records each handled event in order.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleRegistry {
    public final List<Lifecycle.Event> events = new ArrayList<>();

    public synchronized void handleLifecycleEvent(Lifecycle.Event event) {
        this.events.add(event);
    }
}
