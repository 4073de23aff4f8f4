package doc.model.api;

import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;

/**
 * Undo管理器
 */
public interface UndoManager extends UndoListener {
    /**
     * 是否可以重做
     *
     * @return true 可以
     */
    boolean canRedo();

    /**
     * 是否可以Undo
     *
     * @return true 可以
     */
    boolean canUndo();

    /**
     * 清除活动编辑
     */
    void clearActiveEdit();


    /**
     * 多个Undo
     *
     * @param size
     */
    boolean compoundUndo(int size);

    /**
     * 删除活动编辑
     */
    void deleteActiveEdit();


    /**
     * 创建断点
     */
    void editBreak();


    /**
     * 结束收集编辑
     *
     * @param index 索引
     * @return ECompoundEdit编辑对象
     */
    ECompoundEdit endCollectEdit(int index);


    /**
     * 触发UndoEdit2动作
     *
     * @param edit
     * @param str
     */
    @Deprecated
    void fireUndoEdit(ECompoundEdit edit, String str);


    /**
     * 获取活动Undo编辑
     *
     * @return UndoEdit2对象
     */
    UndoEdit2 getActiveUndoEdit();


    /**
     * 通过索引获取撤销列表中的UndoEdit2对象
     *
     * @param index
     * @return
     */
    UndoEdit2 getUndoList(int index);

    /**
     * 获取撤销列表大小
     *
     * @return
     */
    int getUndoListSize();

    /**
     * 获取可撤销名称
     *
     * @return
     */
    String getUndoPresentationName();


    /**
     * 初始化活动编辑
     *
     * @param edit
     */
    void initActiveEdit(ECompoundEdit edit);

    /**
     * 重做
     *
     * @return
     */
    boolean redo();

    /**
     * Pairs with endCollectEdit, which takes an int index and returns the collected ECompoundEdit.
     * Call this before the matching end call.
     */
    public void startCollectEdit(int index);


    /**
     * 撤销
     *
     * @return true 可以，false 不可以
     */
    boolean undo();
}
