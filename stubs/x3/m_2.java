// Stand-in for kotlin.jvm.internal.Ref.IntRef.
package x3;

public final class m_2 {
    public int b;
}
