/*
 * Holds two PortListeners as one resource and closes both of them exactly once.
 */
package app.xray;

import java.io.Closeable;
import java.io.IOException;

public final class ListenerPair implements Closeable {
    public boolean closed;
    public final PortListener primary;
    public final PortListener secondary;

    public ListenerPair(PortListener portListener, PortListener portListener2) {
        this.primary = portListener;
        this.secondary = portListener2;
    }

    @Override // java.io.Closeable
    public final synchronized void close() throws IOException {
        // The flag is set before closing, so later calls return at once even if an earlier close
        // threw.
        if (this.closed) {
            return;
        }
        this.closed = true;
        try {
            // The secondary listener closes first; the finally block closes the primary even if
            // that throws.
            this.secondary.close();
        } finally {
            this.primary.close();
        }
    }
}
