package app.core;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** A list of one element. */
public final class X5 {
    private X5() {
    }

    public static List a(Object element) {
        return CollectionsKt.listOf(element);
    }
}
