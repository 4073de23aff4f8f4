/*
 * Contract for a function that a book registers as a listener. It reports its ID, reacts to
 * FunctionChange events within a compound edit, answers queries about whether it can operate, and
 * can be saved and disposed.
 */
package emo.spreadsheet;

import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.Worksheet;

public interface FunctionHandler {

    Object canOperate(FunctionChange functionChange, boolean flag, int type);

    void checkViewStatus(Worksheet sheet, BasicRange[] arr, int type, int flag);

    void dispose();

    void funChanged(FunctionChange change, ECompoundEdit undo);

    /**
     *
     * @return 注册上的Function的ID
     */
    int getFunID();

    /**
     * 执行保存操作
     */
    void save();
}
