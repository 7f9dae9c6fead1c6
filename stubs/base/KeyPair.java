// Stand-in for kotlin.Pair (same class as tuples.KeyPair).
package base;

public final class KeyPair extends tuples.KeyPair {
    public KeyPair(Object first, Object second) {
        super(first, second);
    }
}
