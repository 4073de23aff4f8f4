package com.vivo.penengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the phone maker's pen engine canvas. The engine draws it natively and is not on this system; the pen SDK creates this
 * view only when the engine is available (never here), and the stand-in draws nothing.
 */
public class VivoCanvasView extends View {

    public VivoCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
