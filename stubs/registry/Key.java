// Stand-in for a CameraX store entry key, compared by name.
package registry;

public final class Key {
    public final String name;

    public Key(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key && ((Key) other).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
