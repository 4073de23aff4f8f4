package doc.model.api;

/**
 * 区域控制器
 */
public interface AreaDirector {

    /**
     * 根据指定的范围获取元素列表
     *
     * @param stOffs 起始偏移地址
     * @param endOff 结束偏移地址
     * @return Element2 数组
     */
    Element2[] getAreas(long stOffs, long endOff);

    /**
     * 获得指定索引的元素
     *
     * @param index 指定Index
     * @return 指定索引的元素
     */
    Element2 getArea(int index);

    /**
     * 获得指定位置处的元素
     *
     * @param Offset 指定偏移量
     * @return 指定位置处的元素
     */
    Element2 getAreaAt(long Offset);

    /**
     * 获得总数
     *
     * @return 总数
     */
    int getAreaCount();

    /**
     * 获得指定位置的元素Index
     *
     * @param Offset
     * @return 指定位置的元素Index
     */
    int getAreaIndex(long Offset);

    /**
     * 更新指定范围元素
     *
     * @param offset 位置偏移量
     * @param len    偏移长度
     */
    void updateArea(long offset, long len);


    /**
     * 移除指定范围的元素
     *
     * @param offset
     * @param len
     */
    void remove(long offset, long len);
}
