package emo.ss.calc.parser.token;

import java.util.Arrays;

import emo.ss.filter.FormulaUtil;

/**
 * DESC: 数组公式标记 Matrix token(简称MT)
 *
 */
public class MatrixToken extends CToken implements ElementAccess {

	private int initialRows;
	public boolean refFlag;
	public boolean transFlag;

	/**
	 * 当前矩阵的行数.
	 */
	public int nRow;
	/**
	 * 当前矩阵的列数.
	 */
	public short nCol;

	/**
	 * 已设置元素的起始行
	 */
	public int startRow = -1;
	/**
	 * 已设置元素的结束行
	 */
	public int endRow = -1;

	/**
	 * 数组对象数组
	 * 存储数组矩阵中的每个元素 初始值为null
	 */
	public Object[] objList;

	/**
	 * 构造矩阵对象
	 *
	 * @param row
	 *            Matrix矩阵的“行”
	 * @param col
	 *            Matrix矩阵的“列”
	 */
	public MatrixToken(final int row, final int col) {
		// The element array holds row * col slots, all null at first.
		this(row, col, new Object[row * col]);
	}

	/**
	 * 构造矩阵对象
	 *
	 * @param row
	 *            Matrix矩阵的“行”
	 * @param col
	 *            Matrix矩阵的“列”
	 * @param objList
	 *            用于填充数组矩阵的对象数组
	 */
	public MatrixToken(final int row, final int col, final Object[] objList) {
		type = 16;
		nRow = row;
		nCol = (short)col;
		this.objList = objList;
	}

	/**
	 * 定位元素在Matrix矩阵的位置的偏移
	 *
	 * @param row
	 *            元素所在矩阵的“行”
	 * @param col
	 *            元素所在矩阵的“列”
	 * @return 元素所在数组对象数组中的偏移量
	 */
	private int getOffset(final int row, final int col) {
		// Row-major order: with 3 columns, element (2, 1) sits at offset 2 * 3 + 1 = 7. The mask
		// reads nCol as an unsigned 16-bit count.
		return row * (nCol & 0xffff) + col;
	}

	/**
	 * 矩阵范围检查
	 *
	 * @throws IndexOutOfBoundsException
	 *             抛出数组越界异常
	 * @param row
	 *            元素所在矩阵的“行”
	 * @param col
	 *            元素所在矩阵的“列”
	 */
	private void rangeCheck(final int row, final int col) {
		// Columns are compared as unsigned 16-bit, matching getOffset.
		if (row >= nRow || col >= (nCol & 0xffff)) {
			throw new IndexOutOfBoundsException("(" + row + ", " + col + ")");
		}
	}

	public void createMatrix(final int row, final int col) {
		nRow = row;
		nCol = (short) col;
		// Replaces the array outright; startRow and endRow keep their previous values.
		objList = new Object[row * col];
	}

	/**
	 * 重写判断两个对象是否相等的方法
	 *
	 * @param obj
	 *            另一个对象
	 */
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof MatrixToken) {
			final MatrixToken t = (MatrixToken) obj;
			// 比较矩阵的“行”和“列”
			if (t.nRow == nRow && t.nCol == nCol) {
				final int col = 0xffff & nCol;
					// Only reached when both shapes match, so getObject stays within bounds for
					// both matrices.
					for (int i = 0; i < nRow; i++) {
						for (int j = 0; j < col; j++) {
							final Object o1 = getObject(i, j);
							final Object o2 = t.getObject(i, j);
							if (o1 != o2) {
								// 判断Number类型的数据
								if (o1 instanceof Number) {
									// Numbers compare by double value: Integer 1 equals Double
									// 1.0, NaN equals NaN, and 0.0 differs from -0.0 under
									// Double.compare.
									if (!(o2 instanceof Number)
											|| Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue()) != 0) {
										return false;
									}
									continue;
								}
								// 判断String类型的数据
								if (o1 instanceof String) {
									if (!o1.equals(o2)) {
										return false;
									}
									continue;
								}
								// 判断Boolean类型的数据
								if (o1 instanceof Boolean) {
									if (!o1.equals(o2)) {
										return false;
									}
									continue;
								}
								// Any other pair of distinct references, including null against
								// non-null, counts as unequal.
								return false;
							}
						}
					}
					return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public Object getElement(final int i, final int j) {
		return getObject(i, j);
	}



	public int getInitialRows() {
		return initialRows;
	}

	/**
	 * 获取数组范围中指定单元格（i，j）的对象值
	 *
	 * @param row
	 *            元素所在矩阵的“行”
	 * @param col
	 *            元素所在矩阵的“列”
	 * @return 指定单元格对象
	 */
	public Object getObject(final int row, final int col) {
		rangeCheck(row, col);
		final int offset = getOffset(row, col);
		return objList[offset];
	}

	/**
	 * 针对向量设计，获取数组范围内的指定单元格(i，j)的数据，超出范围时返回错误值
	 *
	 * @param row
	 *            向量块元素所在矩阵的“行”
	 * @param col
	 *            向量块元素所在矩阵的“列”
	 * @return 指定单元格对象值
	 */
	public Object getVectorObject(final int row, final int col) {
		int _row = row;
		int _col = col;
		// 只有一行时，总取第0行
		if (nRow == 1) {
			_row = 0;
		}
		// 只有一列时，总取第0列
		if (nCol == 1) {
			_col = 0;
		}
		if (_row < nRow && _col < (0xffff & nCol)) {
			final int offset = getOffset(_row, _col);
			return objList[offset];
		}
		// Positions outside the matrix give an error value instead of throwing.
		return FormulaUtil.errorType9;
	}

	public void reset(final int row, final int col) {
		// setSize must run first; the type then returns to 16 and both flags are cleared.
		setSize(row, col);
		setArrayType(true);
		refFlag = false;
		transFlag = false;
	}

	/**
	 * 设置数组类型
	 *
	 * @param isAt
	 *            为true时类型为16，否则为121
	 */
	public void setArrayType(final boolean isAt) {
		// No other state of the matrix is changed.
		type = isAt ? (short) 16 : (short) 121;
	}

	public void setInitialRows(final int initialRows) {
		this.initialRows = initialRows;
	}

	/**
	 * 设置指定单元格（i，j）的值
	 *
	 * @param row
	 *            元素所在矩阵的 “行”
	 * @param col
	 *            元素所在矩阵的 “列”
	 * @param obj
	 *            填充到指定单元格的对象值
	 */
	public void setObject(int row, final int col, final Object obj) {
		rangeCheck(row, col);
		final int offset = getOffset(row, col);
		objList[offset] = obj;
		// The first write after setSize starts the span at this row, and later writes widen it.
		// Reusing row lets the last line store the larger end.
		if (startRow < 0 || endRow < 0) {
			startRow = row;
		} else {
			startRow = Math.min(startRow, row);
			row = Math.max(endRow, row);
		}
		endRow = row;
	}

	/**
	 * 设置分配数组内存空间的大小
	 *
	 * @param row
	 *            分配数组的行数
	 * @param col
	 *            分配数组的列数
	 */
	public void setSize(final int row, final int col) {
		nRow = row;
		nCol = (short) (0xffff & col);
		// Must be read before the reset below, because it uses the old span.
		final int size = startRow * endRow;
		startRow = -1;
		endRow = -1;
		final int t = row * col;
		// Reallocates when the new cell count exceeds the array length or the product above.
		// Otherwise the old array is reused and its first t cells are cleared.
		if (t > objList.length || t > size) {
			objList = new Object[t];
		} else {
			Arrays.fill(objList, 0, t, null);
		}
	}
}
