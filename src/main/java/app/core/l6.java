package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.service.quicksettings.TileService;

import com.github.tfox.flutter_vless.VlessTileService;

/** Asks the system to refresh the quick settings tile after the quick access copy changed. */
public final class l6 {
    private l6() {
    }

    public static void c(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            TileService.requestListeningState(context, new ComponentName(context, VlessTileService.class));
        }
    }
}
