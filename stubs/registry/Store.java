// Stand-in for a CameraX entry store: entries by key and the entries published to its client.
package registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    public final Object lock = new Object();
    public final Map<Key, Entry> entries = new LinkedHashMap<>();
    public final List<Entry> published = new ArrayList<>();

    public void put(Entry entry) {
        synchronized (this.lock) {
            this.entries.put(entry.key, entry);
        }
    }

    public void publish(Entry entry) {
        synchronized (this.lock) {
            this.published.add(entry);
        }
    }
}
