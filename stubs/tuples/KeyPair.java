// Stand-in for kotlin.Pair with readable fields (MapUtils hands it on to kotlin-stdlib maps).
package tuples;

import java.io.Serializable;
import java.util.Objects;

public class KeyPair implements Serializable {
    public final Object first;
    public final Object second;

    public KeyPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final kotlin.Pair toPair() {
        return new kotlin.Pair(this.first, this.second);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyPair && Objects.equals(this.first, ((KeyPair) other).first) && Objects.equals(this.second, ((KeyPair) other).second);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.first) * 31 + Objects.hashCode(this.second);
    }

    @Override
    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
