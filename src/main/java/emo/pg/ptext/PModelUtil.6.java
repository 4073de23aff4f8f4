package emo.pg.ptext;

import app.doc.util.ShortTableSearch;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsSheet;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.pg.undo.InsertSectionEdit;
import emo.pg.undo.SetStateUndoableEdit;
import emo.resource.object.slide.GeneralConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.wp.control.TextObject;
import emo.wp.control.TextStyleControl;
import emo.wp.funcs.FUtilities;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkRefresher;

import java.util.ArrayList;

public final class PModelUtil {

    private static long[] getAreaExceptWTANDFTAndLR(Document2 doc, long startPos, long endPos)
    {
    	WPStyleManager wpStyleManager = (WPStyleManager)doc.getAttributeStyleManager();
        ArrayList al = new ArrayList();
        Element2 paraElem;
        int specialType;
        long tempPos = startPos;
        
        for ( ; startPos < endPos; startPos = paraElem.getEndOffset(doc))
        {
        	paraElem = doc.getParagraph0(startPos);
        	specialType = wpStyleManager.getParaSpecialType(paraElem);
            // 这些特殊类型的段落不计入返回的区间
            if ((specialType == 1) || (specialType == -48) ||  (specialType == 0))
            {
                if (startPos > tempPos)
                {
                    long[] vals = new long[] { tempPos, startPos };
                    al.add(vals);
                }
                tempPos = paraElem.getEndOffset(doc);
            }
        }
        
        if (tempPos < endPos)
        {
            long[] vals = new long[] { tempPos, endPos };
            al.add(vals);
        }
        
        long[] ret = null;
        if (al.size() > 0)
        {
            ret = new long[al.size() * 2];
            for (int i = 0; i < al.size(); i++)
            {
                ret[i * 2] = ((long[])(al.get(i)))[0];
                ret[i * 2 + 1] = ((long[])(al.get(i)))[1];
            }
        }
        return ret;
    }

    /**
     * Attributes are stored as triples (id, value, value). The two values of the first matching id
     * are returned packed by ShortTableSearch.packPair. Integer.MIN_VALUE means absent, null or
     * empty.
     */
    public static int getCurrentParaAtrr(Document2 doc,int attrID,AttributeSet2 as)
    {
        short[] attrs = as.getAttributes(doc);

        if (attrs == null)
            return Integer.MIN_VALUE;
        if (attrs.length == 0)
            return Integer.MIN_VALUE;

        for (int i = 0; i < attrs.length; i += 3)
            if (attrs[i] == attrID)
                return ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);

        return Integer.MIN_VALUE;
    }

 	/**
 	 * Returns nine slots indexed by paragraph level. Each filled slot holds [0] character
 	 * attributes (style merged with the leaf) and [1] paragraph attributes or null. Slot 0 is
 	 * filled only when getParaLevel returns 0, since negative levels go to slot 1.
 	 */
 	public static ESimpleAttributeSet[][] getDocFormatPainter(SimpleTextView docTxtView, long startPos, long endPos)
    {
 		Document2 doc = docTxtView.getDocument();
 		TextStyleControl.setCurrentDocument(doc);
 		WPStyleManager attributeStyleManager = (WPStyleManager)doc.getAttributeStyleManager();
 		// 按段落级别分组，最多9级
 		ESimpleAttributeSet[][] painterArrays = new ESimpleAttributeSet[9][];
 		long tempPos = startPos;
 		Element2 paraElem;
 		while (tempPos <= endPos) {
 			paraElem = doc.getParagraph(tempPos);
 			if (paraElem == null) {
 				break;
 			}
 			AttributeSet2 attr = paraElem.getAttributes();
 			int num = attributeStyleManager.getParaLevel(attr);
 			if (num<0) {
 				//级别小于0时改为1，和第一级样式放在一起
				num=1;
			}else if (num>=9) {
				//级别超过8时改为8，和第八级样式放在一起
				num=8;
			}
 			
 			// Only the first paragraph met at each level fills its slot. Later paragraphs of the
 			// same level are passed over, so each slot keeps one pair of attribute sets.
 			if (painterArrays[num]==null) {
 				painterArrays[num]=new ESimpleAttributeSet[2];
 			}else {
 				tempPos = paraElem.getEndOffset(doc) + 1;
 				continue;
 			}
 			
 			AttributeSet2 leaf;
 			// A collapsed caret at the end of a paragraph, but not at its start, takes the
 			// character attributes of the previous position. The first paragraph otherwise takes
 			// the leaf at startPos, and every later paragraph takes its first leaf.
 			if (startPos == endPos&&paraElem.getStartOffset(doc)!=startPos&&(paraElem.getEndOffset(doc)-1)==startPos) {
 				//光标位于段尾且不在段首时，取前一个位置的字符属性
 				leaf=doc.getLeaf(startPos-1);;
 			}else if(tempPos==startPos) {
 				leaf = doc.getLeaf(startPos);
 			}else {
 				leaf=ParagraphUtil.getLeaf(doc, paraElem, 0);
			}
 			short[] paraStyleattrs = attributeStyleManager.getStyle(attributeStyleManager.getBasedStyle(attr));
 			ESimpleAttributeSet paraStyleattr;
 			if (paraStyleattrs!=null) {
 				// The style array is cloned so the set built here, and the attributes removed from
 				// it below, do not share the array that getStyle returned.
 				paraStyleattrs = paraStyleattrs.clone();
 				paraStyleattr = new ESimpleAttributeSet(paraStyleattrs);
 				//需要继续获取样式的基于
 				short[] baseStylesattrs = attributeStyleManager.getStyle(attributeStyleManager.getBasedStyle(paraStyleattr));
 				if (baseStylesattrs!=null) {
					baseStylesattrs=AttributeUtil.mergeAttributes(baseStylesattrs, paraStyleattr.getAttributes(doc));
					paraStyleattr=new ESimpleAttributeSet(baseStylesattrs);
				}
 				//移除段落样式中的两个特殊属性
				paraStyleattr.removeAttribute(-328);
				paraStyleattr.removeAttribute(-307);
 			}else {
				paraStyleattr = new ESimpleAttributeSet();
			}
 			
 			// Slot 1 (paragraph attributes) is filled only when the selection runs past this
 			// paragraph or covers it from its start to its end. Otherwise slot 1 stays null and
 			// only slot 0 (character attributes) is set.
 			if (endPos>paraElem.getEndOffset(doc)||(startPos<=paraElem.getStartOffset(doc)&&endPos==paraElem.getEndOffset(doc))) {
 				//选择多段或整段时，整段增加属性
 				short[] paraAttrsAttrs = AttributeUtil.mergeAttributes(paraStyleattr.getAttributes(doc), paraElem.getAttributes(doc));
				ESimpleAttributeSet resultSet = new ESimpleAttributeSet(paraAttrsAttrs);
				painterArrays[num][1]=resultSet;
			}
			
			// This works on a copy so that dropping -7 leaves paraStyleattr's array unchanged.
			short[] ss = paraStyleattr.getAttributes(doc).clone();
			short[] ts = leaf.getAttributes(doc);
			// When the leaf carries -303, the style's -7 is removed, so the merge cannot bring it
			// back from the style.
			if (AttributeUtil.containsAttribute(ts, -303)) {
				ss = AttributeUtil.removeAttribute(ss, -7);
			}
			ts = AttributeUtil.mergeAttributes(ss, ts);
			ss = ts;
			ESimpleAttributeSet resultSet = new ESimpleAttributeSet(ss);
			removeSpecialAttributes(resultSet);
 			painterArrays[num][0]=resultSet;
 			tempPos = paraElem.getEndOffset(doc) + 1;
		}
 		return painterArrays;
    }

    /**
     * Columns are scanned from the last one. If elem is not in the outline row, the last column
     * index is returned.
     */
    public static int getElemCol(Presentation present, Element2 elem) {
        DoorsSheet sheet = present.getMainSheet();
        int row = present.getOutlineRow();
        int col = sheet.getColumnCount(row);
        for (int i = col - 1; i >= 0; i--) {
            Element2 oElem = (Element2) (sheet.getDoorsUnit(row, i));
            if (oElem == elem) {
                return i;
            }
        }

        return col - 1;
    }

    /**
     * Slide 0 always maps to column 0. For any other slide, this finds the section holding the
     * last character of the previous slide's section and returns the column after it. If no column
     * matches, it falls back to col - 1.
     */
    public static int getElemIndex(Presentation present, int slideIndex) {
        if (slideIndex == 0) {
            return 0;
        }
        else {
            Document2 outline = present.getOutlineDoc();
            long[] area = new long[2];
            PgTextUtils.getSectionBounds(outline, slideIndex - 1, area);
            Element2 sElem = outline.getSection(area[1] - 1);

            DoorsSheet sheet = present.getMainSheet();
            int row = present.getOutlineRow();
            int col = sheet.getColumnCount(row);
            for (int i = col - 1; i >= 0; i--) {
                Element2 oElem = (Element2) (sheet.getDoorsUnit(row, i));
                if (oElem == sElem) {
                    return i + 1;
                }
            }
            return col - 1;

        }
    }

    private static long[] getIndexOrTocArea(Document2 doc) {
        long[] indexArea = FUtilities.getIndexOrTocOffset(doc, 1);
        long[] tocArea = FUtilities.getIndexOrTocOffset(doc, 0);
        if (indexArea != null) {
            for (int i = 1; i < indexArea.length; i += 2) {
                long pos = indexArea[i];
                if (pos < doc.getLength(0)) {
                    if (doc.getText(pos, 1).getChar(0) == '\r' ||  doc.getText(pos, 1).getChar(0) == '\n') {
                        indexArea[i] += 1;
                    }
                }
            }
        }

        if (tocArea != null) {
            for (int i = 1; i < tocArea.length; i += 2) {
                long pos = tocArea[i];
                if (pos < doc.getLength(0)) {
                    if (doc.getText(pos, 1).getChar(0) == '\r' || doc.getText(pos, 1).getChar(0) == '\n') {
                        tocArea[i] += 1;
                    }
                }
            }
        }
        
        long[] ret = null;
        if (indexArea != null) {
            ret = indexArea;
        }

        if (tocArea != null) {
            if (ret != null) {
                ret = new long[indexArea.length + tocArea.length];
                System.arraycopy(indexArea, 0, ret, 0, indexArea.length);
                System.arraycopy(tocArea, 0, ret, indexArea.length, tocArea.length);
            }
            else {
                ret = tocArea;
            }
        }
        return ret;
    }

    public static ComposeElement getInsertSlideElement(Presentation present, int index, boolean muti) {

        DoorsSheet mainSheet = present.getMainSheet();
        int row = present.getOutlineRow();
        Document2 doc = present.getOutlineDoc();

        //新建幻灯片之前，先初始化复合编辑
        if(muti&&present.getPresentationView()!=null&&present.getPresentationView().getOutlinePane()!=null){
        	present.getPresentationView().getOutlinePane().initActiveCompoundEdit();
        }
        // A new "\r" paragraph and section are inserted only for a multi-slide insert when the
        // presentation already has more than one slide. Otherwise the existing section at the
        // index is restyled and returned.
        if (muti && present.getSlideCount() > 1) {
            int eleIndex = getElemIndex(present, index);
            
            ComposeElement elem = (ComposeElement) mainSheet.getDoorsUnit(row, eleIndex);
            long insertOffset;
            if (elem == null) {
                insertOffset = doc.getLength(0);
            } else {
                insertOffset = elem.getStartOffset(doc);
            }

            // Outline sync is unlinked before the document is edited and relinked only after both
            // undo edits are fired. View events stay stopped for the whole structural change.
            PgTextUtils.unlinkOutlineSync(present);
			PasteLinkRefresher.setVerbose(true);
            // stop view event while inserting
            present.getPresentationView().getOutlinePane().stopViewEvent();
            ((WPDocument) doc).minsertString(insertOffset, "\r", null);

            int start, end;
            // preprocess the section
            if (elem == null) { // at end
                ComposeElement preElem = (ComposeElement) mainSheet.getDoorsUnit(row, eleIndex - 1);
                end = preElem.getEndParaRow(doc) - 1;
                preElem.setEndParaRow(end);
                start = end + 1;
            }
            else {
                start = elem.getStartParaRow(doc)+1;
                elem.setStartParaRow(start);
                end = start - 1;
            }

            ComposeElement newElem = (ComposeElement) ElementFactory.createSection(doc, null, end,start);

            // The section is inserted at eleIndex, so it comes before elem in the outline row. The
            // undo edit records that same column.
            ElementUtil.insertUnits(doc, doc.getSysSheet(),row, eleIndex, 0, new Object[] { newElem });
            // inform undo manager
            InsertSectionEdit ise = new InsertSectionEdit(present, newElem, eleIndex);
            doc.fireUndoableEditUpdate(ise);
            // set paragraph style
            Slide slide = (Slide)present.getSlide(index);
            if (slide != null&&slide.getMaster()!=null) {
				ESimpleAttributeSet attr = new ESimpleAttributeSet();
				// The slide's master supplies the style named "TITLE0" for title slides or
				// "SLIDE0" for the others.
				int codeNo = present.getPStyle().getStyleIndex((slide.isTitleSlide() ? "TITLE" : "SLIDE") + 0, slide.getMaster());
				WPStyleManager styleManager=(WPStyleManager) doc.getAttributeStyleManager();
				styleManager.setBasedStyle(attr, codeNo);
				setParaAttributeReplace(doc, insertOffset, 1, attr);
			}
            // resume view event, then record the state for undo
            present.getPresentationView().getOutlinePane().startViewEvent();
            // The state edit is recorded after view events resume. It captures the current slide
            // index for undo.
            SetStateUndoableEdit ssue = new SetStateUndoableEdit(present, present.getCurrentSlideIndex(), true);
            doc.fireUndoableEditUpdate(ssue);
            PgTextUtils.relinkOutlineSync(present);

            PasteLinkRefresher.setVerbose(false);

            return newElem;
        } else {
            ComposeElement elem = (ComposeElement) mainSheet.getDoorsUnit(row, getElemIndex(present, index));
            //不插入新段落时，直接设置已有段落的样式
            int pos = elem.getStartParaRow(doc);
            Element2 posElem = ElementUtil.getElement(mainSheet, pos, 0);
            Slide slide = (Slide)present.getSlide(index);
            if (slide != null&&slide.getMaster()!=null) {
				ESimpleAttributeSet attr = new ESimpleAttributeSet();
				int codeNo = present.getPStyle().getStyleIndex((slide.isTitleSlide() ? "TITLE" : "SLIDE") + 0, slide.getMaster());
				WPStyleManager styleManager=(WPStyleManager) doc.getAttributeStyleManager();
				styleManager.setBasedStyle(attr, codeNo);
				((WPDocument) doc).msetParagraphAttributes(posElem.getStartOffset(doc), 1, attr);
			}
            return elem;
        }
    }

    // 取区间内段落的最小级别，初始值为9
    public static int getLowestLevel(Document2 doc,long startPos,long endPos){
        // 不遍历document，仅仅在段落级别寻找最小值
    	WPStyleManager attributeStyleManager = (WPStyleManager)doc.getAttributeStyleManager();;
        Element2 paraElem;
        long tempPos = startPos;
        int tempLevel=9;
        while (tempPos <= endPos) {
            paraElem = doc.getParagraph(tempPos);
            if (paraElem == null) {
                break;
            }
			// Unlike getDocFormatPainter, levels are not clamped here, so a negative level is
			// returned as it is. When no paragraph is found, 9 is returned.
			int num = attributeStyleManager.getParaLevel(paraElem.getAttributes());
			if (num<tempLevel) {
				tempLevel=num;
			}
            tempPos = paraElem.getEndOffset(doc) + 1;
        }
        return tempLevel;
    }
    //带有段落的预览body,模板背景
    public static final ShapeObject getPreviewBody(ShapeObject o,MainMaster master) {
		TextObject body=null;
        
        Document2 document = TextControl.getInstance().getTextEditor(master.getSheet(), 14).getDocument();
        WPStyleManager attributeStyleManager = (WPStyleManager)document.getAttributeStyleManager();
        Presentation present = (Presentation) PGRenderUtils.getPresentationFromSheet(document);
        PStyle pStyle=present.getPStyle();
		// Eight rows starting at pos are filled below, one paragraph and one leaf each, styled
		// SLIDE1 to SLIDE8.
		ComposeElement bodyPh = allocateRange(document, 8);
		int pos=bodyPh.getStartParaRow(document);
		ESimpleAttributeSet attr= new ESimpleAttributeSet();
        int defalutID=pStyle.getStyleIndex("SLIDE1", master);
		
		attributeStyleManager.setBasedStyle(attr, defalutID);
    	Element2 newElem = ElementFactory.createParagraph(document, attr, 0, 1);
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 0, newElem);
    	
    	//初始化body

    	//1级
        String[] s=GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT;
    	long tempPos=0;
    	newElem = ElementFactory.createLeaf(document, null, (s[1]+"\n").toCharArray());
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	//第二行
    	tempPos+=s[1].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE2", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos, tempPos+1);
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.createLeaf(document, null, (s[2]+"\n").toCharArray());
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	//第三行
    	tempPos+=s[2].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE3", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.createLeaf(document, null, (s[3]+"\n").toCharArray());
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	//第四行
    	tempPos+=s[3].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE4", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.createLeaf(document, null, (s[4]+"\n").toCharArray());
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 1, newElem);
    	

    	//第五行
    	tempPos+=s[4].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE5", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.createLeaf(document, null, (s[5]+"\n").toCharArray());
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 1, newElem);
    	

    	//第六行
    	tempPos+=s[5].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE6", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.createLeaf(document, null, (s[6]+"\n").toCharArray());
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 1, newElem);

    	//第七行
    	tempPos+=s[6].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE7", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.createLeaf(document, null, (s[7]+"\n").toCharArray());
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	//第八行
    	tempPos+=s[7].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE8", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.createLeaf(document, null, (s[8]+"\n").toCharArray());
    	ElementUtil.setElement(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	// The pointer data is set only after all eight rows are written.
    	bodyPh.setDataByPointer(document, document.getAuxSheet());
    	setSFColorSchemeIndex(bodyPh, master.getColorSchemeColumn(), document);
		body=new TextObject(bodyPh, null, present.getAuxSheet().getParent().getSharedAttrLib(), present.getAuxSheet(),14);
        ShapeObject so = present.getMediator().getSolidObject(body);
		so.setIsMasterHolder(true);
		body.setSolidObject(so);
    	so.setMasterAtt(master.getHolderLib2());
		if(o!=null){
			so.setBounds(o.getX(),o.getY(), o.getWidth(), o.getHeight(),present.getMediator());
		}else{
			int screenWidth = present.getSlideScreenSize().width;
			int screenHeight = present.getSlideScreenSize().height;
			float spaceLeft=screenWidth*0.05f;
			float spaceTop=screenHeight*0.2335958f;
			float width=screenWidth*0.9003937f;
			float height=screenHeight*0.6603675f;
        	so.setBounds(spaceLeft, spaceTop, width, height, present.getMediator());
		}
		return so;
	}

    
    
}
