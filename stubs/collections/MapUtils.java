// Stand-in for kotlin.collections.MapsKt.mapOf (hands on to kotlin-stdlib).
package collections;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import tuples.KeyPair;

public final class MapUtils {
    private MapUtils() {
    }

    public static Map mapOf(KeyPair pair) {
        return MapsKt.mapOf(pair.toPair());
    }

    public static Map mapOf(KeyPair first, KeyPair second, KeyPair third) {
        return mapOfAll(new KeyPair[]{first, second, third});
    }

    // insertion-ordered, a later key replacing an earlier one
    public static Map mapOfAll(KeyPair[] pairs) {
        Pair[] converted = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = pairs[i].toPair();
        }
        return MapsKt.mapOf(converted);
    }
}
