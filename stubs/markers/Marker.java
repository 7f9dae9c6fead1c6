// Stand-in for a Kotlin singleton marker object.
package markers;

public final class Marker {
    public static final Marker INSTANCE = new Marker();

    private Marker() {
    }
}
