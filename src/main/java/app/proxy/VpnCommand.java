/*
 * Three commands whose ordinals BoundEvent maps to case numbers 1 to 3.
 */
package app.proxy;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum VpnCommand {
    OPEN,
    START,
    STOP;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
