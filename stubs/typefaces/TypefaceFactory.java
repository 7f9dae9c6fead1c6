// Stand-in for androidx.core's TypefaceCompat impl: builds a Typeface from the font files.
package typefaces;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

import fonts.FontEntry;

public final class TypefaceFactory {
    public static final TypefaceFactory IMPL = new TypefaceFactory();

    /**
     * Uses the first usable font file with result code 0, where androidx picks the font whose
     * weight and slant best fit the style.
     */
    public Typeface createFromFonts(Context context, FontEntry[] fonts, int style) {
        for (FontEntry font : fonts) {
            if (font.resultCode == 0 && font.uri != null && font.uri.getPath() != null) {
                File file = new File(font.uri.getPath());
                if (file.isFile()) {
                    try {
                        return Typeface.create(Typeface.createFromFile(file), style);
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
