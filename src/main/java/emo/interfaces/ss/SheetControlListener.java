package emo.interfaces.ss;

import emo.ss.ctrl.SheetView;

/**
 * 能够监听对表格的控制操作
 *
 */
public interface SheetControlListener {
	/**
	 * 生效
	 */
	void setEnabled(boolean enabled);
	 /**
	  * 控制操作
	  * @param sheetView 事件所属的视窗
	  * @param type 控制类型
	  * @param index 事件目标
	  */
	void onControlAction(SheetView sheetView, int type, int index);
	 /**编辑操作*/
	boolean checkEdit(Worksheet sid, int type, int keyCode, Object oldLink);
}
