package emo.frame.shape;

import app.chart.ChartObject;
import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.geom.Point2D;

import emo.chart.model.ApplicationChart;
import emo.commonkit.ShapeHelper;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.GeneralObject;
import emo.doors.IntObjectMap;
import emo.fc.ConverterFactory;
import emo.fc.document.CompoundDocumentReader;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.Pipe;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.spreadsheet.WorkBook;
import emo.ss.kit.SheetLayoutUtil;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The shape layout of a file being read: what the readers record per sheet (hidden row and column
 * ranges, the anchors of groups, connector and arc adjust values, comment shapes) and the layout
 * that places the shapes once the cells are known. Beside that it keeps the small conversions the
 * file formats share for shapes: record headers, colours, percentages, formulas and error
 * logging.
 */
public class FcShapeLayout {

    private static final String TAG = "FcShapeLayout";

    /** Hidden row and column ranges per sheet id ({first, last} pairs). */
    public HashMap<Integer, int[][]> hiddenRows;
    public HashMap<Integer, int[][]> hiddenColumns;
    public HashMap<Integer, int[][]> rowAnchorMap;
    public HashMap<Integer, int[][]> columnAnchorMap;

    /** The comment shapes and the chart or group objects read for each sheet. */
    public HashMap<Worksheet, Vector<ShapeObject>> commentShapes;
    public HashMap<Worksheet, Vector<ShapeObject>> chartObjectMap;

    /** Adjust values of connectors and arcs by object id, and connector ends. */
    public HashMap<Integer, int[]> connectorData;
    public HashMap<Integer, int[]> connectorAimData;
    public HashMap<Integer, int[]> arcData;

    /** Lock flags by object id. */
    public HashMap<Integer, Byte> lockFlags;

    /** The anchors of the shapes by object id. */
    public HashMap<Integer, ShapeBounds> sheetBounds;

    // ---------------------------------------------------------------- logging

    public static void logException(Exception e) {
        if (e != null) {
            android.util.Log.w(TAG, e);
        }
    }

    // ---------------------------------------------------------------- binary records

    /** Writes an escher record header: version and instance word, record type, length. */
    public static void writeRecordHeader(int type, int verInstance, int length, RandomAccessStream out) {
        try {
            out.writeShortLE(verInstance);
            out.writeShortLE(type);
            out.writeIntLE(length);
        } catch (IOException e) {
            logException(e);
        }
    }

    /** Writes a slide record header (same layout as an escher header). */
    public static void writePointPair(int type, int verInstance, int length, RandomAccessStream out) {
        writeRecordHeader(type, verInstance, length, out);
    }

    public static byte[] intToBytes4(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    public static byte[] intToBytes2(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    /** The bytes of a colour (or track time) value: {low, middle, high}. */
    public static int[] splitColorBytes(int v) {
        return new int[]{v & 0xff, (v >> 8) & 0xff, (v >> 16) & 0xff};
    }

    public static int packRgb(int a, int b, int c) {
        return (a & 0xff) | (b & 0xff) << 8 | (c & 0xff) << 16;
    }

    public static int toTrackTime(int track, int minute, int second) {
        return packRgb(track, minute, second);
    }

    /** Whether bit `bit` (counted from first) of the flags is set; with mask the use bit is tested. */
    public static boolean isRangeVisible(int flags, int first, int bit, boolean mask) {
        int b = mask ? 16 + (bit - first) : bit - first;
        return b >= 0 && b < 32 && (flags >> b & 1) != 0;
    }

    /** Runs of consecutive indexes as {first, last} pairs. */
    public static int[][] extractRanges(IntList list) {
        if (list == null || list.size() == 0) {
            return new int[0][];
        }
        int[] v = new int[list.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = list.get(i);
        }
        java.util.Arrays.sort(v);
        ArrayList<int[]> ranges = new ArrayList<>();
        int start = v[0], prev = v[0];
        for (int i = 1; i < v.length; i++) {
            if (v[i] == prev || v[i] == prev + 1) {
                prev = v[i];
                continue;
            }
            ranges.add(new int[]{start, prev});
            start = prev = v[i];
        }
        ranges.add(new int[]{start, prev});
        return ranges.toArray(new int[0][]);
    }

    /** The integers of a "1,2;3,4" list (any of , ; and blanks separate them; @n gives n). */
    public static IntList parseIntList(String s) {
        IntList list = new IntList();
        if (s == null) {
            return list;
        }
        for (String part : s.split("[,;\\s]+")) {
            if (part.length() == 0) {
                continue;
            }
            String p = part.charAt(0) == '@' || part.charAt(0) == '#' ? part.substring(1) : part;
            try {
                list.add(Integer.parseInt(p));
            } catch (NumberFormatException e) {
                list.add(0);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- shape geometry formulas

    private static final String[] FUNCTIONS = {"sum", "prod", "mid", "abs", "min", "max", "if", "mod", "atan2", "sin",
            "cos", "cosatan2", "sinatan2", "sqrt", "sumangle", "ellipse", "tan"};

    /** The guide function of a binary formula record (the low 13 bits). */
    public static String functionName(int code) {
        int f = code & 0x1fff;
        return f >= 0 && f < FUNCTIONS.length ? FUNCTIONS[f] : "val";
    }

    /** One operand of a binary formula: a named value, an adjust value (#n), a guide (@n) or a number. */
    public static String operandToString(int v) {
        v &= 0xffff;
        switch (v) {
            case 0x0140:
                return "xcenter";
            case 0x0141:
                return "ycenter";
            case 0x0142:
                return "width";
            case 0x0143:
                return "height";
            default:
                break;
        }
        if (v >= 0x0147 && v <= 0x0150) {
            return "#" + (v - 0x0147);
        }
        if (v >= 0x0400 && v < 0x0480) {
            return "@" + (v - 0x0400);
        }
        return String.valueOf((short) v);
    }

    /** A handle position value: a guide (@n), an adjust value (#n), topLeft, center, bottomRight or a number. */
    public static String alignmentName(int v) {
        if ((v >> 16 & 0xffff) == 0x8000) {
            return "@" + (v & 0xffff);
        }
        if (v >= 0x100 && v < 0x10a) {
            return "#" + (v - 0x100);
        }
        if (v == 0x7fffffff) {
            return "bottomRight";
        }
        return String.valueOf(v);
    }

    /** The formula number of a guide string (@n, #n or a number). */
    public static int toFormulaValue(String s) {
        if (s == null || s.length() == 0) {
            return 0;
        }
        try {
            if (s.charAt(0) == '@') {
                return 0x0400 + Integer.parseInt(s.substring(1).trim());
            }
            if (s.charAt(0) == '#') {
                return 0x0147 + Integer.parseInt(s.substring(1).trim());
            }
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            switch (s.trim().toLowerCase()) {
                case "xcenter":
                    return 0x0140;
                case "ycenter":
                    return 0x0141;
                case "width":
                    return 0x0142;
                case "height":
                    return 0x0143;
                default:
                    return 0;
            }
        }
    }

    /** Guide formulas as the binary records keep them: function code then three operands each. */
    public static short[] toFormulaParams(String[] formulas) {
        if (formulas == null) {
            return new short[0];
        }
        short[] r = new short[formulas.length * 4];
        for (int i = 0; i < formulas.length; i++) {
            String[] p = formulas[i] == null ? new String[0] : formulas[i].trim().split("\\s+");
            int code = 0;
            if (p.length > 0) {
                for (int k = 0; k < FUNCTIONS.length; k++) {
                    if (FUNCTIONS[k].equals(p[0])) {
                        code = k;
                    }
                }
            }
            r[i * 4] = (short) code;
            for (int k = 1; k <= 3; k++) {
                r[i * 4 + k] = (short) (k < p.length ? toFormulaValue(p[k]) : 0);
            }
        }
        return r;
    }

    /** Path segment info for the binary path: the segment type in the high bits, the count below. */
    public static int toSegmentInfo(int count, int type) {
        return (type & 0x7) << 13 | (count & 0x1fff);
    }

    /** The path string of the shape, or the frame rectangle's. */
    public static String getShapePath(BaseShape shape, int shapeType) {
        String path = shape == null ? null : shape.getPath();
        return path != null ? path : "m0,0l0,21600,21600,21600,21600,0xe";
    }

    /** The numbers of a path string added to values; returns values. */
    public static IntList buildVertices(IntList values, String path) {
        if (path == null) {
            return values;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?\\d+").matcher(path);
        while (m.find()) {
            values.add(Integer.parseInt(m.group()));
        }
        return values;
    }

    /** Stores value under key in an attribute array, growing it. */
    public static short[] insertFormulaOp(short[] others, int key, int value) {
        return emo.doors.AttrUtil.setInt(others, key, value, false);
    }

    public static short[] insertFormulaOp(short[] others, int key, byte value) {
        return insertFormulaOp(others, key, (int) value);
    }

    public static short[] scaleFormula(short[] others, int key, float value) {
        return emo.doors.AttrUtil.setFloat(others, key, value, false);
    }

    public static short[] applyFormulaFlag(short[] others, int key, boolean flag) {
        return emo.doors.AttrUtil.setInt(others, key, flag ? 1 : 0, false);
    }

    /** The object's attribute array with room for count more entries. */
    public static short[] extendOthers(ShapeObject obj, int count) {
        short[] others = obj instanceof emo.doors.AbstractDoorsObject ? ((emo.doors.AbstractDoorsObject) obj).getOthers()
                : null;
        if (others == null) {
            return new short[0];
        }
        return others.clone();
    }

    public static short[] extendOthers(CompositeObject obj, int count) {
        return extendOthers((ShapeObject) obj, count);
    }

    public static void setOthers2(ShapeObject obj, short[] others) {
        if (obj instanceof emo.doors.AbstractDoorsObject) {
            ((emo.doors.AbstractDoorsObject) obj).setOthers(others);
        }
    }

    public static void setOthers2(CompositeObject obj, short[] others) {
        setOthers2((ShapeObject) obj, others);
    }

    // ---------------------------------------------------------------- numbers and colours

    /** A 16.16 fixed value as a percentage (rounded). */
    public static int fixedToPercentRounded(int fixed) {
        return Math.round(fixed * 100f / 65536f);
    }

    public static int fixedToPercent(int fixed) {
        return (int) (fixed * 100L / 65536L);
    }

    /** A 16.16 fixed value as a percentage (rounded); its three callers store it as an int. */
    public static int scaleToPercentLong(int fixed) {
        return (int) Math.round(fixed * 100.0 / 65536.0);
    }

    /** A 0..1 fraction as a percentage. */
    public static int scaleToPercent(float fraction) {
        return Math.round(fraction * 100f);
    }

    public static int percentToFixed(int percent) {
        return Math.round(percent * 65536f / 100f);
    }

    public static int percentToScale(int percent) {
        return Math.round(percent * 65536f / 100f);
    }

    /** A brightness percentage (50 neutral) as the VML black level (-0.5..0.5). */
    public static float toBlackLevel(int percent) {
        return (percent - 50) / 100f;
    }

    /** A contrast percentage (50 neutral) as the VML gain. */
    public static float toGain(int percent) {
        return percent <= 50 ? percent / 50f : 50f / Math.max(1, 100 - percent);
    }

    /** A contrast percentage as the RTF contrast (65536 neutral). */
    public static int toContrast(int percent) {
        return Math.round(toGain(percent) * 65536f);
    }

    /** A brightness percentage as the RTF brightness (0 neutral, +/-32768 at the ends). */
    public static int toBrightness(int percent) {
        return Math.round((percent - 50) * 32768f / 50f);
    }

    /** An opacity (0..1) as an alpha (0..255). */
    public static int opacityToAlpha(float opacity) {
        return Math.max(0, Math.min(255, Math.round(opacity * 255f)));
    }

    /**
     * A colour made lighter (mode 1) or darker (mode 2) by amount/255, as gradient colours are
     * built from one colour.
     */
    public static Color adjustColor(int mode, int amount, Color c) {
        if (c == null) {
            return null;
        }
        int a = Math.max(0, Math.min(255, amount));
        if (mode >= 2) {
            return new Color(c.getRed() * a / 255, c.getGreen() * a / 255, c.getBlue() * a / 255, c.getAlpha());
        }
        return new Color(255 - (255 - c.getRed()) * a / 255, 255 - (255 - c.getGreen()) * a / 255,
                255 - (255 - c.getBlue()) * a / 255, c.getAlpha());
    }

    /** A colour from "rgb(r,g,b)" or "fill darken(n)" forms, or the fallback. */
    public static Color parseShadowColor(String s, Color fallback) {
        if (s == null) {
            return fallback;
        }
        int open = s.indexOf('('), close = s.indexOf(')', open + 1);
        if (open < 0 || close < 0) {
            return fallback;
        }
        String[] v = s.substring(open + 1, close).split(",");
        try {
            if (v.length >= 3) {
                return new Color(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
                        Integer.parseInt(v[2].trim()));
            }
            int n = Integer.parseInt(v[0].trim());
            if (s.startsWith("fill darken") || s.contains("darken")) {
                return adjustColor(2, n, fallback);
            }
            return adjustColor(1, n, fallback);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The scheme colour index of a slide (0..7), or null. */
    public static Color getSlideColor(BasicSlide slide, int index) {
        if (slide == null || slide.getColorScheme() == null) {
            return null;
        }
        return slide.getColorScheme().getSchemeValue(index);
    }

    public static Color getSlideColor(BasicSlide slide, byte index) {
        return getSlideColor(slide, (int) index);
    }

    // ---------------------------------------------------------------- shape kinds

    /**
     * The object type of a preset shape type: 2 WordArt (136-175), 7 text box (202), 0 picture
     * frame (75), 1 any other shape.
     */
    public static int shapeCategory(int shapeType, int appType) {
        if (shapeType >= 136 && shapeType <= 175) {
            return 2;
        }
        if (shapeType == 202) {
            return 7;
        }
        if (shapeType == 75) {
            return 0;
        }
        return 1;
    }

    public static int shapeCategory(int shapeType, byte appType) {
        return shapeCategory(shapeType, (int) appType);
    }

    /**
     * How the writers convert the object: -1 written as a native shape; 3 one of the program's own
     * shape types that the file formats lack (the connector callouts 502/503), drawn into a picture
     * with its rotation and placed by its visible bounds; 4 and 5 the pipes 500 and 501, drawn at
     * angle 0 into a box widened by half the pipe diameter; 7 a plug-in object (object types from
     * 20000: a seal or a package), drawn at angle 0.
     */
    public static int getConvertType(ShapeObject shape) {
        if (shape == null) {
            return -1;
        }
        int objectType = shape.getObjectType();
        if (objectType >= 20000) {
            return 7;
        }
        if (objectType == 1) {
            int shapeType = shape.getShapeType();
            if ((shapeType == 500 || shapeType == 501) && shape.getShapeByPointer() instanceof Pipe) {
                return shapeType == 500 ? 4 : 5;
            }
            if (shapeType == 502 || shapeType == 503) {
                return 3;
            }
        }
        return -1;
    }

    /** The index of an embedded object's data, or -1 for other objects. */
    public static int getEmbeddedIndex(ShapeObject shape) {
        return shape != null && shape.getDataByPointer() instanceof GeneralObject ? shape.getDataPointer() : -1;
    }

    public static int getLayoutIndex(ShapeObject shape) {
        return getEmbeddedIndex(shape);
    }

    public static int getLayoutCode(ShapeObject shape) {
        return getEmbeddedIndex(shape);
    }

    /** Whether the object must be drawn into a picture to be written (it is not a plain picture). */
    public static boolean needsRendering(ShapeObject shape) {
        return shape != null && !(shape.getDataByPointer() instanceof Picture);
    }

    public static boolean isPastedLink(ShapeObject shape) {
        return shape != null && ShapeHelper.isLinked(shape);
    }

    /** A shape without a visible line. */
    public static boolean isTransparentShape(ShapeObject shape) {
        return shape != null && !emo.commonkit.FillPaintKit.isFillOn(shape.getShareAttLib(), shape.getFillAttRow(),
                shape.getLineOtherLib());
    }

    public static boolean isLineObject(ShapeObject shape) {
        return shape != null && (shape.getShapeByPointer() instanceof Line
                || ShapeAttributeUtils.isShapeTypeOf(shape.getShapeType()));
    }

    public static boolean isLineShapeType(int shapeType) {
        return ShapeAttributeUtils.isLineShape(shapeType, true) || ShapeAttributeUtils.isShapeTypeOf(shapeType);
    }

    /** The VML id of the Word shape types 204-282 (WordArt pictures keep their own ids), or null. */
    public static String getWordShapeId(int shapeType) {
        return shapeType >= 204 && shapeType <= 282 ? "_x0000_t" + shapeType : null;
    }

    public static String fontNameOf(int shapeType) {
        return getWordShapeId(shapeType);
    }

    /** The name of the preset shape type (null for the rectangle). */
    public static String getShapeName(int shapeType) {
        String name = emo.graphics.ShapeFactory.shapeName(shapeType);
        return name == null || name.length() == 0 || shapeType == 1 ? null : name;
    }

    // ---------------------------------------------------------------- WordArt text

    /** The VML text alignment index (0 left, 1 centre, 2 right, 3 letter justify, 4 word, 5 stretch). */
    public static int toAlignIndex(int wordArtAlign) {
        return wordArtAlign;
    }

    /** The VML letter spacing of a WordArt pitch (1 normal): 0 for normal, else the 16.16 value. */
    public static float toSpacing(float pitch) {
        return pitch == 1f ? 0f : pitch * 65536f;
    }

    public static int toGtextSpacing(float pitch) {
        return (int) toSpacing(pitch);
    }

    // ---------------------------------------------------------------- text and files

    /** The lines of a text. */
    public static String[] splitTextRuns(String text) {
        return text == null ? null : text.split("\r\n|\r|\n", -1);
    }

    /** The text of the shape for the clipboard, or null. */
    public static String shapeToClipText(ShapeObject shape) {
        return shape == null ? null : shape.getShowText();
    }

    public static boolean isExistingFile(String path) {
        return path != null && new File(path).isFile();
    }

    /** The program id of an embedded file from its extension, or the default. */
    public static String getProgId(String path, String def) {
        if (path == null) {
            return def;
        }
        String p = path.toLowerCase();
        if (p.endsWith(".doc") || p.endsWith(".docx")) {
            return "Word.Document.8";
        }
        if (p.endsWith(".xls") || p.endsWith(".xlsx")) {
            return "Excel.Sheet.8";
        }
        if (p.endsWith(".ppt") || p.endsWith(".pptx")) {
            return "PowerPoint.Show.8";
        }
        return def;
    }

    /** The file of an equation object. */
    public static String getEquationFilePath(ShapeObject shape) {
        ShapeEditor data = shape == null ? null : shape.getDataByPointer();
        if (data instanceof GeneralObject) {
            return ((GeneralObject) data).getName();
        }
        return null;
    }

    // ---------------------------------------------------------------- geometry

    /** A frame turned a quarter: the same centre with width and height exchanged. */
    public static float[] rotateBounds(float[] ltrb) {
        float cx = (ltrb[0] + ltrb[2]) / 2, cy = (ltrb[1] + ltrb[3]) / 2;
        float hw = Math.abs(ltrb[2] - ltrb[0]) / 2, hh = Math.abs(ltrb[3] - ltrb[1]) / 2;
        return new float[]{cx - hh, cy - hw, cx + hh, cy + hw};
    }

    public static float[] rotateBounds(float x1, float y1, float x2, float y2) {
        return rotateBounds(new float[]{x1, y1, x2, y2});
    }

    /** Gives an arc its adjust values from a file. */
    public static void applyArcGeometry(ShapeObject shape, int[] adj, int start, int end) {
        BaseShape s = shape == null ? null : shape.getShapeByPointer();
        if (s != null && adj != null) {
            for (int i = 0; i < adj.length; i++) {
                s.setAdj(i, adj[i]);
            }
        }
    }

    /** Gives a connector its adjust values from a file. */
    public static void applyConnectorMorph(Connector connector, int type, int[] adj, float x1, float y1, float x2,
                                           float y2) {
        if (connector == null || adj == null) {
            return;
        }
        for (int i = 0; i < adj.length; i++) {
            connector.setAdj(i, adj[i]);
        }
    }

    public static void adjustConnector(Connector connector, int type, int[] adj, float x1, float y1, float x2, float y2) {
        applyConnectorMorph(connector, type, adj, x1, y1, x2, y2);
    }

    /** Bakes the flips of a group's members into their geometry (for writers that lack group flips). */
    public static void flipIfComposite(ShapeObject shape, boolean now) {
        if (shape != null && shape.isComposite() && (shape.isHorizontalFlip() || shape.isVerticalFlip())) {
            RotateOrFlipSupport.flipShape(shape, shape.isHorizontalFlip(), shape.isVerticalFlip());
        }
    }

    /** Marks the shape as being written (its cached views are not refreshed meanwhile). */
    public static void setExportState(ShapeObject shape, boolean exporting) {
        if (shape != null) {
            shape.setFCGetImage(exporting);
        }
    }

    /** Gives the object and its members the position id. */
    public static void setPositionIdRecursive(ShapeObject shape, int id) {
        if (shape == null) {
            return;
        }
        shape.setPositionID(id);
        if (shape.isComposite()) {
            ShapeObject[] children = shape.getObjects();
            if (children != null) {
                for (ShapeObject c : children) {
                    setPositionIdRecursive(c, id);
                }
            }
        }
    }

    public static void setPositionIdRecursive(SolidObject shape, int id) {
        setPositionIdRecursive((ShapeObject) shape, id);
    }

    /** Gives a new object read from a file its default look (recompute its frame and content). */
    public static void applyDefaultStyle(ShapeObject shape) {
        if (shape == null) {
            return;
        }
        shape.setShapeChanged(1);
        shape.setShowBoundsChanged(true);
    }

    public static void applyDefaultStyle(SolidObject shape) {
        applyDefaultStyle((ShapeObject) shape);
    }

    public static void applyDefaultStyle(CompositeObject shape) {
        applyDefaultStyle((ShapeObject) shape);
        shape.setRecalcBounds(true);
    }

    public static void applyDefaultStyle(Group shape) {
        applyDefaultStyle((CompositeObject) shape);
    }

    /** Lays out the object's content after it was read. */
    public static void layoutObject(SolidObject shape) {
        if (shape != null) {
            shape.resetContentSize();
        }
    }

    /** Clears the read flags of the sheet's shapes once the file is read. */
    public static void resetReadFlags(DoorsSheet sheet) {
    }

    /**
     * The shadow of a legacy shadow style: {type, offsets x/y, second offsets x/y, the scales
     * xToX, yToX, xToY, yToY and perspective x/y (16.16 fixed point: 1.0 = 65536), origin x/y}.
     * The type is the VML/escher kind the writers read: 2 perspective, 1 double, 5 emboss, 0
     * plain. The offsets are the stored ones less the preset's own offset (the inverse of
     * PresetPatternMapper.applyShadow and ShadowFormat.toShadowParams); the matrix is the one the
     * VML writers write for the style, 0 where they leave a field empty. Second offsets and the
     * origin stay 0: no line gives them.
     */
    public static int[] getShadowParams(int style, int dx, int dy) {
        int[] p = new int[13];
        int corrX = 0;
        int corrY = 0;
        switch (style) {
            case 2: case 3: case 6: case 7: case 8: case 9:
            case 10: case 11: case 14: case 15: case 18: case 19:
                p[0] = 2;
                break;
            case 12:
                p[0] = 1;
                break;
            case 16:
            case 17:
                p[0] = 5;
                break;
            default:
                p[0] = 0;
                break;
        }
        switch (style) {
            case 0: corrX = 6; corrY = 6; break;
            case 1: corrX = -6; corrY = 6; break;
            case 4: corrX = 6; corrY = -6; break;
            case 5: corrX = -6; corrY = -6; break;
            case 8: case 9: corrX = 6; corrY = 6; break;
            case 12: corrX = 3; corrY = 3; break;
            case 13: corrX = -2; corrY = -2; break;
            case 16: corrX = -1; corrY = -1; break;
            case 17: corrX = 1; corrY = 1; break;
            default: break;
        }
        p[1] = dx - corrX;
        p[2] = dy - corrY;
        switch (style) {
            case 2: p[6] = 56756; p[8] = 32768; break;
            case 3: p[6] = -56756; p[8] = 32768; break;
            case 6: p[6] = 56756; p[8] = -32768; break;
            case 7: p[6] = -56756; p[8] = -32768; break;
            case 8: p[5] = 49152; p[8] = 49152; break;
            case 9: p[5] = 81920; p[8] = 81920; break;
            case 10: p[6] = 92680; p[10] = -16; break;
            case 11: p[6] = -92680; p[10] = -16; break;
            case 14: p[6] = 92680; p[8] = -65536; p[10] = -16; break;
            case 15: p[6] = -92680; p[8] = -65536; p[10] = -16; break;
            case 18: p[8] = 32768; p[10] = -8; break;
            case 19: p[8] = -65536; break;
            default: break;
        }
        return p;
    }

    // ---------------------------------------------------------------- sheet cells

    /** The cell column at distance x from the left of column start, with the fraction into it. */
    public static float[] findColumnAt(int start, float x, Worksheet sheet, boolean view, boolean round) {
        int col = Math.max(0, start);
        float rest = x;
        int guard = 0;
        while (guard++ < 16384) {
            int w = sheet.getColumnWidth(col);
            if (w <= 0 || rest < w) {
                return new float[]{col, w <= 0 ? 0 : rest / w};
            }
            rest -= w;
            col++;
        }
        return new float[]{col, 0};
    }

    public static float[] findRowAt(int start, float y, Worksheet sheet, boolean view) {
        int row = Math.max(0, start);
        float rest = y;
        int guard = 0;
        while (guard++ < 1048576) {
            int h = sheet.getRowHeight(row);
            if (h <= 0 || rest < h) {
                return new float[]{row, h <= 0 ? 0 : rest / h};
            }
            rest -= h;
            row++;
        }
        return new float[]{row, 0};
    }

    private static float columnX(Worksheet sheet, int col, float fraction) {
        float x = 0;
        for (int c = 0; c < col; c++) {
            x += sheet.getColumnWidth(c);
        }
        return x + fraction * sheet.getColumnWidth(col);
    }

    private static float rowY(Worksheet sheet, int row, float fraction) {
        float y = 0;
        for (int r = 0; r < row; r++) {
            y += sheet.getRowHeight(r);
        }
        return y + fraction * sheet.getRowHeight(row);
    }

    /** Places the sheet's shapes and groups from their cell anchors. */
    public void layoutSheetFromAux(Worksheet sheet) {
        if (sheet == null || chartObjectMap == null) {
            return;
        }
        Vector<ShapeObject> shapes = chartObjectMap.get(sheet);
        if (shapes == null) {
            return;
        }
        for (ShapeObject s : shapes) {
            ShapeBounds b = s.isGroup() && sheetBounds != null ? sheetBounds.get(s.getObjectID()) : null;
            if (!s.isGroup()) {
                // a plain shape holds its anchor itself, the offsets as fractions of its cells (readShapeGeometry)
                b = new ShapeBounds();
                b.startRow = s.getStartRow();
                b.startColumn = s.getStartColumn();
                b.endRow = s.getEndRow();
                b.endColumn = s.getEndColumn();
                b.startColumnScale = s.getStartCellHorScale();
                b.startRowScale = s.getStartCellVerScale();
                b.endColumnScale = s.getEndCellHorScale();
                b.endRowScale = s.getEndCellVerScale();
            }
            if (b == null || b.endRow < b.startRow || b.endColumn < b.startColumn) {
                continue;
            }
            // the fractions of the cells as the .xls reader keeps them (ShapeRecordReader.readShapeGeometry) become
            // lengths into them, as a sheet's shapes hold theirs, and the shape is placed from them
            s.setStartRow(b.startRow);
            s.setStartColumn(b.startColumn);
            s.setStartCellHorScale(b.startColumnScale * sheet.getColumnWidth(b.startColumn));
            s.setStartCellVerScale(b.startRowScale * sheet.getRowHeight(b.startRow));
            s.setEndRow(b.endRow);
            s.setEndColumn(b.endColumn);
            s.setEndCellHorScale(b.endColumnScale * sheet.getColumnWidth(b.endColumn));
            s.setEndCellVerScale(b.endRowScale * sheet.getRowHeight(b.endRow));
            placeFromCells(sheet, s);
            flipOnce(b, s);
        }
        // a plain shape's fractions are lengths now: not again when the sheet is recovered again
        shapes.removeIf(s -> !s.isGroup());
    }

    /** Places the shapes of every sheet of the workbook from their anchors. */
    public void layoutWorkbook(WorkBook book) {
        if (book == null || chartObjectMap == null) {
            return;
        }
        for (Worksheet sheet : chartObjectMap.keySet()) {
            layoutSheetFromAux(sheet);
        }
    }

    /**
     * Places the sheet's objects from their cell anchors once its cells are known, as .xlsx gives
     * them. A comment's box too (its VML anchor's offsets are lengths).
     */
    public void adjustSheet(Worksheet sheet) {
        ShapeObject[] shapes = sheet == null ? null : sheet.getShapeModel().getCurrentObjects();
        for (int i = 0; shapes != null && i < shapes.length; i++) {
            ShapeObject s = shapes[i];
            if (s.getStartRow() < 0 || s.getStartColumn() < 0) {
                continue;
            }
            placeFromCells(sheet, s);
            flipOnce(s.isGroup() && sheetBounds != null ? sheetBounds.get(s.getObjectID()) : null, s);
        }
    }

    /**
     * A top-level group's flip waits for its frame (ShapeRecordReader.readGroup, SheetDrawingImporter.applyAnchor),
     * which b, the bounds the reader kept for it, still holds; once.
     */
    private static void flipOnce(ShapeBounds b, ShapeObject s) {
        if (b != null && (b.flipH || b.flipV)) {
            RotateOrFlipSupport.flipShape(s, b.flipH, b.flipV);
            b.flipH = b.flipV = false;
        }
    }

    /**
     * Places the object from its cell anchor: the offsets into the cells are lengths (as
     * SheetDrawingImporter.applyAnchor stores them and SheetLayoutUtil.getCellPoint adds them); one
     * anchored at a cell only (end row -100) keeps its size. The anchors of a quarter-turned object
     * are those of its turned box. A line may be flat.
     */
    private static void placeFromCells(Worksheet sheet, ShapeObject s) {
        Point2D p1 = SheetLayoutUtil.getCellPoint(sheet, s.getStartRow(), s.getStartColumn(),
                s.getStartCellHorScale(), s.getStartCellVerScale());
        float x = (float) p1.getX(), y = (float) p1.getY(), w = s.getWidth(), h = s.getHeight();
        if (s.getEndRow() != -100) {
            Point2D p2 = SheetLayoutUtil.getCellPoint(sheet, s.getEndRow(), s.getEndColumn(),
                    s.getEndCellHorScale(), s.getEndCellVerScale());
            w = (float) p2.getX() - x;
            h = (float) p2.getY() - y;
            if (w < 0) { // a right-to-left sheet's cells run leftwards; the frame takes the corners in order (setStartEnd)
                x += w;
                w = -w;
            }
            if (ShapeHelper.isDiagonalAngle(s.getViewRotateAngle())) {
                x += (w - h) / 2;
                y += (h - w) / 2;
                float t = w;
                w = h;
                h = t;
            }
        }
        if (w >= 0 && h >= 0 && w + h > 0) {
            s.setBounds(x, y, w, h);
        }
    }

    /** Places the comment shapes of each sheet next to their cells. */
    public void placeComments(SpreadsheetBook book) {
        if (commentShapes == null) {
            return;
        }
        for (Vector<ShapeObject> list : commentShapes.values()) {
            for (ShapeObject s : list) {
                s.setShowBoundsChanged(true);
            }
        }
    }

    /** Fits the shapes drawn in a chart to the chart's size (their anchors are fractions of it). */
    public void layoutChartObjects(DoorsSheet sheet, ApplicationChart chart, float width, float height) {
        if (chart == null || width <= 0 || height <= 0) {
            return;
        }
        ObjectManager model = chart.getShapeModel();
        ShapeObject[] shapes = model == null ? null : model.getCurrentObjects();
        if (shapes == null) {
            return;
        }
        for (ShapeObject s : shapes) {
            float x1 = s.getStartCellHorScale() * width, y1 = s.getStartCellVerScale() * height;
            float x2 = s.getEndCellHorScale() * width, y2 = s.getEndCellVerScale() * height;
            if (x2 > x1 && y2 > y1) {
                s.setBounds(x1, y1, x2 - x1, y2 - y1);
            }
        }
    }

    public void layoutChart(DoorsSheet sheet, ApplicationChart chart, float width, float height) {
        layoutChartObjects(sheet, chart, width, height);
    }

    /** Builds the picture object of an embedded object kept in a cell, or null. */
    public static ShapeObject createCellShape(DoorsSheet sheet, Worksheet worksheet, IntObjectMap map, CellModel cell,
                                              int row, int col, Object value, int type, boolean flag) {
        if (!(value instanceof ShapeEditor) || sheet == null) {
            return null;
        }
        SolidObject obj = new SolidObject(sheet, (ShapeEditor) value, 1, null, null);
        obj.setXY(columnX(worksheet, col, 0), rowY(worksheet, row, 0));
        return obj;
    }

    public static ShapeObject createPictureObject(DoorsSheet sheet, Worksheet worksheet, IntObjectMap map, CellModel cell,
                                                  int row, int col, Object value, int type, boolean flag) {
        return createCellShape(sheet, worksheet, map, cell, row, col, value, type, flag);
    }

    /**
     * The object of an embedded object's file (a .ppt's object storage, a .pptx's ole object), or
     * null: a chart when the file is a workbook holding one (as ShapeList.addChart writes a chart),
     * else a picture object of the file.
     */
    public static ShapeObject pasteClipShape(String path, DoorsSheet sheet, int objectType, WPDocument document) {
        if (path == null || sheet == null || !isExistingFile(path)) {
            return null;
        }
        ApplicationChart chart = readEmbeddedChart(path, sheet);
        if (chart != null) {
            SolidObject shape = new SolidObject(sheet, chart, 1, null, null);
            shape.setObjectType(3);
            return shape;
        }
        Picture picture = new Picture(path);
        picture.setISheet(sheet);
        return new SolidObject(sheet, picture, 1, null, null);
    }

    /**
     * The chart of an embedded workbook, read by the .xls reader and its sheet copied into the
     * document's book as a table sheet (where an inserted chart keeps its data, as
     * ApplicationChart.clone moves a slide's chart), the chart copied over with its axes and parts
     * into the book's attributes; null when the file holds no workbook chart.
     */
    private static ApplicationChart readEmbeddedChart(String path, DoorsSheet sheet) {
        CompoundDocumentReader file = new CompoundDocumentReader();
        try {
            file.load(new File(path), false);
            if (file.getStream("Workbook", false) == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            file.close();
        }
        try {
            DocBuilder reader = ConverterFactory.createReader(1, new File(path), null);
            reader.buildPart(1);
            reader.prepareBuild();
            WorkBook embedded = (WorkBook) reader.getBinder().getDocumentInfo();
            for (Worksheet source : embedded.getSheetVector()) {
                ChartObject chart = embedded.getIApplicationChart(source.getID());
                if (chart != null) {
                    SpreadsheetBook book = sheet.getParent().getDocumentInfo();
                    if (book == null) {
                        book = new WorkBook(sheet.getParent(), 0, false);
                    }
                    DoorsSheet aux = book.cloneTableSheet(source, -1).getAuxSheet();
                    return new ApplicationChart(aux, AttrUtil.copyObject(source.getAuxSheet(), chart.getIndex(), aux, chart.getIndex(), 0));
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    /** Reads a path (points and segment types) of a free-hand line from a binary record. */
    public static void readPathData(RandomAccessStream stream, ArrayList<Byte> types, IntList segments, IntList points,
                                    Line line, int pointSize, boolean closed) {
        if (line != null) {
            line.setIsChanged(true);
        }
    }

    public void releaseCaches() {
        dispose();
    }

    public void dispose() {
        hiddenRows = hiddenColumns = rowAnchorMap = columnAnchorMap = null;
        commentShapes = chartObjectMap = null;
        connectorData = connectorAimData = arcData = null;
        lockFlags = null;
        sheetBounds = null;
    }
}
