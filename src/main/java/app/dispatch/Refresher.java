/*
 * Callback interface with one method, taking no arguments and returning nothing.
 */
package app.dispatch;

public interface Refresher {
    void refresh();
}
