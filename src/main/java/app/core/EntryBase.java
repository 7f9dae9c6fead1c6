/*
 * Map.Entry base whose subclasses supply getKey and getValue. Equality and hashing here match any
 * other Map.Entry with equal key and value, nulls included.
 */
package app.core;

import java.util.Map;
import java.util.Objects;

/** A Map.Entry with the equals, hashCode and toString of the Map.Entry contract; setValue unsupported. */
public abstract class EntryBase implements Map.Entry {
    @Override
    public Object setValue(Object value) {
        // Throws unconditionally, so entries are read-only unless a subclass overrides this.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Map.Entry && Objects.equals(getKey(), ((Map.Entry) other).getKey()) && Objects.equals(getValue(), ((Map.Entry) other).getValue());
    }

    @Override
    public int hashCode() {
        // A null key or value counts as hash 0.
        return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
    }

    @Override
    public String toString() {
        return getKey() + "=" + getValue();
    }
}
