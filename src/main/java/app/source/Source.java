package app.source;

/** A value source held by ObjectPool. */
public interface Source {
}
