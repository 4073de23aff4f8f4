/*
 * Gives a FragmentActivity the same hover wiring. On a tablet-typed device, onCreate attaches a
 * HoverEffect to the decor view using the helper from setHoverEventHelper. Pointer hover and touch
 * events are then copied to it before the usual dispatch, and resume, window focus and destroy are
 * relayed to it. On other devices the effect is created without a view and every hook returns
 * early.
 */
package com.vivo.widget.hover.app;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.core.MultiShadowHelper;
import com.vivo.widget.hover.utils.ReflectionUtils;

public abstract class HoverFragmentActivity extends FragmentActivity implements Window.Callback{

    private boolean isPad;
    protected HoverEffect mHoverEffect;

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if(isPad){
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
                // Only down, move, up and cancel reach the effect; the return value comes from
                // super alone, so the effect cannot consume an event.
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
        String deviceType = ReflectionUtils.getDeviceType();
        isPad = "tablet".equals(deviceType);
        if(isPad){
            // The cast relies on the decor view being a ViewGroup, which holds for standard
            // Android windows.
            mHoverEffect = new HoverEffect((ViewGroup) getWindow().getDecorView());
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
        // Skipped on non-tablet devices, where the effect holds no decor view.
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

    /**
     * Factory hook, called only from onCreate on tablets; by default it passes this activity to a
     * new MultiShadowHelper.
     */
    public HoverEventHelper setHoverEventHelper() {
        return new MultiShadowHelper(this);
    }
}
