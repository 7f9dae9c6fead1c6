/*
 * Persists NativeVlessOptions together with a revision string as one encoded file in the no-backup
 * directory, and returns them as a QuickAccessSnapshot. withFileLock serializes work within the
 * process through the static StoreLock and across processes through an exclusive lock on a
 * separate ".lock" file. loadOptions runs OptionsReadTask in mode 0 inside that lock. readOptions
 * never throws: a missing or unreadable file yields default options with an empty revision, and
 * writeOptions replaces the file through AtomicFile.
 */
package app.proxy;

import kotlin.io.CloseableKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.ResultKt;
import kotlin.io.ByteStreamsKt;
import app.core.OptionsCodec;
import results.ResultOps;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class OptionsFileStore {
    public static final Object StoreLock = new Object();
    public final Context context;

    public OptionsFileStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Each call builds a new AtomicFile, but all of them point to one path, so startWrite,
     * finishWrite and failWrite in writeOptions act on the same file.
     */
    public final AtomicFile optionsFile() {
        return new AtomicFile(new File(context.getNoBackupFilesDir(), "flutter_vless_options_v1.json"));
    }

    // Runs the block while holding both the in-process monitor and an exclusive file lock.
    public final Object withFileLock(Function0 block) {
        try {
            Object value;
            // Taken before the file lock because a second FileChannel.lock on the same file from
            // this process throws OverlappingFileLockException instead of blocking.
            synchronized (StoreLock) {
                // Ensures the directory exists so the RandomAccessFile below can create the lock
                // file on first use.
                context.getNoBackupFilesDir().mkdirs();
                RandomAccessFile file = new RandomAccessFile(new File(context.getNoBackupFilesDir(), "flutter_vless_options_v1.lock"), "rw");
                Throwable t0 = null;
                try {
                    FileChannel channel = file.getChannel();
                    FileLock lock = channel.lock();
                    Throwable t1 = null;
                    try {
                        value = block.invoke();
                    } catch (Throwable t) {
                        t1 = t;
                        throw t;
                    } finally {
                        AutoCloseableKt.closeFinally(lock, t1);
                    }
                } catch (Throwable t2) {
                    t0 = t2;
                    throw t2;
                } finally {
                    CloseableKt.closeFinally(file, t0);
                }
            }
            return value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final QuickAccessSnapshot loadOptions() {
        return (QuickAccessSnapshot) withFileLock(new OptionsReadTask(this, 0));
    }

    public final QuickAccessSnapshot readOptions() {
        // Mask 63 sets every default bit, so a missing file yields all default sub-options,
        // including the enabled Diagnostics(7), with an empty revision.
        if (!optionsFile().getBaseFile().exists()) {
            return new QuickAccessSnapshot(new NativeVlessOptions(null, null, null, null, null, 63), "");
        }
        Object result;
        try {
            FileInputStream input = optionsFile().openRead();
            byte[] encodedBytes;
            Throwable t0 = null;
            try {
                long size = input.getChannel().size();
                // Files over 16384 bytes (16 KiB) are rejected before reading; the exception is
                // caught below and turns into the fallback options.
                if (size > 16384L) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                encodedBytes = ByteStreamsKt.readBytes(input);
            } catch (Throwable t) {
                t0 = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(input, t0);
            }
            result = OptionsCodec.decode(encodedBytes);
        } catch (Throwable error) {
            // Mask 47 (32+8+4+2+1) leaves bit 16 clear, so the fallback keeps the passed
            // Diagnostics(6). That value has bit 1 clear, giving enabled false with 131072 bytes
            // and 300 lines, while the other four sub-options take their defaults.
            result = ResultKt.createFailure(error);
        }
        // Unreadable options fall back to the defaults with diagnostics turned off.
        return (QuickAccessSnapshot) (ResultOps.exceptionOrNull(result) != null
                ? new QuickAccessSnapshot(new NativeVlessOptions(null, null, null, null, new Diagnostics(6), 47), "")
                : result);
    }

    /**
     * Takes no lock itself; OptionsReadTask calls it from inside its invoke().
     */
    public final void writeOptions(byte[] encoded) {
        try {
            // AtomicFile keeps the previous contents recoverable until finishWrite commits the new
            // bytes.
            FileOutputStream output = optionsFile().startWrite();
            try {
                output.write(encoded);
                // Committed only after write returns; on any exception failWrite abandons the
                // partial write and the exception is rethrown unchanged.
                optionsFile().finishWrite(output);
            } catch (Exception error) {
                optionsFile().failWrite(output);
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
