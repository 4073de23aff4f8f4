/*
 * Keeps a slide's animation sequence as two parallel int arrays: shape IDs, and the columns where
 * each AnimationInfo sits among the DoorsSheet cells addressed with 76. Entry i of one array
 * belongs with entry i of the other, so every add, remove and swap changes both arrays at the same
 * index. Before data is stored, requestDoorsRow registers this object once as a sheet row and
 * reports that row to the owning BasicSlide. Readers turn columns back into AnimationInfo objects
 * through the sheet, and the getAllInfo methods drop entries whose cell is empty. The sheet, row
 * and slide are transient and must be set again after loading.
 */
package emo.pg.model.slide;

import app.autosave.RealTimeSaver;

import emo.commonpg.ArrayUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.pg.animatic.PlaybackHost;
import emo.pg.model.shape.AnimationInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 动画对象
 */
public final class AnimationItem extends AbstractDoorsObject {

    /**
     * AnimationInfo的列号
     */
    private int[] animationInfoCols;

    /**
     * 形状的对象ID
     */
    private int[] shapeIDs;

    private transient DoorsSheet sheet;  // 每次打开时重新设置

    /**
     * 所在行
     */
    private transient int rowInSheet = -1;

    /**
     * This is the owning slide; until it is set, requestDoorsRow does nothing.
     */
    private transient BasicSlide bs;

    /**
     * 默认构造方法
     */
    public AnimationItem() {
    }

    /**
     * 构造方法
     * @param sheet DoorsSheet
     */
    public AnimationItem(DoorsSheet sheet) {
        this.sheet = sheet;
    }

	/**
	 * 请求所在行
	 */
	private void requestDoorsRow() {
		// A row of -1 means the object has not been registered yet; registering needs bs, so
		// without it the row stays -1.
		if (rowInSheet == -1 && bs != null) {
			rowInSheet = sheet.setSingleRowObject(new Object[]{this});
			bs.setAnimationListRow(rowInSheet);
		}
	}

    /**
     * 添加动画
     * @param shapeIndex 对应形状在序列（shapes）中的索引
     * @param index 动画索引
     */
    public void addAnimation(int shapeIndex, int index) {
	    requestDoorsRow();
        // Only a column that already holds an AnimationInfo is linked; the shape index and the
        // column are appended at the end of the sequence, and the sheet itself is not written.
        AnimationInfo anInfo = (AnimationInfo)sheet.getCellObject(76, index);
        if(anInfo != null){
            int length = getLength();
            shapeIDs = ArrayUtils.insertAt(shapeIDs, shapeIndex, length);
            animationInfoCols = ArrayUtils.insertAt(animationInfoCols, index, length);
            anInfo.setShapeID(shapeIndex);
        }

    }

    /**
     * 添加动画
     * @param shapeID  对应形状在序列（shapes）中的ID
     * @param info 动画对象
     */
    public void addAnimation(int shapeID, AnimationInfo info) {
        // Appends at the end of the sequence, because the position passed on is the current
        // length.
        addAnimation(shapeID, info, getLength(), true);
    }

    /**
     * 添加动画
     * @param shapeID  对应形状在序列（shapes）中的ID
     * @param info 动画对象
     * @param pos  指定的位置
     */
    public void addAnimation(int shapeID, AnimationInfo info, int pos) {
        addAnimation(shapeID, info, pos, true);
    }

    /**
     * 添加动画
     * @param shapeID  对应形状在序列（shapes）中的ID
     * @param info 动画对象
     * @param pos  指定的位置
     * @param copy 是否复制
     */
    public void addAnimation(int shapeID, AnimationInfo info, int pos, boolean copy) {
	    requestDoorsRow();
        // The sheet returns the column it stored the info in; that column is recorded at pos and
        // also on the info.
        int col = sheet.setCellObject(76, info);
        shapeIDs = ArrayUtils.insertAt(shapeIDs, shapeID, pos);
        animationInfoCols = ArrayUtils.insertAt(animationInfoCols, col, pos);
        info.setColNumber(col);
        info.setShapeID(shapeID);
    }

    /**
     * 添加多条记录
     * @param ids 形状ID数组
     * @param ainfoCols 动画信息所在的数组
     */
    public void addInfos(int[] ids, int[] ainfoCols) {
    	// The columns are taken to be already filled, so only the arrays change; when the sequence
    	// is empty, the caller's arrays are stored as they are.
    	requestDoorsRow();
        if (shapeIDs == null) {
            shapeIDs = ids;
            animationInfoCols = ainfoCols;
        } else {
            int defaultLength = shapeIDs.length;
            int length = ainfoCols.length;
            // The arrays are joined end to end, so existing ids [5,7] with cols [2,3], plus [9]
            // with [4], give [5,7,9] and [2,3,4]; ids must be at least as long as ainfoCols.
            int newLength = length + defaultLength;

            int[] newShapeIDs = new int[newLength];
            int[] newCols = new int[newLength];
            System.arraycopy(shapeIDs, 0, newShapeIDs, 0, defaultLength);
            System.arraycopy(ids, 0, newShapeIDs, defaultLength, length);

            System.arraycopy(animationInfoCols, 0, newCols, 0, defaultLength);
            System.arraycopy(ainfoCols, 0, newCols, defaultLength, length);

            shapeIDs = newShapeIDs;
            animationInfoCols = newCols;
        }

    }


    /**
     * 添加多条记录
     * @param ids 形状ID数组
     * @param animationInfo 动画信息对象数组
     */
    public void addInfos(int[] ids, AnimationInfo[] animationInfo) {
	    requestDoorsRow();

        // Null or mismatched input changes nothing, although the row request above has already
        // run.
        if (ids == null || animationInfo == null || ids.length != animationInfo.length) {
            return;
        }

        int newLength = ids.length;
        int[] newCols = new int[newLength];
        int col;
        int[] newShapeIDs;
        for(int i=0; i<newLength; i++){
            // Each info is stored in the sheet first, and the columns it returns are then appended
            // in the same order as ids.
            col = sheet.setCellObject(76, animationInfo[i]);
            newCols[i] = col;
        }

        int defaultLength;
        if (shapeIDs == null) {
            shapeIDs = ids;
            animationInfoCols = newCols;
        }else{
            int length = ids.length;
            defaultLength = shapeIDs.length;
            newLength = length + defaultLength;
            newShapeIDs = new int[newLength];
            int[] newColos = new int[newLength];
            System.arraycopy(shapeIDs, 0, newShapeIDs, 0, defaultLength);
            System.arraycopy(ids, 0, newShapeIDs, defaultLength, length);

            System.arraycopy(animationInfoCols, 0, newColos, 0, defaultLength);
            System.arraycopy(newCols, 0, newColos, defaultLength, length);
            shapeIDs = newShapeIDs;
            animationInfoCols = newColos;
        }

    }

    /**
     * 克隆结构
     * @param srcSheet DoorsSheet
     * @param srcRow 源行
     * @param destSheet 目标DoorsSheet
     * @param destRow 目标行
     * @param saveLocation 保存位置
     * @return DoorsAttribute 克隆对象
     */
    @Override
    public DoorsAttribute clone(DoorsSheet srcSheet, int srcRow, DoorsSheet destSheet, int destRow, int saveLocation) {
        // The copy is pointed at the destination's aux sheet, so its columns resolve there.
        AnimationItem ai = (AnimationItem)super.clone(srcSheet, srcRow, destSheet, destRow, saveLocation);
        if(destSheet != null){
            ai.setSheet(destSheet.getAuxSheet());
        }

        return ai;
    }

	/**
	 * 克隆
	 */
	@Override
	public Object clone() {
		return (AnimationItem) super.clone();
	}

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getDoorsObjectType() {
        return 2424832;
    }

	@Override
	public int getInternalType() {
		return 2424832;
	}

    public void justSave(RealTimeSaver relationship, DoorsSheet doorsSheet, int row, int col, boolean b, int saveLocation) {

    }

    @Override
    public byte[] getBytes(DoorsSheet doorsSheet, int row) {
        return null;
    }

    public int getDoorsObjectSize() {
        return 0;
    }
    /**
     * 交换动画效果
     * @param index1 动画索引
     * @param index2 另一个动画索引
     */
    public void exchangeAnimation(int index1, int index2){
        if(index1 == index2){
            return;
        }
        // Both arrays are swapped together to keep shape and column paired; the indexes are not
        // checked against the array length.
        int tempShapeId = shapeIDs[index1];
        int tempInfo = animationInfoCols[index1];

        shapeIDs[index1] = shapeIDs[index2];
        animationInfoCols[index1] = animationInfoCols[index2];
        shapeIDs[index2] = tempShapeId;
        animationInfoCols[index2] = tempInfo;
    }
    /**
     * 移出索引对应动画效果
     * @param index 要移出的动画对象索引
     */
    public void removeAnimation(int index) {
        // An index outside 0..length-1 is ignored.
        if(index < 0 || index >= getLength()){
            return;
        }
        shapeIDs = ArrayUtils.removeAt(shapeIDs, index);
        animationInfoCols = ArrayUtils.removeAt(animationInfoCols, index);
    }

    /**
     * 获取动画信息（即记录前台ppt播放行为）
     * @param index 索引
     * @return 动画信息
     */
    public AnimationInfo getAnimation(int index) {
        // Returns null when there are no columns or the index is past the end.
        if (animationInfoCols != null && index < animationInfoCols.length){
            int col = animationInfoCols[index];
            return (AnimationInfo) sheet.getCellObject(76,col);
        }
        return null;
    }

    /**
     * 获取动画信息列数组
     * @return 动画信息列数组
     */
    public int[] getAnimationInfoCol() {
        return animationInfoCols;
    }

    /**
     * 获取所有信息
     * @return 信息（向量）
     */
    public Vector<AnimationInfo> getAllInfo(){
        int length = getLength();
        Vector<AnimationInfo> info = new Vector<>();
        AnimationInfo ai;
        for(int i=0; i<length; i++){
            ai = getAnimation(i);
            if(ai != null) {
                info.add(ai);
            } else {//清除数据和索引
                // Removing an entry shifts the later ones down, so i and length both step back:
                // with length 3 and entry 1 empty, length becomes 2 and index 1 is read again, now
                // holding the former entry 2.
                removeAnimation(i);
                length--;
                i--;
            }
        }
        return info;
    }

	/**
	 * 获取所有信息
	 * 
	 * @param p
	 *            PlaybackHost对象
	 * @return 信息（向量）
	 */
	public Vector<AnimationInfo> getAllInfo(PlaybackHost p) {
		// A null host gives null rather than an empty vector.
		if (p != null) {
			int length = getLength();
			Vector<AnimationInfo> info = new Vector<>();
			AnimationInfo ai;
			boolean pause = false;
			// The table maps a position in the result to 0, marking where a pause before that
			// entry was dropped.
			Hashtable<Integer, Integer> table = p.getIndexMap();
			if (table == null) {
				table = new Hashtable<>();
			} else {
				table.clear();
			}
			for (int i = 0; i < length; i++) {
				ai = getAnimation(i);
				if (ai != null) {
					// Entries whose shape maps to -1 are left out; if such an entry has start
					// condition 0, the next kept entry is marked instead. For A kept, B skipped
					// with condition 0, and C kept, the result is [A,C] and the table is {1:0}.
					if (p.mapIndex(shapeIDs[i]) != -1) {
						if (pause) {
							int index = info.size();
							table.put(index, 0);
							pause = false;
						}
						info.add(ai);
					} else {
						if (ai.getStartCondition() == 0) {
							pause = true;
						}
					}
				} else {
					removeAnimation(i);
					length--;
					i--;
				}
			}
			return info;
		}
		return null;
	}

    /**
     * 得到动画效果的个数
     * @return 长度
     */
    public int getLength() {
        if (animationInfoCols != null) {
            return animationInfoCols.length;
        }
        return 0;

    }

    /**
     * 获取相位点位置
     * @return 相位点向量
     */
    public Vector<Integer> getPhasePoints() {
        // Collects 0, each later index whose start condition is 0, and finally the length; length
        // 4 with condition 0 at index 2 gives [0,2,4], and an empty sequence gives [0].
        Vector<Integer> v = new Vector<>();
        int length = getLength();
        if (length > 0) {
            v.add(0);
        }

        AnimationInfo info;
        for (int i = 1; i < length; i++) {
            info = getAnimation(i);
            if (info != null && info.getStartCondition() == 0) {
                v.add(i);
            }
        }
        v.add(length);
        return v;
    }

	/**
	 * 获取所在行
	 * 
	 * @return 所在行
	 */
	public int getRowInSheet() {
		return rowInSheet;
	}

    /**
     * 获取形状id
     * 此处id理解为可以跟形状进行关联的索引
     * @param index 索引
     * @return ID
     */
    public int getShapeID(int index) {
        // There is no range check, so the index must be below getLength().
        return shapeIDs[index];
    }

    /**
     * 获取形状id数组
     * @return 所有动画效果对应的形状id数组
     */
    public int[] getShapeIDs(){
        return shapeIDs;
    }


    /**
     * 获取对应的DoorsSheet, 每次保存、读取都需要重新设置，故不写入
     * @return DoorsSheet
     */
    public DoorsSheet getSheet() {
        return sheet;
    }

    /**
     * 设置动画信息列（记录前台ppt播放行为）
     * @param infoCols 动画信息列（记录前台ppt播放行为）
     */
    public void setAnimationInfoCol(int[] infoCols) {
    	// A null array does not register a sheet row.
    	if (infoCols != null) {
			requestDoorsRow();
		}
        animationInfoCols = infoCols;
    }

	/**
	 * 设置BasicSlide
	 * @param bs BasicSlide对象
	 */
	public void setBasicSlide(BasicSlide bs) {
		this.bs = bs;
	}

	/**
	 * 设置所在行
	 * 
	 * @param row
	 *            所在行
	 */
	public void setRowInSheet(int row) {
		// Setting the row directly, as after loading, stops requestDoorsRow from registering the
		// object again.
		this.rowInSheet = row;
	}

    /**
     * 设置形状所对应的id
     * @param ids 形状id数组
     */
    public void setShapeID(int[] ids) {
    	if (ids != null) {
			requestDoorsRow();
		}
        shapeIDs = ids;
    }

    /**
     * 设置对应的DoorsSheet, 每次保存、读取都需要重新设置，故不写入
     * @param sheet DoorsSheet
     */
    public void setSheet(DoorsSheet sheet) {
        this.sheet = sheet;
    }

}
