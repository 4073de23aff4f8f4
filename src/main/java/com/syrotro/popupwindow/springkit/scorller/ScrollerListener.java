package com.syrotro.popupwindow.springkit.scorller;

// 这个类是提供给动画一个位置移动变化，时刻广播这个变化，没有动画执行的时候不监听
public interface ScrollerListener {
    // 对应这个动画的停止
    void stop();

    // 对应这个动画的过程
    void update();
}
