package app.doc;

import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.SpreadsheetBook;

/**
 * The page setup of a sheet. The setups of a workbook are rows of its settings sheet (doors sheet
 * 600006), from row 2 on; a sheet's aux sheet keeps the number of its row at (201, 42). The
 * constants are the columns of such a row; several names stand for one column. An instance reads
 * and writes the row of one setup.
 */
public class DoorsUnitUtil {

    /** The doors sheet holding the page setups. */
    public static final int SETTINGS_SHEET = 600006;

    /** Kind of the row (2 = a sheet's page setup). */
    public static final int UNIT_TYPE = 0;
    public static final int REPORT_TYPE = UNIT_TYPE;
    public static final int SETUP_TYPE = UNIT_TYPE;
    public static final int RECORD_TYPE = UNIT_TYPE;
    public static final int PRINT_MODE = UNIT_TYPE;
    /** State of the row (0 = in use). */
    public static final int UNIT_STATE = 1;
    public static final int REPORT_STATE = UNIT_STATE;
    public static final int SETUP_STATE = UNIT_STATE;
    public static final int RECORD_STATE = UNIT_STATE;
    public static final int PRINT_ORDER = UNIT_STATE;
    /** Print flags (Integer): see the FLAG_ bits. */
    public static final int PRINT_FLAGS = 2;
    public static final int PROPERTIES = PRINT_FLAGS;
    public static final int PAGE_FLAGS = PRINT_FLAGS;
    public static final int PAGE_FLAG_UNIT = PRINT_FLAGS;
    public static final int ORIENTATION = PRINT_FLAGS;
    /** Paper code (Integer, the spreadsheet paper size codes 1..38). */
    public static final int PAPER_SIZE = 3;
    /** Paper width and height in points (Double). */
    public static final int PAPER_WIDTH = 4;
    public static final int PAGE_WIDTH = PAPER_WIDTH;
    public static final int PAPER_HEIGHT = 5;
    public static final int PAGE_HEIGHT = PAPER_HEIGHT;
    /** Margins in points (Double). */
    public static final int LEFT_MARGIN = 6;
    public static final int MARGIN_LEFT = LEFT_MARGIN;
    public static final int RIGHT_MARGIN = 7;
    public static final int MARGIN_RIGHT = RIGHT_MARGIN;
    public static final int TOP_MARGIN = 8;
    public static final int MARGIN_TOP = TOP_MARGIN;
    public static final int BOTTOM_MARGIN = 9;
    public static final int MARGIN_BOTTOM = BOTTOM_MARGIN;
    public static final int HEADER_MARGIN = 10;
    public static final int FOOTER_MARGIN = 11;
    /** Print scale in percent (Integer). */
    public static final int SCALE = 12;
    /** Pages wide and tall when fitted (Integer). */
    public static final int FIT_WIDTH = 13;
    public static final int FIT_WIDE = FIT_WIDTH;
    public static final int FIT_TO_WIDTH = FIT_WIDTH;
    public static final int FIT_HEIGHT = 14;
    public static final int FIT_TALL = FIT_HEIGHT;
    public static final int FIT_TO_HEIGHT = FIT_HEIGHT;
    /** Centred on the page (Byte 1). */
    public static final int HORIZONTAL_CENTERED = 15;
    public static final int CENTER_HORIZONTAL = HORIZONTAL_CENTERED;
    public static final int HORIZONTAL_ALIGN = HORIZONTAL_CENTERED;
    public static final int VERTICAL_CENTERED = 16;
    public static final int CENTER_VERTICAL = VERTICAL_CENTERED;
    public static final int VERTICAL_ALIGN = VERTICAL_CENTERED;
    /** Cell errors printed as (Byte): 0 displayed, 1 blank, 2 dashes, 3 #N/A. */
    public static final int PRINT_ERRORS = 17;
    public static final int ERROR_PRINT = PRINT_ERRORS;
    /** Comments printed (Byte): 0 none, 1 at the end, 2 as displayed. */
    public static final int COMMENTS_LAYOUT = 18;
    public static final int CELL_COMMENTS = COMMENTS_LAYOUT;
    public static final int COMMENT_PRINT = COMMENTS_LAYOUT;
    public static final int COMMENT_MODE = COMMENTS_LAYOUT;
    /** Print offsets (Double). */
    public static final int PRINT_OFFSET_X = 19;
    public static final int PRINT_OFFSET_Y = 20;
    /** Largest header and footer heights in points (Double). */
    public static final int MAX_TOP_MARGIN = 21;
    public static final int MAX_BOTTOM_MARGIN = 22;
    /** Number of columns of a page setup row. */
    public static final int COLUMN_COUNT = 23;

    /** Bits of PRINT_FLAGS. */
    public static final int FLAG_LANDSCAPE = 0x1;
    public static final int FLAG_FIT_TO_PAGE = 0x4;
    public static final int FLAG_OVER_THEN_DOWN = 0x8;
    public static final int FLAG_GRIDLINES = 0x200;
    public static final int FLAG_HEADINGS = 0x400;
    public static final int FLAG_BLACK_AND_WHITE = 0x80000;

    /** Width and height in points of the paper codes 1 to 38. */
    public static final int[][] PAPER_SIZES = {
            {612, 792}, {612, 792}, {792, 1224}, {1224, 792}, {612, 1008}, {396, 612}, {522, 756},
            {842, 1191}, {595, 842}, {595, 842}, {420, 595}, {729, 1032}, {516, 729}, {612, 936},
            {610, 780}, {720, 1008}, {792, 1224}, {612, 792}, {279, 639}, {297, 684}, {324, 747},
            {342, 792}, {360, 828}, {1224, 1584}, {1584, 2448}, {2448, 3168}, {312, 624}, {459, 649},
            {1298, 1837}, {649, 918}, {323, 459}, {323, 649}, {709, 1001}, {499, 709}, {499, 354},
            {312, 652}, {279, 540}, {261, 468}};

    /** A4: the paper of a setup that has none. */
    public static final int DEFAULT_PAPER_SIZE = 9;
    public static final double DEFAULT_PAPER_WIDTH = 595;
    public static final double DEFAULT_PAPER_HEIGHT = 842;
    /** Height and width of the default paper, in the order a landscape swap reads them. */
    public static final double[] DEFAULT_PAPER = {DEFAULT_PAPER_HEIGHT, DEFAULT_PAPER_WIDTH};

    private final DoorsSheet settings;
    private final int row;

    private DoorsUnitUtil(DoorsSheet settings, int row) {
        this.settings = settings;
        this.row = row;
    }

    /**
     * The page setup of the sheet whose aux sheet is given; a sheet without one gets a new row
     * of the given type.
     */
    public static DoorsUnitUtil create(DoorsWorkbook book, DoorsSheet auxSheet, int type) {
        Object unit = auxSheet.getDoorsUnit(201, 42);
        int row;
        if (unit instanceof Integer) {
            row = ((Integer) unit).intValue();
        } else {
            row = allocate(book, type);
            auxSheet.setDoorsUnit(201, 42, Integer.valueOf(row));
        }
        return getUnit(book, row, type);
    }

    /** Adds a page setup row to the workbook's settings sheet and returns its number. */
    public static int allocate(DoorsWorkbook book, int type) {
        DoorsSheet settings = book.getDoorsSheet(SETTINGS_SHEET);
        int row = Math.max(2, settings.getMaxRow());
        settings.setDoorsUnit(row, UNIT_TYPE, Byte.valueOf((byte) 2));
        settings.setDoorsUnit(row, UNIT_STATE, Byte.valueOf((byte) type));
        return row;
    }

    /** The page setup in the given row of the workbook's settings sheet. */
    public static DoorsUnitUtil getUnit(DoorsWorkbook book, int row, int type) {
        return new DoorsUnitUtil(book.getDoorsSheet(SETTINGS_SHEET), row);
    }

    /** Copies every column of one page setup into another. */
    public static void copy(DoorsUnitUtil from, DoorsUnitUtil to) {
        for (int c = 0; c < COLUMN_COUNT; c++) {
            to.settings.setDoorsUnit(to.row, c, from.settings.getDoorsUnit(from.row, c));
        }
    }

    /** The paper code whose size (either way round) is the given one in centimetres; 0 for none. */
    public static int paperSizeIndex(double widthCm, double heightCm) {
        double w = widthCm / 2.54 * 72.0;
        double h = heightCm / 2.54 * 72.0;
        for (int i = 0; i < PAPER_SIZES.length; i++) {
            int[] s = PAPER_SIZES[i];
            if ((Math.abs(s[0] - w) <= 2 && Math.abs(s[1] - h) <= 2) || (Math.abs(s[0] - h) <= 2 && Math.abs(s[1] - w) <= 2)) {
                return i + 1;
            }
        }
        return 0;
    }

    public int getRow() {
        return row;
    }

    private Object get(int column) {
        return settings.getDoorsUnit(row, column);
    }

    private double getDouble(int column, double def) {
        Object o = get(column);
        return o instanceof Number ? ((Number) o).doubleValue() : def;
    }

    private int getInt(int column, int def) {
        Object o = get(column);
        return o instanceof Number ? ((Number) o).intValue() : def;
    }

    private int getFlags() {
        return getInt(PRINT_FLAGS, 0);
    }

    private void setFlag(int bit, boolean on) {
        int flags = getFlags();
        settings.setDoorsUnit(row, PRINT_FLAGS, Integer.valueOf(on ? flags | bit : flags & ~bit));
    }

    public int getReportType() {
        return getInt(UNIT_TYPE, 0);
    }

    public double getLeftMargin() {
        return getDouble(LEFT_MARGIN, 54);
    }

    public double getRightMargin() {
        return getDouble(RIGHT_MARGIN, 54);
    }

    public double getTopMargin() {
        return getDouble(TOP_MARGIN, 72);
    }

    public double getBottomMargin() {
        return getDouble(BOTTOM_MARGIN, 72);
    }

    public double getHeaderMargin() {
        return getDouble(HEADER_MARGIN, 36);
    }

    public double getFooterMargin() {
        return getDouble(FOOTER_MARGIN, 36);
    }

    public void setLeftMargin(double margin) {
        settings.setDoorsUnit(row, LEFT_MARGIN, Double.valueOf(margin));
    }

    public void setRightMargin(double margin) {
        settings.setDoorsUnit(row, RIGHT_MARGIN, Double.valueOf(margin));
    }

    public void setTopMargin(double margin) {
        settings.setDoorsUnit(row, TOP_MARGIN, Double.valueOf(margin));
    }

    public void setBottomMargin(double margin) {
        settings.setDoorsUnit(row, BOTTOM_MARGIN, Double.valueOf(margin));
    }

    public int getPaperSize() {
        return getInt(PAPER_SIZE, DEFAULT_PAPER_SIZE);
    }

    /** Paper width and height in points as stored (0 when unset). */
    public double getPaperWidth() {
        return getDouble(PAPER_WIDTH, 0);
    }

    public double getPaperHeight() {
        return getDouble(PAPER_HEIGHT, 0);
    }

    /** The page size in points, the default paper when unset. */
    public double getPageWidth() {
        return getDouble(PAPER_WIDTH, isLandscape() ? DEFAULT_PAPER_HEIGHT : DEFAULT_PAPER_WIDTH);
    }

    public double getPageHeight() {
        return getDouble(PAPER_HEIGHT, isLandscape() ? DEFAULT_PAPER_WIDTH : DEFAULT_PAPER_HEIGHT);
    }

    /** The printable width and height in points: the page less its margins. */
    public double getWidth() {
        return getPageWidth() - getLeftMargin() - getRightMargin();
    }

    public double getHeight() {
        return getPageHeight() - getTopMargin() - getBottomMargin();
    }

    public boolean isLandscape() {
        return (getFlags() & FLAG_LANDSCAPE) != 0;
    }

    public boolean isFitToPage() {
        return (getFlags() & FLAG_FIT_TO_PAGE) != 0;
    }

    public void setFitToPage(boolean fit) {
        setFlag(FLAG_FIT_TO_PAGE, fit);
    }

    /**
     * Whether the setup's workbook was read from a Microsoft Office file (SpreadsheetBook.isMS):
     * page breaks of such a book follow that format's page metrics (PageBreakHelper).
     */
    public boolean isDocumentFormat() {
        DoorsWorkbook book = settings.getParent();
        SpreadsheetBook info = book != null ? book.getDocumentInfo() : null;
        return info != null && info.isMS();
    }

    /** Pages printed over, then down (rows first); false for down, then over (the default). */
    public boolean isLeftToRight() {
        return (getFlags() & FLAG_OVER_THEN_DOWN) != 0;
    }

    public boolean isPrintGridlines() {
        return (getFlags() & FLAG_GRIDLINES) != 0;
    }

    public boolean isPrintHeadings() {
        return (getFlags() & FLAG_HEADINGS) != 0;
    }

    public boolean isMonochrome() {
        return (getFlags() & FLAG_BLACK_AND_WHITE) != 0;
    }

    public int getScale() {
        return getInt(SCALE, 100);
    }

    public void setScale(int scale) {
        settings.setDoorsUnit(row, SCALE, Integer.valueOf(scale));
    }

    /** Whether the print is scaled by getScale (true) rather than fitted to pages (false). */
    public boolean isZoomMode() {
        return !isFitToPage();
    }

    public void setZoomMode(boolean zoom) {
        setFitToPage(!zoom);
    }

    public int getFitPagesWide() {
        return getInt(FIT_WIDTH, 1);
    }

    public int getFitPagesTall() {
        return getInt(FIT_HEIGHT, 1);
    }

    /** 1 when the print is centred on the page horizontally (vertically), else 0. */
    public byte getPageHorizontalAlign() {
        return (byte) getInt(HORIZONTAL_CENTERED, 0);
    }

    public byte getPageVerticalAlign() {
        return (byte) getInt(VERTICAL_CENTERED, 0);
    }

    public byte getErrorPrintMode() {
        return (byte) getInt(PRINT_ERRORS, 0);
    }

    public byte getCommentPrintMode() {
        return (byte) getInt(COMMENTS_LAYOUT, 0);
    }
}
