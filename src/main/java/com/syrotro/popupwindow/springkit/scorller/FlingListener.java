/*
 * Single-method callback; implementers supply continueToSpringBack, which takes no arguments.
 */
package com.syrotro.popupwindow.springkit.scorller;

public interface FlingListener {
    /**
     * 这里继续进行弹簧动画的效果
     */
    void continueToSpringBack();
}
