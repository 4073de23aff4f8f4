/*
 * Returns a view's chart geometry as a float rectangle by delegating to
 * ChartUtils.getMediatorGeometry.
 */
package app.chart.view;

import app.editor.EditHandler;

import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.ChartUtils;

/**
 * 此类用于获取图表对象的几何信息。
 */
public class ChartGeometry {
	
	/**
	 * 根据视图获取图表对象的几何信息。
	 */
    public static Rectangle2D.Float getShapeInfo(EditHandler iView) {
    	return ChartUtils.getMediatorGeometry(iView);
    }
    
	
}
