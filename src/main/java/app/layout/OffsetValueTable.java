/*
 * Maps int offsets to float values in two parallel arrays, where count marks how many leading
 * entries are live and lookups assume ascending offsets. Tables come from a static pool through
 * obtain() and go back through recycle(), with the free flag and the block setters used for pool
 * bookkeeping. setData loads entries, shiftOffsets moves them all, and getValueAt reads them back,
 * giving 0 for an absent offset.
 */
package app.layout;

import emo.commonkit.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.Poolable;

/***
 * 这是一个offset与值一一对应的数字表. 数据较多时使用二分法查找, 要求offset按升序存放.
 */
public class OffsetValueTable implements Poolable {
	
	protected static ObjectPool pool = new ObjectPool(512, 256);
	
	private static Poolable sharedInstance;
	
	/**
	 * 缓存的offset数据表.
	 */
	private int[] offsets;
	
	/**
	 * 缓存对应的值.
	 */
	private float[] values;
	
	/**
	 * 数据表中实际数据的个数.
	 */
	private short count;
	
	public OffsetValueTable() {
		allocate();
	}
	
	/**
	 * The shared instance is built on the first call and is passed to every later pool.acquire
	 * call.
	 */
	public static OffsetValueTable obtain() {
		if (sharedInstance == null) {
			sharedInstance = new OffsetValueTable();
		}
		return (OffsetValueTable) pool.acquire(sharedInstance);
	}

	public void shiftOffsets(long shift) {
		for (int i = 0; i < count; i++) {
			// Only the first count entries move; the long sum is narrowed back to int by the
			// compound assignment.
			offsets[i] += shift;
		}
	}

	/**
	 * 初始化数组
	 */
	public void allocate() {
		offsets = new int[5];
		values = new float[5];
	}
	
	/**
	 * 将该数据表复制到另一个表中.
	 * @param dest 目标数据表.
	 */
	protected void copyTo(OffsetValueTable dest) {
		// Up to 5 entries fit the arrays made by allocate() in dest, so new arrays are needed only
		// above that.
		if (count > 5) {
			dest.offsets = new int[count];
			dest.values = new float[count];
		}
		System.arraycopy(offsets, 0, dest.offsets, 0, count);
		System.arraycopy(values, 0, dest.values, 0, count);
		dest.count = count;
	}
	
	public void recycle() {
		// The free flag stops a second recycle; because free starts true, recycling does nothing
		// until the pool has called setFreeFlag(false).
		if (!free) {
			pool.recycle(this);
			free = true;
		}
	}
	
	/**
	 * 返回指定offset所对应的值, 如果该offset不存在, 则返回0.
	 * @param offset 要查找的偏移量.
	 * @return 指定offset所对应的值.
	 */
	public float getValueAt(long offset) {
		// count now holds the last index, so tables of 22 or more entries use the narrowing search
		// below and smaller ones use a linear scan.
		int count = this.count - 1;
		if (count > 20) {
			int center = count / 2;
			int begin = 0;
			while (begin <= count) {
				if (begin == count) {
					if (offset == this.offsets[begin]) {
						return this.values[begin];
					}
					return 0;
				}
				
				if (offset >= this.offsets[begin] && offset <= this.offsets[count]) {
					if (offset == this.offsets[begin]) {
						return this.values[begin];
					} else if (offset == this.offsets[count]) {
						return this.values[count];
					} else if (offset == this.offsets[center]) {
						return this.values[center];
					} else if (offset < this.offsets[center]) {
						count = center;
					} else {
						begin = center;
					}
				} else {
					return 0;
				}
				// Each pass tests both ends and the center, then moves both ends inward by one:
				// with offsets 0..29, looking up 20 gives begin 15, count 28 and center 21, then
				// begin 16, count 20, and offsets[count] matches.
				begin++;
				count--;
				center = (begin + count) / 2;
			}
		} else if (count >= 0) {
			for (int i = 0; i <= count; i++) {
				if (this.offsets[i] == offset) {
					return this.values[i];
				}
			}
		}
		return 0;
	}
	
	/**
	 * 设置数据表的数据信息.
	 * @param ofs offset数组
	 * @param val 对应的值数组
	 * @param cnt 数据个数
	 */
	public void setData(int[] ofs, float[] val, short cnt) {
		// Arrays grow only when cnt exceeds their capacity; stale entries past cnt stay in the
		// array but are never read.
		if (cnt > offsets.length) {
			offsets = new int[cnt];
			values = new float[cnt];
		}
		System.arraycopy(ofs, 0, offsets, 0, cnt);
		System.arraycopy(val, 0, values, 0, cnt);
		count = cnt;
	}

	/**
	 * 复制该数据表.
	 */
	@Override
	public Object getCopy() {
		OffsetValueTable copy = new OffsetValueTable();
		copyTo(copy);
		return copy;
	}
	
	@Override
	public int getIndexInBlock() {
		return indexInBlock;
	}
	
	@Override
	public MemBlock getMemBlock() {
		return memBlock;
	}
	
	
	@Override
	public void setFreeFlag(boolean flag) {
		free = flag;
	}

	
	@Override
	public void setIndexInBlock(int indexInBlock) {
		this.indexInBlock = indexInBlock;
	}

	
	@Override
	public void setMemBlock(MemBlock block) {
		memBlock = block;
	}

	
	private MemBlock memBlock;
	
	private int indexInBlock;
	
	private boolean free = true;
	
	@Override
	public String toString() {
		String str = String.valueOf(count) + "个 [";
		for (int i = 0; i < count; i++) {
			str += "offset=" + String.valueOf(offsets[i]) + " value=" + String.valueOf(values[i]);
			if (i != count - 1) {
				str += "，";
			}
		}
		str += "]";
		return str;
	}
	
}
