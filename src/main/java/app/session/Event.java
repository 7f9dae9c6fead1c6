/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package app.session;

public interface Event {
}
