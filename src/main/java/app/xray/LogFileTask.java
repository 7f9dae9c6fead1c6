/*
 * Runs one of two jobs on a log directory. Kind 0 returns the recent event log text that the
 * diagnostics policy allows. Any other kind clears the log files, bumps ProcessSupport.lastNanos
 * and returns its new value. Checked exceptions leave invoke() unwrapped through sneakyThrow.
 */
package app.xray;

import app.proxy.Diagnostics;

import app.sequences.SettingsMapper;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class LogFileTask implements Function0 {
    public final File logDir;
    public final int kind;


    public LogFileTask(File logDir, int kind) {
        this.kind = kind;
        this.logDir = logDir;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    File logDir = this.logDir;
                    Diagnostics diagnosticsConfiguration = ProcessSupport.readDiagnosticsPolicy(logDir);
                    String result = "";
                    // With diagnostics disabled the log is not read and an empty string is
                    // returned.
                    if (diagnosticsConfiguration.enabled) {
                        // The byte limit is capped at 40960: a policy of 100000 bytes reads 40960
                        // and one of 8000 reads 8000; maxLines passes through unchanged.
                        String tail = ProcessSupport.readTail(new File(logDir, "flutter_vless_events_v2.log"), Math.min(40960, diagnosticsConfiguration.maxBytes), diagnosticsConfiguration.maxLines);
                        Intrinsics.checkNotNullParameter(tail, "<this>");
                        Sequence lineSource = StringsKt.lineSequence(tail);
                        SettingsMapper lineFilter = new SettingsMapper(11);
                        Sequence lines = SequencesKt.filter(lineSource, lineFilter);
                        // join the remaining lines with newlines
                        StringBuilder builder = new StringBuilder();
                        builder.append("");
                        Iterator lineIterator = lines.iterator();
                        int count = 0;
                        while (lineIterator.hasNext()) {
                            Object line = lineIterator.next();
                            // A newline goes before every line except the first, so no newline
                            // trails the result.
                            if (++count > 1) {
                                builder.append("\n");
                            }
                            StringsKt.appendElement(builder, line, null);
                        }
                        builder.append("");
                        result = builder.toString();
                    }
                    return result;
                }
                default: {
                    File root = this.logDir;
                    // The counter is bumped before clearing, and the value after the bump is the
                    // one returned.
                    ProcessSupport.lastNanos++;
                    Object lock = ProcessSupport.lock;
                    // Deletion runs under ProcessSupport.lock; a failing delete goes to ResultKt.createFailure and
                    // the other files are still tried.
                    synchronized (lock) {
                        for (String fileName : CollectionsKt.listOf(new String[]{"flutter_vless_xray_debug.log", "access.log", "error.log"})) {
                            try {
                                new File(root, fileName).delete();
                            } catch (Throwable throwable) {
                                ResultKt.createFailure(throwable);
                            }
                        }
                    }
                    // After deletion the directory is recreated and the events log file is passed,
                    // with empty text, to FilesKt.writeText.
                    root.mkdirs();
                    FilesKt.writeText(new File(root, "flutter_vless_events_v2.log"), "", Charsets.UTF_8);
                    return Long.valueOf(ProcessSupport.lastNanos);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the caught throwable is rethrown as itself.
        throw (T) thrown;
    }
}
