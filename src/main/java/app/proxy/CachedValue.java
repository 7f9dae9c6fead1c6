/*
 * Holder for a volatile cached Long that starts null, a stale flag, a time-to-live and a
 * QuickAccessAction provider.
 */
package app.proxy;

public final class CachedValue {
    public volatile Long cachedValue = null;
    public final QuickAccessAction provider;
    public boolean stale;
    public final long ttl;

    public CachedValue(long ttl, QuickAccessAction provider) {
        this.ttl = ttl;
        this.provider = provider;
    }
}
