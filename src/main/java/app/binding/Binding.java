package app.binding;

/** The options part of a CompositeKey. */
public interface Binding {
}
