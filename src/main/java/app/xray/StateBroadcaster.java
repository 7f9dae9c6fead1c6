/*
 * Publishes a connection state. It records the state in ConnectionStateHolder, sets a flag on the
 * given holder saying whether the state changed, and broadcasts the state with duration and
 * traffic figures to the app's own package.
 */
package app.xray;

import android.content.Context;
import android.content.Intent;
import app.status.ConnectionState;
import app.status.ConnectionStateHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class StateBroadcaster implements Function0 {
    public final long[] speeds;
    public final long duration;
    public final Context context;
    public final ConnectionState state;
    public final Ref.BooleanRef stateChanged;


    public StateBroadcaster(Ref.BooleanRef markStateChanged, ConnectionState stateToBroadcast, Context context, long duration, long[] speeds) {
        this.stateChanged = markStateChanged;
        this.state = stateToBroadcast;
        this.context = context;
        this.duration = duration;
        this.speeds = speeds;
    }

    @Override
    public final Object invoke() {
        // This comparison must come before the assignment below; if the two lines were swapped, it
        // would always report no change.
        this.stateChanged.element = ConnectionStateHolder.state != this.state;
        ConnectionStateHolder.state = this.state;
        Intent putExtra = new Intent("com.github.exampledev.flutter_vless.xray.V2RAY_CONNECTION_INFO").setPackage(this.context.getPackageName()).putExtra("STATE", this.state).putExtra("DURATION", String.valueOf(this.duration));
        long[] jArr = this.speeds;
        // speeds must hold at least four entries, read in order as upload speed, download speed,
        // upload traffic and download traffic.
        this.context.sendBroadcast(putExtra.putExtra("UPLOAD_SPEED", jArr[0]).putExtra("DOWNLOAD_SPEED", jArr[1]).putExtra("UPLOAD_TRAFFIC", jArr[2]).putExtra("DOWNLOAD_TRAFFIC", jArr[3]));
        return Unit.INSTANCE;
    }
}
