/*
 * Outline-grouping event whose int type names the action, one of the constants below.
 */
package emo.ss.model.event;

import java.util.EventObject;

public class GroupEvent extends EventObject
{
    /**
     * 添加分组
     */
    public final static int ADD = 0;
    
    /**
     * 移除分组
     */
    public final static int CLEAR_RANGE = 1;
    
    /**
     * 单击隐藏细节按钮
     */
    public final static int HIDE_LEVEL_DETAIL = 3;
    
    /**
     * 单击隐藏符号
     */
    public final static int HIDE_SINGLE_DETAIL = 4;
    
    /**
     * 分级显示设置发生改变
     */
    public final static int SETTING_CHANGED = 5;
    
    /**
     * 移除分组
     */
    public final static int REDUCE = 6;
    
    /**
     * 菜单指向隐藏
     */
    public final static int MENU_HIDE = 7;
    
    /**
     * 菜单指向显示
     */
    public final static int MENU_SHOW = 8;
    
    /**
     * Set only through the constructor, with no range check, so any int is stored and returned as
     * given.
     */
    private int type;
    /**
     * Leaves type at its default 0, the same value as ADD.
     */
    public GroupEvent(Object source) {
        super(source);
    }
    
    public GroupEvent(Object source , int type) {
        super(source);
        this.type = type;
    }
    
    public int getType() {
        return type;
    }
}
