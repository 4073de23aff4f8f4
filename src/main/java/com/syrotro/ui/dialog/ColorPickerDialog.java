/*
 * Full-screen colour picker built through its Builder. It shows a picker view, a panel with the
 * starting colour, a panel with the current colour after the alpha factor, an optional alpha seek
 * bar and an optional hex label. Each picker change and each seek bar move recolours the
 * new-colour panel. Both panels keep their colour in the view tag, which processOk, state saving
 * and the config-change rebuild read back through getColor(View). While the dialog is open it is
 * the activity's config-change listener, and it clears that registration on dismiss.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrotro.AppFrameActivity;
import com.syrotro.callback.OnDialogConfigChangeListener;
import com.syrotro.tools.ColorPickerUtil;
import com.syrotro.ui.widget.ColorPickerView;
import com.syrotro.vivo.office.R;

import emo.utils.UiUtil;

import java.util.Locale;

public class ColorPickerDialog extends FullScreenBaseDialog implements ColorPickerView.OnColorChangedListener, View.OnClickListener, OnDialogConfigChangeListener {

    private ColorPickerView mColorPicker;

    private View mOldColor;
    private View mNewColor;
    private View mAlphaLayout;
    private SeekBar mAlpha;
    private TextView mTvAlpha;
    private View mHexLayout;
    private TextView mTvHex;
    private ColorStateList mHexDefaultTextColor;

    /**
     * False until the Builder calls setHexValueEnabled, and the Builder itself defaults to true.
     */
    private boolean mHexValueEnabled = false;

    private OnColorPickedListener mListener;

    public interface OnColorPickedListener {
        void onColorPicked(float alpha, int color);
    }

    /**
     * Seek bar progress runs 0 to 100 and becomes the factor (100 - progress) / 100 for
     * setAlphaToColor; for example, progress 30 gives 0.7, applied to the picker's current colour.
     * The hex label is not touched here, only in onColorChanged.
     */
    SeekBar.OnSeekBarChangeListener onAlphaChange = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mTvAlpha == null) {
                return;
            }

            mTvAlpha.setText("" + progress);

            int color = mColorPicker.getColor();

            int alphaColor = ColorPickerUtil.setAlphaToColor(color, (100 - progress) / 100F);

            setRoundRectBackground(mNewColor, alphaColor);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public static class Builder {
        private String title;
        private float initAlpha;
        private int initColor;
        private AppFrameActivity context;
        private boolean hexValueEnabled;
        private OnColorPickedListener listener;

        public Builder(AppFrameActivity context) {
            // Defaults to the literal initial colour 0xFFFFFF and alpha 0; the other constructor
            // turns the hex display on.
            this(context, 0xFFFFFF, 0);
        }

        public Builder(AppFrameActivity context, int initColor, float initAlpha) {
            this.context = context;
            this.initColor = initColor;
            this.initAlpha = initAlpha;
            this.hexValueEnabled = true;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setAlpha(float alpha) {
            this.initAlpha = alpha;
            return this;
        }

        public Builder setColor(int color) {
            this.initColor = color;
            return this;
        }

        public Builder setHexValueEnabled(boolean hexValue) {
            this.hexValueEnabled = hexValue;
            return this;
        }

        public Builder setOnColorPickedListener(OnColorPickedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * isAlptha only controls whether the alpha row is visible. The hex flag and the listener
         * are applied after construction, so the hex label shows the initial picker colour.
         */
        public ColorPickerDialog build(boolean isAlptha) {
            ColorPickerDialog dialog = new ColorPickerDialog(context, initColor, initAlpha, title, isAlptha);
            dialog.setHexValueEnabled(hexValueEnabled);
            dialog.setOnColorChangedListener(listener);
            return dialog;
        }
    }

    private ColorPickerDialog(final AppFrameActivity context, int initColor, float initAlpha, String title, boolean isAlpha) {
        super(context);

        // On the first build an hsv of -1 values is passed. On a config-change rebuild,
        // onDialogConfigChange passes the picker's current HSV instead.
        float[] hsv = new float[]{-1f, -1f, -1f};
        initView(initColor, initAlpha, isAlpha, hsv);

        initTitle(title);

        if (context != null) {
            context.setConfigChangeListener(this);
            addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    context.setConfigChangeListener(null);
                }
            });
        }
    }

    private void initTitle(String title) {
        setTitle(title);
    }

    /**
     * In multi-window mode, window mode codes 4 to 6 select the portrait layout and codes 1 to 3
     * the landscape layout. Any other code, or no multi-window, uses the default layout.
     */
    private int getLayoutResId(AppFrameActivity context) {
        if (UiUtil.isInMultiWindow(context)) {
            if (UiUtil.getWindowModeCode(context) == 4 || UiUtil.getWindowModeCode(context) == 5 || UiUtil.getWindowModeCode(context) == 6) {
                return R.layout.yozo_ui_dialog_layout_color_picker_port;
            } else if (UiUtil.getWindowModeCode(context) == 1 || UiUtil.getWindowModeCode(context) == 2 || UiUtil.getWindowModeCode(context) == 3) {
                return R.layout.yozo_ui_dialog_layout_color_picker_land;
            }
        }

        return R.layout.yozo_ui_dialog_layout_color_picker;
    }

    private void initView(int initColor, float initAlpha, boolean isAlpha, float[] hsv) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(getLayoutResId(context), null);
        setContainer(container);

        mColorPicker = (ColorPickerView) container.findViewById(R.id.color_picker_view);

        mOldColor = container.findViewById(R.id.old_color_panel);
        mNewColor = container.findViewById(R.id.new_color_panel);

        mAlphaLayout = container.findViewById(R.id.layout_alpha);
        mAlpha = (SeekBar) container.findViewById(R.id.sb_alpha);
        mTvAlpha = (TextView) container.findViewById(R.id.tv_alpha);

        mHexLayout = container.findViewById(R.id.hex_layout);
        mTvHex = (TextView) container.findViewById(R.id.tv_hex);
        // The label's original text colours are kept so updateHexValue can restore them each time
        // it writes a value.
        mHexDefaultTextColor = mTvHex.getTextColors();

        mColorPicker.setOnColorChangedListener(this);
        // The old-colour panel is set once from the initial colour and is not changed by later
        // picker moves.
        setRoundRectBackground(mOldColor, initColor);
        mColorPicker.setColor(initColor, true, hsv);

        mAlpha.setOnSeekBarChangeListener(onAlphaChange);
        mAlpha.setMax(100);
        // An alpha of 0.25 becomes progress 25. Because the listener is already attached, a change
        // of progress here runs onAlphaChange and tints the new panel.
        mAlpha.setProgress(Math.round(initAlpha * 100));

        mAlphaLayout.setVisibility(isAlpha ? View.VISIBLE : View.GONE);
    }

    public int getColor() {
        return mColorPicker.getColor();
    }

    public boolean getHexValueEnabled() {
        return mHexValueEnabled;
    }

    public void setHexValueEnabled(boolean enable) {
        mHexValueEnabled = enable;

        if (enable) {
            mHexLayout.setVisibility(View.VISIBLE);
            updateHexLengthFilter();
            updateHexValue(getColor());
        } else {
            mHexLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A new rounded rectangle is built on each call. The colour is also stored as the view tag,
     * and that tag is what getColor(View) returns later.
     */
    private void setRoundRectBackground(View view, int color) {
        if (view == null) {
            return;
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(view.getResources().getDimensionPixelSize(R.dimen.yozo_ui_round_rect_corners));
        view.setBackground(drawable);
        view.setTag(color);
    }

    /**
     * Uses the same conversion as the seek bar: progress 40 gives the factor 0.6. When the hex
     * label is enabled, it shows the colour after the factor is applied.
     */
    public void onColorChanged(int color) {
        int alpha = mAlpha.getProgress();

        float fAlpha = (100 - alpha) / 100F;

        int alphaColor = ColorPickerUtil.setAlphaToColor(color, fAlpha);

        setRoundRectBackground(mNewColor, alphaColor);

        if (mHexValueEnabled) {
            updateHexValue(alphaColor);
        }
    }

    @Override
    public void onDialogConfigChange(Configuration newConfig) {
        // The old colour is read from its tag before initView re-inflates the layout and repaints
        // the old panel with the picker colour, then it is restored. Progress travels as progress
        // / 100 and back, so 37 becomes 0.37 and then 37 again. The hex state is applied again to
        // the freshly inflated views.
        boolean isAlpha = mAlphaLayout.getVisibility() == View.VISIBLE;
        int oldColor = getColor(mOldColor);
        initView(mColorPicker.getColor(), mAlpha.getProgress() / 100f, isAlpha, mColorPicker.getHSV());
        setRoundRectBackground(mOldColor, oldColor);
        setHexValueEnabled(mHexValueEnabled);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores both values from the keys written in onSaveInstanceState. The saved new colour
        // is the panel's colour with the alpha factor applied, and it is fed back into the picker.
        setRoundRectBackground(mOldColor, savedInstanceState.getInt("old_color"));
        mColorPicker.setColor(savedInstanceState.getInt("new_color"), true, new float[]{-1f, -1f, -1f});
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle savedInstanceState = super.onSaveInstanceState();
        savedInstanceState.putInt("old_color", getColor(mOldColor));
        savedInstanceState.putInt("new_color", getColor(mNewColor));
        return savedInstanceState;
    }

    /**
     * Returns 0 for a null view or a view without a colour tag.
     */
    private int getColor(View view) {
        if (view == null) {
            return 0;
        }

        if (view.getTag() == null) {
            return 0;
        }

        return (Integer) view.getTag();
    }

    @Override
    public void processOk() {
        if (mListener != null) {
            // The listener gets the raw progress over 100 (30 gives 0.3), and the colour from the
            // new panel's tag, which already has the alpha factor applied.
            mListener.onColorPicked(mAlpha.getProgress() / 100f, getColor(mNewColor));
        }
        super.processOk();
    }

    public void setOnColorChangedListener(OnColorPickedListener listener) {
        mListener = listener;
    }

    private void updateHexValue(int color) {
        // The text comes from convertToRGB and is upper-cased using the default locale.
        mTvHex.setText(ColorPickerUtil.convertToRGB(color).toUpperCase(Locale.getDefault()));
        mTvHex.setTextColor(mHexDefaultTextColor);
    }

    private void updateHexLengthFilter() {
        InputFilter[] filters = new InputFilter[1];
        // The label is limited to 7 characters.
        filters[0] = new InputFilter.LengthFilter(7);
        mTvHex.setFilters(filters);
    }


}
