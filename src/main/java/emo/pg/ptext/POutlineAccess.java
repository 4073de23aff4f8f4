/*
 * Keeps the outline text document and the presentation's slides in step, in both directions. Text
 * removed in the outline goes through remove() into removeSlide(), which maps the removed range
 * onto slide indices, fires undo edits and removes slides. insertString() adds a title or body
 * shape when text is typed into a slide that has none. modelChanged() reacts to slide events: on
 * 104 it deletes the matching outline sections, and on 103/123/105 it moves the outline caret to
 * the current slide. caretUpdate() goes the other way and changes the current slide when the caret
 * enters another section; the caretChange and changeSlide flags keep these two paths from
 * triggering each other.
 */
package emo.pg.ptext;

import app.editor.ShapeObject;
import app.editor2.CaretListener;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.DocumentListener;
import doc.model.api.Element2;
import doc.model.api.Interruptible;
import app.util.AwManager;

import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;

import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.ETimer;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.pg.event.ModelEventListener;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.undo.InsertObjectEdit;
import emo.pg.undo.RemoveSlidesEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordRange;
import emo.simpletext.control.undo.CaretHighlightEdit;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.Arrays;

/**
 * @desp 大纲视图的 control 
 */
public final class POutlineAccess implements Interruptible, ModelEventListener, CaretListener,
		DocumentListener, ActionListener {

	/**
	 * Set by remove() to the negation of removeSlide()'s result, so a cancelled or unhandled
	 * removal reports true through isInterrupted().
	 */
	private boolean interrupted;
	private Document2 doc;
	/**
	 * True only while caretUpdate() is switching the current slide, so the 103/105 handling in
	 * modelChanged() does not move the caret back in response.
	 */
	private boolean caretChange = false;
	/**
	 * True only while the caret is being moved from code, in modelChanged() or actionPerformed(),
	 * so caretUpdate() ignores that caret event.
	 */
	private boolean changeSlide = false;
	
	/**
	 * Pending one-shot timer for 105 events; it is non-null from creation until actionPerformed()
	 * runs, and while it is pending further events only update curIndex.
	 */
	private ETimer changeCaretTimer;
	/**
	 * Slide index saved at the latest 105 event and read by actionPerformed() when the timer
	 * fires.
	 */
	private int curIndex;
    /**
     * Static and shared by every instance; set just before removeSlide() deletes slides so that
     * the 104 event caused by that deletion is skipped by modelChanged(), which resets it.
     */
    public static boolean removeSlide = false;
    
	public POutlineAccess(Document2 doc) {
		this.doc = doc;
	}

	/**
	 *@desp 删除幻灯片的代码集合
	 */
	public static boolean removeSlide(Document2 doc, long start, long len,String prev){
		// Only offsets whose area (getAreaType) is 0 are handled. Any other returns false, which
		// remove() turns into interrupted = true.
		long area = ElementFactory.getAreaType(start);
		if(area !=0){
			return false;
		}
		Presentation presentation = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
		STAttrStyleManager styleManager = (WPStyleManager)doc.getAttributeStyleManager();
		// Ranges longer than one character can span several paragraphs and sections; the else
		// branch handles removal of a single character. Returning true lets the text removal go
		// on, false cancels it.
		if(len>1){
			// Despite the name this is a paragraph index; the loop below walks paragraphs from
			// here up to endFirstEl, the paragraph holding the last removed character.
			int curslidenum=doc.getParagraphIndex0(start);
			Element2 elem = doc.getParagraph(start);
			int curpara_lev=styleManager.getParaLevel(elem.getAttributes());
			long end1=start+len-1;
			int endFirstEl=doc.getParagraphIndex0(end1);
			
			Element2 last_elem = doc.getParagraph(end1);
			int bak_lastEl=styleManager.getParaLevel(last_elem.getAttributes());
			// A range inside one paragraph that stops before that paragraph's end leaves the
			// paragraph structure, and hence the slides, unchanged.
			if(elem==last_elem&&start+len!=last_elem.getEndOffset(doc)){
				return true;
			}
			//如果只有第一页  0级标题是单独一段
			if(curslidenum==0&&curpara_lev==0&&curslidenum==endFirstEl&&start+len==elem.getEndOffset(doc)){
				Element2 p=doc.getParagraph0(0, endFirstEl+1);
				if(p!=null&&styleManager.getParaLevel(p.getAttributes())!=0){
					len = len-1;
				}
			}
			
			// Set to 1 when slide 0 is recorded as changed and the paragraph walk starts one
			// paragraph later; this also suppresses the prev-based shift further down.
			int iDelete = 0;
			if(curslidenum==0){
				long[] eRange = new long[2];
				long[] sRange = new long[2];
				long ebound=start+len;
				int newSlideNum=PgTextUtils.getOutlineIndex(doc, ebound-1);
				PgTextUtils.getSectionBounds(doc, 0,eRange);
				PgTextUtils.getSectionBounds(doc, newSlideNum,sRange);
				// eRange holds the bounds of section 0 and sRange those of the section containing
				// the last removed character. A range that ends inside section 0 only marks slide
				// 0 as changed.
				if(ebound<eRange[1]){
					doc.getTrackerState().add(0);
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, 0, true));
					return true;
				}else if(ebound >eRange[1]&&ebound<sRange[1]){
					curslidenum=curslidenum+1;
					doc.getTrackerState().add(0);
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, 0, true));
					iDelete=1;
				}
			}
			
			// Each level-0 title met in the range counts one slide. The first one fixes
			// firsparapos to its slide index, and endsameparapos ends up one past the last counted
			// slide. Example: titles of slides 2 and 3 in range give firsparapos 2, curslidenumNum
			// 2 then 3, endsameparapos 4, so slides 2 and 3 are removed.
			int curslidenumNum = -1;
	        int firsparapos = -1;
	        int endsameparapos = -1;
	        for(int index=curslidenum;index<=endFirstEl;index++)
	        {
	        	Element2 element = doc.getParagraph0(0, index);            	
	        	if(styleManager.getParaLevel(element.getAttributes()) == 0)
	        	{
	        		//开始和结束分段0级
	        		if(start+len>=element.getStartOffset(doc)){
		        		curslidenumNum += 1;
			        	if(firsparapos == -1){
			        		firsparapos = PgTextUtils.getOutlineIndex(doc, element.getStartOffset(doc));
			        		curslidenumNum = firsparapos;
			        	}
			        	// If the range starts inside a body paragraph, ends exactly at the end of
			        	// this last title, and the next paragraph is also a title, one more slide
			        	// is counted.
			        	if(index ==endFirstEl){
			        		if(curpara_lev>0){
			        			if(start!=elem.getStartOffset(doc)){
			        				if(start+len==element.getEndOffset(doc)){//判断结束分段是否有非0级标题
					        			Element2 p=doc.getParagraph(start+len);
					        			if(p!=null&&p!=element&&styleManager.getParaLevel(p)==0){
					        				curslidenumNum+=1;
					        			}
			        				}
			        			}
			        		}
						}
	        		}
	        	}
	        	endsameparapos = curslidenumNum + 1;
	        }
	        //判断是否需要切换到前一个分段的尾部关联的幻灯片
	        if(start>0&&curslidenum!=endFirstEl){
	        if(start==elem.getStartOffset(doc)){
	        	if(bak_lastEl==0){
	        		if(start+len< last_elem.getEndOffset(doc)){
	        			endsameparapos-=1;
	        		}
	        	}
	        }
	        }
	        
	        //删除幻灯片时幻灯片定位到本页
	        if(iDelete==0){
	        	// remove() passes an empty prev, so through it this shift by one never happens.
	        	if(prev.length()>0){
	        	if(start+len==last_elem.getEndOffset(doc)){
	        		firsparapos+=1;
	        	}
	        	}
	        }
	        // No title was in the range, so no slide is removed. Unless the removal stays inside
	        // one section without joining differing levels, the current slide and the next are
	        // marked changed, since their texts merge.
	        if(curslidenumNum == -1)
	        {
	        	//For current slide empty or not.
	        	Element2 CSlideEle = doc.getSection(start);                        
	            Element2 NSlideEle = doc.getSection(start+len);
	            Element2 EndEle = doc.getParagraph(start+len);
	            if(CSlideEle == NSlideEle && (curpara_lev != 0 || bak_lastEl == curpara_lev)
	            		&& (curpara_lev <= 0 || EndEle != null && bak_lastEl != 0
	            		&& EndEle.getEndOffset(doc) != doc.getAreaEndOffset(start))){
	            	return true;
	            }
	            int slideIndex = PgTextUtils.getOutlineIndex(doc, start);
	            doc.getTrackerState().add(slideIndex);
	            doc.getTrackerState().add(slideIndex+1);
	            doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, 
	            		new int[]{slideIndex,slideIndex+1}, true));
	            return true;
	        }
	        
	        //If delete the slide that contain objext,show tip message
	        int index = firsparapos;
	        // Only the first slide that holds objects triggers the prompt. Answer 2 cancels the
	        // whole removal by returning false; any other answer stops the checks and deletes all
	        // the slides.
	        while(index<endsameparapos)
	        {
	        	Slide slide = presentation.getSlide(index);
	        	if(slide==null||!slide.containObject())
	        	{
	        		index++;
	        		continue;
	        	}
	        	
	        	boolean cancelDel = AwManager.showErrorKey("q20373") == 2;
	        	if(cancelDel)
	        	{
	        		return false;
	        	}else
	        	{
	        		break;
	        	}
	        }
	        
	        // oldIndexs lists firsparapos up to endsameparapos - 1. The static flag is raised
	        // before the removal so that the resulting 104 event is not handled twice.
	        int[] oldIndexs = new int[endsameparapos - firsparapos];
	        removeSlide = true;
	        int indx = 0;
	        for(int i = firsparapos; i < endsameparapos; i++){
	        	oldIndexs[indx] = i;
	        	indx++;
	        }
	        
	        Slide[] deleteSlides = new Slide[oldIndexs.length];
	        for(int i = 0; i < deleteSlides.length; i++){
	        	deleteSlides[i] = presentation.getSlide(oldIndexs[i]);
	        }
	    	
	        // Undo edits are fired in a fixed order: the preceding slide when the range reaches
	        // the end of the first paragraph, then the first and end slides, then the removal
	        // itself, then any compound undo from PModelUtil.
	        if(firsparapos>0&&(start+len)>=elem.getEndOffset(doc)){
	        	doc.getTrackerState().add(firsparapos-1);
	        	doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, 
					firsparapos-1, true));
	        }
	        
	        doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, 
	        		firsparapos, true));
	        
	        doc.getTrackerState().add(firsparapos);
	        doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, 
	        		endsameparapos, true));
	        doc.getTrackerState().add(endsameparapos);
	   		
	   		if(endsameparapos>firsparapos){
	   			doc.fireUndoableEditUpdate(new RemoveSlidesEdit(presentation, 
	   					deleteSlides, oldIndexs));
	   		}
	   		
	   		ECompoundEdit edit = PModelUtil.getRemoveUndo(presentation, deleteSlides);
	   		if(edit != null)
	   		{
	   			doc.fireUndoableEditUpdate(edit);
	   		}
	        
	   		// Removing at firsparapos repeatedly works because each removal shifts the later
	   		// slides down one place; the loop runs endsameparapos - firsparapos times.
	   		for(int i = firsparapos; i < endsameparapos; i++)
	   		{
	   			presentation.removeSlide(firsparapos);
	   		}
	   		// The slide before the removed block becomes current, or slide 0 when the block starts
	   		// there.
	   		PUtilities.changeSlideNo(presentation,firsparapos>0?firsparapos-1:firsparapos);
	   		ModelEvent me = new ModelEvent(presentation, 104);
	   		me.setOldIndexs(oldIndexs);
	   		presentation.fireModelChanged(me);
		}else{
			// One character is being removed; range receives the start and end offsets of the
			// current slide's section.
			int curslidenum=PgTextUtils.getOutlineIndex(doc, start);
			Element2 elem = doc.getParagraph(start);
			long[] range = new long[2];
			PgTextUtils.getSectionBounds(doc, curslidenum, range);
			int curpara_lev=styleManager.getParaLevel(elem.getAttributes());
			int changeIndex;
			boolean isDelete;
			// Deleting the last character of a section, with no prev and a title or non-empty body
			// paragraph, merges the next slide into this one, so that slide is deleted.
			if(prev.length()==0&&(curpara_lev==0||curpara_lev>0&&elem.getLength(doc)>1)&&start==range[1]-1
					&&curslidenum<presentation.getSlideCount()){
				changeIndex=curslidenum;
				isDelete=true;
			}else if(prev.length()!=0||curpara_lev!=0||start!=range[0]||elem.getLength(doc)!=1||curslidenum<=0){
				changeIndex=curslidenum;
				isDelete=false;
			}else{
				changeIndex=curslidenum-1;
				isDelete=true;
			}
			if(!isDelete){
				Element2 CSlideEle = doc.getSection(start);
				Element2 NSlideEle = doc.getSection(start+len);
				Element2 EndEle = doc.getParagraph(start+len);
				int endLevel;
				if(EndEle==null){
					endLevel=curpara_lev;
				}else{
					endLevel=styleManager.getParaLevel(EndEle.getAttributes());
				}
				// Marks the current slide and the next as changed when the removal joins a title
				// to a paragraph of another level, crosses a section boundary, or touches a body
				// paragraph at the end of the area or before a title.
				if(curpara_lev==0&&endLevel!=curpara_lev||CSlideEle!=NSlideEle||curpara_lev>0
						&&(EndEle==null||endLevel==0||EndEle.getEndOffset(doc)==doc.getAreaEndOffset(start))){
					doc.getTrackerState().add(curslidenum);
					doc.getTrackerState().add(curslidenum+1);
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, 
							new int[]{curslidenum,curslidenum+1}, true));
				}
				return true;
			}
			// In the merge case start lies at the section end, so the slide removed is the
			// following one, unless this is the last slide.
			if(start!=range[0]&&curslidenum!=presentation.getSlideCount()-1){
				curslidenum++;
			}
			Slide slide = presentation.getSlide(curslidenum);
			if(slide!=null&&slide.containObject()&&AwManager.showErrorKey("q20373") == 2){
				return false;
			}
			removeSlide = true;
			Slide[] deleteSlides = {presentation.getSlide(curslidenum)};
			doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, 
					new int[]{curslidenum+1,curslidenum-1}, true));
			doc.fireUndoableEditUpdate(new RemoveSlidesEdit(presentation, 
					deleteSlides, new int[]{curslidenum}));
			ECompoundEdit edit = PModelUtil.getRemoveUndo(presentation, deleteSlides);
			if(edit != null)
			{
				doc.fireUndoableEditUpdate(edit);
			}
			// The current slide is switched before the removal so that changeIndex still refers to
			// the surviving slide when it is recorded in the tracker.
			PUtilities.changeSlideNo(presentation, changeIndex);
			presentation.removeSlide(curslidenum);
			ModelEvent me = new ModelEvent(presentation, 104);
			me.setOldIndex(curslidenum);
			presentation.fireModelChanged(me);
			doc.getTrackerState().add(changeIndex);
		}
   		// Runs after every slide deletion in either branch; the early returns above skip it.
   		PModelUtil.deleteSlideFormat(doc);
   		return true;
	}
	
	/**
	 * Only creates shapes and always returns the offset it was given. A line break typed into a
	 * level-0 title marks this slide and the next as changed. Other typing into a title of a slide
	 * with no title shape inserts one bound to the section, and typing into body text of a slide
	 * with no text shape inserts a text shape.
	 */
	@Override
	public long insertString(long offset, String val, AttributeSet2 as) {
		STAttrStyleManager styleManager=(WPStyleManager)doc.getAttributeStyleManager();
		int curslidenum=PgTextUtils.getOutlineIndex(doc, offset);
		Presentation presentation = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
		Slide slide = presentation.getSlide(curslidenum);
		ShapeObject shapeObj = null;
		// Nothing is done when the section has no slide, as with a section index past the slide
		// count.
		if(slide==null){
			return offset;
		}
		
		Element2 elem = doc.getParagraph(offset);
		if(styleManager.getParaLevel(elem.getAttributes())==0){
			if("\r".equals(val)||"\n".equals(val)||val.indexOf('\n')!=-1||val.indexOf('\r')!=-1){
		    	doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation,curslidenum,true));
		    	doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation,curslidenum+1,true));
		      	return offset;
			}
			if(slide.getTitle()!=null) return offset;
			int index = slide.getObjectCount();
			//add shape
			ComposeElement titleElem = (ComposeElement)doc.getSection(offset);//取得0级标题
			shapeObj = slide.insertTitle(titleElem);
			doc.fireUndoableEditUpdate(new InsertObjectEdit(slide, shapeObj, index));
		}
		else{
			// 只在主文本区（偏移高位为 0）插入正文文本框
			if(slide.getText()!=null||(~0xffffffffL & offset)!=0) return offset;
			int index = slide.getObjectCount();
			//add shape
			ComposeElement textElem = (ComposeElement)doc.getSection(offset);
			shapeObj = slide.insertText(textElem, 1);
			doc.fireUndoableEditUpdate(new InsertObjectEdit(slide, shapeObj, index));
		}
		return offset;
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		
	}

	@Override
	public void changeCase(long position, long length, int type) {
		
	}
	public void removeShapeLeaf(long pos){
		
	}
	
	/**
	 * The extra attribute arguments are ignored; only the text goes through the three-argument
	 * version.
	 */
	@Override
	public void insertString(long pos, String val, AttributeSet2 as,
			AttributeSet2 text, int type) {
		insertString(pos, val, as);
	}

	/**
	 * Only the delimiter goes through, so a line-break delimiter into a title triggers the slide
	 * change marks.
	 */
	@Override
	public void insertString(long pos, String[] val, String delimeter,
			AttributeSet2[] attributes) {
		insertString(pos, delimeter, null);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {

	}

	@Override
	public void insertNote(long pos, AttributeSet2 as, int direct, String time,
			int delimeter) {
	}

	@Override
	public void insertBreak(long pos, AttributeSet2 as, int count,int type){
	}

	@Override
	public void insertShapeLeaf(long pos, AttributeSet2 as){
	}

	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Event 104 means slides were removed, 103 and 123 that the current slide changed, and 105 is
	 * handled with a delayed caret move.
	 */
	@Override
	public void modelChanged(ModelEvent evt) {
		Presentation ppt = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
		if(evt.getEventType() == 104){
			// With no slides left, the note pane shows a note element kept in the aux sheet. The
			// element is created and its column stored the first time.
			if(ppt.getSlideCount()==0){
				SimpleTextView noeText = PgTextUtils.getNotePaneOf(ppt);
				int col = ppt.getNoSlideNoteCol();
				Object obj = null;
				if(col>-1){
					obj = ElementUtil.getObject(ppt.getAuxSheet(),23,col);
				}
				if(obj!=null){
					obj = (ComposeElement)obj;
				}
				else{
					obj =(ComposeElement) ElementFactory.createRange(
							11, noeText.getDocument());
					ppt.setNoSlideNoteCol(((ComposeElement)obj).getOffsetCol());
				}
				PUtilities.updateNote(noeText,(ComposeElement) obj);
			}
			if(!doc.getUndoFlag()){//正在撤消中，不需要再掺入记录
				return;
			}
			
			// A removal started by removeSlide() already changed the outline text, so only the
			// flag is reset.
			if(removeSlide){
				removeSlide = false;
				return;
			}
			// Sections are deleted from the highest index down so that the bounds of lower
			// sections stay valid. Outline sync is unlinked meanwhile so that these text removals
			// do not reach removeSlide() again.
			int[] oldIndexs = evt.getOldIndexs();
			Arrays.sort(oldIndexs);
			PgTextUtils.unlinkOutlineSync(ppt);
			SimpleTextView view = ppt.getPresentationView().getOutlinePane();
			view.initActiveCompoundEdit();
			long sel[] = new long[2] ;
			for(int i = oldIndexs.length -1;i>=0 ;i--){
				PgTextUtils.getSectionBounds(this.doc,oldIndexs[i],sel);
				// When one section spans the whole document, its final character is kept, so the
				// document is never emptied.
				if(sel[0]==0&&sel[1]==this.doc.getLength(0)){
					sel[1]-=1;
				}
				((WPDocument)doc).mremove(sel[0], sel[1]-sel[0]);
			}
			//判断0级标题还原问题
			if(doc.getLength(0)==1){
				Element2 elem = doc.getParagraph(0);
				if(((WPStyleManager)doc.getAttributeStyleManager()).getParaLevel(elem.getAttributes())>0){
					// Resets a body-level lone paragraph to the first style of its group of 18;
					// for example a based style of 40 gives 40 - 40 % 18 = 36.
					int standId =((WPStyleManager)doc.getAttributeStyleManager()).getBasedStyle(elem.getAttributes());
					int fId = standId-standId%18;
					ESimpleAttributeSet value = new ESimpleAttributeSet();
					((WPStyleManager)doc.getAttributeStyleManager()).setBasedStyle(value,fId);
					((WPDocument)doc).msetParagraphAttributes(0,1,value);
				}
				if(ppt.getSlideCount()==0){
					ESimpleAttributeSet value = new ESimpleAttributeSet(new short[]{-313,0x0,0x0});
					((WPDocument)doc).msetParagraphAttributes(0,1,value);
				}
			}
			view.startViewEvent();
			if(view.getUI().getView().isShowing()){//大纲视图显示在前端
				// After the loop sel holds the bounds of the lowest removed index; the caret goes
				// to its start, stepped back one if that is the document end.
				view.getCaret().moveCaret(sel[0]==doc.getLength(0)?sel[0]-1:sel[0]);
			}
			UndoEdit2 edit = view.getUndoManager().getActiveUndoEdit();
			if(edit instanceof CaretHighlightEdit){
				((CaretHighlightEdit)edit).setbackActionInfo(view);
			}
			PModelUtil.deleteSlideFormat(doc);
			PgTextUtils.linkOutlineSync(ppt);
			// The recorded indexes are shifted up by one, except the old last slide, which is
			// shifted down. Example: 5 slides with slide 4 removed leaves a count of 4, so 4 == 4
			// + 1 - 1 maps it to 3.
			int[] newOldIndexs = new int[oldIndexs.length];
			for (int i=0;i<oldIndexs.length;i++){
	             newOldIndexs[i]=oldIndexs[i]+1;
	             if(oldIndexs[i]==ppt.getSlideCount()+oldIndexs.length-1)
	             	newOldIndexs[i]=oldIndexs[i]-1;
			}
		    this.doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(ppt, 
		    		newOldIndexs, false));
			
		}else if(evt.getEventType() == 103||evt.getEventType() == 123){
			if(ppt.getPresentationView()!=null&&ppt.getPresentationView().getOutlinePane()!=null){
				SimpleTextView view = ppt.getPresentationView().getOutlinePane();
				if(!caretChange){
					if(view.getUI().getView().isShowing()){//大纲视图显示在前端
					try {
						Document2 doc=view.getDocument();
						// Exceptions from the lookup or the caret move are swallowed, so a failure
						// leaves the caret where it was. The changeSlide flag keeps caretUpdate()
						// from switching slides again.
						long offset = PUtilities.getCaretPositionBySlideIndex(PGRenderUtils.getPresentationFromSheet(doc).getCurrentSlideIndex(),doc);
						changeSlide = true;
						view.getCaret().updateSelection(offset,false,true,false,false);
						changeSlide = false;
					} catch (Exception e) {
					}
					}
				}
				if(evt.getEventType() != 123){
					view.repaint();
				}
			}
		}else if(evt.getEventType() == 105){
			if(ppt.getPresentationView()!=null&&ppt.getPresentationView().getOutlinePane()!=null
					&&ppt.getPresentationView().getNormalView()!=null){
				SimpleTextView view = ppt.getPresentationView().getOutlinePane();
				if(!caretChange&&view.getUI().getView().isShowing()){//大纲视图显示在前端
					curIndex = ppt.getCurrentSlideIndex();
					// Bursts of 105 events only update curIndex; one timer is started, and 200 ms
					// later actionPerformed() moves the caret once to the latest slide.
					if(changeCaretTimer == null){
						changeCaretTimer = new ETimer(200,this);
						changeCaretTimer.setFixedRate(false);
						changeCaretTimer.start();
					}
				}
				if(evt.getEventType() != 123){
					view.repaint();
				}
			}
		}
	}

	@Override
	public void moveShapeLeaf(long pos1, long pos2) {
	}

	@Override
	public void paste(long pos, ClipItem clip) {
	}

	@Override
	public void remove(long start, long len) {
		// The empty prev disables the prev-based paths in removeSlide(); a false result marks this
		// listener as interrupted.
		boolean deteled = removeSlide( doc, start, len,"");
		interrupted = !deteled;
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
	}

	@Override
	public void setDocAttributes(AttributeSet2 attr) {
	}

	@Override
	public void setInterrupted(boolean val) {
		interrupted = val;
	}

	@Override
	public void setLeafAttributes(long start, long len, AttributeSet2 as) {
	}

	@Override
	public void setLeafStyle(long start, long len, int type) {
	}

	@Override
	public void setParagraphAttributes(long start, int startElem,
			int endElem, AttributeSet2 attr) {
	}

	@Override
	public void setParagraphAttributes(long start, long len, AttributeSet2 as) {
	}

	@Override
	public void setParagraphStyle(long start, long len, int type) {
	}

	@Override
	public void setSectionAttributes(long start, long len, AttributeSet2 as) {
	}

	@Override
	public void removeShapeLeaf(long start, long end) {
	}

	@Override
	public void updateStructure(DocumentEvent evt) {
		// When this bit of the change index is set, or when elements were added or removed, the
		// presentation's event offset is lowered to the smallest offset seen so far.
		if((evt.getChangeIndex() & 0x20000) != 0){		
			Presentation ppt = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
			long currentLen = ppt.getEvtOffset();
			ppt.setEvtOffset(Math.min(evt.getOffset(), currentLen));
			return;
		}
		
		long currentLen = 0;
		ComposeState state = evt.getCurrentElement();
		if(state == null){
			return ;
		}
		Element2[] addEles = state.getAddedElements();
		Element2[] removedEles = state.getRemovedElements();
		if((addEles != null && addEles.length > 0)
				||(removedEles != null && removedEles.length > 0)){
			Presentation ppt = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
			currentLen = ppt.getEvtOffset();
			ppt.setEvtOffset(Math.min(evt.getOffset(), currentLen));
		}	
	}

	@Override
	public void copy(long[] pos, ClipItem clip) {
	
	}

	public byte getOrder() {
		return 1;
	}

	/**
	 * Timer callback: moves the caret of the view for doc to the section of curIndex under
	 * changeSlide. Clearing the timer afterwards lets the next 105 event schedule a new move.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		 
        try {
        	SimpleTextView view = TextControl.getInstance().getEWord(doc);
			long position = PUtilities.getCaretPositionBySlideIndex(curIndex,doc);
			changeSlide = true;
			view.getCaret().updateSelection(position,false,true,false,false);
			changeSlide = false;
		} catch (Exception e1) {
		}
        changeCaretTimer = null;
    
	}

	/**
	 * Switches the current slide to follow the outline caret, only for views of component type 8
	 * and when focus view 1 is active. Example: the caret enters section 2 while slide 0 is
	 * current, slideno 3 lies in 1..count, so slide 2 becomes current with caretChange set to
	 * block the caret echo.
	 */
	@Override
	public void caretUpdate(WordRange sel) {
		SimpleTextView target = sel.getTarget();
		if(changeSlide){
			return;
		}
		Presentation ppt = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
		if(target==null||target.getComponentType()!=8){
			return;
		}
		if(ppt.getPresentationView()!=null&&ppt.getPresentationView().getCurrentFocusView()!=1){
			return;
		}
		long start = target.getSelectionStart();
		long end = target.getSelectionEnd();
		int index = ppt.getCurrentSlideIndex();
		int curslideno = PgTextUtils.getOutlineIndex(target.getDocument(), start);
		if(index!=curslideno){
			int slideno = curslideno+1;
			if(slideno>=1&&slideno<=ppt.getSlideCount()){
				caretChange = true;
				PUtilities.changeSlideNo(ppt, curslideno);
				caretChange = false;
			}
		}
		// Runs whenever the checks above pass, whether or not the slide changed.
		ppt.updateIconState(start, end);
	}
}
