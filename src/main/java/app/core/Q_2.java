package app.core;

/** The Tag annotation type under its R8 name. */
public interface Q_2 extends Tag {
}
