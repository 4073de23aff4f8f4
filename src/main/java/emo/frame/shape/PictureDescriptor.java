package emo.frame.shape;

import app.convert.RandomAccessStream;
import text.chars.ScaleFactors;

import java.io.IOException;

/**
 * The picture descriptor (PICF) of an inline picture or OLE object of a .doc document, at an
 * offset in the data stream: the picture's goal size (dxaGoal/dyaGoal at 0x1C, twips) and its
 * scale (mx/my at 0x20, tenths of a percent; 0 when not scaled).
 */
public class PictureDescriptor {

    private final int offset;
    private final int goalWidth;
    private final int goalHeight;
    private final int scaleX;
    private final int scaleY;
    /** Character properties that come with the picture (an embedded object's run), or null. */
    public emo.fc.f.writer.SheetView textStyle;

    public PictureDescriptor(int offset, RandomAccessStream data) throws IOException {
        this.offset = offset;
        data.seek(offset + 0x1C);
        goalWidth = data.readShort();
        goalHeight = data.readShort();
        scaleX = data.readUShort();
        scaleY = data.readUShort();
    }

    /** Where the PICF starts in the data stream (the inline shape's container follows it). */
    public int getOffset() {
        return offset;
    }

    /** Horizontal scale in percent, 0 when the picture is not scaled. */
    public float getScaleX() {
        return scaleX / 10f;
    }

    public float getScaleY() {
        return scaleY / 10f;
    }

    /** The unscaled width in the document's shape units (points). */
    public float getWidth() {
        return goalWidth * ScaleFactors.documentScale;
    }

    public float getHeight() {
        return goalHeight * ScaleFactors.documentScale;
    }
}
