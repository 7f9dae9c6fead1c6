/*
 * Wraps a non-null name as a map key whose equality, hash and text all come from that name alone,
 * so two keys with equal names are interchangeable.
 */
package app.format;

import runtime.Preconditions;

public final class NamedKey {

    public final String name;

    public NamedKey(String name) {
        Preconditions.checkNotNullParameter(name, "name");
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof NamedKey) && Preconditions.areEqual(this.name, ((NamedKey) obj).name);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
