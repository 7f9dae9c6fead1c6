// Stand-in for a CameraX store client; prepare() drops what was published before a new flush.
package registry;

import java.util.Set;

public final class Client {
    public final Store store;
    public final Set<Key> keys;

    public Client(Store store, Set<Key> keys) {
        this.store = store;
        this.keys = keys;
    }

    public void prepare() {
        synchronized (this.store.lock) {
            this.store.published.clear();
        }
    }
}
