/*
 * Works out which editor commands apply to the current caret or selection, and what character and
 * paragraph format the selection has in common. updateWPStatus takes the document read lock and
 * calls updateWPStatusReadLock. That method refreshes cached state through init, fills the status
 * flag array through initStatusSet, and then runs the menu and bar setters. Each can* predicate
 * reads status slots named by the int index fields, and each setter passes its results with
 * numeric command ids to setWPEditEnabled. Format detection either reads the caret position
 * (setUnSelectFormat) or walks every leaf of each selected range (setSelectTextFormat,
 * setThreeStatus, accumulateLeafFormat); these share the need, first and Bool fields, which
 * initThreeStatusFlag resets.
 */
package emo.simpletext.control;

import emo.simpletext.model.ElementFactory;
import com.android.java.awt.Color;

import app.editor.ShapeObject;
import app.table.control.TableEditView;
import app.table.model.Table;
import app.table.model.TableCell;
import app.editor2.Disposable2;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.util.TextStyle;
import emo.commonkit.BitFlags;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.doors.info.SheetOptions;
import emo.graphics.attr.CharAttrHelper;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.wp.control.SelectionOps;
import emo.wp.control.WPStatusManager;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.util.Vector;

public class StatusManager implements Disposable2 {

	/**
	 * Both limits are checked at the top of the leaf walks in setThreeStatus and getFontName with
	 * <=, so a walk can visit up to 50001 leaves, or go on until the 10001st paragraph start has
	 * been counted.
	 */
	public static final int COMPARE_LEAF_COUNT = 50000;	//表示叶子比较的阀值
	public static final int COMPARE_PARA_COUNT = 10000; //表示段落比较的阀值
	/**
	 * One shared instance for the process, created lazily by whichever getter runs first.
	 * getWpStatusManager creates a WPStatusManager, while getWpStatusManagerForST creates a plain
	 * StatusManager; after that, both getters return the same object.
	 */
	public static StatusManager wpStatusManager;
	/**
	 * Never assigned, so it keeps the default 0 and its flag lives in slot 0 of status.
	 */
	protected int NORMAL_VIEW;
	/**
	 * Bit set read by isActionFlag and written by setActionFlag through BitFlags.
	 */
	private int actionFlag;
	/**
	 * Each format attribute uses three fields. The first* flag stays true until the first leaf or
	 * paragraph stores its value in the matching need* field. The *Bool flag turns true once a
	 * later value differs, and need* is then set to a mixed marker (-1, "", null, false or
	 * Boolean.FALSE).
	 */
	protected boolean alignBool;
	protected boolean boldBool;
	protected boolean charBordrColorBool;
	protected boolean charShadingForeColorBool;
	protected int charShadingIndex;
	protected boolean charZoomBool;
	/**
	 * Zoom passed in by the two-argument updateTextBoxAttr2 overloads.
	 */
	protected float chartZoom;
	protected boolean cnAlignTypeBool;
	protected boolean colorBool;
	/**
	 * Component type cached by init. updateWPStatusReadLock compares it alongside the live
	 * word.getComponentType().
	 */
	protected int compType;
	/**
	 * When true, the leaf walks, getCorrectOffset and compareStoreAttrID print trace text to
	 * standard output.
	 */
	protected boolean debug;
	protected Document2 doc;
	protected boolean doubleStrikeBool;
	/**
	 * endOff and startOff hold the selection bounds copied from the view by init; a caret has
	 * startOff == endOff.
	 */
	protected long endOff;
	protected boolean firstAlignBool;
	protected boolean firstAllCapsBool;
	protected boolean firstBoldBool;
	protected boolean firstCNAlignType;
	protected boolean firstCharBorderColorBool;
	protected boolean firstCharShadingForeColorBool;
	protected boolean firstCharZoomBool;
	protected boolean firstColorBool;
	protected boolean firstDirTypeBool;
	protected boolean firstEmbossBool;
	protected boolean firstEmphasisBool;
	protected boolean firstEngraveBool;
	protected boolean firstFontNameBool;
	protected boolean firstFontShadowBool;
	protected boolean firstFontShemeBool;
	protected boolean firstHiddenBool;
	protected boolean firstHighLightBool;
	protected boolean firstHollowBool;
	protected boolean firstItalicBool;
	protected boolean firstLeafStyleBool;
	protected boolean firstLevelBool;
	protected boolean firstLineSpaceingBool;
	protected boolean firstParaStyleBool;
	protected boolean firstSingleStrikeBool;
	protected boolean firstSizeBool;
	protected boolean firstSmallcapsBool;
	protected boolean firstStrikeBool;
	protected boolean firstSubscriptBool;
	protected boolean firstSuperscriptBool;
	protected boolean firstUnderLineBool;
	protected boolean firstUnderLineColorBool;
	protected boolean fontNameBool;
	protected boolean fontSchemeBool;
	/**
	 * Starts false in initThreeStatusFlag and turns true once a paragraph whose special type is
	 * neither -48 nor 1 is seen. canFormatBN reads it, so format detection has to run before
	 * setFormatMenu.
	 */
	protected boolean hasNormalText;
	/**
	 * Turns true as soon as any examined leaf reports a revision.
	 */
	protected boolean hasTrackChange;
	protected boolean highLightBool;
	/**
	 * initThreeStatusFlag sets this true, and accumulateLeafFormat clears it for every leaf it
	 * reaches past the null-attribute check. If it is still true afterwards, setSelectTextFormat
	 * takes the format from the start offset instead.
	 */
	protected boolean isAllSpecialChar;
	protected boolean isAllcapsBool;
	protected boolean isAutoFormat;
	protected boolean isChartTextBox;
	protected boolean isEmbossBool;
	protected boolean isEmphasisBool;
	protected boolean isEngraveBool;
	protected boolean isFontShadowBool;
	protected boolean isHiddenBool;
	protected boolean isHollowBool;
	/**
	 * Set true by updateWPStatusReadLock. In getFontName(long, long) it lets blank or auto-shape
	 * leaves be skipped.
	 */
	protected boolean isIngoreSpecial;
	protected boolean isNeedFireStatusEvent;
	protected boolean isSmallcapsBool;
	protected boolean isSubscriptBool;
	protected boolean isSuperscriptBool;
	protected boolean italicBool;
	protected boolean leafStyleBool;
	protected boolean lineSpaceBool;
	/**
	 * Attribute style manager of doc, refreshed by init. Nearly every attribute lookup goes
	 * through it.
	 */
	protected STAttrStyleManager manager;
	protected int needAlignment;
	protected boolean needAllcaps;
	protected int needCNAlignType;
	/**
	 * Holds a border color from the manager, Boolean.FALSE when the leaf has no border or the
	 * selection is mixed, or null right after a reset.
	 */
	protected Object needCharBorderColor;
	protected Color needCharShadingBackColor;
	/**
	 * Shading foreground: a value from the manager, or Boolean.FALSE when there is no shading or
	 * the value is mixed.
	 */
	protected Object needCharShadingForeColor;
	/**
	 * Character zoom; -1 marks a mixed selection.
	 */
	protected float needCharZoom;
	protected boolean needDoubleStrike;
	protected boolean needEmboss;
	protected boolean needEmphasis;
	protected boolean needEngrave;
	protected boolean needFontBold;
	protected Color needFontColor;
	protected boolean needFontItalic;
	/**
	 * Common font name; "" marks mixed, and the reset value is "Times New Roman".
	 */
	protected String needFontName;
	protected int needFontScheme;
	protected boolean needFontShadow;
	/**
	 * Common font size; -1 marks mixed, and the reset value is 10.5.
	 */
	protected float needFontSize;
	protected boolean needHidden;
	protected Color needHighLightColor;
	protected boolean needHollow;
	protected String needLeafStyle;
	/**
	 * Line spacing type and value; both become -1 when mixed. The value is only compared while the
	 * type is 5.
	 */
	protected int needLineSpaceType;
	protected float needLineSpaceValue;
	protected int needParaDirType;
	protected int needParaLevel;
	protected String needParaStyle;
	protected boolean needSingleStrike;
	protected boolean needSmallcaps;
	protected boolean needSubscript;
	protected boolean needSuperscript;
	protected Color needUnderlineColor;
	protected boolean paraDirTypeBool;
	protected boolean paraLevelBool;
	protected boolean paraStyleBool;
	/**
	 * When true, setFormattingBar and updateWPStatusReadLock time themselves into t1 and t2 and
	 * print the elapsed milliseconds.
	 */
	protected boolean performanceTest;
	/**
	 * Range list read by setSelectTextFormat. Element 0 holds the range count n, and range i
	 * (1..n) runs from element 2i to element 2i+1, so element 1 is not read here. For example, {2,
	 * x, 0, 5, 10, 20} yields [0,5) and [10,20).
	 */
	protected long[] selectArray;
	/**
	 * Second selection array from the view, handed to initStatusSet by updateWPStatusReadLock.
	 */
	protected long[] selectArray2;
	protected boolean singleStrikeBool;
	protected boolean sizeBool;
	protected long startOff;
	protected long t1;
	protected long t2;
	protected boolean underLineBool;
	protected boolean underLineColorBool;
	/**
	 * Cleared at the start of each setThreeStatus pass when it is non-null.
	 */
	protected Vector v;
	//状态数组的索引
	protected int PAGE_VIEW = 1;
	/**
	 * These ints are indices into status rather than constants, so a subclass may shift them.
	 * Slots 19, 22 and 23 have no name here, and hastable uses slot 29.
	 */
	protected int GRID_VIEW = 2;
	protected int OUTLINE_VIEW = 3;
	protected int CARET_IN_MAINDOC = 4;
	protected int CARET_IN_HEAD = 5;
	protected int CARET_IN_FOOT = 6;
	protected int CARET_IN_FOOTNOTE = 7;
	protected int CARET_IN_ENDNOTE = 8;
	protected int CARET_INFREETABLE = 9;
	protected int SELECT_CELL_INFREETABLE = 10;
	protected int SELECT_ROW_INFREETABLE = 11;
	protected int SELECT_COL_INFREETABLE = 12;
	protected int SELECT_WHOLE_FREETABLE = 13;
	protected int SELECT_WORKSHEET = 14;
	protected int PROTECT_TRANGE = 15;
	protected int CONTAIN_TOC = 16;
	protected int PASTE_LINK_SOURCE = 17;
	protected int SELECT_LINK_RANGE = 18;
	protected int IN_COMMENTS = 20;
	protected int IN_GRID = 21;
	public int SELECT_NOTEEND = 24;
	public int MULTISELECT_TEXT = 25;
	protected int MULTISELECT_HPLINK = 26;
	protected int CARET_IN_TABLEROWEND = 27;
	protected int CARET_IN_HEADCELL = 28;
	/**
	 * Slot for whether a table is involved. It gates the table lookups in canFormatColumn,
	 * canInsertBreak, canTextDir, setIconByDirect and setFreeTableMenuState.
	 */
	protected int hastable = 29;
	protected int SELECT_SIGNA = 30;
	protected int IN_RETABLE = 31;
	protected int CONTAIN_REPEATROW = 32;
	protected int IN_REROW = 33;
	protected int SELECT_WHOLE_RETABLE = 34;
	protected int FP_DESIGN_MODEL = 35;
	protected int NEAREST_TABLE_ISREABLE = 36;
	protected int MULIT_REROW = 37;
	protected int TALBE_RETABLE_OUSID = 38;
	protected int IN_TEXT_FRAME = 39;
	/**
	 * Underline type; -1 marks mixed.
	 */
	protected int needUnderlineType = -1;
	protected TextStyle statusSet;
	protected SimpleTextView word;
	/**
	 * Flag array indexed by the fields above. It has 42 slots when built by the SimpleTextView
	 * constructor and 32 when set through setEditor, and it stays null for the no-argument
	 * constructor until setEditor runs.
	 */
	protected boolean[] status;

	/**
	 * Leaves word and status unset, so status-based methods cannot be used until setEditor
	 * attaches a view.
	 */
	public StatusManager() {
		statusSet = TextStyle.instance;
	}

	/**
	 * word must be non-null, because init reads the document, selection and component type from it
	 * straight away.
	 */
	public StatusManager(SimpleTextView word) {
		this.word = word;
		status = new boolean[42];
		init();
	}

	private boolean canAdjustWidth() {
		return false;
	}

	/**
	 * In the main document, the section at startOff disables alignment when its grid type is 3 or
	 * its draft type is 1. A caret at a table row end disables it everywhere.
	 */
	private boolean canAlignment() {
		if (status[CARET_IN_MAINDOC]) {
			short[] sections = doc.getSection(startOff).getAttributes(doc);
			int gridType = manager.getGridType(manager.getSectionGrid(sections));
			int draftType = manager.getDraftType(sections);
			if (gridType == 3 || draftType == 1) {
				return false;
			}
		}
		return !status[CARET_IN_TABLEROWEND];
	}

	/**
	 * Character format changes are refused when any of the listed table, worksheet, link, note-end
	 * or multi-select flags is set.
	 */
	private boolean canChFormat() {
		if (status[SELECT_WORKSHEET]) {
			return false;
		}
		if (status[SELECT_LINK_RANGE]) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		if (status[SELECT_WHOLE_FREETABLE]) {
			return false;
		}
		if (status[SELECT_COL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_CELL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_ROW_INFREETABLE]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	/**
	 * Copy needs a non-empty selection that is not at a table row end. canCut below also refuses a
	 * selection that reaches a note end.
	 */
	private boolean canCopy() {
		if (startOff != endOff) {
			return !status[CARET_IN_TABLEROWEND];
		}
		return false;
	}

	private boolean canCut() {
		if (startOff != endOff) {
			if (!status[CARET_IN_TABLEROWEND] && !status[SELECT_NOTEEND]) {
				return true;
			}
		}
		return false;
	}

	private boolean canDoubleLine() {
		return false;
	}

	private boolean canFirstWord() {
		return false;
	}

	private boolean canFormatAutoCorrect() {
		return true;
	}

	/**
	 * Depends on hasNormalText, which is only filled during format detection. For that reason
	 * setMenu and updateWPStatusReadLock call setFormattingBar before setFormatMenu.
	 */
	private boolean canFormatBN() {
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		if (!hasNormalText) {
			return false;
		}
		return true;
	}

	private boolean canFormatBackGround() {
		return true;
	}

	/**
	 * The table at startOff is only looked up when the table slot is set. A table whose attributes
	 * report isSurrounded allows columns only for an empty selection.
	 */
	private boolean canFormatColumn() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (word.isMultiSelectMode()) {
			return false;
		}
		if (status[GRID_VIEW]) {
			return false;
		}
		if (!status[hastable]) {
			return true;
		}
		Table tabel = TableUtils.findTableAt(startOff, doc);
		if (tabel == null) {
			return true;
		}
		if (tabel.getTableAttr().isSurrounded()) {
			// 选区为空时才能分栏
			return startOff == endOff;
		}
		return true;
	}

	private boolean canFormatFont() {
		return !status[CARET_IN_TABLEROWEND];
	}

	private boolean canFormatGrid() {
		return true;
	}

	private boolean canFormatTab() {
		return true;
	}

	private boolean canIndexToc() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		return true;
	}

	private boolean canInsertDocField() {
		return true;
	}

	/**
	 * Marks cannot be inserted while the mediator's view is in ink-mark mode or several ranges are
	 * selected.
	 */
	private boolean canInsertInMark() {
		if (word.getMediator().getView().isInkMark()) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		return true;
	}

	private boolean canLineSpace() {
		if (status[SELECT_LINK_RANGE]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	private boolean canReferCaption() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	private boolean canSelectRuler() {
		return false;
	}

	private boolean canSpell() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[SELECT_WORKSHEET]) {
			return false;
		}
		if (status[SELECT_LINK_RANGE]) {
			return false;
		}
		if (status[SELECT_CELL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_COL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_ROW_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_WHOLE_FREETABLE]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	private void debug() {
	}

	/**
	 * Matches the size ratio exactly against the table and returns its 1-based position. For
	 * example, 0.9f gives 4 and 0.5f gives 7, while a value not in the table, such as 0.7f, gives
	 * -1.
	 */
	private int getSelectIndex(float fontSize) {
		float[] sizeArr = new float[] { 2, 1.5f, 1, 0.9f, 0.8f, 0.66f, 0.5f, 0.33f };
		for (int i = 0; i < 8; i++) {
			if (fontSize == sizeArr[i]) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Alignments 0, 1 and 2 map to themselves. Alignment 5 maps to 3 for indent 2.5 and to 4 for
	 * indent 3. Every other combination gives -1.
	 */
	private int getSelectIndex(int align, float indent) {
		if (align == 0) {
			return 0;
		} else if (align == 1) {
			return 1;
		} else if (align == 2) {
			return 2;
		} else if (align == 5) {
			if (indent == 2.5) {
				return 3;
			} else if (indent == 3) {
				return 4;
			}
		}
		return -1;
	}

	public static StatusManager getWpStatusManager() {
		if (wpStatusManager == null) {
			wpStatusManager = new WPStatusManager();
		}
		return wpStatusManager;
	}

	public static StatusManager getWpStatusManagerForST() {
		if (wpStatusManager == null) {
			wpStatusManager = new StatusManager();
		}
		return wpStatusManager;
	}

	private boolean hasMultiHyperlink(long[] selectArray) {
		return false;
	}

	/**
	 * True once every attribute listed has been found mixed; setSelectTextFormat uses it to stop
	 * walking further ranges. Font name, font scheme, paragraph level, character zoom, direction
	 * and border and shading colors are not part of this test.
	 */
	private boolean isAllThreeStatus() {
		return lineSpaceBool && alignBool && paraStyleBool
				&& colorBool
				&& doubleStrikeBool && isEmphasisBool && singleStrikeBool && sizeBool
				&& boldBool && italicBool
				&& underLineBool
				&& underLineColorBool
				&& isSuperscriptBool
				&& isSubscriptBool && isFontShadowBool && isEmbossBool
				&& isEngraveBool
				&& isHollowBool && isSmallcapsBool && isAllcapsBool
				&& isHiddenBool;
	}

	private boolean isAutoShapeLeaf(Element2 leaf) {
		return false;
	}

	/**
	 * One enable flag feeds five command ids.
	 */
	private void setBNEnabled(boolean canFormatBN) {
		setWPEditEnabled(140, canFormatBN);
		setWPEditEnabled(310, canFormatBN);
		setWPEditEnabled(313, canFormatBN);
		setWPEditEnabled(314, canFormatBN);
		setWPEditEnabled(311, canFormatBN);
	}

	/**
	 * canInsertAutoShape is computed once and reused for seven ids; id 365 follows
	 * canInsertDrawingCanvas instead.
	 */
	private void setDrawingBar() {
		boolean canInsertAS = canInsertAutoShape();
		setWPEditEnabled(360, canInsertAS);
		setWPEditEnabled(361, canInsertAS);
		setWPEditEnabled(362, canInsertAS);
		setWPEditEnabled(363, canInsertAS);
		setWPEditEnabled(365, canInsertDrawingCanvas());
		setWPEditEnabled(349, canInsertAS);
		setWPEditEnabled(350, canInsertAS);
		setWPEditEnabled(351, canInsertAS);
	}

	private void setExtendFormatBar() {
		boolean canFormatLine = canLineSpace();
		setWPEditEnabled(445, canFormatLine);
		setWPEditEnabled(312, canFormatLine);
	}

	/**
	 * Command 9 is disabled while the caret is in a footnote or an endnote.
	 */
	private void setFileMenu() {
		boolean b = !status[CARET_IN_FOOTNOTE] && !status[CARET_IN_ENDNOTE];
		setWPEditEnabled(9, b);
	}

	/**
	 * canFormatColumn is evaluated separately for ids 156 and 292. canFormatBN depends on
	 * hasNormalText, which an earlier format pass must already have filled.
	 */
	private void setFormatMenu() {
		setWPEditEnabled(138, canFormatFont());
		setWPEditEnabled(139, canFormatPara());
		setWPEditEnabled(818, canFormatLetter());
		setBNEnabled(canFormatBN());
		setWPEditEnabled(141, canFormatBorder());
		setWPEditEnabled(150, canFormatAutoCorrect());
		setWPEditEnabled(155, canFormatGrid());
		setWPEditEnabled(156, canFormatColumn());
		setWPEditEnabled(292, canFormatColumn());
		setWPEditEnabled(157, canFormatTab());
		setWPEditEnabled(158, canFirstWord());
		setWPEditEnabled(160, canTextDir());
		setWPEditEnabled(578, canAdjustWidth());
		// Ids 143 and 144 share one canChFormat result.
		boolean canSelectedSetChanged = canChFormat();
		setWPEditEnabled(143, canSelectedSetChanged);
		setWPEditEnabled(144, canSelectedSetChanged);
		setWPEditEnabled(583, canDoubleLine());
		setWPEditEnabled(142, canFormatBackGround());
	}

	private void setIconIndex(int index) {
	}

	private void setReviewBar(long startOff, long endOff) {
	}

	/**
	 * Walks the leaves of one range [startOff, endOff) and folds each into the shared need/Bool
	 * fields through accumulateLeafFormat. The walk stops when a leaf's start reaches endOff, when
	 * the cursor runs out, when a limit is hit, or when accumulateLeafFormat reports that
	 * everything is mixed.
	 */
	private void setThreeStatus(long startOff, long endOff) {
		// Returns at once when the four paragraph flags (line spacing, alignment, style and level)
		// are already mixed, for example after an earlier range of the same selection.
		if (lineSpaceBool && alignBool && paraStyleBool && paraLevelBool) {
			return;
		}
		ElementCursor ec = doc.getLeafPath(startOff);
		if (ec == null) {
			return;
		}
		Element2 startEle = ec.getCurrent();
		if (v != null) {
			v.clear();
		}
		// Tracks the last non-null cursor so that exactly one recycle happens, whether the loop
		// ends by running out, by a limit, or by early return.
		ElementCursor lastEc = ec;
		int pNum = 0;
		int leap;
		for (leap = 0; ec != null && ec.getStartOffset3() < endOff && pNum <= COMPARE_PARA_COUNT
				&& leap <= COMPARE_LEAF_COUNT; leap++) {
			if (debug && ec != null) {
				String asiaName = manager.getAsiaName(ec.getCurrent());
				String latinName = manager.getLatinName(ec.getCurrent());
				System.out.print("\nleaf[" + leap + "]: " + ec.getStartOffset3() + "--" + ec.getEndOffset()
						+ "  aisaName: " + asiaName + " latinName: " + latinName);
			}
			Element2 current = ec.getCurrent();
			// The leaf comes from getCurrent() and the cursor's current field is used as the
			// paragraph; paragraph attributes are read from this element.
			Element2 para = ec.current;
			// 每个段落只比较一次段落属性
			boolean needCompPara = startEle == current || para.getStartOffset(doc) == ec.getStartOffset3();
			if (needCompPara) {
				pNum++;
			}
			// A true result means every tracked attribute is already mixed, so the remaining
			// leaves cannot change the outcome.
			if (accumulateLeafFormat(para, needCompPara, current, ec, startOff, endOff, false)) {
				ElementCursor.recycle(lastEc);
				return;
			}
			ec = ec.next();
			if (ec != null) {
				lastEc = ec;
			}
		}
		ElementCursor.recycle(lastEc);
		if (debug) {
			String paraInfo;
			if (pNum == COMPARE_PARA_COUNT) {
				paraInfo = "\n para遍历个数 " + pNum + " 没有全部遍历";
			} else if (pNum >= COMPARE_PARA_COUNT) {
				paraInfo = null;
			} else {
				paraInfo = "\n para遍历个数 " + pNum + " 全部遍历";
			}
			String leafInfo;
			if (leap >= COMPARE_LEAF_COUNT) {
				leafInfo = "\n leaf遍历个数 " + leap + " 没有全部遍历";
			} else {
				leafInfo = "\n leaf遍历个数 " + leap + " 全部遍历";
			}
			System.out.println(paraInfo + leafInfo);
		}
	}

	/**
	 * Spelling follows canSpell, id 163 is always enabled, and the view's status control is
	 * refreshed last.
	 */
	private void setToolMenu() {
		setWPEditEnabled(166, canSpell());
		setWPEditEnabled(163, true);
		word.getStatusControl().refresh(word);
	}

	private void setViewButtonEnabled(SimpleTextView w, int index, boolean b) {
	}

	private void setWPEditEnabled(int id, boolean b) {
	}

	/**
	 * 累计一个叶子(及其段落)的格式；所有属性都已不一致时返回 true
	 */
	protected boolean accumulateLeafFormat(Element2 startEle, boolean needCompPara,
										   Element2 current, ElementCursor ec, long startOff, long endOff,
										   boolean special) {
		// startEle is the paragraph and current is the leaf. The method returns true when every
		// character flag listed at the end, plus line spacing, alignment and paragraph style, is
		// mixed. Paragraph level, font name, font scheme and character zoom are tracked but do not
		// affect that result.
		AttributeSet2 startSa = startEle.getAttributes();
		AttributeSet2 curSa = current.getAttributes();

		// A leaf or paragraph without an attribute set is skipped without being counted, and the
		// walk goes on.
		if (startSa == null || curSa == null) {
			return false;
		}

		short[] current2 = curSa.getAttributes(doc);
		short[] start2 = startSa.getAttributes(doc);
		HyperLink hyper = manager.getHyperLink(curSa);
		// fallBack is true only when the leaf carries a hyperlink whose isClick() is true. It is
		// passed to every manager lookup for this leaf.
		boolean fallBack = hyper != null && hyper.isClick();

		// Paragraph attributes are only compared on a paragraph's first leaf, and only while at
		// least one of the four paragraph flags is still unresolved.
		if (needCompPara && (!lineSpaceBool || !alignBool || !paraStyleBool || !paraLevelBool)) {
			if (firstCNAlignType) {
				needCNAlignType = manager.getChineseAlignType(start2);
				firstCNAlignType = false;
			} else if (!cnAlignTypeBool && needCNAlignType != manager.getChineseAlignType(start2)) {
				needCNAlignType = -1;
				cnAlignTypeBool = true;
			}

			// Style names count as equal when both are null. When exactly one is null, or both are
			// non-null and different, the style becomes "" (mixed).
			if (firstParaStyleBool) {
				needParaStyle = manager.getStyleName(manager.getBasedStyle(start2));
				firstParaStyleBool = false;
			} else if (!paraStyleBool) {
				String paraStyle2 = manager.getStyleName(manager.getBasedStyle(start2));
				if (needParaStyle != null && paraStyle2 != null && !needParaStyle.equals(paraStyle2)) {
					this.needParaStyle = "";
					paraStyleBool = true;
				}
				if ((needParaStyle == null && paraStyle2 != null) || (needParaStyle != null && paraStyle2 == null)) {
					this.needParaStyle = "";
					paraStyleBool = true;
				}
			}

			if (firstAlignBool) {
				needAlignment = manager.getParaAlignType(start2);
				firstAlignBool = false;
			} else if (!alignBool && needAlignment != manager.getParaAlignType(start2)) {
				needAlignment = -1;
				alignBool = true;
			}

			if (firstDirTypeBool) {
				needParaDirType = manager.getDirection(start2);
				firstDirTypeBool = false;
			} else if (!paraDirTypeBool && needParaDirType != manager.getDirection(start2)) {
				needParaDirType = -1;
				paraDirTypeBool = true;
			}

			// The type is compared first. The spacing value only matters when both types are 5:
			// for example, type 5 with 12 against type 5 with 18 is mixed, while two type 1
			// paragraphs with different values still count as the same.
			if (firstLineSpaceingBool) {
				needLineSpaceType = manager.getParaLineSpaceType(start2);
				needLineSpaceValue = manager.getParaLineSpaceValue(start2);
				firstLineSpaceingBool = false;
			} else if (!lineSpaceBool) {
				int lineSpaceType = manager.getParaLineSpaceType(start2);
				if (needLineSpaceType != lineSpaceType) {
					needLineSpaceType = -1;
					needLineSpaceValue = -1;
					lineSpaceBool = true;
				} else if (needLineSpaceType == 5) {
					float lineSpaceValue = manager.getParaLineSpaceValue(start2);
					if (needLineSpaceValue != lineSpaceValue) {
						needLineSpaceType = -1;
						needLineSpaceValue = -1;
						lineSpaceBool = true;
					}
				}
			}

			if (firstLevelBool) {
				needParaLevel = manager.getParaLevel(start2);
				firstLevelBool = false;
			} else if (!paraLevelBool && needParaLevel != manager.getParaLevel(start2)) {
				needParaLevel = -1;
				paraLevelBool = true;
			}
		}

		// The special types -48 and 1 are the worksheet and link-range paragraphs tested by
		// isSelectWorkSheet2 and isSelectLinkRange2; any other type counts as normal text.
		if (!hasNormalText) {
			int specialType = manager.getParaSpecialType(start2);
			hasNormalText = specialType != -48 && specialType != 1;
		}

		if (!hasTrackChange) {
			hasTrackChange = manager.getRevision(current2) != null;
		}

		// The leaf must be a Text element, or this cast throws ClassCastException.
		char[] chars = ((Text) current).getChars();
		int len = chars.length;

		// The leaf's characters are cut down to the part inside the selection. For leaf [10,30)
		// with 20 chars and selection [15,25): curEnd 30 > 25, so chars becomes subChars(0,15),
		// covering [10,25). selChars then becomes subChars(5,15) of that, covering [15,25). For
		// selection [15,40), only the front is cut, by subChars(5,20).
		long curStart = ec.getStartOffset3();
		long curEnd = ec.getEndOffset();
		if (curEnd > endOff) {
			chars = subChars(0, (int) (len - (curEnd - endOff)), chars);
		} else if (curStart < startOff) {
			chars = subChars((int) (startOff - curStart), len, chars);
		}
		char[] selChars = curStart < startOff && curEnd > endOff
				? subChars((int) (startOff - curStart), (int) (endOff - curStart), chars) : chars;

		// Any leaf reaching this point means the selection contains at least one examined leaf.
		isAllSpecialChar = false;

		// For a leaf that manager.isUnitedChar accepts, the font name is marked mixed at once when
		// the type 0 and type 1 name lookups disagree on the selected characters.
		if (!fontNameBool && manager.isUnitedChar(current2)
				&& !getFontName(doc, current2, start2, fallBack, selChars, 0)
						.equals(getFontName(doc, current2, start2, fallBack, selChars, 1))) {
			firstFontNameBool = false;
			fontNameBool = true;
			needFontName = "";
		}

		// The same idea applies to size: a united-char leaf whose resolved size differs from its
		// united size makes the size mixed.
		if (!sizeBool && manager.isUnitedChar(current)
				&& getFontSize(current2, start2, fallBack) != manager.getUnitedCharFontSize(current2)) {
			needFontSize = -1;
			firstSizeBool = false;
			sizeBool = true;
		}

		if (firstLeafStyleBool) {
			needLeafStyle = manager.getStyleName(manager.getBasedStyle(current2));
			firstLeafStyleBool = false;
		} else if (!leafStyleBool) {
			String leafStyle2 = manager.getStyleName(manager.getBasedStyle(current2));
			if (needLeafStyle != null && leafStyle2 != null && !needLeafStyle.equals(leafStyle2)) {
				needLeafStyle = "";
				leafStyleBool = true;
			}
			if ((needLeafStyle == null && leafStyle2 != null) || (needLeafStyle != null && leafStyle2 == null)) {
				needLeafStyle = "";
				leafStyleBool = true;
			}
		}
		// Font names are compared with equals. Any name that differs from the first one turns
		// needFontName into "".
		if (firstFontNameBool) {
			needFontName = getFontName(doc, current2, start2, fallBack, selChars, 0);
			firstFontNameBool = false;
		} else if (!fontNameBool && !needFontName.equals(getFontName(doc, current2, start2, fallBack, selChars, 0))) {
			needFontName = "";
			fontNameBool = true;
		}
		if (firstSizeBool) {
			needFontSize = getFontSize(current2, start2, fallBack);
			firstSizeBool = false;
		} else if (!sizeBool && needFontSize != getFontSize(current2, start2, fallBack)) {
			needFontSize = -1;
			sizeBool = true;
		}
		if (firstBoldBool) {
			needFontBold = isBold(current2, start2, fallBack);
			firstBoldBool = false;
		} else if (!boldBool && needFontBold != isBold(current2, start2, fallBack)) {
			needFontBold = false;
			boldBool = true;
		}
		if (firstItalicBool) {
			needFontItalic = isItalic(current2, start2, fallBack);
			firstItalicBool = false;
		} else if (!italicBool && needFontItalic != isItalic(current2, start2, fallBack)) {
			needFontItalic = false;
			italicBool = true;
		}
		// A color is only compared while needFontColor is non-null, and a difference sets it back
		// to null as the mixed marker.
		if (firstColorBool) {
			needFontColor = manager.getFontColor(current2, start2, fallBack);
			firstColorBool = false;
		} else if (!colorBool) {
			if (needFontColor != null && !needFontColor.equals(manager.getFontColor(current2, start2, fallBack))) {
				needFontColor = null;
				colorBool = true;
			}
		}
		if (firstFontShemeBool) {
			needFontScheme = manager.getFontColorScheme(current2, start2, fallBack);
			firstFontShemeBool = false;
		} else if (!fontSchemeBool && needFontScheme != manager.getFontColorScheme(current2, start2, fallBack)) {
			needFontScheme = -1;
			fontSchemeBool = true;
		}
		// Shading and border colors are checked against the stored value on every leaf; a
		// difference stores Boolean.FALSE and sets the matching flag.
		if (firstCharShadingForeColorBool) {
			needCharShadingForeColor = getCharShadingForeColor(current2, start2, fallBack);
			firstCharShadingForeColorBool = false;
		} else if (needCharShadingForeColor != getCharShadingForeColor(current2, start2, fallBack)) {
			needCharShadingForeColor = Boolean.FALSE;
			charShadingForeColorBool = true;
		}

		if (firstCharBorderColorBool) {
			needCharBorderColor = getCharBorderColor(current2, start2, fallBack);
			firstCharBorderColorBool = false;
		} else if (needCharBorderColor != getCharBorderColor(current2, start2, fallBack)) {
			needCharBorderColor = Boolean.FALSE;
			charBordrColorBool = true;
		}

		// Underline type and color follow the same first/compare pattern, with -1 and null as the
		// mixed markers.
		if (firstUnderLineBool) {
			needUnderlineType = manager.getUnderlineType(current2, start2, fallBack);
			firstUnderLineBool = false;
		} else if (!underLineBool && needUnderlineType != manager.getUnderlineType(current2, start2, fallBack)) {
			needUnderlineType = -1;
			underLineBool = true;
		}
		if (firstUnderLineColorBool) {
			needUnderlineColor = manager.getUnderlineColor(current2, start2, fallBack);
			firstUnderLineColorBool = false;
		} else if (!underLineColorBool) {
			if (needUnderlineColor != null
					&& !needUnderlineColor.equals(manager.getUnderlineColor(current2, start2, fallBack))) {
				needUnderlineColor = null;
				underLineColorBool = true;
			}
		}
		// Strike type 2 means double strike and 1 means single strike. Each is tracked as its own
		// boolean, so a leaf with type 0 next to one with type 2 makes double strike mixed.
		if (firstStrikeBool) {
			needDoubleStrike = manager.getStrikeType(current2, start2, fallBack) == 2;
			firstStrikeBool = false;
		} else if (!doubleStrikeBool
				&& needDoubleStrike != (manager.getStrikeType(current2, start2, fallBack) == 2)) {
			needDoubleStrike = false;
			doubleStrikeBool = true;
		}
		if (firstSingleStrikeBool) {
			needSingleStrike = manager.getStrikeType(current2, start2, fallBack) == 1;
			firstSingleStrikeBool = false;
		} else if (needSingleStrike != (manager.getStrikeType(current2, start2, fallBack) == 1)) {
			needSingleStrike = false;
			singleStrikeBool = true;
		}
		// Script type 1 is superscript and 2 is subscript, each tracked as its own boolean.
		if (firstSuperscriptBool) {
			needSuperscript = manager.getScriptType(current2, start2, fallBack) == 1;
			firstSuperscriptBool = false;
		} else if (!isSuperscriptBool
				&& needSuperscript != (manager.getScriptType(current2, start2, fallBack) == 1)) {
			needSuperscript = false;
			isSuperscriptBool = true;
		}
		if (firstSubscriptBool) {
			needSubscript = manager.getScriptType(current2, start2, fallBack) == 2;
			firstSubscriptBool = false;
		} else if (!isSubscriptBool
				&& needSubscript != (manager.getScriptType(current2, start2, fallBack) == 2)) {
			needSubscript = false;
			isSubscriptBool = true;
		}
		// Shadow counts when the decorate type is 1 or 3 or the attribute set has a shadow entry.
		// Hollow counts for types 2 or 3, so type 3 sets both shadow and hollow; emboss is type 4
		// and engrave is type 8.
		if (firstFontShadowBool) {
			int decorateType = manager.getDecorateType(current2, start2, fallBack);
			boolean hasShadow = CharAttrHelper.readCount(manager, curSa) > 0;
			needFontShadow = decorateType == 1 || decorateType == 3 || hasShadow;
			firstFontShadowBool = false;
		} else if (!isFontShadowBool) {
			int decorateType = manager.getDecorateType(current2, start2, fallBack);
			boolean hasShadow = CharAttrHelper.readCount(manager, curSa) > 0;
			boolean cur_type = decorateType == 1 || decorateType == 3 || hasShadow;
			if (needFontShadow != cur_type) {
				needFontShadow = false;
				isFontShadowBool = true;
			}
		}
		if (firstEmbossBool) {
			needEmboss = manager.getDecorateType(current2, start2, fallBack) == 4;
			firstEmbossBool = false;
		} else if (!isEmbossBool) {
			boolean cur_type = manager.getDecorateType(current2, start2, fallBack) == 4;
			if (needEmboss != cur_type) {
				needEmboss = false;
				isEmbossBool = true;
			}
		}
		if (firstEngraveBool) {
			needEngrave = manager.getDecorateType(current2, start2, fallBack) == 8;
			firstEngraveBool = false;
		} else if (!isEngraveBool) {
			boolean cur_type = manager.getDecorateType(current2, start2, fallBack) == 8;
			if (needEngrave != cur_type) {
				needEngrave = false;
				isEngraveBool = true;
			}
		}
		if (firstHollowBool) {
			int decorateType = manager.getDecorateType(current2, start2, fallBack);
			needHollow = decorateType == 2 || decorateType == 3;
			firstHollowBool = false;
		} else if (!isHollowBool) {
			int decorateType = manager.getDecorateType(current2, start2, fallBack);
			boolean cur_type = decorateType == 2 || decorateType == 3;
			if (needHollow != cur_type) {
				needHollow = false;
				isHollowBool = true;
			}
		}
		// Caps type 1 is small caps and 2 is all caps, tracked separately.
		if (firstSmallcapsBool) {
			needSmallcaps = manager.getCapsType(current2, start2, fallBack) == 1;
			firstSmallcapsBool = false;
		} else if (!isSmallcapsBool && needSmallcaps != (manager.getCapsType(current2, start2, fallBack) == 1)) {
			needSmallcaps = false;
			isSmallcapsBool = true;
		}
		if (firstAllCapsBool) {
			needAllcaps = manager.getCapsType(current2, start2, fallBack) == 2;
			firstAllCapsBool = false;
		} else if (!isAllcapsBool && needAllcaps != (manager.getCapsType(current2, start2, fallBack) == 2)) {
			needAllcaps = false;
			isAllcapsBool = true;
		}
		if (firstHiddenBool) {
			needHidden = manager.isHidden(current2, start2, fallBack);
			firstHiddenBool = false;
		} else if (!isHiddenBool && needHidden != manager.isHidden(current2, start2, fallBack)) {
			needHidden = false;
			isHiddenBool = true;
		}

		// Only an emphasis mark result of exactly 1 counts as having emphasis.
		if (firstEmphasisBool) {
			needEmphasis = manager.hasEmphasisMark(current2, start2, fallBack) == 1;
			firstEmphasisBool = false;
		} else if (!isEmphasisBool && needEmphasis != (manager.hasEmphasisMark(current2, start2, fallBack) == 1)) {
			needEmphasis = false;
			isEmphasisBool = true;
		}

		// Zoom is read through getCharZoom, which subclasses may override; the leaf start offset
		// is passed along with the attributes.
		if (firstCharZoomBool) {
			needCharZoom = getCharZoom(current2, start2, curStart, fallBack);
			firstCharZoomBool = false;
		} else if (!charZoomBool && needCharZoom != getCharZoom(current2, start2, curStart, fallBack)) {
			needCharZoom = -1;
			charZoomBool = true;
		}

		// Paragraph level, font name, font scheme and character zoom are not required here, so the
		// walk may stop with those still unresolved.
		return colorBool && doubleStrikeBool && isEmphasisBool && singleStrikeBool
				&& sizeBool && boldBool && italicBool && underLineBool && underLineColorBool
				&& isSuperscriptBool && isSubscriptBool && isFontShadowBool
				&& isEmbossBool && isEngraveBool && isHollowBool
				&& isSmallcapsBool && isAllcapsBool && isHiddenBool
				&& lineSpaceBool && alignBool && paraStyleBool;
	}

	protected boolean canAutoText() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the link-range and worksheet tests directly from the start paragraph instead of the
	 * status slots. It also needs a non-empty selection and none of the table, multi-select or
	 * row-end flags set.
	 */
	public boolean canAutoTextCreate() {
		if (isSelectLinkRange2(startOff, endOff) || isSelectWorkSheet2(startOff, endOff)) {
			return false;
		}
		if (startOff == endOff) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[SELECT_WHOLE_FREETABLE]) {
			return false;
		}
		if (status[SELECT_CELL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_COL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_ROW_INFREETABLE]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	public boolean canClearComment() {
		return false;
	}

	public boolean canClearFormat() {
		return true;
	}

	protected boolean canCrossReference() {
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	/**
	 * Only the four listed type codes are editable.
	 */
	protected boolean canEdit(int type) {
		return type == -8 || type == 7 || type == 109 || type == 108;
	}

	protected boolean canFormatBorder() {
		if (status[GRID_VIEW]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	protected boolean canFormatChar() {
		if (status[GRID_VIEW]) {
			return false;
		}
		return true;
	}

	protected boolean canFormatLetter() {
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	protected boolean canFormatPara() {
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		if (status[GRID_VIEW]) {
			return false;
		}
		return true;
	}

	/**
	 * A caret at a table row end only blocks auto shapes while SheetOptions reports row ends as
	 * locked.
	 */
	protected boolean canInsertAutoShape() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND] && SheetOptions.isRowEndLocked()) {
			return false;
		}
		return true;
	}

	protected boolean canInsertBookMark() {
		return !status[MULTISELECT_TEXT];
	}

	/**
	 * Breaks are refused for worksheet, link, multi-select or row-end selections. Inside a table
	 * whose attributes report isSurrounded, they need an empty selection.
	 */
	public boolean canInsertBreak() {
		if (status[SELECT_WORKSHEET]) {
			return false;
		}
		if (status[SELECT_LINK_RANGE]) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		if (!status[hastable]) {
			return true;
		}
		Table tabel = TableUtils.findTableAt(startOff, doc);
		if (tabel == null) {
			return true;
		}
		if (tabel.getTableAttr().isSurrounded()) {
			//如果选区为0，则可以插入分隔符
			return startOff == endOff;
		}
		return true;
	}

	protected boolean canInsertChart() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	public boolean canInsertClipArt() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		if (status[CARET_IN_HEADCELL]) {
			return false;
		}
		if (status[CARET_INFREETABLE]) {
			// A caret inside a table cell that TableCellUtil reports as locked refuses clip art,
			// and canInsertMedia and canInsertPic reuse this check.
			if (TableCellUtil.isCellLocked(word, this.startOff)) {
				return false;
			}
		}
		return true;
	}

	protected boolean canInsertComment() {
		if (status[SELECT_LINK_RANGE]) {
			return false;
		}
		if (status[SELECT_WORKSHEET]) {
			return false;
		}
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		if (status[CARET_IN_HEADCELL]) {
			return false;
		}
		return true;
	}

	protected boolean canInsertDate() {
		if (status[SELECT_CELL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_COL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_ROW_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_WHOLE_FREETABLE]) {
			return false;
		}
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	public boolean canInsertDoc() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	/**
	 * A locked cell at startOff is only checked when the table slot is set.
	 */
	protected boolean canInsertDrawingCanvas() {
		if (status[hastable]) {
			if (TableCellUtil.isCellLocked(word, startOff)) {
				return false;
			}
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	protected boolean canInsertEquation() {
		if (status[CARET_INFREETABLE] && TableCellUtil.isCellLocked(word, startOff)) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	protected boolean canInsertField() {
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	/**
	 * Refused in headers, footers, footnotes, endnotes, multi-select or at a row end. The offset
	 * is read fresh from the view, so an existing form field at the caret also refuses.
	 */
	public boolean canInsertFormField() {
		if ((status[CARET_IN_HEAD] || status[CARET_IN_FOOT])) {
			return false;
		}
		if ((status[CARET_IN_FOOTNOTE] || status[CARET_IN_ENDNOTE])) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		long off = word.getSelectionStart();
		if (TextControl.isInFormField(off)) {
			return false;
		}
		return true;
	}

	protected boolean canInsertFreeTable(long startOff, long endOff) {
		return false;
	}

	/**
	 * Refused for TOC, any table selection, worksheet, link range, multi-select, several
	 * hyperlinks, row end, header cell or note end.
	 */
	public boolean canInsertHyperlink() {
		if (status[CONTAIN_TOC]) {
			return false;
		}
		if (status[SELECT_CELL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_COL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_ROW_INFREETABLE]) {
			return false;
		}
		boolean selSheet = status[SELECT_WORKSHEET];
		if (status[SELECT_WHOLE_FREETABLE]) {
			return false;
		}
		boolean selSaveRange = status[SELECT_LINK_RANGE];

		if (selSheet) {
			return false;
		}

		if (selSaveRange) {
			return false;
		}

		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[MULTISELECT_HPLINK]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		if (status[CARET_IN_HEADCELL]) {
			return false;
		}
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		return true;
	}

	protected boolean canInsertMedia() {
		return canInsertClipArt();
	}

	protected boolean canInsertNewAppDoc() {
		if (status[CARET_IN_HEADCELL]) {
			return false;
		}
		return true;
	}

	protected boolean canInsertNumber() {
		if (status[SELECT_CELL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_COL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_ROW_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_WHOLE_FREETABLE]) {
			return false;
		}
		if ((status[SELECT_NOTEEND])) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	protected boolean canInsertPageNum() {
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		return true;
	}

	/**
	 * A locked cell, a locked row end, a note end, any row end or a header cell refuses pictures,
	 * checked in that order.
	 */
	protected boolean canInsertPic() {
		if (status[CARET_INFREETABLE]) {
			if (TableCellUtil.isCellLocked(word, this.startOff)) {
				return false;
			}
		}
		if (status[CARET_IN_TABLEROWEND] && SheetOptions.isRowEndLocked()) {
			return false;
		}
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		if (status[CARET_IN_HEADCELL]) {
			return false;
		}
		return true;
	}

	/**
	 * Sheets cannot go into grid view, a paste-link source, multi-select, a row end, a note end or
	 * a header cell.
	 */
	public boolean canInsertSheet() {
		if (status[GRID_VIEW]) {
			return false;
		}
		if (status[PASTE_LINK_SOURCE]) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		if (status[CARET_IN_HEADCELL]) {
			return false;
		}
		return true;
	}

	protected boolean canInsertSpecialSymbol() {
		if (status[SELECT_CELL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_COL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_ROW_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_WHOLE_FREETABLE]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	public boolean canInsertStructPic() {
		return false;
	}

	protected boolean canInsertSymbol() {
		if (status[SELECT_CELL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_COL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_ROW_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_WHOLE_FREETABLE]) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	protected boolean canInsertTextBox() {
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	public boolean canLineWarp() {
		return true;
	}

	/**
	 * Page and section breaks need plain body text: any table position or selection, header,
	 * footer, note area, worksheet, link range or TOC refuses them.
	 */
	public boolean canPageSecBreak() {
		if (status[SELECT_CELL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_COL_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_ROW_INFREETABLE]) {
			return false;
		}
		if (status[SELECT_WHOLE_FREETABLE]) {
			return false;
		}
		if (status[CARET_INFREETABLE]) {
			return false;
		}
		if (status[CARET_IN_FOOT]) {
			return false;
		}
		if (status[CARET_IN_HEAD]) {
			return false;
		}
		if (status[CARET_IN_FOOTNOTE]) {
			return false;
		}
		if (status[CARET_IN_ENDNOTE]) {
			return false;
		}
		if (status[SELECT_WORKSHEET]) {
			return false;
		}
		if (status[SELECT_LINK_RANGE]) {
			return false;
		}
		if (status[CONTAIN_TOC]) {
			return false;
		}
		return true;
	}

	public boolean canPaste() {
		if (status[SELECT_NOTEEND]) {
			return false;
		}
		return true;
	}

	public boolean canPasteLink() {
		return false;
	}

	protected boolean canReferenceNote() {
		if (status[GRID_VIEW]) {
			return false;
		}
		if (status[SELECT_LINK_RANGE]) {
			return false;
		}
		if (status[SELECT_WORKSHEET]) {
			return false;
		}
		if (status[MULTISELECT_TEXT]) {
			return false;
		}
		if (status[CARET_IN_TABLEROWEND]) {
			return false;
		}
		return true;
	}

	/**
	 * Grid view always refuses. Otherwise && binds tighter than ||, so the result is true either
	 * outside headers, footers and notes, or inside them when a table control type of 0 or more,
	 * other than 16 or 17, has no multi-cell selection. For example, a header caret with control 5
	 * and one cell gives true, and control 16 gives false.
	 */
	protected boolean canTextDir() {
		if (status[GRID_VIEW]) {
			return false;
		}

		// -1 stands for no table control, which fails the control >= 0 test below.
		int control = -1;
		if (status[hastable]) {
			control = TableCellUtil.getControlType(word);
		}

		if (!(status[CARET_IN_HEAD] || status[CARET_IN_FOOT] || status[CARET_IN_FOOTNOTE] || status[CARET_IN_ENDNOTE]) ||
				control >= 0 && !TableCellUtil.isMultiCellSelected(word)
				&& control != 16 && control != 17) {
			return true;
		}

		return false;
	}

	protected boolean canViewGrid() {
		return true;
	}

	/**
	 * Records the pair of attribute ids and reports whether the pair was seen before in vector.
	 */
	public boolean compareStoreAttrID(Element2 first, Element2 second, Vector vector) {
		// 高 32 位存 second 的属性 id，低位存 first 的属性 id
		long high = (long) second.getAttrsID() << 32;
		// The second id goes into the upper 32 bits and the first into the lower bits. For
		// example, first 7 and second 3 give (3 << 32) | 7 = 12884901895.
		long rid = first.getAttrsID() | high;
		if (debug) {
			System.out.println(" rid: " + rid);
		}
		// rid is boxed to a Long, and Vector.contains compares with equals, so matching pairs are
		// found by value.
		if (vector.contains(rid)) {
			return true;
		}
		vector.add(Long.valueOf(rid));
		return false;
	}

	/**
	 * Drops the view, flags and manager. setEditor must run again before the manager is used.
	 */
	@Override
	public void dispose() {
		status = null;
		word = null;
		manager = null;
		if (statusSet != null) {
			statusSet = null;
		}
	}

	/**
	 * Boolean.FALSE stands for no border, so border colors can be compared as Objects that are
	 * never null after lookup.
	 */
	protected Object getCharBorderColor(short[] shorts, short[] paraShorts, boolean fallBack) {
		short[] charBorder = manager.getCharBorder(shorts, paraShorts, fallBack);
		if (charBorder == null) {
			return Boolean.FALSE;
		}
		return manager.getBorderColor(charBorder);
	}

	protected Color getCharShadingBackColor(short[] shading) {
		if (shading == null) {
			return null;
		}
		return manager.getShadingBackground(shading);
	}

	protected Color getCharShadingBackColor(short[] shorts, short[] paraShorts, boolean fallBack) {
		short[] charShading = manager.getCharShading(shorts, paraShorts, fallBack);
		if (charShading == null) {
			return null;
		}
		return manager.getShadingBackground(charShading);
	}

	/**
	 * These overloads take a shading array that is already resolved; the three-argument versions
	 * look it up from leaf and paragraph attributes first.
	 */
	protected Object getCharShadingForeColor(short[] shading) {
		if (shading == null) {
			return Boolean.FALSE;
		}
		return manager.getShadingForeground(shading);
	}

	protected Object getCharShadingForeColor(short[] shorts, short[] paraShorts, boolean fallBack) {
		short[] charShading = manager.getCharShading(shorts, paraShorts, fallBack);
		if (charShading == null) {
			return Boolean.FALSE;
		}
		return manager.getShadingForeground(charShading);
	}

	/**
	 * -1 when there is no shading.
	 */
	protected int getCharShadingIndex(short[] shading) {
		if (shading == null) {
			return -1;
		}
		return manager.getShadingIndex(shading);
	}

	protected int getCharShadingIndex(short[] shorts, short[] paraShorts, boolean fallBack) {
		short[] charShading = manager.getCharShading(shorts, paraShorts, fallBack);
		if (charShading == null) {
			return -1;
		}
		return manager.getShadingIndex(charShading);
	}

	/**
	 * off is not used here, but it stays in the signature so that overrides can take the position
	 * into account.
	 */
	public float getCharZoom(short[] shorts, short[] paraShorts, long off, boolean fallBack) {
		return manager.getCharZoom(shorts, paraShorts, fallBack);
	}

	/** 根据某个指定的偏移，获取正确的偏移值;
	 * @param off : 当前选择的偏移;
	 * @return : 返回正确的偏移;*/
	protected long getCorrectOffset(long off) {

		if (debug) {
			String string = "物理位置: " + off + "  对应leaf区间: [" + doc.getLeafPath(off).getStartOffset3() + "," + doc.getLeafPath(off).getEndOffset() + "] "
			+ "对应段落索引: " + doc.getParagraphIndex0(off);
			System.out.println(string);
		}

		// When the offset lies past its area start and is not the start of its paragraph, it moves
		// back one character, so a caret reports the format of the character before it. For
		// example, with a paragraph starting at 100, caret 105 reads 104, while caret 100 stays
		// 100.
		long paraStartOff = doc.getParagraph(off).getStartOffset(doc);

		if (off > doc.getAreaStartOffset(off) && off != paraStartOff) {
			off -= 1;
		}

		if (debug) {
			System.out.println("逻辑位置: " + off);
		}

		return off;
	}

	/**
	 * Returns the font name shared by the range, "" when it is mixed, or a fallback when no leaf
	 * was compared. The walk, limits and character trimming match setThreeStatus, but this method
	 * keeps its own local state instead of the shared fields.
	 */
	public String getFontName(long startOff, long endOff) {
		ElementCursor ec = doc.getLeafPath(startOff);
		if (ec == null) {
			return null;
		}
		Element2 startEle = ec.getCurrent();
		ElementCursor lastEc = ec;
		String ret = null;
		int pNum = 0;
		boolean isFirst = true;
		boolean isSameWithCurrLeaf = false;
		// Once the name is mixed, isSameWithCurrLeaf stops further comparisons; a mismatch on a
		// united-char leaf breaks out at once.
		for (int leap = 0; ec != null && ec.getStartOffset3() < endOff && pNum <= COMPARE_PARA_COUNT
				&& leap <= COMPARE_LEAF_COUNT; leap++) {
			Element2 current = ec.getCurrent();
			Element2 para = ec.current;
			// pNum counts paragraph starts only for the COMPARE_PARA_COUNT limit.
			if (startEle == current || para.getStartOffset(doc) == ec.getStartOffset3()) {
				pNum++;
			}
			AttributeSet2 startSa = para.getAttributes();
			AttributeSet2 curSa = current.getAttributes();
			if (startSa != null && curSa != null) {
				short[] current2 = curSa.getAttributes(doc);
				short[] start2 = startSa.getAttributes(doc);
				HyperLink hyper = manager.getHyperLink(curSa);
				boolean fallBack = hyper != null && hyper.isClick();

				char[] chars = ((Text) current).getChars();
				int len = chars.length;

				long curStart = ec.getStartOffset3();
				long curEnd = ec.getEndOffset();
				if (curEnd > endOff) {
					chars = subChars(0, (int) (len - (curEnd - endOff)), chars);
				} else if (curStart < startOff) {
					chars = subChars((int) (startOff - curStart), len, chars);
				}
				if (curStart < startOff && curEnd > endOff) {
					chars = subChars((int) (startOff - curStart), (int) (endOff - curStart), chars);
				}

				boolean isAllBlank = SelectionOps.isAllBlank(chars);
				boolean isAutoShapeLeaf = isAutoShapeLeaf(current);

				// 忽略特殊字符时，只有单个换行符的叶子参与比较，其余空白叶子跳过
				boolean skip = (isAllBlank || isAutoShapeLeaf) && isIngoreSpecial
						&& (chars.length != 1 || (chars[0] != '\r' && chars[0] != '\n'));
				// With isIngoreSpecial set, a blank leaf made of just "\n" is still compared,
				// while a leaf of two spaces is skipped.
				if (!skip) {
					isAllSpecialChar = false;

					if (!fontNameBool && manager.isUnitedChar(current2)
							&& !getFontName(doc, current2, start2, fallBack, chars, 0)
									.equals(getFontName(doc, current2, start2, fallBack, chars, 1))) {
						ret = "";
						break;
					}

					if (isFirst) {
						ret = getFontName(doc, current2, start2, fallBack, chars, 0);
						isFirst = false;
					} else if (!isSameWithCurrLeaf
							&& !getFontName(doc, current2, start2, fallBack, chars, 0).equals(ret)) {
						ret = "";
						isSameWithCurrLeaf = true;
					}
				}
			}
			ec = ec.next();
			if (ec != null) {
				lastEc = ec;
			}
		}
		ElementCursor.recycle(lastEc);
		// When no leaf was compared, an empty selection resolves the name from the character and
		// attributes at startOff, and a non-empty one falls back to "Times New Roman".
		if (ret == null) {
			if (startOff == endOff) {
				AttributeSet2 paraSet = doc.getParagraph(startOff).getAttributes();
				AttributeSet2 leaf = doc.getLeaf(startOff);
				short[] shorts = leaf.getAttributes(doc);
				short[] paraShorts = paraSet.getAttributes(doc);
				HyperLink hyper = manager.getHyperLink(leaf);
				boolean fallBack = hyper != null && hyper.isClick();
				STAttrStyleManager asm = doc.getAttributeStyleManager();
				String latinName = asm.getLatinName(shorts, paraShorts, fallBack);
				String asiaName = asm.getAsiaName(shorts, paraShorts, fallBack);
				String complexName = asm.getComplexTextName(shorts, paraShorts, fallBack);
				char c = doc.getChar(startOff);
				ret = TextControl.resolveFontName(doc,
						c, shorts, paraShorts, fallBack, latinName, asiaName, complexName);
			} else {
				ret = "Times New Roman";
			}
		}
		return ret;
	}

	/**
	 * type 1 reads the united Latin and Asian font names plus the complex name from the leaf
	 * alone. Any other type resolves all three names through leaf, paragraph and fallBack.
	 */
	protected String getFontName(Document2 document, short[] shorts, short[] paraShorts, boolean fallBack,
			char[] chars, int type) {
		String latinName;
		String asiaName;
		String complexName;
		if (type == 1) {
			latinName = manager.getUnitedLatinFontName(shorts);
			asiaName = manager.getUnitedAsiaFontName(shorts);
			complexName = manager.getComplexTextName(shorts);
		} else {
			latinName = manager.getLatinName(shorts, paraShorts, fallBack);
			asiaName = manager.getAsiaName(shorts, paraShorts, fallBack);
			complexName = manager.getComplexTextName(shorts, paraShorts, fallBack);
		}
		// "" is returned when the text has no far-east characters and the Asian and Latin names
		// differ, or when there are no characters.
		if (!TextControl.containsFarEastText(chars, manager.isFarEastScript(shorts, paraShorts, fallBack))
				&& !asiaName.equals(latinName)
				|| chars == null || chars.length == 0) {
			return "";
		}
		// 取第一个非拉丁字符决定使用哪种字体
		char c = chars[0];
		// The first non-Latin character decides the font; if every character is Latin, c ends on
		// the last one. For example, "ab中" picks '中', which returns the Asian name when FontUtil
		// counts it as Asian.
		for (int i = 0; i < chars.length; i++) {
			c = chars[i];
			if (!TextControl.isLatinChar(c)) {
				break;
			}
		}
		if (TextControl.isLatinChar(c)) {
			return latinName;
		}
		// The last argument to isAsianChar is 1 for slide documents and 0 otherwise.
		if (FontUtil.isAsianChar(c, manager.isFarEastScript(shorts, paraShorts, fallBack),
				TextControl.isSlideType(document.getContentType()) ? 1 : 0)) {
			return asiaName;
		}
		if (FontUtil.isComplexChar(c)) {
			return complexName;
		}
		return latinName;
	}

	public float getFontSize(short[] shorts, short[] paraShorts, boolean fallBack) {
		return manager.getFontSize(shorts, paraShorts, fallBack);
	}

	public int getProtectKind() {
		return TextControl.getProtectType(word.getDocument());
	}

	public boolean[] getStatus() {
		return status;
	}

	public boolean getStatusValue(int index) {
		return status[index];
	}

	/**
	 * Copies document, manager, selection bounds, selection arrays and component type from the
	 * view. Every status query relies on these fields, and several isSelect* methods call this
	 * themselves before reading.
	 */
	public void init() {
		doc = word.getDocument();
		manager = doc.getAttributeStyleManager();
		startOff = word.getSelectionStart();
		endOff = word.getSelectionEnd();
		selectArray = word.getSelectionArray();
		selectArray2 = word.getSelectionArray2();
		compType = word.getComponentType();
		statusSet = TextStyle.instance;
	}

	public void initStatusEnabled() {
	}

	/**
	 * Fills the status slots for one refresh. isSelectNoteEnd, called near the end, reads the
	 * footnote and endnote slots set earlier here, so the order matters.
	 */
	public void initStatusSet(long[] selectArray, long startOff, long endOff) {
		status[hastable] = false;
		// An area index from 0 to 4 sets exactly one of the five caret-area flags (main, header,
		// footer, footnote, endnote); any other index sets none.
		int areaIndex = ElementFactory.getAreaIndex(startOff);
		status[NORMAL_VIEW] = isNormalView();
		status[PAGE_VIEW] = isPageView();
		status[GRID_VIEW] = isGridView();
		status[OUTLINE_VIEW] = isOutlineView();
		status[CARET_IN_MAINDOC] = areaIndex == 0;
		status[CARET_IN_HEAD] = areaIndex == 1;
		status[CARET_IN_FOOT] = areaIndex == 2;
		status[CARET_IN_FOOTNOTE] = areaIndex == 3;
		status[CARET_IN_ENDNOTE] = areaIndex == 4;
		if (status[hastable]) {
			// Selection mode 0 or 1 is a caret in a table. Mode 5 sets the cell, row, column and
			// whole-table flags together, 6 and 8 mean cells, 2 rows, 3 columns and 4 the whole
			// table.
			int selectMode = TableCellUtil.getSelectionMode(word, (byte) 0);
			status[CARET_INFREETABLE] = selectMode == 0 || selectMode == 1;
			status[SELECT_CELL_INFREETABLE] = selectMode == 6 || selectMode == 5 || selectMode == 8;
			status[SELECT_ROW_INFREETABLE] = selectMode == 2 || selectMode == 5;
			status[SELECT_COL_INFREETABLE] = selectMode == 3 || selectMode == 5;
			status[SELECT_WHOLE_FREETABLE] = selectMode == 4 || selectMode == 5;
			status[CARET_IN_TABLEROWEND] = TableUtils.isTableRowEnd(startOff, doc);
			status[CARET_IN_HEADCELL] = TableCellUtil.isInHeaderCell(word, startOff);
		} else {
			status[CARET_INFREETABLE] = false;
			status[SELECT_CELL_INFREETABLE] = false;
			status[SELECT_ROW_INFREETABLE] = false;
			status[SELECT_COL_INFREETABLE] = false;
			status[SELECT_WHOLE_FREETABLE] = false;
			status[CARET_IN_TABLEROWEND] = false;
			status[CARET_IN_HEADCELL] = false;
		}
		// The worksheet and link-range slots depend only on the paragraph at startOff, not on the
		// selection length.
		status[SELECT_WORKSHEET] = isSelectWorkSheet2(startOff, endOff);
		status[PROTECT_TRANGE] = getProtectKind() == 1;
		status[CONTAIN_TOC] = false;
		status[PASTE_LINK_SOURCE] = false;
		status[SELECT_LINK_RANGE] = isSelectLinkRange2(startOff, endOff);
		status[IN_COMMENTS] = false;
		status[SELECT_NOTEEND] = isSelectNoteEnd(startOff, endOff);
		status[MULTISELECT_TEXT] = word.isMultiSelectMode();
		status[MULTISELECT_HPLINK] = hasMultiHyperlink(selectArray);
	}

	/**
	 * Resets every need/first/Bool triple before a format pass; without it, values from the
	 * previous selection would leak into the comparison.
	 */
	protected void initThreeStatusFlag() {
		isAllSpecialChar = true;
		hasTrackChange = false;
		hasNormalText = false;
		needCNAlignType = -1;
		cnAlignTypeBool = false;
		firstCNAlignType = true;
		needLeafStyle = null;
		leafStyleBool = false;
		firstLeafStyleBool = true;
		needLineSpaceType = 0;
		lineSpaceBool = false;
		firstLineSpaceingBool = true;
		needParaStyle = null;
		paraStyleBool = false;
		firstParaStyleBool = true;
		needAlignment = -1;
		alignBool = false;
		firstAlignBool = true;
		needParaLevel = -1;
		paraLevelBool = false;
		firstLevelBool = true;
		// Defaults used when no leaf supplies a value.
		needFontName = "Times New Roman";
		fontNameBool = false;
		firstFontNameBool = true;
		needFontSize = 10.5f;
		sizeBool = false;
		firstSizeBool = true;
		needFontBold = false;
		boldBool = false;
		firstBoldBool = true;
		needFontItalic = false;
		italicBool = false;
		firstItalicBool = true;
		needHighLightColor = null;
		highLightBool = false;
		firstHighLightBool = true;
		needFontColor = null;
		colorBool = false;
		firstColorBool = true;
		needFontScheme = -1;
		fontSchemeBool = false;
		firstFontShemeBool = true;
		needCharBorderColor = null;
		charBordrColorBool = false;
		firstCharBorderColorBool = true;
		needCharShadingForeColor = null;
		charShadingForeColorBool = false;
		firstCharShadingForeColorBool = true;
		needUnderlineType = -1;
		underLineBool = false;
		firstUnderLineBool = true;
		needUnderlineColor = null;
		underLineColorBool = false;
		firstUnderLineColorBool = true;
		needDoubleStrike = false;
		doubleStrikeBool = false;
		firstStrikeBool = true;
		needSingleStrike = false;
		singleStrikeBool = false;
		firstSingleStrikeBool = true;
		needSuperscript = false;
		isSuperscriptBool = false;
		firstSuperscriptBool = true;
		needSubscript = false;
		isSubscriptBool = false;
		firstSubscriptBool = true;
		needFontShadow = false;
		isFontShadowBool = false;
		firstFontShadowBool = true;
		needEmboss = false;
		isEmbossBool = false;
		firstEmbossBool = true;
		needEngrave = false;
		isEngraveBool = false;
		firstEngraveBool = true;
		needHollow = false;
		isHollowBool = false;
		firstHollowBool = true;
		needSmallcaps = false;
		isSmallcapsBool = false;
		firstSmallcapsBool = true;
		needAllcaps = false;
		isAllcapsBool = false;
		firstAllCapsBool = true;
		needHidden = false;
		isHiddenBool = false;
		firstHiddenBool = true;
		needCharZoom = -1;
		charZoomBool = false;
		firstCharZoomBool = true;
		needEmphasis = false;
		isEmphasisBool = false;
		firstEmphasisBool = true;
	}

	/**
	 * flag is the bit position handed to BitFlags.
	 */
	public boolean isActionFlag(int flag) {
		return BitFlags.isBitSet(actionFlag, flag);
	}

	public boolean isAutoFormat() {
		return this.isAutoFormat;
	}

	public boolean isBold(short[] shorts, short[] paraShorts, boolean fallBack) {
		return manager.isBold(shorts, paraShorts, fallBack);
	}

	protected boolean isGridLine() {
		return SheetOptions.isShowGridLines();
	}

	/**
	 * In app type 1, when the end offset lies in area 5, the test uses the offset of the shape
	 * found there instead.
	 */
	public boolean isGridView() {
		long endOff = this.endOff;
		// Only the local endOff is changed; the field stays the same.
		if (MainApp.getInstance().getAppType() == 1 && ElementFactory.getAreaIndex(endOff) == 5) {
			ShapeObject shape = TextControl.getShapeAt(word.getDocument(), endOff);
			endOff = WPShapeUtil.getShapeOffset(doc, shape);
		}
		return isGridView(endOff);
	}

	/**
	 * Draft type 1 or 2 in the section's attributes counts as grid view; a missing section or
	 * missing attributes count as not grid.
	 */
	public boolean isGridView(long off) {
		Element2 section = doc.getSection(off);
		if (section == null) {
			return false;
		}
		AttributeSet2 attributes = section.getAttributes();
		if (attributes == null) {
			return false;
		}
		int draftType = manager.getDraftType(attributes);
		return draftType == 2 || draftType == 1;
	}

	protected boolean isInHeadFoot() {
		return word.getHFEditing();
	}

	public boolean isIndexToc() {
		return false;
	}

	public boolean isItalic(short[] shorts, short[] paraShorts, boolean fallBack) {
		return manager.isItalic(shorts, paraShorts, fallBack);
	}

	public boolean isNeedFireStatusEvent() {
		return isNeedFireStatusEvent;
	}

	/**
	 * View type 0 is page, 1 is outline and 2 is normal.
	 */
	protected boolean isNormalView() {
		return word.getViewType() == 2;
	}

	protected boolean isOutlineView() {
		return word.getViewType() == 1;
	}

	protected boolean isPageView() {
		return word.getViewType() == 0;
	}

	/**
	 * Refreshes state first, then needs the start paragraph to have special type 1 and the
	 * selection to be exactly one character long.
	 */
	public boolean isSelectLinkRange() {
		init();

		if (!securityCheckOffset(doc, startOff)) {
			return false;
		}

		Element2 ele = doc.getParagraph(startOff);
		if (ele == null) {
			return false;
		}
		AttributeSet2 sa = ele.getAttributes();

		if (manager.getParaSpecialType(sa) == 1 && endOff - startOff == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike isSelectLinkRange, this ignores the selection length and reads the paragraph at
	 * start.
	 */
	public boolean isSelectLinkRange2(long start, long end) {

		if (!securityCheckOffset(doc, startOff)) {
			return false;
		}

		Element2 ele = doc.getParagraph(start);
		if (ele == null) {
			return false;
		}
		AttributeSet2 sa = ele.getAttributes();

		if (manager.getParaSpecialType(sa) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * An empty selection never counts. It is true when a selection in a footnote or endnote runs
	 * to the end of its area, or when both ends sit in the same note area but in different notes,
	 * such as a start in footnote 1 and an end in footnote 2.
	 */
	public boolean isSelectNoteEnd(long startOff, long endOff) {
		if (startOff == endOff) {
			return false;
		}

		int areaIndex = ElementFactory.getAreaIndex(startOff);
		int areaIndex2 = ElementFactory.getAreaIndex(endOff);

		// The caret-area slots come from the latest initStatusSet, so this test reflects the state
		// of that refresh.
		if ((status[CARET_IN_FOOTNOTE] || status[CARET_IN_ENDNOTE]) && endOff == doc.getAreaEndOffset(endOff)) {
			return true;
		}

		if (status[CARET_IN_FOOTNOTE] && areaIndex == areaIndex2 && areaIndex == 3) {
			if (doc.getFootNoteIndex(startOff) != doc.getFootNoteIndex(endOff)) {
				return true;
			}
		} else if (status[CARET_IN_ENDNOTE] && areaIndex == areaIndex2 && areaIndex == 4) {
			if (doc.getEndNoteIndex(startOff) != doc.getEndNoteIndex(endOff)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True only for a one-character selection on a special type 1 paragraph whose attributes also
	 * report isNeedRaoPai.
	 */
	public boolean isSelectWarpLinkRange() {

		init();

		if (!securityCheckOffset(doc, startOff)) {
			return false;
		}
		Element2 ele = doc.getParagraph(startOff);
		if (ele == null) {
			return false;
		}
		AttributeSet2 sa = ele.getAttributes();

		int specialType = manager.getParaSpecialType(sa);
		boolean needRaoPai = manager.isNeedRaoPai(sa);

		boolean isSelectLinKRange = ((specialType == 1)
				&& (endOff - startOff == 1));

		if (isSelectLinKRange && needRaoPai) {
			return true;
		}

		return false;
	}

	/**
	 * Works like isSelectLinkRange with special type -48; any exception from the paragraph lookup
	 * is treated as not a worksheet.
	 */
	public boolean isSelectWorkSheet() {

		init();

		if (!securityCheckOffset(doc, startOff)) {
			return false;
		}
		Element2 ele;
		try {
			ele = doc.getParagraph(startOff);
			if (ele == null)
				return false;
		} catch (Exception e) {
			return false;
		}

		AttributeSet2 sa = ele.getAttributes();
		if (manager.getParaSpecialType(sa) == -48
				&& endOff - startOff == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Length-free variant of isSelectWorkSheet, used for the status slot and canAutoTextCreate.
	 */
	public boolean isSelectWorkSheet2(long startOff, long endOff) {

		if (!securityCheckOffset(doc, startOff)) {
			return false;
		}

		Element2 ele = doc.getParagraph(startOff);
		if (ele == null) {
			return false;
		}
		AttributeSet2 sa = ele.getAttributes();
		if (manager.getParaSpecialType(sa) == -48) {
			return true;
		}
		return false;
	}

	/**
	 * An offset is accepted when it is non-negative and inside the half-open range [area start,
	 * area end) of its own area. For an area [200,300), 299 passes and 300 fails.
	 */
	public boolean securityCheckOffset(Document2 doc, long offset) {
		if (offset < 0) {
			return false;
		}

		if (offset >= doc.getAreaEndOffset(offset) || offset < doc.getAreaStartOffset(offset)) {
			return false;
		}

		return true;
	}

	public void setActionFlag(int flag, boolean value) {
		actionFlag = BitFlags.setBit(actionFlag, flag, value);
	}

	public void setAutoFormat(boolean boo) {
		isAutoFormat = boo;
	}

	public void setDocument(Document2 doc) {
		this.doc = doc;
	}

	/**
	 * Id 38 is always enabled.
	 */
	public void setEditMenu() {
		setWPEditEnabled(37, canClearFormat());
		setWPEditEnabled(38, true);
		setWPEditEnabled(39, canClearComment());
	}

	/**
	 * Replaces the view, allocates a new 32-slot flag array and reloads cached state, so flags
	 * from the old view are gone.
	 */
	public void setEditor(SimpleTextView w) {
		word = w;
		status = new boolean[32];
		init();
	}

	/**
	 * The zoom is turned into a percentage with truncation: 1.25 gives "125%" and 0.333 gives
	 * "33%".
	 */
	protected void setFormatBar() {
		String string = (int) (word.getZoom() * 100.0f) + "%";
	}

	/**
	 * Enables alignment and character buttons, then shows the format either at the caret or across
	 * the selection.
	 */
	protected void setFormattingBar() {
		boolean canFormatLine = canAlignment();
		setWPEditEnabled(300, canFormatLine);
		setWPEditEnabled(301, canFormatLine);
		boolean canC = canFormatChar();
		setWPEditEnabled(323, canC);
		setWPEditEnabled(324, canC);
		setWPEditEnabled(321, !isSelectWorkSheet() && !isSelectLinkRange());

		// A caret reads the format at the corrected offset; a selection walks every range.
		if (startOff == endOff) {
			if (debug) {
				debug();
			}
			long off = getCorrectOffset(startOff);	//段落末尾偏移校正
			setUnSelectFormat(off);
			setIconByDirect(off);
		} else {
			// Timing only runs when performanceTest is set.
			if (performanceTest) {
				t1 = System.currentTimeMillis();
			}

			setSelectTextFormat();

			if (performanceTest) {
				t2 = System.currentTimeMillis();
				System.out.println("setSelectTextFormat(): " + (t2 - t1));
			}
		}
	}

	/**
	 * Returns the free-table insert flag. Most table commands follow only whether grid view is
	 * off. When the table slot is clear, the view's table edit mode is reset to -1 if it has any
	 * other value.
	 */
	protected boolean setFreeTableMenuState(long startOff, long endOff) {
		boolean canInsertFreeTable = canInsertFreeTable(startOff, endOff);
		boolean notGrid = !status[GRID_VIEW];
		setWPEditEnabled(820, canInsertFreeTable);
		setWPEditEnabled(191, canInsertFreeTable);
		setWPEditEnabled(569, canInsertFreeTable);
		setWPEditEnabled(291, notGrid);
		setWPEditEnabled(510, notGrid);
		setWPEditEnabled(192, notGrid);
		setWPEditEnabled(193, notGrid);
		setWPEditEnabled(194, notGrid);
		setWPEditEnabled(195, notGrid);
		setWPEditEnabled(196, notGrid);
		setWPEditEnabled(197, notGrid);
		setWPEditEnabled(198, notGrid);
		setWPEditEnabled(199, notGrid);
		setWPEditEnabled(200, notGrid);
		setWPEditEnabled(201, notGrid);
		setWPEditEnabled(202, notGrid);
		setWPEditEnabled(203, notGrid);
		setWPEditEnabled(204, notGrid);
		setWPEditEnabled(205, notGrid);
		setWPEditEnabled(206, notGrid);
		setWPEditEnabled(207, notGrid);
		setWPEditEnabled(208, notGrid);
		setWPEditEnabled(209, notGrid);
		setWPEditEnabled(210, notGrid);
		setWPEditEnabled(211, notGrid);
		setWPEditEnabled(212, notGrid);
		setWPEditEnabled(213, notGrid);
		setWPEditEnabled(215, notGrid);
		setWPEditEnabled(216, notGrid);
		setWPEditEnabled(217, notGrid && canInsertFreeTable);
		setWPEditEnabled(218, notGrid);
		setWPEditEnabled(219, notGrid);
		setWPEditEnabled(220, notGrid);
		setWPEditEnabled(221, notGrid);
		setWPEditEnabled(222, notGrid);
		setWPEditEnabled(819, notGrid);
		setWPEditEnabled(520, notGrid);
		setWPEditEnabled(521, notGrid);
		setWPEditEnabled(522, notGrid);
		setWPEditEnabled(507, notGrid);
		setWPEditEnabled(509, notGrid);
		setWPEditEnabled(508, notGrid);
		setWPEditEnabled(223, notGrid);
		setWPEditEnabled(106, notGrid);
		// Resetting the mode here keeps a table edit mode from staying active after the caret has
		// left the table.
		if (!status[hastable]) {
			TableEditView ftState = word.getFTState();
			if (ftState.getMode() != -1) {
				ftState.setMode(-1);
			}
		}
		return canInsertFreeTable;
	}

	public void setHeadFootBar() {
	}

	public void setHeadFootSelected(boolean b) {
	}

	/**
	 * Chooses the text-direction icon for the position. Nothing happens when the offset has no
	 * section.
	 */
	public void setIconByDirect(long off) {

		if (doc.getSection(off) == null) {
			return;
		}

		AttributeSet2 secSet = doc.getSection(off).getAttributes();
		AttributeSet2 paraSet = doc.getParagraph(off).getAttributes();

		// The section's text direction is the base; when the selection lies in a single table
		// cell, that cell's direction replaces it.
		int align = manager.getTextDirection(secSet);
		int align2 = manager.getDirection(paraSet);
		if (status[hastable]) {
			Table table = TableUtils.findTableAt(off, doc);
			if (table != null && TableCellUtil.isInSingleCell(doc, startOff, endOff)) {
				TableCell cell = table.getCell(off, doc);
				if (cell != null)
					align = cell.getFormat().getTextDirection();
			}
		}

		int index;
		// Directions 1, 2 and 3 give index 1 outside headers and footers, or inside them when
		// canTextDir allows it; any other direction gives 0.
		if (align != 0 && align != 4) {
			if ((!status[CARET_IN_FOOT] && !status[CARET_IN_HEAD] || canTextDir())
					&& (align == 1 || align == 2 || align == 3)) {
				index = 1;
			} else {
				index = 0;
			}
		} else {
			index = 0;
		}

		// Outside normal and outline views, a paragraph direction of 1 shifts index 0 to 2 and 1
		// to 3. For example, direction 1 with paragraph direction 1 gives 3, and direction 0 with
		// paragraph direction 1 gives 2.
		if (!status[NORMAL_VIEW] && !status[OUTLINE_VIEW]) {
			if (align2 == 1) {
				if (index == 0) {
					index = 2;
				} else if (index == 1) {
					index = 3;
				}
			}
			// A section or cell direction of 2 always selects icon 3 here, whatever the paragraph
			// direction.
			setIconIndex(align != 2 ? index : 3);
		} else {
			setIconIndex(0);
		}
	}

	/**
	 * Each insert command id gets its predicate. Shared results such as clip art and auto shape
	 * are computed once and reused across several ids.
	 */
	public void setInsertMenu() {

		setWPEditEnabled(105, canInsertBreak());

		setWPEditEnabled(93, canInsertPageNum());
		setWPEditEnabled(94, canInsertDate());

		setWPEditEnabled(96, canAutoTextCreate());

		boolean canInsAutoText = canAutoText();
		setWPEditEnabled(98, canInsAutoText);
		setWPEditEnabled(97, canInsAutoText);
		setWPEditEnabled(99, canInsAutoText);
		setWPEditEnabled(95, canInsAutoText);
		setWPEditEnabled(101, canInsertField());
		setWPEditEnabled(102, canInsertDocField());
		setWPEditEnabled(110, canInsertSymbol());
		setWPEditEnabled(112, canInsertSpecialSymbol());
		setWPEditEnabled(114, canInsertComment());
		setWPEditEnabled(115, canInsertInMark());

		setWPEditEnabled(92, canInsertNumber());
		setWPEditEnabled(116, canReferenceNote());

		setWPEditEnabled(117, canReferCaption());
		setWPEditEnabled(118, canCrossReference());
		setWPEditEnabled(119, canIndexToc());

		boolean canInsertClipArt = canInsertClipArt();
		setWPEditEnabled(113, canInsertClipArt);
		setWPEditEnabled(124, canInsertClipArt);

		boolean canInsertPic = canInsertPic();
		setWPEditEnabled(125, canInsertPic);
		setWPEditEnabled(655, canInsertPic);

		boolean canInsertAutoShape = canInsertAutoShape();
		setWPEditEnabled(126, canInsertAutoShape);
		setWPEditEnabled(127, canInsertAutoShape);
		setWPEditEnabled(128, canInsertClipArt);
		setWPEditEnabled(667, canInsertStructPic());

		boolean canInsertMedia = canInsertMedia();
		setWPEditEnabled(364, canInsertTextBox());
		setWPEditEnabled(131, canInsertMedia);
		setWPEditEnabled(130, canInsertMedia);
		setWPEditEnabled(132, canInsertMedia);
		setWPEditEnabled(133, canInsertMedia);

		setWPEditEnabled(123, canInsertNewAppDoc());
		setWPEditEnabled(120, canInsertChart());
		setWPEditEnabled(122, canInsertDoc());
		setWPEditEnabled(121, canInsertSheet());

		// Id 104 also needs the caret not to be at a row end, even when canInsertAutoShape allowed
		// it under an unlocked row end.
		setWPEditEnabled(104, canInsertAutoShape() && !status[CARET_IN_TABLEROWEND]);

		setWPEditEnabled(103, canInsertEquation());

		setWPEditEnabled(571, canInsertPic());

		setWPEditEnabled(100, canInsertBookMark());
	}

	/**
	 * setFormattingBar runs first so that hasNormalText is filled before setFormatMenu reads it
	 * through canFormatBN.
	 */
	protected void setMenu() {
		setFormattingBar();
		setFileMenu();
		setEditMenu();
		setInsertMenu();
		setFormatMenu();
		setToolMenu();
		setStandardBar();
		setHeadFootBar();
		setDrawingBar();
		setStatusbar();
		setRightKeyMenu();
		setExtendFormatBar();
		setReviewBar(startOff, endOff);
		setFreeTableMenuState(startOff, endOff);
		setFormatBar();
		setReadViewBar();
	}

	public void setNeedFireStatusEvent(boolean isNeedFireStatusEvent) {
		this.isNeedFireStatusEvent = isNeedFireStatusEvent;
	}

	public void setPasteMenuIndex() {
		TableCellUtil.updatePasteIndex(word);
	}

	public void setReadViewBar() {
	}

	public void setRightKeyMenu() {
		setWPEditEnabled(134, !status[MULTISELECT_HPLINK]);
		setWPEditEnabled(135, !status[MULTISELECT_HPLINK]);
	}

	/**
	 * Edit-menu variant used by updateWPStatusReadLock in app type 0; it adds copy and cut to the
	 * setEditMenu ids.
	 */
	public void setSSEditMenu() {
		setWPEditEnabled(21, canCopy());
		setWPEditEnabled(20, canCut());
		setWPEditEnabled(37, canClearFormat());
		setWPEditEnabled(38, true);
		setWPEditEnabled(39, canClearComment());
	}

	/**
	 * Insert-menu variant for app type 0. Ids 113, 124 and 128 follow canInsertClipArt, while 125
	 * follows canInsertPic.
	 */
	public void setSSInsertMenu() {
		setWPEditEnabled(110, canInsertSymbol());

		boolean canInsertPic = canInsertClipArt();
		setWPEditEnabled(113, canInsertPic);
		setWPEditEnabled(124, canInsertPic);
		setWPEditEnabled(125, canInsertPic());
		setWPEditEnabled(128, canInsertPic);
	}

	public void setScrollBarButton(SimpleTextView w, int index, boolean b) {
	}

	/**
	 * Resets the trackers, then walks each selected range until every tracked attribute is mixed.
	 * When selectArray is null, no range is walked and the start position supplies the format.
	 */
	public void setSelectTextFormat() {
		initThreeStatusFlag();

		// The loop condition is checked before each range, so a selection that is already fully
		// mixed skips the remaining ranges.
		if (selectArray != null) {
			for (int i = 1; i <= selectArray[0] && !isAllThreeStatus(); i++) {
				setThreeStatus(selectArray[2 * i], selectArray[2 * i + 1]);
			}
		}

		// The shading background is taken only from the start leaf, whatever the rest of the
		// selection holds.
		AttributeSet2 leafEle = doc.getLeaf(startOff);
		AttributeSet2 paraEle = doc.getParagraph(startOff);
		if (leafEle != null && paraEle != null) {
			short[] shorts = leafEle.getAttributes(doc);
			short[] paraShorts = paraEle.getAttributes(doc);
			HyperLink hyper = manager.getHyperLink(leafEle);
			boolean fallBack = hyper != null && hyper.isClick();

			//选区都是特殊字符时按起始位置的格式显示
			if (isAllSpecialChar && securityCheckOffset(doc, startOff)) {
				// When no leaf was examined, for example a selection of only special content, the
				// start format is shown, and the font name becomes the Latin name.
				setUnselectLeafFormat(shorts, paraShorts, startOff, fallBack);
				needFontName = manager.getLatinName(shorts, paraShorts, fallBack);
			}
			// getCharShadingBackColor returns null when the start leaf has no shading.
			needCharShadingBackColor = getCharShadingBackColor(manager.getCharShading(shorts, paraShorts, fallBack));
		}

		// updateValue is the hook that receives the collected values; setIconByDirect then picks
		// the direction icon for startOff.
		updateValue();
		setIconByDirect(startOff);
	}

	public void setStandardBar() {
	}

	protected void setStatusbar() {
	}

	public void setStylePaneSelected(String str) {
	}

	/**
	 * Caret path: resets the trackers, then fills character values from the leaf and the input
	 * attributes and paragraph values from the paragraph that ParagraphUtil computes for off.
	 */
	public void setUnSelectFormat(long off) {
		initThreeStatusFlag();
		AttributeSet2 leafEle = doc.getLeaf(off);
		// Without a paragraph nothing is filled, and only the reset defaults reach updateValue.
		AttributeSet2 paraEle = ParagraphUtil.computeParagraph(doc, off);
		if (paraEle != null) {
			short[] paraSet = paraEle.getAttributes(doc);
			if (leafEle != null) {
				short[] attributes = leafEle.getAttributes(doc);
				HyperLink hyper = manager.getHyperLink(leafEle);
				setUnselectLeafFormat(attributes, paraSet, off, hyper != null && hyper.isClick());
			}
			setUnselectParaFormat(paraSet, off);
		}
		updateValue();
	}

	/**
	 * Returns without change when either attribute array is null. Decorate type and shadow come
	 * from the leaf attributes, while most other character values come from the view's input
	 * attributes.
	 */
	public void setUnselectLeafFormat(short[] shorts, short[] paraShorts, long off, boolean fallBack) {

		if (shorts == null || paraShorts == null) {
			return;
		}
		// The view's input attributes must be an ESimpleAttributeSet, or the cast throws
		// ClassCastException.
		ESimpleAttributeSet deAttr = (ESimpleAttributeSet) word.getInputAttributes();

		manager.getStyleName(manager.getBasedStyle(shorts));
		manager.getFontSize(shorts, paraShorts, fallBack);
		manager.getLatinName(shorts, paraShorts, fallBack);
		manager.getAsiaName(shorts, paraShorts, fallBack);
		manager.getComplexTextName(shorts, paraShorts, fallBack);
		manager.isBold(shorts, paraShorts, fallBack);
		manager.isItalic(shorts, paraShorts, fallBack);
		manager.getUnderlineType(shorts, paraShorts, fallBack);
		manager.getUnderlineColor(shorts, paraShorts, fallBack);
		manager.getFontColor(shorts, paraShorts, fallBack);
		short[] charShading = manager.getCharShading(shorts, paraShorts, fallBack);
		getCharBorderColor(shorts, paraShorts, fallBack);
		getCharShadingForeColor(charShading);
		getCharShadingBackColor(charShading);
		manager.getStrikeType(shorts, paraShorts, fallBack);
		manager.getScriptType(shorts, paraShorts, fallBack);
		// Shadow, hollow, emboss and engrave below use this leaf decorate type and the leaf shadow
		// count, not the input attributes.
		int decorateType = manager.getDecorateType(shorts, paraShorts, fallBack);
		boolean hasShadow = CharAttrHelper.readCountFromArray(manager, shorts) > 0;
		manager.getCapsType(shorts, paraShorts, fallBack);
		manager.isHidden(shorts, paraShorts, fallBack);
		manager.getCharZoom(shorts, paraShorts, fallBack);
		manager.hasEmphasisMark(shorts, paraShorts, fallBack);
		// The character at the caret decides both whether complex-text bold, italic and size apply
		// and which font name resolveFontName picks.
		char c = doc.getChar(off);
		boolean complex = FontUtil.isComplexChar(c);

		// 以下属性取自输入属性
		word.getInputAttrManager().refresh();
		// The input attributes are refreshed just before this, so the array reflects the current
		// pending input format.
		short[] inputShorts = deAttr.getAttributes(doc);
		HyperLink hyper = manager.getHyperLink(deAttr);
		boolean inputFallBack = hyper != null && hyper.isClick();
		// Before each lookup, one attribute id is removed from the input array with
		// AttributeUtil.clearAttribute, and the value is then read from what remains plus the
		// paragraph.
		AttributeUtil.clearAttribute(inputShorts, 106);
		String latinName = manager.getLatinName(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, 107);
		String asiaName = manager.getAsiaName(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, 108);
		String complexName = manager.getComplexTextName(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -306);
		// For a complex character, the complex-text variants of bold, italic and size are used.
		boolean fontBold = complex ? manager.isBoldComplexText(inputShorts, paraShorts, inputFallBack)
				: manager.isBold(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -305);
		boolean fontItalic = complex ? manager.isItalicComplexText(inputShorts, paraShorts, inputFallBack)
				: manager.isItalic(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -304);
		float fontSize = complex ? manager.getFontSizeComplexText(inputShorts, paraShorts, inputFallBack)
				: manager.getFontSize(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -303);
		Color fontColor = manager.getFontColor(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, 51);
		Object charBorderColor = getCharBorderColor(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, 62);
		Object charShadingForeColor = getCharShadingForeColor(inputShorts, paraShorts, inputFallBack);
		Color charShadingBackColor = getCharShadingBackColor(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -301);
		int underlineType = manager.getUnderlineType(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -299);
		Color underlineColor = manager.getUnderlineColor(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -298);
		int strikeType = manager.getStrikeType(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -297);
		manager.getScriptType(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -297);
		int scriptType = manager.getScriptType(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -279);
		int emphasisMark = manager.hasEmphasisMark(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -295);
		int capsType = manager.getCapsType(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -294);
		boolean hidden = manager.isHidden(inputShorts, paraShorts, inputFallBack);
		AttributeUtil.clearAttribute(inputShorts, -290);
		float charZoom = manager.getCharZoom(inputShorts, paraShorts, inputFallBack);
		String leafStyle = manager.getStyleName(manager.getBasedStyle(inputShorts));

		// Type codes are turned into flags: strike 2 and 1, script 1 and 2, caps 1 and 2, emphasis
		// 1; decorate types 1 or 3 with a shadow entry give shadow, 2 or 3 give hollow, 4 emboss
		// and 8 engrave.
		needDoubleStrike = strikeType == 2;
		needSingleStrike = strikeType == 1;
		needSuperscript = scriptType == 1;
		needSubscript = scriptType == 2;
		needFontShadow = decorateType == 1 || decorateType == 3 || hasShadow;
		needHollow = decorateType == 2 || decorateType == 3;
		needEmboss = decorateType == 4;
		needEngrave = decorateType == 8;
		needSmallcaps = capsType == 1;
		needAllcaps = capsType == 2;
		needHidden = hidden;
		needEmphasis = emphasisMark == 1;
		// The displayed font name combines the leaf and paragraph arrays with names taken from the
		// input attributes.
		needFontName = TextControl.resolveFontName(doc, c, shorts, paraShorts, fallBack, latinName, asiaName,
				complexName);
		needFontSize = fontSize;
		needFontBold = fontBold;
		needFontItalic = fontItalic;
		needUnderlineType = underlineType;
		needUnderlineColor = underlineColor;
		needFontColor = fontColor;
		needCharShadingForeColor = charShadingForeColor;
		needCharBorderColor = charBorderColor;
		needCharShadingBackColor = charShadingBackColor;
		needLeafStyle = leafStyle;
		needCharZoom = charZoom;
	}

	/**
	 * Copies Chinese alignment, alignment, direction, style and line spacing from paraShorts into
	 * the need fields, and updates hasNormalText the same way accumulateLeafFormat does.
	 */
	public void setUnselectParaFormat(short[] paraShorts, long off) {
		if (paraShorts == null) {
			return;
		}

		int cnAlignType = manager.getChineseAlignType(paraShorts);
		int paraAlign = manager.getParaAlignType(paraShorts);
		int paradirType = manager.getDirection(paraShorts);
		String paraStyle = manager.getStyleName(manager.getBasedStyle(paraShorts));
		if (!hasNormalText) {
			int specialType = manager.getParaSpecialType(paraShorts);
			hasNormalText = specialType != -48 && specialType != 1;
		}
		needCNAlignType = cnAlignType;
		needAlignment = paraAlign;
		needParaDirType = paradirType;
		needParaStyle = paraStyle;
		int lineSpaceType = manager.getParaLineSpaceType(paraShorts);
		float lineSpaceValue = manager.getParaLineSpaceValue(paraShorts);
		needLineSpaceType = lineSpaceType;
		needLineSpaceValue = lineSpaceValue;
		// The paragraph level is read from the paragraph at the cached startOff.
		needParaLevel = manager.getParaLevel(doc.getParagraph(startOff).getAttributes());
	}

	public void setViewButtonEnabled(SimpleTextView w, boolean b) {
	}

	public void setViewButtonSelected(SimpleTextView w, int index) {
	}

	/**
	 * View buttons are enabled while the protect kind is below 3. Comments are shown when the
	 * document's revision view mode is 0 or 2.
	 */
	public void setViewMenu() {
		int rID = word.getViewType();
		setViewButtonSelected(word, rID);
		// Protect kind 3 also stops updateWPStatusReadLock early in app type 1.
		boolean editable = getProtectKind() < 3;
		setViewButtonEnabled(word, 17, editable);
		boolean canSelectRuler = !status[CARET_IN_FOOTNOTE] && !status[CARET_IN_ENDNOTE] && !status[OUTLINE_VIEW];
		if (canSelectRuler) {
			canSelectRuler();
		}
		setWPEditEnabled(78, canSelectRuler);
		setWPEditEnabled(80, canViewGrid());
		setWPEditEnabled(81, true);
		setHeadFootSelected(isInHeadFoot());

		int revisionType = doc.getRevisionViewMode();
		word.setViewComment(revisionType == 0 || revisionType == 2);
	}

	/**
	 * Copies the half-open range [start, end) into a new array; for example, subChars(2, 5,
	 * "abcdef") gives "cde". An end before start throws NegativeArraySizeException, and indices
	 * past the array throw ArrayIndexOutOfBoundsException.
	 */
	public char[] subChars(int start, int end, char[] chars) {
		char[] result = new char[end - start];
		for (int i = start; i < end; i++) {
			result[i - start] = chars[i];
		}
		return result;
	}

	/**
	 * Blanks the formula and address text of the main control's formula bar when one exists.
	 */
	public void unselected() {
		if (MainApp.getInstance().getMainControl().formulaBar != null) {
			if (MainApp.getInstance().getMainControl().formulaBar != null) {
				MainApp.getInstance().getMainControl().formulaBar.setFormula("");
			}
			MainApp.getInstance().getMainControl().formulaBar.setAddrText("");
		}
	}

	public void updateTextBoxAttr2(ShapeObject[] shapeObjs) {
	}

	/**
	 * isChartTextBox is true only while the delegated call runs, so that call can tell it was
	 * reached with a chart zoom.
	 */
	public void updateTextBoxAttr2(ShapeObject[] shapeObjs, float f) {
		this.chartZoom = f;
		isChartTextBox = true;
		updateTextBoxAttr2(shapeObjs);
		isChartTextBox = false;
	}

	public void updateTextBoxAttr2(TextObjectEditor[] textObjs) {
	}

	public void updateTextBoxAttr2(STTextObject[] shapeObjs, float f) {
		this.chartZoom = f;
		isChartTextBox = true;
		updateTextBoxAttr2(shapeObjs);
		isChartTextBox = false;
	}

	protected void updateValue() {
	}

	/**
	 * Refreshes everything under the document read lock; the finally block releases the lock even
	 * when a step throws. It does nothing without a view and a document.
	 */
	public void updateWPStatus() {
		if (word != null && doc != null) {
			doc.readLock();
			try {
				updateWPStatusReadLock();
			} finally {
				doc.readUnlock();
			}
		}
	}

	/**
	 * Only component type 7, or a cached compType of 19, is refreshed, and only when the start
	 * offset passes securityCheckOffset.
	 */
	protected void updateWPStatusReadLock() {

		if (performanceTest) {
			t1 = System.currentTimeMillis();
		}
		// The live component type is tested before init runs, while compType still holds the value
		// from the previous init.
		if (word.getComponentType() == 7 || compType == 19) {
			init();
			if (!securityCheckOffset(doc, startOff)) {
				return;
			}
			// App type 0 refreshes word-type, 12 and 19 components with the SS menu variants,
			// leaving out insert for 19. App type 1 refreshes slide and type 13 components with
			// the full setMenu.
			if (MainApp.getInstance().getAppType() != 2) {
				if (MainApp.getInstance().getAppType() == 0) {
					if (TextControl.isWordType(compType)
							|| compType == 12 || compType == 19) {
						// Lets getFontName skip blank leaves during the refresh.
						isIngoreSpecial = true;
						initStatusSet(selectArray2, startOff, endOff);
						long count = doc.getAreaEndOffset(startOff) - doc.getAreaStartOffset(startOff);
						int type = count < 1 ? -1 : count == 1 ? 0 : 1;
						setFormattingBar();
						setSSEditMenu();
						if (compType != 19) {
							setSSInsertMenu();
						}
						setFormatMenu();
					}
				} else if (MainApp.getInstance().getAppType() == 1) {
					isIngoreSpecial = true;
					// View type 23 only updates the format bar's zoom text.
					if (word.getViewType() == 23) {
						setFormatBar();
						return;
					}
					// Protect kind 3 skips the rest of the refresh.
					if (getProtectKind() == 3) {
						return;
					}

					if (TextControl.isSlideType(compType) || compType == 13) {
						initStatusSet(selectArray2, startOff, endOff);
						setMenu();
					}
				}
			}
		}

		if (performanceTest) {
			t2 = System.currentTimeMillis();
			System.out.println("updateWPStatus()消耗时间: " + (t2 - t1));
			System.out.println("");
		}
	}

	public void updateWpSelObjFormat(ShapeObject[] shapeObjs, int type) {
	}
}
