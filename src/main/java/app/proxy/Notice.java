/*
 * Value class for four notification strings, with equality and hashing over all four fields;
 * NativeVlessOptions uses ("mipmap", "ic_launcher", "DISCONNECT", "disconnect") as the default.
 */
package app.proxy;

import x3.g_2;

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
        g_2.e(iconResourceType, "iconResourceType");
        g_2.e(iconResourceName, "iconResourceName");
        g_2.e(buttonLabel, "buttonLabel");
        g_2.e(action, "action");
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
        return g_2.a(this.iconResourceType, notice.iconResourceType) && g_2.a(this.iconResourceName, notice.iconResourceName) && g_2.a(this.buttonLabel, notice.buttonLabel) && g_2.a(this.action, notice.action);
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
