/*
 * Collects and replaces font names across a presentation's text. This covers the outline document,
 * the text boxes in row 48 of the auxiliary sheet whose editor type is 14, and each slide's note
 * range in the note pane. The constructor runs findUsedNames, which walks these areas leaf by leaf
 * through findOneArea and caches the distinct Asian and Latin names in usedName. actionReplace
 * rewrites matches with replaceOneArea, updates the shared PStyle with replaceDStyle, then
 * relayouts the affected views inside one compound undo step. getSelectName reports the font at
 * the current selection.
 */
package emo.pg.ptext;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.layout.SimpleRootView;
import app.layout.BorderUtil;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonpg.PGTextUtils;
import emo.doors.DoorsSheet;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.pg.undo.StyleUndoEdit;
import emo.pg.undo.TextRecalcEdit;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.model.ParagraphTextUtil;

import java.util.Vector;

/**
 * 提供幻灯片的“替换字体”功能，基于整个文档（包括备注、文本框等）统计和替换字体
 */
public class ReplaceFontModel {
	PresentationView pv;
	public ReplaceFontModel(PresentationView pv) {
		this.pv = pv;
		findUsedNames();
	}
	
	public Vector getAllName() {
		return FontFileParseKit.getOrderedFamilies();
	}
	
	public Vector getAsianName() {
		return FontFileParseKit.getFallbackFamilies();
	}
	
	/**
	 * Checks the categories in a fixed order and returns the first matching family list. A name in
	 * no category, or one needing variation, gets the full ordered list.
	 */
	public Vector<String> getSimilarFont4PG(String name){
		if (FontFileParseKit.needsVariation(name)){
			return FontFileParseKit.orderedFamilies;
		} else if(FontFileParseKit.isMonospaced(name)){
			return FontFileParseKit.getMonospaceFamilies();
		} else if(FontFileParseKit.isCategoryOne(name)){
			return FontFileParseKit.getSortedFamilies();
		} else if(FontFileParseKit.isItalicCategory(name)){
			return FontFileParseKit.getItalicFamilies();
		} else if(FontFileParseKit.isSymbolCategory(name)){
			return FontFileParseKit.getSymbolFamilies();
		}
		return FontFileParseKit.orderedFamilies;
	}

	/**
	 * 获取当前选中文本的字体名称
	 */
	public String getSelectName() {
		// An active text control wins, and its selection alone decides the name. Otherwise each
		// selected text object with a range is read; objects without a range are skipped. The
		// result is null when two names differ (ignoring case) or nothing is selected.
		SimpleTextView stv = PGTextUtils.getCurrentTextControl();
		if (stv != null) {
			long start = stv.getSelectionStart();
			long end = stv.getSelectionEnd();
			return getFontName(stv, start, end);
		}
		
		ShapeObject[] objs = pv.getMediator().getSelectedObjects();
		String name = null;
		if (objs != null && objs.length > 0) {  // 对所有选中的文本框的字体名字进行分析
			for (int i = 0; i < objs.length; i++) {
				ShapeEditor editor = objs[i].getDataByPointer();
				if (editor instanceof TextObject) {
					TextObject to = (TextObject)editor;
					SimpleTextView sv = (SimpleTextView) to.getEditor();
					ComposeElement ce = to.getRangeForFC();
					if (ce != null) {
						String fontName = getFontName(sv, ce.getStartOffset(sv.getDocument()), ce.getEndOffset(sv.getDocument()));
						if (name == null) {
							name = fontName;
						} else {
							if (!name.equalsIgnoreCase(fontName)) {
								return null;
							}
						}
					}
				}
			}
			return name;
		}
		return null;
	}
	
	/**
	 * 获取指定范围位置的字体名字
	 * @param obj 包含指定范围的文本编辑控件对象
	 * @param start 指定范围的起始位置
	 * @param end 指定范围的结束位置
	 * @return 字体名字
	 */
	private String getFontName(SimpleTextView obj, long start, long end) {
		Document2 doc = obj.getDocument();
		String text = null;
		// A collapsed selection reads one character. Normally that is the one before the caret,
		// found by skipping hidden-field leaves backwards; at an area start it is the one after,
		// found by skipping forwards. A real range reads its visible text without revisions.
		if (start == end) {
			STAttrStyleManager msm = doc.getAttributeStyleManager();
			StringBuffer text2;
			if (start > doc.getAreaStartOffset(start)) {
				// 光标前一个字符，向前跳过隐藏域
				start--;
				long off = start;
				Element2 Leaf = doc.getLeaf(off);
				while (msm.isFieldHidden(Leaf)) {
					off = doc.getLeafStartOffset(off) - 1;
					// Stepping before offset 0 leaves no character, so the method returns null.
					if (off < 0L) {
						break;
					}
					Leaf = doc.getLeaf(off);
				}
				text2 = off < 0L ? null : ParagraphTextUtil.getTextBuffer(doc, off, 1, false);
			} else {
				// 区域起始处，向后跳过隐藏域
				long off = start;
				Element2 Leaf = doc.getLeaf(off);
				while (msm.isFieldHidden(Leaf)) {
					off = doc.getLeafEndOffset(off);
					Leaf = doc.getLeaf(off);
				}
				text2 = ParagraphTextUtil.getTextBuffer(doc, off, 1, false);
			}
			text = text2 == null ? null : text2.toString();
		} else {
			ESegment seg = ParagraphTextUtil.getVisibleSegmentNoRevision(doc, start, end - start, null);
			if (seg != null) {
				text = seg.toString();
			}
		}
		// Starts from the leaf's replace-font name, which is kept only when the first character is
		// a symbol in a symbol font. Otherwise a far-east first character selects the Asian name.
		// A Latin one selects the Latin name unless a later character is far-east; then that
		// character's Asian name is used, e.g. "ab中" reports the Asian font of the third
		// character.
		if (text != null) {
			Document2 td = obj.getDocument();
			boolean isAsian = false;
			char first = text.charAt(0);
			STAttrStyleManager mgr = td.getAttributeStyleManager();
			Element2 leaf = td.getLeaf(start);
			String name = mgr.getReplaceFontName(leaf);
			if (!(FontUtil.isSymbolChar(first) && FontUtil.isSymbolFont(name))) {
				if (FontUtil.isFarEastChar(first, mgr.isFarEastScript(leaf))) {
					isAsian = true;
					name = mgr.getAsiaName(leaf, td.getParagraph(start));
				} else {
					isAsian = false;
					name = mgr.getLatinName(leaf, td.getParagraph(start));
				}
				if (!isAsian && text.length() > 1) {
					for (int i = 1; i < text.length(); i++) {
						Element2 leafe = td.getLeaf(start + i);
						boolean fareast = FontUtil.isFarEastChar(text.charAt(i), mgr.isFarEastScript(leafe));
						if (fareast) {
							name = mgr.getAsiaName(leafe, td.getParagraph(start + i));
							break;
						}
					}
				}
			}
			return name;
		}
		return null;
	}
	
	/**
	 * Filled by findUsedNames. Vector.contains makes the duplicate check case-sensitive, unlike
	 * the case-insensitive matching used when replacing.
	 */
	Vector usedName;
	
	/**
	 * 统计文档中（包括备注、文本框）使用的字体名字
	 */
	public Vector findUsedNames() {
		usedName = new Vector();
		{
			// The outline is scanned over its whole first area, from offset 0 to that area's end.
			Document2 od = pv.getOutlinePane().getDocument();
			findOneArea(od, 0, od.getAreaEndOffset(0));
			
			Document2 tdoc = TextControl.getInstance().getTextEditor(pv.getPresentation().getAuxSheet(), 14).getDocument();
	        DoorsSheet sheet = pv.getPresentation().getAuxSheet();
	        int len = sheet.getRowLength(48);
	        // Cells 0 through len inclusive are read. Only text objects with a range and editor
	        // type 14 are scanned, all inside the one shared type-14 document.
	        for (int i = 0; i <= len; i++) {
	            Object obj = sheet.getCellForWP(48, i);
	            if (obj instanceof TextObject) {
	                TextObject to = (TextObject)obj;
	                ComposeElement ce = to.getRangeForFC();
	                if (ce != null && to.getEditorType() == 14) {
	                	findOneArea(tdoc, ce.getStartOffset(tdoc), ce.getEndOffset(tdoc));
	                }
	            }
	        }
	        
	        {
	        	Document2 aod = pv.getNotePane().getDocument();
	        	// Each slide's note is a range inside the single note-pane document.
	        	for (int i=0; i<pv.getPresentation().getSlideCount(); i++) {
	        		BasicSlide slide = pv.getPresentation().getSlide(i);
	        		ComposeElement ce = slide.getNote();
	        		if (ce != null) {
	        			findOneArea(aod, ce.getStartOffset(aod), ce.getEndOffset(aod));
	        		}
	        	}
	        }
		}
		return usedName;
	}

	public Vector getUsedName() {
		return usedName;
	}
	
	/**
	 * Advances by each leaf's length, so every leaf is read once. Both its Asian and Latin names
	 * are resolved with its paragraph.
	 */
	private void findOneArea(Document2 doc, long start, long end) {
		long pos = start;
		STAttrStyleManager mgr = doc.getAttributeStyleManager();
		while (pos < end) {
			Element2 leaf = doc.getLeaf(pos);
			addFont(mgr.getAsiaName(leaf, doc.getParagraph(pos)));
			addFont(mgr.getLatinName(leaf, doc.getParagraph(pos)));
			pos += leaf.getLength(doc);
		}
	}
	
	private void addFont(String name) {
		if (!usedName.contains(name)) {
			usedName.add(name);
		}
	}
    
	/*
	 * leafOnly: 若起始位置叶子段落，请传入true，否则请传入false， 若传入true的话只在叶子段落生效，对区域内其他段落不生效
	 */
	private boolean replaceOneArea(Document2 doc, long start, long end, String oldName, String newName, boolean leafOnly) {
		// length is the scan position; after the leaf length is added, the leaf starts at length -
		// leng. With leafOnly, only names set directly on the leaf (attributes 107 and 106) count,
		// so names inherited from paragraph or style are kept. Otherwise resolved names are
		// compared. Each case-insensitive match is rewritten over the whole leaf, and the result
		// tells whether any was.
		long length = start;
		STAttrStyleManager mgr = doc.getAttributeStyleManager();
		boolean find = false;
		while (length < end) {
			Element2 leaf = doc.getLeaf(length);
			long leng = leaf.getLength(doc);
			length += leng;
			String name = null;
			if (leafOnly) {
				if (AttributeUtil.hasAttribute(leaf.getAttributes(doc), 107) ) {
						name = mgr.getAsiaName(leaf);
				}
			} else {
				name = mgr.getAsiaName(leaf, doc.getParagraph(length - leng));
			}
			if (name != null && name.equalsIgnoreCase(oldName)) {
				//替换属性107.
				ESimpleAttributeSet attr = new ESimpleAttributeSet();
				mgr.setAsiaName(attr, newName);
				doc.setLeafAttributes(length - leng, leng, attr);
				find = true;
			}
			name = null;
			if (leafOnly) {
				if (AttributeUtil.hasAttribute(leaf.getAttributes(doc), 106)) {
						name = mgr.getLatinName(leaf);
				}
			} else {
				name = mgr.getLatinName(leaf, doc.getParagraph(length - leng));
			}
			if (name != null && name.equalsIgnoreCase(oldName)) {
				ESimpleAttributeSet attr = new ESimpleAttributeSet();
				mgr.setLatinName(attr, newName);
				doc.setLeafAttributes(length - leng, leng, attr);
				find = true;
			}
		}
		return find;
    }
	
	/**
	 * The compound edit is opened first, so the outline, PStyle, text box and note changes undo
	 * together as one "替换字体" step. View events are stopped during the edits and restarted
	 * afterwards.
	 */
	public void actionReplace(String oldName, String newName) {
		Presentation prseta = pv.getPresentation();
		prseta.requestNoteMaster_2();
		
		Slide slide = prseta.getCurrentSlide();
		ShapeObject[] objs = slide != null? slide.getObjects() : null;
		// Starts with the current slide's objects and later gains the solid object of each text
		// box that is relaid out below.
		TextRecalcEdit idet = new TextRecalcEdit(prseta, objs);
		pv.getOutlinePane().fireActiveCompoundEdit(idet);
		
    	Document2 od = pv.getOutlinePane().getDocument();
    	// Outline view events are paused only around its own replacement, and leafOnly limits it
    	// to fonts set on leaves.
    	pv.getOutlinePane().stopViewEvent();
    	replaceOneArea(od, 0, od.getAreaEndOffset(0), oldName, newName, true);
    	pv.getOutlinePane().startViewEvent();
    	// A changed PStyle forces relayout of every scanned text box below, even one with no leaf
    	// match.
    	boolean dui = replaceDStyle(od, oldName, newName);
    	
        //查找被使用文本框字体
        SimpleTextView stv = TextControl.getInstance().getTextEditor(prseta.getAuxSheet(), 14);
        stv.stopViewEvent();
        Document2 tdoc = stv.getDocument();
       	DoorsSheet sheet = prseta.getAuxSheet();
        int len = sheet.getRowLength(48);
        for (int i = 0; i <= len; i++) {
        	Object obj = sheet.getCellForWP(48, i);
        	if (obj instanceof TextObject) {
        		TextObject to = (TextObject)obj;
        		ComposeElement ce = to.getRangeForFC();
        		if (ce != null && to.getEditorType() == 14) {
        			// Boxes whose solid object sits directly on a Slide get leafOnly replacement;
        			// others have their resolved names matched.
        			boolean fuck = to.getSolidObject() != null && to.getSolidObject().getParent() instanceof Slide;
        			if (replaceOneArea(tdoc, ce.getStartOffset(tdoc), ce.getEndOffset(tdoc), oldName,  newName, fuck) || dui) {
        				((TextObject) obj).dolayout();
        				if (((TextObject) obj).getSolidObject() != null) {
        					idet.addObject(new ShapeObject[]{((TextObject) obj).getSolidObject()});
        				}
        			}
        		}
        	}
        }
       	
        //查找被使用备注字体
        Document2 aod = pv.getNotePane().getDocument();
        // The text-box view stays stopped through the note loop; both views restart together
        // afterwards.
        pv.getNotePane().stopViewEvent();
    	for (int i=0; i<prseta.getSlideCount(); i++) {
    		BasicSlide slides = prseta.getSlide(i);
    		if (slides != null) {
    			ComposeElement ce = slides.getNote();
    			if (ce != null) {
    				replaceOneArea(aod, ce.getStartOffset(aod), ce.getEndOffset(aod), oldName, newName, true);
    			}
    		}
    	}
        
    	stv.startViewEvent();
    	pv.getNotePane().startViewEvent();
    	// the whole text is invalidated (the layout root's whole range, as AttrFilter.relayout does)
    	if (stv.getUI().getView().getRoot() != null) stv.getUI().getView().getRoot().invalidateRange(0L, Long.MAX_VALUE, 0L);
        if (BorderUtil.getRoot(stv) != null) {			
        	stv.getUI().getView().getRoot().relayout();
        }
        
    	// Like the text-box view, the note view is invalidated over its whole range before its
    	// relayout and repaint.
    	if (pv.getNotePane().getUI().getView().getRoot() != null) pv.getNotePane().getUI().getView().getRoot().invalidateRange(0L, Long.MAX_VALUE, 0L);
        if (BorderUtil.getRoot(pv.getNotePane()) instanceof SimpleRootView) {
        	((SimpleRootView) BorderUtil.getRoot(pv.getNotePane())).relayout();
        	pv.getNotePane().repaint();
        }
        
        pv.getOutlinePane().fireUndoableEditUpdate("替换字体");
        
        // 发送Model事件
        ModelEvent event = new ModelEvent(prseta, 107);
        event.setApplyMode(ApplyMode.All);
        prseta.fireModelChanged(event);
        
        // Resets the input attributes of an active text control. Otherwise the mediator
        // resynchronizes the selected objects, unless the focus view is 4, 0 or 6.
        SimpleTextView currentControl = PGTextUtils.getCurrentTextControl();
        if (currentControl != null) {
			currentControl.getInputAttrManager().reset();
			currentControl.fireStatusEvent();
		}else if(pv.getCurrentFocusView() != 4
				&& pv.getCurrentFocusView() != 0
				&& pv.getCurrentFocusView() != 6){
			pv.getMediator().synchronizeState(pv.getMediator().getSelectedObjects());
		}
        
	}
	
	/*
	 * 替换PStyle中的样式
	 */
	private boolean replaceDStyle(Document2 doc, String oldName, String newName) {
		// Scans style indices 1 to 17. Each style is cloned into an attribute set, so the original
		// array stays intact for the StyleUndoEdit fired before the new one is stored; returns
		// whether any style changed.
		PStyle dStyle = pv.getPresentation().getPStyle();
		STAttrStyleManager mgr = doc.getAttributeStyleManager();
		boolean find = false;
		for (int i = 1; i < 18; i++) {
			short[] attrs = dStyle.getStyle(i);
			if (attrs != null) {
				ESimpleAttributeSet attr = new ESimpleAttributeSet((short[]) attrs.clone());
				String name = mgr.getAsiaName(attr);
				boolean replace = false;
				if (name != null && name.equalsIgnoreCase(oldName)) {
					mgr.setAsiaName(attr, newName);
					replace = true;
				}
				name = mgr.getLatinName(attr);
				if (name != null && name.equalsIgnoreCase(oldName)) {
					mgr.setLatinName(attr, newName);
					replace = true;
				}
				if (replace) {
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new StyleUndoEdit(dStyle, i, attrs));
					}
	                dStyle.setStyle(i, attr.getAttributes(doc));
	                find = true;
				}
			}
		}
		return find;
	}
	
	public void dispose() {
		// Releases the view and empties and drops the cached name list.
		pv = null;
		if (usedName != null) {
			usedName.clear();
			usedName = null;
		}
	}

}
