/*
 * Appends one event line ("NAME" or "NAME value=N") to the events log when the diagnostics policy
 * allows it, then trims the log back to the policy's tail once it grows past maxBytes.
 */
package app.xray;

import app.proxy.Diagnostics;

import java.io.File;
import java.nio.charset.StandardCharsets;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;

public final class RecordEventAction implements Function0 {
    public final ProcessSupport owner;
    public final File directory;
    public final NetworkProtocol event;
    public final Long value;
    public final int kind;

    public RecordEventAction(ProcessSupport owner, File directory, NetworkProtocol event, Long value, int kind) {
        this.owner = owner;
        this.directory = directory;
        this.event = event;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Diagnostics policy = ProcessSupport.readDiagnosticsPolicy(this.directory);
        if (policy.enabled) {
            File log = new File(this.directory, "flutter_vless_events_v2.log");
            String line = this.value == null ? this.event.name() : this.event.name() + " value=" + this.value;
            FilesKt.appendText(log, line + "\n", StandardCharsets.UTF_8);
            if (log.length() > policy.maxBytes) {
                String tail = ProcessSupport.readTail(log, policy.maxBytes, policy.maxLines);
                FilesKt.writeText(log, tail.isEmpty() ? "" : tail + "\n", StandardCharsets.UTF_8);
            }
        }
        return Unit.INSTANCE;
    }
}
