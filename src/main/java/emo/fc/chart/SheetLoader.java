/*
 * Reads a sheet's binary record stream from a RandomAccessStream and writes chart, page-setup and
 * cell data into a Worksheet and the DoorsSheet attribute store. read() runs one fixed pass.
 * initFields allocates the working lists, readSheetBody consumes records up to code 4098, and
 * readWindowRecords continues up to a top-level 4148, creating the ChartSeriesReader and
 * ChartSeriesLabel that share the same stream. applyCellFormats turns the collected types and
 * palette colors into series attributes, applyChartSources reads the records up to code 10 as
 * cached series data, and applyFinalSettings writes view and point settings before release drops
 * the working state. The mode value picks what is written: modes 1 and 3 fill a page-setup row and
 * load shapes, mode 2 writes cells and hides rows and columns, and mode 0 scales pictures from the
 * stored size. bindSheet supplies the WorkbookReader whose palette and format tables several steps
 * use, so it needs to be called before read.
 */
package emo.fc.chart;

import emo.fc.biff.CellValueCodec;
import app.chart.render.AppUtil;

import app.editor.ShapeObject;
import app.convert.RandomAccessStream;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;

import emo.commonkit.CellFactory;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.chart.SeriesSource;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.biff.SheetRecordUtil;
import emo.fc.biff.WorkbookReader;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeLoader;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;

import app.common.ColorPalette;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class SheetLoader
{
    /**
     * One stream shared with every helper built here (ChartSeriesReader, ChartSeriesLabel,
     * FillWriter, BinaryRecordParser), so a helper's reads move the position that the loops in
     * this class continue from.
     */
    private RandomAccessStream reader;
    /**
     * Created on the first 4099 record in readWindowRecords and reset and reused on later ones;
     * null when no such record appeared, which several steps check before using series data.
     */
    protected ChartSeriesReader     chartReader;
    private FillWriter            formatHelper;
    /**
     * Created together with chartReader, or earlier by readViewRecord with a possibly null
     * chartReader; records 4133 need it to exist already.
     */
    protected ChartSeriesLabel      pivotReader;
    private DoorsSheet           doorsSheet;
    /**
     * Set only by the six-argument constructor; when null, the bytes captured from a 442 record in
     * applyChartSources are not stored.
     */
    private DoorsWorkbook          parentRef;
    /**
     * Set by bindSheet; supplies backColors (the palette that record 146 may replace), the format
     * name lookups for numeric cells and the store for captured record bytes.
     */
    protected WorkbookReader  shapeSheet;

    protected IntList               cellIndexList;
    /**
     * Read in steps of three: a flag at i, a series key at i+1 and a chart type word at i+2 whose
     * high 16 bits hold the main type and low 16 bits the subtype.
     */
    protected IntList               hiddenList;
    /**
     * Filled by applyPictureScale with the id of each picture entry, in the same order the ids
     * receive their scale in scaleMap.
     */
    protected IntList               idList;
    /**
     * Maps a picture entry id to its scaled size divided by 20; for a repeated id the entry
     * processed last, which is the earliest in pictureInfos, wins.
     */
    protected Hashtable<Integer, Float>            scaleMap;
    /**
     * Set only in modes 1 and 3 from a code 20 record whose body is longer than 3 bytes; otherwise
     * it stays null.
     */
    private String  labelText;
    /**
     * Set the same way as labelText, from a code 21 record.
     */
    private String               noteText;
    /**
     * fontFlags, borderFlags, colorFlags and styleFlags start at -1 meaning unset;
     * applyCellFormats combines whichever are set into one label flag value.
     */
    protected int                   fontFlags;
    protected int                   borderFlags;
    protected int                   colorFlags;
    protected int                   styleFlags;
    /**
     * When non-null and a label flag value is written, it is stored as the chart row's string
     * attribute 125.
     */
    protected String                defaultName;
    /**
     * Color attribute id applied to series whose format entry is -3; -1 means none.
     */
    protected int                   pendingColor;
    /**
     * Bit 0 adds default line attributes to main-type-2 series and blocks the line-color override;
     * bit 1 marks attribute 30 on -3 series.
     */
    protected int                   checkFlags;
    /**
     * Starts at 1; readWindowFlags toggles bit 0 and sets bit 1, readFlagsRecord sets 4 and
     * applyFinalSettings adds 256 before storing it as attribute -197.
     */
    protected int                   viewFlags;
    /**
     * Stream position of the first 236 record's code, or -1 until one is read.
     */
    private int                   offsetMark;
    private int                   sheetIndex;
    private Worksheet      sheet;
    /**
     * Stays 1 unless a 161 record is read in modes 1 or 3.
     */
    private int                   zoomScale;
    /**
     * Values 0 to 3 select what readSheetBody, readWindowRecords and the apply steps write; values
     * are compared, not masked, except where readWindowRecords adds bit 16 for ChartSeriesReader.
     */
    private int                   mode;
    /**
     * Replaced by each 2150 record that loads successfully; null when none did.
     */
    private ShapeObject[]         shapes;
    /**
     * One int[4] per 4200 or 4192 record, in stream order, consumed by applyPictureScale.
     */
    private Vector<int[]> pictureInfos;

    /**
     * Builds a loader without a parent workbook, so captured record bytes are not stored;
     * formatHelper exists from here on, which bindSheet relies on.
     */
    public SheetLoader(RandomAccessStream reader, Worksheet sheet, DoorsSheet doorsSheet, int sheetIndex, int mode)
    {
        offsetMark = -1;
        labelText = null;
        noteText = null;
        shapes = null;
        zoomScale = 1;
        this.reader = reader;
        this.sheet = sheet;
        this.sheetIndex = sheetIndex;
        this.mode = mode;
        this.doorsSheet = doorsSheet;
        // createFormatHelper assigns the field itself; the assignment here stores the same
        // returned object.
        formatHelper = createFormatHelper(reader, doorsSheet, sheetIndex);
    }

    /**
     * Same as the other constructor but keeps parentRef, which enables storing the bytes captured
     * from a 442 record.
     */
    public SheetLoader(RandomAccessStream reader, Worksheet sheet, DoorsSheet doorsSheet, int sheetIndex, int mode, DoorsWorkbook parentRef)
    {
        offsetMark = -1;
        labelText = null;
        noteText = null;
        shapes = null;
        zoomScale = 1;
        this.reader = reader;
        this.sheet = sheet;
        this.sheetIndex = sheetIndex;
        this.mode = mode;
        this.doorsSheet = doorsSheet;
        this.parentRef = parentRef;
        formatHelper = createFormatHelper(reader, doorsSheet, sheetIndex);
    }

    /**
     * Drops the per-read lists and helpers after read; offsetMark, labelText, noteText, shapes and
     * zoomScale are left, so their getters still answer. Because initFields does not recreate
     * formatHelper, one SheetLoader serves one read.
     */
    private void release()
    {
        idList = null;
        pictureInfos = null;
        cellIndexList = null;
        hiddenList = null;
        if (pivotReader != null)
        {
            pivotReader.release();
            pivotReader = null;
        }
        if (chartReader != null)
        {
            chartReader.release();
            chartReader = null;
        }
        if (formatHelper != null)
        {
            formatHelper.clear();
            formatHelper = null;
        }
        if (scaleMap != null)
        {
            scaleMap.clear();
            scaleMap = null;
        }
        shapeSheet = null;
    }

    /**
     * Allocates fresh lists and resets the flag fields to their unset values so the steps of read
     * start from a known state.
     */
    private void initFields()
    {
        pictureInfos = new Vector<int[]>();
        idList = new IntList();
        scaleMap = new Hashtable<Integer, Float>();
        cellIndexList = new IntList();
        hiddenList = new IntList();
        styleFlags = -1;
        colorFlags = -1;
        defaultName = null;
        fontFlags = -1;
        borderFlags = -1;
        viewFlags = 1;
        checkFlags = 0;
        pendingColor = -1;
    }

    /**
     * Sets values[pos] to NaN for each triple (key, pos, index) in list whose key and index match;
     * the array is changed in place and returned. With entry (1, 4, 0), key 1 and index 0,
     * values[4] becomes NaN when the array has at least five elements; positions past its end and
     * a null array are left alone.
     */
    private double[] applyHiddenMask(double[] values, IntList list, int index, int key)
    {
        if ((list != null) && (list.size() != 0))
        {
            int length = values == null ? 0 : values.length;
            int size = list.size();
            for (int i = 0; i < size; i += 3)
            {
                if ((list.get(i) == key) && (list.get(i + 2) == index))
                {
                    int pos = list.get(i + 1);
                    if (pos < length)
                    {
                        values[pos] = (0.0D / 0.0D);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Returns null for a null or empty map; otherwise builds an array of count entries where key i
     * gives its Double and missing keys give NaN. For {0: 2.5, 2: 7.0} and count 3 the result is
     * [2.5, NaN, 7.0]; keys at or above count are ignored. Values in the map must be Double, or
     * the cast throws.
     */
    private double[] readDoubleArray(IntObjectMap map, int count)
    {
        int i = 0;
        if ((map != null ? map.size() : 0) <= 0)
        {
            return null;
        }
        double[] values = new double[count];
        for (; i < count; i++)
        {
            Object o = map.get(i);
            if (o == null)
            {
                values[i] = (0.0D / 0.0D);
            }
            else
            {
                values[i] = ((Double)o).doubleValue();
            }
        }
        return values;
    }

    /**
     * Returns null for a null or empty map, else an array of count strings with missing keys as
     * empty strings. When the map holds fewer entries than count, only keys below the map's size
     * are looked up and the rest is padded: {0: "a", 3: "d"} with count 4 gives ["a", "", "", ""].
     */
    private String[] readStringArray(IntObjectMap map, int count)
    {
        if (map != null && map.size() != 0)
        {
            int size = map.size();
            int i = 0;
            Object o;
            if (size >= count)
            {
                String[] strings = new String[count];
                for (; i < count; i++)
                {
                    o = map.get(i);
                    if (o == null)
                    {
                        strings[i] = "";
                    }
                    else
                    {
                        strings[i] = ((String)o);
                    }
                }
                return strings;
            }
            String[] strings = new String[count];
            for (; i < size; i++)
            {
                o = map.get(i);
                if (o == null)
                {
                    strings[i] = "";
                }
                else
                {
                    strings[i] = ((String)o);
                }
            }
            for (; size < count; size++)
            {
                strings[size] = "";
            }
            return strings;
        }
        return null;
    }

    /**
     * Consumes records up to code 4098 and that record's body, writing page setup, cells, hidden
     * rows and columns, palette and shapes depending on mode. Returns true when a 4181 record's
     * first value is 1; read passes this on to readWindowRecords and applyFinalSettings.
     */
    private boolean readSheetBody() throws IOException
    {
        int mode = this.mode;
        DoorsSheet sheetDoors;
        int doorsRow;
        // Modes 1 and 3 append a page-setup row at the max row (at least 2) of the DoorsSheet with
        // id 600006 and link it through unit (201, 42); the other modes leave sheetDoors null, and
        // every case that writes to it checks the mode first.
        if ((mode == 1) || (mode == 3))
        {
            sheetDoors = sheet.getBook().getParent().getDoorsSheet(600006);
            doorsRow = sheetDoors.getMaxRow();
            if (doorsRow < 2)
            {
                doorsRow = 2;
            }
            this.doorsSheet.setDoorsUnit(201, 42, Integer.valueOf(doorsRow));
            sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.SETUP_TYPE, Byte.valueOf((byte)2));
            sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.SETUP_STATE, Byte.valueOf((byte)0));
            // Both side margins start at 1.9 cm; code 38 and 39 records later in the loop
            // overwrite them.
            Double d = NumberUtil.fromCentimeters(1.9);
            sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.LEFT_MARGIN, d);
            sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.RIGHT_MARGIN, d);
        }
        else
        {
            doorsRow = 0;
            sheetDoors = null;
        }
        // A leading 2057 record has its body skipped before the loop, so its code cannot reach the
        // 2057 case below.
        int code = reader.readUShort();
        if (code == 2057)
        {
            reader.seekRelative(reader.readUShort());
            code = reader.readUShort();
        }
        CellAttrSource libSet = doorsSheet.getParent().getDocumentInfo().getLibSet();
        boolean result = false;
        int flags2 = 0;
        int hiddenFlag = 0;
        int hasPalette = 0;
        int hiddenRowIdx = 0;
        int hiddenColIdx = 0;
        // Each record is a code, a two-byte length and a body; every case has to leave the stream
        // at the next record's code, usually by seeking past the length.
        for (; code != 4098; code = reader.readUShort())
        {
            switch (code)
            {
                case 4200:
                case 4192:
                    // Stores the entry for picture scaling; it is read in every mode.
                    readRowEntry();
                    break;
                case 236:
                {
                    short readShort = reader.readShort();
                    // The first occurrence records start - 4, the position of its own code, since
                    // code and length take four bytes; later ones are only skipped.
                    if (offsetMark == -1)
                    {
                        int start = reader.getPosition();
                        offsetMark = start - 4;
                        reader.seek(start + readShort);
                    }
                    else
                    {
                        reader.seekRelative(readShort);
                    }
                    break;
                }
                case 3:
                    if (mode == 2)
                    {
                        int len = reader.readUShort();
                        int start = reader.getPosition();
                        int row = reader.readUShort();
                        int col = reader.readUShort();
                        reader.seekRelative(1);
                        int formatId = reader.readUShort();
                        String formatKey;
                        // Format ids of 59 or more, or ones present in fontNameMap, use the plain
                        // hex key; lower unknown ids get the "INNER_" prefix. Id 164 looks up
                        // "a4", and id 14 missing from the map looks up "INNER_e".
                        if ((formatId >= 59) || (shapeSheet.fontNameMap.get(Integer.toHexString(formatId)) != null))
                        {
                            formatKey = Integer.toHexString(formatId);
                        }
                        else
                        {
                            formatKey = "INNER_" + Integer.toHexString(formatId);
                        }
                        String format = shapeSheet.lookupFontName(formatKey);
                        int index = NumberFormatClassifier.detectNumberType(format);
                        DCellAttr attr = new DCellAttr();
                        // The attribute carries a number format only when the format exists and
                        // the classifier recognises it; otherwise the cell gets a default
                        // attribute index.
                        if ((index != -1) && (format != null))
                        {
                            attr.hasNumber = true;
                            attr.numberFormat = format;
                            attr.numberIndex = index;
                        }
                        double d = reader.readDouble();
                        sheet.setCell(row, col, CellFactory.createCell(Double.valueOf(d), libSet.getAttrIndex(attr)), 1024);
                        // Seeking from the saved start skips any body bytes past the double,
                        // whatever the record length.
                        reader.seek(start + len);
                    }
                    else
                    {
                        reader.seekRelative(reader.readShort());
                    }
                    break;
                case 4:
                    if (mode == 2)
                    {
                        int len = reader.readUShort();
                        int start = reader.getPosition();
                        int row = reader.readUShort();
                        int col = reader.readUShort();
                        reader.seekRelative(2);
                        int length = reader.readUShort();
                        String s = reader.readString(length, reader.readUByte());
                        // A text cell holding a single space is not written, so such cells stay
                        // empty.
                        if ((length != 1) || (!" ".equals(s)))
                        {
                            sheet.setCell(row, col, CellFactory.createText(s), 1024);
                        }
                        reader.seek(start + len);
                    }
                    else
                    {
                        reader.seekRelative(reader.readShort());
                    }
                    break;
                case 20:
                    if ((mode == 1) || (mode == 3))
                    {
                        int len = reader.readUShort();
                        int start = reader.getPosition();
                        // Bodies of 3 bytes or less are skipped without changing labelText.
                        if (len > 3)
                        {
                            labelText = reader.readString(reader.readUShort(), reader.readByte());
                        }
                        reader.seek(start + len);
                    }
                    else
                    {
                        reader.seekRelative(reader.readUShort());
                    }
                    break;
                case 21:
                    if ((mode == 1) || (mode == 3))
                    {
                        int len = reader.readUShort();
                        int start = reader.getPosition();
                        if (len > 3)
                        {
                            noteText = reader.readString(reader.readUShort(), reader.readByte());
                        }
                        reader.seek(start + len);
                    }
                    else
                    {
                        reader.seekRelative(reader.readUShort());
                    }
                    break;
                case 93:
                    reader.seekRelative(reader.readShort());
                    break;
                case 18:
                case 99:
                case 221:
                    // Skips the length field and reads one value; the rest of the loop assumes
                    // these bodies are exactly two bytes. Any value of 1 marks the sheet for the
                    // unit (201, 10) reset after the loop.
                    reader.seekRelative(2);
                    if (reader.readUShort() == 1)
                    {
                        hiddenFlag = 1;
                    }
                    break;
                case 161:
                {
                    int recSize = reader.readUShort();
                    int recStart = reader.getPosition();
                    // Only modes 1 and 3 decode page setup; all modes end at recStart + recSize,
                    // so the fields read need not fill the body.
                    if ((mode == 1) || (mode == 3))
                    {
                        int len = reader.readUShort();
                        if (len > 0)
                        {
                            sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_SIZE, Integer.valueOf(len));
                            FontMetricsUtil.applyPaperSize(len, doorsRow, sheetDoors);
                        }
                        reader.seekRelative(2);
                        zoomScale = reader.readUShort();
                        reader.seekRelative(4);
                        int setupFlags = reader.readUByte();
                        // Portrait is chosen when bit 2 is clear and bit 1 set (as BitFlags
                        // numbers them), which clears orientation bit 0; every other combination
                        // sets bit 0 and swaps the stored paper width and height.
                        boolean flag = !BitFlags.isBitSet(setupFlags, 2) && BitFlags.isBitSet(setupFlags, 1) ? false : true;
                        if (!flag)
                        {
                            flags2 &= -2;
                        }
                        else
                        {
                            flags2 |= 1;
                            Object paperHeight = sheetDoors.getDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_HEIGHT);
                            Object paperWidth = sheetDoors.getDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_WIDTH);
                            // When the page-setup row has no paper size yet, DEFAULT_PAPER
                            // supplies height then width before the swap.
                            if ((paperHeight == null) || (paperWidth == null))
                            {
                                double[] defaults = DoorsUnitUtil.DEFAULT_PAPER;
                                if (defaults != null)
                                {
                                    paperHeight = defaults[0];
                                    paperWidth = defaults[1];
                                }
                            }
                            // swap width and height
                            sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_WIDTH, paperHeight);
                            sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_HEIGHT, paperWidth);
                        }
                        reader.seekRelative(5);
                        // Header and footer margins are stored after converting the double from
                        // inches.
                        sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.HEADER_MARGIN, NumberUtil.fromInches(reader.readDouble()));
                        sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.FOOTER_MARGIN, NumberUtil.fromInches(reader.readDouble()));
                        reader.seek(recStart + recSize);
                    }
                    else
                    {
                        reader.seek(recStart + recSize);
                    }
                    break;
                }
                case 2057:
                {
                    // skip an embedded substream
                    reader.seekRelative(reader.readUShort());
                    int depth = 0;
                    int subCode;
                    do
                    {
                        subCode = reader.readUShort();
                        if (subCode != 10)
                        {
                            if (subCode == 2057)
                            {
                                depth++;
                            }
                            reader.seekRelative(reader.readUShort());
                        }
                        else
                        {
                            reader.seekRelative(reader.readUShort());
                            depth--;
                        }
                    }
                    while ((subCode != 10) && (depth == 0));
                    break;
                }
                case 4179:
                {
                    int len = reader.readUShort();
                    int start = reader.getPosition();
                    // Each 4-byte pair marks a visible run [first, second): rows from the current
                    // index up to first - 1 are hidden, then the index jumps to second. Starting
                    // at 0, pairs (3, 5) and (7, 9) hide rows 0-2 and 5-6, leaving 3-4 and 7-8
                    // visible.
                    int count = len / 4;
                    for (int k = 0; k < count; k++)
                    {
                        int end = reader.readUShort();
                        for (; end > hiddenRowIdx; hiddenRowIdx++)
                        {
                            sheet.setRowHide(hiddenRowIdx, true);
                        }
                        hiddenRowIdx = reader.readUShort();
                    }
                    // Seeking from the saved start also skips a trailing odd 2 bytes when the
                    // length is not a multiple of 4.
                    reader.seek(start + len);
                    break;
                }
                case 4180:
                {
                    int len = reader.readUShort();
                    int start = reader.getPosition();
                    // Same visible-run decoding as for rows, applied to columns through
                    // hiddenColIdx.
                    int count = len / 4;
                    for (int k = 0; k < count; k++)
                    {
                        int end = reader.readUShort();
                        for (; end > hiddenColIdx; hiddenColIdx++)
                        {
                            sheet.setColumnHide(hiddenColIdx, true);
                        }
                        hiddenColIdx = reader.readUShort();
                    }
                    reader.seek(start + len);
                    break;
                }
                case 4181:
                {
                    int len2 = reader.readUShort();
                    int start2 = reader.getPosition();
                    // Only the first value matters; it becomes the method's return value and later
                    // steers the mode 2 series layout.
                    result = reader.readUShort() == 1;
                    reader.seek(start2 + len2);
                    break;
                }
                case 2146:
                {
                    int recSize = reader.readUShort();
                    int recStart = reader.getPosition();
                    reader.seekRelative(16);
                    int idx;
                    // fold the color index into the palette range
                    for (idx = reader.readUShort(); idx > 63; idx -= 56) {}
                    if (hasPaletteColor(shapeSheet.backColors, idx))
                    {
                        // Stores the folded palette entry as the background color; an index
                        // outside the palette, or one of the first eight slots left null by record
                        // 146, writes nothing. Index 70 folds to 14, and 130 folds to 74 and then
                        // 18.
                        doorsSheet.setCellObjectForFC(201, 27, Integer.valueOf(shapeSheet.backColors[idx].getRGB()));
                    }
                    reader.seek(recStart + recSize);
                    break;
                }
                case 2150:
                {
                    int len = reader.readUShort();
                    int start = reader.getPosition();
                    try
                    {
                        // Shapes are read through a ShapeLoader backed by a read-write temp file
                        // only in modes 1 and 3.
                        if ((doorsSheet != null) && ((mode == 1) || (mode == 3)))
                        {
                            ShapeLoader loader = new ShapeLoader();
                            loader.init(shapeSheet, reader, BitFlags.openFile(new File(BitFlags.getTempPath("xlsshape.data")), "rw", MainControl.isWeb));
                            shapes = loader.readShapes(shapeSheet.backColors, len, doorsSheet);
                        }
                    }
                    catch (Exception exception)
                    {
                        // A failing shape record is logged and skipped; the finally seek puts the
                        // stream at the next record either way.
                        FcShapeLayout.logException(exception);
                    }
                    finally
                    {
                        reader.seek(start + len);
                    }
                    break;
                }
                case 38:
                    if ((mode == 1) || (mode == 3))
                    {
                        // Skips the length and reads the margin double, so these bodies are taken
                        // to hold exactly eight bytes; code 39 to 41 records follow the same
                        // layout.
                        reader.seekRelative(2);
                        sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.LEFT_MARGIN, NumberUtil.fromInches(reader.readDouble()));
                    }
                    else
                    {
                        reader.seekRelative(reader.readUShort());
                    }
                    break;
                case 39:
                    if ((mode == 1) || (mode == 3))
                    {
                        reader.seekRelative(2);
                        sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.RIGHT_MARGIN, NumberUtil.fromInches(reader.readDouble()));
                    }
                    else
                    {
                        reader.seekRelative(reader.readUShort());
                    }
                    break;
                case 40:
                    if ((mode == 1) || (mode == 3))
                    {
                        reader.seekRelative(2);
                        sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.TOP_MARGIN, NumberUtil.fromInches(reader.readDouble()));
                    }
                    else
                    {
                        reader.seekRelative(reader.readUShort());
                    }
                    break;
                case 41:
                    if ((mode == 1) || (mode == 3))
                    {
                        reader.seekRelative(2);
                        sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.BOTTOM_MARGIN, NumberUtil.fromInches(reader.readDouble()));
                    }
                    else
                    {
                        reader.seekRelative(reader.readUShort());
                    }
                    break;
                case 146:
                {
                    int len4 = reader.readUShort();
                    int start4 = reader.getPosition();
                    try
                    {
                        // Each palette entry takes four bytes (three color bytes and one skipped),
                        // after a two-byte count, hence the 4 * n <= len - 2 check. Entries go to
                        // slots 8 and up; for n = 56 the palette has 64 slots, matching the
                        // folding loops that bring indices down to 63 or below.
                        int n = reader.readUShort();
                        if (4 * n <= len4 - 2)
                        {
                            shapeSheet.backColors = new Color[8 + n];
                            for (int i = 0; i < n; i++)
                            {
                                Color color = ColorUtil.createColor(reader.readUByte(), reader.readUByte(), reader.readUByte());
                                reader.seekRelative(1);
                                shapeSheet.backColors[(i + 8)] = color;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // a malformed palette is ignored
                    }
                    reader.seek(start4 + len4);
                    // Set even when the count check failed or parsing threw, so mode 2 then keeps
                    // whatever palette shapeSheet already has.
                    hasPalette = 1;
                    break;
                }
                default:
                    reader.seekRelative(reader.readUShort());
            }
        }
        if (sheetDoors != null)
        {
            // Orientation is written as 0 when no 161 record set bit 0.
            sheetDoors.setDoorsUnit(doorsRow, DoorsUnitUtil.ORIENTATION, Integer.valueOf(flags2));
        }
        // Any code 18, 99 or 221 record with value 1 sets the unit (201, 10) reset in modes 1 and
        // 3.
        if ((hiddenFlag != 0) && ((mode == 1) || (mode == 3)))
        {
            doorsSheet.setDoorsUnit(201, 10, Long.valueOf(0L));
        }
        // The loop exits after reading code 4098, so its length comes next; the two unsigned
        // 32-bit values after 8 skipped bytes are each divided by 65535 and truncated.
        int size = reader.readUShort();
        int start = reader.getPosition();
        reader.seekRelative(8);
        int zoomX = (int)(reader.readUnsignedInt() / 65535L);
        int zoomY = (int)(reader.readUnsignedInt() / 65535L);
        // Mode 0 scales pictures with these sizes at once; other modes store them as attributes
        // 16197 and 16198 only when both are positive.
        if (mode == 0)
        {
            applyPictureScale(zoomX, zoomY);
        }
        else if ((zoomX > 0) && (zoomY > 0))
        {
            ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16197, zoomX);
            ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16198, zoomY);
        }
        reader.seek(start + size);
        if (mode == 2)
        {
            // Mode 2 falls back to the default palette only when no 146 record was seen.
            if (hasPalette == 0)
            {
                shapeSheet.backColors = BitFlags.defaultPalette;
            }
            int maxRow = sheet.getMaxRow();
            int maxColumn = sheet.getMaxColumn();
            // Rows and columns after the last visible run are hidden up to the sheet's max, so
            // with no hide records at all every row and column below those maxima is hidden.
            for (; hiddenRowIdx < maxRow; hiddenRowIdx++)
            {
                sheet.setRowHide(hiddenRowIdx, true);
            }
            for (; hiddenColIdx < maxColumn; hiddenColIdx++)
            {
                sheet.setColumnHide(hiddenColIdx, true);
            }
        }
        return result;
    }

    /**
     * Reads the records up to code 10 that follow the window records and copies cached category,
     * value and size data into each series source. Mode 2 stores the sources without reading any
     * further.
     */
    private void applyChartSources() throws IOException
    {
        if (mode == 2)
        {
            if (chartReader == null)
            {
                return;
            }
            SeriesSource[] sources = chartReader.getSources();
            ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16208, doorsSheet.setSingleRowObject(sources));
            return;
        }
        int seriesFlags = chartReader == null ? 0 : chartReader.getSeriesFlags();
        // Walks hiddenList from its last slot in steps of three, which visits the chart type word
        // of each triple when the size is a multiple of three.
        int pos = hiddenList == null ? -1 : hiddenList.size() - 1;
        boolean hasType8 = false;
        for (; pos >= 0; pos -= 3)
        {
            if (hiddenList.get(pos) >> 16 == 8)
            {
                hasType8 = true;
                break;
            }
        }
        // whether the cached series values are read
        boolean readCachedData = hasType8 ? seriesFlags != 0 : (seriesFlags & 0xfb) != 0;
        IntList blankCells = null;
        int entryType = 0;
        int sheetRecordCount = 0;
        Vector<double[]> categoryNumbers = null;
        Vector<String[]> categoryTexts = null;
        Vector<double[]> valueNumbers = null;
        Vector<double[]> sizeNumbers = null;
        byte[] shard = null;
        short recIden;
        do
        {
            // Record codes and lengths in this loop are read as signed shorts.
            recIden = reader.readShort();
            switch (recIden)
            {
                case 160:
                {
                    // In modes 1 and 3 the nth 160 record is handed to SheetRecordUtil.readZoom
                    // with the id stored for the nth series, counted by the 574 records seen so
                    // far; it has to consume the record itself. Without a matching id the record
                    // is skipped.
                    if ((mode == 1) || (mode == 3))
                    {
                        int[] cinds = (int[])doorsSheet.getCellObjectForFC(11, 1);
                        if ((cinds != null) && (sheetRecordCount < cinds.length))
                        {
                            SheetRecordUtil.readZoom(reader, doorsSheet, cinds[sheetRecordCount]);
                            break;
                        }
                    }
                    reader.seekRelative(reader.readUShort());
                    break;
                }
                case 442:
                {
                    int len = reader.readUShort();
                    int start = reader.getPosition();
                    // The string is read only to advance; the whole record, including its two-byte
                    // length, is then copied into shard. The last such record replaces earlier
                    // ones.
                    reader.readString(reader.readUShort(), reader.readUByte());
                    shard = new byte[len + 2];
                    reader.seek(start - 2);
                    reader.readBytes(shard, 0, len + 2);
                    reader.seek(start + len);
                    break;
                }
                case 513:
                    if (blankCells == null)
                    {
                        blankCells = new IntList();
                    }
                    reader.seekRelative(2);
                    // Stores a triple (current entry type, position, series index) for
                    // applyHiddenMask; the two skipped bytes assume a six-byte body, the first
                    // being the length.
                    blankCells.add(entryType);
                    blankCells.add(reader.readUShort());
                    blankCells.add(reader.readUShort());
                    reader.seekRelative(2);
                    break;
                case 574:
                {
                    // Counted before the mode check, so 160 records use the same count in every
                    // mode.
                    sheetRecordCount++;
                    if ((mode == 1) || (mode == 3))
                    {
                        int len3 = reader.readUShort();
                        int start3 = reader.getPosition();
                        reader.seekRelative(1);
                        // When bit 1 of the second body byte is set, this sheet's id - 1 is
                        // recorded in the data indices of the matching series in the book's first
                        // DoorsSheet. Id 1 writes slot 0; for id 4, {0, 2, 0} becomes {0, 2, 3},
                        // filling the first zero slot after slot 0.
                        if ((reader.readUByte() & 2) == 2)
                        {
                            DoorsSheet hseries = sheet.getBook().getDoorsSheet(0);
                            int[] cinds = (int[])hseries.getCellObjectForFC(11, 1);
                            if (cinds != null)
                            {
                                int count = sheetRecordCount - 1;
                                int[] datInds = (int[])hseries.getCellObjectForFC(cinds[count], 6);
                                if (datInds != null)
                                {
                                    int id = sheet.getID();
                                    if (id == 1)
                                    {
                                        datInds[0] = id - 1;
                                    }
                                    else if (datInds.length > 1)
                                    {
                                        for (int i4 = 1; i4 < datInds.length; i4++)
                                        {
                                            if (datInds[i4] == 0)
                                            {
                                                datInds[i4] = id - 1;
                                                break;
                                            }
                                        }
                                    }
                                    hseries.setCellObjectForFC(cinds[count], 6, datInds);
                                }
                            }
                        }
                        reader.seek(start3 + len3);
                    }
                    else
                    {
                        reader.seekRelative(reader.readUShort());
                    }
                    break;
                }
                case 2146:
                {
                    int len = reader.readUShort();
                    int start = reader.getPosition();
                    reader.seekRelative(16);
                    int idx;
                    // fold the color index into the palette range
                    for (idx = reader.readUShort(); idx > 63; idx -= 56) {}
                    if (hasPaletteColor(shapeSheet.backColors, idx))
                    {
                        doorsSheet.setCellObjectForFC(201, 27, Integer.valueOf(shapeSheet.backColors[idx].getRGB()));
                    }
                    reader.seek(start + len);
                    break;
                }
                case 4197:
                {
                    int len = reader.readUShort();
                    // The entry type selects which list the following 515 and 516 records feed: 1
                    // values, 2 categories, 3 sizes. Resetting it to 0 when cached data is not
                    // read makes those records be skipped.
                    if ((mode == 2) || !readCachedData)
                    {
                        reader.seekRelative(len);
                        entryType = 0;
                        break;
                    }
                    int start = reader.getPosition();
                    entryType = reader.readUShort();
                    reader.seek(start + len);
                    break;
                }
                case 515:
                    if (entryType == 2)
                    {
                        if (categoryNumbers == null)
                        {
                            categoryNumbers = new Vector<double[]>();
                        }
                        // Each entry is (position, series index, value) as read by
                        // readChartValueEntry.
                        categoryNumbers.addElement(readChartValueEntry());
                    }
                    else if (entryType == 1)
                    {
                        if (valueNumbers == null)
                        {
                            valueNumbers = new Vector<double[]>();
                        }
                        valueNumbers.addElement(readChartValueEntry());
                    }
                    else if (entryType == 3)
                    {
                        if (sizeNumbers == null)
                        {
                            sizeNumbers = new Vector<double[]>();
                        }
                        sizeNumbers.addElement(readChartValueEntry());
                    }
                    else
                    {
                        reader.seekRelative(reader.readUShort());
                    }
                    break;
                case 516:
                    if (entryType == 2)
                    {
                        if (categoryTexts == null)
                        {
                            categoryTexts = new Vector<String[]>();
                        }
                        categoryTexts.addElement(readChartTextEntry());
                    }
                    else
                    {
                        // Text entries are kept only for categories; other types skip the record.
                        reader.seekRelative(reader.readUShort());
                    }
                    break;
                default:
                    reader.seekRelative(reader.readShort());
            }
        } while (recIden != 10);
        // The captured bytes are stored in the workbook's project store only when a parent
        // workbook was given.
        if (shard != null)
        {
            if (parentRef != null)
            {
                shapeSheet.vbaProject.storeBytes(parentRef, doorsSheet.getID(), shard, "VBA_XLS_NAME");
            }
        }
        if (chartReader == null)
        {
            return;
        }
        // seriesMap is read in triples with the series index at i and the source index at i+1;
        // rangeList in blocks of six whose last slot is the source index, preceded by data unit,
        // size count, value count and category count.
        IntList seriesMap = chartReader.getSeriesMap();
        IntList rangeList = chartReader.getRangeList();
        SeriesSource[] sources = chartReader.getSources();
        int length = sources.length;
        IntObjectMap textMap = null;
        for (int k = 0; k < length; k++)
        {
            textMap = null;
            int index = sources[k].getIndex();
            int mapSize = seriesMap.size();
            int seriesIndex = 0;
            // A source with no seriesMap entry keeps series index 0, and one with no rangeList
            // entry keeps all counts at 0.
            for (int i9 = 0; i9 < mapSize; i9 += 3)
            {
                if (seriesMap.get(i9 + 1) == index)
                {
                    seriesIndex = seriesMap.get(i9);
                    break;
                }
            }
            int dataUnit = 0, sizeCount = 0, valueCount = 0, categoryCount = 0;
            for (int s3 = rangeList.size() - 1; s3 >= 0; s3 -= 6)
            {
                if (rangeList.get(s3) == index)
                {
                    dataUnit = rangeList.get(s3 - 1);
                    sizeCount = rangeList.get(s3 - 2);
                    valueCount = rangeList.get(s3 - 3);
                    categoryCount = rangeList.get(s3 - 4);
                    break;
                }
            }

            if (categoryNumbers != null && categoryNumbers.size() > 0)
            {
                textMap = new IntObjectMap();
                // Decrementing, taking the max with each position and incrementing gives
                // max(stated count, highest position + 1). A stated count of 3 with entries at
                // positions 0 and 4 yields 5 strings, the missing ones empty.
                categoryCount--;
                int count = categoryNumbers.size();
                for (int i15 = 0; i15 < count; i15++)
                {
                    double[] item = categoryNumbers.elementAt(i15);
                    if (item[1] == seriesIndex)
                    {
                        int entryPos = (int)item[0];
                        // Whole numbers are written without a decimal part, so 3.0 becomes "3" and
                        // 3.5 stays "3.5".
                        textMap.put(entryPos, (item[2] - (long)item[2]) == 0.0 ? String.valueOf((long)item[2]) : String.valueOf(item[2]));
                        categoryCount = Math.max(entryPos, categoryCount);
                    }
                }
                categoryCount++;
                String[] texts = readStringArray(textMap, categoryCount);
                if (texts != null && categoryCount > 0)
                {
                    SeriesRangeBuilder.setCellStrings(doorsSheet, sources[k], texts);
                }
            }
            if (categoryTexts != null && categoryTexts.size() > 0)
            {
                // The map from the numeric pass is reused, so text entries merge with numeric ones
                // and replace them at equal positions before the combined list is set again.
                if (textMap == null)
                {
                    textMap = new IntObjectMap();
                }
                // Starts from categoryCount as already widened by the numeric pass, so the text
                // array is never shorter than the numeric one.
                int textCount = categoryCount - 1;
                int count = categoryTexts.size();
                for (int i15 = 0; i15 < count; i15++)
                {
                    String[] item = categoryTexts.elementAt(i15);
                    if (Integer.parseInt(item[1]) == seriesIndex)
                    {
                        int entryPos = Integer.parseInt(item[0]);
                        textMap.put(entryPos, item[2]);
                        textCount = Math.max(entryPos, textCount);
                    }
                }
                textCount++;
                String[] texts = readStringArray(textMap, textCount);
                if (texts != null && textCount > 0)
                {
                    SeriesRangeBuilder.setCellStrings(doorsSheet, sources[k], texts);
                }
            }

            IntObjectMap valueMap = new IntObjectMap();
            valueCount--;
            int count = valueNumbers == null ? 0 : valueNumbers.size();
            for (int i14 = 0; i14 < count; i14++)
            {
                double[] item = valueNumbers.elementAt(i14);
                if (item[1] == seriesIndex)
                {
                    int entryPos = (int)item[0];
                    valueMap.put(entryPos, item[2]);
                    valueCount = Math.max(entryPos, valueCount);
                }
            }
            valueCount++;
            // Missing value positions become NaN, and blank cells recorded with entry type 1 are
            // masked to NaN as well; nothing is stored when the series has no value entries.
            double[] values = readDoubleArray(valueMap, valueCount);
            applyHiddenMask(values, blankCells, seriesIndex, 1);
            if (values != null && valueCount > 0)
            {
                SeriesRangeBuilder.setSeriesValues(doorsSheet, sources[k], 32760, values);
            }

            IntObjectMap sizeMap = new IntObjectMap();
            sizeCount--;
            int sizeEntries = sizeNumbers == null ? 0 : sizeNumbers.size();
            for (int i20 = 0; i20 < sizeEntries; i20++)
            {
                double[] item = sizeNumbers.elementAt(i20);
                if (item[1] == seriesIndex)
                {
                    int entryPos = (int)item[0];
                    sizeMap.put(entryPos, item[2]);
                    sizeCount = Math.max(entryPos, sizeCount);
                }
            }
            sizeCount++;
            // Sizes are built the same way as values but without blank-cell masking.
            double[] sizes = readDoubleArray(sizeMap, sizeCount);
            if (sizes != null && sizeCount > 0)
            {
                SeriesRangeBuilder.setSeriesValues(doorsSheet, sources[k], 32761, sizes);
            }
            SeriesRangeBuilder.setSeriesFlags(sources[k], dataUnit);
        }

        // A source with neither a 16238 range nor stored values gets the single value 0.0, so
        // every source ends with at least one value.
        for (int k = 0; k < length; k++) {
            Object val = SeriesRangeBuilder.findSeriesRange(sources[k], 16238, doorsSheet, sheetIndex);
            if (val == null) {
                val = SeriesRangeBuilder.getSeriesValues(doorsSheet, sources[k], 32760);
                if (val == null) {
                    SeriesRangeBuilder.setSeriesValues(doorsSheet, sources[k], 32760, new double[]{0.0});
                }
            }
        }
        ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16208, doorsSheet.setSingleRowObject(sources));
    }

    /**
     * Consumes records until a 4148 record arrives while blockLength is -1, building the series
     * readers and writing the chart's size, fill, line and window flags. hasPendingFlags comes
     * from readSheetBody's return.
     */
    private void readWindowRecords(boolean hasPendingFlags) throws IOException
    {
        boolean pendingFlagsSet = false;
        int pendingLineFlag = 0;
        // Holds the length of a preceding 160 or 2129 record, or -1; cases that do not reset it
        // leave it as it was, and a 4148 arriving while it is set does not end the loop.
        int blockLength = -1;
        int recIden;
        do
        {
            recIden = reader.readUShort();
            switch (recIden)
            {
                case 160:
                {
                    blockLength = reader.readUShort();
                    int mark = reader.getPosition();
                    // The scale is the ratio of two unsigned values, replaced by 1 outside [0.1,
                    // 4]. 3/2 gives 1.5, 1/20 gives 0.05 and so 1, and a zero denominator gives
                    // infinity and so 1.
                    float dx = (float)reader.readUShort() / reader.readUShort();
                    if ((dx < 0.1D) || (dx > 4.0D))
                    {
                        dx = 1.0F;
                    }
                    DoorsUnitUtil reportInfo = sheet.getReportInfo();
                    // Mode 1 with report info sets the chart size to the printable page area times
                    // the scale, stored as the rectangle's integer width and height, or -1 for
                    // both when either is not positive.
                    if ((mode == 1) && (reportInfo != null))
                    {
                        double width = reportInfo.getPageWidth() - reportInfo.getLeftMargin() - reportInfo.getRightMargin();
                        double height = reportInfo.getPageHeight() - reportInfo.getTopMargin() - reportInfo.getBottomMargin();
                        if ((width > 0.0D) && (height > 0.0D))
                        {
                            Rectangle rectangle = new Rectangle();
                            rectangle.setFrame(0.0D, 0.0D, width * dx, height * dx);
                            if ((rectangle.width > 0) && (rectangle.height > 0))
                            {
                                ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16197, rectangle.width);
                                ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16198, rectangle.height);
                            }
                            else
                            {
                                ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16197, -1);
                                ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16198, -1);
                            }
                        }
                    }
                    else if (((mode == 2) || (mode == 3)) && (dx != 1.0F))
                    {
                        // Modes 2 and 3 rescale the size already stored; a scale of exactly 1
                        // leaves it untouched.
                        int width = ChartAttrUtil.readIntSimple(doorsSheet, sheetIndex, 196608, 16197);
                        int height = ChartAttrUtil.readIntSimple(doorsSheet, sheetIndex, 196608, 16198);
                        ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16197, (int)(width * dx));
                        ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16198, (int)(height * dx));
                    }
                    if (mode != 0)
                    {
                        // Passing -1 makes applyPictureScale use the stored chart size, which was
                        // just updated.
                        applyPictureScale(-1, -1);
                        formatHelper.setScale(dx);
                    }
                    reader.seek(mark + blockLength);
                    break;
                }
                case 2129:
                    blockLength = reader.readShort();
                    // Skips four bytes after the length, so the body is taken to be four bytes
                    // long.
                    reader.seekRelative(4);
                    break;
                case 2131:
                case 2155:
                    reader.seekRelative(reader.readShort());
                    blockLength = -1;
                    break;
                case 4099:
                    if (chartReader == null)
                    {
                        int readerMode = mode;
                        if ((readerMode == 2) && (hasPendingFlags))
                        {
                            // Bit 16 tells ChartSeriesReader about the flag returned by
                            // readSheetBody; only mode 2 passes it.
                            readerMode |= 0x10000;
                        }
                        chartReader = new ChartSeriesReader(reader, doorsSheet, sheetIndex, readerMode, this);
                        pivotReader = new ChartSeriesLabel(reader, doorsSheet, chartReader, sheetIndex, mode, this);
                    }
                    else
                    {
                        chartReader.reset();
                    }
                    chartReader.read();
                    break;
                case 4102:
                    formatHelper.setModified(true);
                    blockLength = -1;
                    break;
                case 4146:
                {
                    formatHelper.readPrefix(false);
                    int[] info = formatHelper.lineAttrs;
                    // Bits 0x1, 0x2 and 0x4 are added to any flags already stored in -199, from
                    // lineAttrs[2], autoSize and lineAttrs[0] in that order.
                    int flags = ChartAttrUtil.readIntAttrStoredFlag(doorsSheet, sheetIndex, 196608, -199);
                    if (info[2] == 1)
                    {
                        flags |= 0x1;
                    }
                    if (formatHelper.autoSize)
                    {
                        flags |= 0x2;
                    }
                    if (info[0] == 1)
                    {
                        flags |= 0x4;
                    }
                    ChartAttrUtil.setIntAttrSimple(doorsSheet, sheetIndex, 196608, -199, flags);
                    formatHelper.applyFillSpec(196608, -1, 27, formatHelper.attrValues);
                    formatHelper.applyLine(196608, -1, 19, info);
                    // Marks that fill and line were applied, so the defaults written after the
                    // loop are skipped.
                    pendingLineFlag = 1;
                    break;
                }
                case 4161:
                    // pendingFlagsSet is the bit-4 result of the latest 4164 record, or false if
                    // none came first.
                    new BinaryRecordParser(reader, doorsSheet, sheetIndex, this).parseSection(pendingFlagsSet);
                    break;
                case 4164:
                    pendingFlagsSet = readWindowFlags();
                    if (chartReader != null)
                    {
                        // pivotReader exists here whenever chartReader does, since both are
                        // created together.
                        pivotReader.setDataList(chartReader.getSeriesMap());
                    }
                    break;
                case 4195:
                    readFlagsRecord();
                    blockLength = -1;
                    break;
                case 4132:
                    readViewRecord();
                    break;
                case 4133:
                    pivotReader.parseRecords(1);
                    break;
                case 4148:
                    if (blockLength != -1)
                    {
                        if (blockLength != 6)
                        {
                            reader.seekRelative(reader.readShort());
                        }
                        // an end record inside a block does not end the window records
                        recIden = 0;
                    }
                    else
                    {
                        reader.seekRelative(reader.readShort());
                    }
                    blockLength = -1;
                    break;
                default:
                    reader.seekRelative(reader.readShort());
                    blockLength = -1;
            }
        }
        while (recIden != 4148);
        // Without a 4146 record, rows 27 and 19 of the chart object get the default markers -155
        // and -210 set to 1.
        if (pendingLineFlag == 0)
        {
            ChartAttrUtil.setIntAttrRow(doorsSheet, sheetIndex, 196608, 27, -155, 1);
            ChartAttrUtil.setIntAttrRow(doorsSheet, sheetIndex, 196608, 19, -210, 1);
        }
    }

    /**
     * For each picture entry, computes a scaled size and records it under the entry's id in idList
     * and scaleMap; skipped in mode 2 or when no entries were read. Non-positive arguments make it
     * read the stored chart size instead.
     */
    private void applyPictureScale(int chartWidth, int chartHeight) throws IOException
    {
        if ((mode == 2) || (pictureInfos == null) || (pictureInfos.size() <= 0))
        {
            return;
        }
        if ((chartWidth <= 0) || (chartHeight <= 0))
        {
            chartWidth = ChartAttrUtil.readIntSimpleFlag(doorsSheet, sheetIndex, 196608, 16197, false);
            chartHeight = ChartAttrUtil.readIntSimpleFlag(doorsSheet, sheetIndex, 196608, 16198, false);
        }
        // Without a usable chart size the raw third value is kept unscaled.
        boolean flag = (chartWidth <= 0) || (chartHeight <= 0) ? true : false;
        int size = pictureInfos.size();
        while (size-- > 0)
        {
            int[] points = pictureInfos.elementAt(size);
            float f;
            if (flag)
            {
                f = points[2];
            }
            else
            {
                float scale = 1.0F;
                // Scale is the smaller of the width and height ratios, applied only when both
                // entry values are at most 20479 and the ratio lies in [0.1, 10]. A 412 x 206
                // chart with entry {4000, 2000, 200, 7} gives ratios 2 and 2, so f is 400 and id 7
                // maps to 20.0.
                if ((points[0] <= 20479) && (points[1] <= 20479))
                {
                    float scaleX = chartWidth / 1.03F * 20.0F / points[0];
                    float scaleY = chartHeight / 1.03F * 20.0F / points[1];
                    scaleX = scaleX < scaleY ? scaleX : scaleY;
                    if (scaleX == 0.0F)
                    {
                        // A zero ratio drops the entry entirely, so its id is not recorded.
                        continue;
                    }
                    if (!(scaleX > 10.0F) && !(scaleX < 0.1D))
                    {
                        scale = scaleX;
                    }
                }
                f = points[2] * scale;
            }
            float fy = f / 20.0F;
            idList.add(points[3]);
            scaleMap.put(points[3], fy);
        }
    }

    /**
     * Maps the first flag value to a bit set stored as attribute -192 on object 393216, then reads
     * nested records up to 4148. Bits 0 to 3 become 2, 4, 8 and 1, so flags1 of 9 stores 3.
     */
    private void readFlagsRecord() throws IOException
    {
        int len = reader.readUShort();
        int start = reader.getPosition();
        viewFlags |= 4;
        short flags1 = reader.readShort();
        int flags2 = 0;
        if ((flags1 & 1) == 1)
        {
            flags2 += 2;
        }
        if ((flags1 & 2) == 2)
        {
            flags2 += 4;
        }
        if ((flags1 & 4) == 4)
        {
            flags2 += 8;
        }
        if ((flags1 & 8) == 8)
        {
            flags2++;
        }
        reader.seek(start + len);
        ChartAttrUtil.setIntAttrSimple(doorsSheet, sheetIndex, 393216, -192, flags2);
        int cf = 0, cf2 =0;
        do
        {
            cf = reader.readShort();
            switch (cf)
            {
                // A 4117 record opens a sub-block read up to its own 4148; cf is cleared
                // afterwards so that inner end record does not also end the outer loop.
                case 4117:
                    reader.seekRelative(reader.readUShort());
                    do
                    {
                        cf2 = reader.readUShort();
                        switch (cf2)
                        {
                            case 4133:
                                // Inside the sub-block, labels are parsed with type 12 and fills
                                // apply to object 393216 rather than the chart row.
                                pivotReader.parseRecords(12);
                                break;
                            case 4146:
                                formatHelper.readPrefix(false);
                                formatHelper.applyFillSpec(393216, -1, 27, formatHelper.attrValues);
                                break;
                            default:
                                reader.seekRelative(reader.readShort());
                        }
                    }
                    while (cf2 != 4148);
                    cf = 0;
                    break;
                default:
                    reader.seekRelative(reader.readShort());
            }
        }
        while (cf != 4148);
    }

    /**
     * Creates pivotReader if needed, possibly with a null chartReader, then either marks the
     * format helper modified or parses type 2 label records depending on the second field.
     */
    private void readViewRecord() throws IOException
    {
        if (pivotReader == null)
        {
            pivotReader = new ChartSeriesLabel(reader, doorsSheet, chartReader, sheetIndex, mode, this);
        }
        reader.seekRelative(2);
        short css = reader.readShort();
        if (css != 2)
        {
            formatHelper.setModified(true);
        }
        else
        {
            reader.seekRelative(2);
            pivotReader.parseRecords(2);
        }
    }

    /**
     * Stores three values and, after skipping two bytes, an id; applyPictureScale compares [0] and
     * [1] with the chart width and height, scales [2] and keys the result by [3].
     */
    private void readRowEntry() throws IOException
    {
        int len = reader.readUShort();
        int start = reader.getPosition();
        int[] cinds = new int[4];
        cinds[0] = reader.readUShort();
        cinds[1] = reader.readUShort();
        cinds[2] = reader.readUShort();
        reader.seekRelative(2);
        cinds[3] = reader.readUShort();
        pictureInfos.addElement(cinds);
        reader.seek(start + len);
    }

    /**
     * Returns position, series index and text as strings; applyChartSources parses the first two
     * back with Integer.parseInt.
     */
    private String[] readChartTextEntry() throws IOException
    {
        short len = reader.readShort();
        int start = reader.getPosition();
        String[] arr = new String[3];
        arr[0] = Integer.toString(reader.readUShort());
        arr[1] = Integer.toString(reader.readUShort());
        reader.seekRelative(2);
        int length = reader.readUShort();
        arr[2] = reader.readString(length, reader.readByte());
        reader.seek(len + start);
        return arr;
    }

    /**
     * Returns position, series index and value; the first two are read as signed shorts, so values
     * above 32767 come out negative.
     */
    private double[] readChartValueEntry() throws IOException
    {
        short len = reader.readShort();
        int start = reader.getPosition();
        double[] arr = new double[3];
        arr[0] = reader.readShort();
        arr[1] = reader.readShort();
        reader.seekRelative(2);
        arr[2] = reader.readDouble();
        reader.seek(start + len);
        return arr;
    }

    /**
     * Stores the second value as attribute -196 and adjusts viewFlags from the first: bit 1 clear
     * toggles viewFlags bit 0 (except in mode 2) and bit 2 clear sets viewFlags bit 1. Returns
     * whether bit 4 of the first value is set.
     */
    private boolean readWindowFlags() throws IOException
    {
        int len = reader.readUShort();
        int start = reader.getPosition();
        short mask = reader.readShort();
        short flags = reader.readShort();
        reader.seek(start + len);
        ChartAttrUtil.setIntAttrSimple(doorsSheet, sheetIndex, 196608, -196, flags);
        if (((mask & 2) != 2) && (mode != 2))
        {
            viewFlags ^= 1;
        }
        if ((mask & 4) != 4)
        {
            viewFlags |= 2;
        }
        return (mask & 16) == 16;
    }

    private void applyCellFormats()
    {
        int size = hiddenList == null ? 0 : hiddenList.size();
        if (chartReader == null)
        {
            // Without series data only the chart type of the first hiddenList triple is stored as
            // the chart type.
            if (size >= 3)
            {
                ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16209, hiddenList.get(2));
            }
            return;
        }
        IntList series = chartReader.getSeriesMap();
        int seriesType = 0;
        // The high 16 bits of the stored chart type give the solid shape used by the bar
        // conversion below.
        int shape = ChartAttrUtil.readIntSimple(doorsSheet, sheetIndex, 196608, 16209) >> 16;
        for (int i1 = 0; i1 < size; i1 += 3)
        {
            // The flag is inverted: 0 stores 1 in attribute -180 and 1 stores 0.
            int tagOut = 1 ^ hiddenList.get(i1);
            int key = hiddenList.get(i1 + 1);
            int chartType = hiddenList.get(i1 + 2);
            if (shape >= 10 && shape <= 12 && chartType >> 16 < 2)
            {
                // the series' solid shape (ChartSeriesReader) with the bar group's subtype: 0-2 column, 3-5 bar
                chartType = (shape << 16) + 3 * (chartType >> 16) + (chartType & 65535) % 3;
            }
            // The triple with key 0 supplies the chart-level type stored in 16209 after the loop.
            if (key == 0)
            {
                seriesType = chartType;
            }
            int seriesCount = series.size();
            for (int i2 = 0; i2 < seriesCount; i2 += 3)
            {
                int seriesId = series.get(i2 + 1);
                // seriesMap is read here with the series id at i+1 and the key at i+2; every
                // series whose key matches gets this triple's type and flag.
                if (key == series.get(i2 + 2))
                {
                    ChartAttrUtil.setIntAttrNoLog(doorsSheet, sheetIndex, 655360, seriesId, 16243, chartType);
                    ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 655360, seriesId, -180, tagOut);
                }
            }
        }
        ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16209, seriesType);
        int[] serIDs = ChartDataUtils.getAllSeriesIndicesFiltered(doorsSheet, sheetIndex);
        if (BitFlags.isBitSet(checkFlags, 0))
        {
            // With checkFlags bit 0, each main-type-2 series without a stored attribute 72 gets
            // the default marker -155 on it.
            int i3 = (serIDs == null) ? -1 : (serIDs.length - 1);
            for (; i3 >= 0; i3--)
            {
                if ((ChartAttrUtil.readIntOthers(doorsSheet, sheetIndex, 655360, serIDs[i3], 16243) >> 16 == 2) && (ChartAttrUtil.readIntAttrStored(doorsSheet, sheetIndex, 655360, serIDs[i3], 72) == -1))
                {
                    ChartAttrUtil.setIntAttrStored(doorsSheet, sheetIndex, 655360, serIDs[i3], 72, -155, 1);
                }
            }
        }
        Color[] userColors = shapeSheet.backColors;
        Color[] defaultColors = ColorPalette.chartColors;
        IntList ext = chartReader.getFormatList();
        // A null id array gives a count of -1, so the loop does not run.
        int count = (serIDs == null) ? -1 : serIDs.length;
        for (int i = 0; i < count; i++)
        {
            int seriesId = serIDs[i];
            int fullType = ChartAttrUtil.readIntOthers(doorsSheet, sheetIndex, 655360, seriesId, 16243);
            int mainType = fullType >> 16;
            int subType = fullType & 65535;
            if ((mainType == 2) || (mainType == 4) || (mainType == 7))
            {
                // Type 2, 4 and 7 series compare palette slot seriesId + 32, folded to 63 or
                // below, with built-in chart color seriesId % 56. Id 3 uses slot 35 against color
                // 3; id 40 uses 72, folded to 16.
                int dIndex = seriesId % 56;
                if (dIndex >= 56)
                {
                    dIndex -= 48;
                }
                int uIndex = seriesId + 32;
                // fold the color index into the palette range
                for (; uIndex > 63; uIndex -= 56) {}
                if (uIndex < 0)
                {
                    uIndex = 8;
                }
                if (!hasPaletteColor(userColors, uIndex))
                {
                    continue;
                }
                int uColor = userColors[uIndex].getRGB();
                int dColor = defaultColors[dIndex].getRGB();
                if (dColor != uColor)
                {
                    // The format list holds, after each series id, entries for line color (+1),
                    // other color (+2) and marker (+3); -1 means the stream set none, and only
                    // then is the palette color written.
                    int extIndex = ext.indexOf(seriesId);
                    int colorID;
                    // Line color attribute 72 is not written for main type 4 subtype 0 or when
                    // checkFlags bit 0 is set.
                    if (((mainType != 4) || (subType != 0)) && (!BitFlags.isBitSet(checkFlags, 0)) && (ext.get(extIndex + 1) == -1))
                    {
                        colorID = ChartDataUtils.buildAxisAttr(doorsSheet, 2, 0, 2, uColor);
                        ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 655360, seriesId, 72, colorID);
                    }
                    // Marker attribute 30 gets the palette color for types 2/3-5, 4/0, 4/1, 4/3
                    // and 7/1 when no marker entry was read.
                    if (((((mainType == 2) && ((subType == 3) || (subType == 4) || (subType == 5))) || ((mainType == 4) && ((subType == 0) || (subType == 1) || (subType == 3))) || ((mainType == 7) && (subType == 1))) && (ext.get(extIndex + 3) == -1)))
                    {
                        int baseColor = AppUtil.getDefaultMarkerType(seriesId, -1);
                        colorID = ChartDataUtils.buildSharedAttrIndex(doorsSheet, 2, baseColor, 5, uColor, uColor, -1, -1);
                        ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 655360, seriesId, 30, colorID);
                    }
                    extIndex++;
                    int extValue = ext.get(extIndex);
                    // An entry of -3 on a type 4 subtype 0 series applies pendingColor and, with
                    // checkFlags bit 1, marker -163 on attribute 30.
                    if ((extValue == -3) && (mainType == 4) && (subType == 0))
                    {
                        if (pendingColor != -1)
                        {
                            ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 655360, seriesId, 30, pendingColor);
                        }
                        if (BitFlags.isBitSet(checkFlags, 1))
                        {
                            ChartAttrUtil.setIntAttrStored(doorsSheet, sheetIndex, 655360, seriesId, 30, -163, 1);
                        }
                    }
                }
            }
            else if ((mainType != 3) && (mainType != 6))
            {
                // Other series except types 3 and 6 use slot seriesId + 24 and write a style id
                // for attribute 66 when the palette color differs and no other-color entry exists.
                int dIndex = seriesId % 56;
                int uIndex = seriesId + 24;
                // fold the color index into the palette range
                for (; uIndex > 63; uIndex -= 56) {}
                if (uIndex < 0)
                {
                    uIndex = 8;
                }
                if (hasPaletteColor(userColors, uIndex) && (defaultColors[dIndex].getRGB() != userColors[uIndex].getRGB()) && (ext.get(ext.indexOf(seriesId) + 2) == -1))
                {
                    int colorID = ChartDataUtils.findSeriesStyleId(doorsSheet, 2, userColors[uIndex].getRGB());
                    ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 655360, seriesId, 66, colorID);
                }
            }
        }
        int preCat;
        if ((styleFlags == -1) && (borderFlags == -1) && (fontFlags == -1))
        {
            // use the label flags only when all series share them
            int length = (serIDs == null) ? 0 : serIDs.length;
            preCat = 0;
            for (int k = 0; k < length; k++)
            {
                int attrValue = ChartAttrUtil.readIntAttrFull(doorsSheet, sheetIndex, 655360, serIDs[k], 31, -134);
                if (k == 0)
                {
                    preCat = attrValue;
                }
                if ((preCat != attrValue) || (preCat == 0))
                {
                    return;
                }
            }
            ChartAttrUtil.setIntAttrRow(doorsSheet, sheetIndex, 196608, 31, -134, preCat);
        }
        else
        {
            preCat = 0;
        }
        if (styleFlags != -1)
        {
            // fontFlags, when set, replaces every other source; otherwise style and border bits
            // are translated below.
            if (fontFlags != -1)
            {
                preCat = fontFlags;
            }
            else if (seriesType >> 16 == 3)
            {
                if (borderFlags != -1)
                {
                    // For main type 3, border bits 0, 1 and 4 map to 4, 8 and 2; without border
                    // flags, style bits 14, 2, 12, 13 and 11 map to 2, 4, 8, 16 and 10.
                    if ((borderFlags & 0x1) == 1)
                    {
                        preCat |= 4;
                    }
                    if (((borderFlags >> 1) & 0x1) == 1)
                    {
                        preCat |= 8;
                    }
                    if (((borderFlags >> 4) & 0x1) == 1)
                    {
                        preCat |= 2;
                    }
                }
                else
                {
                    preCat |= (((styleFlags >> 14) & 0x1) == 1) ? 2 : 0;
                    preCat |= (((styleFlags >> 2) & 0x1) == 1) ? 4 : 0;
                    preCat |= (((styleFlags >> 12) & 0x1) == 1) ? 8 : 0;
                    preCat |= (((styleFlags >> 13) & 0x1) == 1) ? 16 : 0;
                    preCat |= (((styleFlags >> 11) & 0x1) == 1) ? 10 : 0;
                }
            }
            else if (borderFlags == 1)
            {
                preCat = 4;
            }
            else if (borderFlags == 16)
            {
                preCat = 2;
            }
            else
            {
                if (styleFlags != -1)
                {
                    preCat |= (((styleFlags >> 14) & 0x1) == 1) ? 2 : 0;
                    preCat |= (((styleFlags >> 12) & 0x1) == 1) ? 8 : 0;
                    preCat |= (((styleFlags >> 13) & 0x1) == 1) ? 16 : 0;
                    preCat |= (((styleFlags >> 11) & 0x1) == 1) ? 10 : 0;
                }
            }
        }
        else
        {
            // With no style flags the value comes from borderFlags alone, and nothing is written
            // when it is also unset.
            if (borderFlags == -1)
            {
                return;
            }
            if (borderFlags == 1)
            {
                preCat = 4;
            }
            else if (borderFlags == 16)
            {
                preCat = 2;
            }
        }
        if (styleFlags != -1)
        {
            // Style bit 1 or colorFlags above 1 add 32.
            preCat |= (((styleFlags >> 1) & 0x1) == 1) ? 32 : 0;
        }
        if (colorFlags > 1)
        {
            preCat |= 32;
        }
        // A value of exactly 2 is dropped unless border bit 1 is set or the stored chart type's
        // main type is 3.
        if ((preCat == 2) && ((borderFlags == -1) || (((borderFlags >> 1) & 0x1) != 1)) && (ChartAttrUtil.readIntSimple(doorsSheet, sheetIndex, 196608, 16209) >> 16 != 3))
        {
            preCat = 0;
        }
        // A value of exactly 4 is dropped for main types 3 and 6 when neither border nor font
        // flags were given.
        if ((preCat == 4) && ((seriesType >> 16 == 3) || (seriesType >> 16 == 6)) && (borderFlags == -1) && (fontFlags == -1))
        {
            preCat = 0;
        }
        if (preCat != 0)
        {
            ChartAttrUtil.setIntAttrRow(doorsSheet, sheetIndex, 196608, 31, -134, preCat);
            if (defaultName != null)
            {
                ChartAttrUtil.setStringAttrRow(doorsSheet, sheetIndex, 196608, 31, 125, defaultName);
            }
        }
    }

    /**
     * Writes per-point settings, view flags and the default series, and in mode 2 hides the rows
     * or columns beyond the last one a visible series needs. hasPendingFlags picks rows when true
     * and columns when false.
     */
    private void applyFinalSettings(boolean hasPendingFlags)
    {
        boolean bool = false;
        int type;
        int ser;
        int color;
        int fcs;
        ChartDataUtils.normalizeSeriesLayout(doorsSheet, sheetIndex);
        if (SeriesRangeBuilder.isSeriesLayoutRows(doorsSheet, sheetIndex))
        {
            viewFlags |= 256;
        }
        IntList pointList = chartReader == null ? null : chartReader.getPointList();
        if (pointList != null)
        {
            int pointCount = pointList.size();
            // pointList is read in fours: series id, hidden flag, color and a further value; -1
            // for color or that value means not set.
            for (int i1 = 0; i1 < pointCount; i1 += 4)
            {
                ser = pointList.get(i1);
                bool = pointList.get(i1 + 1) == 1;
                color = pointList.get(i1 + 2);
                fcs = pointList.get(i1 + 3);
                // Ids of 65535 and above are written straight to object 524288; lower ids skip
                // main types 3 and 6, write the hidden flag on the series object and the rest on
                // 524288.
                if (ser >= 65535)
                {
                    if (bool)
                    {
                        ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 524288, ser, -181, 0);
                    }
                    if (color != -1)
                    {
                        ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 524288, ser, -183, color);
                    }
                    if (fcs != -1)
                    {
                        ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 524288, ser, 10, fcs);
                    }
                }
                else
                {
                    type = ChartAttrUtil.readIntOthers(doorsSheet, sheetIndex, 655360, ser, 16243) >>> 16;
                    if ((type == 3) || (type == 6))
                    {
                        continue;
                    }
                    if (bool)
                    {
                        ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 655360, ser, -181, 0);
                    }
                    if (color != -1)
                    {
                        ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 524288, ser, -183, color);
                    }
                    if (fcs != -1)
                    {
                        ChartAttrUtil.setIntAttrWithDefaults(doorsSheet, sheetIndex, 524288, ser, 10, fcs);
                    }
                }
            }
        }
        ChartAttrUtil.setIntAttrSimple(doorsSheet, sheetIndex, 196608, -197, viewFlags);
        if (mode == 0)
        {
            ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16197, -1);
            ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16198, -1);
        }
        else if (mode == 2)
        {
            Worksheet ws = this.sheet;
            if (hasPendingFlags)
            {
                int maxRow = ws.getMaxRow();
                int visCount = ChartAttrUtil.countVisibleSeries(doorsSheet, sheetIndex);
                // Hides from the current max up to the visible series count: max row 3 with 5
                // visible series hides rows 3, 4 and 5.
                while (visCount >= maxRow)
                {
                    sheet.setRowHide(maxRow++, true);
                }
            }
            else
            {
                int maxColumn = ws.getMaxColumn();
                int visCount = ChartAttrUtil.countVisibleSeries(doorsSheet, sheetIndex);
                while (visCount >= maxColumn)
                {
                    sheet.setColumnHide(maxColumn++, true);
                }
            }
        }
        ser = chartReader == null ? -1 : chartReader.getDefaultSeries();
        if (ser != -1)
        {
            // The default series packs the series id in the high 16 bits and the value in the low
            // 16; a flag of 0 stores it as 16425, any other as 16424.
            int flags = ChartAttrUtil.readIntAttrNoStore(doorsSheet, sheetIndex, 655360, ser >> 16, -180, false);
            if (flags == 0)
            {
                ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16425, ser & 0xFFFF);
            }
            else
            {
                ChartAttrUtil.setOthersInt(doorsSheet, sheetIndex, 196608, 16424, ser & 0xFFFF);
            }
        }
    }

    /**
     * False for a null palette, an index out of range or a null slot such as the first eight of a
     * palette built by record 146.
     */
    private static boolean hasPaletteColor(Color[] palette, int index)
    {
        return (palette != null) && (index >= 0) && (index < palette.length) && (palette[index] != null);
    }

    /** The position of the chart's first MSODRAWING record (its id), where ShapeLoader reads the drawing from; -1 when none. */
    public int getOffsetMark()
    {
        return offsetMark;
    }

    /**
     * Valid after read, since release keeps it.
     */
    public String getNoteText()
    {
        return noteText;
    }

    public String getLabelText()
    {
        return labelText;
    }

    protected FillWriter getFormatHelper()
    {
        return formatHelper;
    }

    public ShapeObject[] getShapes()
    {
        return shapes;
    }

    /**
     * 1 unless a 161 record in modes 1 or 3 supplied a value.
     */
    public int getZoomScale()
    {
        return zoomScale;
    }

    /**
     * Called from both constructors; it assigns formatHelper itself and returns it. An override
     * runs before a subclass's own field initializers, by Java's construction order.
     */
    protected FillWriter createFormatHelper(RandomAccessStream stream, DoorsSheet sheetDoors, int index)
    {
        return formatHelper = new FillWriter(stream, sheetDoors, index);
    }

    /**
     * Order matters: readSheetBody, readWindowRecords and applyChartSources each continue the
     * stream where the previous one stopped, and applyCellFormats and applyChartSources need the
     * chartReader built by readWindowRecords. An exception skips release.
     */
    public void read() throws IOException
    {
        initFields();
        boolean m1 = readSheetBody();
        readWindowRecords(m1);
        applyCellFormats();
        applyChartSources();
        applyFinalSettings(m1);
        release();
    }

    /**
     * Hands the workbook's resources to formatHelper, which exists from construction, and to the
     * steps of read that use the palette and format names.
     */
    public void bindSheet(WorkbookReader book)
    {
        shapeSheet = book;
        formatHelper.setResources(book, this);
    }
}
