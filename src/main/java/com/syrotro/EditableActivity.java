/*
 * Lets callers ask an activity whether editing is active without knowing its concrete class.
 */
package com.syrotro;

public interface EditableActivity {
    /**
     * 判断当前是否处于编辑状态
     */
    boolean isInEditMode();
}
