/*
 * Undoes and redoes a reorder of slides by swapping whole slide-order arrays. The constructor
 * clones the presentation's order. Each undo or redo swaps that copy with the live array, so the
 * stored array always holds the other state. Redo selects the moved block at destIndex. Undo
 * reselects the source indexes and, when undoDoc is set, calls adjustSlideDoc on each source slide
 * and its neighbours.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.ptext.PModelUtil;

/**
 * 移动幻灯片撤销编辑
 */
public final class MoveSlideEdit extends EAbstractUndoableEdit {
    private Presentation pre;

    private int destIndex;
    // 源位置
    private int[] srcIndex;

    private int[] slideList;

    public MoveSlideEdit(Presentation pre, int[] srcIndex, int destIndex) {
	super();
	this.pre = pre;
	this.destIndex = destIndex;
	this.srcIndex = srcIndex;

	// clone gives a separate array, so later changes to the presentation's live array leave this
	// snapshot unchanged.
	slideList = pre.getSlideList().clone();
    }

    private void exchange() {
	int[] curSlideList = pre.getSlideList();

	pre.setSlideList(slideList);

	slideList = curSlideList;
    }

    private void fireEvent() {
	ModelEvent me = new ModelEvent(pre, 106);
	pre.fireModelChanged(me);
    }

    @Override
    public void clear() {
	super.clear();
	pre = null;

	srcIndex = null;
    }

    @Override
    public boolean redo() {
	boolean b = super.redo();
	if (!b) {
	    return false;
	}

	// The moved slides are selected as a run starting at destIndex: srcIndex {2,5} with destIndex
	// 0 selects {0,1}.
	int[] selIndex = new int[srcIndex.length];
	for (int i = 0; i < srcIndex.length; i++) {
	    selIndex[i] = destIndex + i;
	}

	// 交换源与目的的位置
	exchange();

	// 修改视图
	pre.setCurrentSlideIndex(destIndex);
	pre.setSelSlideIndex(selIndex);

	fireEvent();
	return true;
    }

    public void setUndoDoc(boolean undoDoc) {
	this.undoDoc = undoDoc;
    }

    // 记录要不要撤销文档的标志位
    private boolean undoDoc = true;

    @Override
    public boolean undo() {
	boolean b = super.undo();
	if (!b) {
	    return false;
	}

	// 再次交换源与目的的位置
	exchange();

	pre.setCurrentSlideIndex(srcIndex[0]);
	pre.setSelSlideIndex(srcIndex);
	if (undoDoc) {
	    for (int i = 0; i < srcIndex.length; i++) {
		PModelUtil.adjustSlideDoc(srcIndex[i], pre);
		// The first source slide also adjusts the slide before it, or slide 1 when it is slide 0.
		if (i == 0) {
		    PModelUtil.adjustSlideDoc(srcIndex[i] == 0 ? srcIndex[0] + 1
			    : srcIndex[0] - 1, pre);
		}
		// Each source slide adjusts the slide after it. The last one adjusts the slide before it
		// instead when it is the final slide. Example, 4 slides and srcIndex {0,3}: i=0 adjusts 0,
		// 1, 1; i=1 adjusts 3, then 2.
		PModelUtil
			.adjustSlideDoc(i == srcIndex.length - 1 ? srcIndex[i] == pre
				.getSlideCount() - 1 ? srcIndex[i] - 1
				: srcIndex[i] + 1
				: srcIndex[i] + 1, pre);
	    }
	}

	fireEvent();
	return true;
    }
}
