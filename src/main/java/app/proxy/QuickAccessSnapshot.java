/*
 * Pairs the native options with the revision string that actions are matched against, and compares
 * by value on both fields.
 */
package app.proxy;

import kotlin.jvm.internal.Intrinsics;

public final class QuickAccessSnapshot {

    public final NativeVlessOptions options;

    public final String revision;

    public QuickAccessSnapshot(NativeVlessOptions options, String revision) {
        // Only revision is null-checked, while hashCode also dereferences options.
        Intrinsics.checkNotNullParameter(revision, "revision");
        this.options = options;
        this.revision = revision;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof QuickAccessSnapshot) && Intrinsics.areEqual(this.options, ((QuickAccessSnapshot) other).options) && Intrinsics.areEqual(this.revision, ((QuickAccessSnapshot) other).revision);
        }
        return true;
    }

    public final int hashCode() {
        return this.revision.hashCode() + (this.options.hashCode() * 31);
    }

    public final String toString() {
        return "QuickAccessSnapshot(options=" + this.options + ", revision=" + this.revision + ")";
    }
}
