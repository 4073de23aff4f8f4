package emo.pg.model;

import android.net.Uri;

/**
 * 图像引用
 */
public class ImageRef {
	/**
	 * Uri and size are fixed at construction.
	 */
	private final Uri uri;
	private final float width;
	private final float height;

	/**
	 * The only mutable field; it stays null until setLabel is called.
	 */
	private String label;

	/**
	 * 构造方法
	 * 
	 * @param uri 图片路径
	 * @param w   宽度
	 * @param h   高度
	 */
	public ImageRef(Uri uri, float w, float h) {
		this.uri = uri;
		this.width = w;
		this.height = h;
	}

	/**
	 * 获取图片宽度
	 * 
	 * @return 图片宽度
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * 获取图片高度
	 * 
	 * @return 图片高度
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * 获取图片标签
	 * 
	 * @return 图片标签
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * 获取路径
	 * 
	 * @return 图片路径
	 */
	public Uri getUri() {
		return uri;
	}

	/**
	 * 设置图片标签
	 * 
	 * @param label 图片标签
	 */
	public void setLabel(String label) {
		this.label = label;
	}
}
