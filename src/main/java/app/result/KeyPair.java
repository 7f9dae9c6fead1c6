/*
 * Pair of two values handed to tuples.KeyPair; buildConfig returns config and port in one.
 */
package app.result;

public final class KeyPair extends tuples.KeyPair {
    public KeyPair(Object first, Object second) {
        super(first, second);
    }
}
