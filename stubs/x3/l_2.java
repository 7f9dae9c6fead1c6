// Stand-in for kotlin.jvm.internal.Ref.BooleanRef.
package x3;

public final class l_2 {
    public boolean b;
}
