package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.service.quicksettings.TileService;

import com.github.tfox.flutter_vless.VlessTileService;

/** Asks the system to refresh the quick settings tile after the quick access copy changed. */
public final class TileRefresh {
    private TileRefresh() {
    }

    public static void request(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TileService.requestListeningState(context, new ComponentName(context, VlessTileService.class));
        }
    }
}
