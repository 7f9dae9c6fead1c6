/*
 * Four connection states, from unavailable through active and connecting to inactive.
 */
package app.proxy;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesList;

public enum ConnectionStatus {

    UNAVAILABLE,
    ACTIVE,
    CONNECTING,
    INACTIVE;

    private static final EnumEntries ENTRIES = new EnumEntriesList(values());

    ConnectionStatus() {
    }
}
