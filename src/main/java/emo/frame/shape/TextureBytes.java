package emo.frame.shape;

/**
 * The picture record of a built-in pattern as the chart fill writer (emo.fc.chart.FillWriter)
 * stores it in the complex data of the fill picture property (0x186): an office-drawing DIB blip
 * (record 0xF01F, instance 0x7A8) holding the pattern's store id, tag and 8 x 8 bitmap
 * ({@link ErrorSink}). {@link PictureReader} reads it back as the pattern.
 */
public final class TextureBytes {

    private TextureBytes() {
    }

    /** The blip record of pattern name index (key1 order; others give pattern 0). */
    public static byte[] encodeTexture(int index) {
        if (index < 0 || index >= ErrorSink.IMAGE_IDS.length) {
            index = 0;
        }
        byte[] id = ErrorSink.IMAGE_IDS[index];
        byte[] bitmap = ErrorSink.getImageData(index);
        int length = id.length + bitmap.length;
        byte[] record = new byte[8 + length];
        int header = 0x7A8 << 4;
        record[0] = (byte) header;
        record[1] = (byte) (header >> 8);
        record[2] = (byte) 0x1F;
        record[3] = (byte) 0xF0;
        record[4] = (byte) length;
        record[5] = (byte) (length >> 8);
        record[6] = (byte) (length >> 16);
        record[7] = (byte) (length >> 24);
        System.arraycopy(id, 0, record, 8, id.length);
        System.arraycopy(bitmap, 0, record, 8 + id.length, bitmap.length);
        return record;
    }
}
