/*
 * Top-level options record that combines the notification, quick access, reconnect, protection,
 * diagnostics and stored-profile settings, with version fixed at 1. The constructor fills in defaults
 * chosen by a bit mask. checkSdkSupport checks the combination against an Android SDK level and throws
 * IllegalArgumentException on the first unsupported setting. OptionsFileStore builds instances
 * with masks 63 and 47 as its fallbacks.
 */
package app.proxy;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NativeVlessOptions {
    public final Notice notification;
    public final Diagnostics diagnostics;
    public final QuickAccess quickAccess;
    public final int version;
    public final Protection protection;
    public final Reconnect reconnect;
    public final ProfileOptions profile;

    public NativeVlessOptions(Notice notification, QuickAccess quickAccess, Reconnect reconnect, Protection protection, Diagnostics diagnostics, int defaultsMask) {
        this(notification, quickAccess, reconnect, protection, diagnostics, null, defaultsMask);
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value.
    public NativeVlessOptions(Notice notification, QuickAccess quickAccess, Reconnect reconnect, Protection protection, Diagnostics diagnostics, ProfileOptions profile, int defaultsMask) {
        // Bit 1 selects notification, 2 quickAccess, 4 reconnect, 8 protection, 16 diagnostics and
        // 32 profile; higher bits are ignored. For example, mask 47 defaults everything except
        // diagnostics, which must then be passed in.
        Notice notificationValue = (defaultsMask & 1) != 0 ? new Notice("mipmap", "ic_launcher", "DISCONNECT", "disconnect") : notification;
        QuickAccess quickAccessValue = (defaultsMask & 2) != 0 ? new QuickAccess(false, "platformDefault", "VPN", "toggle", true, "flutter_vless_ic_quick_tile", "network", null) : quickAccess;
        Reconnect reconnectValue = (defaultsMask & 4) != 0 ? new Reconnect() : reconnect;
        Protection protectionValue = (defaultsMask & 8) != 0 ? new Protection("required", "platformDefault", "system") : protection;
        // Diagnostics(7) has bit 1 set, so the default diagnostics are enabled.
        Diagnostics diagnosticsValue = (defaultsMask & 0x10) != 0 ? new Diagnostics(7) : diagnostics;
        ProfileOptions profileValue = (defaultsMask & 0x20) != 0 ? new ProfileOptions(true) : profile;
        Intrinsics.checkNotNullParameter(notificationValue, "notification");
        Intrinsics.checkNotNullParameter(quickAccessValue, "quickAccess");
        Intrinsics.checkNotNullParameter(reconnectValue, "reconnect");
        Intrinsics.checkNotNullParameter(protectionValue, "protection");
        Intrinsics.checkNotNullParameter(diagnosticsValue, "diagnostics");
        Intrinsics.checkNotNullParameter(profileValue, "profile");
        this.notification = notificationValue;
        this.quickAccess = quickAccessValue;
        this.reconnect = reconnectValue;
        this.protection = protectionValue;
        this.diagnostics = diagnosticsValue;
        this.profile = profileValue;
        // Not taken from any argument, so every instance has version 1.
        this.version = 1;
    }

    /**
     * The checks run in a fixed order and the first failure wins. For example, quick access
     * enabled at SDK 23 fails the first check before its surface is looked at, and default options
     * pass every check at any sdkInt.
     */
    public final void checkSdkSupport(int sdkInt) {
        QuickAccess quick = this.quickAccess;
        boolean enabled = quick.enabled;
        if (enabled && sdkInt < 24) {
            throw new IllegalArgumentException("Quick Tile requires Android 7 or newer");
        }
        // A surface must be "platformDefault" or "quickTile", but only while quick access is
        // enabled; a disabled control may name any surface.
        if (enabled && !CollectionsKt.listOf(new String[]{"platformDefault", "quickTile"}).contains(quick.surface)) {
            throw new IllegalArgumentException("This quick control surface is not supported on Android");
        }
        Protection protection = this.protection;
        // onDemand "enabled" is rejected at every SDK level; any other value passes.
        if (Intrinsics.areEqual(protection.onDemand, "enabled")) {
            throw new IllegalArgumentException("Use Android system Always-on VPN instead of Apple On Demand");
        }
        // An exact match only: alwaysOn "requireEnabled" at SDK 28 throws, while "system" passes
        // at any level.
        boolean alwaysOn = Intrinsics.areEqual(protection.alwaysOn, "requireEnabled");
        if (alwaysOn && sdkInt < 29) {
            throw new IllegalArgumentException("Always-on state requires Android 10 or newer");
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeVlessOptions)) {
            return false;
        }
        NativeVlessOptions nativeVlessOptions = (NativeVlessOptions) obj;
        return Intrinsics.areEqual(this.notification, nativeVlessOptions.notification) && Intrinsics.areEqual(this.quickAccess, nativeVlessOptions.quickAccess) && Intrinsics.areEqual(this.reconnect, nativeVlessOptions.reconnect) && Intrinsics.areEqual(this.protection, nativeVlessOptions.protection) && Intrinsics.areEqual(this.diagnostics, nativeVlessOptions.diagnostics) && Intrinsics.areEqual(this.profile, nativeVlessOptions.profile) && this.version == nativeVlessOptions.version;
    }

    public int hashCode() {
        return (((((((((((this.notification.hashCode() * 31) + this.quickAccess.hashCode()) * 31) + this.reconnect.hashCode()) * 31) + this.protection.hashCode()) * 31) + this.diagnostics.hashCode()) * 31) + this.profile.hashCode()) * 31) + Integer.hashCode(this.version);
    }

    public String toString() {
        return "NativeVlessOptions(notification=" + this.notification + ", quickAccess=" + this.quickAccess + ", reconnect=" + this.reconnect + ", protection=" + this.protection + ", diagnostics=" + this.diagnostics + ", profile=" + this.profile + ", version=" + this.version + ")";
    }
}
