package emo.ss.model.event;

import emo.ss.ctrl.SheetView;
import emo.ss.list.ListObject;

/**
 * 处理工作表对象事件的接口
 *
 */
public interface ButtonEventListener {
	//处理事件动作
	public void handleSheetAction(SheetView sheetView, Object sheetObject, int type,
                                  int row, int col, int actionId, ListObject listObject);
	
	//完成处理事件动作
	public void buttonProcessed(Object sheetObject, int type, int actionId);
}
