// Stand-in for androidx.core's TypefaceCompatUtil.mmap: maps a font file read-only.
package support;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class FileMapping {
    private FileMapping() {
    }

    public static MappedByteBuffer mapReadOnly(Context context, Uri uri) {
        try {
            // URIs with no scheme or the file scheme are mapped straight from the path here;
            // androidx always opens the URI through the content resolver.
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                try (FileInputStream in = new FileInputStream(uri.getPath())) {
                    FileChannel channel = in.getChannel();
                    return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                }
            }
            try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r", null);
                 FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
