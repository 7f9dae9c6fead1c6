/*
 * Measures latency for one tag through XrayConfigs.measureDelay, using the value in
 * counterHolder, the SOCKS source and the probe hook. It stores the result in resultHolder, where
 * the caller reads it after invoke() runs.
 */
package app.xray;

import app.socks.SocksAuth;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class TrafficTask implements Function0 {
    public final Ref.LongRef resultHolder;
    public final SocksAuth source;
    public final String tag;
    public final DeadlineSocketGuard config;
    public final Ref.IntRef counterHolder;

    public TrafficTask(Ref.LongRef resultHolder, Ref.IntRef counterHolder, SocksAuth source, String tag, DeadlineSocketGuard config) {
        this.resultHolder = resultHolder;
        this.counterHolder = counterHolder;
        this.source = source;
        this.tag = tag;
        this.config = config;
    }

    @Override
    public final Object invoke() {
        long p = XrayConfigs.measureDelay(this.counterHolder.element, this.source, this.tag, this.config);
        this.resultHolder.element = p;
        return Unit.INSTANCE;
    }
}
