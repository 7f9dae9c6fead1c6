// Stand-in for emoji2's FontProviderHelper: the fonts its provider answers with.
package fontcompat;

import android.content.Context;

import fonts.FontEntry;

public final class FontHelper {
    public final FontEntry[] fonts;

    public FontHelper(FontEntry... fonts) {
        this.fonts = fonts;
    }

    public FontEntry[] fetchFonts(Context context) {
        return this.fonts.clone();
    }
}
