/*
 * Task run by OptionsFileStore. Mode 0 returns the stored options unchanged. Any other mode also
 * replaces a non-empty revision when quick access is enabled, writing the new revision back
 * through OptionsCodec.encode.
 */
package app.proxy;

import app.core.OptionsCodec;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class OptionsReadTask implements Function0 {
    public final int mode;
    public final OptionsFileStore store;

    public OptionsReadTask(OptionsFileStore store, int mode) {
        this.mode = mode;
        this.store = store;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return this.store.readOptions();
            default:
                OptionsFileStore store = this.store;
                QuickAccessSnapshot snapshot = store.readOptions();
                // An empty revision or disabled quick access skips both the new revision and the
                // write, and the snapshot is returned as read.
                if (snapshot.options.quickAccess.enabled && snapshot.revision.length() != 0) {
                    String uuid = UUID.randomUUID().toString();
                    Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                    String newRevision = StringsKt.replace(uuid, "-", "", false);
                    snapshot = new QuickAccessSnapshot(snapshot.options, newRevision);
                    // The read and the write happen in one invoke() call, so when the task runs under
                    // withFileLock no other locked caller can act between them.
                    store.writeOptions(OptionsCodec.encode(snapshot.options, newRevision));
                }
                return snapshot;
        }
    }
}
