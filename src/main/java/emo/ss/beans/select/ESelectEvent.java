/*
 * Selection-change event carrying a bit-flag type, an eight-slot rectangle array and the current
 * range list. initEvent refills all three. Slots 0-3 hold an original rectangle and slots 4-7 a
 * terminal one, and -1 in slot 0 or 4 marks that rectangle as absent. Before storing, initEvent
 * may merge the two rectangles or drop one of them.
 */
package emo.ss.beans.select;

import emo.commonkit.SheetUtils;

import java.util.EventObject;
import java.util.Vector;

public class ESelectEvent extends EventObject {

    /**
     * These are bit flags: SelectionModel ORs RANGE with a caller-supplied type, so a stored type
     * can carry more than one bit.
     */
    public final static int ANCHOR = 0x1;
    public final static int RANGE = 0x2;
    public final static int CLEAR = 0x4;
    public final static int STOP = 0x8;

    /**
     * type：表示事件类型
     */
    private int type;
    /**
     * selectRect:[orinRowIdx, orinColIdx, orinRowCnt, orinColCnt,
     * termRowIdx, termColIdx, termRowCnt, termColCnt]
     * <p>
     * 如果不存在初始矩形或终止矩形，对应的rowIdx赋为-1
     */
    private int[] selectRect = new int[8];
    /**
     * selectVector是一个向量，存储当前选中的区域
     */
    private Vector vector;

    public ESelectEvent(Object source) {
        super(source);
    }

    public int[] getSelectRect() {
        return selectRect;
    }

    public Vector getSelectVector() {
        return vector;
    }

    public int getType() {
        return type;
    }

    /**
     * 初始化事件
     *
     * @param type   --- 事件类型
     * @param newRect--- 选择区域矩形
     * @param vector --- 如果区域选择，区域集合的向量
     */
    public void initEvent(int type, int[] newRect, Vector vector) {
        // When newRect is null, the existing array is kept and both rectangles are marked absent;
        // its other slots keep their old values.
        if (selectRect == null || newRect == null) {
            selectRect[0] = -1;
            selectRect[4] = -1;
        }
        else {
            // The caller's array is adopted, not copied. SelectionModel passes this event's own
            // array back, so the adjustments below write into it.
            selectRect = newRect;
            if (selectRect[0] != -1 && selectRect[4] != -1) {
                /*
                 * 初始矩形与终结矩形相交时合并。
                 */
                if (this.type == CLEAR && SheetUtils.intersects(selectRect[0], selectRect[1], selectRect[2], selectRect[3],
                        selectRect[4], selectRect[5], selectRect[6], selectRect[7])) {
                    int[] rect = SheetUtils.unionRectBounds(selectRect[0], selectRect[1], selectRect[2], selectRect[3],
                            selectRect[4], selectRect[5], selectRect[6], selectRect[7]);
                    selectRect[4] = -1;
                    selectRect[0] = rect[0];
                    selectRect[1] = rect[1];
                    selectRect[2] = rect[2];
                    selectRect[3] = rect[3];
                }
                else if (vector != null && vector.size() > 1) {
                    if (SheetUtils.containsRect(selectRect[0], selectRect[1], selectRect[2], selectRect[3],
                            selectRect[4], selectRect[5], selectRect[6], selectRect[7])) {
                        selectRect[0] = -1;
                    }
                    else if (SheetUtils.containsRect(selectRect[4], selectRect[5], selectRect[6],
                            selectRect[7], selectRect[0], selectRect[1], selectRect[2], selectRect[3])) {
                        selectRect[4] = -1;
                    }
                }
            }
        }
        this.type = type;
        this.vector = vector;
    }
}
