/*
 * Saves the section attributes of a document range so that undo can restore them and redo can
 * reapply a new attribute set. init copies the new set. For each section between the sections
 * holding the range's first and last offset, it moves the attribute ID from the workbook's shared
 * library into the auxiliary binder's library. It stores that ID with the section index and a copy
 * of the section's other attributes. undo moves the IDs back and applies them under the write
 * lock, and redo hands the saved set to WPDocument. Instances come from a static pool through
 * obtain and return to it in die.
 */
package emo.wp.model.undo;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;

public class SectionAttrUndo extends UndoEdit2 {
    private Document2 document;
    private long startOffset;
    private long length;
    /**
     * Copy of the set given to init, reapplied on redo; null when init received no set.
     */
    AttributeSet2 attributes;
    ArrayList<Integer> attrIndexes = new ArrayList<Integer>();//偶数位存储节属性ID，奇数位存储节索引
    /**
     * One entry per recorded section, in the same order as the pairs in attrIndexes; an entry may
     * be null.
     */
    ArrayList<short[]> otherAttrs = new ArrayList<short[]>();
    /**
     * -1 makes redo call hsetSectionAttributes; any other value is passed to
     * msetSectionAttributes.
     */
    private int modeIndex = -1;

    /**
     * Only the pool builds instances directly, and init sets the document again right after.
     */
    SectionAttrUndo(Document2 doc){
        this.document = doc;
    }

    /**
     * Reuses the most recently pooled instance when there is one, otherwise builds a new one;
     * either way init runs with these arguments.
     */
    public static SectionAttrUndo obtain(Document2 doc, long offs, long len, AttributeSet2 attr){
        return SectionAttrUndoPool.getInstance().acquire(doc, offs, len, attr);
    }

    /**
     * Cloning keeps the saved arrays independent of the element's arrays, so a later change on
     * either side does not alter the other.
     */
    private short[] copyAttrs(short[] attrs)
    {
        if (attrs == null)
        {
            return null;
        }
        return attrs.clone();
    }

    /**
     * Empties the pool and drops the singleton, so the next obtain starts a fresh pool.
     */
    public static void dispose(){
        SectionAttrUndoPool.getInstance().clear();
    }

    private void recycle(SectionAttrUndo undo){
        SectionAttrUndoPool.getInstance().release(undo);
    }

    /**
     * sn and attrIDs are parallel. Index i also selects otherAttrs.get(i), so both arrays must
     * keep the order in which init recorded the sections. An exception makes the result false;
     * the lock is released in finally.
     */
    private boolean applyAttributes(int[] sn, int[] attrIDs) {
        try{
            document.writeLock();
            ChangeEvent event = new ChangeEvent(document, startOffset, length, 4, 262144);
            for (int i = 0; i < sn.length; i++) {
                Element2 e = document.getSectionElement(startOffset, sn[i]);
                if (e != null) {
                    e.setAttrsID(attrIDs[i], document);
                    e.setOtherAttr(copyAttrs(otherAttrs.get(i)));
                }
            }
            ((WPDocument) document).fireChangedUpdate(event);
        }catch (Exception ex){
            return false;
        }finally {
            document.writeUnlock();
        }
        return true;
    }

    SectionAttrUndo init(Document2 doc, long offs, long len, AttributeSet2 attr) {
        document = doc;
        startOffset = offs;
        length = len;
        // Attribute IDs are held in the auxiliary binder's shared library while this edit keeps
        // them, and are moved back into the workbook's library on undo.
        DoorsWorkbook book = doc.getSysSheet().getParent();
        DoorsWorkbook showHB = DoorsRegistry.getAuxBinder(book);
        if (attr != null) {
            // An ESimpleAttributeSet is cloned; any other set is rebuilt as an ESimpleAttributeSet
            // from its attribute array.
            attributes = (attr instanceof ESimpleAttributeSet) ? (ESimpleAttributeSet) ((ESimpleAttributeSet) attr).clone() : new ESimpleAttributeSet(
                    attr.getAttributes(doc));
            if (attr != null) {
                short[] as = attr.getAttributes(doc);
                book.getSharedAttrLib().addAttributes(as, 268435469);
            }
        }
        // Last offset inside the range: offs 10 with length 5 gives 14; a zero or negative length
        // uses offs itself.
        long end = length > 0 ? (offs + length - 1) : offs;
        // With no sections at offs nothing is recorded, and undo then returns true without
        // touching the document.
        if (doc.getSectionCount(offs) > 0) {
            int sheetID = doc.getSysSheet().getID();
            int sa = doc.getSectionIndex(offs);
            int ea = doc.getSectionIndex(end);
            // Covers every section index from the one holding offs to the one holding end,
            // inclusive; null elements are skipped and leave no entry.
            for (int i = sa; i <= ea; i++) {
                Element2 e = doc.getSectionElement(offs, i);
                if (e != null) {
                    int ad = e.getAttrsID();
                    // The returned ID is the one in the binder's library, and undo transfers it
                    // back from there.
                    int attrID = SharedAttrLib.transferAttr(book.getSharedAttrLib(),
                            showHB.getSharedAttrLib(),
                            268435468, ad, sheetID);
                    attrIndexes.add(Integer.valueOf(attrID));
                    attrIndexes.add(Integer.valueOf(i));
                    otherAttrs.add(copyAttrs(e.getOtherAttr()));
                }
            }
        }
        return this;
    }

    /**
     * Clears the document and hands this instance to the pool, where release empties its saved
     * state; it must not be reused until obtain returns it again.
     */
    @Override
    public void die() {
        document = null;
        recycle(this);
    }

    /**
     * Must be called after obtain, because release resets the mode to -1.
     */
    public void setModeIndex(int index){
        modeIndex = index;
    }

    /**
     * Reapplies the saved set over the same range and reports true whatever the base redo
     * returned.
     */
    @Override
    public boolean redo() {
        super.redo();
        if (modeIndex != -1){
            ((WPDocument)document).msetSectionAttributes(startOffset, length, attributes, modeIndex);
        }else{
            ((WPDocument)document).hsetSectionAttributes(startOffset, length, attributes);
        }
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        // Always even, two entries per section. For example, [71, 2, 75, 3] yields ai from IDs 71
        // and 75 and si [2, 3].
        int n = attrIndexes.size();
        if (n > 0) {
            DoorsWorkbook book = document.getSysSheet().getParent();
            DoorsWorkbook showBook = DoorsRegistry.getAuxBinder(book);
            int sheetID = document.getSysSheet().getID();
            int[] ai = new int[n / 2];
            int[] si = new int[n / 2];
            for (int i = 0; i < n; i += 2) {
                // Each ID goes back to the workbook's library and updateAttrRef is called for the
                // result there, so ai holds IDs valid in the document's own library.
                ai[i / 2] = SharedAttrLib.transferAttr(showBook.getSharedAttrLib(), book.getSharedAttrLib(),
                        268435468, attrIndexes.get(i), sheetID);
                book.getSharedAttrLib().updateAttrRef(-1, -1, -1,
                        268435468, ai[i / 2], sheetID);
                si[i / 2] = attrIndexes.get(i + 1);
            }

            // Undo reports the outcome of applying the restored IDs.
            return applyAttributes(si, ai);
        }
        return true;
    }

    // Recycles instances released by die()
    private static class SectionAttrUndoPool{
        /**
         * Created lazily by getInstance without locking; clear sets it back to null.
         */
        private static SectionAttrUndoPool instance;
        private List<SectionAttrUndo> pool = new ArrayList<SectionAttrUndo>(11);

        public SectionAttrUndoPool(){
        }

        public static SectionAttrUndoPool getInstance(){
            if (instance == null){
                instance = new SectionAttrUndoPool();
            }
            return instance;
        }

        /**
         * Only the removal from the pool is locked; init on a newly built instance runs outside
         * the lock.
         */
        public SectionAttrUndo acquire(Document2 doc, long offs, long len, AttributeSet2 attr){
            SectionAttrUndo undo = null;
            synchronized(this){
                int size = pool.size();
                if (size > 0){
                    undo = pool.remove(size-1);
                    undo.init(doc, offs, len, attr);
                }
            }
            if (undo == null){
                undo = new SectionAttrUndo(doc);
                undo.init(doc, offs, len, attr);
            }
            return undo;
        }

        public void clear(){
            synchronized(this){
                pool.clear();
                instance = null;
            }
        }

        /**
         * A second release of an instance already pooled is ignored, so no instance is pooled
         * twice. Otherwise the saved set, pairs, other arrays and mode are reset, so a reused
         * instance starts empty before init.
         */
        public void release(SectionAttrUndo undo){
            synchronized(this){
                if (pool.contains(undo)){
                    return;
                }
                undo.attributes = null;
                if (undo.attrIndexes != null){
                    undo.attrIndexes.clear();
                }
                undo.otherAttrs.clear();
                undo.modeIndex = -1;
                pool.add(undo);
            }
        }
    }
}
