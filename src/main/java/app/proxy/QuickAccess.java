/*
 * Value class describing a quick control: an enabled flag, the surface it uses, its label and
 * action, an unlock requirement and per-platform icon names. On Android,
 * NativeVlessOptions.checkSdkSupport accepts an enabled control only on the surface
 * "platformDefault" or "quickTile" and only from SDK 24. Equality and hashing cover all eight
 * fields.
 */
package app.proxy;

import kotlin.jvm.internal.Intrinsics;

public final class QuickAccess {
    public final String action;
    public final String androidIconResourceName;
    public final String appleSymbol;
    public final boolean enabled;
    public final String label;
    public final boolean requireUnlock;
    public final String surface;
    public final String windowsIconPath;

    /**
     * The default from NativeVlessOptions is disabled, with surface "platformDefault", label
     * "VPN", action "toggle", unlock required, apple symbol "network" and no Windows icon path.
     */
    public QuickAccess(boolean enabled, String surface, String label, String action, boolean requireUnlock, String androidIconResourceName, String appleSymbol, String windowsIconPath) {
        Intrinsics.checkNotNullParameter(surface, "surface");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(androidIconResourceName, "androidIconResourceName");
        Intrinsics.checkNotNullParameter(appleSymbol, "appleSymbol");
        this.enabled = enabled;
        this.surface = surface;
        this.label = label;
        this.action = action;
        this.requireUnlock = requireUnlock;
        this.androidIconResourceName = androidIconResourceName;
        this.appleSymbol = appleSymbol;
        this.windowsIconPath = windowsIconPath;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QuickAccess)) {
            return false;
        }
        QuickAccess quickAccess = (QuickAccess) obj;
        return this.enabled == quickAccess.enabled && Intrinsics.areEqual(this.surface, quickAccess.surface) && Intrinsics.areEqual(this.label, quickAccess.label) && Intrinsics.areEqual(this.action, quickAccess.action) && this.requireUnlock == quickAccess.requireUnlock && Intrinsics.areEqual(this.androidIconResourceName, quickAccess.androidIconResourceName) && Intrinsics.areEqual(this.appleSymbol, quickAccess.appleSymbol) && Intrinsics.areEqual(this.windowsIconPath, quickAccess.windowsIconPath);
    }

    public int hashCode() {
        // Every string except windowsIconPath is dereferenced here, so a null in any of them would
        // make hashCode throw.
        int hashCode = ((((((((((((Boolean.hashCode(this.enabled) * 31) + this.surface.hashCode()) * 31) + this.label.hashCode()) * 31) + this.action.hashCode()) * 31) + Boolean.hashCode(this.requireUnlock)) * 31) + this.androidIconResourceName.hashCode()) * 31) + this.appleSymbol.hashCode()) * 31;
        String str = this.windowsIconPath;
        // A null windowsIconPath contributes 0 instead of throwing, which keeps it the one
        // optional field.
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    public String toString() {
        return "QuickAccess(enabled=" + this.enabled + ", surface=" + this.surface + ", label=" + this.label + ", action=" + this.action + ", requireUnlock=" + this.requireUnlock + ", androidIconResourceName=" + this.androidIconResourceName + ", appleSymbol=" + this.appleSymbol + ", windowsIconPath=" + this.windowsIconPath + ")";
    }
}
