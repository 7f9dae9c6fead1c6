/*
 * Reasons routing metadata can be rejected; each constant's name appears verbatim in
 * InvalidRoutingMetadataException messages.
 */
package app.proxy;

import p3.a_2;
import p3.b_2;

public enum RoutingFailure {
    INVALID_INTENT,
    MALFORMED_CONFIGURATION,
    INVALID_MANAGED_INBOUND,
    INVALID_SOURCE_INBOUND,
    INVALID_DEFAULT_OUTBOUND,
    INVALID_GUARD_RULES;

    private static final a_2 ENTRIES = new b_2(values());
}
