/*
 * Measures latency for one tag through XrayConfigs.measureDelay, using the value in
 * counterHolder, the SOCKS source and the probe hook. It stores the result in resultHolder, where
 * the caller reads it after a() runs.
 */
package app.xray;

import app.socks.SocksAuth;

public final class TrafficTask implements w3.a_2 {
    public final x3.n_2 resultHolder;
    public final SocksAuth source;
    public final String tag;
    public final DeadlineSocketGuard config;
    public final x3.m_2 counterHolder;

    public TrafficTask(x3.n_2 resultHolder, x3.m_2 counterHolder, SocksAuth source, String tag, DeadlineSocketGuard config) {
        this.resultHolder = resultHolder;
        this.counterHolder = counterHolder;
        this.source = source;
        this.tag = tag;
        this.config = config;
    }

    @Override
    public final Object a() {
        long p = XrayConfigs.measureDelay(this.counterHolder.b, this.source, this.tag, this.config);
        this.resultHolder.b = p;
        return j3.h_2.a;
    }
}
