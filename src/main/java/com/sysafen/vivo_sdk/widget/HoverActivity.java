/*
 * A base activity that builds one HoverEffect over its window's decor view in onCreate and
 * registers it with HoverEffectManager. It feeds that effect the pointer-source hover and touch
 * events, refreshes it in onResume, and destroys it in onDestroy. Subclasses can change the event
 * helper by overriding setHoverEventHelper, which onCreate calls.
 */
package com.sysafen.vivo_sdk.widget;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.core.MultiShadowHelper;

/**
 * 通用Activity，负责调用HoverEffect基础悬浮效果的初始化、生命周期
 * 同时增加一些Vivo跟随悬浮效果的回调处理
 */
public class HoverActivity extends AppCompatActivity implements Window.Callback{
    /**
     * Assigned in onCreate. The dispatch and lifecycle methods below use it without null checks,
     * so they rely on onCreate having run first.
     */
    protected HoverEffect mHoverEffect;

    /**
     * 处理鼠标悬浮事件
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        try {
            // Only events whose source includes the pointer class are forwarded, such as mouse,
            // stylus or touchscreen. Hover events from other sources reach the normal dispatch
            // only.
            if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE || action == MotionEvent.ACTION_HOVER_EXIT) {
                    mHoverEffect.dispatchHoverEvent(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int action = event.getAction();
            // getAction is compared unmasked, so only these four single-pointer actions match.
            // Multi-pointer down and up actions are not forwarded to the effect.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHoverEffect.dispatchTouchEvent(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public HoverEffect getHoverEffect() {
        return mHoverEffect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) this.getWindow().getDecorView();
        // The effect covers the whole decor view, so it can react to hovers anywhere in the
        // window.
        mHoverEffect = new HoverEffect(viewGroup);
        // setHoverEventHelper is invoked here, during onCreate, so an override must not depend on
        // state that the subclass initializes later.
        mHoverEffect.setHoverEventHelper(setHoverEventHelper());

        HoverEffectManager.initialize(mHoverEffect);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. The effect is not used again after this call.
        mHoverEffect.destroyEffect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mHoverEffect.updateEffectState();
    }

    public HoverEventHelper setHoverEventHelper(){
        return new MultiShadowHelper(this);
    }
}
