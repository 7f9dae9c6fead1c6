/*
 * Makes internal.Preconditions reachable from app.refs; the private constructor stops outside
 * instantiation.
 */
package app.refs;

public final class Preconditions extends internal.Preconditions {
    private Preconditions() {
    }
}
