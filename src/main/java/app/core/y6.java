package app.core;

import java.io.InputStream;

import kotlin.io.ByteStreamsKt;

/** Reads the rest of a stream. */
public final class y6 {
    private y6() {
    }

    public static byte[] b(InputStream input) {
        return ByteStreamsKt.readBytes(input);
    }
}
