/*
 * The live Xray worker process of this app process, guarded by lock. tryStart hands a publish of
 * the given state to guard, which runs it only while its session and process are still current.
 */
package app.worker;

import android.content.Context;

import app.status.ConnectionState;
import app.xray.StateBroadcaster;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ProcessHolder {
    public static final Object lock = new Object();
    public static volatile Process current;

    private ProcessHolder() {
    }

    public static boolean tryStart(Context context, ConnectionState state, long seconds, Function1 guard) {
        StateBroadcaster publish = new StateBroadcaster(new Ref.BooleanRef(), state, context, seconds, new long[4]);
        return (Boolean) guard.invoke(publish);
    }
}
