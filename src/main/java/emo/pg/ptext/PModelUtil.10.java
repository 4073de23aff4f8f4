package emo.pg.ptext;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.layout.SimpleRootView;
import emo.commonpg.PgTextUtils;
import emo.commonpg.PGRenderUtils;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.undo.InsertSectionEdit;
import emo.pg.view.PresentationMediator;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

public final class PModelUtil {

    public static void setPGShapeStyle(TextObject textObject) {
		Document2 document = TextControl.getInstance().getTextEditor(textObject.getCellObjectSheet(), textObject.getEditorType()).getDocument();

		ESimpleAttributeSet paraAttr = new ESimpleAttributeSet();
		int defStye = ((Presentation) PGRenderUtils.getPresentationFromSheet(document)).getPStyle().getStyleIndex("SHAPE" + String.valueOf(1), null);

        WPStyleManager manager = (WPStyleManager) document.getAttributeStyleManager();
        manager.setBasedStyle(paraAttr, defStye);
        // Only the paragraph at the object's start offset gets the style.
        document.setParagraphAttributes(textObject.getRange().getStartOffset(document), 1, paraAttr);
        
        SimpleRootView rview = textObject.getView();
        rview.updateDocument(document);
        // The view is updated with the document both before and after layout.
        textObject.dolayout();
        rview.updateDocument(document);
	}
    
    /**
     * 先用重置属性覆盖段落属性，再设置新的段落属性。
     * @param doc
     * @param st
     * @param end
     * @param attrSet
     */
    public static void setParaAttributeReplace(Document2 doc, long st, long end, ESimpleAttributeSet attrSet) {
    	short[] resetId = new short[]{-313, 0, 0};

        ESimpleAttributeSet tempAttr = new ESimpleAttributeSet(resetId);
        WPDocument wpDoc = (WPDocument)doc;
        wpDoc.msetParagraphAttributes(st,end,tempAttr);
        // Order matters: applying the reset second would wipe out attrSet.
        wpDoc.msetParagraphAttributes(st,end,attrSet);
    }
    
    /**
     * 给element设置字体配色方案索引。
     * @param e
     * @param index
     * @param doc
     */
    public static void setSFColorSchemeIndex(ComposeElement e, int index, Document2 doc){
    	ESimpleAttributeSet newAttr = new ESimpleAttributeSet();
        WPStyleManager attrManager = (WPStyleManager)doc.getAttributeStyleManager();
        attrManager.setFontColorScheme(newAttr, index);
        int attrID = attrManager.addAttrToElement(e, null, newAttr);
        attrManager.resetAttrMemory();
        e.setAttrsID(attrID, doc);
    }

    public static void setSelectExpand(Document2 tmpDoc , long start ,long end , int mode){

        int startPage = PgTextUtils.getOutlineIndex(tmpDoc, start);
        // The end index lookup is told whether the selection is non-empty.
        int endPage = PgTextUtils.findOutlineIndex(tmpDoc, end, end > start);
        Presentation p = (Presentation)PGRenderUtils.getPresentationFromSheet(tmpDoc);
        
        for(int i = startPage; i <= endPage; i++){
            setSlideExpand(p,i,mode);
        }
        long[] area = new long[2];
        PgTextUtils.getSectionBounds(tmpDoc, startPage, area);
        WPDocument wpDoc = (WPDocument)tmpDoc;
        // The change event runs from the start of the first section to the end of the area that
        // holds start.
        wpDoc.fireChangedUpdate(wpDoc.createSpecialEvent(tmpDoc, area[0], tmpDoc.getAreaEndOffset(start) - area[0], 32,0));
    }
    /**
     * 大纲折叠/展开操作
     * @param p
     * @param index
     * @param mode
     */
    public static void setSlideExpand(Presentation p, int index,int mode){
        long[] area = new long[2];
        Document2 tmpDoc = p.getOutlineDoc();

        // Protection is set and then cleared around the whole change. An exception in between
        // leaves it set.
        tmpDoc.getSysSheet().setProtectMustSave(true);
        PgTextUtils.getSectionBounds(tmpDoc, index, area);
        Element2 e = tmpDoc.getParagraph(area[0]);
        boolean collapse;
        // Mode 2 toggles, using the first paragraph of the section as the current state. Mode 1
        // expands, and every other value collapses.
        if(mode == 2){
            WPStyleManager attrManager = (WPStyleManager)tmpDoc.getAttributeStyleManager();
            collapse = !attrManager.isParaCollapse(e.getAttributes());
        }else{
            collapse = (mode == 1)? false : true;
        }
        ESimpleAttributeSet newAttr = new ESimpleAttributeSet();
        WPStyleManager attrManager = (WPStyleManager)tmpDoc.getAttributeStyleManager();
        attrManager.setParaCollapse(newAttr, collapse);
        SharedAttrLib attrLib = ElementUtil.getSharedAttrLib(tmpDoc);
        int sheetId = tmpDoc.getSysSheet().getID();
        // The first pass fetches the paragraph at area[0] again. Each later pass starts where the
        // previous paragraph ended.
        for(long temp = area[0]; temp < area[1]; temp = e.getEndOffset(tmpDoc)){
             e = tmpDoc.getParagraph(temp);
             // The old attribute id is reported to the shared library before it is replaced, and
             // the new id after.
             attrLib.applyAttr(-1, -1, -1, 268435469, e.getAttrsID(),sheetId);
             int attrID = attrManager.addAttrToElement(e, null, newAttr);
             e.setAttrsID(attrID, tmpDoc);
             attrLib.applyAttr(-1, -1, -1, 268435469, attrID,sheetId);
            attrManager.resetAttrMemory();
        }
        p.setEditFlag(true);
        tmpDoc.getSysSheet().setProtectMustSave(false);
    }

    /**
     * 添加slide（即段落和Compose）。
     * @param p
     * @param slide
     * @param mode  //slide插入的位置。
     */
    public static void slideAdded(Presentation p, Slide slide, int mode) {
    	
    	// Returns when the presentation has exactly one slide, so that slide gets no paragraph,
    	// element or text inserted here.
    	if (p.getSlideCount() == 1)		//当第一次，加入第一个slide的时候
    		return;
    		
        SimpleTextView view = p .getPresentationView().getOutlinePane();

        view.initActiveCompoundEdit();

        long offset = 0;
        Document2 doc = p.getOutlineDoc();
        // Mode 0 inserts at the start of the outline. Mode n inserts at the end of section n - 1.
        if (mode > 0) {
            long[] area = new long[2];
            PgTextUtils.getSectionBounds(doc, mode - 1, area);
            offset = area[1];
        }
        
        PgTextUtils.unlinkOutlineSync(p);
        
        // View events stay stopped until the text, elements and undo edit are all in place.
        view.stopViewEvent();
      	((WPDocument) doc).minsertString(offset, "\r", view.getInputAttributes());
      	ESimpleAttributeSet attr = new ESimpleAttributeSet();

        int sId = p.getPStyle().getStyleIndex("SLIDE" + String.valueOf(0), slide.getMaster());
        WPStyleManager attrManager = (WPStyleManager)doc.getAttributeStyleManager();
        attrManager.setBasedStyle(attr, sId);
        
        setParaAttributeReplace(doc, offset, 1, attr);

        ComposeElement ce = (ComposeElement)doc.getSection(offset);

        InsertSectionEdit ie = null;
	    
        // The inserted paragraph is the last row of ce. Shrink ce by one row and put the new
        // element just after it.
        if (ce.getEndOffset(doc) - 1 == offset) {
	        int paraEndIndex = ce.getEndParaRow(doc);
		    //paraEndIndex - 1是新element的起始段落行，paraEndIndex是新插入的段
	        ce.setEndParaRow(paraEndIndex - 1);
		    int elemIndex = getElemCol(p, ce) + 1;

		    //新段落的属性，就用默认的吧。
		    ComposeElement element = (ComposeElement) ElementFactory.createElement(doc, null, paraEndIndex - 1, paraEndIndex);
		    ElementUtil.insertElements(doc, doc.getSysSheet(), p.getOutlineRow(), elemIndex, 0, new Object[] { element });
		    ie = new InsertSectionEdit(p, element, elemIndex);
	    } else {

	        // The inserted paragraph is the first row of ce. Move ce's start down one row and put
	        // the new element at ce's old index, ahead of it.
	        int contentStartIndex = ce.getStartParaRow(doc);
		    ce.setStartParaRow(contentStartIndex + 1);
		    int elemIndex = getElemCol(p, ce);

		    ComposeElement element = (ComposeElement) ElementFactory.createElement(doc, null, contentStartIndex, contentStartIndex + 1);

		    ElementUtil.insertElements(doc, doc.getSysSheet(), p.getOutlineRow(), elemIndex, 0, new Object[] { element });
		    ie = new InsertSectionEdit(p, element, elemIndex);
		}

		doc.fireUndoableEditUpdate(ie);
		view.startViewEvent();

        PgTextUtils.refreshOutlineView(p);
        
        //添加title和占位符。
        ShapeObject title = slide.getTitle();
        if (title != null) {
        	presentTextAdded(title,p,mode,0, true);
        }
        
        ShapeObject text = slide.getText();
        if (text != null)
        	presentTextAdded(text,p,mode,1, true);
        
        ShapeObject text2 = slide.getSecondText();
        // The second text is skipped when it is the same object as the first, so that text is not
        // added twice.
        if (text2 != text && text2 != null)
        	presentTextAdded(text2,p,mode,2, true);
    }
    
    public static void updateComposeElement(Document2 doc){
        Presentation pdoc = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
        int rowIndex = pdoc.getOutlineRow();
        DoorsSheet sheet = doc.getSysSheet();
        int size = sheet.getRowLength(rowIndex);

        WPStyleManager attrManager = (WPStyleManager)doc.getAttributeStyleManager();
        for(int i = 0; i < size; i++){							//对于段落中的每一个title。
            ComposeElement e = (ComposeElement)ElementUtil.getElement(sheet, rowIndex, i);
            // A missing element ends the whole pass, not just this index.
            if(e == null){
                return;
            }

            int beginRow = e.getStartParaRow(doc);
            int endRow = e.getEndParaRow(doc);
            int firtState = attrManager.getParaLevel(ElementUtil.getElement(sheet,beginRow,0).getAttributes());
            for(int j = beginRow+1; j < endRow; j++){

                int curState = attrManager.getParaLevel(ElementUtil.getElement(sheet,j,0).getAttributes());

                //如果他第一行的状态 != 现在的状态， 只能用来判断标题。
                // 如果他是标题，而后面的不是标题，刚断开。
                if( ((firtState == 0) && (curState != firtState)) ||
                    (firtState > 0 && curState == 0)||
                     (curState == 0 && firtState == 0)){

                    ComposeElement addEle;
                    ComposeElement newElem;
                    e.setEndParaRow(j);
                    int curRow = j+1;

                    while (curRow < Integer.MAX_VALUE){
                        Element2 curElm = ElementUtil.getElement(sheet,curRow,0);
                        if(curElm == null){
                            break;
                        }
                        int curLev = attrManager.getParaLevel(curElm.getAttributes());

                        //如果想要添加的状态是为小标题的话，只需判断当前是否的小标题。如果是
                        //直接加入该状态
                        if((curState > 0 && curLev == 0)||
                            curState == 0){
                            break;
                        }
                        curRow++;
                    }

                    ESimpleAttributeSet attr = new ESimpleAttributeSet(e.getAttributes(), doc);
                    attr.removeAttribute(-362);

                    newElem = (ComposeElement)ElementFactory.createElement(doc,attr,j, curRow);
                    ElementUtil.insertElements(doc, sheet,rowIndex, i+1, 0, new Object[]{newElem});

                    if (doc.getUndoFlag())	//是否记录undo。
                    	doc.fireUndoableEditUpdate(new InsertSectionEdit(pdoc, newElem, endRow, i + 1, true, false));

                    // Rows from curRow up to the old end that the new element did not cover become
                    // a third element, so no rows are dropped from the outline.
                    if(curRow < endRow){
                        addEle = (ComposeElement)ElementFactory.createElement(doc,attr,curRow, endRow);
                        ElementUtil.insertElements(doc, sheet,rowIndex, i+2, 0, new Object[]{addEle});
                        
                        if (doc.getUndoFlag())	
                        	doc.fireUndoableEditUpdate(new InsertSectionEdit(pdoc, addEle, endRow, i + 2, true, false));
                    }
                    // Starts the whole pass again after any split, since indexes in this row have
                    // shifted. It ends once a pass finds nothing to split.
                    updateComposeElement(doc);
                    return;
                }
            }
        }
    }
    

    /**
     * wp转pg。
    * */
    public static void wpToPg(final Document2 pgdoc, final Document2 wpdoc) {
        Presentation p = (Presentation)PGRenderUtils.getPresentationFromSheet(pgdoc);

        p.getPresentationView().setUseFakeText(false);
        PgTextUtils.unlinkOutlineSync(p);
        
        p.getPresentationView().getOutlinePane().stopViewEvent();

        PGRenderUtils.drawingEnabled = true;
        
        boolean undoFlag = PasteLinkFlags.getUndoing();
        // The undoing flag is forced on while content is imported and restored afterwards. An
        // exception in between leaves it set.
        PasteLinkFlags.setUndoing(true);
        
        //先导入字符
        long dflen = 0;
        // Converts at most the first 250 paragraphs (indices 0 to 249). With 300 paragraphs,
        // conversion stops at the end offset of paragraph 249.
        if (wpdoc.getParagraphCount0(0) > 249)
        	dflen = wpdoc.getParagraph0(0, 249).getEndOffset(wpdoc);
        
        else {
        	dflen = wpdoc.getLength(0);
        }
        
        long[] includeAdlist = getIndexOrTocArea(wpdoc);
        long[] result = getAreaExceptWTANDFTAndLR(wpdoc, 0, dflen);	//除去一段距离的WT和FT
        
        if(result == null) {
        	ConvertArea(wpdoc, pgdoc,0, dflen, 0, includeAdlist);
        } else {
        	for(int i = 0; i < result.length; i = i + 2) {
            	ConvertArea(wpdoc, pgdoc, result[i], result[i + 1],(pgdoc.getLength(0) - 1),includeAdlist);
        	}
        }
        
        PasteLinkFlags.setUndoing(undoFlag);
        
        //去掉最后一个换行符
        WPDocument tmpDoc = (WPDocument)pgdoc;
        // Removes the trailing paragraph mark left by the converted content.
        tmpDoc.mremove((pgdoc.getLength(0) - 1), 1);
            //将表的域换成pg的域
		FUtilities.changeSpecialFieldsForPG(pgdoc, 0, pgdoc.getLength(0));
		
	    //去掉row
	    for (int i = (int)pgdoc.getLength(0) - 1; i >= 0; i--) {
	    	char pchar = pgdoc.getChar(i);
	    	if (pchar == '\007') {
	    		tmpDoc.mremove(i, 1);
	    	}
	    }
        
        
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        WPStyleManager attrManager = (WPStyleManager)pgdoc.getAttributeStyleManager();

        int offset = p.getOutlineRow();
        int outlineParaRow = p.getOutlineParaRow();
        int contentStart = pgdoc.getParagraphCount0(0);

        int sId = 18;
        attrManager.setBasedStyle(attr, sId);
        Element2 ele = ElementUtil.getElement(p.getMainSheet(), outlineParaRow, 0);
        int attrID = attrManager.addAttrToElement(ele, null, attr);
        ele.setAttrsID(attrID, pgdoc);
        
        attrManager.resetAttrMemory();
    
        Element2 newele;
        ComposeElement ce = (ComposeElement)ElementUtil.getElement(pgdoc.getSysSheet(), offset, 0);
        // The first compose element is cut down to a single paragraph row before the converted
        // rows are grouped.
        ce.setEndParaRow(ce.getStartParaRow(pgdoc) + 1);
        int massl = 0;		//slide个数
        
        
        int curpos = 1;
        boolean outlineLevle = true;		//是否还没有遇到title，此时层次段落要修改样式
        
	    for (int i = 1; i < contentStart; i++) {
	    	int startRow = outlineParaRow + i;
	    	Element2 es = ElementUtil.getElement(p.getMainSheet(), startRow, 0);
	    	int level = attrManager.getParaLevel(es);
	    	if (level == 0) {

	    		//标题的属性不变
			    newele = ElementFactory.createElement(pgdoc, null, startRow, startRow + 1);
			    ElementUtil.placeElement(pgdoc, null, pgdoc.getSysSheet(), offset, curpos, newele);
			    massl = massl + 1;
			    curpos = curpos + 1;
			    outlineLevle = false;
	    	} else {
	
	    		boolean tmpflag;
	    		// Only runs of nonzero-level paragraphs before the first title are restyled, to
	    		// style 18 + level. Later runs keep their own style and are only grouped.
	    		if (outlineLevle) {
				    attrManager.setBasedStyle(attr, 18 + level);
				    es.setAttrsID(attrManager.addAttrToElement(es, null, attr), pgdoc);
				    tmpflag = false;
	    		} else {
	    			tmpflag = true;
	    		}
			    // Stops once the next row has level 0 or does not exist. The new element covers
			    // startRow up to, but not including, row outlineParaRow + i.
			    while (true) {
			    	
			    	//tmpflag为false，表示刚修改了样式，先清理属性缓存。
				    if (tmpflag == false) {
					    attrManager.resetAttrMemory();
					    tmpflag = true;
					    continue;
				    }

				    //层次段落，继续取下一个段落
				    if (level > 0) {
				    	i = i + 1;
				    	Element2 es2 = ElementUtil.getElement(p.getMainSheet(), outlineParaRow + i, 0);
				    	if (es2 != null) {
				    		level = attrManager.getParaLevel(es2);
				    		if (outlineLevle) {
					    		attrManager.setBasedStyle(attr, 18 + level);
					    		es2.setAttrsID(attrManager.addAttrToElement(es2, null, attr), pgdoc);
					    		tmpflag = false;
				    		}
				    		
						    continue;
				    	}
				    }

				    //层次段落结束，生成一个新的element
				    newele = ElementFactory.createElement(pgdoc, null, startRow, outlineParaRow + i);
				    // Steps back one row so the loop's i++ visits the row that ended this run (a
				    // title) again instead of skipping it.
				    i = i - 1;
				    ElementUtil.placeElement(pgdoc, null, pgdoc.getSysSheet(), offset, curpos, newele);
				    curpos = curpos + 1;
				    break;
			    }
	    	}
		}
	    
	    //在当前offset后面生成所有的slide
	    if (massl > 0)
	    	insertSlides(p,1,massl,false);
	    
	    // Adjusts the slide that already existed plus each of the massl inserted ones.
	    for (int i = 0; i < massl + 1; i++) {
	    	adjustSlideDoc(i, p);
	    }
        p.getPresentationView().getOutlinePane().startViewEvent();
        
        PUtilities.changeSlideNo(p, 0);
        PgTextUtils.refreshOutlineView(p);
        PGRenderUtils.drawingEnabled = false;
        p.justSave(p.getMainSheet().getParent().getMainSave(), p.getMainSheet(), 100, 0, false, 2);
        
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private static class StopEdit extends EAbstractUndoableEdit {

        private PresentationMediator pm;

        public StopEdit(PresentationMediator pm) {
            this.pm = pm;
        }

        private void stop() {
            if (pm != null && pm.getView() != null) {
                EditHandler eh = pm.getView();
                ShapeObject sObj = eh.getEditObject();

                if (sObj != null && PGRenderUtils.isEvenPlaceholderType(sObj.getPlaceHolderType())) {
                    eh.stopEdit();
                }
            }
        }

        @Override
        public void clear() {
            pm = null;
        }

        @Override
        public boolean redo() {
            stop();
            return true;
        }

        @Override
        public boolean undo() {
            stop();
            return true;
        }
    }
    
}
