package emo.commonobj;

import com.android.java.awt.Color;
import emo.doors.AttributedObject;
import emo.ebeans.Theme;

/**
 * 带样式的对象
 */

public class StyledItem implements AttributedObject {

    /**
     * 构造
     *
     * @param id   唯一标识
     * @param name 标题
     */
    public StyledItem(int id, String name) {
        // Neither value is checked, so a null name is kept as given.
        this.id = id;
        this.name = name;

    }

    /**
     * 获取填充颜色
     *
     * @return 填充颜色
     */
    public Color getFillColor() {
        return fillColor;
    }

    /**
     * 获取文本颜色
     */
    public Color getTextColor() {
        return textColor;
    }

    @Override
    public void dispose() {
        // Only the colours are dropped. Id, name and the lock and hidden flags survive, and
        // afterwards getTextColor returns null rather than the theme default.
        fillColor = null;
        textColor = null;
    }

    /**
     * 是否锁定
     *
     * @return true：锁定，false：不锁定
     */
    public boolean getLocked() {
        return locked;
    }


    /**
     * 获取唯一标识
     *
     * @return 唯一标识
     */
    public int getID() {
        return id;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */

    public String getName() {
        return name;
    }

    /**
     * 是否隐藏
     */
    public boolean getHidden() {
        return hidden;
    }

    /**
     * 设置填充颜色
     *
     * @param fill 填充颜色
     */
    public void setFillColor(Color fill) {
        this.fillColor = fill;
    }

    /***
     * 设置文本颜色
     *
     */
    public void setTextColor(Color color) {
        this.textColor = color;
    }

    /**
     * 锁定/解锁
     *
     * @param lock 锁定/解锁
     */
    public void setLocked(boolean lock) {
        this.locked = lock;
    }


    /**
     * 设置标题
     *
     * @param name 标题
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 隐藏
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    private boolean locked;

    private Color fillColor;

    /**
     * Text colour starts at the theme colour and fill starts null. Callers of getFillColor must
     * handle null until a colour is set.
     */
    private Color textColor = Theme.shadowDark;

    /**
     * 唯一Id
     */
    private int id;
    /**
     * 标题
     */
    private String name;

    /**
     * 是否隐藏
     */
    private boolean hidden;

}
