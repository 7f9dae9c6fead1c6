package app.lifecycle;

/** A host that keeps lifecycle callbacks by name. */
public interface LifecycleHost {
}
