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

    private String toDisplayText(Object paramObject, String paramString, BasicRange paramBasicRange, int paramInt) {
        String str;
        if (!paramString.equals(HistoryLabels.rowInsert) && !paramString.equals(HistoryLabels.rowDelete)
                && !paramString.equals(HistoryLabels.columnInsert) && !paramString.equals(HistoryLabels.columnDelete)
                && !paramString.equals(HistoryLabels.rangeMove)) {
            if ((paramObject == null) || ((paramObject instanceof String)) && (((String) paramObject).length() == 0)) {
                str = HistoryLabels.black;
            } else if ((paramObject instanceof Media)) {
                str = ((Media) paramObject).getFileName();
            } else if ((paramObject instanceof Picture)) {
                str = ((Picture) paramObject).getImagePath();
            } else {
                boolean bool = paramObject instanceof ComposeElement;
                if (bool) {
                    return SheetUtils.getPlainText((ComposeElement) paramObject);
                }
                if ((paramObject instanceof ApplicationChart)) {
                    str = "图表";
                } else if ((paramObject instanceof SheetFormula)) {
                    int i = paramBasicRange.getStartRow();
                    int j = paramBasicRange.getStartColumn();
                    str = FormulaText.formulaToText((SheetFormula) paramObject, this.workbook.getSheet(paramInt), i, j);
                } else if ((paramString.equals(HistoryLabels.cellChange)) && ((paramObject instanceof Long) || ((paramObject instanceof Double) || ((paramObject instanceof Integer))))) {
                    str = formatNumber(paramObject, paramBasicRange);
                } else {
                    if ((paramString.equals(HistoryLabels.cellChange)) && (bool)) {
                        return SheetUtils.getPlainText((ComposeElement) paramObject);
                    }
                    str = paramObject.toString();
                }
            }
        } else {
            str = "";
        }
        return str;
    }

    private void markPosition(long paramLong) {
    }

    // Skips the optional formatting blocks that precede a changed cell value
    private void skipCellFormat(RandomAccessStream input) throws Exception {
        input.seekRelative(3);
        int i = input.readUByte();
        boolean bool1 = BitFlags.isBitSet(i, 1);
        boolean bool2 = BitFlags.isBitSet(i, 2);
        boolean bool3 = BitFlags.isBitSet(i, 3);
        boolean bool4 = BitFlags.isBitSet(i, 4);
        boolean bool5 = BitFlags.isBitSet(i, 5);
        boolean bool6 = BitFlags.isBitSet(i, 6);
        boolean bool7 = BitFlags.isBitSet(input.readUByte(), 0);
        input.seekRelative(1);
        if (bool1) {
            if (bool7) input.seekRelative(input.readUShort());
            else {
                input.seekRelative(2);
            }
        }
        if (bool2) input.seekRelative(118);
        if (bool3) input.seekRelative(8);
        if (bool4) input.seekRelative(8);
        if (bool5) input.seekRelative(4);
        if (bool6) input.seekRelative(2);
    }

    private void fixHiddenSheetRefs() {
        DoorsSheet localEMOTableInfo1 = this.workbook.getDoorsSheet(0);
        int[] arrayOfInt1 = (int[]) localEMOTableInfo1.getCellObjectForFC(11, 1);
        if (arrayOfInt1 == null) return;

        for (int i = arrayOfInt1.length; --i >= 0; ) {
            int j = arrayOfInt1[i];
            int[] arrayOfInt2 = (int[]) localEMOTableInfo1.getCellObjectForFC(j, 6);
            if (arrayOfInt2.length > 1) {
                int k = arrayOfInt2.length;
                while ((--k >= 1)
                        && (arrayOfInt2[k] <= 0)) {
                }
                if (k < arrayOfInt2.length - 1) {
                    k++;
                    int[] arrayOfInt3 = new int[k];
                    System.arraycopy(arrayOfInt2, 0, arrayOfInt3, 0, k);
                    localEMOTableInfo1.setCellObjectForFC(j, 6, arrayOfInt3);
                }
            }

            Object localObject = localEMOTableInfo1.getCellObjectForFC(j, 0);
            if ((localObject instanceof Integer)) {
                int m = ((Integer) localObject).intValue();
                if (this.workbook.getSheet(m).isHide()) {
                    int[] arrayOfInt4 = this.workbook.getSheetIDArray();
                    int n = arrayOfInt4.length;
                    int i1;
                    if (m < n) {
                        i1 = -1;
                        for (int i2 = m; i2 < arrayOfInt4.length; i2++) {
                            if (!this.workbook.getSheet(arrayOfInt4[i2]).isHide()) {
                                i1 = arrayOfInt4[i2];
                                break;
                            }
                        }
                    } else {
                        i1 = -1;
                    }
                    if (i1 == -1) {
                        while (--m >= 0) {
                            if (!this.workbook.getSheet(arrayOfInt4[m]).isHide()) {
                                i1 = arrayOfInt4[m];
                                break;
                            }
                        }
                    }
                    if (i1 == -1)
                        i1 = 1;
                    localEMOTableInfo1.setCellObjectForFC(j, 0, Integer.valueOf(i1));
                    int i3 = i1 - 1;
                    localEMOTableInfo1.setCellObjectForFC(j, 4, Integer.valueOf(i3));
                    localEMOTableInfo1.setCellObjectForFC(j, 6, new int[]{i3});
                }
            }
        }
    }

    private int findFirstVisibleSheet() {
        Object localObject1 = this.workbook.getDoorsSheet(0).getCellObjectForFC(11, 1);
        if ((localObject1 != null) && ((localObject1 instanceof int[]))) {
            int[] arrayOfInt = (int[]) localObject1;
            for (int i = 0; i < arrayOfInt.length; i++) {
                Object[] localObject2 = this.workbook.getDoorsRowObject(0, arrayOfInt[i]);
                if ((localObject2 != null) && ((localObject2 instanceof Object[]))) {
                    Object localObject3 = localObject2[0];
                    if ((localObject3 != null) && ((localObject3 instanceof Integer))) {
                        return ((Integer) localObject3).intValue();
                    }
                }
            }
        }
        return this.workbook.getActiveSheetID();
    }

    private String formatNumber(Object paramObject, BasicRange paramBasicRange) {
        int i = paramBasicRange.getStartRow();
        int j = paramBasicRange.getStartColumn();
        DCellAttr localDCellAttrData = this.workbook.getSheet().getAttribute(i, j);

        int i2 = 0;
        String str3;
        if (localDCellAttrData == null) str3 = null;
        else {
            i2 = localDCellAttrData.numberIndex;
            str3 = localDCellAttrData.numberFormat;
        }

        int i3 = !(paramObject instanceof Long) ? (paramObject instanceof Double) ? 1 : 3 : 0;
        if (str3 == null) str3 = "General";

        boolean bool = SheetOptions.isDoorsUnitSet(this.workbook.getParent());
        FormatResult localFormatResult = NumberFormatter.formatValue(i3, paramObject, i2, str3, NumberFormatUtil.getFont(this.workbook.getSheet(), localDCellAttrData), NumberFormatUtil.getFormatOptions(localDCellAttrData), 5000, bool);
        if (localFormatResult != null) {
            return localFormatResult.getText();
        }
        return "";
    }

    private Object readCellValue(int paramInt, RandomAccessStream input) throws Exception {
        Object localObject = null;

        if (paramInt == 1) {
            localObject = String.valueOf(decodeRkValue(input.readInt()));
        } else if (paramInt == 2) {
            double d2 = input.readDouble();
            long m = (long) d2;
            localObject = m == d2 ? String.valueOf(cacheLong(m).longValue()) : String.valueOf(cacheDouble(d2).doubleValue());
        } else if (paramInt == 3) {
            int i = input.readUShort();
            int j = input.readUByte();
            int k = j & 0x1;
            int i1 = (j & 0x4) >> 2;
            int n = (j & 0x8) >> 3;
            int runCount = 0;
            if (n == 1) runCount = input.readUShort();
            if (i1 == 1) input.readUnsignedInt();
            String str3 = input.readString(i, k);
            if (n == 1) {
                input.seekRelative(runCount * 4);
            }
            if (i1 == 1) {
                input.seekRelative(2);
                input.seekRelative(input.readUShort());
            }
            localObject = str3;
        } else if (paramInt == 4) {
            int k = input.readUByte();
            int i1 = input.readUByte();
            if (i1 == 0) {
                if (k == 0)
                    localObject = "FALSE";
                else if (k == 1) {
                    localObject = "TRUE";
                }
            } else if (i1 == 1) {
                if (k == 0)
                    localObject = "*NULL!";
                else if (k == 7)
                    localObject = "*DIV/0!";
                else if (k == 15)
                    localObject = "*VALUE!";
                else if (k == 23)
                    localObject = "*REF!";
                else if (k == 29)
                    localObject = "*NAME?";
                else if (k == 36)
                    localObject = "*NUM!";
                else if (k == 42)
                    localObject = "*N/A";
                else if (k == 43) {
                    localObject = "*GETTING_DATA";
                }
            }
        } else if (paramInt == 5) {
            int i = input.readUShort();
            localObject = this.cellReader.getSharedString(i);
            input.seekRelative(1);
        }
        return localObject;
    }

    private void setupChartData(SpreadsheetBook book, DoorsSheet auxSheet, boolean paramBoolean) {
        Integer localInteger = (Integer) book.getDoorsSheet(600001).getCellObjectForFC(5, 1);
        int i = localInteger != null ? localInteger.intValue() : 1;

        int[] arrayOfInt1 = new int[i];
        Integer zero = 0;
        for (int j = i - 1; j >= 0; j--) {
            Object[] arrayOfObject1 = new Object[17];
            arrayOfObject1[12] = j;
            Object[] localObject1 = new Object[6];

            arrayOfObject1[3] = paramBoolean;
            arrayOfObject1[5] = paramBoolean;
            localObject1[0] = zero;
            localObject1[1] = zero;
            localObject1[2] = zero;
            localObject1[3] = zero;
            localObject1[4] = new BasicRange();
            localObject1[5] = zero;
            arrayOfObject1[13] = auxSheet.setSingleRowObject(localObject1);

            arrayOfInt1[j] = auxSheet.setSingleRowObject(arrayOfObject1);
        }
        auxSheet.setCellObjectForFC(210, 1, arrayOfInt1);
    }

    private void readWorkbookHeader(int paramInt) throws Exception {
        if (this.stream.readUShort() != 2057) {
            throw new ConvertException("This stream is not a workBook stream !", 3);
        }
        int i = this.stream.readUShort();
        int j = this.stream.getPosition();
        if (this.stream.readUShort() != 1536) {
            throw new ConvertException("Version error !", 1);
        }
        this.stream.seek(j + i);
        this.recordStart = -1;
        this.sheetCount = 0;

        int k;
        do {
            k = this.stream.readUShort();
            if (k == 91) {
                i = this.stream.readUShort();
                j = this.stream.getPosition();
                if ((paramInt == 1) && (this.stream.readUShort() == 1) && (this.loadState == 2)) {
                    return;
                }
                this.stream.seek(j + i);
            } else if (k == 133) {
                i = this.stream.readUShort();
                j = this.stream.getPosition();
                if (this.recordStart == -1) this.recordStart = (this.stream.getPosition() - 4);
                this.stream.seek(j + i);
                this.sheetCount += 1;
            } else {
                this.stream.seekRelative(this.stream.readUShort());
            }
        } while (k != 10);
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
            HeaderFooterBuilder localDragResolver = new HeaderFooterBuilder(this.workbook);
            localDragResolver.build(this.sheetData.extraStrings, this.sheetData.shapeTable, this.sheetData.sheetLevels);
            localDragResolver.release();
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
                int r1 = input.readUShort();
                int r2 = input.readUShort();
                int r3 = input.readUShort();
                int r4 = input.readUShort();
                BasicRange firstRange = new BasicRange(r1, r3, r2, r4);
                int s1 = input.readUShort();
                int s2 = input.readUShort();
                int s3 = input.readUShort();
                int s4 = input.readUShort();
                BasicRange secondRange = new BasicRange(s1, s3, s2, s4);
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

    private void readSheetChart(Worksheet sheet, int paramInt1, CompoundDocumentReader compoundFile, boolean paramBoolean, int paramInt2) throws Exception {
        if (this.stream.readUShort() != 2057) {
            this.stream.seek(paramInt1);
            if (this.stream.readUShort() != 2057) {
                return;
            }
        }
        short s = this.stream.readShort();
        int i = this.stream.getPosition();
        this.stream.seekRelative(2);
        int k = this.stream.readUShort();
        if ((k != 16) && (k != 32)) {
            return;
        }
        this.stream.seek(s + i);

        DoorsSheet localEMOTableInfo = sheet.getAuxSheet();
        if (k == 16) {
            // worksheet substream
            if (this.sheetData == null) {
                this.sheetData = new SheetRecordLoader(this.workbook, this.stream, compoundFile, this.objectTable, this.colFlags, this);
                if ((this.fontNames.size() > 0) && (this.fontAttrs.size() > 0)) {
                    String str = this.fontNames.elementAt(0);
                    int[] arrayOfInt = this.fontAttrs.elementAt(0);
                    this.sheetData.defaultFont = FontMetricsUtil.createFont(str, arrayOfInt[0] / 20);
                }
                this.sheetData.setListener(this.dataHandler);
                this.sheetData.setCellFormulas(this.cellStyleMap);
            } else {
                this.sheetData.resetState();
            }
            this.sheetData.applySheetData(sheet, localEMOTableInfo, this.cellReader, paramBoolean);
        } else if (paramBoolean && ((MainApp.getInstance().getAppType() == 1) || (MainApp.getInstance().getAppType() == 2))) {
            // chart sheet shown as a single chart object
            localEMOTableInfo.setCellObjectForFC(201, 3, Byte.valueOf((byte) 0));
            setupChartData(this.workbook, localEMOTableInfo, true);

            int m = localEMOTableInfo.setSingleRowObject(new Chart[]{new Chart()});
            ApplicationChart localChart = new ApplicationChart(localEMOTableInfo, m);
            ShapeObject localShape = new SolidObject(localEMOTableInfo, localChart, 201, null, null);
            localShape.setIsDefaultName(true);
            localShape.setObjectID(1);

            SheetLoader localSheetLoader = new SheetLoader(this.stream, sheet, localEMOTableInfo, m, 1, this.workbook.getParent());
            localSheetLoader.bindSheet(this);
            localSheetLoader.read();
            int i1 = ChartAttrUtil.readIntSimple(localEMOTableInfo, m, 196608, 16197);
            int i2 = ChartAttrUtil.readIntSimple(localEMOTableInfo, m, 196608, 16198);

            localShape.setStartRow(1);
            localShape.setStartColumn(1);
            localShape.setStartCellHorScale(0.0F);
            localShape.setStartCellVerScale(0.0F);

            int i3 = sheet.getGlobalColumnWidth();
            int i4 = sheet.getGlobalRowHeight();
            float width = i1;
            float height = i2;
            float left = i3;
            float top = i4;
            localShape.setStartEnd(left, top, left + width, top + height, false);
            float[] columnPos = FcShapeLayout.findColumnAt(0, width, sheet, false, false);
            localShape.setEndColumn((int) columnPos[0]);
            localShape.setEndCellHorScale(columnPos[1]);
            float[] rowPos = FcShapeLayout.findRowAt(0, height, sheet, false);
            localShape.setEndRow((int) rowPos[0]);
            localShape.setEndCellVerScale(rowPos[1]);

            ((SSShapeObjectManager) sheet.getShapeModel()).addObjectWithEdit(localShape, false);

            localEMOTableInfo.setCellObjectForFC(201, 3, Byte.valueOf((byte) 0));

            int i5 = localSheetLoader.getOffsetMark();
            if (i5 != -1) {
                int j = this.stream.getPosition();
                ShapeLoader localObject4 = new ShapeLoader();
                this.stream.seek(i5);
                localObject4.init(this, this.stream, BitFlags.openStream(new File(BitFlags.getTempFilePath("xlschartshape.data")), "rw", MainControl.isWeb));
                localObject4.apply(sheet, this.backColors, compoundFile, true, localChart);
                this.stream.seek(j);

                float chartWidth = ChartAttrUtil.readIntSimple(localEMOTableInfo, m, 196608, 16197);
                float f1 = Units.unitScale;
                float chartHeight = ChartAttrUtil.readIntSimple(localEMOTableInfo, m, 196608, 16198) * f1;
                this.drawingManager.layoutChartObjects(localEMOTableInfo, localChart, chartWidth * f1, chartHeight);
                FcShapeLayout.resetReadFlags(localEMOTableInfo);
            }
            if (this.sheetChartIds == null) {
                this.sheetChartIds = new Hashtable();
            }
            this.sheetChartIds.put(sheet.getID(), new int[]{-1, localShape.getObjectID()});
        } else {
            setupChartData(this.workbook, localEMOTableInfo, false);
            sheet.setSheetChartFlag(true);

            int m = localEMOTableInfo.setSingleRowObject(new Chart[]{new Chart()});
            ApplicationChart localChart = new ApplicationChart(localEMOTableInfo, m);
            this.workbook.setIApplicationChart(sheet.getID(), localChart);

            SheetLoader localSheetLoader = new SheetLoader(this.stream, sheet, localEMOTableInfo, m, paramBoolean ? 3 : 1, this.workbook.getParent());
            localSheetLoader.bindSheet(this);
            localSheetLoader.read();

            String str1 = localSheetLoader.getNoteText();
            String str2 = localSheetLoader.getLabelText();
            ShapeObject[] arrayOfShape = localSheetLoader.getShapes();
            int n = localSheetLoader.getZoomScale();

            if ((str1 != null) || (str2 != null) || (arrayOfShape != null) || (n > 1)) {
                if (this.sheetData == null) {
                    this.sheetData = new SheetRecordLoader(this.workbook, this.stream, compoundFile, this.objectTable, this.colFlags, this);
                    String str3 = this.fontNames.elementAt(0);
                    int[] localObject1 = this.fontAttrs.elementAt(0);
                    this.sheetData.defaultFont = FontMetricsUtil.createFont(str3, localObject1[0] / 20);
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

                this.sheetData.extraStrings[1][paramInt2] = str1;
                this.sheetData.extraStrings[0][paramInt2] = str2;
                this.sheetData.shapeTable[paramInt2] = arrayOfShape;
                if (n > 1) this.sheetData.sheetLevels[paramInt2] = n;
            }

            int i5 = localSheetLoader.getOffsetMark();
            if (i5 != -1) {
                int j = this.stream.getPosition();
                ShapeLoader localObject4 = new ShapeLoader();
                this.stream.seek(i5);
                localObject4.init(this, this.stream, BitFlags.openStream(new File(BitFlags.getTempFilePath("xlschartshape.data")), "rw", MainControl.isWeb));
                localObject4.apply(sheet, this.backColors, compoundFile, true, localChart);
                this.stream.seek(j);

                float chartWidth = ChartAttrUtil.readIntSimple(localEMOTableInfo, m, 196608, 16197);
                float f1 = Units.unitScale;
                float chartHeight = ChartAttrUtil.readIntSimple(localEMOTableInfo, m, 196608, 16198) * f1;
                this.drawingManager.layoutChartObjects(localEMOTableInfo, localChart, chartWidth * f1, chartHeight);
                FcShapeLayout.resetReadFlags(localEMOTableInfo);
            }
        }
    }

    // Loads only the given sheet first so it can be shown before the rest
    private void loadSheetRecords(DoorsWorkbook paramWorkbook, CompoundDocumentReader compoundFile, Vector paramVector, boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3) throws IOException {
        int i = this.recordStart;
        int k = 0;
        while (k < this.sheetCount) {
            this.stream.seek(this.recordStart);
            int n = this.stream.readUShort();
            int j = this.stream.readUShort();
            this.recordStart += j + 4;
            if (n != 133) {
                continue;
            }
            Worksheet localObject4 = (Worksheet) paramVector.elementAt(k);
            k++;
            if ((localObject4 == null) || (localObject4.getID() != paramInt3))
                continue;
            try {
                long l = this.stream.readUnsignedInt();
                this.stream.seekRelative(1);
                int m = this.stream.readUByte();

                if (l < paramInt2) this.stream.seek((int) l);
                else {
                    this.stream.seek(paramInt1);
                }
                if ((m == 0) || (m == 2))
                    readSheetChart(localObject4, paramInt1, compoundFile, paramBoolean, k - 1);
                else {
                    setupChartData(this.workbook, localObject4.getAuxSheet(), false);
                }
            } catch (Exception localException) {
                FcShapeLayout.logException(localException);
            } finally {
                this.stream.getMark();
            }
            localObject4.recoverData(this);
            break;
        }
        this.recordStart = i;
        if ((this.progressListener != null) && (this.progressListener.state == 0)) {
            this.workbook.recoverViewData();
            this.progressListener.signal();
        }
        if (FCMethods.open_status == 0)
            FCMethods.open_status = 1;
    }

    private void readSheetsSequential(CompoundDocumentReader compoundFile, boolean paramBoolean) throws IOException {
        int i = this.stream.getPosition();
        int j = this.stream.getLength();
        Vector<Worksheet> localVector = this.workbook.getSheetVector();
        DoorsWorkbook localEMOTable = this.workbook.getParent();
        int k = findFirstVisibleSheet();
        loadSheetRecords(localEMOTable, compoundFile, localVector, paramBoolean, i, j, k);

        int m = 0;
        while (m < this.sheetCount) {
            this.stream.seek(this.recordStart);
            int recordType = this.stream.readUShort();
            int n = this.stream.readUShort();
            this.recordStart += n + 4;
            if (recordType != 133) {
                continue;
            }
            try {
                Worksheet localObject1 = localVector.elementAt(m);
                m++;
                if ((localObject1 != null) && (localObject1.getID() != k)) {
                    long l = this.stream.readUnsignedInt();
                    this.stream.seekRelative(1);
                    int i2 = this.stream.readUByte();

                    if (l < j) this.stream.seek((int) l);
                    else {
                        this.stream.seek(i);
                    }
                    if ((i2 == 0) || (i2 == 2)) {
                        readSheetChart(localObject1, i, compoundFile, paramBoolean, m - 1);
                        markPosition(this.stream.getPosition());
                    } else {
                        setupChartData(this.workbook, localObject1.getAuxSheet(), false);
                    }
                }
            } catch (Exception localException) {
                FcShapeLayout.logException(localException);
            } finally {
                i = this.stream.getPosition();
            }
        }
        buildHeadersFooters();
        if (this.dataHandler != null) {
            this.dataHandler.setSheetNames(this.sheetNames);
            this.dataHandler.finish();
        }
    }

    // Records where each remaining sheet starts so it can be built on demand
    private void readSheetsLazy(CompoundDocumentReader compoundFile, boolean paramBoolean) throws IOException {
        this.viewMode = paramBoolean;
        this.savedStream = this.stream;
        this.sheetCache = new IntObjectMap(this.sheetCount + 1);
        this.offsetCache = new IntObjectMap(this.sheetCount + 1);
        this.pendingCache = new IntObjectMap(this.sheetCount + 1);

        int i = this.stream.getPosition();
        int j = this.stream.getLength();
        Vector<Worksheet> localVector = this.workbook.getSheetVector();
        DoorsWorkbook localEMOTable = this.workbook.getParent();
        int k = findFirstVisibleSheet();
        FontUtil.initFonts(getBinder());
        loadSheetRecords(localEMOTable, compoundFile, localVector, paramBoolean, i, j, k);

        int m = 0;
        int n;
        while (true) {
            n = this.sheetCount;
            if (m >= n) {
                break;
            }
            this.stream.seek(this.recordStart);
            int recordType = this.stream.readUShort();
            int i1 = this.stream.readUShort();
            this.recordStart += i1 + 4;
            if (recordType != 133) {
                continue;
            }
            try {
                Worksheet localObject1 = localVector.elementAt(m);
                m++;
                if ((localObject1 != null) && (localObject1.getID() != k)) {
                    this.sheetCache.put(localObject1.getID(), localObject1);
                    this.offsetCache.put(localObject1.getID(), this.recordStart - i1 - 4);
                    this.pendingCache.put(localObject1.getID(), Boolean.TRUE);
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

    private void initSheetData(CompoundDocumentReader compoundFile, boolean paramBoolean) throws Exception {
        WorkbookGlobalsReader localHTMLAttributeInfo = new WorkbookGlobalsReader();
        localHTMLAttributeInfo.setOwner(this);
        this.cellReader = new CellValueCodec(this.workbook);
        this.cellReader.setStream(this.stream);
        this.cellReader.setBook(this.workbook);
        this.workbook.getAttrStyleManager().setLib(this.workbook.getSharedAttrLib());
        markPosition(this.stream.getPosition());

        localHTMLAttributeInfo.load(this.workbook, this.stream, this.filePath, this.cellReader, compoundFile, paramBoolean);
        markPosition(this.stream.getPosition());

        this.sheetNames = localHTMLAttributeInfo.getSheetNames();
        this.dataHandler = localHTMLAttributeInfo.getSheetHandler();
        this.cellStyleMap = localHTMLAttributeInfo.getCellStyleMap();
        this.objectTable = localHTMLAttributeInfo.getObjectTable();
        this.chartPos = localHTMLAttributeInfo.getChartPos();
        this.colFlags = localHTMLAttributeInfo.colFlags;

        if (this.sequential) readSheetsSequential(compoundFile, paramBoolean);
        else readSheetsLazy(compoundFile, paramBoolean);

        if (!paramBoolean) fixHiddenSheetRefs();
    }

    private void openBook(int paramInt, CompoundDocumentReader compoundFile, boolean paramBoolean) throws Exception {
        if (paramInt == 1) {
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
        } else if (paramInt == 2) {
            this.workbook = DoorsRegistry.openWorkbook(this.filePath, this.sheetCount).getDocumentInfo();
            if (compoundFile.getTitle() != null) this.workbook.setMSPassword(true);
        } else {
            if (paramInt == 3) {
                this.workbook = DoorsRegistry.openWorkbook(this.filePath, this.sheetCount).getDocumentInfo();
                this.stream.seek(0);
                WorkbookParser localXlsDocWriter = new WorkbookParser(this.stream, this.workbook, this);
                localXlsDocWriter.parse();
            }
            return;
        }
        this.workbook.getMainSave().setSaveMode(1);

        this.workbook.setFCFlag(paramBoolean ? 25 : 5);
        if (compoundFile.isItemStorage()) this.workbook.setScrap(true);

        this.stream.seek(0);
        if (!this.workbook.isBackground()) {
            this.workbook.setRefresh(false);
        }
        initSheetData(compoundFile, paramBoolean);
        if (this.workbook != null) this.workbook.recoverSSData(this);

        if ((paramBoolean) && (this.sheetChartIds != null)) {
            int i = this.workbook.getActiveSheetID();
            int[] arrayOfInt = this.sheetChartIds.get(i);
            if ((arrayOfInt != null) && (arrayOfInt.length == 2)) {
                if ((this.chartPos == null) || (this.chartPos.length < 2)) {
                    this.chartPos = new int[2];
                }
                this.chartPos[0] = arrayOfInt[0];
                this.chartPos[1] = arrayOfInt[1];
            }
        }
    }

    // RK value: the low two bits select the encoding
    public Object decodeRkValue(long paramLong) {
        double d2;
        byte b = (byte) (int) (paramLong & 0x3);
        switch (b) {
            case 0:
                d2 = Double.longBitsToDouble(paramLong << 32);
                break;
            case 1:
                d2 = Double.longBitsToDouble((paramLong & ~3L) << 32) / 100.0D;
                break;
            case 2:
                d2 = (paramLong & ~3L) >> 2;
                break;
            case 3:
                d2 = ((paramLong & ~3L) >> 2) / 100.0D;
                break;
            default:
                return null;
        }

        long l = (long) d2;
        return l == d2 ? (Object) cacheLong(l) : cacheDouble(d2);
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
    public boolean buildFilePart(int paramInt) {
        if ((this.savedStream == null) || (this.sheetCache == null) || (this.sheetCache.get(paramInt) == null) ||
                (((Boolean) this.pendingCache.get(paramInt)).booleanValue() == false)) return false;

        this.stream = this.savedStream;
        this.pendingCache.put(paramInt, Boolean.FALSE);
        try {
            this.stream.seek(((Integer) this.offsetCache.get(paramInt)).intValue());
            int i = this.stream.readUShort();
            this.stream.readUShort();
            if (i != 133) return false;
            int j = this.stream.getPosition();
            int k = this.stream.getLength();
            DoorsWorkbook localEMOTable = this.workbook.getParent();
            Worksheet localObject1 = (Worksheet) this.sheetCache.get(paramInt);
            if (localObject1 == null) return false;
            long l = this.stream.readUnsignedInt();
            this.stream.seekRelative(1);
            int m = this.stream.readUByte();
            if (l < k) this.stream.seek((int) l);
            else {
                this.stream.seek(j);
            }
            if (this.cellReader != null) this.cellReader.setStream(this.stream);
            if ((m == 0) || (m == 2))
                readSheetChart(localObject1, j, this.compoundFile, this.viewMode, this.workbook.getSheetVector().indexOf(localObject1));
            else {
                setupChartData(this.workbook, localObject1.getAuxSheet(), false);
            }

            this.workbook.setFCFlag(5);
            localObject1.setRecoverFlag(false);
            adjustDataToSS(localObject1);
            this.workbook.registerSheetNameID(localObject1);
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
    public void buildPart(int paramInt) throws Exception {
        this.stream = this.compoundFile.getStream("Workbook");
        getShapeManager().loadFrom(this.compoundFile.getStream("Ctls"));
        int i = this.compoundFile.getFileFlags();
        this.loadState = -1;
        readWorkbookHeader(i == 2 ? 2 : paramInt);

        if (this.loadState == 2) {
            this.compoundFile.close();
            return;
        }
        this.stream.getLength();

        openBook(paramInt, this.compoundFile, false);
        if (this.workbook == null) return;

        this.stream = this.compoundFile.getStream("Revision Log");
        if (this.stream != null) {
            try {
                readRevisionLog(this.stream);
            } catch (Exception localException2) {
            }
        }
        if (paramInt == 1) {
            if (i == 2) {
                DoorsWorkbook localEMOTable = this.workbook.getParent();
                localEMOTable.setProtected(true);
                if (this.loadState != -1) localEMOTable.getMainSave().setUpdated(true);
            } else if (this.loadState == 0) {
                DoorsWorkbook localEMOTable = this.workbook.getParent();
                localEMOTable.getMainSave().setUpdated(true);
                localEMOTable.setProtected(true);
            } else if (this.loadState == 1) {
                DoorsWorkbook localEMOTable = this.workbook.getParent();
                localEMOTable.getMainSave().setUpdated(true);
            }
            SummaryInfoReader localDocumentSummaryInfo = new SummaryInfoReader(this.workbook.getParent());
            this.stream = this.compoundFile.getStream("\u0005DocumentSummaryInformation");
            if (this.stream != null) localDocumentSummaryInfo.read(this.stream, 0, 1);
            this.stream = this.compoundFile.getStream("\u0005SummaryInformation");
            if (this.stream != null) {
                localDocumentSummaryInfo.read(this.stream, 1, 1);
                this.stream.close();
                this.stream = null;
            }
            localDocumentSummaryInfo.finish();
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

    public LayoutEngine applyFontFormat(int paramInt, LayoutEngine attribute, boolean paramBoolean) {
        if (paramInt >= 4) paramInt--;

        attribute.reset();
        if (paramInt >= this.fontAttrs.size()) return attribute;

        int[] arrayOfInt = this.fontAttrs.elementAt(paramInt);
        float f = arrayOfInt[0] / 20.0F;
        if (f > 0.0F) {
            float f1 = f - 12.0F;
            if ((f1 > 0.001D) || (f1 < 0.0F) || (paramBoolean)) {
                attribute.setFontSize(FontSizeUtils.toFontSize(f));
            }
        }
        if (arrayOfInt[1] == 1) attribute.setItalic(true);
        if (arrayOfInt[2] == 1) attribute.setStrikeType(1);
        else {
            attribute.setStrikeType(0);
        }
        int i = arrayOfInt[3];
        Color localObject;
        if ((i > 7) && (i < 64)) {
            localObject = this.backColors[i];
            attribute.setFontColor(localObject);
        } else if ((i > 0) && (i < 8)) {
            i += 8;
            localObject = this.backColors[i];
            attribute.setFontColor(localObject);
        }
        if (arrayOfInt[4] == 700) attribute.setBold(true);
        if ((arrayOfInt[5] == 1) || (arrayOfInt[5] == 2)) attribute.setScriptType(arrayOfInt[5]);
        if ((arrayOfInt[6] == 1) || (arrayOfInt[6] == 33)) {
            attribute.setUnderlineType(2);
            if ((i > 7) && (i < 64)) {
                localObject = this.backColors[i];
                attribute.setUnderlineColor(localObject);
            }
        } else if ((arrayOfInt[6] == 2) || (arrayOfInt[6] == 34)) {
            attribute.setUnderlineType(3);
            if ((i > 7) && (i < 64)) {
                localObject = this.backColors[i];
                attribute.setUnderlineColor(localObject);
            }
        }
        String str3 = this.fontNames.elementAt(paramInt);
        if (FontMetricsUtil.isAsianFont(str3)) {
            attribute.setAlternateFontName(str3);
        }
        attribute.setFontName(str3);
        if (("Symbol".equals(str3)) || ("Webdings".equals(str3)) || ("Wingdings".equals(str3)) || ("Wingdings 2".equals(str3)) || (
                "Wingdings 3".equals(str3))) {
            attribute.setSymbolFontName(str3);
        }
        return attribute;
    }

    public Double cacheDouble(double value) {
        Double localDouble = this.doubleCache.get(value);
        if (localDouble == null) {
            localDouble = value;
            this.doubleCache.put(localDouble, localDouble);
        }
        return localDouble;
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

    public TextAttribute2 buildFont(int paramInt) {
        if (paramInt > 4) paramInt--;
        String str = null;
        if (this.fontNames.size() > paramInt) {
            str = this.fontNames.elementAt(paramInt);
        }

        TextAttribute2 localXTextAttributeSet = null;
        if (str != null) {
            localXTextAttributeSet = new TextAttribute2();
            if (FontFileParseKit.isFallbackFamily(str)) {
                localXTextAttributeSet.setFallbackName(str);
                localXTextAttributeSet.setFallbackSet(true);
            }
            localXTextAttributeSet.setFontNameSet(true);
            localXTextAttributeSet.setFontName(str);
        }

        int[] arrayOfInt = null;
        if (this.fontAttrs.size() > paramInt) {
            arrayOfInt = this.fontAttrs.elementAt(paramInt);
        }
        if (arrayOfInt == null) return localXTextAttributeSet;
        Color localObject1 = null;
        if (localXTextAttributeSet == null) {
            localXTextAttributeSet = new TextAttribute2();
        }
        byte localObject2 = 0;
        if (arrayOfInt[1] == 1) localObject2 = (byte) (localObject2 | 0x2);
        if (arrayOfInt[4] == 700) localObject2 = (byte) (localObject2 | 0x1);
        if (localObject2 != 0) {
            localXTextAttributeSet.setFontStyle(localObject2);
            localXTextAttributeSet.setFontStyleSet(true);
        }
        float f = arrayOfInt[0] / 20.0F;
        if (Math.abs(f - localXTextAttributeSet.getSizeValue()) > 0.001) {
            localXTextAttributeSet.setFontSize(FontSizeUtils.toFontSize(f));
            localXTextAttributeSet.setFontSizeSet(true);
        }
        int j = 0;
        if ((arrayOfInt[3] > 7) && (arrayOfInt[3] < 64)) j = arrayOfInt[3];
        else if ((arrayOfInt[3] > 0) && (arrayOfInt[3] < 8)) j = arrayOfInt[3] + 8;

        Color localColor = this.backColors[j];
        if ((j > 7) && (localColor != null) && (localColor != localXTextAttributeSet.getFillColor())) {
            localXTextAttributeSet.setColor(localColor);
            localXTextAttributeSet.setColorSet(true);
            localObject1 = localColor;
        }
        int i = -1;
        if ((arrayOfInt[6] == 1) || (arrayOfInt[6] == 33)) i = 2;
        else if ((arrayOfInt[6] == 2) || (arrayOfInt[6] == 34)) i = 3;

        if (i != -1) {
            localXTextAttributeSet.setUnderlineStyle(i);
            localXTextAttributeSet.setUnderlineStyleSet(true);
            if (localObject1 != null) {
                localXTextAttributeSet.setUnderlineColor(localObject1);
                localXTextAttributeSet.setUnderlineColorSet(true);
            }
        }
        if (arrayOfInt[2] == 1) {
            localXTextAttributeSet.setUnderline((byte) 2);
            localXTextAttributeSet.setUnderlineSet(true);
        }
        if (arrayOfInt[5] == 1) {
            localXTextAttributeSet.setSuperscript((byte) 2);
            localXTextAttributeSet.setSuperscriptSet(true);
        } else if (arrayOfInt[5] == 2) {
            localXTextAttributeSet.setSubscript((byte) 2);
            localXTextAttributeSet.setSubscriptSet(true);
        }
        return localXTextAttributeSet;
    }

    public Long cacheLong(long value) {
        Long localLong = this.longCache.get(value);
        if (localLong == null) {
            localLong = value;
            this.longCache.put(localLong, localLong);
        }
        return localLong;
    }

    public String lookupFontName(String paramString) {
        try {
            String str = this.fontNameMap.get(paramString);
            if (str != null) return str;
            if ((this.props != null) && (this.props.getProperty(paramString) != null)) {
                return FontSizeUtils.normalizeFormat(this.props.getProperty(paramString));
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
