/*
 * Entry point that holds the registered PictureParser objects and their IConfig settings, and
 * decodes a named picture into a BufferedImage for a given view size. ImageReadThread calls the
 * five-argument getImage with parse type PictureParser.SCAN_FOR_NORMAL or SCAN_FOR_PREVIEW and its
 * Params crop array.
 */
package emo.commonkit.image;

import com.android.java.awt.Color;
import com.android.java.awt.image.BufferedImage;

import java.util.Iterator;

/*
 * 图片解析服务，管理所有注册到服务上的图片文件解析器
 */


public interface PictureService {

	/**
	 * 获取viewWidth*viewHeight大小的状态图
	 * 
	 * @param variableName
	 * 				需要读取图片的名称
	 * @param viewWidth
	 * 				View的宽度
	 * @param viewHeight
	 * 				View的高度
	 * @return
	 * 				图片的信息浓缩，如果解析失败，返回为null
	 */
	public BufferedImage getImage(String variableName,int viewWidth,int viewHeight, int parseType);

	public BufferedImage getImage(String variableName, int viewWidth, int viewHeight, int parseType, double[] crop);

	/**
	 * 获取图片的元数据，元数据用于当图片未读取成功时的错误显示
	 */
	public IMetedata getMetedata(String variableName);
	
	/**
	 * 挂载配置
	 */
	public void installConfig(IConfig config);
	
	/**
	 * 卸载配置
	 */
	public void uninstallConfig(IConfig config);
	
	/**
	 * 获取指定的parser的配置
	 */
	public IConfig getConfig(PictureParser parser);
	
	/**
	 * 迭代所有的parser
	 */
	public Iterator<PictureParser> iterate();

	/**
	 * 摧毁该service，以重新开始解析服务
	 */
	public void dispose();

	/**
	 * 设置替换颜色
	 */
	public void setChangeColor(Color[] colors);
}
