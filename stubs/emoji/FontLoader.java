// Stand-in for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader.
package emoji;

import android.content.Context;

import fontcompat.FontHelper;
import fonts.FontEntry;
import support.LoadCallback;

public final class FontLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontHelper fontHelper;
    public LoadCallback callback;

    public FontLoader(Context context, FontHelper fontHelper, LoadCallback callback) {
        this.context = context;
        this.fontHelper = fontHelper;
        this.callback = callback;
    }

    public FontEntry retrieveFont() {
        // No status check here; emoji2 first throws when the provider's fetch status is non-zero.
        FontEntry[] fonts = this.fontHelper.fetchFonts(this.context);
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    public void cleanUp() {
        synchronized (this.lock) {
            this.callback = null;
        }
    }
}
