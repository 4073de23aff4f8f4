/*
 * Keeps default character attribute sets, a default type size, a background colour and an anchor
 * offset for a text view, and answers font, width and size questions by walking the view's layout
 * tree at a document offset. The attribute arrays and sizes are static and chosen by MainApp's app
 * type (0, 2, 3, or any other value), so all instances under the same app type share them.
 * getFontAt goes from a container view to a child, then to a line view, fills the caller's pX
 * array with origin, span and baseline, and returns that view's font. applyCharAttributes builds a
 * set from a1, writes ids resolved against a2, strips a fixed list of ids, and stores the result
 * in slot [0][0].
 */
package emo.wp.control;

import app.layout.BorderUtil;
import app.layout.LineLayoutView;
import app.layout.TextRunView2;
import app.layout.TextRunView4;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.FillPaintKit;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.main.MainApp;
import emo.simpletext.control.AttributeHolder;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPStyleManager;
import layout.view.LayoutView;
import layout.view.TextLayoutView;

import com.android.java.awt.Color;
import com.android.java.awt.Font;

/**
 * 文字属性控制与实现
 */
public class TextStyleControl extends AttributeHolder {

	public TextStyleControl(){
		 initView();
	}

	public TextStyleControl(SimpleTextView view){
		this.view = view;
		initView();
	}

	public static void setCurrentDocument(Document2 cd){
		currentDocument = cd;
	}
	/**
	 * Stores the array in the slot for the current app type; type 1 and any type other than 0, 2
	 * or 3 share defaultAttributeSets.
	 */
	public static void setAttributeSets(ESimpleAttributeSet[][] as){
		int type = MainApp.getInstance().getAppType();
		if (type == 0) {
			typeZeroAttributeSets = as;
		} else if (type == 2) {
			typeTwoAttributeSets = as;
		} else if (type == 3) {
			typeThreeAttributeSets = as;
		} else {
			defaultAttributeSets = as;
		}
	}
	public static ESimpleAttributeSet[][] getAttributeSets(){
		int type = MainApp.getInstance().getAppType();
		if (type == 0) {
			return typeZeroAttributeSets;
		} else if (type == 2) {
			return typeTwoAttributeSets;
		} else if (type == 3) {
			return typeThreeAttributeSets;
		} else {
			return defaultAttributeSets;
		}
	}
	public static Document2 getCurrentDocument(){
		return currentDocument;
	}
	private void initView(){
		// The constructors rely on view being set before this runs, because the document is read
		// from it here.
		document = view.getDocument();
		ESimpleAttributeSet localAttri = new ESimpleAttributeSet();
		STAttrStyleManager asm = document.getAttributeStyleManager();
	}

	public static boolean isQuickMode() {
		return quickMode;
	}

	public static void setQuickMode(boolean quickMode) {
		AttributeHolder.quickMode = quickMode;
	}
	@Override
	public void setAnchorOffset(long offset) {
		anchorOffset = offset;
	}
	@Override
	public void onOffsetChanged(long offset) {
	}

	@Override
	public void onSelectionChanged(long offset) {
	}
	/**
	 * 在指定偏移量处获取字符宽度
	 */
	public float getCharWidth(long offset, boolean forward){
		// At an area or paragraph start, eOffset is moved forward by one so the lookup lands on
		// the first character instead of the boundary: an offset of 10 that starts a paragraph
		// queries 11. When the found view is not a TextRunView4, -100 is returned.
		long sOffset = offset, eOffset = offset;
		long areaStartOffset = document.getAreaStartOffset(sOffset);
		long paraStartOffset = document.getParagraph(sOffset).getStartOffset(document);
		if (offset == areaStartOffset || offset == paraStartOffset) {
			eOffset = offset + 1;
		}
		WPStyleManager ysm = (WPStyleManager) view.getDocument().getAttributeStyleManager();
		TextLayoutView tlv = BorderUtil.getTextView(view, eOffset, forward);
		float width = -100f;
		if (tlv instanceof TextRunView4) {
			width = ((TextRunView4) tlv).getTextWidth();
		}
		return width;
	}
	@Override
	public void release() {
	    view = null;
	    document = null;
	}

	@Override
	public ESimpleAttributeSet getDefaultSet() {
		ESimpleAttributeSet[][] as = getAttributeSets();
		// Returns null only when the array is null or has no rows; otherwise row 0 is read
		// directly.
		if(as == null || as.length == 0){
			return null;
		} else {
			return as[0][0];
		}
	}

	@Override
	public ESimpleAttributeSet getSecondSet() {
		ESimpleAttributeSet[][] as = getAttributeSets();
		if(as == null || as.length == 0){
			return null;
		} else {
			return as[0][1];
		}
	}

	@Override
	public int getDefaultTypeSize() {
		int type = MainApp.getInstance().getAppType();
		if (type == 0) {
			return typeZeroSize;
		} else if (type == 2) {
			return typeTwoSize;
		} else if (type == 3) {
			return typeThreeSize;
		} else {
			return defaultTypeSize;
		}
	}
	
	@Override
	public Font getFontAt(long o, boolean forward, float[] pX) {
		// pX needs at least two elements, and pX[2] receives a baseline only when the array is
		// longer. When no container view is found, pX[0] is set to 0 and null is returned.
		LayoutView rootView = BorderUtil.getContainerView(view, o, forward);
		float baseLine3 = 0f;
		if (rootView != null) {
			// For containers of any type other than 1, the method descends to the child at o. When
			// the previous sibling is of type 41 and its range reaches o, that earlier view is
			// used, so an offset on the boundary resolves to the preceding view.
			if(rootView.getType() != 1){
				rootView = rootView.getChildView(o, forward);
				LayoutView preView = rootView != null ? rootView.getPreView() : null;
				if(preView != null && preView.getType() == 41
						&& rootView.getChildView() != null && rootView.getChildView().getStartOffset(document) >= o
						&& preView.getEndOffset(document) >= o){
					rootView = preView;
				}
			}
			if (rootView == null) {
				return null;
			}
			long paraBegin = rootView.getStartOffset(document); // 该段语句的开始偏移
			boolean isEnd = o != paraBegin && EditDispatcher.resolveOffset(view, o) != paraBegin; // 判断是后面还是前面的光标
			long paraEnd = rootView.getEndOffset(document); // 该段语句的结束偏移

			LayoutView lineView = null;
			// When o lies more than 200 offsets before the paragraph end, findViewAt is skipped
			// and the last child is used; at 200 or fewer, findViewAt locates the line.
			if (paraEnd - o > 200) {		// 大于200就获取最后一个子视图
				lineView = rootView.getLastChild();
			} else {
				lineView = ((LineLayoutView) rootView).findViewAt(o, isEnd);
			}
			if (lineView != null && lineView instanceof TextLayoutView) {
				if (lineView.getType() == 22){
					isEnd = o != paraBegin;
					// 不在视图内容末尾时取下一个偏移处的字体
					if(o != paraEnd && paraEnd-paraBegin != 1) { 
						return getFontAt(o + 1, isEnd, pX);
					}
				}
				boolean isRunView = lineView.getType() == 19 ;
				if(isRunView){
					TextRunView2 trv2 = (TextRunView2)lineView;
					EIOCmpstFont gf = trv2.getPrimaryFont(); // 获取字体
					// baseLine3 is the run's ascent minus the cached composite font's ascent. With
					// ascents of 12 and 10, the origin moves by 2.
					baseLine3 = trv2.getFontMetrics().getAscent(trv2.getTextModel())
							- FontCache.getCmpstMetricsFor(gf).getAscent(trv2.getTextModel());
				}
				short tDi = rootView.getDirection();
				// Directions 0 and 1 measure along Y with span axis 1; every other direction uses
				// X with span axis 0.
				if (tDi == 0 || tDi == 1) {
					pX[0] = lineView.getY()+baseLine3; //当前text的原点Y坐标(绝对位置)
					float height = rootView.getHeight();
					pX[1] = rootView.getLayoutSpan((byte) 1); //行高
					// When the line span is smaller than the container, the origin falls back to
					// the negative inset. For example, a span of 20 in a height of 30 gives pX[0]
					// = -topInset.
					if(pX[1]+1 < height){
						pX[0] =  -rootView.getTopInset();
					}
					if (pX.length > 2) {
						pX[2] = ((LineLayoutView) rootView).getBaseline(); //当前行的Baseline
					}
				} else {
					pX[0] = lineView.getX()+baseLine3; // 当前text的原点X坐标(绝对位置)
					float width = rootView.getWidth();
					pX[1] = rootView.getLayoutSpan((byte) 0); // 行长
					if(pX[1] < width){
						pX[0] =  -rootView.getLeftInset();
					}
					if (pX.length > 2) {
						// For direction 2 the baseline is measured from the opposite edge: a width
						// of 100 and a baseline of 30 give 70.
						pX[2] = tDi == 2? rootView
								.getWidth() - ((LineLayoutView) rootView).getBaseline() //根据字符的布局方向分开处理
								: ((LineLayoutView) rootView).getBaseline(); 
					}
				}
				TextLayoutView textView = ((TextLayoutView) lineView);
				// Last-line views return the Arabic font from their metrics; this check runs
				// before the run-view check.
				if(textView.isLastLine()){
					return textView.getFontMetrics().getArabFont();
				}
				if(isRunView){
					return ((TextRunView2)textView).getPrimaryFont();
				} else {
					return textView.getFontMetrics().getFont(); 
				}
			}
		} else {
			pX[0] = 0f;
		}
		return null;
	}
	public float getFontSizeAt(long o){
		// The same boundary shift as getCharWidth applies, but the leaf is read at eOffset - 1. At
		// a paragraph start of 10 this reads leaf 10; in the middle, at 15, it reads leaf 14, the
		// character before the caret.
		long sOffset = o, eOffset = o;
		long areaStartOffset = document.getAreaStartOffset(sOffset);
		long paraStartOffset = document.getParagraph(sOffset).getStartOffset(document);
		if (o == areaStartOffset || o == paraStartOffset) {
			eOffset = o + 1;
		}
		Document2 document = view.getDocument();
		return ((WPStyleManager)document.getAttributeStyleManager())
				.getFontSize(document.getLeaf(eOffset - 1).getAttributes());
	}

	@Override
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public long getAnchorOffset() {
		return anchorOffset;
	}
	@Override
	public ESimpleAttributeSet[][] ensureAttributeSets(){
		// Picks the current type's slot. When it is null or its first row is null, a 1x2 array is
		// created and stored back, so later getDefaultSet and getSecondSet calls see it.
		ESimpleAttributeSet[][] as = defaultAttributeSets;
		int type = MainApp.getInstance().getAppType();
		if(type == 0){
			as = typeZeroAttributeSets;
		} else if(type == 2){
			as = typeTwoAttributeSets;
		} else if(type == 3){
			as = typeThreeAttributeSets;
		}
		if(as == null || as[0] == null){
			as = new ESimpleAttributeSet[1][2];
			if(type == 0){
				typeZeroAttributeSets = as;
			} else if(type == 2){
				typeTwoAttributeSets = as;
			} else if(type == 3){
				typeThreeAttributeSets = as;
			} else {
				defaultAttributeSets = as;
			}
		}
		return as;
	}
	@Override
	public void applyCharAttributes(AttributeSet2 a1, AttributeSet2 a2){
		// 更新默认属性
		Document2 doc = view.getDocument();
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		// For each id in clearAttributeIds, the style manager resolves a value from a1 and a2 and
		// writes it into eas. For ids 62 and 151, a negative value sets shading or border to null
		// before writing. For -487, a negative value only sets the double line to 0. Id 16428 is
		// skipped.
		ESimpleAttributeSet eas = TextControl.createAttributeSet(doc, a1);
		for(int i = 0; i < clearAttributeIds.length; i++){
			int id = asm.getAttribute(a1, a2, clearAttributeIds[i]);
			switch(clearAttributeIds[i]){
			case 62:
				if(id < 0){
					asm.setCharShading(eas, null);
				}
				AttributeUtil.setAttr(eas, clearAttributeIds[i], id);
				break;
			case 151:
				if (id < 0) {
					asm.setCharBorderTwo(eas, null);
				}
				AttributeUtil.setAttr(eas, clearAttributeIds[i], id);
				break;
			case -511:
				CharAttrHelper.writeCount(eas,id);
				break;
			case -487:
				if (id < 0) {
					asm.setDoubleline(eas, 0);
				}
				break;
			case -526:  // 文本效果--填充
				FillPaintKit.setTextOutlineStyle(eas,id);
				break;
			case -597:
				ParagraphAttrHelper.writeDepth(eas,id);
				break;
			case -593:
				ParagraphAttrHelper.writeIndentEnd(eas,id);
				break;
			case -296:  // 特殊效果
				asm.setDecorateType(eas, id);
				break;		
			case 16428:
				break;
				
			default:
				AttributeUtil.setAttr(eas, clearAttributeIds[i], id);
				break;
			}
		}
		// 移除以下属性后再作为默认属性保存
		eas.removeAttribute(16040);
		eas.removeAttribute(16369);
		eas.removeAttribute(16370);
		eas.removeAttribute(-282);
		eas.removeAttribute(-277);
		eas.removeAttribute(-274);
		eas.removeAttribute(111);
		eas.removeAttribute(110);
		eas.removeAttribute(-276);
		eas.removeAttribute(-275);
		eas.removeAttribute(32733);
		eas.removeAttribute(16043);
		eas.removeAttribute(32728);
		eas.removeAttribute(-9);
		eas.removeAttribute(32732);
		eas.removeAttribute(109);
		eas.removeAttribute(-294);
		eas.removeAttribute(16362);
		eas.removeAttribute(16363);
		eas.removeAttribute(16042);
		ensureAttributeSets()[0][0] = eas;
		return;
	}
	@Override
	public void setDefaultSet(ESimpleAttributeSet set) {
		ESimpleAttributeSet[][] as = ensureAttributeSets();
		// Removes -294 from the caller's own set object before storing it.
		set.removeAttribute(-294);
		as[0][0] = set;
	}
	@Override
	public void setSecondSet(ESimpleAttributeSet set) {
		// A null set is stored as is, which leaves the second slot empty.
		if(set != null){
			set.removeAttribute(-311);
			set.removeAttribute(-48);
			set.removeAttribute(1);	
		}
		ESimpleAttributeSet[][] as = ensureAttributeSets();
		as[0][1] = set;
	}
	@Override
	public void setTypeSize(int size) {
		// Routes the size by app type the same way as setAttributeSets.
		int type = MainApp.getInstance().getAppType();
		if(type == 0){
			typeZeroSize = size;
		} else if(type == 2){
			typeTwoSize = size;
		} else if(type == 3){
			typeThreeSize = size;
		} else {
			defaultTypeSize = size;
		}
	}
	@Override
	public void setBackgroundColor(Color color) {
		backgroundColor = color;
	}
}
