// Stand-in for androidx.core's FontsContractCompat.FontInfo: font file uri and its fetch result code.
package fonts;

import android.net.Uri;

public final class FontEntry {
    public final Uri uri;
    public final int resultCode;

    public FontEntry(Uri uri, int resultCode) {
        this.uri = uri;
        this.resultCode = resultCode;
    }
}
