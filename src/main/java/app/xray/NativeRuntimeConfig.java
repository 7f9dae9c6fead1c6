/*
 * Writes a config's bytes, and its optional spec bytes, to new files in a given directory that
 * only the owner can read and write, and returns them as a PrivateRuntime. createFiles names both
 * files from one random stem and writes each through writeSecureFile. If any step fails, it tries
 * to delete every file it created.
 */
package app.xray;

import kotlin.io.CloseableKt;
import app.dispatch.LocaleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import kotlin.collections.SetsKt;

public final class NativeRuntimeConfig {
    public final byte[] data;
    public final byte[] spec;

    public NativeRuntimeConfig(byte[] data, byte[] spec) {
        this.data = data;
        this.spec = spec;
    }

    public final byte[] getData() {
        // Returns a copy, so changes made by the caller never reach the stored bytes.
        return data.clone();
    }

    public final boolean hasSpec() {
        return spec != null;
    }

    public final PrivateRuntime createFiles(File directory, String operation) throws IOException {
        // The operation must be found in the collection that SetsKt.setOf builds from validate and
        // xray; any other value throws.
        if (!SetsKt.setOf(new String[]{"validate", "xray"}).contains(operation)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // A random UUID gives each call its own stem, so createNewFile should not meet an existing
        // name.
        String stem = operation + "-" + UUID.randomUUID();
        File dataFile = new File(directory, LocaleUtil.withSuffix(stem, ".json"));
        byte[] specValue = spec;
        File specFile = specValue == null ? null : new File(directory, LocaleUtil.withSuffix(stem, ".spec.json"));
        ArrayList<File> created = new ArrayList<>();
        boolean complete = false;
        try {
            writeSecureFile(created, dataFile, data);
            if (specFile != null) {
                if (specValue == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                writeSecureFile(created, specFile, specValue);
            }
            complete = true;
            return new PrivateRuntime(dataFile, specFile);
        } finally {
            // Remove any files already created when writing did not finish
            if (!complete) {
                for (File file : created) {
                    file.delete();
                }
            }
        }
    }

    public static void writeSecureFile(ArrayList<File> created, File file, byte[] bytes) throws IOException {
        // An existing file makes this throw before it is added to created, so the cleanup never
        // deletes a file this call did not make.
        if (!file.createNewFile()) {
            throw new IllegalStateException("Private runtime input unavailable");
        }
        created.add(file);
        // All permissions are first cleared for everyone, then read and write are granted to the
        // owner only; any call that returns false aborts the write.
        if (!file.setReadable(false, false) || !file.setWritable(false, false) || !file.setExecutable(false, false)
                || !file.setReadable(true, true) || !file.setWritable(true, true)) {
            throw new IllegalStateException("Private runtime permissions unavailable");
        }
        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(bytes);
        } catch (Throwable error) {
            CloseableKt.closeFinally(stream, error);
            throw error;
        }
        CloseableKt.closeFinally(stream, null);
    }

    @Override
    public String toString() {
        return "NativeRuntimeConfig(<private>)";
    }
}
