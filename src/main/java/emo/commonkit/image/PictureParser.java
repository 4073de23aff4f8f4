/*
 * Sets out how one decoder builds a view-sized, optionally cropped BufferedImage from a named
 * picture and gives metadata for error display. parseType takes SCAN_FOR_NORMAL or
 * SCAN_FOR_PREVIEW.
 */
package emo.commonkit.image;

import com.android.java.awt.image.BufferedImage;

/*
 * 图片解析器：解析构建图片内容
 */


public interface PictureParser{

	byte SCAN_FOR_NORMAL = 0;
	
	byte SCAN_FOR_PREVIEW = 1;

	/**
	 * 获取指定variableName大小的预览图
	 */
	BufferedImage getImage(String variableName,int viewWidth,int viewHeight, int parseType, double[] crop);
	
	/**
	 * 获取图片的元数据，元数据用于当图片未读取成功时的错误显示
	 */
	IMetedata getMetedata(String variableName);

	IMetedata getMetedata(byte[] data);

	/**
	 * 释放内存
	 */
	void dispose();

}
