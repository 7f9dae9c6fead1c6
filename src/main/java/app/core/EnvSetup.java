/*
 * Fills the environment of a libxray child process in place.
 */
package app.core;

import android.content.Context;

import java.util.Map;

public final class EnvSetup {
    /** Points the core at its asset directory (geoip.dat, geosite.dat): assets, or filesDir when none is given. */
    public static void apply(Context context, Map<String, String> environment, String assets) {
        environment.put("XRAY_LOCATION_ASSET", assets == null || assets.isEmpty() ? context.getFilesDir().getAbsolutePath() : assets);
    }
}
