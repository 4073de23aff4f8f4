/*
 * Keeps the presentation's slides and outline sections in step with text typed into the outline
 * document, and ignores every other edit request from the Interruptible interface. Sections live
 * as elements in one row of the system sheet, one column per section, and each holds a range of
 * paragraph rows. insertString splits or adds sections and slides when level-0 text gets a line
 * break, and each sheet change is followed by an undo edit fired on the document. remove restyles
 * the first paragraph if it is not level 0 and rebuilds the slides the document's tracker lists.
 */
package emo.pg.ptext;

import doc.model.api.AttributeSet2;
import doc.model.api.Interruptible;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.commonpg.PgTextUtils;
import emo.commonpg.PGRenderUtils;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.pg.undo.InsertSectionEdit;
import emo.pg.undo.RemoveSectionEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.pg.undo.SetStateUndoableEdit;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ElementFactory;
import emo.system.link.ClipItem;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;

/**
    文件名：	POutlineSecede.java<br>
    说明：演示文稿 大纲区的格式控制实现。<br>
 */
 
public final class POutlineSecede implements Interruptible {

    /**
        供生成undo、redo Element用的Doors文档
    */
    private Document2 doc;
    
    /**
     * The document is kept for every later call: insertString and remove read its paragraphs,
     * sections and system sheet, change them, and fire their undo edits on it.
     */
    public POutlineSecede(Document2 doc) {
        this.doc = doc;
    }

    /**
        切换字符大小写，大纲区不处理
        @param start 起始位置
        @param end 结束位置

        @param opType chgCase选项中大小写转换的类型
     */
    @Override
    public void changeCase(long start, long end, int opType) { }
    
    /**
	 * 复制文档内容，大纲区不处理
	 *
	 * @param arrs 需要复制的范围区域(数组形式)
	 * @param clip 剪切板内容
	 */
    @Override
    public void copy(long[] arrs, ClipItem clip) { }

    public byte getOrder() {
        return 18;
    }


    /**
        插入换行符。大纲区中只保证至少存在一张幻灯片

        @param pos 插入换行符的位置

        @param breakDepth 定深度
     */
    @Override
    public void insertBreak(long pos, AttributeSet2 as, int infoFlag, int breakDepth) {
        // Only makes sure one slide exists; when slides already exist this method changes nothing.
        Presentation p = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
    	if ( p.getSlideCount() == 0){                 	// 防止插入文字时没有幻灯片
    		PModelUtil.insertOneSlide(p,0,false);
    		return ;
    	}
    }

    /**
    	插入注释，大纲区不处理
     */
    @Override
    public void insertNote(long pos, AttributeSet2 as, int infoFlag, String partComment, int commentLen) { }


    /**
        插入形状布局的标识，大纲区不处理

        @param pos 插入形状布局标识的位置

        @param as 形状布局标识的属性
     */
    @Override
    public void insertShapeLeaf(long pos, AttributeSet2 as) { }


    /**
        在指定的偏移量处插入一个字符串。在一级文字中插入回车换行时，需要拆分段节并插入新的幻灯片。

        @param pos 插入字符串的位置

        @param s 插入的字符串

        @param arrt 插入的字符串的属性，可为null
     */
    @Override
    public long insertString(long pos, String s, AttributeSet2 arrt) {
        Presentation p = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
        // With no slides, one empty slide is created at index 0 and the method returns at once, so
        // the text at pos does not restructure any section. No branch inserts s itself; the method
        // only rebuilds sections and slides around text already at pos.
        if ( p.getSlideCount() == 0){                 	// 防止插入文字时没有幻灯片
        	PModelUtil.insertOneSlide(p,0,false);
        	doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p,0,false));
        	return pos;
        }
        // The paragraph at pos+1 is the one holding the inserted text, and its outline level
        // decides the branch: only level 0 (slide-title) text can create sections and slides.
        Element2 elem = doc.getParagraph(pos+1);   	// 插入字符后所在的段落
        STAttrStyleManager wpsty = (WPStyleManager)doc.getAttributeStyleManager();
        int level = wpsty.getParaLevel(elem.getAttributes());   // 得到文字的级数
        // 如果文字的级数为0并且插入字符为回车键，则需要单独对该种情况进行处理
        if((level == 0) && (("\r".equals(s)) || ("\n".equals(s)))) {
            /*
            	原幻灯片索引
             */
            int slideNum = p.getCurrentSlideIndex();
            // Single line break in level-0 text: the section holding pos is split in two and a
            // slide is added for the new one.
            Slide slide = p.getSlide( slideNum );//当前旧Slide
            // The master supplies the SLIDE level-0 style index; when no slide is at the current
            // index, master 0 is used instead.
            MainMaster master = (slide != null) ? slide.getMaster():p.getMainMaster(0);

            ESimpleAttributeSet newAtt = new ESimpleAttributeSet();
            /*
				设置插入“Enter”键后产生的段落属性
             */
            String aStyle = PStyle.SLIDESTYLE + String.valueOf(0);
            wpsty.setBasedStyle(newAtt, p.getPStyle().getStyleIndex(aStyle, master));
            ((WPDocument)doc).msetParagraphAttributes(pos+1, 1, newAtt);
            ComposeElement section = (ComposeElement)doc.getSection(pos);
            // Section end rows are exclusive, so startPar is the section's last paragraph row.
            // Example: a section over rows 4 to 6 has end 7, so startPar is 6.
            int startPar = section.getEndParaRow(doc) - 1;                          // 结束段落标记
            int outlineRow = p.getOutlineRow();
            int preSecCol = PModelUtil.getElemCol(p, section );         // 原段节的列位置
            Element2 paraElement = doc.getParagraph(pos);
            ESimpleAttributeSet secAtt = new ESimpleAttributeSet(section.getAttributes(), doc);
            secAtt.removeAttribute(-362);//去除段节ID，新段节的ID不能和原来的一样
            /*
				如果插入点在段落的开始，新段节插在原段节前面
             */
            if (( pos == 0 || pos == paraElement.getStartOffset(doc)) && (elem.getLength(doc) > 1)) {

                // The new section takes the section's first row and goes into the original's
                // column, which pushes the original one column right. The original keeps the
                // rows after it.
                int secStartPar = section.getStartParaRow(doc);
                // Example with rows 4 to 6 (end 7): the original becomes 5 to 6, its end stays 7,
                // and the new section covers row 4 in the original's column.
                section.setStartParaRow(secStartPar + 1);
                section.setEndParaRow(startPar + 1);
                Element2 tmpSection = ElementFactory.createRangeElement(doc, secAtt, secStartPar, secStartPar + 1);
                ElementUtil.replaceElements(doc, doc.getSysSheet(), outlineRow, preSecCol, 0, new Element2[]{ tmpSection });
                doc.fireUndoableEditUpdate(new InsertSectionEdit(
                        (Presentation)PGRenderUtils.getPresentationFromSheet(doc), (ComposeElement)tmpSection, preSecCol));
                // The new slide goes in at slideNum, so the slide that had this index moves to
                // slideNum+1, and that slide's text is what gets rebuilt and recorded.
                PModelUtil.insertOneSlide(p, slideNum, false);// 插入一张新的幻灯片
                int nextSlide = slideNum + 1;
        		doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, nextSlide, false));
                PModelUtil.adjustSlideDoc(nextSlide, p);
        	} else {
                // 插入点不在段落开头，新段节插在原段节后面
                int newSecCol = preSecCol + 1;
                // Example with rows 4 to 6 (end 7): the original is cut to 4 to 5 (end 6), and the
                // new section takes row 6 in the next column.
                section.setEndParaRow(startPar);       // 原段节的结束段落前移
                Element2 tmpSection = ElementFactory.createRangeElement(doc, secAtt, startPar, startPar+1);
                ElementUtil.replaceElements(doc, doc.getSysSheet(), outlineRow, newSecCol, 0, new Element2[]{ tmpSection });
                doc.fireUndoableEditUpdate(new InsertSectionEdit(
                        (Presentation)PGRenderUtils.getPresentationFromSheet(doc), (ComposeElement)tmpSection, newSecCol));
                // The shortened current slide is rebuilt before the new slide is created after it
                // at slideNum+1.
                PModelUtil.adjustSlideDoc(slideNum,p);//修改该幻灯片中的文本对象
                doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, slideNum, false));
                int nextSlide = slideNum + 1;
                PModelUtil.insertOneSlide(p, nextSlide, false);// 插入一张新的幻灯片
        		doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, nextSlide, false));

                // 新段节后面的两个段节都以下级文字开头时，把它们合并
                int preCol = newSecCol + 1;
                // secPre is the section right after the new one and secAft the one after that;
                // either is null when the row has no element in that column.
                ComposeElement secPre = (ComposeElement)ElementUtil.getElement(doc.getSysSheet(),outlineRow, preCol);
                int aftCol = preCol + 1;
                ComposeElement secAft = (ComposeElement)ElementUtil.getElement(doc.getSysSheet(),outlineRow, aftCol);
                if(secPre!=null&&secAft!=null)
                {
                    // Column 0 of a section's start row holds the paragraph element, and its level
                    // tells whether the section starts with lower-level text.
                    Element2 elempre = ElementUtil.getElement(doc.getSysSheet(),secPre.getStartParaRow(doc), 0);
                    Element2 elemaft = ElementUtil.getElement(doc.getSysSheet(),secAft.getStartParaRow(doc), 0);
                    if (wpsty.getParaLevel(elempre)>0&&wpsty.getParaLevel(elemaft)>0) {
                        // The undo record is built before secPre grows and secAft is removed, so
                        // it captures both sections' rows while they still hold their old values.
                        doc.fireUndoableEditUpdate(new RemoveSectionEdit(doc,
                                elemaft.getStartOffset(doc),                    // 段节开始的offset
                                secAft.getLength(doc),                          // 段节长度
                                new int[]{ secAft.getStartParaRow(doc) },     // 全部段节的开始段节
                                new int[]{ secAft.getEndParaRow(doc) },       // 全部段节结束段落
                                new int[]{ secAft.getAttrsID()},				// 段节属性
                                new int[]{ secPre.getStartParaRow(doc),       // 合并到的前一段节
                                        secPre.getEndParaRow(doc),
                                }, aftCol, true, true,false));

                        // secPre takes over all of secAft's rows, then secAft's column is deleted
                        // (one element replaced by none), which shifts later sections one column
                        // left.
                        secPre.setEndParaRow(secAft.getEndParaRow(doc));
                        ElementUtil.replaceElements(doc, doc.getSysSheet(), outlineRow, aftCol, 1, new Element2[0]);
                    }
                }
                PModelUtil.adjustSlideDoc(nextSlide, p);
            }
            // The number passed is the index right after the original current slide.
            PUtilities.changeSlideNo(p, slideNum + 1);
        } else if((level == 0) && ((s.indexOf('\n') != -1) || (s.indexOf('\r') != -1))) {
            // Multi-line paste into level-0 text: one slide is needed per top-level paragraph.
            // Example: 3 slides and 5 top-level paragraphs after the paste give result 2 new
            // sections and slides.
            int first = PgTextUtils.countTopLevelParagraphs(doc);
            int slideIndex = p.getSlideCount();         // doors中幻灯片个数
            int result = first - slideIndex;        // doors中需要新增的幻灯片个数
            int slideNum = p.getCurrentSlideIndex();
            Slide slide = p.getSlide( slideNum );//当前旧Slide
            MainMaster master = (slide != null) ? slide.getMaster():p.getMainMaster(0);

            ESimpleAttributeSet newAtt = new ESimpleAttributeSet();
            String aStyle = PStyle.SLIDESTYLE + String.valueOf(0);
            wpsty.setBasedStyle(newAtt, p.getPStyle().getStyleIndex(aStyle, master));
            // Every pasted paragraph except the last character's is given the SLIDE level-0 style
            // of the current master.
            PModelUtil.setParaAttributeReplace(doc, pos, s.length() - 1, newAtt);

            doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, slideNum, false));

            /*
		        段节
            */

            ComposeElement section = (ComposeElement)doc.getSection(pos);

            ESimpleAttributeSet secAtt = new ESimpleAttributeSet(section.getAttributes(), doc);
            secAtt.removeAttribute(-362);//去除段节ID，新段节的ID不能和原来的一样

            // The paragraph at the end of the pasted text decides where the new sections go.
            Element2 paraElement = doc.getParagraph(pos + s.length());
            /*
        					如果插入结束点在段落的开始，新段节插在原段节前面
			 */
            if ((pos + s.length() == paraElement.getStartOffset(doc)) && (paraElement.getLength(doc) > 1)) {
                //调整段节开始段落后移到新插入的段节的后面
                int endPar = section.getStartParaRow(
                		doc);                                      // 原段节开始段落

                // Example: start row 4 and result 2 give new sections at rows 4 and 5 in columns
                // preSecCol and preSecCol+1, and the original now starts at row 6 and sits two
                // columns further right.
                section.setStartParaRow(endPar + result);

                int preSecCol = PModelUtil.getElemCol(p, section );                 // 原段节的列位置
                int outlineRow = p.getOutlineRow();   // outline中Section的行位置
                for(int i = 0; i < result; i++) {
                    Element2 tmpSection = ElementFactory.createRangeElement(doc, secAtt, endPar + i, endPar + 1 + i);
                    // 插入段节
                    ElementUtil.replaceElements(doc, doc.getSysSheet(), outlineRow, preSecCol++, 0, new Element2[]{ tmpSection });
                    doc.fireUndoableEditUpdate(new InsertSectionEdit(
                            (Presentation)PGRenderUtils.getPresentationFromSheet(doc), (ComposeElement)tmpSection, preSecCol-1));
                }
                // 插入幻灯片
                int originSlideIndex = p.getCurrentSlideIndex();

                // New slides go in before the current one, at slideNum, one per new section.
                PModelUtil.insertSlides(p, slideNum, result, false);

                // The slides on either side of the new block are rebuilt too, since their text
                // ranges moved.
                PModelUtil.adjustSlideDoc(slideNum - 1, p);
                PModelUtil.adjustSlideDoc(slideNum, p);
                PModelUtil.adjustSlideDoc(slideNum + result, p);

                doc.fireUndoableEditUpdate(new SetStateUndoableEdit(p, originSlideIndex, true));
                for(int i = 0; i < result; i++){
                    doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, slideNum + i, false));
                }

                doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, slideNum - 1, false));
                doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, slideNum + result, false));

            }
            /*
				如果插入位置在中间，新段节插在原段节后面
			 */
            else {
            	 // Example: end 8 and result 2 cut the original to end 6, and the new sections
            	 // take rows 6 and 7 in the two columns after it.
            	 int endPar = section.getEndParaRow(doc) - result;      // 原段节结束段落标识

                section.setEndParaRow(endPar);                    // 段节end减掉插入段落
                PModelUtil.adjustSlideDoc(slideNum, p);

                int preSecCol = PModelUtil.getElemCol(p, section );               // 原段节的列位置
                int outlineRow = p.getOutlineRow();	        // outline中的Section的行位置
                for(int i = 0; i < result; i++) {
                    Element2 tmpSection = ElementFactory.createRangeElement(doc, secAtt, endPar + i, endPar + 1 + i);
                    // 先更新sheet的行，再加undo，这样调用undo的时候才能通过getSysSheet()取得正确的行
                    ElementUtil.replaceElements(doc, doc.getSysSheet(), outlineRow, ++preSecCol, 0, new Element2[]{ tmpSection });
                    doc.fireUndoableEditUpdate(new InsertSectionEdit(
                            (Presentation)PGRenderUtils.getPresentationFromSheet(doc), (ComposeElement)tmpSection, preSecCol));
                }
                // 插入幻灯片
                int curIndex = p.getCurrentSlideIndex();
                // Here the new slides follow the current one, starting at slideNum+1.
                PModelUtil.insertSlides(p, slideNum + 1, result, false);

                PModelUtil.adjustSlideDoc(slideNum - 1, p);
                PModelUtil.adjustSlideDoc(slideNum, p);
                PModelUtil.adjustSlideDoc(slideNum + result, p);

                doc.fireUndoableEditUpdate(new SetStateUndoableEdit(p, curIndex, true));
                for(int i = 0; i < result; i++){
                    doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, slideNum + i + 1, false));
                }

                doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, slideNum - 1, false));
                doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, slideNum, false));
                doc.fireUndoableEditUpdate(new SetStateUndoableEdit(p, slideNum - 1, false));
            }

            // The number passed is slideNum + result, the index of the last slide added in either
            // branch.
            PUtilities.changeSlideNo(p, slideNum + result);
        }



        // pos is returned unchanged on every path.
        return pos;
    }

    /**
     	插入字符串，只按s和空属性转调{@link #insertString(long,String,AttributeSet2)}
     */
    @Override
    public void insertString(long pos, String[] attrListsStr, String s, AttributeSet2[] attrListsRef){insertString( pos, s, null);}
    
    /**
    	插入字符串，转调{@link #insertString(long,String,AttributeSet2)}
     */
    @Override
    public void insertString(long pos,String cnstr,AttributeSet2 attrs, AttributeSet2 cnAttrs,int flag){insertString(pos ,cnstr,attrs );}
                                   
    /**
        对布局符号的属性进行操作，大纲区不处理
     */
    @Override
    public void setLeafAttributes(long pos, long len,AttributeSet2 as) { }

    /**
    	设置指定范围内的段落属性，大纲区不处理
     */
    @Override
    public void setParagraphAttributes(long offset, int len, int doModify, AttributeSet2 apm) {}

    /**
        移动形状布局标识，大纲区不处理

        @param pos 需要移动的形状布局标识的位置

        @param newPos 形状布局标识需要移动到的位置
     */
    @Override
    public void moveShapeLeaf(long pos, long newPos) { }
    
    /**
    	移除指定位置的布局框，大纲区不处理
     */
    public void removeShapeLeaf(long pos) { }

    /**
    	移除指定范围的布局框，大纲区不处理
     */
    @Override
    public void removeShapeLeaf(long start, long end) { }
        
    /**
        粘贴，大纲区不处理
     */
    @Override
    public void paste(long pos, ClipItem clipItem) { }

    /**
        设置文档属性，大纲区不处理
     */
    @Override
    public void setDocAttributes(AttributeSet2 atts) { }

    /**
        删除一段文字后调整首段样式，并更新受影响的幻灯片

        @param start 文字开始位置

        @param end 文字结束位置
     */
    @Override
    public void remove(long start, long end) {
    	// Only area type 0 is handled; any other area returns with nothing changed.
    	if(ElementFactory.getAreaType(start)!=0)
    	{
    		return;
    	}
        // After text is removed, the document's first paragraph is checked, since it must stay
        // level-0 text for the first slide.
        Element2 element = doc.getParagraph( 0 );
        Presentation p = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);

        int style,idx;
        ESimpleAttributeSet att;
        if (doc.getAttributeStyleManager().getParaLevel(element.getAttributes()) > 0 ){
            style = doc.getAttributeStyleManager().getBasedStyle(element.getAttributes()); //基于那个样式
            
            //样式变换
            idx = style - style % 18;
            
            // style - style % 18 rounds down to a multiple of 18, e.g. 41 gives 36. When a
            // master's style block in PStyle starts at a multiple of 18, that column holds its
            // TITLE level-0 style.
            att = new ESimpleAttributeSet();
            
            doc.getAttributeStyleManager().setBasedStyle(att,idx);

            ((WPDocument)doc).msetParagraphAttributes(0, 1, att);
            // Only slide 0 shows the first paragraph, so it is the only slide rebuilt after the
            // restyle.
            PModelUtil.adjustSlideDoc(0,p);
        }
        // The tracker lists slide indexes the removal touched; each is rebuilt and all go into one
        // undo edit.
        ArrayList tracker = doc.getTrackerState();
        if (tracker != null){
            int[] trackerInt = new int[tracker.size()];
            for (int i = 0;i < trackerInt.length;i ++){
                int slideIdx = ((Integer)tracker.get(i)).intValue();
                PModelUtil.adjustSlideDoc(slideIdx,p);
                trackerInt[i] = slideIdx;
            }
            doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p,trackerInt,false));

            
            // Clearing the shared tracker list keeps these slides from being handled again on the
            // next remove.
            tracker.clear();
        }
    }
	
	/**
		设置文字样式，大纲区不处理
	
	    @param start 设置文字格式的起始
	
	    @param end 设置文字格式的结束
	
	    @param style 文字格式信息
	*/
	@Override
	public void setLeafStyle(long start,long end,int style)
	{
	}
	
	/**
		设置中断标记，大纲区不处理
	*/
	@Override
	public void setInterrupted(boolean b){}


    /**
    	设置指定范围内的段落属性，大纲区不处理
     */
    @Override
    public void setParagraphAttributes(long offset, long len, AttributeSet2 apm) { }

    /**
        是否被中断，始终返回false
     */
    @Override
    public boolean isInterrupted() { return false; }
    
    /**
     * 方法：修改段落样式，大纲区不处理
     * 
     * @param offset 段落开始位置
     * @param len 段落长度
     * @param style 段落样式
     */
    @Override
    public void setParagraphStyle(long offset, long len, int style){}
    
    /**
     * 方法：设置Section属性，大纲区不处理
     * 
     * @param offset 段落开始位置
     * @param len 段落长度
     * @param as 设置的属性
     */
    @Override
    public void setSectionAttributes(long offset, long len, AttributeSet2 as){}
}
