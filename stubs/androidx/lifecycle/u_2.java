// Stand-in for androidx.lifecycle's LifecycleRegistry: records each handled event in order.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class u_2 {
    public final List<l_2> events = new ArrayList<>();

    public synchronized void e(l_2 event) {
        this.events.add(event);
    }
}
