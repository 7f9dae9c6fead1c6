// Stand-in for a Flutter engine UI object used only as a task target.
package ui;

public final class Anchor {
}
