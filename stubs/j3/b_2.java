// Stand-in for kotlin.Pair with its elements as fields.
package j3;

public final class b_2 {
    public final Object b;
    public final Object c;

    public b_2(Object first, Object second) {
        this.b = first;
        this.c = second;
    }
}
