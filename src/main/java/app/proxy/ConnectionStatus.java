/*
 * Four connection states, from unavailable through active and connecting to inactive.
 */
package app.proxy;

import kotlin.enums.EnumEntries;

public enum ConnectionStatus {

    UNAVAILABLE,
    ACTIVE,
    CONNECTING,
    INACTIVE;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    ConnectionStatus() {
    }
}
