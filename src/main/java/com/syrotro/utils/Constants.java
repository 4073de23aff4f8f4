/*
 * Holds shared constants: integer codes 1 and 0, plus one text phrase.
 */
package com.syrotro.utils;

/**
 * @Type Constants
 * @Desc : 常量值
 */
public class Constants {
    public static final int OK = 1;
    public static final int CANCEL = 0;
    public static final String START_FROM = "start from";
}
