// Stand-in for a CameraX store entry: a key and its value.
package registry;

public final class Entry {
    public final Key key;
    public final Object value;

    public Entry(Key key, Object value) {
        this.key = key;
        this.value = value;
    }
}
