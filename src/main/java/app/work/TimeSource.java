/*
 * A clock interface whose single method returns a time in milliseconds.
 */
package app.work;

public interface TimeSource {
    long nowMillis();
}
