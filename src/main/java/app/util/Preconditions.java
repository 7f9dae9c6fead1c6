/*
 * Makes internal.Preconditions reachable from app.util; no outside instances can be made.
 */
package app.util;

public final class Preconditions extends internal.Preconditions {
    private Preconditions() {
    }
}
