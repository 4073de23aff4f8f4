/*
 * Undo entry for a pasted placeholder. init captures the element's text range as an ItemBin entry,
 * together with its paragraph rows and an attribute ID copied into the auxiliary binder's shared
 * library. undo stores the range's current content back into that entry and removes the range.
 * redo reinserts the content, rebuilds the placeholder element with the attribute copied back,
 * splices the element into the outline row and fires a list change. Both run with outline sync
 * unlinked, and init must be called before either.
 */
package emo.pg.undo;

import doc.model.api.Element2;
import doc.model.api.Document2;

import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ItemBin;
import emo.simpletext.model.TextModelUtil;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;

/**
 * 粘贴占位符的撤销类
 * 
 */

public final class PastePHEdit extends EAbstractUndoableEdit {

    private long offset;

    private long length;

    private int endRow;

    private int startRow;

    private int id;

    private ItemBin.Entry binItem;

    private int editPathLevel = -2;

    private Document2 doc;

    // 构造方法
    public PastePHEdit(Document2 doc) {
        this.doc = doc;
    }

    // 在两个工作簿之间转换共享属性ID
    private int convertsecAttrID(int attrID, DoorsWorkbook secSheet,
            DoorsWorkbook worksheet, int linkSecID) {
        // init copies the attribute from the section's library into the auxiliary binder, and redo
        // copies it back, so id always refers to the auxiliary library.
        int offsetRow = 268435468;
        return SharedAttrLib.copyAttr(secSheet.getSharedAttrLib(),
                worksheet.getSharedAttrLib(), offsetRow, attrID, linkSecID);
    }

    // 删除指定范围的内容
    private void mremove(long offset, long length) {
        // The write lock and disabled tracking cover the whole removal; finally restores both even
        // when a step throws, and exceptions are swallowed so undo still completes.
        try {
            doc.writeLock();
            doc.getPM().setTracking(false);
            // For content type 8, the text is first removed across sections via PgTextUtils,
            // before the generic removal.
            if( doc.getContentType() == 8 ) {
            	PgTextUtils.removeTextAcrossSections( doc, offset, length );
            }

            ChangeEvent cevt = new ChangeEvent(doc, offset, length,
                    2, 0);
            TextModelUtil.INSTANCE.applyRemove(offset, length, cevt);

            doc.getBidiStrategy().resolveBidi( doc, offset, length, true);
            ((WPDocument)doc).fireRemoveUpdate(cevt);
        } catch (Exception ex) {

        } finally {
            doc.writeUnlock();
            doc.getPM().setTracking(true);
        }

    }

    @Override
    public void clear() {
        super.clear();
        doc = null;
        binItem = null;
    }

    /** 记录元素的位置、内容和属性 */
    public void init(ComposeElement elem) {
        offset = elem.getStartOffset(doc);
        length = elem.getLength(doc);
        // The content is captured now so that redo can reinsert it after undo removes it.
        binItem = ((WPDocument)doc).getProxyDocument().extract(doc, offset, length);
        endRow = elem.getEndParaRow(null);
        startRow = elem.getStartParaRow(null);
 
        DoorsWorkbook secSheet = doc.getSysSheet()
                .getParent();
        DoorsWorkbook contSheet = DoorsRegistry
                .getAuxBinder(secSheet);
        int secID = doc.getSysSheet().getID();
        id = convertsecAttrID(elem.getAttrsID(), secSheet, contSheet, secID);
    }

    @Override
    public boolean redo() {
        Presentation pt = (Presentation) PGRenderUtils
                .getPresentationFromSheet(doc);
        PgTextUtils.unlinkOutlineSync(pt);
        int index = PModelUtil.getElemCol(pt, doc.getSection(offset));
        boolean last = false;
        // An offset at the document end means the element was last, so it goes one slot later in
        // the outline row.
        if (offset == doc.getLength(0))
            last = true;

        doc.getPM().setTracking(false);
        ((WPDocument)doc).getProxyDocument().insertBin(doc, offset, binItem, editPathLevel);

        DoorsWorkbook secSheet = doc.getSysSheet()
                .getParent();
        DoorsWorkbook contSheet = DoorsRegistry
                .getAuxBinder(secSheet);
        int secID = doc.getSysSheet().getID();
        int convertID = convertsecAttrID(id, contSheet, secSheet, secID);
        ComposeElement line = ElementFactory.createElement(doc,
                convertID, startRow, endRow, (short) 101);

        ComposeElement sec = (ComposeElement) doc.getSection(offset);
        // sepNum is the row span of the element (rows 3..5 give 2). It is taken off the section's
        // end row when the element was last, and added to its start row otherwise.
        int sepNum = endRow - startRow;
        if (last) {
            ++index;
            if (sec != null) {
                sec.setEndParaRow(sec.getEndParaRow(doc) - sepNum);
            }
        } else {
            if (sec != null) {
                sec.setStartParaRow(sec.getStartParaRow(doc) + sepNum);
            }
        }

        // Inserts the rebuilt element at index without removing any existing element.
        ElementUtil.replaceElements(doc, doc.getSysSheet(),
				pt.getOutlineRow(), index, 0, new Element2[] { line });
        
        doc.getPM().setTracking(true);
        // Tracking is back on before the change event, so the list handler sees a tracked change.
        ChangeEvent cevt = new ChangeEvent(doc, offset, length,
                4, 131072);
        cevt.putProperty(2, Boolean.TRUE);
        ((ListHandler) doc.getHandler(5))
                .changedUpdate(cevt);        
        PgTextUtils.linkOutlineSync(pt);
        return super.redo();
    }

    @Override
    public boolean undo() {
        Presentation pt = (Presentation) PGRenderUtils
                .getPresentationFromSheet(doc);
        PgTextUtils.unlinkOutlineSync(pt);
        // The range length comes from the bin entry, not the stored length, and binItem takes the
        // range's present content so that a later redo reinserts exactly what this removes.
        long endOffset = binItem.length();
        ItemBin.Entry tmpItem = ((WPDocument)doc).getProxyDocument().extract(doc, offset, endOffset);
        binItem.replaceWith(tmpItem);

        mremove(offset, endOffset);

        PgTextUtils.linkOutlineSync(pt);

        return super.undo();
    }

}
