// Stand-in for kotlin.jvm.internal.Ref.ObjectRef.
package x3;

public final class o_2 {
    public Object b;
}
