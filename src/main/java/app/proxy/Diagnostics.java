/*
 * Value class for diagnostics settings: an on/off flag plus byte and line limits, with equality
 * and hashing over all three fields.
 */
package app.proxy;

public final class Diagnostics {
    public final boolean enabled;
    public final int maxBytes;
    public final int maxLines;

    /**
     * Reads only bit 1 of defaultsMask, and that bit sets enabled. The limits are always 131072
     * bytes and 300 lines, so Diagnostics(7) is enabled and Diagnostics(6) is not.
     */
    public Diagnostics(int defaultsMask) {
        this(131072, 300, (defaultsMask & 1) != 0);
    }

    public Diagnostics(int maxBytes, int maxLines, boolean enabled) {
        this.enabled = enabled;
        this.maxBytes = maxBytes;
        this.maxLines = maxLines;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Diagnostics)) {
            return false;
        }
        Diagnostics diagnostics = (Diagnostics) obj;
        return this.enabled == diagnostics.enabled && this.maxBytes == diagnostics.maxBytes && this.maxLines == diagnostics.maxLines;
    }

    public int hashCode() {
        return (((Boolean.hashCode(this.enabled) * 31) + Integer.hashCode(this.maxBytes)) * 31) + Integer.hashCode(this.maxLines);
    }

    public String toString() {
        return "Diagnostics(enabled=" + this.enabled + ", maxBytes=" + this.maxBytes + ", maxLines=" + this.maxLines + ")";
    }
}
