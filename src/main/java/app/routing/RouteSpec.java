/*
 * The spec a RouteSet tracks: matched by its trackers and handed back with each state change.
 */
package app.routing;

public interface RouteSpec {
}
