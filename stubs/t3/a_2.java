// Stand-in for kotlin.io.FilesKt.writeText (hands on to kotlin-stdlib).
package t3;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class a_2 {
    private a_2() {
    }

    public static void d(File file, String text) {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }
}
