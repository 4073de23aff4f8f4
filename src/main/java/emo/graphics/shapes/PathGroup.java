/*
 * Keeps one group of handles (path segments) for a BaseShape, built from the formula text in name
 * and rebuilt only while dirty is true. updateHandles asks HandleUtil for the handles using the
 * shape's start point and size, gives each one its color mode by index, flips them through the
 * shape, and then clears dirty. buildShape then joins every handle's path into one GeneralPath
 * that is reused between calls. So that the first build has what it needs, set name and colorModes
 * before the first updateHandles, and call buildShape only after handles exist.
 */
package emo.graphics.shapes;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeneralPath;

import emo.graphics.function.ShapeHandleUtil;

/**
 * 形状的一组路径及其颜色模式
 */
public class PathGroup implements Cloneable {

	/** 当前路径的名称（公式） */
	String name;

	/** 控制点数组，下标从0开始 */
	Handle[] handles;

	/** 颜色模式 */
	int[] colorModes;

	/** 所有分段路径 */
	GeneralPath cachedShape;

	/** 初始默认需要构造并分析 */
	boolean dirty = true;

	/**
	 * 设置各段路径，并按顺序赋予颜色模式
	 * 
	 * @param h
	 *            各段路径
	 */
	private void setHandles(Handle[] h) {
		// Modes are given out by index, and only while both arrays have an entry. With 3 handles
		// and 2 modes, handle 2 keeps whatever colorMode it already had.
		handles = h;
		if (h != null) {
			int len = h.length;
			int colorLength = colorModes != null ? colorModes.length : 0;
			for (int j = 0; j < len; j++) {
				if (j < colorLength) {
					handles[j].colorMode = colorModes[j];
				}
			}
		}
	}

	/**
	 * 返回更新后的各段路径
	 * 
	 * @param shape
	 *            对应形状
	 * 
	 * @return 各段路径
	 */
	Handle[] getHandles(BaseShape shape) {
		// The handles are rebuilt only while dirty is set. Otherwise the array from the last build
		// comes back unchanged.
		updateHandles(shape);
		return handles;
	}

	/**
	 * 分析出所有路径并存入一个形状中
	 * 
	 * @return 分析出来的所有路径的组合
	 */
	GeneralPath buildShape() {
		// The path object is reused. Calling reset drops the segments from the previous build, so
		// repeated calls do not pile up copies.
		if (cachedShape == null) {
			cachedShape = new GeneralPath();
		} else {
			cachedShape.reset();
		}
		int length = handles.length;
		for (int i = 0; i < length; i++) {
			// Passing false means no connecting line is drawn, so each handle's path stays a
			// separate subpath.
			cachedShape.append(handles[i].getPath(), false);
		}
		return cachedShape;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone is shallow, so the copy shares the name and colorModes objects.
			PathGroup shape = (PathGroup) super.clone();
			// Clearing handles and the cached path, and setting dirty, makes the copy rebuild its
			// own handles against whichever shape it is used with.
			shape.handles = null;
			shape.cachedShape = null;
			shape.dirty = true;
			return shape;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * 更新控制点
	 * 
	 * @param shape
	 *            对应形状
	 */
	void updateHandles(BaseShape shape) {
		if (dirty) {
			// The current handles array is passed in along with the formula name and the shape's
			// start point and size. The result then has color modes applied.
			setHandles(HandleUtil.getInstance().createHandles(shape, name, shape.getStartX(), shape.getStartY(), shape.width, shape.height, handles));
			shape.flipSwitchShape(handles);
			// Only the initial value and clone set dirty back to true in this class, so later
			// calls reuse these handles.
			dirty = false;
		}
	}

	/**
	 * 销毁
	 */
	void dispose() {
		handles = null;
		name = null;
		colorModes = null;
		if (cachedShape != null) {
			cachedShape.reset();
			cachedShape = null;
		}
	}

	/**
	 * 解析颜色属性，用于绘制转折路径
	 * 
	 * @param str
	 *            以';'分隔的颜色属性值
	 */
	void parseColorModes(String str) {
		String[] s1 = ShapeHandleUtil.splitByChar(str, ';');
		int len = s1.length;
		colorModes = new int[len];
		for (int i = 0; i < len; i++) {
			int value = 0;
			try {
				// A "lighten" token whose number equals 153 gives mode 1, and any other number
				// gives 2. For "darken" the results are 3 and 4. Other tokens give 0, and so does
				// any token that makes parsing throw.
				if (s1[i].startsWith("lighten")) {
					value = HandleUtil.parseInt(s1[i], "lighten".length(), -1) == 153 ? 1 : 2;
				} else if (s1[i].startsWith("darken")) {
					value = HandleUtil.parseInt(s1[i], "darken".length(), -1) == 153 ? 3 : 4;
				}
				colorModes[i] = value;
			} catch (Exception e) {
				colorModes[i] = 0;
			}
		}
	}

	/**
	 * 设置路径名称（公式）
	 * 
	 * @param s
	 *            路径名称
	 */
	void setName(String s) {
		name = s;
	}

	/**
	 * 对所有路径应用变换
	 * 
	 * @param t
	 *            仿射变换
	 */
	void transformHandles(AffineTransform t) {
		if (handles != null) {
			for (int i = handles.length - 1; i >= 0; i--) {
				handles[i].path.transform(t);
			}
		}
	}
}
