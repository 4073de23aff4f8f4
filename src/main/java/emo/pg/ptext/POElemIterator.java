/*
 * Adapts the generic text-document iterator to a presentation outline, using an outline row and
 * outline paragraph row read once from the Presentation at construction. Paragraph lookups always
 * resolve to the stored paragraph row, and range rows are offsets from the stored outline row.
 * Edits route removals through cross-section text removal and handle replacements of whole title
 * paragraphs directly. After each replace, slide documents listed in the tracker state are
 * adjusted, with an undoable edit fired for each. Compose updates shift paragraph rows and ranges
 * when elements are added or removed.
 */
package emo.pg.ptext;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;

import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsSheet;
import emo.pg.model.Presentation;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.simpletext.model.CellElemIterator;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ElementFactory;
import emo.system.link.ClipItem;
import emo.wp.model.TextDocIterator;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

public final class POElemIterator extends TextDocIterator {
  private int outlineRow;
  private int outlineParaRow;
  public POElemIterator(Document2 doc) {
    super(doc);
    // The cast assumes the document's sheet belongs to a Presentation; range rows are reset only
    // after both rows are stored.
    Presentation pres = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
    outlineRow = pres.getOutlineRow();
    outlineParaRow = pres.getOutlineParaRow();
    resetRangeStartRow(outlineRow);
  }

  @Override
  public int getDocParaStartRow(long offset) {
    // The offset is ignored, so every paragraph maps to the single outline paragraph row.
    return outlineParaRow;
  }
  
  @Override
  public int getRangeRow(long offset){
	  int ac = ElementFactory.getRangeIndex(offset);
	  // For example, range index 2 with outline row 10 gives row 12.
	  return outlineRow + ac;
  }
  
  @Override
  public void initDocument() {
    DoorsSheet doorsSheet = doc.getSysSheet();
    doc.getHandler(3);
    doc.getHandler(5);
    int row = getDocParaStartRow(0);
    // A unit already in column 1 of the paragraph row means the outline was initialised, so setup
    // runs once.
    if (doorsSheet.getDoorsUnit(row, 1) != null) {
      return;
    }
    int outlineRow = getRangeRow(0); 
    DoorsSheet dSheet = getParagraphSheet(0);
    DoorsSheet rangeSheet = getParagraphSheet(0);
    Element2 rangeElem = ElementFactory.createRangeElement(doc, null, row, row + 1);
    ElementUtil.setObject(doc, rangeSheet, outlineRow, 0, rangeElem);
    
    // Builds one paragraph spanning offsets 0 to 1, holding only the single paragraph-mark
    // character stored next.
    Element2 paraElem = ElementFactory.createParagraph(doc, new ESimpleAttributeSet(), 0, 1);
    ElementUtil.setObject(doc, dSheet, row, 0, paraElem);
    
    paraElem = ElementFactory.newText(doc, null, new char[]{'\r'});
    ElementUtil.setObject(doc, dSheet, row, 1, paraElem);
  }

  @Override
  public boolean isCopySection(long offset, long ac) {
    // Outline text never copies sections.
    return false;
  }

  @Override
  public boolean isRemoveJoinPre(long offset, long ac, DocumentEvent e, short level) {
    // Returns false only at level 111 for a nonzero offset at a paragraph start where that
    // paragraph or the one at offset+ac is a level-0 title.
    if (level != 111) {
      return true;
    }
    Element2 elem = doc.getParagraph(offset);
    return  offset == 0 || elem.getStartOffset(doc) != offset ||
           (doc.getAttributeStyleManager().getParaLevel(elem) != 0 &&
            doc.getAttributeStyleManager().getParaLevel(doc.getParagraph(offset + ac)) != 0);
  }
  
  @Override
  public void postPaste(long offset, ClipItem clip) {
  }

  @Override
  public void prevPaste(long offset, ClipItem clip) {
  }

  @Override
  public void removeSection(long offset, long ac) {
    // Removal may cross slide sections, so it goes through the cross-section helper.
    PgTextUtils.removeTextAcrossSections(doc, offset, ac);
  }

  @Override
  public void replace(long offset, long ac, String str, AttributeSet2 attrs) {
    WPDocument d = (WPDocument)doc;
    // Nothing else happens when the slide-removal check returns false.
    if(!POutlineAccess.removeSlide(d, offset, ac, str)) {
      return;
    }
    Element2 e = d.getParagraph(offset);
    ArrayList ls = null;
    Presentation pres = null;
    // set when a title paragraph was handled directly and the generic remove/insert is skipped
    boolean joined = false;
    // A level-0 title paragraph whose start is the replace offset is handled directly.
    if (d.getAttributeStyleManager().getParaLevel(e.getAttributes()) == 0 &&
        offset == e.getStartOffset(d)) {
      long qe = e.getEndOffset(d);
      if (offset + ac > qe) {
        Element2 pe = d.getParagraph(offset + ac - 1);
        // Applies only when the range ends exactly at a later paragraph's end.
        if (offset + ac == pe.getEndOffset(d)) {
          long pEnd = offset + ac;
          // The later text goes first so earlier offsets stay valid; the title keeps its last
          // character. E.g. title 0..6 and ac 10: removes 6..10, then 0..5.
          d.mremove(qe, pEnd - qe);
          d.mremove(offset, qe - offset - 1);
          // A line-break string is not inserted, since the kept paragraph mark already ends the
          // paragraph.
          if (!"\n".equals(str) && !"\r".equals(str)) {
            d.minsertString(offset, str, attrs);
          }
          joined = true;
        }
      }
      else if (offset + ac == qe) {
        if (ac > 1) {
          // Removes everything in the title except its final character.
          d.mremove(offset, ac - 1);
        }
        if (!"\n".equals(str) && !"\r".equals(str)) {
          d.minsertString(offset, str, attrs);
        }
        joined = true;
      }
    }
    if (!joined) {
      if (offset + ac == d.getParagraph(offset + ac - 1).getEndOffset(d)) {
        // A range ending at a paragraph end keeps that last character: offset 3, ac 4, end 7
        // removes only 3..6.
        ac -= 1;
      }
      if (ac > 0) {
        d.mremove(offset, ac);
      }

      // Tracker entries from the removal are flushed before inserting, so the insert starts with
      // an empty list.
      ls = d.getTrackerState();
      if(ls!=null){
      	pres = (Presentation)PGRenderUtils.getPresentationFromSheet(d);
      	  for(Integer oId : (ArrayList<Integer>) ls) {
      		  PModelUtil.adjustSlideDoc(oId, pres);
      		  d.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pres,oId,false));
      	  }
      	  ls.clear();
      }
      
      d.insertString(offset, str, attrs);
    }
    // Entries collected by the insert or the title path are flushed the same way.
    ls = d.getTrackerState();
    if(ls!=null){
    	pres = (Presentation)PGRenderUtils.getPresentationFromSheet(d);
      for(Integer oId : (ArrayList<Integer>) ls) {
        PModelUtil.adjustSlideDoc(oId, pres);
        d.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pres,oId,false));
      }
      ls.clear();
    }
  }

  @Override
  public void updateComposeElement(DocumentEvent e, ComposeElement elem) {
    ComposeState ce = e.getCurrentElement();
    if (ce == null) {
      return;
    }
    long pos = e.getOffset();
    int row = ce.getIndex();
    // Net element change, e.g. 3 added and 1 removed gives 2.
    int ac = ce.getAddedElements().length - ce.getRemovedElements().length;
    if(elem != null){
    	// A given compose element's start row replaces the event's index.
    	row = elem.getStartParaRow(doc);
    }
    // Rows shift only when the element count changed.
    if (ac != 0) {
      int orow = outlineRow;
      int level = ElementFactory.getParaIndex(doc, row, pos);
      ElementFactory.shiftParaRows(doc, orow, level, ac, false);
      // the text boxes' ranges (range row 23 of the same sheet) lie after the outline's rows
      shiftRanges(getParagraphSheet(pos), CellElemIterator.RANGE_ROW, ce.getStartRow(), ac);
      // The aux sheet's text object is saved after the rows move.
      PUtilities.instantSaveTextObject(doc.getAuxSheet());
    }
  }

}
