/*
 * The attached use cases by name, each with the session, handle, options and components it was
 * last reset with.
 */
package app.usecase;

import app.session.Handle;
import app.session.Options;
import app.session.Session;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UseCaseRegistry {
    public final Map<String, Object[]> entries = new LinkedHashMap<>();

    public final synchronized void reset(String name, Session session, Handle handle, Options options, List components) {
        this.entries.put(name, new Object[]{session, handle, options, components});
    }
}
