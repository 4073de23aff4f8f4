/*
 * Run kind; only NORMAL runs are written into appearance streams.
 */
package com.syrotro.textannot.constant;

public enum TextAnnotContentType {

    /**
     * 普通文本(编辑器创建的)
     */
    NORMAL,
    /**
     * 签名
     * 针对外部程序创建的外观流适配处理
     */
    SIGNATURE;
}
