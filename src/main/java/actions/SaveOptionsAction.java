// The locked diagnostics-policy write: stores "enabled:maxBytes:maxLines" in the policy file.
package actions;

import java.io.File;
import java.nio.charset.StandardCharsets;

import app.proxy.Diagnostics;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;

public final class SaveOptionsAction implements Function0 {
    public final int kind;
    public final Diagnostics options;
    public final File directory;

    public SaveOptionsAction(int kind, Diagnostics options, File directory) {
        this.kind = kind;
        this.options = options;
        this.directory = directory;
    }

    @Override
    public Object invoke() {
        Diagnostics d = this.options;
        // Overwrites the policy file in UTF-8 with the three diagnostics values joined by colons;
        // for example enabled true, maxBytes 65536 and maxLines 500 give true:65536:500.
        FilesKt.writeText(new File(this.directory, "flutter_vless_diagnostics_policy_v1.txt"),
                d.enabled + ":" + d.maxBytes + ":" + d.maxLines, StandardCharsets.UTF_8);
        // Function0 declares an Object result, so the Kotlin Unit instance is returned as the
        // empty result.
        return Unit.INSTANCE;
    }
}
