package emo.ss.calc.parser.token;

/**
 * 按行列访问元素.
 */
public interface ElementAccess {

	/**
	 * 获取矩阵中的元素.
	 * 
	 * @param row
	 *            元素的行索引
	 * @param col
	 *            元素的列索引
	 * @return 指定元素值
	 */
	Object getElement(int row, int col);
}
