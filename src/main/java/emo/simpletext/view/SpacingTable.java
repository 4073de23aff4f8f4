/*
 * Records, per line offset, a spacing value (ascent) and an empty-line adjustment (descent) in
 * parallel arrays, for justification and compression. Only the first count entries are valid. add
 * overwrites an existing offset or appends, and adjust then spreads the remaining amount over the
 * entries and flags them. getOffsets and getAscents return the backing arrays, which can be longer
 * than count.
 */
package emo.simpletext.view;

/**
 * 空白压缩表，记录一个段落中所需压缩的空白和每段空行所需调整的值，支持两端对齐与压缩调整
 *
 */
public class SpacingTable {
	
	/**
	 * 空白所在的偏移
	 */
	protected int[] offsets;
	/**
	 * 空白大小，负数表示压缩空白
	 */
	protected float[] ascents;
	/**
	 * 空行调整
	 */
	protected float[] descents;
	/**
	 * 两端对齐调节标识
	 */
	protected boolean[] flags;
	/**
	 * 所记录的数目
	 */
	protected short count;
	/**
	 * 创建一个空表
	 */
	public SpacingTable() {
		offsets = new  int[10];
		ascents = new float[10];
		descents = new float[10];
		flags = new boolean[10];
	}
	
	/**
	 * 添加值，如果偏移已存在，则覆盖之
	 * @param offset
	 * @param value
	 */
	public void add(long offset, float value, float val2) {
		// Overwriting keeps the entry's existing flag; note that value goes to descents and val2
		// to ascents.
		int i = indexOf(offset);
		if(i >= 0) {
			offsets[i] = (int)offset;
			descents[i] = value;
			ascents[i] = val2;
			return;
		}
		// All four arrays grow together by 5 slots, so indexes stay aligned.
		if(count >= offsets.length) {
			int[] old = offsets;
			offsets = new int[old.length + 5];
			System.arraycopy(old, 0, offsets, 0, count);
			float[] fold = ascents;
			ascents = new float[fold.length + 5];
			System.arraycopy(fold, 0, ascents, 0, count);
			fold = descents;
			descents = new float[fold.length + 5];
			System.arraycopy(fold, 0, descents, 0, count);
			boolean[] bold = flags;
			flags = new boolean[bold.length + 5];
			System.arraycopy(bold, 0, flags, 0, count);
		}
		offsets[count] = (int)offset;
		descents[count] = value;
		ascents[count] = val2;
		count ++;
	}
	
	/**
	 * 处理两端对齐空白扩放与空行扩放
	 * @param size
	 * @param namtocha
	 */
	public void adjust(float size, float namtocha) {
		for(int i = 0; i < count; i ++) {
			if(ascents[i] < 0) {
				// Example: ascent -4, size 8, namtocha 2 gives descent (-2 / 8) × 2 = -0.5 and
				// ascent -3.5.
				descents[i] = ((ascents[i] / 2) / size) * namtocha;
				ascents[i] -= descents[i];
				flags[i] = true;
			} else if((descents[i]/2 - ascents[i]) > 0){
				// Positive gaps grow the ascent by the size-scaled share of half the descent minus
				// the ascent.
				ascents[i] = ascents[i] + ((descents[i]/2 - ascents[i])/size) * namtocha;
				flags[i] = true;
			}
		}
	}
	
	/**
	 * 恢复两端空白扩放与空行扩放
	 * @param start
	 */
	public void removeFrom(long start) {
		// Entries at or past start are zeroed in place, and count drops once per zeroed entry
		// without moving later entries.
		for(short i = 0, j = count; i < j; i ++) {
			if(offsets[i] >= start) {
				offsets[i] = 0;
				ascents[i] = 0;
				descents[i] = 0;
				flags[i] = false;
				count --;
			}
		}
	}
	
	/**
	 * 清除不超过指定偏移的空行调整，记录数截至最后一个保留项
	 * @param start
	 */
	public void compact(long start) {
		short j = count;
		count = 0;
		for(short i = 0; i < j; i ++) {
			// Only pure empty-line adjustments at or before start are cleared; count ends just
			// past the last entry kept.
			if(offsets[i] <= start && descents[i] != 0 && ascents[i] == 0) {
				offsets[i] = 0;
				ascents[i] = 0;
				descents[i] = 0;
				flags[i] = false;
			} else {
				count = (short)(i + 1);
			}
		}
	}
	
	/**
	 * 释放空间
	 */
	public void release() {
		offsets = null;
		ascents = null;
		descents = null;
		flags = null;
	}
	
	/**
	 * 获取需要调整的大小,可以为负数
	 * @param start
	 */
	public float getDelta(long start, float height) {
		int i = indexOf(start);
		if(i >= 0) {
			// Compressed entries return height minus ascent, other entries descent minus ascent,
			// and unknown offsets height unchanged.
			return (ascents[i] < 0 ? height : descents[i]) - ascents[i];
		}
		return height;
	}
	
	/**
	 * 返回空白所在行偏移集合，包括空行
	 * @return
	 */
	public int[] getOffsets() {
		return offsets;
	}
	
	public float getAscentAt(long i) {
		for (int k = 0; k < count; k++) {
			if (offsets[k] == i) {
				return ascents[k];
			}
		}
		return 0f;
	}
	
	/**
	 * 返回空白大小集合
	 * @return
	 */
	public float[] getAscents() {
		return ascents;
	}
	
	/**
	 * 获取所有空白大小
	 * @return
	 */
	public float totalSpacing() {
		float sum = 0;
		for(int i = 0; i < count; i ++) {
			if(ascents[i] < 0) { //压缩空白处理
				// Compressed entries count half their magnitude, and others half the descent minus
				// the ascent, matching adjust.
				sum += Math.abs(ascents[i]) / 2;
			} else {
				sum += descents[i] / 2 - ascents[i];
			}
		}
		return sum;
	}
	
	/**
	 * 获取两端调整的空白大小
	 * @param start
	 * @param end
	 * @return
	 */
	public float sumFlagged(long start, long end) {
		float sum = 0;
		for(int i = 0; i < count; i ++) {
			if(offsets[i] >= start && offsets[i] < end && flags[i]) {
				// Sums entries in [start, end) that adjust flagged.
				sum += ascents[i] < 0 ? Math.abs(descents[i]) : ascents[i];
			}
		}
		return sum;
	}
	
	/**
	 * 当前所记录数目
	 * @return
	 */
	public short size() {
		return count;
	}
	
	/**
	 * 查找偏移的位置，未找到返回-1
	 * @param offset
	 * @return int
	 */
	public int indexOf(long offset) {
		for (int i = 0; i < count; i++) {
			if (offsets[i] == offset) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 是否调整过空白与空行
	 * @return boolean
	 */
	public boolean hasSpacing() {
		if(count == 0) return false;
		for (int i = 0; i < count; i++) {
			if (ascents[i] != 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 重置，恢复压缩
	 */
	public void reset() {
		for (int i = 0; i < count; i++) {
			offsets[i] = 0;
			ascents[i] = 0;
			descents[i] = 0;
			flags[i] = false;
		}
		count = 0;
	}

}
