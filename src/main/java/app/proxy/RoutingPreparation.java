/*
 * Immutable holder for a routing rule set, a priority, a label, a limit and a rules list produced
 * by CollectionsKt.toList from the given list. toString prints a fixed string, so none of these values appear in
 * its string form.
 */
package app.proxy;

import app.routing.Settings;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class RoutingPreparation {
    public final Integer limit;
    public final List rules;
    public final Settings ruleSet;
    public final int priority;
    public final String label;

    public RoutingPreparation(Settings ruleSet, int priority, String label, Integer limit, ArrayList list) {
        this.ruleSet = ruleSet;
        this.priority = priority;
        this.label = label;
        this.limit = limit;
        this.rules = CollectionsKt.toList(list);
    }

    @Override
    public final String toString() {
        return "NativeRoutingPreparation(<private>)";
    }
}
