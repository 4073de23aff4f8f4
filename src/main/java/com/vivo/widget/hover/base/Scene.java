package com.vivo.widget.hover.base;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.view.TargetView;

import java.util.List;
import java.util.Map;

/**
 * A screen region that decides when hover effects apply. Defaults: 150 ms moves, target move
 * coefficient 0.05 and hover move coefficient 0.1 per axis.
 */
public abstract class Scene {

    protected long moveDuration = 150;
    protected float targetMoveX = 0.05f;
    protected float targetMoveY = 0.05f;
    protected float hoverMoveX = 0.1f;
    protected float hoverMoveY = 0.1f;

    /**
     * 判断指针是否在这个场景的响应区域内
     * @param x 坐标x
     * @param y 坐标y
     * @return 如果在，则返回true；否则返回false
     */
    public abstract boolean isCursorInRegion(int x, int y, Scene lastEffectScene);

    /**
     * 设置预设范围的矩形列表
     * @param views 与这个范围预设的控件矩形列表传入
     */
    public abstract void setEffectRegion(List<TargetView> views);

    /**
     * By default the map is ignored; only scenes that group regions per view override this.
     */
    public void setEffectSceneAndRegion(Map<View, List<TargetView>> map) {}

    /**
     * 获取预设范围的矩形列表
     */
    public abstract List<Rect> getEffectRegion();

    /**
     * 偏转悬停控件
     * @param currentX 控件中心x坐标
     * @param currentY 控件中心y坐标
     * @param mCursorX 指针x坐标
     * @param mCursorY 指针y坐标
     * @param mView 传入的控件
     * @param targetView 悬停区域对准的target
     * @param hoverView 悬停区域
     */
    public abstract void offsetHoverRegion(int currentX, int currentY, int mCursorX, int mCursorY, Rect mView, TargetView targetView, AbsHoverView hoverView);

    /**
     * 获取当前触发的viewgroup偏移的持续时间
     * @param tView 悬停控件
     * @return 持续时间ms
     */
    public long getCurrentMoveDuration(TargetView tView) {
        // Returns moveDuration, so a value set in the field is used here.
        return moveDuration;
    }

    /**
     * 获取当前触发的scene
     * @param tView 悬停控件
     * @return Scene对象
     */
    public Scene getCurrentScene(TargetView tView) {
        // Null means no sub-scene applies; callers must handle it.
        return null;
    }

    /**
     * 获取当前targetview的移动系数
     */
    public float[] getCurrentTargetMoveCoefficient(TargetView tView) {
        // Returns a new array each call, ordered {x, y}.
        return new float[]{targetMoveX, targetMoveY};
    }

    public long getMoveDuration() {
        return moveDuration;
    }

    public float getTargetMoveX() {
        return targetMoveX;
    }

    public float getTargetMoveY() {
        return targetMoveY;
    }

    public float getHoverMoveX() {
        return hoverMoveX;
    }

    public float getHoverMoveY() {
        return hoverMoveY;
    }
}
