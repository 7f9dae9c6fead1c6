// Stand-in for emoji2's MetadataListReader: finds the "Emji" data in the font's OpenType meta table.
package support;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class EmojiMetadata {
    private static final int META_TAG = 0x6D657461;
    private static final int EMJI_TAG = 0x456D6A69;

    private EmojiMetadata() {
    }

    /**
     * Returns the raw Emji bytes as a slice, where emoji2's reader parses them into a
     * MetadataList.
     */
    public static ByteBuffer read(ByteBuffer font) throws IOException {
        ByteBuffer buffer = font.duplicate().order(ByteOrder.BIG_ENDIAN);
        try {
            int tables = buffer.getShort(4) & 0xFFFF;
            for (int i = 0; i < tables; i++) {
                int record = 12 + i * 16;
                if (buffer.getInt(record) != META_TAG) {
                    continue;
                }
                int meta = buffer.getInt(record + 8);
                int maps = buffer.getInt(meta + 12);
                for (int j = 0; j < maps; j++) {
                    int map = meta + 16 + j * 12;
                    if (buffer.getInt(map) == EMJI_TAG) {
                        buffer.position(meta + buffer.getInt(map + 4));
                        buffer.limit(buffer.position() + buffer.getInt(map + 8));
                        return buffer.slice();
                    }
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            throw new IOException("Cannot read metadata.", e);
        }
        throw new IOException("Cannot read metadata.");
    }
}
