// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: started/resumed counters, sent flags, registry.
package androidx.lifecycle;

public final class G_2 {
    public int Q;
    public int R;
    public boolean S = true;
    public boolean T = true;
    public final u_2 V = new u_2();
}
