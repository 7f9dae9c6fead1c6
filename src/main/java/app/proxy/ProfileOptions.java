/*
 * Value class for the stored-profile settings: whether a system or Always-on start may reuse the
 * stored profile, with equality and hashing over that flag.
 */
package app.proxy;

public final class ProfileOptions {
    public final boolean persist;

    public ProfileOptions(boolean persist) {
        this.persist = persist;
    }

    public boolean equals(Object obj) {
        return this == obj || (obj instanceof ProfileOptions && this.persist == ((ProfileOptions) obj).persist);
    }

    public int hashCode() {
        return Boolean.hashCode(this.persist);
    }

    public String toString() {
        return "ProfileOptions(persist=" + this.persist + ")";
    }
}
