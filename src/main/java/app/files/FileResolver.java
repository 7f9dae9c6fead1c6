/*
 * Writes text to the file as UTF-8, replacing existing content, through Kotlin's writeText.
 */
package app.files;

import java.io.File;
import java.nio.charset.StandardCharsets;

import kotlin.io.FilesKt;

public final class FileResolver {
    public static void writeConfig(File file, String text) {
        FilesKt.writeText(file, text, StandardCharsets.UTF_8);
    }
}
