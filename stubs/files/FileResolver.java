// Stand-in for kotlin.io.FilesKt text helpers (hands on to kotlin-stdlib).
package files;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class FileResolver {
    private FileResolver() {
    }

    public static String readText(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }
}
