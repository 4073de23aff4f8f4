package emo.fc.f.writer;

import app.convert.RandomAccessStream;
import com.android.java.awt.Color;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPStyleManager;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The .doc reader's property interpreter: it walks the property modifiers (sprms) of runs,
 * paragraphs, sections and table rows that BookmarkSync hands it and turns them into the
 * document's attributes. A sprm is a two-byte code whose top three bits (spra) give the size of
 * the operand that follows it.
 */
public class ParagraphReader {

    private static final Charset ANSI = Charset.forName("windows-1252");

    private final BookmarkSync context;

    /** Off while the list tables are read (loadTableData): their LVLs' sprms are not applied then. */
    public boolean enabled = true;

    /** The count of list overrides (LFOs) of the file, as readCellObjects reads it. */
    public int cellObjectCount;

    public ParagraphReader(BookmarkSync context) {
        this.context = context;
    }

    /**
     * The size of the operand of sprm, whose operand starts at bytes[pos]: 1, 2, 4 or 3 bytes by
     * its spra, else (spra 6) a length byte first; sprmTDefTable has a two-byte length and
     * sprmPChgTabs a length byte of 255 for its long form.
     */
    public int sprmSize(int sprm, byte[] bytes, int pos) {
        switch ((sprm >> 13) & 7) {
            case 0:
            case 1:
                return 1;
            case 2:
            case 4:
            case 5:
                return 2;
            case 3:
                return 4;
            case 7:
                return 3;
            default:
                if ((sprm & 0xFFFF) == 0xD608) {
                    return ((bytes[pos] & 0xFF) | (bytes[pos + 1] & 0xFF) << 8) + 1;
                }
                if ((sprm & 0xFFFF) == 0xC615 && (bytes[pos] & 0xFF) == 255) {
                    int deleted = bytes[pos + 1] & 0xFF;
                    int added = bytes[pos + 2 + deleted * 4] & 0xFF;
                    return 1 + 1 + deleted * 4 + 1 + added * 3;
                }
                return (bytes[pos] & 0xFF) + 1;
        }
    }

    /** The character an 8-bit (compressed) piece's byte stands for: the ANSI code page. */
    public char decodeByte(byte b) {
        return new String(new byte[] {b}, ANSI).charAt(0);
    }

    /**
     * Whether the page-break character at document position cp ends a section (the character
     * before one of the section boundaries), rather than being a plain page break.
     */
    public boolean isSectionBreak(int cp) {
        int[] bounds = this.context.lineStarts;
        if (bounds == null) {
            return false;
        }
        for (int i = 1; i < bounds.length; i++) {
            if (bounds[i] == cp + 1) {
                return true;
            }
        }
        return false;
    }

    /** Word's 16 indexed colours (ico 1..16; 0 is automatic). */
    static final int[] ICO_COLORS = {0x000000, 0x0000FF, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0xFFFF00,
            0xFFFFFF, 0x000080, 0x008080, 0x008000, 0x800080, 0x800000, 0x808000, 0x808080, 0xC0C0C0};

    /** Points per twip. */
    private static final float TWIP = 0.05f;

    /**
     * The engine's underline type for a Word underline code (kul): 0 none, 1 words, 2 single,
     * 3 double, 4 thick, 5 dotted, 6 thick dotted, 7 dash, 8 thick dash, 9 long dash, 10 thick long
     * dash, 11 dot-dash, 12 thick dot-dash, 13 dot-dot-dash, 14 thick dot-dot-dash, 15 wave,
     * 16 heavy wave, 17 double wave (the order RtfWriter writes them in). Unknown codes are single.
     */
    static int underlineType(int kul) {
        switch (kul) {
            case 0: return 0;
            case 2: return 1;
            case 3: return 3;
            case 4: case 8: return 5;
            case 6: return 4;
            case 7: return 7;
            case 9: return 11;
            case 10: return 13;
            case 11: return 15;
            case 20: return 6;
            case 23: return 8;
            case 25: return 12;
            case 26: return 14;
            case 27: return 16;
            case 39: return 9;
            case 43: return 17;
            case 55: return 10;
            default: return 2;
        }
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private static int i32(byte[] b, int off) {
        return u16(b, off) | u16(b, off + 2) << 16;
    }

    private WPStyleManager styles() {
        return this.context.styleManager;
    }

    /**
     * Applies the property modifiers of a piece (its Prm's list) to attributes: the character and
     * paragraph sprms of the list; styleContext (the style sheet, when read) is not needed for them.
     */
    public void applySprms(byte[] grpprl, ESimpleAttributeSet attributes, Object styleContext) {
        if (grpprl == null) {
            return;
        }
        walk(grpprl, 0, grpprl.length, attributes, null, null, null);
    }

    /**
     * Applies the character properties that come with an embedded object (its descriptor's
     * textStyle) to the object's run attributes, as a CHPX's sprms.
     */
    public void applyCharStyle(SheetView style, ESimpleAttributeSet attributes, Object styleContext) {
        if (style == null || style.grpprl == null) {
            return;
        }
        walk(style.grpprl, 0, style.grpprl.length, attributes, null, null, null);
    }

    /**
     * Reads the character properties of a run: the CHPX at fkp[offset] (its length byte, then its
     * sprms) and then the piece's modifiers (pieceSprms, null when the piece has none) go into the
     * run's attributes and special-character state. fkp is null when the run has no CHPX.
     */
    public void readRunProperties(byte[] fkp, int offset, byte[] pieceSprms, RunReader run, ESimpleAttributeSet paragraph) {
        readRunProperties(fkp, offset, run, paragraph);
        if (pieceSprms != null) {
            walk(pieceSprms, 0, pieceSprms.length, run.attributes, run, null, null);
        }
    }

    /** readRunProperties of a run whose piece has no modifiers. */
    public void readRunProperties(byte[] fkp, int offset, RunReader run, ESimpleAttributeSet paragraph) {
        if (fkp == null || offset <= 0 || offset >= fkp.length) {
            return;
        }
        int cb = fkp[offset] & 0xFF;
        walk(fkp, offset + 1, Math.min(fkp.length, offset + 1 + cb), run.attributes, run, null, null);
    }

    /**
     * Reads a property block whose first byte (props[offset]) is its length into attributes and the
     * run's special-character state (a list level's character properties).
     */
    public void readProperties(byte[] props, int offset, boolean piece, RunReader run, ESimpleAttributeSet attributes,
            boolean paragraph) {
        if (props == null || offset >= props.length) {
            return;
        }
        int cb = props[offset] & 0xFF;
        walk(props, offset + 1, Math.min(props.length, offset + 1 + cb), attributes, run, null, null);
    }

    /**
     * Reads the paragraph properties of a line: the PAPX at fkp[offset] (a length byte, or a zero
     * byte and a length in words; the paragraph style's index; then the sprms), then the piece's
     * modifiers. Table sprms of a row end go into the line's table state; a huge PAPX is read from
     * the data stream. fkp is null when the paragraph has no PAPX.
     */
    public void readParagraphProperties(byte[] fkp, int offset, byte[] pieceSprms, RandomAccessStream data,
            FieldParser line) {
        readParagraphProperties(fkp, offset, data, line);
        if (pieceSprms != null) {
            walk(pieceSprms, 0, pieceSprms.length, line.attrs, null, line, data);
        }
    }

    /** readParagraphProperties of a paragraph whose piece has no modifiers. */
    public void readParagraphProperties(byte[] fkp, int offset, RandomAccessStream data, FieldParser line) {
        if (fkp == null || offset <= 0 || offset + 1 >= fkp.length) {
            // no PAPX: the paragraph has the Normal style
            applyStyle(0, line.attrs);
            return;
        }
        int cb = fkp[offset] & 0xFF;
        int start;
        int length;
        if (cb == 0) {
            length = 2 * (fkp[offset + 1] & 0xFF);
            start = offset + 2;
        } else {
            length = 2 * cb - 1;
            start = offset + 1;
        }
        int end = Math.min(fkp.length, start + length);
        // the first two bytes are the paragraph style's index
        if (start + 2 <= end) {
            applyStyle(u16(fkp, start), line.attrs);
        }
        walk(fkp, start + 2, end, line.attrs, null, line, data);
    }

    /**
     * Gives attributes (a paragraph's or a run's) style istd as its based style (-307), when the
     * style sheet registered a style there; the style is kept among the styles in use.
     */
    private void applyStyle(int istd, ESimpleAttributeSet attributes) {
        CellStates states = this.context.cellStates;
        if (states != null && states.styleFor(istd) != null) {
            styles().setBasedStyle(attributes, istd);
            if (!states.sections.contains(istd)) {
                states.sections.add(istd);
            }
        }
    }

    /** The width of one character for indents given in characters: the document's default font size. */
    public float getDefaultCharWidth() {
        return this.defaultFontSize;
    }

    /** The width of one character of a paragraph's text for indents given in characters: its font size. */
    public float getCharWidth(ESimpleAttributeSet attributes) {
        float size = styles().getFontSize(attributes);
        return size > 0 ? size : this.defaultFontSize;
    }

    /** The document's default font size in points (Word's 10 pt unless the file gives another). */
    public float defaultFontSize = 10f;

    /**
     * Walks the sprms of grpprl[from, to) and applies them: character sprms to attributes and the
     * run (when given), paragraph and table sprms to attributes and the line (when given). Sprms of
     * other kinds, and unknown ones, are skipped by their size.
     */
    private void walk(byte[] b, int from, int to, ESimpleAttributeSet attributes, RunReader run, FieldParser line,
            RandomAccessStream data) {
        int pos = from;
        while (pos + 2 <= to) {
            int sprm = u16(b, pos);
            pos += 2;
            if (pos >= to && ((sprm >> 13) & 7) != 0) {
                break;
            }
            int size = sprmSize(sprm, b, pos);
            if (pos + size > to) {
                break;
            }
            try {
                apply(sprm, b, pos, attributes, run, line, data);
            } catch (RuntimeException e) {
                // a malformed operand leaves the property unset
            }
            pos += size;
        }
    }

    private void apply(int sprm, byte[] b, int op, ESimpleAttributeSet a, RunReader run, FieldParser line,
            RandomAccessStream data) {
        WPStyleManager sm = styles();
        switch (sprm) {
            // ---- character
            case 0x0835: sm.setBold(a, toggle(b[op], sm.isBold(a))); break;
            case 0x0836: sm.setItalic(a, toggle(b[op], sm.isItalic(a))); break;
            case 0x0837: sm.setStrikeType(a, kind(toggle(b[op], sm.getStrikeType(a) == 1), 1, sm.getStrikeType(a))); break;
            case 0x2A53: sm.setStrikeType(a, kind(b[op] != 0, 2, sm.getStrikeType(a))); break;
            case 0x0838: sm.setHollow(a, toggle(b[op], sm.isHollow(a))); break;
            case 0x0839: sm.setShadow(a, toggle(b[op], sm.isShadow(a))); break;
            case 0x083A: sm.setCapsType(a, kind(toggle(b[op], sm.getCapsType(a) == 1), 1, sm.getCapsType(a))); break;
            case 0x083B: sm.setCapsType(a, kind(toggle(b[op], sm.getCapsType(a) == 2), 2, sm.getCapsType(a))); break;
            case 0x083C: sm.setHidden(a, toggle(b[op], sm.isHidden(a))); break;
            case 0x0858: sm.setEmboss(a, toggle(b[op], sm.isEmboss(a))); break;
            case 0x0854: sm.setEngrave(a, toggle(b[op], sm.isEngrave(a))); break;
            case 0x085C: sm.setBoldComplexText(a, b[op] != 0); break;
            case 0x085D: sm.setItalicComplexText(a, b[op] != 0); break;
            case 0x2A3E: sm.setUnderlineType(a, underlineType(b[op] & 0xFF)); break;
            case 0x2A48: sm.setScriptType(a, b[op] & 0xFF); break;
            case 0x4A43: sm.setFontSize(a, u16(b, op) / 2f); break;
            case 0x4A61: sm.setFontSizeComplexText(a, u16(b, op) / 2f); break;
            case 0x2A42: {
                int ico = b[op] & 0xFF;
                if (ico > 0 && ico <= ICO_COLORS.length) {
                    sm.setFontColor(a, new Color(ICO_COLORS[ico - 1]));
                }
                break;
            }
            case 0x2A0C: {
                int ico = b[op] & 0xFF;
                if (ico > 0 && ico <= ICO_COLORS.length) {
                    sm.setHighlightColor(a, new Color(ICO_COLORS[ico - 1]));
                }
                break;
            }
            case 0x6870: {
                // COLORREF: red, green, blue, then 0xFF for automatic
                if ((b[op + 3] & 0xFF) != 0xFF) {
                    sm.setFontColor(a, new Color(b[op] & 0xFF, b[op + 1] & 0xFF, b[op + 2] & 0xFF));
                }
                break;
            }
            case 0x6877:
                if ((b[op + 3] & 0xFF) != 0xFF) {
                    sm.setUnderlineColor(a, new Color(b[op] & 0xFF, b[op + 1] & 0xFF, b[op + 2] & 0xFF));
                }
                break;
            case 0x4A4F: setFont(a, u16(b, op), 0); break;
            case 0x4A50: setFont(a, u16(b, op), 1); break;
            case 0x4A51: case 0x4A5E: setFont(a, u16(b, op), 2); break;
            case 0x8840: {
                // signed twips; the model keeps the amount and its direction (1 expanded, 2 condensed) apart
                int twips = (short) u16(b, op);
                sm.setCharSpace(a, Math.abs(twips) * TWIP);
                sm.setCharSpaceType(a, twips < 0 ? 2 : twips > 0 ? 1 : 0);
                break;
            }
            case 0x4845: {
                // signed half-points; the model keeps the direction (1 raised, 2 lowered) and the size apart
                int half = (short) u16(b, op);
                sm.setCharPositionType(a, half < 0 ? 2 : 1);
                sm.setCharPosition(a, Math.abs(half) / 2f);
                break;
            }
            case 0x4852: sm.setCharZoom(a, u16(b, op) / 100f); break;
            case 0x4A30: applyStyle(u16(b, op), a); break;
            case 0x0855: if (run != null) run.suppressed = b[op] != 0; break;
            case 0x6887: if (run != null) run.pictureIndex = i32(b, op); break;
            case 0x4888: if (run != null) run.hasPicture = (u16(b, op) & 1) != 0; break;
            case 0x080A: if (run != null) run.skipNext = b[op] != 0; break;
            case 0x6A03:
                if (run != null) {
                    // the picture's offset in the data stream, or (with fOle2) the object's storage number
                    run.shapeIndex = i32(b, op);
                    run.resultIndex = i32(b, op);
                }
                break;
            case 0x6A09:
                if (run != null) {
                    run.symbolFont = true;
                    run.symbolChar = (char) u16(b, op + 2);
                    setFont(a, u16(b, op), 0);
                }
                break;
            // ---- paragraph
            case 0x2403: case 0x2461: {
                int jc = b[op] & 0xFF;
                sm.setParaAlignType(a, jc == 4 ? 4 : Math.min(jc, 3));
                break;
            }
            // sprmPIlfo / sprmPIlvl: the list instance (CellStates.readLists: its column) and level
            case 0x460B: {
                int ilfo = u16(b, op);
                int[] columns = this.context.cellStates == null ? null : this.context.cellStates.listColumns;
                sm.setBNIndex(a, columns != null && ilfo > 0 && ilfo < columns.length ? columns[ilfo] : -1);
                break;
            }
            case 0x260A: sm.setBNLevel(a, (byte) Math.min(8, b[op] & 0xFF)); break;
            case 0x2405: sm.setNoNewPageInPara(a, b[op] != 0); break;
            case 0x2406: sm.setInSamePageWithNextPara(a, b[op] != 0); break;
            case 0x2407: sm.setNewPageBeforePara(a, b[op] != 0); break;
            case 0x2431: sm.setIsolatedParaControl(a, b[op] != 0); break;
            case 0x240C: sm.setNoLinenumber(a, b[op] != 0); break;
            case 0x246D: sm.setNoSpaceBetweenSamePara(a, b[op] != 0); break;
            // sprmPFBiDi: a right-to-left paragraph (the line's layout properties)
            case 0x2441:
                if (line != null) {
                    if (line.hold == null) {
                        line.hold = new LayoutLimits();
                    }
                    line.hold.bidi = b[op] != 0;
                }
                break;
            case 0x840F: case 0x845E: sm.setParaLeftIndent(a, (short) u16(b, op) * TWIP); break;
            case 0x840E: case 0x845D: sm.setParaRightIndent(a, (short) u16(b, op) * TWIP); break;
            case 0x8411: case 0x8460: {
                int first = (short) u16(b, op);
                sm.setParaSpecialIndentType(a, first > 0 ? 1 : first < 0 ? 2 : 0);
                sm.setParaSpecialIndentValue(a, Math.abs(first) * TWIP);
                break;
            }
            case 0x4455: sm.setParaRightIndentByChar(a, (short) u16(b, op) / 100f); break;
            case 0x4456: sm.setParaLeftIndentByChar(a, (short) u16(b, op) / 100f); break;
            case 0x4457: sm.setParaSpecialIndentByChar(a, Math.abs((short) u16(b, op)) / 100f); break;
            case 0xA413: sm.setParaBeforeSpace(a, u16(b, op) * TWIP); break;
            case 0xA414: sm.setParaAfterSpace(a, u16(b, op) * TWIP); break;
            case 0x6412: {
                // LSPD: dyaLine, then fMultLinespace (lines in 240ths) or a height in twips
                int dya = (short) u16(b, op);
                boolean multiple = u16(b, op + 2) != 0;
                if (multiple && dya > 0) {
                    if (dya == 240) {
                        sm.setParaLineSpaceType(a, 0);
                    } else if (dya == 360) {
                        sm.setParaLineSpaceType(a, 1);
                    } else if (dya == 480) {
                        sm.setParaLineSpaceType(a, 2);
                    } else {
                        sm.setParaLineSpaceType(a, 5);
                        sm.setParaLineSpaceValue(a, dya / 240f);
                    }
                } else if (dya > 0) {
                    sm.setParaLineSpaceType(a, 3);
                    sm.setParaLineSpaceValue(a, dya * TWIP);
                } else if (dya < 0) {
                    sm.setParaLineSpaceType(a, 4);
                    sm.setParaLineSpaceValue(a, -dya * TWIP);
                }
                break;
            }
            case 0x2416:
                // in a table: level 1 unless sprmPItap names another
                if (line != null && b[op] != 0) {
                    line.tracking = true;
                    if (state(line).level == 0) {
                        state(line).level = 1;
                    }
                }
                break;
            case 0x6649:
                if (line != null) {
                    state(line).level = i32(b, op);
                }
                break;
            case 0x244B:
                // sprmPFInnerTableCell: the paragraph mark ends a nested table's cell, as a cell mark does
                if (line != null && b[op] != 0) {
                    state(line).endMarked = true;
                }
                break;
            case 0x2417:
                if (line != null && b[op] != 0) {
                    line.tracking = true;
                    if (state(line).level == 0) {
                        state(line).level = 1;
                    }
                }
                break;
            case 0x6646:
                if (data != null && line != null) {
                    readHugePapx(i32(b, op), a, line, data);
                }
                break;
            case 0xC60D: {
                // sprmPChgTabsPapx: cb, the deleted stops (twips), the added stops and their TBDs (jc the type, tlc the leader)
                short[] tabs = sm.getTabset(a);
                int deleted = b[op + 1] & 0xFF;
                for (int i = 0; i < deleted; i++) {
                    int position = (short) u16(b, op + 2 + i * 2);
                    for (int t = AttributeUtil.getTabCount(tabs) - 1; t >= 0; t--) {
                        if (Math.round(AttributeUtil.getTabPosition(tabs, t) * 20) == position) {
                            tabs = WPAttributeUtil.removeTab(tabs, t);
                        }
                    }
                }
                int at = op + 2 + deleted * 2;
                int added = b[at] & 0xFF;
                for (int i = 0; i < added; i++) {
                    int tbd = b[at + 1 + added * 2 + i] & 0xFF;
                    tabs = WPAttributeUtil.addTab(tabs, (short) u16(b, at + 1 + i * 2) / 20f, tbd & 7, (tbd >> 3) & 7);
                }
                sm.setTabset(a, tabs);
                break;
            }
            // ---- table row (in the row end's PAPX)
            case 0x9407:
                if (line != null) {
                    state(line).rowHeight = (short) u16(b, op);
                }
                break;
            case 0x3403:
                if (line != null) {
                    state(line).cantSplit = b[op] != 0;
                }
                break;
            case 0x3404:
                if (line != null) {
                    state(line).headerRow = b[op] != 0;
                }
                break;
            // sprmTJc90 (sprmTJc in Word's own files) and sprmTDxaLeft: the table's alignment and indent that every row end repeats
            case 0x5400:
            case 0x548A:
                if (line != null) {
                    state(line).alignment = (short) u16(b, op);
                }
                break;
            // sprmTDxaLeft is where the first cell's text starts (its left edge in sprmTDefTable plus sprmTDxaGapHalf): w:tblInd
            case 0x9601:
                if (line != null) {
                    state(line).indent = (short) u16(b, op);
                }
                break;
            // sprmTFBiDi: the row reads right to left (w:bidiVisual)
            case 0x560B:
                if (line != null) {
                    state(line).rtl = u16(b, op) != 0;
                }
                break;
            // sprmTDxaGapHalf: half the space between cells, the row's default left and right cell padding
            case 0x9602:
                if (line != null) {
                    state(line).leftPadding = state(line).rightPadding = (short) u16(b, op);
                }
                break;
            // sprmTTableBorders80: the table's top, left, bottom, right, inside horizontal and vertical borders
            case 0xD605:
                if (line != null && (b[op] & 0xFF) >= 24) {
                    state(line).refs = new ObjectRef[6];
                    for (int i = 0; i < 6; i++) {
                        state(line).refs[i] = border(b, op + 1 + i * 4);
                    }
                }
                break;
            case 0xD608:
                if (line != null) {
                    readTableDefinition(b, op, state(line));
                }
                break;
            // sprmTDefTableShd: each cell's SHD (fore, back COLORREF, pattern); a back colour is the cell's fill
            case 0xD612: {
                TabStop[] cells = line == null ? null : state(line).cellFlags;
                for (int i = 0; cells != null && i < cells.length && (i + 1) * 10 <= (b[op] & 0xFF); i++) {
                    int at = op + 1 + i * 10 + 4;
                    if ((b[at + 3] & 0xFF) != 0xFF) {
                        cells[i].shapeRef = this.context.borrowObjectRef();
                        cells[i].shapeRef.value = 0x1000000 | (b[at] & 0xFF) << 16 | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * One of two kinds that share an attribute (single/double strike, caps/small caps: the writer
     * sends both sprms of a pair): on sets this kind; off clears the attribute only when it holds
     * this kind, so "strike on, double strike off" keeps the strike.
     */
    private static int kind(boolean on, int kind, int current) {
        return on ? kind : current == kind ? 0 : current;
    }

    /** A toggle operand: 0 off, 1 on, 0x80 as it is, 0x81 the opposite of what it is. */
    private static boolean toggle(byte operand, boolean current) {
        int v = operand & 0xFF;
        if (v == 0x80) {
            return current;
        }
        if (v == 0x81) {
            return !current;
        }
        return v != 0;
    }

    /** Sets the latin (0), east asian (1) or other (2) font of a by its index in the font table. */
    private void setFont(ESimpleAttributeSet a, int ftc, int slot) {
        java.util.List<String> names = this.context.cellStates.fontNames;
        if (ftc < 0 || ftc >= names.size()) {
            return;
        }
        String name = names.get(ftc);
        if (slot == 0) {
            styles().setLatinName(a, name);
        } else if (slot == 1) {
            styles().setAsiaName(a, name);
        } else {
            styles().setComplexTextName(a, name);
        }
    }

    private ParseState state(FieldParser line) {
        if (line.sink == null) {
            line.sink = this.context.borrowParseState();
        }
        return line.sink;
    }

    /** sprmPHugePapx: the paragraph's sprms stand in the data stream (a two-byte length, then the sprms). */
    private void readHugePapx(int offset, ESimpleAttributeSet a, FieldParser line, RandomAccessStream data) {
        try {
            if (offset < 0 || offset + 2 > data.getLength()) {
                return;
            }
            data.seek(offset);
            int cb = data.readShort() & 0xFFFF;
            if (cb <= 0 || offset + 2 + cb > data.getLength()) {
                return;
            }
            byte[] grpprl = new byte[cb];
            data.readBytes(grpprl, 0, cb);
            walk(grpprl, 0, cb, a, null, line, null);
        } catch (IOException e) {
            // the paragraph keeps the properties read so far
        }
    }

    /** A BRC80 at pos (width, type, colour, space), null when it is none; brcNil (-1) is kept. */
    private ObjectRef border(byte[] b, int pos) {
        int brc = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
        if ((brc & 0xFF00) == 0) {
            return null;
        }
        ObjectRef ref = this.context.borrowObjectRef();
        ref.value = brc;
        return ref;
    }

    /**
     * sprmTDefTable: the row's cell count, its cell boundaries (twips) and one 20-byte TC per cell
     * (merge flags, then its top, left, bottom and right borders: BRC80s, kept in the cell's
     * anchorRef, textRef, styleRef and headerRef).
     */
    private void readTableDefinition(byte[] b, int op, ParseState row) {
        // op points at the two-byte length that sprmSize counted
        int pos = op + 2;
        int cells = b[pos++] & 0xFF;
        short[] bounds = new short[cells + 1];
        for (int i = 0; i <= cells; i++, pos += 2) {
            bounds[i] = (short) u16(b, pos);
        }
        row.cellBounds = bounds;
        // the length counts the bytes after it, plus one
        int end = op + 1 + u16(b, op);
        TabStop[] descriptors = new TabStop[cells];
        for (int i = 0; i < cells; i++) {
            TabStop tc = this.context.borrowTabStop();
            if (pos + 2 <= end) {
                int flags = u16(b, pos);
                int horizontal = flags & 3;
                int vertical = (flags >> 5) & 3;
                tc.cleared = horizontal == 1;
                tc.deleted = horizontal > 1;
                tc.merged = vertical != 0;
                tc.started = vertical == 3;
            }
            if (pos + 20 <= end) {
                tc.anchorRef = border(b, pos + 4);
                tc.textRef = border(b, pos + 8);
                tc.styleRef = border(b, pos + 12);
                tc.headerRef = border(b, pos + 16);
            }
            pos += 20;
            descriptors[i] = tc;
        }
        row.cellFlags = descriptors;
    }

    /** Forgets per-document state. */
    public void reset() {
        this.enabled = true;
        this.cellObjectCount = 0;
    }


    /**
     * Applies a section's property modifiers (SEPX) to attributes, over Word's defaults for what a
     * file leaves out: a Letter page (12240 x 15840 twips), 1440/1800 twip margins, headers and
     * footers 720 twips from the edge, a new-page break. Page size and margins go into the
     * section's paper and margin records.
     */
    public void applySectionSprms(byte[] grpprl, ESimpleAttributeSet attributes) {
        int[] page = {12240, 15840, 1440, 1440, 1800, 1800, 720, 720};
        int breakCode = 2;
        if (grpprl != null) {
            int pos = 0;
            while (pos + 2 <= grpprl.length) {
                int sprm = u16(grpprl, pos);
                pos += 2;
                if (pos >= grpprl.length) {
                    break;
                }
                int size = sprmSize(sprm, grpprl, pos);
                if (pos + size > grpprl.length) {
                    break;
                }
                int value = size >= 2 ? (short) u16(grpprl, pos) : grpprl[pos];
                switch (sprm) {
                    case 0x3009: breakCode = grpprl[pos] & 0xFF; break;
                    case 0xB01F: page[0] = value & 0xFFFF; break;
                    case 0xB020: page[1] = value & 0xFFFF; break;
                    case 0x9023: page[2] = Math.abs(value); break;
                    case 0x9024: page[3] = Math.abs(value); break;
                    case 0xB021: page[4] = value & 0xFFFF; break;
                    case 0xB022: page[5] = value & 0xFFFF; break;
                    case 0xB017: page[6] = value & 0xFFFF; break;
                    case 0xB018: page[7] = value & 0xFFFF; break;
                    case 0x500B: styles().setColumnCount(attributes, value + 1); break;
                    case 0x900C: styles().setColumnSpace(attributes, new float[] {(value & 0xFFFF) * TWIP}); break;
                    case 0x3005: styles().setColumnIsSameWidth(attributes, value != 0); break;
                    case 0x3019: styles().setColumnHasLines(attributes, value != 0); break;
                    case 0x301A: styles().setSectionAlignType(attributes, value == 3 ? 2 : value == 2 ? 3 : value & 0xFF); break;
                    case 0x300A: styles().setSectionFirstPage(attributes, value != 0); break;
                    default: break;
                }
                pos += size;
            }
        }
        WPStyleManager sm = styles();
        short[] paper = sm.setPaperWidth(null, page[0] * TWIP);
        paper = sm.setPaperHeight(paper, page[1] * TWIP);
        short[] margin = sm.setAboveMargin(null, page[2] * TWIP);
        margin = sm.setBelowMargin(margin, page[3] * TWIP);
        margin = sm.setLeftMargin(margin, page[4] * TWIP);
        margin = sm.setRightMargin(margin, page[5] * TWIP);
        margin = sm.setHeaderSpace(margin, page[6] * TWIP);
        margin = sm.setFooterSpace(margin, page[7] * TWIP);
        sm.setSectionPaper(attributes, paper);
        sm.setSectionMargin(attributes, margin);
        // Word's break codes (continuous, column, page, even, odd) as the engine's section types
        int[] types = {1, 4, 0, 2, 3};
        sm.setSectionType(attributes, breakCode >= 0 && breakCode < types.length ? types[breakCode] : 0);
    }
}
