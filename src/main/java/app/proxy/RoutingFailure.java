/*
 * Reasons routing metadata can be rejected; each constant's name appears verbatim in
 * InvalidRoutingMetadataException messages.
 */
package app.proxy;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RoutingFailure {
    INVALID_INTENT,
    MALFORMED_CONFIGURATION,
    INVALID_MANAGED_INBOUND,
    INVALID_SOURCE_INBOUND,
    INVALID_DEFAULT_OUTBOUND,
    INVALID_GUARD_RULES;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
