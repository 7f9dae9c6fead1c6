/*
 * Wraps one argument string into a single-element read-only list through Kotlin's listOf.
 */
package app.core;

import java.util.List;

public final class ProbeTargets {
    private ProbeTargets() {
    }

    public static List argOf(String argument) {
        return kotlin.collections.CollectionsKt.listOf(argument);
    }
}
