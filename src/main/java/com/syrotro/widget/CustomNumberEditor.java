/*
 * Builds a number field from an inflated layout: a text box, increase and decrease buttons, and a
 * clear button. Every stored value is rounded to the configured number of decimals, clamped to the
 * min/max range, and shown in US-locale format. Typed text is committed only when the box loses
 * focus, and the keyboard's Done action triggers this by clearing focus. The step buttons instead
 * add or subtract from whatever text is currently shown. Each real change schedules one callback
 * after a 100 ms delay, and isDirty stays true until that callback has run.
 */
package com.syrotro.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DialogFactory;

import com.syrotro.office.home.ui.R;

import emo.main.Utils;

import java.util.Locale;

public class CustomNumberEditor extends RelativeLayout {

    public interface Callback {
        void onValueChanged(CustomNumberEditor e, float value);
    }

    private EditText numberEditor;
    private View numberIncreaseButton;
    private View numberDecreaseButton;
    private ImageView clearButton;
    private Callback callback;
    /**
     * Starts as NaN so that the first setValue call from init always counts as a change, because
     * NaN never equals any float.
     */
    private float value = Float.NaN;
    private float step;
    private float minValue;
    private float maxValue;
    /**
     * Number of fraction digits, used both to round the value in getFixedValue and to build the
     * display format.
     */
    private int decimals;
    private String numberFormat;
    /**
     * True from the moment a callback is scheduled until the posted runnable has run.
     */
    private boolean dirty;

    public CustomNumberEditor(Context context) {

        this(context, null);

    }

    public CustomNumberEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNumberEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);

    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // Defaults that apply when the layout XML leaves an attribute unset.
        float value = 0.0f;
        float step = 0.1f;
        float minValue = 0.0f;
        float maxValue = 999.0f;
        int decimals = 2;
        Drawable clearRef = null;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.yozo_ui_custom_number_editor);
        // getIndex walks only the attributes that are actually present, so unset ones keep the
        // defaults above.
        for (int i=0, length = a.length();i< length;i++) {

            int key = a.getIndex(i);

            if (key == R.styleable.yozo_ui_custom_number_editor_yozo_ui_value) {
                value = a.getFloat(key, value);
            } else if (key == R.styleable.yozo_ui_custom_number_editor_yozo_ui_step) {
                step = a.getFloat(key, step);
            } else if (key == R.styleable.yozo_ui_custom_number_editor_yozo_ui_min_value) {
                minValue = a.getFloat(key, minValue);
            } else if (key == R.styleable.yozo_ui_custom_number_editor_yozo_ui_max_value) {
                maxValue = a.getFloat(key, maxValue);
            } else if (key == R.styleable.yozo_ui_custom_number_editor_yozo_ui_decimals) {
                decimals = a.getInteger(key, decimals);
            } else if (key == R.styleable.yozo_ui_custom_number_editor_yozo_ui_clear_ref) {
                clearRef = a.getDrawable(key);
            }

        }

        a.recycle();

        this.step = step;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.decimals = decimals;

        // The layout must be inflated before the findViewById lookups below can find the child
        // views.
        RelativeLayout.inflate(context, R.layout.yozo_ui_custom_number_editor_layout, this);
        Utils.setNightModeView(context,this, 0);

        numberEditor = (EditText) findViewById(R.id.number_editor);
        numberIncreaseButton = findViewById(R.id.number_increase_button);
        numberDecreaseButton = findViewById(R.id.number_decrease_button);
        clearButton = (ImageView) findViewById(R.id.clear);
        if (clearRef != null) clearButton.setImageDrawable(clearRef);

        numberEditor.setOnEditorActionListener(onEditorActionListener);
        numberEditor.setOnFocusChangeListener(onFocusChangeListener);

        numberIncreaseButton.setOnClickListener(onClickListener);
        numberDecreaseButton.setOnClickListener(onClickListener);
        clearButton.setOnClickListener(onClickListener);

        // The format string must exist before setValue, because refreshCurrentValue formats the
        // value with it.
        makeFormatString();
        setValue(value);

    }

    private void makeFormatString() {

        // "%%" writes a literal percent sign, so with decimals 2 this yields "%.2f". Locale.US
        // keeps a dot as the decimal separator, which Float.parseFloat can read back.
        numberFormat = String.format(Locale.US, "%%.%df", decimals);

    }

    private String getNumberString() {
        return String.format(Locale.US, numberFormat, Float.valueOf(value));
    }

    private void refreshCurrentValue() {

        numberEditor.setText(getNumberString());
        // Moves the cursor to the end of the newly formatted text.
        numberEditor.setSelection(getNumberString().length());

    }

    private float getFixedValue(float value) {

        // Example with decimals 2: unit is 100, and 1.234 becomes round(123.4)/100 = 1.23, which
        // is then clamped to [minValue, maxValue]. A negative decimals count is treated as 0,
        // which gives unit 1. Rounding happens before clamping, so a clamped result equals the
        // bound exactly.
        float unit = (int) Math.pow(10.f, Math.max(0, decimals));
        value = Math.round(value * unit) / (1.f * unit);

        return Math.min(maxValue, Math.max(minValue, value));

    }

    public boolean setValue(float value) {

        value = getFixedValue(value);

        // Redraws the text even when nothing changed, so out-of-range or rejected input is
        // replaced by the stored value. Returns true only when the stored value differs.
        boolean changed = this.value != value;
        this.value = value;
        refreshCurrentValue();

        return changed;

    }

    /**
     * Parses the shown text without storing it; empty, blank or unparseable text reads as 0, so
     * stepping from a cleared box starts at 0.
     */
    private float getCurrentValue(TextView e) {

        CharSequence text = e.getText();
        float value;

        if (TextUtils.isEmpty(text) == false
                && TextUtils.getTrimmedLength(text) > 0) {

            try {
                value = Float.parseFloat(text.toString().trim());
            } catch (Exception ignore) {
                ignore.printStackTrace();
                value = 0.0f;
            }

        } else {

            value = 0.0f;

        }

        return value;

    }

    public float getValue() {
        return value;
    }

    /**
     * Overrides View.isDirty so it reports a pending value callback instead of the view's redraw
     * state.
     */
    @Override
    public boolean isDirty() {
        return dirty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns the raw text, which may include typing that has not been committed yet.
     */
    public String getFullText() {
        return String.valueOf(numberEditor.getText());
    }


    /**
     * Reads value when it runs, not when it was posted, so the callback sees the latest committed
     * value.
     */
    private Runnable notifyCallback = new Runnable() {
        @Override
        public void run() {

            if (callback != null) {
                callback.onValueChanged(CustomNumberEditor.this, value);
            }

            dirty = false;

        }
    };

    /**
     * Cancelling any pending run before posting merges changes made within 100 ms of each other
     * into a single callback.
     */
    private void notifyCallback() {

        dirty = true;
        removeCallbacks(notifyCallback);
        postDelayed(notifyCallback, 100);

    }

    /**
     * Empties only the text; the stored value is unchanged, and confirmValue puts it back if focus
     * leaves while the box is still empty.
     */
    public void clearValue(){
        numberEditor.setText("");
    }

    /**
     * Commits typed text. A parsable number goes through setValue, and the callback fires only if
     * the value changed. Blank text redisplays the stored value. Text that fails to parse opens an
     * error dialog.
     */
    private void confirmValue(TextView e) {

        CharSequence text = e.getText();
        if (TextUtils.isEmpty(text) == false
                && TextUtils.getTrimmedLength(text) > 0) {

            try {

                Float parsedValue = Float.parseFloat(text.toString().trim());

                if (parsedValue != null) {
                    // NOTE : 정상 입력일 경우
                    if( setValue(parsedValue) ) {
                        notifyCallback();
                    }
                } else {
                    // 비정상입력일 경우
                    setValue(value);
                }

            } catch (Exception ignore) {
                // The invalid text stays on screen until the dialog's OK button restores the
                // stored value.
                DialogFactory.createTwoButtonDialogFromResIds(
                        getContext(),
                        null,
                        getResources().getString(R.string.yozo_ui_input_data_error),
                        R.string.a0000_key_ok,
                        0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                setValue(value);
                            }
                        },
                        null).show();
            }

        } else {
            setValue(value);
        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == numberIncreaseButton) {
                // Steps from the shown text rather than the stored value, so uncommitted typing is
                // committed as well. Example: text "1.5" with step 0.1 gives 1.6, and with two
                // decimals 1.6 is stored.
                if (setValue(getCurrentValue(numberEditor) + step)) {
                    notifyCallback();
                }
            } else if (v == numberDecreaseButton) {
                if (setValue(getCurrentValue(numberEditor) - step)) {
                    notifyCallback();
                }
            } else if ( v == clearButton) {
                clearValue();
            }

        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Losing focus commits the typed text and then hides the soft keyboard.
            if (v == numberEditor && hasFocus == false) {

                confirmValue(numberEditor);

                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }

        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (v == numberEditor && actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus fires the focus listener, which performs the commit; returning
                // true consumes the Done action.
                CustomNumberEditor.this.clearFocus();
                return true;
            }

            return false;

        }
    };

}
