/*
 * Keeps a workbook's cell styles in two places: a vector whose positions are the style indices
 * stored in cell attributes, and a table of predefined styles addressed by built-in id. The
 * constructor builds the predefined styles, then loads the stored vector from book row object (0,
 * 18), which save writes back; an older layout of name-plus-number pairs is converted on load.
 * Callers look styles up by name or index, add, hide, delete or replace them, and apply one to
 * ranges by writing its vector index into a cell attribute inside a compound edit that can be
 * undone. As a function handler it reacts to book events: it carries styles between workbooks when
 * sheets or ranges move, and it remaps or merges duplicate styles, rewriting the attribute index
 * of each affected cell. getIndex gives a vector slot to a style that has none, and applying,
 * hiding and importing a style all go through it.
 */
package emo.ss.style;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.number.NumberFormatter;
import emo.commonobj.DCellAttr;
import emo.commonobj.PaintCache;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.dialog.format.SSStyleDialog;
import emo.spreadsheet.BookChange;
import emo.spreadsheet.BookChangeListener;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;
import emo.ss1.rowview.PositionIterator;

import java.util.HashMap;
import java.util.Vector;

public class StylesManager implements BookChangeListener, FunctionHandler {
    private SpreadsheetBook book; // 执行操作的工作簿

    /**
     * 单元格样式集，索引对应于单元格存储的样式索引，当0<=索引<length时以该值为索引去获取样式
     * 如果索引为负数或大于设置的长度，则使用内置样式0
     */
    private Vector<emo.ss.style.Style> stylesVec;
    /**
     * Reusable result of getCustomStyles; the same vector is cleared and refilled on each call, so
     * a reference returned earlier changes too.
     */
    private Vector<emo.ss.style.Style> customStyle;

    // 存放内置编号的样式集，索引为内置编号
    private emo.ss.style.Style[] builtinIdStyles;

    private int point; // 用于添加样式时查找null的位置
    /** 是否为旧版本样式集 */
    private boolean oldStyleVersion = false;
    /**
     * The position in this array is the built-in id. getBuiltinId maps a name back to its
     * position, and stored styles that carry a built-in id take their name from here. It also sets
     * the length of builtinIdStyles, so every built-in id indexes both arrays. Several positions
     * hold empty names and no style is built for them.
     */
    private String[] STYLENAMES = { "常规", "", "", "千位分隔", "货币", "百分比",
            "千位分隔[0]", "货币[0]", "超链接", "已访问的超链接", "注释", "警告文本", "", "", "",
            "标题", "标题 1", "标题 2", "标题 3", "标题 4", "输入", "输出", "计算", "检查单元格",
            "链接单元格", "汇总", "好", "差", "适中", "着色 1", "20% - 着色 1", "40% - 着色 1",
            "60% - 着色 1", "着色 2", "20% - 着色 2", "40% - 着色 2", "60% - 着色 2", "着色 3",
            "20% - 着色 3", "40% - 着色 3", "60% - 着色 3", "着色 4", "20% - 着色 4", "40% - 着色 4",
            "60% - 着色 4", "着色 5", "20% - 着色 5", "40% - 着色 5", "60% - 着色 5", "着色 6",
            "20% - 着色 6", "40% - 着色 6", "60% - 着色 6", "解释性文本" };

    /**
     * Each of these id tables lists built-in ids in the order a group getter returns them. Here
     * the first entry is the default style held in built-in slot 0.
     */
    private short[] GOOD_BAD_AND_NEUTRAL = { 0, 27, 26, 28, };
    /**
     * Created on first use by getGoodBadAndNeutral and reused afterwards; the same pattern holds
     * for the other group arrays below.
     */
    private Style[] goodBadAndNeutral;

    /**
     * The order follows display grouping, not id order; for example the explanatory-text style, id
     * 53, comes fourth.
     */
    private short[] DATA_AND_MODEL = { 8, 22, 23, 53, 11, 24, 21, 20, 9, 10,};
    private Style[] dataAndModel;

    private short[] TITLES_AND_HEADINGS = { 15, 16, 17, 18, 19, 25, };
    private Style[] titlesAndHeadings;

    /**
     * The ids are ordered by shade rather than by number. First come all the "20%" styles (30, 34,
     * …), then the "40%" ones, then the "60%" ones, and last the plain accents (29, 33, …), as the
     * names at those positions in STYLENAMES show.
     */
    private short[] THEMED_CELL_STYLES = { 30, 34, 38, 42, 46, 50,
            31, 35, 39,
            43, 47, 51, 32, 36, 40, 44, 48, 52, 29, 33, 37,
            41, 45, 49 };
    private Style[] themedCellStyles;

    /**
     * In order: percent (5), currency (4), currency[0] (7), thousands separator (3) and thousands
     * separator[0] (6).
     */
    private short[] NUMBER_FORMAT = { 5, 4, 7, 3, 6, };
    private Style[] numberFormat;

    /** 需隐藏的样式 */
    private short[] HIDE_STYLES = { 1, 2, 8, 9, 12, 13, 14, };

    /**
     * The order matters. initBuiltinStyles allocates builtinIdStyles and fills the predefined
     * entries, and then initStyles overwrites a slot with any built-in style stored in the book.
     * If the two calls ran the other way round, the stored styles would be replaced by fresh
     * defaults, and initStyles would write into an unallocated table.
     */
    public StylesManager(SpreadsheetBook book) {
        this.book = book;
        book.registerFunListener(this);
        ((EditDispatcher) book.getLibSet()).setStylesManager(this);
        initBuiltinStyles();
        initStyles();
    }

    /**
     * 初始化内置编号样式
     */
    private void initBuiltinStyles() {
        // Builds the predefined styles into builtinIdStyles only; they get a vector slot later,
        // when getIndex is called on them. Each group reuses one DCellAttr: a style records the
        // index getAttrIndex2 returns for the object's state at that call, and only the fields
        // reassigned afterwards differ for the next style, so earlier settings carry over. Slots
        // 0, 1, 2, 8, 9, 12, 13 and 14 are left empty here; slot 0 can be filled by initStyles,
        // and slots 8 and 9 by addBuiltinIdStyle.
        builtinIdStyles = new Style[STYLENAMES.length];
        PaintCache paintCache = new PaintCache();
        SharedAttrLib sharedAttrLib = book.getParent().getSharedAttrLib();
        CellAttrSource libSet = book.getLibSet();
        Style style;
        Color borderColor;

        // 差、好、适中
        DCellAttr fillAttr = new DCellAttr();
        // These flags are set once and shared by the three styles that follow (bad, good,
        // neutral), which change only fontColor and fillIndex between registrations.
        fillAttr.hasSize = true;
        fillAttr.hasStyle = true;
        fillAttr.hasEnName = true;
        fillAttr.hasUColor = true;
        fillAttr.hasUType = true;
        fillAttr.hasCaps = true;
        fillAttr.hasSupSub = true;
        fillAttr.hasDelLine = true;
        fillAttr.hasFGround = true;
        fillAttr.fontColor = ColorUtil.getColor(156, 0, 6);
        fillAttr.hasFillEffect = true;
        fillAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(255, 199, 206));
        // Each style is named from STYLENAMES at the same id it is stored under, so its name, its
        // built-in id and its slot agree.
        style = new Style(STYLENAMES[27], (short) 27);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(fillAttr));
        builtinIdStyles[27] = style;
        fillAttr.fontColor = ColorUtil.getColor(0, 97, 0);
        fillAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(198, 239, 206));
        style = new Style(STYLENAMES[26], (short) 26);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(fillAttr));
        builtinIdStyles[26] = style;
        fillAttr.fontColor = ColorUtil.getColor(156, 101, 0);
        fillAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(255, 235, 156));
        style = new Style(STYLENAMES[28], (short) 28);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(fillAttr));
        builtinIdStyles[28] = style;

        // 计算、检查单元格
        DCellAttr calcAttr = new DCellAttr();
        calcAttr.hasSize = true;
        calcAttr.hasStyle = true;
        calcAttr.hasEnName = true;
        calcAttr.style = 1;
        // Throughout this method, every change to style, size or enname is followed by resetFont
        // before the attribute is registered.
        calcAttr.resetFont();
        calcAttr.hasUColor = true;
        calcAttr.hasUType = true;
        calcAttr.hasCaps = true;
        calcAttr.hasSupSub = true;
        calcAttr.hasDelLine = true;
        calcAttr.hasFGround = true;
        calcAttr.fontColor = ColorUtil.getColor(250, 125, 0);
        calcAttr.hasRightB = true;
        calcAttr.hasLeftB = true;
        calcAttr.hasBottomB = true;
        calcAttr.hasTopB = true;
        calcAttr.rbType = 0;
        calcAttr.lbType = 0;
        calcAttr.bbType = 0;
        calcAttr.tbType = 0;
        calcAttr.rbWidth = 0.75F;
        calcAttr.lbWidth = 0.75F;
        calcAttr.bbWidth = 0.75F;
        calcAttr.tbWidth = 0.75F;
        borderColor = ColorUtil.getColor(127, 127, 127);
        calcAttr.rbColor = borderColor;
        calcAttr.lbColor = borderColor;
        calcAttr.bbColor = borderColor;
        calcAttr.tbColor = borderColor;
        calcAttr.hasFillEffect = true;
        calcAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(242, 242, 242));
        style = new Style(STYLENAMES[22], (short) 22);
        style.setAttrStatus((short) 28);
        style.setAttrIndex(libSet.getAttrIndex2(calcAttr));
        builtinIdStyles[22] = style;
        // The check-cell style (id 23) inherits every flag, the fill flag and the border widths
        // from the calculation style. Only font colour, border type, border colour and fill colour
        // are reassigned; the widths are set again to the same 0.75.
        calcAttr.fontColor = ColorUtil.getColor(255, 255, 255);
        calcAttr.rbType = 6;
        calcAttr.lbType = 6;
        calcAttr.bbType = 6;
        calcAttr.tbType = 6;
        calcAttr.rbWidth = 0.75F;
        calcAttr.lbWidth = 0.75F;
        calcAttr.bbWidth = 0.75F;
        calcAttr.tbWidth = 0.75F;
        borderColor = ColorUtil.getColor(63, 63, 63);
        calcAttr.rbColor = borderColor;
        calcAttr.lbColor = borderColor;
        calcAttr.bbColor = borderColor;
        calcAttr.tbColor = borderColor;
        calcAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(165, 165, 165));
        style = new Style(STYLENAMES[23], (short) 23);
        style.setAttrStatus((short) 28);
        style.setAttrIndex(libSet.getAttrIndex2(calcAttr));
        builtinIdStyles[23] = style;

        // 解释性文本
        DCellAttr explainAttr = new DCellAttr();
        explainAttr.hasSize = true;
        explainAttr.hasStyle = true;
        explainAttr.hasEnName = true;
        explainAttr.style = 2;
        explainAttr.resetFont();
        explainAttr.hasUColor = true;
        explainAttr.hasUType = true;
        explainAttr.hasCaps = true;
        explainAttr.hasSupSub = true;
        explainAttr.hasDelLine = true;
        explainAttr.hasFGround = true;
        explainAttr.fontColor = ColorUtil.getColor(127, 127, 127);
        style = new Style(STYLENAMES[53], (short) 53);
        style.setAttrStatus((short) 4);
        style.setAttrIndex(libSet.getAttrIndex2(explainAttr));
        builtinIdStyles[53] = style;

        // 警告文本、链接单元格、输出、输入
        DCellAttr textAttr = new DCellAttr();
        textAttr.hasSize = true;
        textAttr.hasStyle = true;
        textAttr.hasEnName = true;
        textAttr.hasUColor = true;
        textAttr.hasUType = true;
        textAttr.hasCaps = true;
        textAttr.hasSupSub = true;
        textAttr.hasDelLine = true;
        textAttr.hasFGround = true;
        textAttr.fontColor = ColorUtil.getColor(255, 0, 0);
        style = new Style(STYLENAMES[11], (short) 11);
        style.setAttrStatus((short) 4);
        style.setAttrIndex(libSet.getAttrIndex2(textAttr));
        builtinIdStyles[11] = style;
        // The warning-text flags are still set, so these lines repeat them. The linked-cell style
        // (id 24) then adds borders in which left, right and top use type -1 and only the bottom
        // gets type 6 with its own width and colour.
        textAttr.hasSize = true;
        textAttr.hasStyle = true;
        textAttr.hasEnName = true;
        textAttr.hasUColor = true;
        textAttr.hasUType = true;
        textAttr.hasCaps = true;
        textAttr.hasSupSub = true;
        textAttr.hasDelLine = true;
        textAttr.hasFGround = true;
        textAttr.fontColor = ColorUtil.getColor(250, 125, 0);
        textAttr.hasRightB = true;
        textAttr.hasLeftB = true;
        textAttr.hasBottomB = true;
        textAttr.hasTopB = true;
        textAttr.rbType = -1;
        textAttr.lbType = -1;
        textAttr.tbType = -1;
        textAttr.bbType = 6;
        textAttr.bbWidth = 0.75F;
        textAttr.bbColor = ColorUtil.getColor(255, 128, 1);
        style = new Style(STYLENAMES[24], (short) 24);
        style.setAttrStatus((short) 12);
        style.setAttrIndex(libSet.getAttrIndex2(textAttr));
        builtinIdStyles[24] = style;
        // The output style (id 21) keeps the linked-cell flags and bottom width. It changes the
        // font style, font colour, all four border types, widths and colours, and adds a fill.
        textAttr.style = 1;
        textAttr.resetFont();
        textAttr.fontColor = ColorUtil.getColor(63, 63, 63);
        textAttr.rbType = 0;
        textAttr.lbType = 0;
        textAttr.bbType = 0;
        textAttr.tbType = 0;
        textAttr.rbWidth = 0.75F;
        textAttr.lbWidth = 0.75F;
        textAttr.bbWidth = 0.75F;
        textAttr.tbWidth = 0.75F;
        borderColor = ColorUtil.getColor(63, 63, 63);
        textAttr.rbColor = borderColor;
        textAttr.lbColor = borderColor;
        textAttr.bbColor = borderColor;
        textAttr.tbColor = borderColor;
        textAttr.hasFillEffect = true;
        textAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(242, 242, 242));
        style = new Style(STYLENAMES[21], (short) 21);
        style.setAttrStatus((short) 28);
        style.setAttrIndex(libSet.getAttrIndex2(textAttr));
        builtinIdStyles[21] = style;
        // The input style (id 20) keeps the output style's border types and widths and changes
        // only font style, font colour, border colour and fill.
        textAttr.style = 0;
        textAttr.resetFont();
        textAttr.fontColor = ColorUtil.getColor(63, 63, 118);
        borderColor = ColorUtil.getColor(127, 127, 127);
        textAttr.rbColor = borderColor;
        textAttr.lbColor = borderColor;
        textAttr.bbColor = borderColor;
        textAttr.tbColor = borderColor;
        textAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(255, 204, 153));
        style = new Style(STYLENAMES[20], (short) 20);
        style.setAttrStatus((short) 28);
        style.setAttrIndex(libSet.getAttrIndex2(textAttr));
        builtinIdStyles[20] = style;

        // 注释
        DCellAttr noteAttr = new DCellAttr();
        // The note style sets only borders and a fill, with no font flags; this is why its status
        // differs from the text-based styles.
        noteAttr.hasRightB = true;
        noteAttr.hasLeftB = true;
        noteAttr.hasBottomB = true;
        noteAttr.hasTopB = true;
        noteAttr.rbType = 0;
        noteAttr.lbType = 0;
        noteAttr.bbType = 0;
        noteAttr.tbType = 0;
        noteAttr.rbWidth = 0.75F;
        noteAttr.lbWidth = 0.75F;
        noteAttr.bbWidth = 0.75F;
        noteAttr.tbWidth = 0.75F;
        borderColor = ColorUtil.getColor(178, 178, 178);
        noteAttr.rbColor = borderColor;
        noteAttr.lbColor = borderColor;
        noteAttr.bbColor = borderColor;
        noteAttr.tbColor = borderColor;
        noteAttr.hasFillEffect = true;
        noteAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(255, 255, 204));
        style = new Style(STYLENAMES[10], (short) 10);
        style.setAttrStatus((short) 24);
        style.setAttrIndex(libSet.getAttrIndex2(noteAttr));
        builtinIdStyles[10] = style;

        // 标题
        DCellAttr titleAttr = new DCellAttr();
        // The title style is the only one here that sets a font name, taken from
        // DefaultFontName.TITLE_FONT, together with size 18 before resetFont.
        titleAttr.hasSize = true;
        titleAttr.hasStyle = true;
        titleAttr.hasEnName = true;
        titleAttr.enname = DefaultFontName.TITLE_FONT;
        titleAttr.style = 0;
        titleAttr.size = 18.0F;
        titleAttr.resetFont();
        titleAttr.hasUColor = true;
        titleAttr.hasUType = true;
        titleAttr.hasCaps = true;
        titleAttr.hasSupSub = true;
        titleAttr.hasDelLine = true;
        titleAttr.hasFGround = true;
        titleAttr.fontColor = ColorUtil.getColor(31, 73, 125);
        style = new Style(STYLENAMES[15], (short) 15);
        style.setAttrStatus((short) 4);
        style.setAttrIndex(libSet.getAttrIndex2(titleAttr));
        builtinIdStyles[15] = style;

        // 标题 1、标题 2、标题 3
        DCellAttr headingAttr = new DCellAttr();
        headingAttr.hasSize = true;
        headingAttr.hasStyle = true;
        headingAttr.hasEnName = true;
        headingAttr.style = 1;
        headingAttr.size = 15.0F;
        headingAttr.resetFont();
        headingAttr.hasUColor = true;
        headingAttr.hasUType = true;
        headingAttr.hasCaps = true;
        headingAttr.hasSupSub = true;
        headingAttr.hasDelLine = true;
        headingAttr.hasFGround = true;
        headingAttr.fontColor = ColorUtil.getColor(31, 73, 125);
        headingAttr.hasRightB = true;
        headingAttr.hasLeftB = true;
        headingAttr.hasBottomB = true;
        headingAttr.hasTopB = true;
        headingAttr.rbType = -1;
        headingAttr.lbType = -1;
        headingAttr.tbType = -1;
        headingAttr.bbType = 0;
        headingAttr.bbWidth = 2.25F;
        headingAttr.bbColor = ColorUtil.getColor(79, 129, 189);
        style = new Style(STYLENAMES[16], (short) 16);
        style.setAttrStatus((short) 12);
        style.setAttrIndex(libSet.getAttrIndex2(headingAttr));
        builtinIdStyles[16] = style;
        // Headings 2 and 3 reuse the heading 1 attribute and change only size and bottom border
        // colour, each followed by resetFont.
        headingAttr.size = 13.0F;
        headingAttr.resetFont();
        headingAttr.bbColor = ColorUtil.getColor(167, 191, 222);
        style = new Style(STYLENAMES[17], (short) 17);
        style.setAttrStatus((short) 12);
        style.setAttrIndex(libSet.getAttrIndex2(headingAttr));
        builtinIdStyles[17] = style;
        headingAttr.size = 11.0F;
        headingAttr.resetFont();
        headingAttr.bbColor = ColorUtil.getColor(149, 179, 215);
        style = new Style(STYLENAMES[18], (short) 18);
        style.setAttrStatus((short) 12);
        style.setAttrIndex(libSet.getAttrIndex2(headingAttr));
        builtinIdStyles[18] = style;

        // 标题 4
        DCellAttr heading4Attr = new DCellAttr();
        heading4Attr.hasSize = true;
        heading4Attr.hasStyle = true;
        heading4Attr.hasEnName = true;
        heading4Attr.style = 1;
        heading4Attr.size = 11.0F;
        heading4Attr.resetFont();
        heading4Attr.hasUColor = true;
        heading4Attr.hasUType = true;
        heading4Attr.hasCaps = true;
        heading4Attr.hasSupSub = true;
        heading4Attr.hasDelLine = true;
        heading4Attr.hasFGround = true;
        heading4Attr.fontColor = ColorUtil.getColor(31, 73, 125);
        style = new Style(STYLENAMES[19], (short) 19);
        style.setAttrStatus((short) 4);
        style.setAttrIndex(libSet.getAttrIndex2(heading4Attr));
        builtinIdStyles[19] = style;

        // 汇总
        DCellAttr totalAttr = new DCellAttr();
        totalAttr.hasSize = true;
        totalAttr.hasStyle = true;
        totalAttr.hasEnName = true;
        totalAttr.style = 1;
        totalAttr.resetFont();
        totalAttr.hasUColor = true;
        totalAttr.hasUType = true;
        totalAttr.hasCaps = true;
        totalAttr.hasSupSub = true;
        totalAttr.hasDelLine = true;
        totalAttr.hasFGround = true;
        totalAttr.fontColor = ColorUtil.getColor(0, 0, 0);
        totalAttr.hasRightB = true;
        totalAttr.hasLeftB = true;
        totalAttr.hasBottomB = true;
        totalAttr.hasTopB = true;
        totalAttr.rbType = -1;
        totalAttr.lbType = -1;
        totalAttr.tbType = 0;
        totalAttr.bbType = 6;
        totalAttr.bbWidth = 0.75F;
        totalAttr.tbWidth = 0.75F;
        // The chained assignment gives the top and bottom borders one colour; left and right use
        // type -1.
        totalAttr.tbColor = totalAttr.bbColor = ColorUtil.getColor(79, 129, 189);
        style = new Style(STYLENAMES[25], (short) 25);
        style.setAttrStatus((short) 12);
        style.setAttrIndex(libSet.getAttrIndex2(totalAttr));
        builtinIdStyles[25] = style;

        // 主题单元格样式
        DCellAttr accentAttr = new DCellAttr();
        // The font colour stays black for the first twelve themed styles registered below; it is
        // switched to white once before id 32, and every registration after that changes only
        // fillIndex.
        accentAttr.hasSize = true;
        accentAttr.hasStyle = true;
        accentAttr.hasEnName = true;
        accentAttr.hasUColor = true;
        accentAttr.hasUType = true;
        accentAttr.hasCaps = true;
        accentAttr.hasSupSub = true;
        accentAttr.hasDelLine = true;
        accentAttr.hasFGround = true;
        accentAttr.fontColor = Color.black;
        accentAttr.hasFillEffect = true;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(220, 230, 241));
        style = new Style(STYLENAMES[30], (short) 30);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[30] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(242, 220, 219));
        style = new Style(STYLENAMES[34], (short) 34);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[34] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(235, 241, 222));
        style = new Style(STYLENAMES[38], (short) 38);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[38] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(228, 223, 236));
        style = new Style(STYLENAMES[42], (short) 42);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[42] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(218, 238, 243));
        style = new Style(STYLENAMES[46], (short) 46);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[46] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(253, 233, 217));
        style = new Style(STYLENAMES[50], (short) 50);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[50] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(184, 204, 228));
        style = new Style(STYLENAMES[31], (short) 31);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[31] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(230, 184, 183));
        style = new Style(STYLENAMES[35], (short) 35);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[35] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(216, 228, 188));
        style = new Style(STYLENAMES[39], (short) 39);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[39] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(204, 192, 218));
        style = new Style(STYLENAMES[43], (short) 43);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[43] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(183, 222, 232));
        style = new Style(STYLENAMES[47], (short) 47);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[47] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(252, 213, 180));
        style = new Style(STYLENAMES[51], (short) 51);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[51] = style;
        accentAttr.fontColor = Color.white;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(149, 179, 215));
        style = new Style(STYLENAMES[32], (short) 32);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[32] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(218, 150, 148));
        style = new Style(STYLENAMES[36], (short) 36);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[36] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(196, 215, 155));
        style = new Style(STYLENAMES[40], (short) 40);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[40] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(177, 160, 199));
        style = new Style(STYLENAMES[44], (short) 44);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[44] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(146, 205, 220));
        style = new Style(STYLENAMES[48], (short) 48);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[48] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(250, 191, 143));
        style = new Style(STYLENAMES[52], (short) 52);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[52] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(79, 129, 189));
        style = new Style(STYLENAMES[29], (short) 29);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[29] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(192, 80, 77));
        style = new Style(STYLENAMES[33], (short) 33);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[33] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(155, 187, 89));
        style = new Style(STYLENAMES[37], (short) 37);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[37] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(128, 100, 162));
        style = new Style(STYLENAMES[41], (short) 41);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[41] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(75, 172, 198));
        style = new Style(STYLENAMES[45], (short) 45);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[45] = style;
        accentAttr.fillIndex = paintCache.getFillIndex(sharedAttrLib, 268435479, -1, ColorUtil.getColor(247, 150, 70));
        style = new Style(STYLENAMES[49], (short) 49);
        style.setAttrStatus((short) 20);
        style.setAttrIndex(libSet.getAttrIndex2(accentAttr));
        builtinIdStyles[49] = style;

        // 数字格式
        DCellAttr numberAttr = new DCellAttr();
        // Only the number flags are set. Percent uses numberIndex 6, and the other four use 3 with
        // NumberFormatter built-in formats 2 to 5; numberIndex is reassigned before each one even
        // though it does not change.
        numberAttr.hasNumber = true;
        numberAttr.numberIndex = 6;
        numberAttr.numberFormat = NumberFormatter.getBuiltinFormat(0);
        style = new Style(STYLENAMES[5], (short) 5);
        style.setAttrStatus((short) 1);
        style.setAttrIndex(libSet.getAttrIndex2(numberAttr));
        builtinIdStyles[5] = style;
        numberAttr.numberIndex = 3;
        numberAttr.numberFormat = NumberFormatter.getBuiltinFormat(2);
        style = new Style(STYLENAMES[4], (short) 4);
        style.setAttrStatus((short) 1);
        style.setAttrIndex(libSet.getAttrIndex2(numberAttr));
        builtinIdStyles[4] = style;
        numberAttr.numberIndex = 3;
        numberAttr.numberFormat = NumberFormatter.getBuiltinFormat(3);
        style = new Style(STYLENAMES[7], (short) 7);
        style.setAttrStatus((short) 1);
        style.setAttrIndex(libSet.getAttrIndex2(numberAttr));
        builtinIdStyles[7] = style;
        numberAttr.numberIndex = 3;
        numberAttr.numberFormat = NumberFormatter.getBuiltinFormat(4);
        style = new Style(STYLENAMES[3], (short) 3);
        style.setAttrStatus((short) 1);
        style.setAttrIndex(libSet.getAttrIndex2(numberAttr));
        builtinIdStyles[3] = style;
        numberAttr.numberIndex = 3;
        numberAttr.numberFormat = NumberFormatter.getBuiltinFormat(5);
        style = new Style(STYLENAMES[6], (short) 6);
        style.setAttrStatus((short) 1);
        style.setAttrIndex(libSet.getAttrIndex2(numberAttr));
        builtinIdStyles[6] = style;
    }

    /**
     * 从工作簿属性表中读取样式
     */
    private void initStyles() {
        // Loads the style vector from the same row object that save writes. Entry positions become
        // style indices, so null entries are kept as placeholders. When no row is stored, a single
        // default style is created at index 0 from the book's own attribute index, and it also
        // fills built-in slot 0.
        stylesVec = new Vector<Style>();

        Object[] styleObjs = book.getDoorsRowObject(0, 18);
        if(styleObjs == null) {
            Style style = new Style(STYLENAMES[0], (short) 0);
            style.setAttrStatus((short) 63);
            style.setAttrIndex(book.getBookAttrIndex());
            style.setIndex(0);
            stylesVec.add(style);

            builtinIdStyles[0] = style;
            return;
        }

        int styleCount = styleObjs.length;
        Object styleObj;
        Style style = null;
        short builtinId;
        int index;
        long value;

        for (int i = 0; i < styleCount; i++) {
            styleObj = styleObjs[i];
            if (styleObj == null) { // null占位，保持样式索引位置
                stylesVec.add(null);
            } else if (styleObj instanceof Style) {
                style = (Style) styleObj;
                builtinId = style.getBuiltinId();
                if (builtinId >= 0) {
                    // A stored built-in style is renamed to the STYLENAMES entry for its id and
                    // replaces the predefined style in that slot.
                    style.setName(STYLENAMES[builtinId]);
                    builtinIdStyles[builtinId] = style;
                } else {
                    // A custom style whose name equals a built-in name gets that id, but it is not
                    // written into builtinIdStyles here.
                    builtinId = (short) getBuiltinId(style.getName());
                    if (builtinId >= 0) {
                        style.setBuiltinId(builtinId);
                    }
                }
                stylesVec.add(style);
            } else {
                // 旧版本样式属性解析，后一项为属性索引和状态
                if (styleObj instanceof String[]) {
                    oldStyleVersion = true;
                    String[] s = (String[]) styleObj;
                    builtinId = -1;
                    // Example: an entry whose first string starts with '2' becomes built-in id 4,
                    // is named STYLENAMES[4], and replaces predefined slot 4.
                    char c = s[0].charAt(0);
                    switch (c) {
                        case '0':
                            builtinId = 5;
                            break;
                        case '1':
                            builtinId = 0;
                            break;
                        case '2':
                            builtinId = 4;
                            break;
                        case '3':
                            builtinId = 7;
                            break;
                        case '4':
                            builtinId = 3;
                            break;
                        case '5':
                            builtinId = 6;
                            break;
                    }
                    style = new Style(STYLENAMES[builtinId], builtinId);
                    builtinIdStyles[builtinId] = style;
                } else if (styleObj instanceof String) {
                    oldStyleVersion = true;
                    style = new Style((String) styleObj);
                }
                if (style != null) {
                    // The Number packs two values: the low 32 bits hold the attribute index and
                    // the bits above hold the status. For value = (28L << 32) | 1234, attrIndex is
                    // 1234 and status is 28. The style is appended, so its index equals its vector
                    // position.
                    value = ((Number) (styleObjs[i + 1])).longValue();
                    style.setAttrIndex((int) value);
                    style.setAttrStatus((short) (int) (value >> 32));
                    style.setIndex(stylesVec.size());
                    stylesVec.add(style);
                }
                // Skips the Number just consumed, so the loop resumes at the next pair.
                i++;
            }
        }
        // 旧版本样式更新标志为true，开始在单元格中记录工作簿索引
        if (oldStyleVersion) {
            // After an old-layout load, the book attribute index is replaced by getAttrValue(…,
            // 64) of the current one. The new value is written both to the WorkBook field and to
            // doors unit (0, 1, 2), and the dispatcher's style cache is cleared. The cells
            // themselves are rewritten later, by checkCell(null) in funChanged.
            index = book.getLibSet().getAttrValue(book.getBookAttrIndex(),
                    (short) 64);
            ((WorkBook) book).bookAttrIndex = index;
            book.setDoorsUnit(0, 1, 2, index);
            ((EditDispatcher) book.getLibSet()).clearStyleCache();
        }
    }

    /**
     * 添加内置编号样式到库
     * 
     * @param builtinId
     */
    public Style addBuiltinIdStyle(short builtinId) {
        // Creates a built-in style on demand. Only ids 8 and 9 are handled; any other id returns
        // null. The style replaces whatever is in its built-in slot, but it gets no vector slot
        // until getIndex is called. Font size comes from getCellSize, so the result depends on the
        // active cell of the application at call time.
        DCellAttr cellAttr;
        Style style;
        switch (builtinId) {
            case 8: // 超链接
                cellAttr = new DCellAttr();
                cellAttr.hasSize = true;
                cellAttr.hasStyle = true;
                cellAttr.hasEnName = true;
                cellAttr.hasUColor = true;
                cellAttr.hasUType = true;
                cellAttr.hasCaps = true;
                cellAttr.hasSupSub = true;
                cellAttr.hasDelLine = true;
                cellAttr.hasFGround = true;

                // underLineColor and fontColor share one colour; the id 9 style differs from id 8
                // only in that colour.
                cellAttr.underLineType = 2;
                cellAttr.size = getCellSize();
                cellAttr.underLineColor = cellAttr.fontColor = ColorUtil
                        .getColor(0, 0, 255);

                style = new Style(STYLENAMES[8], (short) 8);
                style.setAttrStatus((short) 4);
                style.setAttrIndex(book.getLibSet().getAttrIndex2(cellAttr));
                builtinIdStyles[8] = style;
                return style;
            case 9: // 已访问的超链接
                cellAttr = new DCellAttr();
                cellAttr.hasSize = true;
                cellAttr.hasStyle = true;
                cellAttr.hasEnName = true;
                cellAttr.hasUColor = true;
                cellAttr.hasUType = true;
                cellAttr.hasCaps = true;
                cellAttr.hasSupSub = true;
                cellAttr.hasDelLine = true;
                cellAttr.hasFGround = true;

                cellAttr.underLineType = 2;
                cellAttr.size = getCellSize();
                cellAttr.underLineColor = cellAttr.fontColor = ColorUtil
                        .getColor(128, 0, 128);

                style = new Style(STYLENAMES[9], (short) 9);
                style.setAttrStatus((short) 4);
                style.setAttrIndex(book.getLibSet().getAttrIndex2(cellAttr));
                builtinIdStyles[9] = style;
                return style;
        }
        return null;
    }

    /*
     * 如果超链接没有存在默认的超链接样式就自动加入样式
     */
    public void addHyperlinkStyle() {
        // 如果超链接没有存在默认的超链接样式就自动加入样式
        if (this.getStyle("超链接") == null)
            addBuiltinIdStyle((short) 8);
        // Each hyperlink style is added only when no visible style has its name. A hidden one
        // counts as missing, because getStyle skips it, so it is replaced by a fresh built-in.
        if (this.getStyle("已访问的超链接") == null)
            addBuiltinIdStyle((short) 9);
    }

    /**
     * 添加自定义样式到工作簿并且不设置该样式
     * 
     * @param style
     * @return 是否添加成功，如果工作簿中已有同名样式，返回false
     */
    public boolean addStyle(Style style) {
        // A visible style with the same name blocks the add and returns false; hidden styles do
        // not, because getStyle skips them.
        if (getStyle(style.getName()) != null) {
            return false;
        }
        // A style with no built-in id but a built-in name is adopted as that built-in and placed
        // in builtinIdStyles without a vector slot; any other custom style gets a slot now through
        // getIndex. A style that already has a built-in id replaces its slot only when visible;
        // when hidden, it is accepted but stored nowhere.
        if (style.getBuiltinId() < 0) {
            int builtinId = getBuiltinId(style.getName());
            if (builtinId >= 0) {
                style.setBuiltinId((short) builtinId);
                builtinIdStyles[builtinId] = style;
            } else {
                getIndex(style);
            }
        } else if (!style.isHidden()) {
            builtinIdStyles[style.getBuiltinId()] = style;
        }
        return true;
    }

    /**
     * 返回用户自定义的单元格样式
     * 
     * @return 返回用户自定义的单元格样式
     */
    public Vector<Style> getCustomStyles() {
        // Collects, in vector order, the non-null styles whose built-in id is negative. Built-in
        // styles are left out even when they sit in the vector.
        if (customStyle == null)
            customStyle = new Vector<Style>();
        else
            customStyle.clear();
        int count = stylesVec.size();
        Style temp;
        short builtinId;
        for (int i = 0; i < count; i++) {
            temp = stylesVec.get(i);
            if (null != temp) {
                builtinId = temp.getBuiltinId();
                if (builtinId < 0)
                    customStyle.add(temp);
            }
        }
        return customStyle;
    }

    /**
     * 设置选取范围的单元格为指定名称的单元格样式, 调用此方法前请选择好单元格
     * 
     * @param styleName
     */
    public void setStyleAttr(String styleName) {
        // Applies the style to the current selection on every selected sheet and records the
        // resulting compound edit for undo under the label "样式".
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> vector = book.getSelectVector();
        UndoEdit2 temp = setStyleAttr(sheets, vector, styleName, 4);
        UndoHelper.recordEdit(temp, book, "样式");
    }

    /**
     * 设置指定范围的单元格为指定名称的单元格样式
     * 
     * @param sheetVector
     * @param vector
     * @param styleName
     * @param colPropID
     *            列属性ID
     */
    private UndoEdit2 setStyleAttr(Worksheet[] sheetVector,
            Vector<BasicRange> vector, String styleName, int colPropID) {
        // A null name gives a null edit. When no visible style has the name, a new style is built
        // from the current selection's attributes, unless range sharing is active, in which case
        // nothing is applied. That style is not passed to addStyle; it enters the vector only
        // because setAttribute calls getIndex on it.
        if (styleName == null) {
            return null;
        }
        Style style = getStyle(styleName);
        if (style == null) {
            if (RangeOps.isSharingActive(book)) {
                return null;
            }
            // All six comparison flags start true so getStyleAttr can clear them. All six check
            // flags are true, so the built style keeps every status bit (255).
            boolean[] hasSame = new boolean[6];
            boolean[] checkState = new boolean[6];
            for (int i = 0; i < 6; i++) {
                hasSame[i] = true;
                checkState[i] = true;
            }
            style = getStyleAttr(styleName, hasSame, checkState);
        }

        ECompoundEdit edit = new ECompoundEdit();

        setAttribute(sheetVector, vector, style, edit);
        edit.end();
        return edit;
    }

    /**
     * 以某一单元格样式为格式，设置单元格范围的样式
     * 
     * @param sheetVector
     *            为null时使用选取的工作表
     * @param vector
     *            为null时使用选取范围
     * @param style
     *            样式
     * @param edit
     */
    public void setAttribute(Worksheet[] sheetVector,
            Vector<BasicRange> vector, Style style, ECompoundEdit edit) {
        // The cell attribute carries only the style-name flag and the style's vector index.
        // getIndex gives the style a slot first if it has none, so applying an unregistered style
        // also registers it. Null sheets or ranges fall back to the book's current selection.
        if (style == null)
            return;
        // 新建列属性类
        DCellAttr cellAttr = new DCellAttr();
        cellAttr.hasStyleName = true;
        // 样式在样式集中的索引
        cellAttr.styleIndex = getIndex(style);

        if (sheetVector == null) {
            sheetVector = book.getSelectSheets();
        }
        if (vector == null) {
            vector = book.getSelectVector();
        }

        // The attribute change goes into the caller's edit, and the caller must end that edit. The
        // style's status is then applied to the same ranges, and a book event is fired so views
        // update.
        book.changeRangeAttribute(sheetVector, vector, cellAttr, edit, 4);
        CellAttrUtil.applyStyleToRanges(sheetVector, vector, style.getAttrStatus(), 0);
        book.fireEvents(16777216L);
    }

    /**
     * Looks the style up by name. An unknown or hidden name yields null, which the other overload
     * ignores.
     */
    public void setAttribute(Worksheet[] sheets, Vector<BasicRange> vector, String styleName, ECompoundEdit edit) {
        setAttribute(sheets, vector, getStyle(styleName), edit);
    }

    /** 设置选取范围的单元格样式 */
    public void setAttribute(Style style) {
        // Wraps an apply to the whole selection in its own compound edit, ends it, and records it
        // for undo.
        ECompoundEdit edit = new ECompoundEdit();
        setAttribute(null, null, style, edit);
        edit.end();
        UndoHelper.recordEdit(edit, book, "样式");
    }

    /**
     * 设置超链接单元格样式
     * @param sheet
     * @param startRow
     * @param startCol
     * @param endRow
     * @param endCol
     */
    public void setHyperlinkStyle(Worksheet sheet, int startRow,
            int startCol, int endRow, int endCol){
        // Applies the hyperlink style to one rectangle of one sheet, creating the built-in style
        // first when no visible one exists. Unlike setAttribute, this builds and records no
        // compound edit, and it applies the attribute through applyRangeAttrWithFit.
        Style style = getStyle("超链接");
        if (style == null) {
            style = addBuiltinIdStyle((short) 8);
        }
        DCellAttr cellAttr = new DCellAttr();
        cellAttr.hasStyleName = true;
        cellAttr.styleIndex = getIndex(style);
        CellAttrUtil.applyRangeAttrWithFit(book, sheet, startRow, startCol, endRow, endCol, cellAttr, 0);
        CellAttrUtil.applyStyleToRange(sheet, style.getAttrStatus(), startRow, startCol, endRow, endCol, 0);
    }

    /**
     * 删除样式
     * 
     * @param sName
     */
    public void deleteStyle(String sName) {
        // A null name is ignored. An unknown name reaches delete as null, which also returns.
        if (sName == null)
            return;

        Style style = getStyle(sName);
        delete(style);
    }

    /**
     * 删除样式
     */
    public void deleteStyle(Style style) {
        // The index is read before delete, because delete may call getIndex and give a style
        // without a slot a new one. Only a style that already had a slot triggers release on the
        // EditDispatcher and the refresh event.
        int index = style.getIndex();
        delete(style);
        if (index >= 0) {
            ((EditDispatcher) book.getLibSet()).release();
            // 需要释放
            book.fireEvents(16777216L);
        }
    }

    /**
     * 删除样式中使用的方法
     * 
     * @param style
     */
    private void delete(Style style) {
        // Built-in styles with an id above 0 are never removed: they are hidden and given a vector
        // slot, so the hidden copy is part of stylesVec, which is what save writes. Custom styles
        // and the id 0 style have their slot set to null, which keeps every other style at its
        // index; the style's own index is left unchanged.
        if (style == null) {
            return;
        }
        if (style.getBuiltinId() > 0) {
            style.setHidden(true);
            getIndex(style);
        } else {
            stylesVec.set(style.getIndex(), null);
        }
    }

    /**
     * 清除未使用的样式
     * 
     * @param hasStyle
     *            true表示样式正在使用
     */
    public void clearUnused(boolean[] hasStyle) {
        // hasStyle is indexed like stylesVec and must not be longer than it. Only unused built-in
        // styles with an id above 0 that are visible and not customised are dropped: their slot
        // becomes null and their index -1, so a later getIndex gives them a new slot. Custom
        // styles and the id 0 style always stay.
        int size = hasStyle.length;
        Style style;
        for (int i = 0; i < size; i++) {
            if (!hasStyle[i]) {
                style = stylesVec.get(i);
                if (style != null && style.getBuiltinId() > 0
                        && !style.isHidden() && !style.iscustomBuiltin()) {
                    stylesVec.set(i, null);
                    style.setIndex(-1);
                }
            }
        }
    }

    /**
     * Replaces origStyle with newStyle in place. A built-in newStyle is flagged as customised,
     * which keeps clearUnused from dropping it, and takes over its built-in slot; for id 0, its
     * attributes also become the book attributes, recorded in edit. newStyle inherits origStyle's
     * vector index, so cells holding that index show newStyle without being rewritten. If
     * origStyle had no slot, newStyle gets a fresh one.
     */
    public void fixed(final Style origStyle, final Style newStyle,
            ECompoundEdit edit) {
        short builtinId = newStyle.getBuiltinId();
        if (builtinId >= 0) {
            newStyle.setCustomBuiltin(true);
            builtinIdStyles[builtinId] = newStyle;
            if (builtinId == 0) {
                DCellAttr gettedAttr = book.getLibSet().getCellAttr(
                        newStyle.getAttrIndex());
                book.setBookAttr(gettedAttr, edit);
            }
        }

        int index = origStyle.getIndex();
        if (index >= 0) {
            newStyle.setIndex(index);
            stylesVec.set(index, newStyle);
            book.getLibSet().release();
        } else {
            getIndex(newStyle);
        }

        book.fireEvents(16777216L);
    }

    /**
     * Builds one undo step. The StyleEdit for the old style is added first. When the status
     * differs, the new status is reapplied to the current selection and that edit is added too.
     * Finally fixed runs against the same compound, which is then ended and recorded.
     */
    public void fixedStyle(Style style, final Style newStyle) {
        ECompoundEdit rowVectorEdit = new ECompoundEdit();
        StyleEdit styleEdit = new StyleEdit(this, style);
        rowVectorEdit.addEdit(styleEdit);
        if(style.getAttrStatus() != newStyle.getAttrStatus()) {
            Worksheet[] sheets = book.getSelectSheets();
            Vector<BasicRange> ranges = book.getSelectVector();
            rowVectorEdit.addEdit(CellAttrUtil.applyStyleToRanges(sheets, ranges, newStyle.getAttrStatus(), 4));
        }
        fixed(style, newStyle, rowVectorEdit);
        rowVectorEdit.end();
        UndoHelper.recordEdit(rowVectorEdit, book, "样式");
    }

    /**
     * Rewrites attribute indices in sheets of another book so that their style part refers to that
     * book's own style vector; sheets of this book are skipped. The sheet-level attribute and each
     * cell attribute are processed only when the index is at least 1, and a cell is written back
     * only when its index changed.
     */
    private void importStyleAttribute(Worksheet[] sheets, boolean byBorder) {
        SpreadsheetBook infoBook = sheets[0].getBook();
        if (infoBook == book)
            return;
        // libSet1 is this book's shared library and libSet2 the other book's; attMgr and styleMgr
        // also belong to the other book.
        SharedAttrLib libSet1 = book.getSharedAttrLib();
        SharedAttrLib libSet2 = infoBook.getSharedAttrLib();
        EditDispatcher attMgr = (EditDispatcher) infoBook.getLibSet();
        StylesManager styleMgr = (StylesManager) infoBook
                .getFunction(getFunID());

        Worksheet info;
        int attrIndex;
        int value;
        PositionIterator<CellModel> it;
        for (int s = sheets.length - 1; s >= 0; s--) {
            info = sheets[s];

            attrIndex = info.getAttrIndex();
            if (attrIndex >= 1) {
                value = processStyleIndex(attMgr, attrIndex, libSet2, libSet1,
                        styleMgr);
                if (value != attrIndex) {
                    info.setAttrIndex(value);
                }
            }
            it = info.iterator();
            CellModel cell;
            while (it.hasNext()) {
                cell = it.next();
                attrIndex = cell.getAttrIndex();
                if (attrIndex < 1) {
                    continue;
                }
                value = processStyleIndex(attMgr, attrIndex, libSet2, libSet1,
                        styleMgr);
                if (value != attrIndex) {
                    info.setCell(it.getRow(), it.getCol(), cell.setAttrIndex(value));
                }
            }
        }
    }

    /**
     * Returns a new attribute index for one attribute of the other book. The style index is read
     * through that book's dispatcher but resolved in this manager's vector. The match in the other
     * manager is found by name, or, for a built-in, recreated there with addBuiltinIdStyle (ids 8
     * and 9 only), or else cloned with its attribute entry copied across by copyAttr. Attributes
     * with no style index, or whose index resolves to no visible style, come back unchanged.
     */
    private int processStyleIndex(EditDispatcher attMgr, int attrIndex,
            SharedAttrLib infoLib, SharedAttrLib libSet1, StylesManager styleMgr) {
        int styleIndex = attMgr.getStyleIndex(attrIndex);
        if (styleIndex == -1) {
            return attrIndex;
        }

        Style style = getStyleFromIndex(styleIndex);
        if (style != null) {
            Style tempStyle;
            Style tempS;
            short builtinId = style.getBuiltinId();
            if (builtinId != -1) {
                tempS = styleMgr.getStyle(style.getName());
                if (tempS == null) {
                    tempS = styleMgr.addBuiltinIdStyle(builtinId);
                }
                if (tempS == null) {
                    tempStyle = (Style) style.clone();
                    tempStyle.setAttrIndex(SharedAttrLib.copyAttr(
                            libSet1, infoLib, 268435484,
                            tempStyle.getAttrIndex(), 0));
                    tempS = tempStyle;
                }
            } else {
                tempS = styleMgr.getStyle(style.getName());
                if (tempS == null) {
                    tempStyle = (Style) style.clone();
                    tempStyle.setAttrIndex(SharedAttrLib.copyAttr(
                            libSet1, infoLib, 268435484,
                            tempStyle.getAttrIndex(), 0));
                    tempS = tempStyle;
                }
            }
            // The other manager's getIndex gives the match a slot there if needed, and
            // getCellIndex combines that slot with the rest of the original attribute.
            styleIndex = styleMgr.getIndex(tempS);
            return attMgr.getCellIndex(attrIndex, styleIndex);
        }
        return attrIndex;
    }

    /**
     * Works in the opposite direction to importStyleAttribute. For each cell in the given ranges,
     * the style index is read with this book's dispatcher and resolved in infoBook's manager. The
     * style is then matched to this book's built-in slot (and unhidden), or to a visible style of
     * the same name, or cloned with its attribute copied into this book's library. If the index
     * resolves to no visible style in infoBook, getAttrValue(attrIndex, 64) is written instead.
     */
    private void processStyle(SpreadsheetBook infoBook,
            Worksheet[] sheets, BasicRange[] ranges) {
        if (infoBook == book)
            return;

        StylesManager styleMgr = (StylesManager) infoBook
                .getFunction(getFunID());
        SharedAttrLib infoLib = infoBook.getSharedAttrLib();
        SharedAttrLib libSet1 = book.getSharedAttrLib();
        EditDispatcher attMgr = (EditDispatcher) book.getLibSet();

        int startRow, endRow;
        int startCol, endCol;
        BasicRange range;
        int styleIndex;
        int attrIndex;
        Worksheet info;
        // These two hold the last attribute index seen and the attribute index it was rewritten
        // to, or -1 when no rewrite applies. The cache spans all ranges and sheets, so in a run of
        // cells sharing attribute 57 the style is resolved once and the other cells reuse the
        // result.
        int tempAttrIndex = -1;
        int tempStyleIndex = -1;
        // 设置好相关属性
        for (int s = sheets.length - 1; s >= 0; s--) {
            info = sheets[s];

            for (int i = ranges.length - 1; i >= 0; i--) {
                range = ranges[i];
                startRow = range.getStartRow();
                endRow = range.getEndRow();
                startCol = range.getStartColumn();
                endCol = range.getEndColumn();

                Style style, tempStyle;
                PositionIterator<CellModel> it = info.iterator(startRow, startCol, endRow, endCol);
                while (it.hasNext()) {
                    attrIndex = it.next().getAttrIndex();
                    if (attrIndex == -1) {
                        continue;
                    }
                    int row = it.getRow();
                    int col = it.getCol();
                    if (tempAttrIndex != attrIndex) {
                        styleIndex = attMgr.getStyleIndex(attrIndex);
                        if (styleIndex != -1) {
                            style = styleMgr.getStyleFromIndex(styleIndex);

                            if (style != null) {
                                short builtinId = style.getBuiltinId();
                                if (builtinId >= 0) {
                                    // A built-in id beyond this book's table leaves tempStyle
                                    // null, so the style is cloned instead.
                                    if (builtinId < builtinIdStyles.length) {
                                        tempStyle = builtinIdStyles[builtinId];
                                        if (tempStyle != null)
                                            tempStyle.setHidden(false);
                                    } else
                                        tempStyle = null;
                                } else
                                    tempStyle = getStyle(style.getName());
                                if (tempStyle == null) {
                                    int newAttrIndex = SharedAttrLib.copyAttr(
                                            infoLib, libSet1,
                                            268435484,
                                            style.getAttrIndex(), 0);
                                    tempStyle = (Style) style.clone();
                                    tempStyle.setAttrIndex(newAttrIndex);
                                }
                                // getIndex on this manager gives the matched built-in or the clone
                                // a slot in this vector if it lacks one, so bringing a cell over
                                // also registers its style here.
                                styleIndex = getIndex(tempStyle);
                                tempStyleIndex = attMgr.getCellIndex(attrIndex,
                                        styleIndex);
                            } else {
                                tempStyleIndex = attMgr.getAttrValue(attrIndex,
                                        (short) 64);
                            }
                            // Writes the rewritten index; later cells with the same original
                            // attribute reach the else branch below and reuse it.
                            info.setAttrIndex(row, col, tempStyleIndex, 0);
                        } else {
                            tempStyleIndex = -1;
                        }
                        tempAttrIndex = attrIndex;
                    } else if (tempStyleIndex != -1) {
                        info.setAttrIndex(row, col, tempStyleIndex, 0);
                    }
                }
            }
        }
    }

    /**
     * Linear search over STYLENAMES that returns the first position whose name equals the
     * argument, or -1 when there is none; a null name matches nothing.
     */
    private int getBuiltinId(String name) {
        int length = STYLENAMES.length;
        for (int i = 0; i < length; i++) {
            if (STYLENAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public void mergeStyle() {
    }

    /**
     * Rewrites the style part of every attribute in every sheet, both sheet-level and per cell. An
     * attribute whose old style index is a key in same is rebuilt with getCellIndex using the
     * mapped index. Any other attribute that carries a style index, and every such attribute when
     * same is null, is replaced by getAttrValue(attrIndex, 64). Attributes without a style index
     * are left alone.
     */
    private void checkCell(HashMap<Integer, Integer> same) {
        EditDispatcher attMgr = (EditDispatcher) book.getLibSet();
        Vector<Worksheet> sheetVector = book.getSheetVector();
        Worksheet sheetData;
        PositionIterator<CellModel> cellIter;
        int attrIndex;
        int styleIndex;
        int tempAttrIndex;
        Integer tempStyleIndex;
        for (int s = sheetVector.size() - 1; s >= 0; s--) {
            sheetData = sheetVector.get(s);
            attrIndex = sheetData.getAttrIndex();
            styleIndex = attMgr.getStyleIndex(attrIndex);

            if (styleIndex != -1) {
                tempStyleIndex = null;
                if (same != null) {
                    tempStyleIndex = same.get(styleIndex);
                }
                tempAttrIndex = tempStyleIndex != null ? attMgr.getCellIndex(
                        attrIndex, tempStyleIndex) : attMgr.getAttrValue(
                        attrIndex, (short) 64);
                sheetData.setAttrIndex(tempAttrIndex);
            }

            cellIter = sheetData.iterator();
            CellModel obj;
            while (cellIter.hasNext()) {
                obj = cellIter.next();
                attrIndex = obj.getAttrIndex();
                styleIndex = attMgr.getStyleIndex(attrIndex);
                if (styleIndex == -1) {
                    continue;
                }
                tempStyleIndex = null;
                if (same != null) {
                    tempStyleIndex = same.get(styleIndex);
                }
                tempAttrIndex = tempStyleIndex != null ? attMgr.getCellIndex(
                        attrIndex, tempStyleIndex) : attMgr.getAttrValue(
                        attrIndex, (short) 64);
                int row = cellIter.getRow();
                int col = cellIter.getCol();
                // 单元格数据按1起始的行列存放
                sheetData.getSheetData().putCellRaw(row+1,col+1, obj.setAttrIndex(tempAttrIndex));
            }
        }
    }

    /**
     * Compacts stylesVec and merges duplicates. Each survivor takes its new position as its index,
     * and every old index that moves is recorded in same, so checkCell can rewrite the cells
     * afterwards. Example: [A, null, B, A'] with A' equal to A gives [A, B], with 3→0 and 2→1
     * recorded.
     */
    private void checkSame() {
        Vector<Style> stylesVector = new Vector<Style>();

        HashMap<Integer, Integer> same = new HashMap<Integer, Integer>();
        Style obj;
        Style obj2;
        int onlyID;
        short builtinId;
        for (int i = 0; i < stylesVec.size(); i++) {
            obj = stylesVec.get(i);
            if (obj == null)
                continue;
            onlyID = stylesVector.size();
            int tempOnlyId = obj.getIndex();
            if (tempOnlyId != onlyID) {
                same.put(tempOnlyId, onlyID);
            }

            // A custom style equal to a built-in is replaced by that built-in, so the built-in
            // survives the merge.
            builtinId = obj.getBuiltinId();
            if (builtinId < 0) {
                for (int j = builtinIdStyles.length - 1; j >= 0; j--) {
                    obj2 = builtinIdStyles[j];
                    if (equals(obj, obj2)) {
                        obj = obj2;
                        break;
                    }
                }
            }
            // Scanning down from the end, and only above i, lets removeElementAt shrink the vector
            // without moving any position this inner loop still has to visit or any position at or
            // below i.
            for (int j = stylesVec.size() - 1; j > i; j--) {
                obj2 = stylesVec.get(j);
                if (equals(obj, obj2)) {
                    same.put(obj2.getIndex(), onlyID);
                    // When the current survivor is custom, a duplicate that is built-in or has a
                    // shorter name takes its place; in both cases the duplicate's old index maps
                    // to onlyID.
                    if (obj.getBuiltinId() < 0) {
                        builtinId = obj2.getBuiltinId();
                        if (builtinId >= 0
                                || obj.getName().length() > obj2.getName()
                                        .length()) {
                            obj = obj2;
                        }
                    }
                    stylesVec.removeElementAt(j);
                }
            }
            obj.setIndex(onlyID);
            stylesVector.add(obj);
        }
        stylesVec = stylesVector;
        if (same.size() > 0) {
            checkCell(same);
        }
    }

    /**
     * Two styles match when attribute index, status, hidden flag and customised flag are all equal
     * and one name is a prefix of the other. So "Total" and "Total 2" with the same attributes
     * match, which merges a copy named by getNewName into its source. A null second style never
     * matches.
     */
    private boolean equals(Style style1, Style style2) {
        if (style2 == null)
            return false;

        int attrIndex = style1.getAttrIndex();
        int attrIndex2 = style2.getAttrIndex();
        if (attrIndex != attrIndex2) {
            return false;
        }
        short status = style1.getAttrStatus();
        short status2 = style2.getAttrStatus();
        if (status != status2) {
            return false;
        }

        if (style1.isHidden() != style2.isHidden()) {
            return false;
        }
        if (style1.iscustomBuiltin() != style2.iscustomBuiltin()) {
            return false;
        }
        if (!style1.getName().startsWith(style2.getName())
                && !style2.getName().startsWith(style1.getName()))
            return false;
        return true;
    }

    /**
     * 由选取范围的单元格属性生成样式
     * 
     * @return 没有选取范围时返回属性索引为-1的样式
     */
    private Style getStyleAttr(String name, boolean[] hasSame,
            boolean[] checkState) {
        // Builds a new style called name from the current sheet's selection. The attribute comes
        // from the top-left cell of the last selection range, because each range reassigns
        // tempAttr2. Each hasSame flag is cleared by comparing every cell with its own range's
        // top-left cell; a flag stays false once cleared, and the results are left in the caller's
        // array. With no selection, the style gets attribute index -1.
        Worksheet sheet = book.getSheet();
        Vector<BasicRange> selVector = sheet.getSelectVector();
        CellAttrSource libSet;
        int startRow, endRow;
        int startCol, endCol;
        int attrIndex;
        DCellAttr tempAttr;
        DCellAttr tempAttr2 = null;
        int selLen;
        BasicRange range;
        if (selVector == null || (selLen = selVector.size()) < 1) {
            Style style = new Style(name);
            style.setAttrIndex(-1);
            return style;
        }

        libSet = book.getLibSet();

        for (int i = 0; i < selLen; i++) {
            range = selVector.get(i);
            startRow = range.getStartRow();
            endRow = range.getEndRow();
            startCol = range.getStartColumn();
            endCol = range.getEndColumn();

            attrIndex = sheet.getEntireAttrIndex(startRow, startCol);
            tempAttr2 = libSet.getCellAttr(attrIndex);

            for (int r = startRow; r <= endRow; r++) {
                for (int c = startCol; c <= endCol; c++) {
                    attrIndex = sheet.getEntireAttrIndex(r, c);
                    tempAttr = libSet.getCellAttr(attrIndex);
                    if (tempAttr == null) {
                        continue;
                    }

                    tempAttr = (DCellAttr) tempAttr.clone();

                    hasSame[0] = hasSame[0] ? SSStyleDialog.sameNumberFormat(tempAttr2, tempAttr) : hasSame[0];
                    hasSame[1] = hasSame[1] ? SSStyleDialog.sameLayout(tempAttr2, tempAttr) : hasSame[1];
                    hasSame[2] = hasSame[2] ? SSStyleDialog.sameFont(tempAttr2, tempAttr) : hasSame[2];
                    hasSame[3] = hasSame[3] ? SSStyleDialog.sameBorders(tempAttr2, tempAttr) : hasSame[3];
                    hasSame[4] = hasSame[4] ? SSStyleDialog.sameFill(tempAttr2, tempAttr) : hasSame[4];
                    hasSame[5] = hasSame[5] ? SSStyleDialog.sameLocked(tempAttr2, tempAttr) : hasSame[5];
                }
            }
        }

        // Status starts with every bit set, and each unchecked category masks bits off. For
        // example, checkState[0] false gives 255 & 0x1e = 30, and with checkState[2] also false,
        // 30 & 0x1b = 26. Every mask is at most 0x1f, so any false flag also clears bits 5 to 7;
        // checkState[5] false on its own gives 31.
        short status = (short) 255;

        if (!checkState[0])
            status &= 0x001e;
        if (!checkState[1])
            status &= 0x001d;
        if (!checkState[2])
            status &= 0x001b;
        if (!checkState[3])
            status &= 0x0017;
        if (!checkState[4])
            status &= 0x000f;
        if (!checkState[5])
            status &= 0x001f;

        // A null top-left attribute is replaced by a blank DCellAttr; otherwise a clone is
        // registered through getAttrIndex2.
        if(tempAttr2 == null)
            tempAttr2 = new DCellAttr();
        else
            tempAttr2 = (DCellAttr) tempAttr2.clone();
        Style style = new Style(name);
        style.setAttrStatus(status);
        style.setAttrIndex(libSet.getAttrIndex2(tempAttr2));
        return style;
    }

    public SpreadsheetBook getWorkBook() {
        return book;
    }

    @Override
    public void bookChanged(BookChange event, ECompoundEdit edit) {
    }

    /**
     * Writes the whole vector, null placeholders included, to the row object initStyles reads, so
     * stored positions keep matching the style indices in cell attributes. Built-in styles that
     * never received a slot are not written.
     */
    @Override
    public void save() {
        book.modifyRowObject(0, 18, stylesVec.toArray());
    }

    @Override
    public void dispose() {
    }

    @Override
    public Object canOperate(FunctionChange event, boolean isApproved, int type) {
        return null;
    }

    /**
     * This id is how the manager of a book is found: importStyleAttribute and processStyle call
     * getFunction(getFunID()) on the other book and cast the result to StylesManager.
     */
    @Override
    public int getFunID() {
        return 1;
    }

    /**
     * 修改工作表中单元格样式，和相关对象的样式
     */
    @Override
    public void funChanged(FunctionChange event, ECompoundEdit edit) {
        // Events already marked as changed are ignored. Type 32 expects an Object[] whose second
        // element is a Boolean and pushes styles into the source sheets' book. Type 15 resolves
        // styles in the first target sheet's book and rewrites the source ranges to this manager's
        // slots. Type 36 either rewrites every cell after an old-layout load or, only when the
        // vector has more than 60 entries, merges duplicates.
        if(event.isChanged()){
            return;
        }
        int type = event.getType();
        switch (type) {
        case 32:
            Object data = event.getData();
            if(data instanceof Object[]){
                Object[] objs = (Object[]) data;
                boolean byBorder = ((Boolean)objs[1]).booleanValue();
                importStyleAttribute(event.getSourceSheets(), byBorder);
            }
            return;
        case 15:
            Worksheet[] sheets = event.getTargetSheets();
            if(sheets != null){
                processStyle(sheets[0].getBook(), event.getSourceSheets(), event.getSourceRanges());
            }
            return;
        case 36:
            if(oldStyleVersion){
                checkCell(null);
            }
            else if (stylesVec.size() > 60) {
                checkSame();
            }
            return;
        default:
            return;
        }
    }

    /**
     * Returns the style's index, assigning one first when it is negative: the first null slot at
     * or after point is reused, otherwise the style is appended. point then moves past the chosen
     * slot, so later searches start there and slots freed below it are not revisited. Example:
     * with [A, null, B] and point 0, a new style takes 1 and point becomes 2; the next new style
     * is appended at 3 and point becomes 4.
     */
    public int getIndex(Style style) {
        if (style.getIndex() >= 0) {
            return style.getIndex();
        }

        // 去向量中null处找合适的索引
        int size = stylesVec.size();
        int i = point;
        boolean find = false;
        for (; i < size; i++) {
            if (stylesVec.get(i) == null) {
                style.setIndex(i);
                stylesVec.set(i, style);
                find = true;
                break;
            }
        }
        if (!find) {
            i = size;
            style.setIndex(i);
            stylesVec.add(style);
        }
        point = i + 1;
        return i;
    }

    /**
     * 获取下一个不同名的样式名
     * 
     * @return
     */
    public String getNewName(String name) {
        // Without a name, the candidates are "样式 1", "样式 2" and so on, and the first one getStyle
        // does not find is returned. With a name, numbering starts at 2: for "Total" with "Total
        // 2" taken, "Total 3" is returned. Hidden styles do not block a name, because getStyle
        // skips them. The builder is rebuilt each round so suffixes do not pile up.
        if (name == null) {
            name = "样式";
            int styleIndex = 1;
            StringBuilder sb = new StringBuilder().append(name);
            String styleName;
            while (true) {
                styleName = sb.append(" ").append(styleIndex++).toString();
                if (getStyle(styleName) == null) {
                    return styleName;
                }
                sb = new StringBuilder().append(name);
            }
        } else {
            StringBuilder sb = new StringBuilder().append(name).append(" ");
            int nameIndex = 1;
            String newName;
            while (true) {
                newName = sb.append(++nameIndex).toString();
                if (getStyle(newName) == null) {
                    return newName;
                }
                sb = new StringBuilder().append(name).append(" ");
            }
        }
    }

    /**
     * Visible vector styles are searched first, in index order, then the built-in table from the
     * highest id down; hidden styles are skipped in both. A vector style therefore shadows a
     * same-named built-in that is not in the vector.
     */
    public emo.ss.style.Style getStyle(String name) {
        emo.ss.style.Style style;
        int size = stylesVec.size();
        for (int i = 0; i < size; i++) {
            style = stylesVec.get(i);
            if (style != null && (style.getName()).equals(name)) {
                if (style.isHidden()) {
                    continue;
                } else {
                    return style;
                }
            }
        }

        return getBuiltinIdStyle(name);
    }

    private Style getBuiltinIdStyle(String name) {
        Style temp;
        for (int i = builtinIdStyles.length - 1; i >= 0; i--) {
            if(((temp = builtinIdStyles[i])!=null) && !temp.isHidden() && temp.getName().equals(name)){
                return temp;
            }
        }
        return null;
    }

    /**
     * 获取所有样式名称(内置样式及自定义样式)
     * 
     * @return
     */
    public String[] getAllStyleNames() {

        // Lists built-in names in id order, then custom names in vector order. Unlike
        // getStyleNames, hidden built-ins are included. A built-in that sits in the vector is not
        // listed twice, because the second loop skips non-negative ids.
        Vector<String> names = new Vector<String>();

        int length = this.builtinIdStyles.length;
        for(int i=0;i<length;i++){
            if(builtinIdStyles[i]!=null)
                names.add(builtinIdStyles[i].getName());
        }
        Style temp ;
        for(int i=0,size=stylesVec.size();i<size;i++){
            temp = stylesVec.get(i);
            if(temp==null||temp.getBuiltinId()>=0)
                continue;
            names.add(temp.getName());
        }
        String[] strings = new String[names.size()];
        names.toArray(strings);
        return strings;
    }

    /**
     * 获取样式名称
     * 
     * @return
     */
    public String[] getStyleNames() {
        // Names of the visible vector styles in index order; built-in styles that never received a
        // slot are not listed.
        Vector<String> string = new Vector<String>();
        int count = stylesVec.size();
        Style temp;
        for (int i = 0; i < count; i++) {
            temp = stylesVec.get(i);
            if (temp != null && !temp.isHidden())
                string.add(temp.getName());
        }
        String[] strings = new String[string.size()];
        string.toArray(strings);
        return strings;
    }

    /**
     * 获取样式向量
     * 
     * @return
     */
    public Vector<Style> getStyles() {
        // Returns the live vector. checkSame assigns a new vector, so a reference taken earlier no
        // longer tracks the manager after a merge.
        return stylesVec;
    }

    /**
     * 获取单元格样式根据索引
     * 
     * @param index
     * @return 已存在返回Style，隐藏或已删除返回null
     */
    public Style getStyleFromIndex(int index) {
        // An index outside the vector, such as -1, falls back to whatever built-in slot 0 holds.
        // An index inside the vector that points at a null or hidden entry gives null.
        if (index < 0 || index >= stylesVec.size()) {
            index = 0;
            return builtinIdStyles[index];
        }
        Style temp = stylesVec.get(index);
        if (temp == null || temp.isHidden())
            return null;
        return temp;
    }

    /**
     * Falls back to the name at position 0 of STYLENAMES when the index resolves to no visible
     * style.
     */
    public String getStyleNameFromIndex(int index) {
        Style obj = getStyleFromIndex(index);
        return obj != null ? obj.getName() : STYLENAMES[0];
    }

    /**
     * -1 is returned when the index resolves to no visible style.
     */
    public int getAttrIndex(int index) {
        Style temp = getStyleFromIndex(index);
        return temp != null ? temp.getAttrIndex() : -1;
    }

    public int getAttrIndex(String styleName) {
        Style temp = getStyle(styleName);
        return temp != null ? temp.getAttrIndex() : -1;
    }

    /**
     * 0 is returned when no visible style has that name.
     */
    public short getAttrStatus(String styleName) {
        Style temp = getStyle(styleName);
        return temp != null ? temp.getAttrStatus() : 0;
    }

    /**
     * 获取数字格式样式(百分比、货币、千位分隔号及其[0]形式)
     * 
     * @return
     */
    public Style[] getNumberFormat() {
        // Refreshes the cached array on each call: slot i holds the built-in style with id
        // NUMBER_FORMAT[i], or null when that style is missing or hidden. The same array object is
        // returned every time, so earlier results change with later calls.
        int length = NUMBER_FORMAT.length;
        if (numberFormat == null) {
            numberFormat = new Style[length];
        }
        Style temp;
        for (int i = 0; i < length; i++) {
            temp = builtinIdStyles[NUMBER_FORMAT[i]];
            numberFormat[i] = temp == null || temp.isHidden() ? null : temp;
        }
        return numberFormat;
    }

    /**
     * 获取标题和标题样式，(标题 1、标题 2、标题 3、标题 4、标题、汇总、)
     * 
     * @return
     */
    public Style[] getTitlesAndHeadings() {
        // Same pattern as getNumberFormat, filled in TITLES_AND_HEADINGS order.
        int length = TITLES_AND_HEADINGS.length;
        if (titlesAndHeadings == null) {
            titlesAndHeadings = new Style[length];
        }

        Style temp;
        for (int i = 0; i < length; i++) {
            temp = builtinIdStyles[TITLES_AND_HEADINGS[i]];
            titlesAndHeadings[i] = temp == null || temp.isHidden() ? null
                    : temp;
        }
        return titlesAndHeadings;
    }

    /**
     * 获取常规、好、差、适中样式
     * 
     * @return
     */
    public Style[] getGoodBadAndNeutral() {
        // Same pattern, filled in GOOD_BAD_AND_NEUTRAL order; the first entry is built-in slot 0.
        int length = GOOD_BAD_AND_NEUTRAL.length;
        if (goodBadAndNeutral == null) {
            goodBadAndNeutral = new Style[length];
        }
        Style temp;
        for (int i = 0; i < length; i++) {
            temp = builtinIdStyles[GOOD_BAD_AND_NEUTRAL[i]];
            goodBadAndNeutral[i] = temp == null || temp.isHidden() ? null
                    : temp;
        }
        return goodBadAndNeutral;
    }

    /**
     * 获取数据和模型样式
     * 
     * @return
     */
    public Style[] getDataAndModel() {
        // Same pattern, filled in DATA_AND_MODEL order. The hyperlink ids 8 and 9 stay null until
        // addBuiltinIdStyle has created them.
        int length = DATA_AND_MODEL.length;
        if (dataAndModel == null) {
            dataAndModel = new Style[length];
        }
        Style temp;
        for (int i = 0; i < length; i++) {
            temp = builtinIdStyles[DATA_AND_MODEL[i]];
            dataAndModel[i] = temp == null || temp.isHidden() ? null : temp;
        }
        return dataAndModel;
    }

    /**
     * 获取主题单元格样式
     * 
     * @return
     */
    public Style[] getThemedCellStyles() {
        // Same pattern, filled in THEMED_CELL_STYLES order, so the array runs from the lightest
        // shades to the plain accents.
        int length = THEMED_CELL_STYLES.length;
        if (themedCellStyles == null) {
            themedCellStyles = new Style[length];
        }
        Style temp;
        for (int i = 0; i < length; i++) {
            temp = builtinIdStyles[THEMED_CELL_STYLES[i]];
            themedCellStyles[i] = temp == null || temp.isHidden() ? null
                    : temp;
        }
        return themedCellStyles;
    }

    /**
     * Reads the font size of the active cell on the active sheet of the running application, not
     * of this manager's book. When that cell has no attribute in its book's library, the size
     * comes from the book's default attribute.
     */
    public float getCellSize() {
        Worksheet sheet = MainApp.getInstance().getActiveTable()
                .getActiveSheet();
        DCellAttr cellAttr = CellAttrUtil.getEntireCellAttrFromLib(sheet
                .getBook().getLibSet(), sheet, sheet.getActiveRow(), sheet
                .getActiveColumn());
        if (cellAttr == null) {
            cellAttr = sheet.getBook().getDefAttr();
        }
        return cellAttr.size;
    }

    @Override
    public void checkViewStatus(Worksheet sheet, BasicRange[] ranges,int row, int col) {
    }

}
