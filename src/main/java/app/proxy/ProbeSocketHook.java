/*
 * Sweeps private runtime files (validate-, xray- and delay-<uuid>[.spec].json) that a crashed or
 * finished run left in the no-backup directory. Files younger than a minute may still be in use by
 * a starting core and are kept.
 */
package app.proxy;

import java.io.File;
import kotlin.text.Regex;

public final class ProbeSocketHook {
    public static final Regex config = new Regex("(validate|xray|delay)-[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}(\\.spec)?\\.json");

    private ProbeSocketHook() {
    }

    public static void prepare(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long staleBefore = System.currentTimeMillis() - 60000L;
        for (File file : files) {
            if (file.isFile() && config.matches(file.getName()) && file.lastModified() < staleBefore) {
                file.delete();
            }
        }
    }
}
