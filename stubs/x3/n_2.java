// Stand-in for kotlin.jvm.internal.Ref.LongRef.
package x3;

public final class n_2 {
    public long b;
}
