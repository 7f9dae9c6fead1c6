/*
 * Keeps one shared empty read-only map from Kotlin's emptyMap as a constant.
 */
package app.util;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class EmptyMaps {
    public static final Map INSTANCE = MapsKt.emptyMap();

    private EmptyMaps() {
    }
}
