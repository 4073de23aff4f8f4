/*
 * A NumberPicker that restyles its own text field. Each addView overload first passes the child to
 * super and then to setNumberPickerView. That method gives any EditText child a fixed color
 * resource and a 16-unit text size. NumberPicker adds its input field as a child view, so the
 * styling is applied as the field is added and needs no later pass. setDivideColor is a separate
 * call: it uses reflection on NumberPicker's declared fields to replace the divider drawable with
 * a solid color.
 */
package com.syrotro.office_prints.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.syrotro.office_prints.R;

import java.lang.reflect.Field;

public class PagePicker extends NumberPicker {

    public PagePicker(Context context) {
        super(context);
    }

    public PagePicker(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public PagePicker(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Styling runs after super.addView, so the child is already attached when its text is
        // changed.
        setNumberPickerView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        setNumberPickerView(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        setNumberPickerView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        setNumberPickerView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        setNumberPickerView(child);
    }

    /**
     * 设置分割线颜色
     */
    public void setDivideColor(NumberPicker np, int colorId) {
        // Works on whichever NumberPicker is passed as np, not only this one, but it resolves
        // colorId through this view's context. If no field of that name exists, the loop matches
        // nothing and the divider stays as it was. An IllegalAccessException is silently ignored
        // in the same way.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // 查找mSelectionDivider字段设置颜色
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), colorId));
                    pf.set(np, colorDrawable);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    public void setNumberPickerView(View child) {
        // Any child that is not an EditText is left untouched.
        if (child instanceof EditText) {
            EditText et = (EditText) child;
            et.setTextColor(ContextCompat.getColor(getContext(), R.color.color_1e6aab));
            // setTextSize(float) takes scaled-pixel units, so 16 follows the user's font scale.
            et.setTextSize(16);
        }
    }
}
