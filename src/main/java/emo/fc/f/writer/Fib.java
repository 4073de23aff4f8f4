package emo.fc.f.writer;

import app.convert.RandomAccessStream;
import java.io.IOException;

/**
 * The file information block at the start of a .doc file's WordDocument stream, as the .doc reader
 * (BookmarkSync, FieldParser, CellStates, ShapeConverter) reads it: the flags of FibBase, the story
 * lengths in characters of FibRgLw97 and the table-stream offset/size pairs of FibRgFcLcb97.
 * All numbers are little-endian.
 */
public class Fib {

    /** nFib as in FibBase, or nFibNew when the file carries one. */
    public int nFib;
    /** The product version the nFib stands for: 8 = Word 97, 9 = 2000, 10 = 2002, 11 = 2003, 12 = 2007. */
    public int fibVersion;
    /** fComplex: the file was fast-saved, its text lies in pieces. */
    public boolean isComplex;
    /** The paragraph properties of a piece (its prm) apply: the text is in pieces (fComplex). */
    public boolean applyParaFormat;
    /** Text positions are plain byte ranges of one run of text (not fast-saved). */
    public boolean flatText;
    /** fWhichTblStm: the table stream is "1Table", else "0Table". */
    public boolean useTable1;
    /** No CHPX/PAPX bin table to scan: the run and paragraph page lookups find nothing. */
    public boolean skipScan;

    /** ccpText, ccpFtn, ccpHdd, ccpAtn, ccpEdn, ccpTxbx, ccpHdrTxbx: each story's length in characters. */
    public int textLength;
    public int footnoteLength;
    public int headerLength;
    public int commentLength;
    public int endnoteLength;
    public int textboxLength;
    public int headerTextboxLength;

    /** PlcfFld* of the seven stories (table stream). */
    public int mainFieldOffset;
    public int mainFieldLength;
    public int headerFieldOffset;
    public int headerFieldLength;
    public int footnoteFieldOffset;
    public int footnoteFieldLength;
    public int commentFieldOffset;
    public int commentFieldLength;
    public int endnoteFieldOffset;
    public int endnoteFieldLength;
    public int textboxFieldOffset;
    public int textboxFieldLength;
    public int headerTextboxFieldOffset;
    public int headerTextboxFieldLength;

    /** PlfLst (list definitions; their LVLs follow it) and PlfLfo (list overrides with their LFOData). */
    public int cellStylesOffset;
    public int cellStylesLength;
    public int cellObjectsOffset;
    public int cellObjectsLength;

    /** lcbPlcfSed (section table) and the size of the footnote and endnote reference tables. */
    public int sectionTableSize;
    public int noteTableSize;

    /** DggInfo (the drawing group: OfficeArtContent) and the main/header shape anchors (PlcSpaMom/PlcSpaHdr). */
    public int drawingOffset;
    public int drawingSize;
    public int mainShapeAnchorsOffset;
    public int mainShapeAnchorsLength;
    public int headerShapeAnchorsOffset;
    public int headerShapeAnchorsLength;

    /** Where FibRgFcLcb begins in the stream, and its pair count (cbRgFcLcb). */
    public int fcLcbStart;
    public int fcLcbCount;
    /** Every pair of FibRgFcLcb: fc at [2i], lcb at [2i + 1]. */
    public int[] fcLcb;
    /** The FIB's size in bytes, up to the end of FibRgCswNew. */
    public int length;

    public Fib(RandomAccessStream stream) throws IOException {
        stream.seek(0);
        stream.readShort(); // wIdent
        this.nFib = stream.readShort() & 0xFFFF;
        stream.readShort(); // unused
        stream.readShort(); // lid
        stream.readShort(); // pnNext
        int flags = stream.readShort() & 0xFFFF;
        this.isComplex = (flags & 0x0004) != 0;
        this.useTable1 = (flags & 0x0200) != 0;
        this.applyParaFormat = this.isComplex;
        this.flatText = !this.isComplex;

        stream.seek(32);
        int csw = stream.readShort() & 0xFFFF;
        stream.seekRelative(csw * 2);
        int cslw = stream.readShort() & 0xFFFF;
        int[] lw = new int[Math.max(cslw, 11)];
        for (int i = 0; i < cslw; i++) {
            lw[i] = stream.readInt();
        }
        this.textLength = lw[3];
        this.footnoteLength = lw[4];
        this.headerLength = lw[5];
        this.commentLength = lw[7];
        this.endnoteLength = lw[8];
        this.textboxLength = lw[9];
        this.headerTextboxLength = lw[10];

        this.fcLcbCount = stream.readShort() & 0xFFFF;
        this.fcLcbStart = (int) stream.getPointer();
        this.fcLcb = new int[Math.max(this.fcLcbCount, 93) * 2];
        for (int i = 0; i < this.fcLcbCount * 2; i++) {
            this.fcLcb[i] = stream.readInt();
        }
        int cswNew = this.fcLcbCount > 0 ? stream.readShort() & 0xFFFF : 0;
        if (cswNew > 0) {
            int nFibNew = stream.readShort() & 0xFFFF;
            if (nFibNew != 0) {
                this.nFib = nFibNew;
            }
        }
        this.length = this.fcLcbStart + this.fcLcbCount * 8 + (this.fcLcbCount > 0 ? 2 + cswNew * 2 : 0);
        this.fibVersion = productVersion(this.nFib);

        this.sectionTableSize = lcb(6);
        this.noteTableSize = lcb(2) + lcb(46);
        this.skipScan = lcb(12) == 0 || lcb(13) == 0;
        this.mainFieldOffset = fc(16);
        this.mainFieldLength = lcb(16);
        this.headerFieldOffset = fc(17);
        this.headerFieldLength = lcb(17);
        this.footnoteFieldOffset = fc(18);
        this.footnoteFieldLength = lcb(18);
        this.commentFieldOffset = fc(19);
        this.commentFieldLength = lcb(19);
        this.mainShapeAnchorsOffset = fc(40);
        this.mainShapeAnchorsLength = lcb(40);
        this.headerShapeAnchorsOffset = fc(41);
        this.headerShapeAnchorsLength = lcb(41);
        this.endnoteFieldOffset = fc(48);
        this.endnoteFieldLength = lcb(48);
        this.drawingOffset = fc(50);
        this.drawingSize = lcb(50);
        this.textboxFieldOffset = fc(57);
        this.textboxFieldLength = lcb(57);
        this.headerTextboxFieldOffset = fc(59);
        this.headerTextboxFieldLength = lcb(59);
        this.cellStylesOffset = fc(73);
        this.cellStylesLength = lcb(73);
        this.cellObjectsOffset = fc(74);
        this.cellObjectsLength = lcb(74);
    }

    /** The table-stream offset of FibRgFcLcb pair index. */
    public int fc(int index) {
        return this.fcLcb[index * 2];
    }

    /** The byte count of FibRgFcLcb pair index. */
    public int lcb(int index) {
        return this.fcLcb[index * 2 + 1];
    }

    private static int productVersion(int nFib) {
        if (nFib >= 0x0112) {
            return 12;
        }
        if (nFib >= 0x010B) {
            return 11;
        }
        if (nFib >= 0x0101) {
            return 10;
        }
        if (nFib >= 0x00D9) {
            return 9;
        }
        if (nFib >= 0x00C1) {
            return 8;
        }
        return 7;
    }
}
