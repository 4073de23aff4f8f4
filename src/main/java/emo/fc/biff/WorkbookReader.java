package emo.fc.biff;

import app.calc.function.FormulaText;
import app.convert.BuildPolicy;
import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import app.ui.labels.HistoryLabels;

import com.android.java.awt.Color;

import emo.chart.model.ApplicationChart;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.media.Media;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.number.NumberFormatter;
import emo.commonobj.ConvertException;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import app.commonobj.style.TextAttribute2;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.info.SheetOptions;
import emo.fc.FCMethods;
import emo.fc.ReadTask;
import emo.fc.chart.SheetLoader;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.document.NameManager;
import emo.fc.document.SummaryInfoReader;
import emo.fc.f.writer.DocumentLoader;
import emo.fc.html.HtmlCellHandler;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBuilder;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.ShapeLoader;
import emo.commonkit.BitFlags;
import emo.fc.LayoutEngine;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.TrackObject;
import emo.ss.plugins.shape.SSShapeObjectManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class WorkbookReader implements DocBuilder, BuildPolicy, HtmlCellHandler {
    public Vector<int[]> fontAttrs;
    public Vector<String> fontNames;
    public Hashtable<String, String> fontNameMap;
    public Color[] backColors;
    public Properties props;

    private boolean viewMode;
    private SpreadsheetBook workbook;
    private IntObjectMap sheetCache;
    private IntObjectMap offsetCache;
    private IntObjectMap pendingCache;
    private Vector<String> sheetNames;

    private Hashtable<String, Hashtable<Integer, SheetFormula>> cellStyleMap;
    private Object[] objectTable;
    public NameManager vbaProject;
    public FcShapeLayout drawingManager;
    private int[] colFlags;
    private int[] chartPos;
    private Hashtable<Long, Long> longCache;
    private Hashtable<Double, Double> doubleCache;
    private Hashtable<Integer, int[]> sheetChartIds;

    public SheetRecordLoader sheetData;
    private SheetHandler dataHandler;
    private RandomAccessStream stream;
    private RandomAccessStream savedStream;
    private int recordStart;
    private int sheetCount;
    private CompoundDocumentReader compoundFile;
    private String filePath;
    private ShapeFactory shapeManager;
    private ShapeBuilder shapeHelper;
    public CellValueCodec cellReader;

    private int loadState;
    public ReadTask progressListener;
    private boolean sequential = true;

    public WorkbookReader(CompoundDocumentReader compoundFile, String filePath, ReadTask listener, boolean sequential) {
        this.fontAttrs = new Vector();
        this.fontNames = new Vector();
        this.fontNameMap = new Hashtable();
        this.longCache = new Hashtable();
        this.doubleCache = new Hashtable();
        this.sequential = true;
        this.compoundFile = compoundFile;
        this.filePath = filePath;
        this.vbaProject = new NameManager();
        this.drawingManager = new FcShapeLayout();
        this.progressListener = listener;
        this.sequential = sequential;
    }

    public WorkbookReader(CompoundDocumentReader compoundFile, String filePath, ReadTask listener) {
        this(compoundFile, filePath, listener, true);
    }

    public WorkbookReader(CompoundDocumentReader compoundFile, File file, ReadTask listener) {
        this(compoundFile, file.getAbsolutePath(), listener, true);
    }

    public WorkbookReader(CompoundDocumentReader compoundFile, File file, ReadTask listener, boolean sequential) {
        this(compoundFile, file.getAbsolutePath(), listener, sequential);
    }

    private String toDisplayText(Object value, String changeType, BasicRange range, int sheetId) {
        String text;
        if (!changeType.equals(HistoryLabels.rowInsert) && !changeType.equals(HistoryLabels.rowDelete)
                && !changeType.equals(HistoryLabels.columnInsert) && !changeType.equals(HistoryLabels.columnDelete)
                && !changeType.equals(HistoryLabels.rangeMove)) {
            if ((value == null) || ((value instanceof String)) && (((String) value).length() == 0)) {
                text = HistoryLabels.black;
            } else if ((value instanceof Media)) {
                text = ((Media) value).getFileName();
            } else if ((value instanceof Picture)) {
                text = ((Picture) value).getImagePath();
            } else {
                boolean composed = value instanceof ComposeElement;
                if (composed) {
                    return SheetUtils.getPlainText((ComposeElement) value);
                }
                if ((value instanceof ApplicationChart)) {
                    text = "图表";
                } else if ((value instanceof SheetFormula)) {
                    int row = range.getStartRow();
                    int column = range.getStartColumn();
                    text = FormulaText.formulaToText((SheetFormula) value, this.workbook.getSheet(sheetId), row, column);
                } else if ((changeType.equals(HistoryLabels.cellChange)) && ((value instanceof Long) || ((value instanceof Double) || ((value instanceof Integer))))) {
                    text = formatNumber(value, range);
                } else {
                    if ((changeType.equals(HistoryLabels.cellChange)) && (composed)) {
                        return SheetUtils.getPlainText((ComposeElement) value);
                    }
                    text = value.toString();
                }
            }
        } else {
            text = "";
        }
        return text;
    }

    private void markPosition(long position) {
    }

    // Skips the optional formatting blocks that precede a changed cell value
    private void skipCellFormat(RandomAccessStream input) throws Exception {
        input.seekRelative(3);
        int flags = input.readUByte();
        boolean hasNumberFormat = BitFlags.isBitSet(flags, 1);
        boolean hasFont = BitFlags.isBitSet(flags, 2);
        boolean hasAlignment = BitFlags.isBitSet(flags, 3);
        boolean hasBorder = BitFlags.isBitSet(flags, 4);
        boolean hasPattern = BitFlags.isBitSet(flags, 5);
        boolean hasProtection = BitFlags.isBitSet(flags, 6);
        boolean userFormat = BitFlags.isBitSet(input.readUByte(), 0);
        input.seekRelative(1);
        if (hasNumberFormat) {
            if (userFormat) input.seekRelative(input.readUShort());
            else {
                input.seekRelative(2);
            }
        }
        if (hasFont) input.seekRelative(118);
        if (hasAlignment) input.seekRelative(8);
        if (hasBorder) input.seekRelative(8);
        if (hasPattern) input.seekRelative(4);
        if (hasProtection) input.seekRelative(2);
    }

    private void fixHiddenSheetRefs() {
        DoorsSheet bookSheet = this.workbook.getDoorsSheet(0);
        int[] windowRows = (int[]) bookSheet.getCellObjectForFC(11, 1);
        if (windowRows == null) return;

        for (int i = windowRows.length; --i >= 0; ) {
            int windowRow = windowRows[i];
            int[] selectedSheets = (int[]) bookSheet.getCellObjectForFC(windowRow, 6);
            if (selectedSheets.length > 1) {
                int k = selectedSheets.length;
                while ((--k >= 1)
                        && (selectedSheets[k] <= 0)) {
                }
                if (k < selectedSheets.length - 1) {
                    k++;
                    int[] trimmed = new int[k];
                    System.arraycopy(selectedSheets, 0, trimmed, 0, k);
                    bookSheet.setCellObjectForFC(windowRow, 6, trimmed);
                }
            }

            Object activeSheet = bookSheet.getCellObjectForFC(windowRow, 0);
            if ((activeSheet instanceof Integer)) {
                int sheetId = ((Integer) activeSheet).intValue();
                if (this.workbook.getSheet(sheetId).isHide()) {
                    int[] sheetIds = this.workbook.getSheetIDArray();
                    int idCount = sheetIds.length;
                    int visibleId;
                    if (sheetId < idCount) {
                        visibleId = -1;
                        for (int i2 = sheetId; i2 < sheetIds.length; i2++) {
                            if (!this.workbook.getSheet(sheetIds[i2]).isHide()) {
                                visibleId = sheetIds[i2];
                                break;
                            }
                        }
                    } else {
                        visibleId = -1;
                    }
                    if (visibleId == -1) {
                        while (--sheetId >= 0) {
                            if (!this.workbook.getSheet(sheetIds[sheetId]).isHide()) {
                                visibleId = sheetIds[sheetId];
                                break;
                            }
                        }
                    }
                    if (visibleId == -1)
                        visibleId = 1;
                    bookSheet.setCellObjectForFC(windowRow, 0, Integer.valueOf(visibleId));
                    int visibleIndex = visibleId - 1;
                    bookSheet.setCellObjectForFC(windowRow, 4, Integer.valueOf(visibleIndex));
                    bookSheet.setCellObjectForFC(windowRow, 6, new int[]{visibleIndex});
                }
            }
        }
    }

    private int findFirstVisibleSheet() {
        Object windowRows = this.workbook.getDoorsSheet(0).getCellObjectForFC(11, 1);
        if ((windowRows != null) && ((windowRows instanceof int[]))) {
            int[] rowIds = (int[]) windowRows;
            for (int i = 0; i < rowIds.length; i++) {
                Object[] row = this.workbook.getDoorsRowObject(0, rowIds[i]);
                if ((row != null) && ((row instanceof Object[]))) {
                    Object activeSheet = row[0];
                    if ((activeSheet != null) && ((activeSheet instanceof Integer))) {
                        return ((Integer) activeSheet).intValue();
                    }
                }
            }
        }
        return this.workbook.getActiveSheetID();
    }

    private String formatNumber(Object value, BasicRange range) {
        int row = range.getStartRow();
        int column = range.getStartColumn();
        DCellAttr attr = this.workbook.getSheet().getAttribute(row, column);

        int formatIndex = 0;
        String format;
        if (attr == null) format = null;
        else {
            formatIndex = attr.numberIndex;
            format = attr.numberFormat;
        }

        int valueType = !(value instanceof Long) ? (value instanceof Double) ? 1 : 3 : 0;
        if (format == null) format = "General";

        boolean doorsUnit = SheetOptions.isDoorsUnitSet(this.workbook.getParent());
        FormatResult result = NumberFormatter.formatValue(valueType, value, formatIndex, format, NumberFormatUtil.getFont(this.workbook.getSheet(), attr), NumberFormatUtil.getFormatOptions(attr), 5000, doorsUnit);
        if (result != null) {
            return result.getText();
        }
        return "";
    }

    private Object readCellValue(int type, RandomAccessStream input) throws Exception {
        Object value = null;

        if (type == 1) {
            value = String.valueOf(decodeRkValue(input.readInt()));
        } else if (type == 2) {
            double number = input.readDouble();
            long whole = (long) number;
            value = whole == number ? String.valueOf(cacheLong(whole).longValue()) : String.valueOf(cacheDouble(number).doubleValue());
        } else if (type == 3) {
            int length = input.readUShort();
            int options = input.readUByte();
            int highByte = options & 0x1;
            int hasExtension = (options & 0x4) >> 2;
            int hasRuns = (options & 0x8) >> 3;
            int runCount = 0;
            if (hasRuns == 1) runCount = input.readUShort();
            if (hasExtension == 1) input.readUnsignedInt();
            String text = input.readString(length, highByte);
            if (hasRuns == 1) {
                input.seekRelative(runCount * 4);
            }
            if (hasExtension == 1) {
                input.seekRelative(2);
                input.seekRelative(input.readUShort());
            }
            value = text;
        } else if (type == 4) {
            int code = input.readUByte();
            int kind = input.readUByte();
            if (kind == 0) {
                if (code == 0)
                    value = "FALSE";
                else if (code == 1) {
                    value = "TRUE";
                }
            } else if (kind == 1) {
                if (code == 0)
                    value = "*NULL!";
                else if (code == 7)
                    value = "*DIV/0!";
                else if (code == 15)
                    value = "*VALUE!";
                else if (code == 23)
                    value = "*REF!";
                else if (code == 29)
                    value = "*NAME?";
                else if (code == 36)
                    value = "*NUM!";
                else if (code == 42)
                    value = "*N/A";
                else if (code == 43) {
                    value = "*GETTING_DATA";
                }
            }
        } else if (type == 5) {
            int index = input.readUShort();
            value = this.cellReader.getSharedString(index);
            input.seekRelative(1);
        }
        return value;
    }

    private void setupChartData(SpreadsheetBook book, DoorsSheet auxSheet, boolean paramBoolean) {
        Integer storedCount = (Integer) book.getDoorsSheet(600001).getCellObjectForFC(5, 1);
        int i = storedCount != null ? storedCount.intValue() : 1;

        int[] rowIds = new int[i];
        Integer zero = 0;
        for (int j = i - 1; j >= 0; j--) {
            Object[] row = new Object[17];
            row[12] = j;
            Object[] rangeRow = new Object[6];

            row[3] = paramBoolean;
            row[5] = paramBoolean;
            rangeRow[0] = zero;
            rangeRow[1] = zero;
            rangeRow[2] = zero;
            rangeRow[3] = zero;
            rangeRow[4] = new BasicRange();
            rangeRow[5] = zero;
            row[13] = auxSheet.setSingleRowObject(rangeRow);

            rowIds[j] = auxSheet.setSingleRowObject(row);
        }
        auxSheet.setCellObjectForFC(210, 1, rowIds);
    }

    private void readWorkbookHeader(int part) throws Exception {
        if (this.stream.readUShort() != 2057) {
            throw new ConvertException("This stream is not a workBook stream !", 3);
        }
        int length = this.stream.readUShort();
        int start = this.stream.getPosition();
        if (this.stream.readUShort() != 1536) {
            throw new ConvertException("Version error !", 1);
        }
        this.stream.seek(start + length);
        this.recordStart = -1;
        this.sheetCount = 0;

        int type;
        do {
            type = this.stream.readUShort();
            if (type == 91) {
                length = this.stream.readUShort();
                start = this.stream.getPosition();
                if ((part == 1) && (this.stream.readUShort() == 1) && (this.loadState == 2)) {
                    return;
                }
                this.stream.seek(start + length);
            } else if (type == 133) {
                length = this.stream.readUShort();
                start = this.stream.getPosition();
                if (this.recordStart == -1) this.recordStart = (this.stream.getPosition() - 4);
                this.stream.seek(start + length);
                this.sheetCount += 1;
            } else {
                this.stream.seekRelative(this.stream.readUShort());
            }
        } while (type != 10);
    }

    // the headers and footers of all sheets are built in one go, once no sheet is left for buildFilePart to read
    private void buildHeadersFooters() {
        if ((this.sheetData != null) && (this.sheetData.extraStrings == null) && (this.sheetData.sheetLevels != null)) {
            this.sheetData.extraStrings = ((String[][]) Array.newInstance(String.class, 2, this.sheetCount));
            this.sheetData.shapeTable = new ShapeObject[this.sheetCount][];
        }
        if ((this.sheetData != null) && (this.sheetData.extraStrings != null) && isBuildAll()) {
            applyDrawingData();
        }
    }

    private void applyDrawingData() {
        try {
            HeaderFooterBuilder builder = new HeaderFooterBuilder(this.workbook);
            builder.build(this.sheetData.extraStrings, this.sheetData.shapeTable, this.sheetData.sheetLevels);
            builder.release();
        } catch (Exception localException) {
            FcShapeLayout.logException(localException);
        }
    }

    private void readRevisionLog(RandomAccessStream input) throws Exception {
        this.cellReader.setStream(input);
        input.seek(0);
        String date = null;
        String time = null;
        String userName = null;
        int length;
        int type;
        do {
            type = input.readUShort();
            length = input.readUShort();
            int start = input.getPosition();
            if (type == 312) {
                input.seekRelative(32);
                userName = input.readString(input.readUShort(), input.readUByte());
                input.seek(start + length - 10);
                int year = input.readUShort();
                int month = input.readUByte();
                int day = input.readUByte();
                int hour = input.readUByte();
                int minute = input.readUByte();
                date = year + "-" + (month < 10 ? "0" + month : String.valueOf(month)) + "-"
                        + (day < 10 ? "0" + day : String.valueOf(day));
                time = (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":"
                        + (minute < 10 ? "0" + minute : String.valueOf(minute));
            } else if (type == 315) {
                // changed cell
                input.seekRelative(4);
                int revisionId = (int) input.readUnsignedInt();
                input.readUShort();
                input.readUShort();
                int sheetId = input.readUShort();
                int flags = input.readUShort();
                int typeLow = flags & 7;
                int typeHigh = (flags & 0x38) >> 3;
                int formatFlag = (flags & 0x1000) >> 12;
                int formatSkipFlag = (flags & 0x2000) >> 13;
                input.readUShort();
                int row = input.readUShort();
                int column = input.readUShort();
                input.readUnsignedInt();
                input.readUShort();
                if ((flags & 0x100) >> 8 == 1 && (flags & 0x200) >> 9 == 0) {
                    skipCellFormat(input);
                }
                if (formatFlag == 1 && formatSkipFlag == 0) {
                    skipCellFormat(input);
                }
                Object firstValue;
                if (typeHigh != 0) {
                    firstValue = readCellValue(typeHigh, input);
                } else {
                    firstValue = null;
                }
                Object secondValue;
                if (typeLow != 0) {
                    secondValue = readCellValue(typeLow, input);
                } else {
                    secondValue = null;
                }
                BasicRange range = new BasicRange(row, column, row, column);
                String changeType = HistoryLabels.cellChange;
                String secondText = toDisplayText(secondValue, changeType, range, sheetId);
                String firstText = toDisplayText(firstValue, changeType, range, sheetId);
                TrackObject trackObject = new TrackObject(sheetId, -1, revisionId, false, false, false, date, time, userName,
                        changeType, secondText, firstText, null, range, null, secondValue, firstValue);
                int trackIndex = TrackOperate.addTrackForAuthor(this.workbook, trackObject);
                int startRow = range.getStartRow();
                int endRow = range.getEndRow();
                int startColumn = range.getStartColumn();
                int endColumn = range.getEndColumn();
                for (; startRow <= endRow; startRow++) {
                    for (int c = startColumn; c <= endColumn; c++) {
                        this.workbook.getSheet(trackObject.getSheetId()).setExtAttrIndex(startRow, c, 16249, trackIndex);
                    }
                }
            } else if (type == 320) {
                // moved range
                input.seekRelative(4);
                int revisionId = (int) input.readUnsignedInt();
                input.readUShort();
                input.readUShort();
                int firstSheetId = input.readUShort();
                int firstTop = input.readUShort();
                int firstBottom = input.readUShort();
                int firstLeft = input.readUShort();
                int firstRight = input.readUShort();
                BasicRange firstRange = new BasicRange(firstTop, firstLeft, firstBottom, firstRight);
                int secondTop = input.readUShort();
                int secondBottom = input.readUShort();
                int secondLeft = input.readUShort();
                int secondRight = input.readUShort();
                BasicRange secondRange = new BasicRange(secondTop, secondLeft, secondBottom, secondRight);
                int secondSheetId = input.readUShort();
                String changeType = HistoryLabels.rangeMove;
                TrackObject trackObject = new TrackObject(secondSheetId, firstSheetId == secondSheetId ? -1 : firstSheetId,
                        revisionId, false, false, false, date, time, userName, changeType, null, null, null,
                        firstRange, secondRange, null, null);
                int trackIndex = TrackOperate.addTrackForAuthor(this.workbook, trackObject);
                int startRow = firstRange.getStartRow();
                int endRow = firstRange.getEndRow();
                int startColumn = firstRange.getStartColumn();
                int endColumn = firstRange.getEndColumn();
                for (; startRow <= endRow; startRow++) {
                    for (int c = startColumn; c <= endColumn; c++) {
                        this.workbook.getSheet(secondSheetId).setExtAttrIndex(startRow, c, 16249, trackIndex);
                    }
                }
                int startRow1 = secondRange.getStartRow();
                int endRow1 = secondRange.getEndRow();
                int startColumn1 = secondRange.getStartColumn();
                int endColumn1 = secondRange.getEndColumn();
                for (; startRow1 <= endRow1; startRow1++) {
                    for (int c = startColumn1; c <= endColumn1; c++) {
                        this.workbook.getSheet(firstSheetId).setExtAttrIndex(startRow1, c, 16249, trackIndex);
                    }
                }
            } else if (type == 404) {
                input.seekRelative(4);
                int year = input.readUShort();
                int month = input.readUByte();
                int day = input.readUByte();
                int hour = input.readUByte();
                int minute = input.readUByte();
                date = year + "-" + (month < 10 ? "0" + month : String.valueOf(month)) + "-"
                        + (day < 10 ? "0" + day : String.valueOf(day));
                time = (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":"
                        + (minute < 10 ? "0" + minute : String.valueOf(minute));
                input.readUShort();
                userName = input.readString(input.readUShort(), input.readUByte());
            }
            input.seek(start + length);
        } while (type != 10 && (type != 0 || length != 0));
        input.close();
    }

    private void readSheetChart(Worksheet sheet, int fallbackPosition, CompoundDocumentReader compoundFile, boolean viewOnly, int sheetIndex) throws Exception {
        if (this.stream.readUShort() != 2057) {
            this.stream.seek(fallbackPosition);
            if (this.stream.readUShort() != 2057) {
                return;
            }
        }
        short length = this.stream.readShort();
        int start = this.stream.getPosition();
        this.stream.seekRelative(2);
        int substreamType = this.stream.readUShort();
        if ((substreamType != 16) && (substreamType != 32)) {
            return;
        }
        this.stream.seek(length + start);

        DoorsSheet auxSheet = sheet.getAuxSheet();
        if (substreamType == 16) {
            // worksheet substream
            if (this.sheetData == null) {
                this.sheetData = new SheetRecordLoader(this.workbook, this.stream, compoundFile, this.objectTable, this.colFlags, this);
                if ((this.fontNames.size() > 0) && (this.fontAttrs.size() > 0)) {
                    String fontName = this.fontNames.elementAt(0);
                    int[] fontAttr = this.fontAttrs.elementAt(0);
                    this.sheetData.defaultFont = FontMetricsUtil.createFont(fontName, fontAttr[0] / 20);
                }
                this.sheetData.setListener(this.dataHandler);
                this.sheetData.setCellFormulas(this.cellStyleMap);
            } else {
                this.sheetData.resetState();
            }
            this.sheetData.applySheetData(sheet, auxSheet, this.cellReader, viewOnly);
        } else if (viewOnly && ((MainApp.getInstance().getAppType() == 1) || (MainApp.getInstance().getAppType() == 2))) {
            // chart sheet shown as a single chart object
            auxSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 0));
            setupChartData(this.workbook, auxSheet, true);

            int chartRow = auxSheet.setSingleRowObject(new Chart[]{new Chart()});
            ApplicationChart chart = new ApplicationChart(auxSheet, chartRow);
            ShapeObject shape = new SolidObject(auxSheet, chart, 201, null, null);
            shape.setIsDefaultName(true);
            shape.setObjectID(1);

            SheetLoader chartLoader = new SheetLoader(this.stream, sheet, auxSheet, chartRow, 1, this.workbook.getParent());
            chartLoader.bindSheet(this);
            chartLoader.read();
            int chartColumns = ChartAttrUtil.readIntSimple(auxSheet, chartRow, 196608, 16197);
            int chartRows = ChartAttrUtil.readIntSimple(auxSheet, chartRow, 196608, 16198);

            shape.setStartRow(1);
            shape.setStartColumn(1);
            shape.setStartCellHorScale(0.0F);
            shape.setStartCellVerScale(0.0F);

            int columnWidth = sheet.getGlobalColumnWidth();
            int rowHeight = sheet.getGlobalRowHeight();
            float width = chartColumns;
            float height = chartRows;
            float left = columnWidth;
            float top = rowHeight;
            shape.setStartEnd(left, top, left + width, top + height, false);
            float[] columnPos = FcShapeLayout.findColumnAt(0, width, sheet, false, false);
            shape.setEndColumn((int) columnPos[0]);
            shape.setEndCellHorScale(columnPos[1]);
            float[] rowPos = FcShapeLayout.findRowAt(0, height, sheet, false);
            shape.setEndRow((int) rowPos[0]);
            shape.setEndCellVerScale(rowPos[1]);

            ((SSShapeObjectManager) sheet.getShapeModel()).addObjectWithEdit(shape, false);

            auxSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 0));

            int shapeOffset = chartLoader.getOffsetMark();
            if (shapeOffset != -1) {
                int position = this.stream.getPosition();
                ShapeLoader shapeLoader = new ShapeLoader();
                this.stream.seek(shapeOffset);
                shapeLoader.init(this, this.stream, BitFlags.openStream(new File(BitFlags.getTempFilePath("xlschartshape.data")), "rw", MainControl.isWeb));
                shapeLoader.apply(sheet, this.backColors, compoundFile, true, chart);
                this.stream.seek(position);

                float chartWidth = ChartAttrUtil.readIntSimple(auxSheet, chartRow, 196608, 16197);
                float scale = Units.unitScale;
                float chartHeight = ChartAttrUtil.readIntSimple(auxSheet, chartRow, 196608, 16198) * scale;
                this.drawingManager.layoutChartObjects(auxSheet, chart, chartWidth * scale, chartHeight);
                FcShapeLayout.resetReadFlags(auxSheet);
            }
            if (this.sheetChartIds == null) {
                this.sheetChartIds = new Hashtable();
            }
            this.sheetChartIds.put(sheet.getID(), new int[]{-1, shape.getObjectID()});
        } else {
            setupChartData(this.workbook, auxSheet, false);
            sheet.setSheetChartFlag(true);

            int chartRow = auxSheet.setSingleRowObject(new Chart[]{new Chart()});
            ApplicationChart chart = new ApplicationChart(auxSheet, chartRow);
            this.workbook.setIApplicationChart(sheet.getID(), chart);

            SheetLoader chartLoader = new SheetLoader(this.stream, sheet, auxSheet, chartRow, viewOnly ? 3 : 1, this.workbook.getParent());
            chartLoader.bindSheet(this);
            chartLoader.read();

            String noteText = chartLoader.getNoteText();
            String labelText = chartLoader.getLabelText();
            ShapeObject[] shapes = chartLoader.getShapes();
            int zoom = chartLoader.getZoomScale();

            if ((noteText != null) || (labelText != null) || (shapes != null) || (zoom > 1)) {
                if (this.sheetData == null) {
                    this.sheetData = new SheetRecordLoader(this.workbook, this.stream, compoundFile, this.objectTable, this.colFlags, this);
                    String fontName = this.fontNames.elementAt(0);
                    int[] fontAttr = this.fontAttrs.elementAt(0);
                    this.sheetData.defaultFont = FontMetricsUtil.createFont(fontName, fontAttr[0] / 20);
                    this.sheetData.setListener(this.dataHandler);
                    this.sheetData.setCellFormulas(this.cellStyleMap);
                } else {
                    this.sheetData.resetState();
                }

                if (this.sheetData.extraStrings == null) {
                    this.sheetData.extraStrings = ((String[][]) Array.newInstance(String.class, 2, this.sheetCount));
                    this.sheetData.shapeTable = new ShapeObject[this.sheetCount][];
                }
                if (this.sheetData.sheetLevels == null) {
                    this.sheetData.sheetLevels = new int[this.sheetCount];
                }

                this.sheetData.extraStrings[1][sheetIndex] = noteText;
                this.sheetData.extraStrings[0][sheetIndex] = labelText;
                this.sheetData.shapeTable[sheetIndex] = shapes;
                if (zoom > 1) this.sheetData.sheetLevels[sheetIndex] = zoom;
            }

            int shapeOffset = chartLoader.getOffsetMark();
            if (shapeOffset != -1) {
                int position = this.stream.getPosition();
                ShapeLoader shapeLoader = new ShapeLoader();
                this.stream.seek(shapeOffset);
                shapeLoader.init(this, this.stream, BitFlags.openStream(new File(BitFlags.getTempFilePath("xlschartshape.data")), "rw", MainControl.isWeb));
                shapeLoader.apply(sheet, this.backColors, compoundFile, true, chart);
                this.stream.seek(position);

                float chartWidth = ChartAttrUtil.readIntSimple(auxSheet, chartRow, 196608, 16197);
                float scale = Units.unitScale;
                float chartHeight = ChartAttrUtil.readIntSimple(auxSheet, chartRow, 196608, 16198) * scale;
                this.drawingManager.layoutChartObjects(auxSheet, chart, chartWidth * scale, chartHeight);
                FcShapeLayout.resetReadFlags(auxSheet);
            }
        }
    }

    // Loads only the given sheet first so it can be shown before the rest
    private void loadSheetRecords(DoorsWorkbook parentBook, CompoundDocumentReader compoundFile, Vector sheets, boolean viewOnly, int startPosition, int streamLength, int firstSheetId) throws IOException {
        int savedStart = this.recordStart;
        int sheetIndex = 0;
        while (sheetIndex < this.sheetCount) {
            this.stream.seek(this.recordStart);
            int recordType = this.stream.readUShort();
            int recordLength = this.stream.readUShort();
            this.recordStart += recordLength + 4;
            if (recordType != 133) {
                continue;
            }
            Worksheet sheet = (Worksheet) sheets.elementAt(sheetIndex);
            sheetIndex++;
            if ((sheet == null) || (sheet.getID() != firstSheetId))
                continue;
            try {
                long offset = this.stream.readUnsignedInt();
                this.stream.seekRelative(1);
                int sheetType = this.stream.readUByte();

                if (offset < streamLength) this.stream.seek((int) offset);
                else {
                    this.stream.seek(startPosition);
                }
                if ((sheetType == 0) || (sheetType == 2))
                    readSheetChart(sheet, startPosition, compoundFile, viewOnly, sheetIndex - 1);
                else {
                    setupChartData(this.workbook, sheet.getAuxSheet(), false);
                }
            } catch (Exception localException) {
                FcShapeLayout.logException(localException);
            } finally {
                this.stream.getMark();
            }
            sheet.recoverData(this);
            break;
        }
        this.recordStart = savedStart;
        if ((this.progressListener != null) && (this.progressListener.state == 0)) {
            this.workbook.recoverViewData();
            this.progressListener.signal();
        }
        if (FCMethods.open_status == 0)
            FCMethods.open_status = 1;
    }

    private void readSheetsSequential(CompoundDocumentReader compoundFile, boolean viewOnly) throws IOException {
        int position = this.stream.getPosition();
        int streamLength = this.stream.getLength();
        Vector<Worksheet> sheets = this.workbook.getSheetVector();
        DoorsWorkbook parentBook = this.workbook.getParent();
        int firstSheetId = findFirstVisibleSheet();
        loadSheetRecords(parentBook, compoundFile, sheets, viewOnly, position, streamLength, firstSheetId);

        int sheetIndex = 0;
        while (sheetIndex < this.sheetCount) {
            this.stream.seek(this.recordStart);
            int recordType = this.stream.readUShort();
            int recordLength = this.stream.readUShort();
            this.recordStart += recordLength + 4;
            if (recordType != 133) {
                continue;
            }
            try {
                Worksheet sheet = sheets.elementAt(sheetIndex);
                sheetIndex++;
                if ((sheet != null) && (sheet.getID() != firstSheetId)) {
                    long offset = this.stream.readUnsignedInt();
                    this.stream.seekRelative(1);
                    int sheetType = this.stream.readUByte();

                    if (offset < streamLength) this.stream.seek((int) offset);
                    else {
                        this.stream.seek(position);
                    }
                    if ((sheetType == 0) || (sheetType == 2)) {
                        readSheetChart(sheet, position, compoundFile, viewOnly, sheetIndex - 1);
                        markPosition(this.stream.getPosition());
                    } else {
                        setupChartData(this.workbook, sheet.getAuxSheet(), false);
                    }
                }
            } catch (Exception localException) {
                FcShapeLayout.logException(localException);
            } finally {
                position = this.stream.getPosition();
            }
        }
        buildHeadersFooters();
        if (this.dataHandler != null) {
            this.dataHandler.setSheetNames(this.sheetNames);
            this.dataHandler.finish();
        }
    }

    // Records where each remaining sheet starts so it can be built on demand
    private void readSheetsLazy(CompoundDocumentReader compoundFile, boolean viewOnly) throws IOException {
        this.viewMode = viewOnly;
        this.savedStream = this.stream;
        this.sheetCache = new IntObjectMap(this.sheetCount + 1);
        this.offsetCache = new IntObjectMap(this.sheetCount + 1);
        this.pendingCache = new IntObjectMap(this.sheetCount + 1);

        int position = this.stream.getPosition();
        int streamLength = this.stream.getLength();
        Vector<Worksheet> sheets = this.workbook.getSheetVector();
        DoorsWorkbook parentBook = this.workbook.getParent();
        int firstSheetId = findFirstVisibleSheet();
        FontUtil.initFonts(getBinder());
        loadSheetRecords(parentBook, compoundFile, sheets, viewOnly, position, streamLength, firstSheetId);

        int sheetIndex = 0;
        int count;
        while (true) {
            count = this.sheetCount;
            if (sheetIndex >= count) {
                break;
            }
            this.stream.seek(this.recordStart);
            int recordType = this.stream.readUShort();
            int recordLength = this.stream.readUShort();
            this.recordStart += recordLength + 4;
            if (recordType != 133) {
                continue;
            }
            try {
                Worksheet sheet = sheets.elementAt(sheetIndex);
                sheetIndex++;
                if ((sheet != null) && (sheet.getID() != firstSheetId)) {
                    this.sheetCache.put(sheet.getID(), sheet);
                    this.offsetCache.put(sheet.getID(), this.recordStart - recordLength - 4);
                    this.pendingCache.put(sheet.getID(), Boolean.TRUE);
                }
            } catch (Exception localException) {
                FcShapeLayout.logException(localException);
            } finally {
                this.stream.getMark();
            }
        }
        buildHeadersFooters();
        if (this.dataHandler != null) {
            this.dataHandler.setSheetNames(this.sheetNames);
            this.dataHandler.finish();
        }
    }

    private void initSheetData(CompoundDocumentReader compoundFile, boolean viewOnly) throws Exception {
        WorkbookGlobalsReader globalsReader = new WorkbookGlobalsReader();
        globalsReader.setOwner(this);
        this.cellReader = new CellValueCodec(this.workbook);
        this.cellReader.setStream(this.stream);
        this.cellReader.setBook(this.workbook);
        this.workbook.getAttrStyleManager().setLib(this.workbook.getSharedAttrLib());
        markPosition(this.stream.getPosition());

        globalsReader.load(this.workbook, this.stream, this.filePath, this.cellReader, compoundFile, viewOnly);
        markPosition(this.stream.getPosition());

        this.sheetNames = globalsReader.getSheetNames();
        this.dataHandler = globalsReader.getSheetHandler();
        this.cellStyleMap = globalsReader.getCellStyleMap();
        this.objectTable = globalsReader.getObjectTable();
        this.chartPos = globalsReader.getChartPos();
        this.colFlags = globalsReader.colFlags;

        if (this.sequential) readSheetsSequential(compoundFile, viewOnly);
        else readSheetsLazy(compoundFile, viewOnly);

        if (!viewOnly) fixHiddenSheetRefs();
    }

    private void openBook(int part, CompoundDocumentReader compoundFile, boolean viewOnly) throws Exception {
        if (part == 1) {
            DoorsWorkbook localEMOTable = DoorsRegistry.createBook(this.filePath, this.sheetCount, true);
            if (localEMOTable == null) return;
            String str3 = compoundFile.getTitle();
            if (str3 != null) {
                localEMOTable.setPassword(str3);
                int i = compoundFile.getKeyA();
                SheetOptions.setDoorsLimit(localEMOTable, i);
                if ((i >= 2) && (i <= 9)) {
                    SheetOptions.setDoorsCount(localEMOTable, compoundFile.getKeyB());
                }
            }
            if (compoundFile.getFileFlags() == 2) localEMOTable.setProtected(true);
            else if ((compoundFile.getFileFlags() == 1) && (compoundFile.getPassword() != null) &&
                    (this.loadState != 0)) {
                localEMOTable.setFilePath(compoundFile.getPassword());
            }
            this.workbook = localEMOTable.getDocumentInfo();
            this.vbaProject.registerProject(localEMOTable, this.workbook.getBookID(), compoundFile, "_VBA_PROJECT_CUR");
        } else if (part == 2) {
            this.workbook = DoorsRegistry.openWorkbook(this.filePath, this.sheetCount).getDocumentInfo();
            if (compoundFile.getTitle() != null) this.workbook.setMSPassword(true);
        } else {
            if (part == 3) {
                this.workbook = DoorsRegistry.openWorkbook(this.filePath, this.sheetCount).getDocumentInfo();
                this.stream.seek(0);
                WorkbookParser parser = new WorkbookParser(this.stream, this.workbook, this);
                parser.parse();
            }
            return;
        }
        this.workbook.getMainSave().setSaveMode(1);

        this.workbook.setFCFlag(viewOnly ? 25 : 5);
        if (compoundFile.isItemStorage()) this.workbook.setScrap(true);

        this.stream.seek(0);
        if (!this.workbook.isBackground()) {
            this.workbook.setRefresh(false);
        }
        initSheetData(compoundFile, viewOnly);
        if (this.workbook != null) this.workbook.recoverSSData(this);

        if ((viewOnly) && (this.sheetChartIds != null)) {
            int activeId = this.workbook.getActiveSheetID();
            int[] chartIds = this.sheetChartIds.get(activeId);
            if ((chartIds != null) && (chartIds.length == 2)) {
                if ((this.chartPos == null) || (this.chartPos.length < 2)) {
                    this.chartPos = new int[2];
                }
                this.chartPos[0] = chartIds[0];
                this.chartPos[1] = chartIds[1];
            }
        }
    }

    // RK value: the low two bits select the encoding
    public Object decodeRkValue(long rk) {
        double value;
        byte encoding = (byte) (int) (rk & 0x3);
        switch (encoding) {
            case 0:
                value = Double.longBitsToDouble(rk << 32);
                break;
            case 1:
                value = Double.longBitsToDouble((rk & ~3L) << 32) / 100.0D;
                break;
            case 2:
                value = (rk & ~3L) >> 2;
                break;
            case 3:
                value = ((rk & ~3L) >> 2) / 100.0D;
                break;
            default:
                return null;
        }

        long whole = (long) value;
        return whole == value ? (Object) cacheLong(whole) : cacheDouble(value);
    }

    @Override
    public void adjustDataToSS(Worksheet sheet) {
        this.drawingManager.layoutSheetFromAux(sheet);
    }

    @Override
    public void prepareBuild() {
    }

    @Override
    public void buildDispos() {
        dispose();
        if (this.sheetCache != null) {
            this.sheetCache.clear();
            this.sheetCache = null;
        }
        if (this.offsetCache != null) {
            this.offsetCache.clear();
            this.offsetCache = null;
        }
        if (this.pendingCache != null) {
            this.pendingCache.clear();
            this.pendingCache = null;
        }
        this.savedStream = null;
        this.sequential = true;
    }

    @Override
    public boolean buildFilePart(int sheetId) {
        if ((this.savedStream == null) || (this.sheetCache == null) || (this.sheetCache.get(sheetId) == null) ||
                (((Boolean) this.pendingCache.get(sheetId)).booleanValue() == false)) return false;

        this.stream = this.savedStream;
        this.pendingCache.put(sheetId, Boolean.FALSE);
        try {
            this.stream.seek(((Integer) this.offsetCache.get(sheetId)).intValue());
            int recordType = this.stream.readUShort();
            this.stream.readUShort();
            if (recordType != 133) return false;
            int position = this.stream.getPosition();
            int streamLength = this.stream.getLength();
            DoorsWorkbook parentBook = this.workbook.getParent();
            Worksheet sheet = (Worksheet) this.sheetCache.get(sheetId);
            if (sheet == null) return false;
            long offset = this.stream.readUnsignedInt();
            this.stream.seekRelative(1);
            int sheetType = this.stream.readUByte();
            if (offset < streamLength) this.stream.seek((int) offset);
            else {
                this.stream.seek(position);
            }
            if (this.cellReader != null) this.cellReader.setStream(this.stream);
            if ((sheetType == 0) || (sheetType == 2))
                readSheetChart(sheet, position, this.compoundFile, this.viewMode, this.workbook.getSheetVector().indexOf(sheet));
            else {
                setupChartData(this.workbook, sheet.getAuxSheet(), false);
            }

            this.workbook.setFCFlag(5);
            sheet.setRecoverFlag(false);
            adjustDataToSS(sheet);
            this.workbook.registerSheetNameID(sheet);
            if (!isBuildAll()) this.workbook.setFCFlag(-1);
            return true;
        } catch (Exception localException) {
            FcShapeLayout.logException(localException);
        } finally {
            this.stream.getMark();
            buildHeadersFooters(); // also when this last pending sheet could not be read
        }
        return false;
    }

    @Override
    public void finishBuild() {
        CommonFiles.cleanup();
    }

    @Override
    public void dispose() {
        if (this.cellStyleMap != null) {
            this.cellStyleMap.clear();
            this.cellStyleMap = null;
        }
        if (this.sheetData != null) {
            this.sheetData.clearState();
            this.sheetData = null;
        }
        if (this.shapeManager != null) {
            this.shapeManager.release();
            this.shapeManager = null;
        }
        this.colFlags = null;
        if (this.cellReader != null) {
            this.cellReader.dispose();
            this.cellReader = null;
        }
        if (this.compoundFile != null) {
            this.compoundFile.close();
            this.compoundFile = null;
        }
        if (this.cellStyleMap != null) {
            this.cellStyleMap.clear();
            this.cellStyleMap = null;
        }
        if (this.fontAttrs != null) {
            this.fontAttrs.clear();
            this.fontAttrs = null;
        }
        if (this.fontNames != null) {
            this.fontNames.clear();
            this.fontNames = null;
        }
        if (this.fontNameMap != null) {
            this.fontNameMap.clear();
            this.fontNameMap = null;
        }
        this.backColors = null;
        this.props = null;
        this.vbaProject = null;
        if (this.longCache != null) {
            this.longCache.clear();
            this.longCache = null;
        }
        if (this.doubleCache != null) {
            this.doubleCache.clear();
            this.doubleCache = null;
        }
        this.shapeHelper = null;
        if (this.drawingManager != null) {
            this.drawingManager.releaseCaches();
            this.drawingManager = null;
        }
        if (this.sheetChartIds != null) {
            this.sheetChartIds.clear();
            this.sheetChartIds = null;
        }
    }

    @Override
    public void buildPart(int part) throws Exception {
        this.stream = this.compoundFile.getStream("Workbook");
        getShapeManager().loadFrom(this.compoundFile.getStream("Ctls"));
        int fileFlags = this.compoundFile.getFileFlags();
        this.loadState = -1;
        readWorkbookHeader(fileFlags == 2 ? 2 : part);

        if (this.loadState == 2) {
            this.compoundFile.close();
            return;
        }
        this.stream.getLength();

        openBook(part, this.compoundFile, false);
        if (this.workbook == null) return;

        this.stream = this.compoundFile.getStream("Revision Log");
        if (this.stream != null) {
            try {
                readRevisionLog(this.stream);
            } catch (Exception localException2) {
            }
        }
        if (part == 1) {
            if (fileFlags == 2) {
                DoorsWorkbook book = this.workbook.getParent();
                book.setProtected(true);
                if (this.loadState != -1) book.getMainSave().setUpdated(true);
            } else if (this.loadState == 0) {
                DoorsWorkbook book = this.workbook.getParent();
                book.getMainSave().setUpdated(true);
                book.setProtected(true);
            } else if (this.loadState == 1) {
                DoorsWorkbook book = this.workbook.getParent();
                book.getMainSave().setUpdated(true);
            }
            SummaryInfoReader summaryReader = new SummaryInfoReader(this.workbook.getParent());
            this.stream = this.compoundFile.getStream("\u0005DocumentSummaryInformation");
            if (this.stream != null) summaryReader.read(this.stream, 0, 1);
            this.stream = this.compoundFile.getStream("\u0005SummaryInformation");
            if (this.stream != null) {
                summaryReader.read(this.stream, 1, 1);
                this.stream.close();
                this.stream = null;
            }
            summaryReader.finish();
        }
    }

    @Override
    public int getPartCount() {
        return 5;
    }

    @Override
    public DoorsWorkbook getBinder() {
        if (this.workbook != null) return this.workbook.getParent();
        return null;
    }

    @Override
    public DocumentLoader.Dos getDos() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    public LayoutEngine applyFontFormat(int fontIndex, LayoutEngine attribute, boolean forceSize) {
        if (fontIndex >= 4) fontIndex--;

        attribute.reset();
        if (fontIndex >= this.fontAttrs.size()) return attribute;

        int[] font = this.fontAttrs.elementAt(fontIndex);
        float size = font[0] / 20.0F;
        if (size > 0.0F) {
            float delta = size - 12.0F;
            if ((delta > 0.001D) || (delta < 0.0F) || (forceSize)) {
                attribute.setFontSize(FontSizeUtils.toFontSize(size));
            }
        }
        if (font[1] == 1) attribute.setItalic(true);
        if (font[2] == 1) attribute.setStrikeType(1);
        else {
            attribute.setStrikeType(0);
        }
        int colorIndex = font[3];
        Color color;
        if ((colorIndex > 7) && (colorIndex < 64)) {
            color = this.backColors[colorIndex];
            attribute.setFontColor(color);
        } else if ((colorIndex > 0) && (colorIndex < 8)) {
            colorIndex += 8;
            color = this.backColors[colorIndex];
            attribute.setFontColor(color);
        }
        if (font[4] == 700) attribute.setBold(true);
        if ((font[5] == 1) || (font[5] == 2)) attribute.setScriptType(font[5]);
        if ((font[6] == 1) || (font[6] == 33)) {
            attribute.setUnderlineType(2);
            if ((colorIndex > 7) && (colorIndex < 64)) {
                color = this.backColors[colorIndex];
                attribute.setUnderlineColor(color);
            }
        } else if ((font[6] == 2) || (font[6] == 34)) {
            attribute.setUnderlineType(3);
            if ((colorIndex > 7) && (colorIndex < 64)) {
                color = this.backColors[colorIndex];
                attribute.setUnderlineColor(color);
            }
        }
        String fontName = this.fontNames.elementAt(fontIndex);
        if (FontMetricsUtil.isAsianFont(fontName)) {
            attribute.setAlternateFontName(fontName);
        }
        attribute.setFontName(fontName);
        if (("Symbol".equals(fontName)) || ("Webdings".equals(fontName)) || ("Wingdings".equals(fontName)) || ("Wingdings 2".equals(fontName)) || (
                "Wingdings 3".equals(fontName))) {
            attribute.setSymbolFontName(fontName);
        }
        return attribute;
    }

    public Double cacheDouble(double value) {
        Double cached = this.doubleCache.get(value);
        if (cached == null) {
            cached = value;
            this.doubleCache.put(cached, cached);
        }
        return cached;
    }

    @Override
    public boolean isBuildAll() {
        boolean flag = true;
        if (this.savedStream != null && this.pendingCache != null) {
            Object pendingCacheValues[] = this.pendingCache.values();
            for (int i = 0; i < this.pendingCache.size(); i++) {
                flag = !(Boolean) pendingCacheValues[i];
                if (!flag) {
                    break;
                }
            }

        }
        return flag;
    }

    public ShapeFactory getShapeManager() {
        if (this.shapeManager == null) this.shapeManager = new ShapeFactory();
        return this.shapeManager;
    }

    public TextAttribute2 buildFont(int fontIndex) {
        if (fontIndex > 4) fontIndex--;
        String fontName = null;
        if (this.fontNames.size() > fontIndex) {
            fontName = this.fontNames.elementAt(fontIndex);
        }

        TextAttribute2 attrs = null;
        if (fontName != null) {
            attrs = new TextAttribute2();
            if (FontFileParseKit.isFallbackFamily(fontName)) {
                attrs.setFallbackName(fontName);
                attrs.setFallbackSet(true);
            }
            attrs.setFontNameSet(true);
            attrs.setFontName(fontName);
        }

        int[] font = null;
        if (this.fontAttrs.size() > fontIndex) {
            font = this.fontAttrs.elementAt(fontIndex);
        }
        if (font == null) return attrs;
        Color fontColor = null;
        if (attrs == null) {
            attrs = new TextAttribute2();
        }
        byte style = 0;
        if (font[1] == 1) style = (byte) (style | 0x2);
        if (font[4] == 700) style = (byte) (style | 0x1);
        if (style != 0) {
            attrs.setFontStyle(style);
            attrs.setFontStyleSet(true);
        }
        float size = font[0] / 20.0F;
        if (Math.abs(size - attrs.getSizeValue()) > 0.001) {
            attrs.setFontSize(FontSizeUtils.toFontSize(size));
            attrs.setFontSizeSet(true);
        }
        int colorIndex = 0;
        if ((font[3] > 7) && (font[3] < 64)) colorIndex = font[3];
        else if ((font[3] > 0) && (font[3] < 8)) colorIndex = font[3] + 8;

        Color color = this.backColors[colorIndex];
        if ((colorIndex > 7) && (color != null) && (color != attrs.getFillColor())) {
            attrs.setColor(color);
            attrs.setColorSet(true);
            fontColor = color;
        }
        int underline = -1;
        if ((font[6] == 1) || (font[6] == 33)) underline = 2;
        else if ((font[6] == 2) || (font[6] == 34)) underline = 3;

        if (underline != -1) {
            attrs.setUnderlineStyle(underline);
            attrs.setUnderlineStyleSet(true);
            if (fontColor != null) {
                attrs.setUnderlineColor(fontColor);
                attrs.setUnderlineColorSet(true);
            }
        }
        if (font[2] == 1) {
            attrs.setUnderline((byte) 2);
            attrs.setUnderlineSet(true);
        }
        if (font[5] == 1) {
            attrs.setSuperscript((byte) 2);
            attrs.setSuperscriptSet(true);
        } else if (font[5] == 2) {
            attrs.setSubscript((byte) 2);
            attrs.setSubscriptSet(true);
        }
        return attrs;
    }

    public Long cacheLong(long value) {
        Long cached = this.longCache.get(value);
        if (cached == null) {
            cached = value;
            this.longCache.put(cached, cached);
        }
        return cached;
    }

    public String lookupFontName(String key) {
        try {
            String mapped = this.fontNameMap.get(key);
            if (mapped != null) return mapped;
            if ((this.props != null) && (this.props.getProperty(key) != null)) {
                return FontSizeUtils.normalizeFormat(this.props.getProperty(key));
            }
        } catch (Exception localException) {
        }
        return "General";
    }

    public ShapeBuilder getShapeHelper() {
        if (this.shapeHelper == null) this.shapeHelper = new ShapeBuilder();
        return this.shapeHelper;
    }
}
