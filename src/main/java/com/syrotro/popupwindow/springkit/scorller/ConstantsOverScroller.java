/*
 * Holds tuning numbers for fling and flywheel scrolling: velocity limits, a 700 ms interval, a
 * rest threshold, two acceleration rates and six step counts. Most values appear twice, as a final
 * constant and as a non-final S_ field with the same starting value, so code in this package can
 * change the S_ copy while the final one keeps the default.
 */
package com.syrotro.popupwindow.springkit.scorller;

public class ConstantsOverScroller {

    //单位是ms
    static final long   FLYWHEEL_MAX_INTERVAL       = 700;
    // fling动画需要的最小的初速度
    static final int    MIN_PHYSICAL_FLING_VELOCITY = 1200;
    // fling动画需要的最大的初速度
    static final int    FLING_MAX_VELOCITY          = 180000;
    //摩擦力对应的最大初速度
    static       int    S_MAX_FLING_VELOCITY        = 180000;
    // 旧的初速度的下限
    static final int    FLYWHEEL_MIN_OLDVELOCITY    = 2300;
    //新的初速度的下限
    static final int    FLYWHEEL_MIN_NEWVELOCITY    = 12000;
    //暂停条件 速度滑动阈值
    static final int    REST_THRESHOLD_VELOCITY     = 25;

    static long S_MAX_FLYWHEEL_INTERVAL    = 700;
    static int  S_MIN_FLYWHEEL_OLDVELOCITY = 2300;
    static int  S_MIN_FLYWHEEL_NEWVELOCITY = 12000;
    static int  S_REST_THRESHOLD_VELOCITY  = 25;

    // 初始非线性阶段阈值
    static final float ACCELERATE_FIRST_RATE    = 1.5f;
    //2次非线性阶段阈值
    static final float ACCELERATE_SECOND_RATE   = 2f;
    static       float S_ACCELERATE_FIRST_RATE  = 1.5f;
    static       float S_ACCELERATE_SECOND_RATE = 2f;


    /**
     * Six consecutive counts, 8 through 13; unlike the other S_ fields, these are final.
     */
    static final int S_ACCELERATE_FIRST_COUNT  = 8;
    static final int S_ACCELERATE_SECOND_COUNT = 9;
    static final int S_ACCELERATE_THIRD_COUNT  = 10;
    static final int S_ACCELERATE_FOURTH_COUNT = 11;
    static final int S_ACCELERATE_FIFTH_COUNT  = 12;
    static final int S_ACCELERATE_SIXTH_COUNT  = 13;
}
