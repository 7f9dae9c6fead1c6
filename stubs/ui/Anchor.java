// Stand-in for a library UI object used only as a task target.
package ui;

public final class Anchor {
}
