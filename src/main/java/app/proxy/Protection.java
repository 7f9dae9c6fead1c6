/*
 * Value class for three protection mode strings, compared field by field.
 * NativeVlessOptions.checkSdkSupport rejects onDemand "enabled" and requires SDK 29 for alwaysOn
 * "requireEnabled"; it never inspects killSwitch.
 */
package app.proxy;

import kotlin.jvm.internal.Intrinsics;

public final class Protection {
    public final String alwaysOn;
    public final String killSwitch;
    public final String onDemand;

    /**
     * The default built by NativeVlessOptions is killSwitch "required", onDemand "platformDefault"
     * and alwaysOn "system", which passes checkSdkSupport at any SDK level.
     */
    public Protection(String killSwitch, String onDemand, String alwaysOn) {
        Intrinsics.checkNotNullParameter(killSwitch, "killSwitch");
        Intrinsics.checkNotNullParameter(onDemand, "onDemand");
        Intrinsics.checkNotNullParameter(alwaysOn, "alwaysOn");
        this.killSwitch = killSwitch;
        this.onDemand = onDemand;
        this.alwaysOn = alwaysOn;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Protection)) {
            return false;
        }
        Protection protection = (Protection) obj;
        return Intrinsics.areEqual(this.killSwitch, protection.killSwitch) && Intrinsics.areEqual(this.onDemand, protection.onDemand) && Intrinsics.areEqual(this.alwaysOn, protection.alwaysOn);
    }

    public int hashCode() {
        return (((this.killSwitch.hashCode() * 31) + this.onDemand.hashCode()) * 31) + this.alwaysOn.hashCode();
    }

    public String toString() {
        return "Protection(killSwitch=" + this.killSwitch + ", onDemand=" + this.onDemand + ", alwaysOn=" + this.alwaysOn + ")";
    }
}
