package doc.model.api;

/**
 * 位置追踪接口
 */
public interface PositionTracker {
    /**
     * 设置开与关
     *
     * @param isTracking true开 false关
     */
    void setTracking(boolean isTracking);

    /**
     * 设置值
     *
     * @param values
     */
    @Deprecated
    void setValues(Object[] values);

    /**
     * 在指定位置设置标记
     *
     * @param id  指定位置
     * @param offset 偏移量
     */
    void setMarkAt(int id, long offset);

    /**
     * 找到指定的标记
     *
     * @param offset
     * @param stayBefore
     * @return
     */
    int findMark(long offset, boolean stayBefore);

    /**
     * 移动标记
     *
     * @param offset
     * @param length
     */
    void moveMark(long offset, long length);

    /**
     * 获得标记的索引值
     *
     * @param id
     * @param stayBefore
     * @param offset
     * @return 标记
     */
    int indexOfMark(int id, boolean stayBefore, long offset);

    /**
     * Deprecated together with setValues. The pair exchanges tracker state as an untyped Object
     * array, so prefer getPosition and setPosition per index. Existing callers still compile but
     * get a deprecation warning.
     */
    @Deprecated
    Object[] getValues();

    /**
     * 获得指定索引处的偏移量
     *
     * @param id 索引
     * @return 偏移量
     */
    long getPosition(int id);

    /**
     * 记录变化
     *
     * @param doc
     * @param offset
     * @param length
     * @param breakType
     * @param flags
     */
    void recordChange(Document2 doc, long offset, long length, int breakType, int flags);

    /**
     * 在指定偏移量插入标记
     *
     * @param id  位置
     * @param offset 偏移量
     */
    void insertMark(int id, long offset);

    /**
     * 记录删除
     *
     * @param doc
     * @param offset
     * @param length
     * @param direction
     * @param flags
     */
    void recordRemoval(Document2 doc, long offset, long length, int direction, int flags);

    /**
     * 移除指定范围内的所有标记
     *
     * @param offset
     * @param length
     */
    void removeMarks(long offset, long length);

    /**
     * 设置指定位置（索引）的偏移量
     *
     * @param id  索引
     * @param offset 偏移量
     */
    void setPosition(int id, long offset);

    /**
     * 设置撤消是否可用
     *
     * @param undo 设置状态
     */
    void setUndo(boolean undo);
}
