/*
 * Argument exception whose message names the failure constant, for example "Invalid native routing
 * metadata: INVALID_GUARD_RULES".
 */
package app.proxy;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidRoutingMetadataException extends IllegalArgumentException {
    public InvalidRoutingMetadataException(RoutingFailure failure) {
        super("Invalid native routing metadata: " + failure.name());
        Intrinsics.checkNotNullParameter(failure, "failure");
    }
}
