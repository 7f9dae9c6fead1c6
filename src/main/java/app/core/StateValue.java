package app.core;

/** The state value a ConfigBuilder carries into a ConfigSnapshot. */
public interface StateValue {
}
