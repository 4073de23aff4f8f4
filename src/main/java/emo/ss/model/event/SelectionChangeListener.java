/*
 * Callbacks for control actions and for selection changes, which are reported as two cell corners
 * plus an object and a focus flag.
 */
package emo.ss.model.event;

import android.view.View;

public interface SelectionChangeListener {
	
	/**
	 * 处理控件
	 */
	public void buttonProcessed(Object sheetObject, int type, int actionId);
	
	/**
	 * 选择区域改变
	 */
	public void selectionChanged(View view, int row, int col, int row2, int col2, Object sheetObject, boolean focus);
}
