// Stand-in for an encoder callback interface (value, context) of an outside encoder library.
package k2;

public interface d_2 {
    void a(Object value, Object context);
}
