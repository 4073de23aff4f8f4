/*
 * Undoes and redoes a change to the link positions of an SSLinkAddress held in an auxiliary
 * sheet's cell object at (79, colNumber). isCreate and all choose whether ranges are added,
 * removed or every link deleted, and undo applies the reverse step. After either step the
 * link-pasting flag is reset from whether open binder links exist.
 */
package emo.ss.pastelink;

import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.system.link.pastelink.PasteLinkUtils;

/**
 * 粘贴链接地址的撤消编辑
 */
public class SSAddrUndoEdit extends EAbstractUndoableEdit {

    private static final long serialVersionUID = 1L;

    private DoorsSheet auxSheet;

    private int colNumber;

    private BasicRange[] ranges;

    private boolean all, isCreate;

    public SSAddrUndoEdit(DoorsSheet sheet, int colNumber, BasicRange[] ranges, boolean isCreate) {
        this(sheet, colNumber, ranges, isCreate, false);
    }

    public SSAddrUndoEdit(DoorsSheet sheet, int colNumber, BasicRange[] ranges, boolean isCreate, boolean all) {
        this.auxSheet = sheet;
        this.colNumber = colNumber;
        this.ranges = ranges;
        this.isCreate = isCreate;
        this.all = all;
    }

    /**
     * Returns false and changes nothing if the parent refuses; a cell with no SSLinkAddress is
     * skipped, but the flag is still reset and true returned.
     */
    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }

        Object obj = auxSheet.getCellObject(79, colNumber);
        if (obj instanceof SSLinkAddress) {
            SSLinkAddress addr = (SSLinkAddress) obj;
            if (isCreate) {
                addr.addPosition(ranges);
            } else if (all) {
                addr.delAllLink();
            } else {
                addr.delPosition(ranges);
            }
        }

        PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
        return true;
    }

    /**
     * For a create, undo removes the ranges, first deleting all links when all is set; for a
     * removal, it adds the ranges back even when all was set.
     */
    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }

        Object obj = auxSheet.getCellObject(79, colNumber);
        if (obj instanceof SSLinkAddress) {
            SSLinkAddress addr = (SSLinkAddress) obj;
            if (isCreate) {
                if (all) {
                    addr.delAllLink();
                }
                addr.delPosition(ranges);
            } else {
                addr.addPosition(ranges);
            }
        }
        PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
        return true;
    }

}
