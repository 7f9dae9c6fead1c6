// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: started/resumed counters, sent flags, registry.
package androidx.lifecycle;

public final class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
