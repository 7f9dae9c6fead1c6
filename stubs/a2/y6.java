// Stand-in for kotlin.io.ByteStreamsKt.copyTo (hands on to kotlin-stdlib).
package a2;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

public final class y6 {
    private y6() {
    }

    public static long a(InputStream input, OutputStream output) {
        return ByteStreamsKt.copyTo(input, output, 8192);
    }
}
