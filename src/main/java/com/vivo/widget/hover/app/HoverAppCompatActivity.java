/*
 * Base activity that, on devices reporting the type "tablet", builds a HoverEffect on the window's
 * decor view and feeds it pointer hover and touch events before normal dispatch, along with
 * resume, window focus and destroy signals. The tablet flag is set once in onCreate and every hook
 * checks it first, so on other devices a view-less HoverEffect exists but receives nothing.
 * Subclasses can override setHoverEventHelper to supply a different helper.
 */
package com.vivo.widget.hover.app;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.core.MultiShadowHelper;
import com.vivo.widget.hover.utils.ReflectionUtils;

public abstract class HoverAppCompatActivity extends AppCompatActivity implements Window.Callback{

    /**
     * Set only in onCreate and false until then, so the dispatch methods skip mHoverEffect even
     * while it is still null.
     */
    private boolean isPad;
    protected HoverEffect mHoverEffect;

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if(isPad){
            // Only events whose source includes the pointer class, such as a mouse or stylus, are
            // forwarded; the action is compared whole, so only these exact values pass, and every
            // event still continues to super so views see it.
            if((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0){
                final int action = event.getAction();
                if(action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE
                        || action == MotionEvent.ACTION_HOVER_EXIT) {
                    mHoverEffect.dispatchHoverEvent(event);
                }
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(isPad){
            if((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0){
                final int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL){
                    mHoverEffect.dispatchTouchEvent(event);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public HoverEffect getHoverEffect(){
        return mHoverEffect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exact, case-sensitive match, so a null or differently cased type leaves isPad false.
        String deviceType = ReflectionUtils.getDeviceType();
        isPad = "tablet".equals(deviceType);
        if(isPad){
            mHoverEffect = new HoverEffect((ViewGroup) getWindow().getDecorView());
            // Called once here, so an override must be able to build its helper while onCreate
            // runs.
            mHoverEffect.setHoverEventHelper(setHoverEventHelper());
        }else{
            mHoverEffect = new HoverEffect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!isPad)
            return;
        mHoverEffect.destroyEffect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isPad)
            return;
        mHoverEffect.updateEffectState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!isPad)
            return;
        mHoverEffect.resetPointer(hasFocus);
    }

    public HoverEventHelper setHoverEventHelper() {
        return new MultiShadowHelper(this);
    }

}
