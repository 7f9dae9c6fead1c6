/*
 * Makes collections.ListFactory reachable from app.util; no outside instances can be made.
 */
package app.util;

public final class ListFactory extends collections.ListFactory {
    private ListFactory() {
    }
}
