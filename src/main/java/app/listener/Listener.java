/*
 * Declares an empty interface with no methods for types to implement.
 */
package app.listener;

public interface Listener {
}
