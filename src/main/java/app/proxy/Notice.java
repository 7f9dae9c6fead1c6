/*
 * Value class for four notification strings, with equality and hashing over all four fields;
 * NativeVlessOptions uses ("mipmap", "ic_launcher", "DISCONNECT", "disconnect") as the default.
 */
package app.proxy;

import kotlin.jvm.internal.Intrinsics;

public final class Notice {
    public final String action;
    public final String buttonLabel;
    public final String iconResourceName;
    public final String iconResourceType;

    /**
     * The argument order differs from the field declaration order: resource type comes first and
     * action last.
     */
    public Notice(String iconResourceType, String iconResourceName, String buttonLabel, String action) {
        Intrinsics.checkNotNullParameter(iconResourceType, "iconResourceType");
        Intrinsics.checkNotNullParameter(iconResourceName, "iconResourceName");
        Intrinsics.checkNotNullParameter(buttonLabel, "buttonLabel");
        Intrinsics.checkNotNullParameter(action, "action");
        this.iconResourceType = iconResourceType;
        this.iconResourceName = iconResourceName;
        this.buttonLabel = buttonLabel;
        this.action = action;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Notice)) {
            return false;
        }
        Notice notice = (Notice) obj;
        return Intrinsics.areEqual(this.iconResourceType, notice.iconResourceType) && Intrinsics.areEqual(this.iconResourceName, notice.iconResourceName) && Intrinsics.areEqual(this.buttonLabel, notice.buttonLabel) && Intrinsics.areEqual(this.action, notice.action);
    }

    public int hashCode() {
        // Every field is dereferenced here, so a null field would make hashCode throw
        // NullPointerException.
        return (((((this.iconResourceType.hashCode() * 31) + this.iconResourceName.hashCode()) * 31) + this.buttonLabel.hashCode()) * 31) + this.action.hashCode();
    }

    public String toString() {
        return "Notice(iconResourceType=" + this.iconResourceType + ", iconResourceName=" + this.iconResourceName + ", buttonLabel=" + this.buttonLabel + ", action=" + this.action + ")";
    }
}
