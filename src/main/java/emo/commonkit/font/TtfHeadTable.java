package emo.commonkit.font;

import java.io.IOException;

/** The font header table ("head"): the design units per em. */
public class TtfHeadTable extends TtfTable {

    private int unitsPerEm;

    public TtfHeadTable(TtfFileReader reader, int offset, int length) throws IOException {
        super(reader, offset, length);
    }

    @Override
    protected void read(TtfFileReader reader) throws IOException {
        // version, fontRevision, checkSumAdjustment, magicNumber (16 bytes), flags (2), unitsPerEm
        reader.seek(offset + 18);
        unitsPerEm = reader.readUnsignedShort();
    }

    public int getUnitsPerEm() {
        return unitsPerEm;
    }
}
