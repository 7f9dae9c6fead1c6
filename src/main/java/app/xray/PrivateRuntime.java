/*
 * Holds a config file and an optional spec file for one runtime launch. buildCommand turns them
 * into an argument list, and close deletes both files.
 */
package app.xray;

import app.core.ProbeTargets;
import collections.ByteArrayUtils;
import collections.CollectionUtil;
import collections.EmptyLists;
import collections.ListFactory;
import internal.Preconditions;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PrivateRuntime implements Closeable {
    public final File configFile;
    public final File specFile;

    public PrivateRuntime(File config, File file) {
        this.configFile = config;
        this.specFile = file;
    }

    /**
     * Without a spec file: binPath, run, the ProbeTargets "-test" arguments when probon is set,
     * then -config and the config path. With a spec file: binPath, native-routing, check or run,
     * then --config and --spec with absolute paths.
     */
    public final List buildCommand(String binPath, boolean probon) {
        File config = this.configFile;
        String run = "run";
        File fileSpec = this.specFile;
        List command;
        if (fileSpec == null) {
            command = CollectionUtil.plus(CollectionUtil.plus(ListFactory.listOf(new String[]{binPath, "run"}), probon ? ProbeTargets.argOf("-test") : EmptyLists.EMPTY),
                    ListFactory.listOf(new String[]{"-config", config.getAbsolutePath()}));
        } else {
            String str = probon ? "check" : run;
            String configPath = config.getAbsolutePath();
            Preconditions.checkNotNullExpressionValue(configPath, "getAbsolutePath(...)");
            String specPath = fileSpec.getAbsolutePath();
            Preconditions.checkNotNullExpressionValue(specPath, "getAbsolutePath(...)");
            command = ListFactory.listOf(new String[]{binPath, "native-routing", str, "--config", configPath, "--spec", specPath});
        }
        return command;
    }

    @Override
    // java.io.Closeable
    public final void close() {
        // The spec file comes before the config file in deletion order.
        File[] files = new File[2];
        File config = this.configFile;
        files[0] = this.specFile;
        files[1] = config;
        boolean z = false;
        for (File f : (ArrayList<File>) ByteArrayUtils.asList(files)) {
            // A file that cannot be deleted but no longer exists counts as removed; every file is
            // tried before failing.
            if (!f.delete() && f.exists()) {
                z = true;
            }
        }
        // The deletion loop has already run for every file before this exception is thrown.
        if (z) {
            throw new IllegalStateException("Private runtime cleanup failed");
        }
    }
}
