/*
 * Holds all ruler state for one view and carries edits back to the page layout. The text ruler
 * control fills it through its setters. ERulerView receives it as a StateMarker, reads and updates
 * its package-visible fields while drawing and handling touches, and then calls the apply methods.
 * Each apply method forwards one array to a PageLayoutInfo change method on painter, so setPainter
 * must run before any apply call. reset drops every array, so the arrays must be set again before
 * code that indexes them runs.
 */
package app.comment.ruler;

import com.android.java.awt.Dimension;

import app.comment.ruler.RulerConstants;
import app.editor2.PageLayoutInfo;
import app.editor2.StateMarker;
import emo.commonkit.Units;
import emo.simpletext.control.SimpleTextView;

public class ERulerInfo implements StateMarker {

	int pageIndex;
	byte kind;
	byte alignment;
	byte decoration;
	
	float[] edges;	
	float[] gaps;
	float horizontalGrid;
	float verticalGrid;
	int scaleType;	
	
	float[] spacings;	
	float[] offsets;
	float basis;
	float endX;
	float endY;
	float startX;
	float startY;		
	
	/**
	 * ERulerView.applyEdgeMove treats mode 16 on its own terms: it sends every tick after a border
	 * value instead of a single delta.
	 */
	public int mode;	
	float tabStop;
	float leftMargin;
	float rightMargin;
	float lastEnd;
	float lastStart;
	float top;	
	float pending;
	/**
	 * Starts at 1 and is only changed by setScale.
	 */
	float scale = 1f;	
	/**
	 * Four pending offsets. ERulerView.applyEdgeMove reads indices 0 to 3, sends one with a border
	 * value, and then sets that slot back to 0. reset leaves this array in place.
	 */
	float[] deltas = new float[] { 0, 0, 0, 0 };
	
	/**
	 * Index 2 seeds the first tick in rebuildTicks, and index 0 is subtracted from endX in
	 * ERulerView.applyCustomLine.
	 */
	float[] paddings = new float[] { 0, 0, 0, 0 };
	
	/**
	 * ERulerView.applyEdgeMove reads indices 0 to 3 as the fixed part of the arrays it sends
	 * through the apply methods.
	 */
	float[] borders = new float[] { 0, 0, 0, 0 };
	
	float indent;
	boolean hidden;
	float[] insets = new float[] { 0, 0, 0, 0 };
	
	boolean snapped;
	boolean breakBefore, breakAfter, keepTogether;
	
	byte styleTop;
	byte styleLeft;
	byte styleBottom;
	byte styleRight;
	public boolean autoSize;
	public Float cellWidth;
	boolean clipped;
	int index;
	PageLayoutInfo painter;
	float pivotX;
	float pivotY;
	short[] segments;
	float[] widths;
	float[] heights;
	float[] ticks;
	/**
	 * Becomes the third value of the array that ERulerView.applyCustomLine sends through
	 * applyMask.
	 */
	int lastOffset;
	int level;
	float baseline;
	
	/**
	 * An index past the end gives 0, while a negative index or null edges throws.
	 */
	public float getEdgeAt(int i) {
		return i >= edges.length ? 0 : edges[i];
	}

	/**
	 * Out-of-range indices are ignored without error; widths must be non-null.
	 */
	public void setWidthAt(int i, float v) {
		if (i < widths.length)
			widths[i] = v;
	}

	public PageLayoutInfo getPainter() {
		return painter;
	}

	public void setEndY(float y) {
		this.endY = y;
	}

	/**
	 * Segments are stored in groups of three, so integer division drops a partial group. Example:
	 * length 7 gives 2.
	 */
	public int getSegmentCount() {
		return segments != null ? (segments.length / 3) : 0;
	}

	public void setStartY(float y) {
		this.startY = y;
	}

	public int getWidthCount() {
		return widths != null ? widths.length : 0;
	}

	public void setAutoFit(boolean autofit) {
	}

	/**
	 * Adds the first min(limit, widths.length) widths. Example: widths {10, 20, 30} give 30 for
	 * limit 2 and 60 for limit 5. A limit of 0 or less gives 0.
	 */
	public float sumWidthsUpTo(int limit) {
		float sum = 0;
		int count = widths.length;
		for(int i=0;i<limit && i<count;i++){
			sum += widths[i];
		}
		return sum;
	}

	/**
	 * Codes 1 to 4 each set one side flag and leave the other sides unchanged, so flags build up
	 * across calls. Code 5 sets all four, and any other code clears all four.
	 */
	public void applyLineStyle(byte lineStyle) {
		switch (lineStyle) {
			case 1: {
				styleTop = 1;
			}
			break;
			case 4: {
				styleRight = 1;
			}
			break;
			case 3: {
				styleBottom = 1;
			}
			break;
			case 2: {
				styleLeft = 1;
			}
			break;
			case 5:{
				styleTop = 1;
				styleBottom = 1;
				styleLeft = 1;
				styleRight = 1;
			}
			break;
			default:{
				styleTop = 0;
				styleBottom = 0;
				styleLeft = 0;
				styleRight = 0;
			}
			break;
		}
	}

	public float getWidthAt(int i) {
		return i >= widths.length ? 0 : widths[i];
	}

	public void setVerticalGrid(float v) {
		this.verticalGrid = v;
	}

	public float getScale() {
		return scale;
	}

	public void setPageCount(int count) {
	}

	public boolean getHidden() {
		return hidden;
	}

	/**
	 * Puts paddings[2] in front of the given ticks, so paddings must be non-null. Example:
	 * paddings[2] = 3 and ticks {5, 7} give {3, 5, 7}; null ticks give {3}.
	 */
	public void rebuildTicks(float[] ticks) {
		if (ticks == null)
			this.ticks  = new float[] { paddings[2] };
		else {
			this.ticks = new float[ticks.length + 1];
			this.ticks[0] = paddings[2];
			System.arraycopy(ticks, 0, this.ticks, 1, ticks.length);
		}
	}

	public boolean getKeepTogether() {
		return keepTogether;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIndex(int i) {
		this.index = i;		
	}

	public void setEndX(float x) {
		this.endX = x;
	}

	public void setStartX(float x) {
		this.startX = x;
	}

	public void setOffsets(float[] offsets) {
		this.offsets = offsets;
	}

	public void setHeights(float[] heights) {
		this.heights = heights;
	}

	public void setHeightAt(int i, float h) {
		if (i < heights.length)
			heights[i] = h;
	}

	public void setTicks(float[] ticks) {
		this.ticks = ticks;
	}

	public void setTickAt(int i, float v) {
		if (i < ticks.length)
			ticks[i] = v;
	}

	public void setWidths(float[] widths) {
		this.widths = widths;
	}

	/**
	 * Multiplies each element by Units.unitScale in place, so the caller's array is changed.
	 * Passing the same array twice scales it twice. null is stored as is.
	 */
	public void setSpacings(float[] spacings) {
		if (spacings != null) {
			int i=0;
			float unit = Units.unitScale;
			for(float f : spacings){
				spacings[i++] = f * unit;
			}
		}
		this.spacings = spacings;
	}

	public void setBasis(float b) {
		this.basis = b;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setScale(float v) {
		this.scale = v;
	}

	public void setLeftMargin(float x) {
		this.leftMargin = x;
	}

	public void setRightMargin(float x) {
		this.rightMargin = x;
	}

	public void setHorizontalGrid(float g) {
		this.horizontalGrid = g;
	}

	public void setSnapped(boolean flag) {
		this.snapped = flag;
	}

	public void setAlignment(byte alignment) {
		this.alignment = alignment;
	}

	/**
	 * Turns the pending offset and a width into a span and then clears pending. Example: pending
	 * 100 and width 20 give start 100, end 120 for status 1, and end 100, start 120 for status 2;
	 * other statuses collapse both ends to 100. ERulerView.applyHorizontalMove later reads which
	 * end is larger.
	 */
	public void advanceBy(byte status, float width) {
		if (status == 1) {
			lastStart = pending;
			lastEnd = lastStart + width;
		} else if (status == 2) {
			lastEnd = pending;
			lastStart = lastEnd + width;
		} else {
			lastStart = pending;
			lastEnd = pending;
		}
		pending = 0;
	}

	/**
	 * Each apply method passes its array unchanged to one painter method, so painter must be set
	 * first or a NullPointerException follows.
	 */
	public void applyFill(float[] paddings) {
		painter.changeTopBottomMargin(paddings);
	}

	public void applyStroke(float[] height) {
		painter.changeColumns(height);
	}

	public void applyOutline(float[] data) {
		painter.changeParagraphIndents(data);
	}

	public void applyGlow(float[] data) {
		painter.changeHeaderFooterMargin(data);
	}

	public void applyShadow(float[] data) {
		painter.changeLeftMargin(data);
	}

	public void applyDash(float[] colors) {
		painter.changeTableColumnWidth(colors);
	}

	public void applyMask(float[] data) {
		painter.changeTableRowHeight(data);
	}

	public void applyBorder(float[] data) {
		painter.changeRightMargin(data);
	}

	public void applyPath(short[] segs, float[] coords, short[] types) {
		painter.changeTabStops(segs, coords, types);
	}

	public void setPending(float dx) {
		this.pending = dx;
	}

	public void setLimit(int limit) {
	}

	public void setTabStop(float x) {
		this.tabStop = x;
	}

	public void setIndent(float indent) {
		this.indent = indent;
	}

	public void setHidden(boolean flag) {
		this.hidden = flag;
	}

	public void setBreakBefore(boolean flag) {
		this.breakBefore = flag;
	}

	public void setBreakAfter(boolean flag) {
		this.breakAfter = flag;
	}

	public void setKeepTogetherFlag(boolean flag) {
		this.keepTogether = flag;
	}

	public void setDecoration(byte decoration) {
		this.decoration = decoration;
	}

	public void setScaleType(int scaleType) {
		this.scaleType = scaleType;
	}

	public int getTickCount() {
		return ticks != null ? ticks.length : 0;
	}

	public void setPaddings(float[] paddings) {
		this.paddings = paddings;
	}

	public SimpleTextView getEWord() {
		return painter.getEWord();
	}

	public byte getKind() {
		return kind;
	}

	public void setEdgeAt(int i, float v) {
		if (i < edges.length)
			edges[i] = v ;
	}

	/**
	 * Sums ticks[k] + heights[k] for every k below i, by recursion that goes i levels deep.
	 * Example: ticks {10, 20}, heights {1, 2} and i = 2 give (20 + 2) + (10 + 1) = 33. If i - 1 is
	 * past the end of either array, the whole result is 0, not a partial sum. Either array being
	 * null also gives 0.
	 */
	public float cumulativeOffset(int i){
		// 两个列表对齐
		if(ticks==null || heights==null){
			return 0;
		}
		if(i>0 && ((i-1) >= ticks.length ||  (i-1)>=heights.length )){
			return 0;
		}
		return i<=0? 0:ticks[i-1]+ heights[i-1]+ cumulativeOffset(i-1);
	}

	/**
	 * With c ticks, returns (ticks[0]·c + heights[0]·(c−1) − 48c) / (c−1), or 0 when c is 0 or 1.
	 * Example: c = 3, ticks[0] = 100 and heights[0] = 10 give (300 + 20 − 144) / 2 = 88.
	 */
	public final float computeSpacing(){
		int c = getTickCount();
		return c <= 1 ? 0 : (getTickAt(0)*c + getHeightAt(0)*(c-1)-c*48f)/(c-1);

	}

	public void setGaps(float[] gaps) {
		this.gaps = gaps;
	}

	public int getScaleType(){
		return scaleType;
	}

	public void setEdges(float[] edges) {
		this.edges = edges;
	}

	public int getMode() {
		return mode;
	}

	public final float getDefaultGap(){
		return 36;
	}

	public void setPainter(PageLayoutInfo prt) {
		this.painter = prt;
	}

	public final int getDefaultCount() {
		return RulerConstants.RULER_SCALE_ONE_HUNDRED_PERCENT;
	}

	public void setPageIndex(int idx) {
		this.pageIndex = idx;
	}

	public final float getDefaultSize() {
		return RulerConstants.let_size;
	}

	public float[] getPaddings() {
		return paddings;
	}

	public void setHeightArray(float[] array) {
		this.heights = array;
	}

	/**
	 * A null array or an index past the end gives 0; a negative index throws.
	 */
	public float getHeightAt(int i) {
		if (heights != null && i >= heights.length)
			return 0;
		else
			return heights != null ? heights[i] : 0f;
	}

	public float getTickAt(int i) {
		if (ticks != null && i >= ticks.length)
			return 0;
		else
			return ticks != null ? ticks[i] : 0f;
	}

	public float[] getBorders() {
		return borders;
	}

	public void setBorders(float[] borders) {
		this.borders = borders;
	}

	public Dimension getSize() {
		return painter.getPreferredSize();
	}

	public void setSegments(short[] segments) {
		this.segments = segments;
		
	}

	public void setLineCount(int col) {}

	public void setTop(float top) {
		this.top = top;
	}

	public int getEdgeCount() {
		return edges != null ? edges.length : 0;
	}

	public void setClipped(boolean clipped) {
		this.clipped = clipped;
	}

	/**
	 * null is kept as null, and any other value is multiplied by Units.unitScale before it is
	 * stored.
	 */
	public void setCellWidth(Float cellWidth) {
		if (cellWidth == null) {
			this.cellWidth = cellWidth;
		} else {
			this.cellWidth = cellWidth * Units.unitScale;
		}
	}

	/** Paragraph and section state the text ruler control reports for the ruler. */
	float defaultTab;
	float fontSize;
	int language;
	byte lineSpacingRule;
	float lineSpacing;
	int tabCount;
	/** Tab position of a list paragraph, in internal units; null when the paragraph is no list. */
	public Float listTabPosition;
	float[] deletedTabset;
	float[] originalColumnWidths;
	float[] originalColumnSpaces;
	boolean columnsSameWidth;
	int columnIndex;
	/** 1 when the selected paragraphs have different column layouts. */
	byte mixedColumns;
	int balloonMode;
	boolean wideMargin;
	boolean inTextBox;
	boolean cellTextAdjusted;
	boolean headerActive;
	float headerSpace;
	float footerSpace;
	float bodyTop;
	int componentType;
	int startSheetIndex;
	boolean markVisible;
	boolean reverseDirection;

	/** 1 for a pageless layout (its rulers take no edge moves, see getKind), 0 for pages. */
	public void setLayoutType(int type) {
		this.kind = (byte) type;
	}

	public boolean isWideMargin() {
		return wideMargin;
	}

	public void setDefaultTab(float defaultTab) {
		this.defaultTab = defaultTab;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setLineSpacing(byte rule, float spacing) {
		this.lineSpacingRule = rule;
		this.lineSpacing = spacing;
	}

	public void setTabCount(int tabCount) {
		this.tabCount = tabCount;
	}

	public void setListTabPosition(Float listTabPosition) {
		this.listTabPosition = listTabPosition;
	}

	public void setDeletedTabset(float[] deletedTabset) {
		this.deletedTabset = deletedTabset;
	}

	public void setOriginalColumnWidths(float[] widths) {
		this.originalColumnWidths = widths;
	}

	public void setOriginalColumnSpaces(float[] spaces) {
		this.originalColumnSpaces = spaces;
	}

	public void setColumnsSameWidth(boolean same) {
		this.columnsSameWidth = same;
	}

	public void setColumnIndex(int index) {
		this.columnIndex = index;
	}

	public void setMixedColumns(byte mixed) {
		this.mixedColumns = mixed;
	}

	public void setBalloonMode(int mode) {
		this.balloonMode = mode;
	}

	public void setInTextBox(boolean inTextBox) {
		this.inTextBox = inTextBox;
	}

	public void setCellTextAdjusted(boolean adjusted) {
		this.cellTextAdjusted = adjusted;
	}

	public void setHeaderActive(boolean active) {
		this.headerActive = active;
	}

	public void setHeaderSpace(float space) {
		this.headerSpace = space;
	}

	public void setFooterSpace(float space) {
		this.footerSpace = space;
	}

	public void setBodyTop(float top) {
		this.bodyTop = top;
	}

	public void setComponentType(int type) {
		this.componentType = type;
	}

	public void setStartSheetIndex(int index) {
		this.startSheetIndex = index;
	}

	public void setMarkVisible(boolean visible) {
		this.markVisible = visible;
	}

	public void setReverseDirection(boolean reverse) {
		this.reverseDirection = reverse;
	}

	/**
	 * Sets every array field to null, including borders, paddings and insets, which start as
	 * zero-filled arrays. deltas and all scalar fields keep their values. Until the arrays are set
	 * again, methods that index them, such as rebuildTicks, throw.
	 */
	public void reset() {
		edges = null;
		gaps = null;
		widths = null;
		offsets = null;
		heights = null;
		ticks = null;
		borders = null;
		insets = null;
		paddings = null;
		segments = null;
	}



}
