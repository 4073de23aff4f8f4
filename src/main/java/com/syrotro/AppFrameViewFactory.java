/*
 * Wraps a LayoutInflater.Factory and a Factory2, passing each view-creation request to the
 * matching inner factory. Every non-null view that a factory returns is reported to a Callback.
 * The four-argument overload uses factory2 and passes on the real parent. The three-argument
 * overload uses factory and gives the callback a null parent. The static createView is separate:
 * it builds three custom widgets by their fully-qualified class name, and the instance methods
 * don't call it.
 */
package com.syrotro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.ui.widget.EditTextNoEmoji;
import com.syrotro.ui.widget.LineTextView;

public class AppFrameViewFactory implements LayoutInflater.Factory2 {

    /**
     * Any argument may be null: a null factory makes its onCreateView return null, and a null
     * callback just skips notification.
     */
    public AppFrameViewFactory(LayoutInflater.Factory factory, LayoutInflater.Factory2 factory2, Callback callback){
        this.factory = factory;
        this.factory2 = factory2;
        this.callback = callback;
    }

    private final LayoutInflater.Factory factory;
    private final LayoutInflater.Factory2 factory2;
    private final Callback callback;

    /**
     * Matches against getName(), so only fully-qualified tags work, such as
     * "com.syrotro.ui.widget.LineTextView"; a short tag or any other class gives null, so the
     * caller must fall back to another way of creating the view.
     */
    public static View createView(@Nullable View parent, @NonNull String name,
                                  @NonNull Context context,
                                  @NonNull AttributeSet attrs){
        View view = null;
        if(TextViewWithWeight.class.getName().equals(name)){
            view = new TextViewWithWeight(context, attrs);
        }else if (EditTextNoEmoji.class.getName().equals(name)) {
            view = new EditTextNoEmoji(context, attrs);
        }else if (LineTextView.class.getName().equals(name)) {
            view = new LineTextView(context, attrs);
        }
        return view;
    }


    @Nullable
    @Override
    public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        // A null result tells LayoutInflater the tag wasn't handled, so the inflater creates the
        // view itself, and the callback never sees that view.
        View view = null;
        if(factory2 != null){
            view = factory2.onCreateView(parent, name, context, attrs);
        }

        if(view != null && callback != null){
            callback.onViewCreated(parent, name, context, attrs, view);
        }

        return view;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        // The Factory interface provides no parent, so the callback receives null for it.
        View view = null;
        if(factory != null){
            view = factory.onCreateView(name, context, attrs);
        }

        if(view != null && callback != null){
            callback.onViewCreated(null, name, context, attrs, view);
        }

        return view;
    }

    /**
     * Called synchronously inside onCreateView with the inflater's own name, context and attrs
     * plus the created view; parent is null on the three-argument path.
     */
    public interface Callback{
        void onViewCreated(@Nullable View parent, @NonNull String name,
                                    @NonNull Context context,
                                    @NonNull AttributeSet attrs,
                                    @NonNull View view);
    }

}
