package app.core;

/** The Tag annotation type; it adds nothing. */
public interface Q_2 extends Tag {
}
