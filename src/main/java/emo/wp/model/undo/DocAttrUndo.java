/*
 * Records a document's document-level attributes so the change can be undone and redone. The
 * constructor copies the document's current attribute entry from the sheet's shared attribute
 * library into the auxiliary workbook's library and keeps the new id. It also keeps its own copy
 * of the attributes that redo applies. undo copies the saved entry back and points the document at
 * it; redo rebuilds a set from the kept copy. Both keep the document's current hide-space and
 * track-revisions values, and both refresh the page layout view when the constructor found flag 61
 * set.
 */
package emo.wp.model.undo;

import app.layout.PageLayoutView;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import layout.view.LayoutRoot;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.model.WPDocument;

public class DocAttrUndo extends UndoEdit2 {
    /**
     * Attributes that redo applies. This is null when the constructor got null, and then redo
     * applies an empty set.
     */
    private AttributeSet2 savedAttrs;
    private boolean silent;
    private Document2 document;
    /**
     * Id of the copy in the auxiliary library of the entry the document had when this edit was
     * built. undo copies it back into the sheet library.
     */
    private int savedAttrsID;
    /**
     * True when flag 61 was set on the constructor's attributes. It makes undo and redo update the
     * page layout view.
     */
    private boolean refreshIRoot;

    public DocAttrUndo(Document2 doc, AttributeSet2 attrs, boolean silent){
        document = doc;
        this.silent = silent;
        int srcID = doc.getAttrsID();
        DoorsWorkbook ssheet = doc.getSysSheet().getParent();
        DoorsWorkbook local = DoorsRegistry.getAuxBinder(ssheet);
        int docID = doc.getSysSheet().getID();
        // Copies the document's current entry from the sheet library into the auxiliary library.
        // undo later calls copyAttr in the reverse direction with this id.
        savedAttrsID = SharedAttrLib.copyAttr(ssheet.getSharedAttrLib(), local.getSharedAttrLib(), 268435467, srcID, docID);

        if (attrs != null){
            // Keeps a separate ESimpleAttributeSet: a clone when one is given, otherwise a new set
            // built from the attribute array.
            savedAttrs = (attrs instanceof ESimpleAttributeSet) ? (ESimpleAttributeSet)((ESimpleAttributeSet) attrs).clone() : new ESimpleAttributeSet(attrs.getAttributes(doc));
            this.refreshIRoot = AttributeUtil.isFlagSet(attrs, 61, doc);
            if (attrs !=null)  {
                short[] otherAttrs = attrs.getAttributes(doc);
                // Registers the incoming attribute array in the sheet's library under kind
                // 268435469.
                ssheet.getSharedAttrLib().registerAttrs(otherAttrs, 268435469);
            }
        }
    }

    @Override
    public void die() {
        // Drops the references. After die, undo and redo would dereference a null document.
        document = null;
        savedAttrs = null;
    }

    @Override
    public boolean redo() {
        super.redo();
        // Builds a fresh set on each redo, so repeated redo never changes savedAttrs.
        ESimpleAttributeSet newSet = (savedAttrs == null) ? new ESimpleAttributeSet() : new ESimpleAttributeSet(savedAttrs.getAttributes(document));

        // Reads track-revisions and hide-space before the attributes are replaced, then writes
        // them into the new set, so redo leaves those two settings as they are now.
        boolean isTrack = document.getAttributeStyleManager().isTrackRevisions((AttributeSet2) document);
        boolean isHideSpace = document.getAttributeStyleManager().isDocHideSpace((AttributeSet2) document);
        document.getAttributeStyleManager().setIsTrackRevisions(newSet, isTrack);
        document.getAttributeStyleManager().setDocHideSpace(newSet, isHideSpace);

        ((WPDocument) document).msetDocAttributes(newSet, this.silent);
        // Silent redo fires no change event. undo always fires one, and uses the silent flag only
        // to pick its event flag.
        if (!silent) {
            // When area 0 has no iterator, fixed constants one apart are used, so the event's
            // length is 1.
            long startOffset = ((document.getIterator(0L)) == null) ? 5764607523034234880L : document.getAreaStartOffset(0L);
            long endOffset = ((document.getIterator(0L)) == null) ? 5764607523034234881L : document.getAreaEndOffset(0L);

            ChangeEvent ce = new ChangeEvent(document, startOffset
                    , endOffset - startOffset, 4, 0x400000);
            ((WPDocument)document).fireChangedUpdate(ce);
        }

        // Same layout refresh as in undo, done after the attributes are set.
        if(refreshIRoot) {
            LayoutRoot iroot =TextControl.getInstance().getIRoot(document,10);
            if(iroot != null){
                ((PageLayoutView)iroot).updateAttributes(document);
            }
        }
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();

        try {
            // The lock is taken inside the try so the finally block always releases it, even when
            // a later step throws.
            document.writeLock();
            short[] seAttr;
            ESimpleAttributeSet newSet = new ESimpleAttributeSet();
            boolean isHideSpace = document.getAttributeStyleManager().isDocHideSpace((AttributeSet2) document);
            boolean isTrack = document.getAttributeStyleManager().isTrackRevisions((AttributeSet2) document);
            // The event range is computed before the attributes change.
            long startOffset = ((document.getIterator(0L)) == null) ? 5764607523034234880L : document.getAreaStartOffset(0L);
            long endOffset = ((document.getIterator(0L)) == null) ? 5764607523034234881L : document.getAreaEndOffset(0L);
            ChangeEvent ce = new ChangeEvent(document, startOffset
                    , endOffset - startOffset, 4, this.silent ? 0x100000 : 0x400000);
            DoorsWorkbook ssheet = document.getSysSheet().getParent();
            DoorsWorkbook local = DoorsRegistry.getAuxBinder(ssheet);
            // The current attributes are read before the saved entry is copied back, so attribute
            // 171 below comes from the state before undo.
            seAttr = ((WPDocument) document).getAttributes(document);
            int docID = document.getSysSheet().getID();

            // Copies the saved entry from the auxiliary library back into the sheet library. This
            // gives a new id, which is then referenced and assigned to the document.
            int newAttrsID = SharedAttrLib.copyAttr(local.getSharedAttrLib(), ssheet.getSharedAttrLib(), 268435467, savedAttrsID, docID);
            ssheet.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435467, newAttrsID, docID);
            document.setAttrsID(newAttrsID);

            // Carries the current hide-space and track-revisions values into the set that is
            // applied, so undo does not revert them.
            document.getAttributeStyleManager().setDocHideSpace(newSet, isHideSpace);
            document.getAttributeStyleManager().setIsTrackRevisions(newSet, isTrack);
            // Attribute 171 is also carried over, but only when it is present.
            boolean att171 = AttributeUtil.hasAttr(seAttr, 171);
            if (att171) {
                AttributeUtil.setAttr(newSet, 171, document.getAttributeStyleManager().getAttribute(seAttr, 171));
            }
            ((WPDocument) document).msetDocAttributes(newSet, this.silent);
            ((WPDocument) document).fireChangedUpdate(ce);
            if(refreshIRoot){
                LayoutRoot iroot = TextControl.getInstance().getIRoot(document,10);
                if(iroot != null){
                    ((PageLayoutView)iroot).updateAttributes(document);
                }
            }
        } finally {
            document.writeUnlock();
        }
        return true;
    }
}
