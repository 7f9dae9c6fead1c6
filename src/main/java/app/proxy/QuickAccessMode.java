/*
 * Three quick-access modes, from none to opening the app or toggling.
 */
package app.proxy;

import kotlin.enums.EnumEntries;

public enum QuickAccessMode {

    NONE,
    OPEN_APP,
    TOGGLE;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    QuickAccessMode() {
    }
}
