/*
 * A horizontally scrolling row of number labels whose starting list depends on the view's resource
 * id name: font sizes, line spacings, or border widths by default. rebuild() turns the list into
 * tappable labels tagged with their values, and markSelected() colours the one equal to the
 * selected value. A tap selects its value and tells the callback, while setSelectedValue selects
 * from code without calling it, first inserting an unknown value in sorted order.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A row of numbers to pick from (font sizes, line spacings or border widths, by the picker's id
 * name). A tap selects a number and tells the callback; setSelectedValue shows a value, adding it
 * to the row when it is not one of the numbers.
 */
public class HorizontalNumberPicker extends HorizontalScrollView {

    public interface Callback {
        void onValueChanged(HorizontalNumberPicker picker, float value);
    }

    private static final float[] FONT_SIZES = {5f, 5.5f, 6.5f, 7.5f, 8f, 9f, 10f, 10.5f, 11f, 12f, 14f, 16f, 18f,
            20f, 22f, 24f, 26f, 28f, 36f, 48f, 72f};
    private static final float[] LINE_SPACES = {1f, 1.15f, 1.5f, 2f, 2.5f, 3f};
    private static final float[] BORDER_WIDTHS = {0.25f, 0.5f, 0.75f, 1f, 1.5f, 2.25f, 3f, 4.5f, 6f};

    /**
     * The single child of the scroll view, holding one label per entry in values.
     */
    private final LinearLayout row;
    private final List<Float> values = new ArrayList<>();
    /**
     * null means no label is highlighted.
     */
    private Float selected;
    private Callback callback;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        for (float v : defaultValues()) {
            values.add(v);
        }
        rebuild();
    }

    private float[] defaultValues() {
        // An empty name falls through every contains check below, so views without an id get
        // border widths.
        String name = "";
        if (getId() != View.NO_ID) {
            try {
                name = getResources().getResourceEntryName(getId());
            } catch (Resources.NotFoundException e) {
                name = "";
            }
        }
        // Matched by substring, so any id name that contains font_size picks the font sizes,
        // checked before line_space.
        if (name.contains("font_size")) {
            return FONT_SIZES;
        }
        if (name.contains("line_space")) {
            return LINE_SPACES;
        }
        return BORDER_WIDTHS;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSelectedValue(float value) {
        // Boxed Float equality; 13 is not among the font sizes, so it is inserted between 12 and
        // 14 and the row is rebuilt.
        if (!values.contains(value)) {
            values.add(value);
            Collections.sort(values);
            rebuild();
        }
        // Selecting from code does not call the callback; only taps do.
        selected = value;
        markSelected();
    }

    public void setSelectedValue(int value) {
        setSelectedValue((float) value);
    }

    public void setSelectedValue(Float value) {
        if (value == null) {
            clearSelectedValue();
        } else {
            setSelectedValue(value.floatValue());
        }
    }

    public void clearSelectedValue() {
        selected = null;
        markSelected();
    }

    public Float getSelectedValue() {
        return selected;
    }

    private void rebuild() {
        row.removeAllViews();
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics()));
        // Each label is tagged with its boxed value so that markSelected can compare tags with
        // selected.
        for (final Float value : values) {
            TextView item = new TextView(getContext());
            item.setText(format(value));
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTag(value);
            item.setOnClickListener(v -> {
                selected = value;
                markSelected();
                if (callback != null) {
                    callback.onValueChanged(this, value);
                }
            });
            row.addView(item);
        }
        // A rebuild creates fresh labels, so the highlight is applied again.
        markSelected();
    }

    private void markSelected() {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // Only a label whose tag equals the selected value is marked; all the others are
            // cleared.
            boolean on = selected != null && selected.equals(child.getTag());
            child.setSelected(on);
            ((TextView) child).setTextColor(on ? Color.BLUE : Color.DKGRAY);
        }
    }

    private static String format(float value) {
        // Whole numbers drop their decimal part, so 12.0 shows as 12, while 10.5 stays 10.5.
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
