// Stand-in for the Flutter engine's text editing state object.
package io.flutter.plugin.editing;

public final class j_2 {
}
