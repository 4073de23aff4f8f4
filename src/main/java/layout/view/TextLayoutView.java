package layout.view;

import com.android.java.awt.Color;

import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.ViewSpan;
import doc.model.api.Document2;
import doc.model.api.Element2;

/**
 * Also a LayoutView, so it carries the view links and bounds besides the text state below.
 */
public interface TextLayoutView extends LayoutView {
	
	public float computeSpan(Document2 doc, DocAttrs attr, ViewSpan vs, long start, long end, boolean breakable);

    /**
     * 设置文本视图的文本对齐
     * @param textAlign
     */
    public void setAlignment(byte textAlign);
    
    public void setLineSpacing(float v);
    
    public void setAscent(float v);
    
    public float getDescent();
    
    /**
     * 设置是否自动换行
     * @param wrap
     */
    public void setWrapped(boolean wrap);
    
    public float getSpaceWidth(boolean b);

    public byte getAlign();

    public void setLineIndex(int i);
    
    public void setLineNumber(int ln);

	/**
	 * Alignment, bidi level and flag values are bytes, so each must fit in -128 to 127.
	 */
	public byte getVerticalAlign();

	public byte getTabAlign();

	public byte getBidiLevel();
	
	public byte getFlags();
	
	/**
	 * getStartIndex and getOffset return int, while setEndOffset and computeSpan take long
	 * positions. An offset above Integer.MAX_VALUE cannot come back through these getters.
	 */
	public int getStartIndex();
	
	public void setBidiLevel(byte bidiLevel);

	/**
	 * The adjust-width mark of this leaf: 1 when its text has an adjust width (the text is spread
	 * to a set width), else 0. AWHandler takes neighbouring leaves with the same non-zero mark as
	 * one adjust-width run.
	 */
	default byte getAWFlag() {
		Document2 doc = getDocument();
		Element2 elem = getElement();
		if (doc == null || elem == null) {
			return 0;
		}
		return (byte) (doc.getAttributeStyleManager().getTextAdjustWidth(elem) > 0 ? 1 : 0);
	}

	/**
	 * The leaf's text is set in a far-east script: the script attribute of its element over that
	 * of its paragraph (AWHandler measures such text with the far-east character widths).
	 */
	default boolean isFarEastScript() {
		Document2 doc = getDocument();
		Element2 elem = getElement();
		if (doc == null || elem == null) {
			return false;
		}
		return doc.getAttributeStyleManager().isFarEastScript(elem, doc.getParagraph(getStartOffset(doc)));
	}

	/** The run reads right to left: its bidi level is odd. */
	default boolean isRtl() {
		return (getBidiLevel() & 1) != 0;
	}
	
	/**
     * Sets the width the line gives this text view (its share of the line).
     */
    public void setLineWidth(float width);
    
    /**
     * 获取段落的基线。
     */
    public float getBaseline();

	public CharAttrs getTextModel();

	public TextEffectAttrs getTextStyle();
	
	public Color getColor();

	public void paintText(Document2 model, Element2 element, DocAttrs attr, ViewSpan vs,
			LayoutState layoutState);

	/**
	 * 判断是否含有段落的换行符
	 */
    public boolean hasLineBreak();
    
    public float getTextAscent(Document2 doc);

	public boolean isLastLine();
	
	/**
     * 段落偏移，相当于段落开始位置
     */
    public int getOffset();

	public void setEndOffset(long end);
	
	public EIOCmpstFontMetrics getFontMetrics();

	public void setVerticalAlign(byte verticalAlign);
	
	public void setTabAlign(byte tabAlign);

	public void setBreakable(boolean breakable);

	/**
	 * Return true if line has only one position
	 * @return true - if line has only one position, else - false
	 */
	public boolean isEmpty();

	/**
	 * setLength and findBreakPosition use int positions, unlike the long range that splitView
	 * takes.
	 */
	public void setLength(int pos);

	public int findBreakPosition(Document2 doc, DocAttrs attr,
			LayoutState layoutState, ViewSpan vs, float limitX, int pos,
			Element2 element);

	/**
	 * Adjusts the layout textView depending on the alignment
	 *
	 * @param layoutInfo
	 * @param layoutSpan
	 */
	public float adjustForAlign(byte layoutInfo, float layoutSpan);

    /**
     * 判断段落文本视图是否包含多行
     */
    public boolean isMultiLine();

	public float measureText(Document2 doc, DocAttrs attr, ViewSpan vs);

	public float getLineHeight(Document2 doc);

	public int getLineCount();
	
	public void setHighlighted(boolean highlighted);
	
	public LayoutView splitView(Document2 doc, long start, long end);

	/**
	 * The room the run's character border takes across the line: the distances and line widths
	 * of its top and bottom sides (LineLayoutView.adjustChildBorders shares it out above and
	 * below the text); 0 without a border.
	 */
	default float getBorderSpacing() {
		emo.commonkit.Border border = getBorder();
		return border == null ? 0.0F : border.getTopInset() + border.getTopWidth() + border.getBottomInset()
				+ border.getBottomWidth();
	}

}
