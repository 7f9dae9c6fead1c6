/*
 * Wraps a Closeable together with its source and flow configuration. Ownership can be handed off
 * once through takeResource, and otherwise close releases the resource.
 */
package app.proxy;

import app.xray.PreparedConfig;
import app.xray.NativeRuntimeConfig;
import java.io.Closeable;
import java.io.IOException;

public final class ManagedResource implements Closeable {
    public final NativeRuntimeConfig source;
    public final PreparedConfig config;
    public Closeable resource;
    public boolean released;
    public boolean adopted;
    public boolean closed;

    public ManagedResource(NativeRuntimeConfig managedSocketInputStream, PreparedConfig flowConfig, Closeable closeable) {
        this.source = managedSocketInputStream;
        this.config = flowConfig;
        this.resource = closeable;
    }

    /**
     * Can be called only once and not after close. Because it clears the field, a later close
     * leaves the handed-off resource open for the caller to close.
     */
    public final Closeable takeResource() {
        if (this.closed || this.released) {
            throw new IllegalStateException("Check failed.");
        }
        this.released = true;
        Closeable closeable = this.resource;
        this.resource = null;
        return closeable;
    }

    @Override
    public final void close() throws IOException {
        // Repeated calls do nothing. If the inner close throws, the resource stays set and closed
        // stays false.
        if (this.closed) {
            return;
        }
        Closeable closeable = this.resource;
        if (closeable != null) {
            closeable.close();
        }
        this.resource = null;
        this.closed = true;
    }
}
