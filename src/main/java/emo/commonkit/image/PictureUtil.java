/*
 * Gets the picture service through a module class loaded by reflection from a lazily built default
 * config, and exports shape objects into one EMF picture. getPictureService reads
 * "picture-module-class" from getDefaultPictureConfig, then creates and initialises that module
 * once and caches it for later calls.
 */
package emo.commonkit.image;

import com.android.java.awt.geom.Rectangle2D;
import emo.commonkit.image.plugin.emf.writer.EMFWriter;

import com.android.java.awt.Graphics2D;


import app.editor.ShapeObject;

/*
 * 此类主要为了封装获取Service的过程，以提供给其他业务使用 
 */


public class PictureUtil {

	public static PictureService getPictureService(){
		IConfig config = getDefaultPictureConfig();
		
		return getPictureService(config);
	}
	
	/**
	 * 将所有的对象叠加在一起导出为emf图片
	 * @return 导出成功时返回true
	 */
	public static boolean saveObjects(ShapeObject[] objects, String filePath){
		// The canvas is the union of all objects' show bounds, rounded and widened by 2 for a
		// 1-pixel border on each side; bounds 99.6 wide give 100 + 2 = 102. A single object of
		// type 3 gets the exact rounded size instead. Any exception is printed and reported as
		// false.
		int count = objects == null ? 0 : objects.length;
		if(count == 0){
			return false;
		}
		
		try{
			boolean selected = objects[0].isSelected();
			objects[0].setSelected(selected);
			Rectangle2D.Float frect = objects[0].getShowBounds(4);
			objects[0].setSelected(selected);
			for(int i=1;i<objects.length;i++){
				selected = objects[i].isSelected();
				objects[i].setSelected(selected);
				Rectangle2D.union(frect, objects[i].getShowBounds(4), frect);
				objects[i].setSelected(selected);
			}
			
			int width = (int) (frect.getWidth() + 0.5);
			width = (width + 2);
			int height = (int) (frect.getHeight() + 0.5);
			height = (height + 2);
			
			if(count == 1 && objects[0].getObjectType() == 3){
				//对于图片对象，直接使用输出宽高
				width = width - 2;
				height = height - 2;
			}
			
			EMFWriter writer = new EMFWriter(filePath, width, height);
			
			Graphics2D g = writer.getGraphics();
			
			writer.startExport();
			try{
			for(int i=0;i<count;i++){
				frect = objects[i].getShowBounds(4);
				// The offset uses this object's own bounds, so each object is drawn with its
				// top-left at (1, 1) inside the border.
				double dx = 1.0F - frect.x;
				double dy = 1.0F - frect.y;
				objects[i].paint(g, 1.0, 1.0, new com.android.java.awt.geom.Point2D.Double(dx, dy), true, true, false);
			}
			}finally{
				try{
					// The nested finally makes dispose run even when endExport throws.
					writer.endExport();
				}finally{
					writer.dispose();
				}
			}
			
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	private static IPictureModule pictureModule;
	
	private static PictureService getPictureService(IConfig config){
		if(pictureModule == null){
			String className = config.getProperty("picture-module-class");
			try {
				IPictureModule module = (IPictureModule)Class.forName(className).newInstance();
				module.init(config);
				pictureModule = module;
			} catch (Exception e) {
				// A failure to find, create or initialise the module class becomes an Error.
				// pictureModule stays null, so the next call tries again.
				throw new Error("图片模块加载失败");
			}
		}
		
		return pictureModule.getPictureService();
	}
	
	private static IConfig pictureConfig;
	
	public static IConfig getDefaultPictureConfig(){
		if(pictureConfig == null){
			pictureConfig = new BasicConfig();
			pictureConfig.setProperty("picture-module-class", "emo.commonkit.image.DefaultPictureModule");
			pictureConfig.setProperty("picture-service-class", "emo.commonkit.image.DefaultPictureService");
		}
		return pictureConfig;
	}
}
