package emo.commonkit.font;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens a TrueType font file or collection: one TtfFileReader for each font it holds (a
 * collection, tag "ttcf", lists the offsets of its fonts).
 */
public class TableReader {

    private final String path;

    public TableReader(String path) {
        this.path = path;
    }

    public TtfFileReader[] readFonts() throws IOException {
        int[] offsets;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] tag = new byte[4];
            file.readFully(tag);
            if ("ttcf".equals(new String(tag, "ISO-8859-1"))) {
                file.skipBytes(4);
                int count = file.readInt();
                offsets = new int[Math.max(0, count)];
                for (int i = 0; i < offsets.length; i++) {
                    offsets[i] = file.readInt();
                }
            } else {
                offsets = new int[]{0};
            }
        }
        if (offsets.length == 0) {
            return null;
        }
        TtfFileReader[] readers = new TtfFileReader[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            readers[i] = new TtfFileReader(path, offsets[i]);
        }
        return readers;
    }
}
