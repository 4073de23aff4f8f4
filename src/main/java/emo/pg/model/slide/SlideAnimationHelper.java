/*
 * Keeps a slide's animation records in the auxiliary sheet consistent and gives indexed access to
 * them. Ordinary animations are AnimationItem objects in the slide's animation-list row, and each
 * item's column array points at AnimationInfo cells. Spring animations live in the slide's int[][]
 * spring list, where each row holds a trigger shape ID in slot 0 followed by AnimationInfo cell
 * columns. The constructor calls reconcileAnimations, which merges several items into one and
 * drops entries whose shape is gone, so later getters see one cleaned item. clearAnimations
 * removes every cell these structures point to, and removeSpringAnimation wraps a slide change in
 * an undo edit holding the spring list before and after.
 */
package emo.pg.model.slide;

import app.editor.ShapeObject;
import doc.model.api.Document2;

import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.undo.AnimationInfoEdit;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.TextObject;

import java.util.Vector;

/**
 * 标题：SlideAnimationHelper.java<br>
 * 描述：幻灯片动画辅助类，负责处理幻灯片动画相关问题。
 */
public final class SlideAnimationHelper{

	// 表示幻灯片动画设置属性
	private transient AnimationItem animationItem;
	/**
	 * Auxiliary sheet of the slide's sheet; every cell read and removal in this helper goes
	 * through it, and the constructor sets it before reconciling.
	 */
	private transient DoorsSheet sheet;
	/**
	 * Slide whose animation row and spring list this helper reads and edits.
	 */
	private transient BasicSlide slide;
	
	public SlideAnimationHelper(BasicSlide slide) {
		this.slide = slide;
		// The auxiliary sheet must be set before reconcileAnimations, which reads cells through
		// it; reconciling here merges and prunes stored animations so every later call starts from
		// one consistent item.
		sheet = slide.getSheet().getAuxSheet();
		reconcileAnimations();
	}

	/**
	 * 添加一个弹簧动画设置。
	 * @param shapeID int 图形的标识。
	 * @param animationInfo AnimationInfo 动画附加属性。
	 * @return UndoEdit2 返回用于此次弹簧动画添加操作的可撤销编辑操作。
	 */
	public UndoEdit2 addSpringAnimation(int shapeID, AnimationInfo animationInfo){
		// Delegates to the slide, which builds the undo edit; with no slide there is nothing to
		// add to, so null is returned.
		return slide == null ? null : (slide.addSpringAnimation(shapeID, animationInfo));
	}

	/**
	 * 清除幻灯片的所有动画信息，用于重新设置动画或清除动画。
	 */
	public void clearAnimations(){
		if (slide == null)
            return;
        // -1 means the slide has no animation-list row, in which case only the spring list below
        // is cleared.
        int k = slide.getAnimationListRow();
        if (k != -1) {
            int len = 0;
            AnimationItem animationItem = getAnimationItem();
            if (animationItem != null) {
                len = animationItem.getLength();
            }
            if (len > 0) {
                // Each value in the item's column array is the cell column of an AnimationInfo, so
                // each one is removed from the sheet before the item itself is dropped.
                int[] anims = animationItem.getAnimationInfoCol();
                for(int i = 0; i < len; i++) {
                    AttrUtil.removeCellObject(sheet, 76,
                            anims[i], sheet.getID());
                }
                // Item 0 is removed only after its AnimationInfo cells; removeAnimation resets the
                // row to -1 once it is empty, and the matching attribute is then removed from the
                // slide's others.
                removeAnimation(0);
                slide.setOthers(AttrUtil.remove(slide.getOthers(),
                        16070));
            }
        }

        int[][] springList = slide.getSpringList();
        if (springList != null) {
            for (int i = 0, length = springList.length; i < length; i++) {
                if (springList[i] != null) {
                    // j starts at 1 because slot 0 of each spring row is the trigger shape ID, not
                    // a cell column; for a row {shapeID, 12, 15} cells 12 and 15 are removed.
                    for (int j = 1, len = springList[i].length; j < len; j++) {
                        AttrUtil.removeCellObject(sheet,
                                76,
                                springList[i][j], sheet.getID());
                    }
                }
            }
            // The spring list is dropped through the undo/redo setter only after its cells are
            // gone, and its attribute is removed from the slide's others.
            slide.setSpringListForUndoRedo(null);
            slide.setOthers(AttrUtil.remove(slide.getOthers(),
                    16107));
        }
	}

	/**
	 * 释放该辅助类持有的资源。
	 */
	public void release() {
	}

	/**
	 * 动画辅助类无需克隆操作。
	 */
	@Override
	public Object clone() {
		SlideAnimationHelper sah = null;
        try {
            sah = (SlideAnimationHelper) super.clone();
        }
        catch (CloneNotSupportedException e) {
        }
        return sah;
	}

	/**
	 * 获取该幻灯片动画项。
	 * @return AnimationItem 返回动画项。
	 */
	public AnimationItem getAnimationItem() {
		// Returns item 0 from the sheet when present; otherwise a helper-owned item created once
		// with this sheet and slide, so callers get an item even on a slide with no animation row.
		AnimationItem item = getAnimationItemAt(0);
        if (item == null) {
            if (animationItem == null) {
                animationItem = new AnimationItem(sheet);
                animationItem.setBasicSlide(slide);
            }
            item = animationItem;
        } else if (item.getSheet() == null) {
            item.setSheet(sheet);
        }
        return item;
	}

	/**
	 * 获取指定索引的动画项。
	 * @param index int 表示动画项的索引。
	 * @return AnimationItem 表示获取到的动画项。
	 */
	public AnimationItem getAnimationItemAt(int index) {
		// A negative row means no animations are stored, so null is returned without touching the
		// sheet.
		if (slide.getAnimationListRow() < 0) return null;
		AbstractDoorsObject abstractDoorsObject = (AbstractDoorsObject) sheet.getRowObjectOneValue(slide.getAnimationListRow(), index);
		// Only an object whose type code is the AnimationItem code is returned; anything else at
		// that position yields null.
		if(abstractDoorsObject != null && abstractDoorsObject.getDoorsObjectType() == 2424832 ){
			return (AnimationItem)abstractDoorsObject;
		}else {
			return null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		return false;
	}

	/**
	 * 获取幻灯片的动画项所在行号。
	 * @return int 返回动画项所在的行号。
	 */
	public int getAnimationListRow() {
		// Returns -1 when there is no slide, the same value the slide uses for having no animation
		// row.
		return slide != null? slide.getAnimationListRow() : -1;
	}

	/**
	 * 获取幻灯片的动画项数目。
	 * @return int 动画项数目。
	 */
	public int getAnimationCount(){
		// The item count is the number of columns in the animation row, or 0 when no row exists.
		if(slide.getAnimationListRow() < 0) return 0;
		return sheet.getColumnCount(slide.getAnimationListRow());
	}

	/**
	 * 获取弹簧动画信息。
	 * @param row int 弹簧动画组的索引。
	 * @param col int 该组内动画的索引。
	 * @return AnimationInfo 返回弹簧动画信息对象。
	 */
	public AnimationInfo getSpringAnimation(int row, int col){
		int[][] springList = slide.getSpringList();
		if(springList == null) return null;
		// col is offset by one because slot 0 of the row holds the trigger shape ID; with row
		// {shapeID, 12, 15}, col 1 reads the AnimationInfo in cell 15 and col 2 returns null.
		if(row < springList.length &&  col+1 < springList[row].length)
			return (AnimationInfo)sheet.getCellObject(76, springList[row][col+1]);
		return null;
	}

	/**
	 * 返回弹簧动画的个数。
	 * @param row int 弹簧动画组的索引。
	 * @return int 弹簧动画的个数。
	 */
	public int getSpringCount(int row){
		int[][] springList = slide.getSpringList();
		// Subtracts the trigger slot, so a row {shapeID, 12, 15} has 2 springs; a row index past
		// the end of the list gives 0.
		if(springList != null && row < springList.length) return springList[row].length-1;
        return 0;
	}

	/**
	 * 返回弹簧动画组的个数。
	 * @return int 弹簧动画组的个数。
	 */
	public int getSpringGroupCount(){
		int[][] springList = slide.getSpringList();
		if(springList != null) return springList.length;
        return 0;
	}

	/** The trigger row whose trigger shape (slot 0) is shape, or null when shape triggers nothing. */
	public int[] findTriggerOf(ShapeObject shape){
		int[][] springList = getSpringList();
		if(shape != null && springList != null){
			for(int i = 0; i < springList.length; i++){
				// Null or empty rows are skipped; the first row whose slot 0 equals the shape's
				// object ID is returned.
				if(springList[i] != null && springList[i].length > 0 && springList[i][0] == shape.getObjectID()){
					return springList[i];
				}
			}
		}
		return null;
	}

	/**
	 * 返回弹簧动画信息。
	 * @return int[][]
	 */
	public int[][] getSpringList(){
		return slide.getSpringList();
	}

	/**
	 * 获取指定ShapeObject对象的文本内容。
	 * @param shape ShapeObject 表示文本所在的图形。
	 * @return String 表示取得的文本内容。
	 */
	public String getObjectText(ShapeObject shape){
		if(shape!= null){
			int type = shape.getObjectType();
			// Only objects of type 7, or of type 1 that report content, are read as text; every
			// other shape gives null.
			if(type == 7 ||
				(type == 1 && shape.hasContent())){
				TextObject textObject = (TextObject)shape.getDataByPointer();
				if(textObject != null){
					Document2 document = textObject.getEWord().getDocument();
					ComposeElement range = textObject.getRange();
					try{
						// The text runs from the range's start offset to its end offset in the
						// owning document; if reading offsets or text throws, the method falls
						// through to return null.
						long start = range.getStartOffset(document);
						return document.getTextString(start, range.getEndOffset(document) - start);
					}catch(Exception e){}
				}
			}
		}
		return null;
	}

	/**
	 * 调整动画信息，移除已不存在的图形对应的动画，并同步动画项的相关信息。
	 */
	public void reconcileAnimations(){
		// More than one item in the animation row is merged into item 0; exactly one item is only
		// cleaned.
		int length = getAnimationCount();
		if(length > 1){
			// 将多个动画描述项转化为一个动画描述项
			Vector vector = new Vector();
			int shapeCount = 0;
			int index = 0;
			AnimationItem animItem;
			// First pass sums the shape counts of all items and attaches each item to the sheet,
			// keeping the items in row order.
			for(int i = 0; i < getAnimationCount(); i++){
				animItem = getAnimationItemAt(i);
				if(animItem != null){
					shapeCount += animItem.getLength();
					animItem.setSheet(sheet);
					vector.add(animItem);
				}
			}
			int[] shapeIDs = new int[shapeCount];
			int[] animCols = new int[shapeCount];
			int[] ba;
			// Items are copied from last to first, each placed just before the part already
			// filled; with item 0 holding 2 shapes and item 1 holding 3, item 1 fills slots 2-4
			// and item 0 slots 0-1, so the merged order matches row order.
			for(int i = vector.size() - 1; i >= 0; i--){
				ba =((AnimationItem)vector.get(i)).getShapeIDs();
				int[] anims =((AnimationItem)vector.get(i)).getAnimationInfoCol();
				if(ba != null){
					index = shapeCount-ba.length;
					System.arraycopy(ba, 0, shapeIDs, index, ba.length);
					System.arraycopy(anims, 0, animCols, index, anims.length);
					shapeCount = shapeCount-ba.length;
					// Every item but the first is removed from the row; going from the end keeps
					// the lower indexes still to be removed valid.
					if(i != 0){
						removeAnimation(i);
					}
				}
			}

            // 校正动画项中的数据
			if(vector.size() > 0){
				animItem = (AnimationItem)vector.get(0);
				animItem.setShapeID(shapeIDs);
				animItem.setAnimationInfoCol(animCols);
				int animLength = animItem.getLength();
				AnimationInfo animationInfo;
				// Walking backwards means removeAnimation(i) shifts only entries already checked,
				// so shapeIDs[i] and animCols[i] still line up with item position i.
				for(int i = animLength-1; i >= 0; i--){
					animationInfo = animItem.getAnimation(i);
					// An entry is dropped when its AnimationInfo is missing or its shape is no
					// longer on the slide; kept entries get their sheet, shape ID and column
					// refreshed from the merged arrays.
					if(animationInfo == null || slide.getObjectByID(shapeIDs[i]) == null){
						animItem.removeAnimation(i);
						continue;
					}
					animationInfo.setSheet(sheet);
					animationInfo.setShapeID(shapeIDs[i]);
					animationInfo.setColNumber(animCols[i]);
				}
			}
		}else if(length == 1){
			// 对当前只有一个动画描述项的动画信息进行校正
			AnimationItem animItem = getAnimationItem();
			int animLength = animItem.getLength();
			AnimationInfo animationInfo;
			if(animLength > 0){
				animItem.setSheet(sheet);
				int[] anims = animItem.getAnimationInfoCol();
				int[] shapeIDs = animItem.getShapeIDs();
				// Same backward pruning as the merged case, using the single item's own shape and
				// column arrays.
				for(int i = animLength-1; i >= 0; i--){
					animationInfo = animItem.getAnimation(i);
					if(animationInfo == null || slide.getObjectByID(shapeIDs[i])  == null){
						animItem.removeAnimation(i);
						continue;
					}
					animationInfo.setSheet(sheet);
					animationInfo.setShapeID(shapeIDs[i]);
					animationInfo.setColNumber(anims[i]);
				}
			}
		}

		//对弹簧动画进行校正
		AnimationInfo animationInfo;
		int[][] springList = slide.getSpringList();
		if(springList != null){
			// Spring rows are checked from last to first; a row whose trigger shape is gone is
			// left as is, and within a kept row each spring whose info or target object is missing
			// is removed through removeSpringAnimation.
			for(int i = springList.length-1; i >= 0; i--){
				int springCount = getSpringCount(i);
				if(slide.getObjectByID(springList[i][0]) == null) continue;
				for(int j = springCount-1; j >= 0; j--){
					animationInfo = getSpringAnimation(i, j);
					if(animationInfo == null || slide.getObjectByID(animationInfo.getSpringObject()) == null){
						removeSpringAnimation(springList[i][0], i, j);
						continue;
					}
					animationInfo.setSheet(sheet);
					animationInfo.setShapeID(animationInfo.getSpringObject());
					// j + 1 skips the trigger slot, so the column stored in the AnimationInfo
					// matches the cell it was read from.
					animationInfo.setColNumber(springList[i][j + 1]);
				}
			}
		}
	}

	/**
	 * 为指定图形创建可撤销对象，当前总是返回 null。
	 * @param shape ShapeObject 表示图形对象。
	 * @return UndoEdit2 返回 null。
	 */
	public UndoEdit2 createShapeEdit(ShapeObject shape){
		return null;
	}

	/**
	 * 移除指定的弹簧动画。
	 * @param rowIndex int 弹簧动画所属图形的标识。
	 * @param column int 弹簧动画组的索引。
	 * @param index int 该组内动画的索引。
	 * @return UndoEdit2 可撤销编辑对象。
	 */
	public UndoEdit2 removeSpringAnimation(int rowIndex, int column, int index){
		if(slide != null){
			AnimationInfoEdit removeAnimationEdit = null;
			// With no spring list there is nothing to remove and null is returned, so callers must
			// accept a null edit.
			if((slide.getSpringList()) != null){
                removeAnimationEdit = new AnimationInfoEdit(slide, this,
                        5);
                // The list is cloned before and after the slide's removal so the edit holds both
                // states for undo and redo; a list that becomes null is recorded as null.
                removeAnimationEdit.addOldSpringList(
                        slide.getSpringList().clone());
                slide.removeSpringAnimation(rowIndex, index);
                int[][] currentSpringList = slide.getSpringList();
                removeAnimationEdit.addNewSpringList(
                        ((currentSpringList == null)? null : currentSpringList.clone()));
                return removeAnimationEdit;
			}
            return null;
		}
		return null;
	}

	/**
	 * 移除动画的描述信息。
	 * @param index int 动画所在的索引。
	 */
	public void removeAnimation(int index){
		// Removes the item cell at index in the animation row; if the row is then empty, the
		// slide's row is reset to -1 so the getters return null or 0.
		if(index >= 0 && index <= getAnimationCount() && slide.getAnimationListRow() >= 0 ){
			AttrUtil.removeCellObject(sheet, slide.getAnimationListRow(), index, sheet.getID());
			if(getAnimationCount() == 0) slide.setAnimationListRow(-1);
		}
	}

	/**
	 * 设置弹簧信息。
	 * @param springList int[][] 弹簧动画信息数据。
	 */
	public void setSpringList(int[][] springList){
		slide.setSpringList(springList);
	}


}
