/*
 * Holds one log tag constant; the private constructor prevents outside instantiation.
 */
package app.store;

public final class StoreTags {
    public static final String TAG = "WM-StateStore";

    private StoreTags() {
    }
}
