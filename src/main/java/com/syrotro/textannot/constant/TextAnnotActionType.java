/*
 * How the text-annotation screen was entered: add, edit, or read-only.
 */
package com.syrotro.textannot.constant;

public enum TextAnnotActionType {
    /**
     * 外部进入由它触发
     */
    ENTER_BY_ADD,
    /**
     * 内部自己进入编辑
     */
    ENTER_BY_EDIT,
    /**
     * 正常进入页面只读模式
     */
    NONE,
}
