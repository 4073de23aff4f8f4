/*
 * A previous/next page button: a RelativeLayout that inflates a layout holding one image button.
 * The direction attribute from the PGPlayIsfLeftRightBtnView styleable picks its side. "right"
 * turns the icon 180 degrees; any other value, or no attribute, keeps the default "left"
 * orientation.
 */
package emo.pg.animatic;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.syrotro.office.base.R;

import emo.main.MainTool;
import emo.main.Utils;

public class PageNavButton extends RelativeLayout {
    AppCompatImageButton button;

    public PageNavButton(Context context) {
        this(context, null);
    }

    public PageNavButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageNavButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String location = "left";
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PGPlayIsfLeftRightBtnView);
            int n = typedArray.getIndexCount();
            for (int i = 0; i < n; i++) {
                int index = typedArray.getIndex(i);
                if (index == R.styleable.PGPlayIsfLeftRightBtnView_direction) {
                    location = typedArray.getString(index);
                }
            }
            // Recycled once the single attribute has been read, since the TypedArray is not used
            // after this.
            typedArray.recycle();
        }
        View view = View.inflate(context, R.layout.yozo_ui_activity_pgplay_pad_isf_previous_next_btn_layout, this);
        button = view.findViewById(R.id.page_btn);
        if (location.equals("right")) {
            button.setRotation(180);
        }
        Utils.setNightModeView(MainTool.getContext(), button, 0);
    }

    /**
     * A disabled button shows its icon at alpha 30 of 255 so it looks dimmed; an enabled one is
     * fully opaque.
     */
    protected void applyEnabledState(boolean enabled) {
        if (enabled) {
            button.setEnabled(true);
            button.setImageAlpha(255);
        }else {
            button.setEnabled(false);
            button.setImageAlpha(30);
        }
    }

    /**
     * Only ever rotates to 180; any other value leaves the current rotation, so a button already
     * turned right is not turned back.
     */
    public void setPageLocation(String location) {
        if (location.equals("right")) {
            button.setRotation(180);
        }

    }
}
