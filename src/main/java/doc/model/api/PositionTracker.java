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
     * @param paramArrayOfObject
     */
    @Deprecated
    void setValues(Object[] paramArrayOfObject);

    /**
     * 在指定位置设置标记
     *
     * @param paramInt  指定位置
     * @param paramLong 偏移量
     */
    void setMarkAt(int paramInt, long paramLong);

    /**
     * 找到指定的标记
     *
     * @param paramLong
     * @param paramBoolean
     * @return
     */
    int findMark(long paramLong, boolean paramBoolean);

    /**
     * 移动标记
     *
     * @param paramLong1
     * @param paramLong2
     */
    void moveMark(long paramLong1, long paramLong2);

    /**
     * 获得标记的索引值
     *
     * @param paramInt1
     * @param paramBoolean
     * @param paramLong
     * @return 标记
     */
    int indexOfMark(int paramInt1, boolean paramBoolean, long paramLong);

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
     * @param paramInt 索引
     * @return 偏移量
     */
    long getPosition(int paramInt);

    /**
     * 记录变化
     *
     * @param paramDocument2
     * @param paramLong1
     * @param paramLong2
     * @param breakType
     * @param paramInt1
     */
    void recordChange(Document2 paramDocument2, long paramLong1, long paramLong2, int breakType, int paramInt1);

    /**
     * 在指定偏移量插入标记
     *
     * @param paramInt  位置
     * @param paramLong 偏移量
     */
    void insertMark(int paramInt, long paramLong);

    /**
     * 记录删除
     *
     * @param paramDocument2
     * @param paramLong1
     * @param paramLong2
     * @param direction
     * @param paramInt1
     */
    void recordRemoval(Document2 paramDocument2, long paramLong1, long paramLong2, int direction, int paramInt1);

    /**
     * 移除指定范围内的所有标记
     *
     * @param paramLong1
     * @param paramLong2
     */
    void removeMarks(long paramLong1, long paramLong2);

    /**
     * 设置指定位置（索引）的偏移量
     *
     * @param paramInt  索引
     * @param paramLong 偏移量
     */
    void setPosition(int paramInt, long paramLong);

    /**
     * 设置撤消是否可用
     *
     * @param paramBoolean 设置状态
     */
    void setUndo(boolean paramBoolean);
}
