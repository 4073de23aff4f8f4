package emo.commonkit.font;

import java.io.IOException;

/** The OS/2 metrics table: the Windows ascent and descent in design units. */
public class TtfOs2Table extends TtfTable {

    private int ascent;
    private int descent;

    public TtfOs2Table(TtfFileReader reader, int offset, int length) throws IOException {
        super(reader, offset, length);
    }

    @Override
    protected void read(TtfFileReader reader) throws IOException {
        if (length < 78) {
            return;
        }
        // usWinAscent and usWinDescent follow the typographic metrics at offset 74.
        reader.seek(offset + 74);
        ascent = reader.readUnsignedShort();
        descent = reader.readUnsignedShort();
    }

    public int getAscent() {
        return ascent;
    }

    public int getDescent() {
        return descent;
    }
}
