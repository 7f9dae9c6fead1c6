/*
 * Companion object of XrayVPNService; it carries no members of its own.
 */
package app.proxy;

public final class ServiceCompanion {
}
