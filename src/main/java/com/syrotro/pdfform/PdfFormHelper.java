/*
 * Overlays temporary Android widgets on PDF form fields drawn by PdfiumCore inside a
 * PdfDocumentView, and writes edited values back to the document. A click enters through
 * handleClickOnPdfForm, which first restores any active field (saves its value and removes its
 * widget), then stores the new field in currentPdfForm. For a text field it adds an EditText, for
 * a combo box a ListView of options, and for radio buttons and check boxes it toggles the value at
 * once. restoreFormField saves through core, clears currentPdfForm and removes the widget after a
 * short delay, then calls back. Zoom changes are bracketed by handleBeforeZoomChanged and
 * handleAfterZoomChanged, so the widget is taken down and rebuilt at the new scale.
 */
package com.syrotro.pdfform;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.syrotro.adapter.ComboboxFormFieldOptsListAdapter;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdfform.bean.PdfForm;
import com.syrotro.pdfium.PdfComboboxValue;
import com.syrotro.pdfium.PdfContants;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.TextFormFieldBean;
import com.syrotro.ui.NotopBottomExtraEditText;
import com.syrotro.util.SoftInputUtils;
import com.syrotro.vivo.pdf.R;

import java.util.ArrayList;
import java.util.List;

public class PdfFormHelper {

    /**
     * Callback run once the previously active field has been saved and its widget removed. When no
     * field was active it runs immediately instead.
     */
    public interface InnerStatusListener {
        void afterRestoreForm();
    }

    /**
     * Notifications sent to the host as fields become active, change value or lose their widget.
     */
    public interface FormFieldListener {

        void onFormFieldActived(PdfForm pdfForm);

        void onFormFieldValueChanged(PdfContants.FormFieldType fieldType);

        /**
         * Receives the field type as its raw int value, taken from the field that was just closed.
         */
        void onFormFieldRemoved(int oldFieldType);
    }

    /**
     * No-op implementation, so a caller can override only the callbacks it needs.
     */
    public static class SimpleFormFieldListener implements FormFieldListener {

        @Override
        public void onFormFieldActived(PdfForm pdfForm) {

        }

        @Override
        public void onFormFieldValueChanged(PdfContants.FormFieldType fieldType) {

        }

        @Override
        public void onFormFieldRemoved(int oldFieldType) {

        }
    }

    /**
     * Parent view that hosts the overlay widgets; they are found again later by their fixed ids
     * text_form_field and combobox_opts.
     */
    private PdfDocumentView mPdfDocumentView;
    /**
     * Reads and writes field values, addressed by annotation index plus page pointer.
     */
    private PdfiumCore core;
    /**
     * Field currently being edited, or null when none is active; set in handleClickOnPdfForm and
     * cleared by restoreFormField.
     */
    private PdfForm currentPdfForm = null;
    private FormFieldListener mFormFieldStatusListener;

    /**
     * 构造方法
     * @param formFieldListener 监听视图整体变化的回调接口
     * @param pdfDocumentView pdf文档视图
     * @param core 调用底层底层pdfium库的对象
     */
    public PdfFormHelper(FormFieldListener formFieldListener, PdfDocumentView pdfDocumentView, PdfiumCore core) {
        this.mFormFieldStatusListener = formFieldListener;
        this.mPdfDocumentView = pdfDocumentView;
        this.core = core;
    }

    /**
     * Runs on a Handler tied to the calling thread's Looper, so it must be called from such a
     * thread (normally the UI thread). Text fields wait 420 ms before removal; other types run on
     * the next message loop pass with a 0 ms delay.
     */
    private void delayRemoveAndroidWidgetFormField(int oldFieldType, InnerStatusListener listener) {

        int delay = oldFieldType == PdfContants.FormFieldType.TEXT_FIELD.getValue() ? 420 : 0;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removal comes before the listener call, so a new widget created in
                // afterRestoreForm does not find the old view by its id and bail out.
                doRemoveAndroidWidgetFormField(oldFieldType);

                if (mFormFieldStatusListener != null) {
                    mFormFieldStatusListener.onFormFieldRemoved(oldFieldType);
                }

                if (listener != null) {
                    listener.afterRestoreForm();
                }
            }
        }, delay);
    }

    /**
     * Only text fields and combo boxes own a child view; every other type returns without touching
     * the hierarchy.
     */
    private void doRemoveAndroidWidgetFormField(int oldFieldType) {
        View inputFormFieldEt;
        if (oldFieldType == PdfContants.FormFieldType.TEXT_FIELD.getValue()) {
            inputFormFieldEt = mPdfDocumentView.findViewById(R.id.text_form_field);
            if (inputFormFieldEt == null) {
                return;
            }
        } else if (oldFieldType == PdfContants.FormFieldType.COMBO_BOX.getValue()) {
            inputFormFieldEt = mPdfDocumentView.findViewById(R.id.combobox_opts);
            if (inputFormFieldEt == null) {
                return;
            }
        } else if (oldFieldType == PdfContants.FormFieldType.RADIO_BUTTON.getValue()) {
            return;
        } else if (oldFieldType == PdfContants.FormFieldType.CHECK_BOX.getValue()) {
            return;
        } else {
            return;
        }

        mPdfDocumentView.removeView(inputFormFieldEt);
    }

    /**
     * Reads the position that the single-choice ListView has checked and stores it as the combo
     * box selection.
     */
    private void saveComboboxFieldValueToPdfium(PdfForm oldPdfForm) {
        ListView comboboxListView = mPdfDocumentView.findViewById(R.id.combobox_opts);
        if (comboboxListView == null) {
            return;
        }
        if (oldPdfForm == null) {
            return;
        }

        //选中的下标
        int checkedItemPosition = comboboxListView.getCheckedItemPosition();

        core.updateComboboxFormField(oldPdfForm.getAnnotIndex(), oldPdfForm.getPagePtr(), checkedItemPosition);

        //更新后需要刷新
        mPdfDocumentView.refreshViewRect();
    }

    /**
     * Leading and trailing whitespace is trimmed before saving, so a field holding only spaces is
     * stored as an empty string.
     */
    private void saveTextFieldValueToPdfium(PdfForm oldPdfForm) {
        EditText editText = mPdfDocumentView.findViewById(R.id.text_form_field);
        if (editText == null) {
            return;
        }
        if (oldPdfForm == null) {
            return;
        }
        String text = editText.getText().toString().trim();

        core.updateInputFormField(oldPdfForm.getAnnotIndex(), oldPdfForm.getPagePtr(), text);

        //更新后需要刷新
        mPdfDocumentView.refreshViewRect();
    }

    public PdfForm getCurrentEditableFormFieldBean() {
        return this.currentPdfForm;
    }

    /**
     * Only a text field yields a view here; combo box, radio button, check box and unknown types
     * all fall through to null.
     */
    public View getEditableFormFieldView() {
        if (currentPdfForm == null) {
            return null;
        }

        int currentFormFieldType = currentPdfForm.getFormFieldType();
        if (currentFormFieldType == PdfContants.FormFieldType.TEXT_FIELD.getValue()) {
            return  mPdfDocumentView.findViewById(R.id.text_form_field);
        } else if (currentFormFieldType == PdfContants.FormFieldType.COMBO_BOX.getValue()) {

        } else if (currentFormFieldType == PdfContants.FormFieldType.RADIO_BUTTON.getValue()) {

        } else if (currentFormFieldType == PdfContants.FormFieldType.CHECK_BOX.getValue()) {

        } else {

        }
        return null;
    }

    /**
     * Maps a rectangle in page units to view content coordinates: it scales by the page zoom, then
     * shifts by the page's top-left position. Example: (10,20,110,60) at zoom 1.5 on a page placed
     * at (0,300) gives (15,330,165,390).
     */
    public RectF getViewRectF(RectF pdfRectF, float realZoom, float pageLeft, float pageTop) {
        RectF viewRectF = new RectF(pdfRectF);
        viewRectF.set(pdfRectF.left * realZoom, pdfRectF.top * realZoom, pdfRectF.right * realZoom, pdfRectF.bottom * realZoom);
        viewRectF.offset(pageLeft, pageTop);
        return viewRectF;
    }

    /**
     * Rebuilds the widget for the field that survived handleBeforeZoomChanged. The text field
     * comes back without the soft keyboard, and its content is queried again from core.
     */
    public void handleAfterZoomChanged() {
        if (currentPdfForm == null) {
            return;
        }
        int currentFieldType = currentPdfForm.getFormFieldType();
        if (currentFieldType == PdfContants.FormFieldType.TEXT_FIELD.getValue()) {
            showTextFormField(currentPdfForm, false);
        } else if (currentFieldType == PdfContants.FormFieldType.COMBO_BOX.getValue()) {
            showComboboxFormField(currentPdfForm);
        } else if (currentFieldType == PdfContants.FormFieldType.RADIO_BUTTON.getValue()) {

        } else if (currentFieldType == PdfContants.FormFieldType.CHECK_BOX.getValue()) {

        } else {

        }
    }

    /**
     * Keeps currentPdfForm set, so handleAfterZoomChanged knows what to rebuild. Removal here is
     * synchronous, so the widget is gone before the layout changes scale.
     */
    public void handleBeforeZoomChanged() {
        if (currentPdfForm == null) {
            return;
        }
        int currentFormFieldType = currentPdfForm.getFormFieldType();
        if (currentFormFieldType == PdfContants.FormFieldType.TEXT_FIELD.getValue()) {
            // Only the text value is written back here. A combo box is removed without saving and
            // is later reopened at the checked index stored in core.
            saveTextFieldValueToPdfium(currentPdfForm);
        } else if (currentFormFieldType == PdfContants.FormFieldType.COMBO_BOX.getValue()) {

        } else if (currentFormFieldType == PdfContants.FormFieldType.RADIO_BUTTON.getValue()) {

        } else if (currentFormFieldType == PdfContants.FormFieldType.CHECK_BOX.getValue()) {

        } else {

        }
        doRemoveAndroidWidgetFormField(currentFormFieldType);
    }

    public void handleClickOnPdfForm(PdfForm pdfForm) {
        // The new field is handled only inside the callback, after the old field has been saved
        // and its widget has been removed.
        restoreFormField(true, new InnerStatusListener() {
            @Override
            public void afterRestoreForm() {
                int formFieldType = pdfForm.getFormFieldType();
                // Field types other than the four supported ones are ignored, which leaves
                // currentPdfForm null.
                if (formFieldType != PdfContants.FormFieldType.TEXT_FIELD.getValue()
                        && formFieldType != PdfContants.FormFieldType.COMBO_BOX.getValue()
                        && formFieldType != PdfContants.FormFieldType.RADIO_BUTTON.getValue()
                        && formFieldType != PdfContants.FormFieldType.CHECK_BOX.getValue()) {
                    return;
                }
                // Set before the show methods run, because their read-only and toggle paths call
                // restoreFormField, which then finds this field and clears it.
                currentPdfForm = pdfForm;

                if (mFormFieldStatusListener != null) {
                    mFormFieldStatusListener.onFormFieldActived(currentPdfForm);
                }

                if (formFieldType == PdfContants.FormFieldType.TEXT_FIELD.getValue()) {
                    showTextFormField(pdfForm, true);
                } else if (formFieldType == PdfContants.FormFieldType.COMBO_BOX.getValue()) {
                    showComboboxFormField(pdfForm);
                } else if (formFieldType == PdfContants.FormFieldType.RADIO_BUTTON.getValue()) {
                    showRadioButtonFormField(pdfForm);
                } else if (formFieldType == PdfContants.FormFieldType.CHECK_BOX.getValue()) {
                    showCheckBoxFormField(pdfForm);
                }
            }
        });
    }

    /**
     * Takes x and y in view coordinates and adds the scroll offset, so they can be compared with
     * the field's rect in content coordinates. For a combo box the open option list counts as
     * well, even where it lies outside the field's own area.
     */
    public boolean isTouchEventInFormFieldAndroidWidget(float x, float y) {
        if (currentPdfForm == null) {
            return false;
        }
        if (currentPdfForm.isHidden()) {
            return false;
        }

        int mScrollX = mPdfDocumentView.getScrollX();
        int mScrollY = mPdfDocumentView.getScrollY();

        float pdfX = x + mScrollX;
        float pdfY = y + mScrollY;

        if (currentPdfForm.getViewRectF().contains(pdfX, pdfY)) {
            return true;
        }

        if (currentPdfForm.getFormFieldType() == PdfContants.FormFieldType.COMBO_BOX.getValue()) {
            ListView comboboxOptsLv = mPdfDocumentView.findViewById(R.id.combobox_opts);
            if (comboboxOptsLv == null) {
                return false;
            }

            // Builds the list's bounds from its translation (getX and getY) and its measured size,
            // in the same content coordinates used for the field rect.
            RectF optsRectF = new RectF(comboboxOptsLv.getX(), comboboxOptsLv.getY(),
                    comboboxOptsLv.getX() + comboboxOptsLv.getMeasuredWidth(), comboboxOptsLv.getY() + comboboxOptsLv.getMeasuredHeight());
            if (optsRectF.contains(pdfX, pdfY)) {
                return true;
            }
        }

        return false;
    }

    public void restoreFormField(boolean keyboard) {
        restoreFormField(keyboard, null);
    }

    /**
     * 保存表单域数据到pdfium，并复原当前PdfForm
     *
     * @param keyboard 是否需要关闭软键盘
     * @param listener 回调监听器
     */
    public void restoreFormField(boolean keyboard, InnerStatusListener listener) {
        // Having no active field is not an error: the callback still runs, so handleClickOnPdfForm
        // can go on to open the new field.
        if (currentPdfForm == null) {
            if (listener != null) {
                listener.afterRestoreForm();
            }
            return;
        }

        int currentFormFieldType = currentPdfForm.getFormFieldType();
        if (currentFormFieldType == PdfContants.FormFieldType.TEXT_FIELD.getValue()) {
            saveTextFieldValueToPdfium(currentPdfForm);
            // Cleared before the delayed removal runs, so calls made in the meantime see no active
            // field and do not save the same field twice.
            currentPdfForm = null;
            delayRemoveAndroidWidgetFormField(currentFormFieldType, listener);

            if (keyboard) {
                // The keyboard is hidden after 50 ms, which is well before the 420 ms text-widget
                // removal.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoftInputUtils.hideSoftInput(mPdfDocumentView);
                    }
                }, 50);
            }
        } else if (currentFormFieldType == PdfContants.FormFieldType.COMBO_BOX.getValue()) {
            saveComboboxFieldValueToPdfium(currentPdfForm);
            currentPdfForm = null;
            delayRemoveAndroidWidgetFormField(currentFormFieldType, listener);
        } else if (currentFormFieldType == PdfContants.FormFieldType.RADIO_BUTTON.getValue()) {
            // Radio buttons and check boxes have no widget and their value is already stored, so
            // only the field reference is cleared and the callback runs at once.
            currentPdfForm = null;
            if (listener != null) {
                listener.afterRestoreForm();
            }
        } else if (currentFormFieldType == PdfContants.FormFieldType.CHECK_BOX.getValue()) {
            currentPdfForm = null;
            if (listener != null) {
                listener.afterRestoreForm();
            }
        }
    }

    /**
     * Reads the current on state, inverts it and writes it back, then redraws the view. Example: a
     * box that reads true is stored as false. The final restoreFormField clears currentPdfForm
     * right away, because there is no widget to remove.
     */
    public void showCheckBoxFormField(PdfForm pdfForm) {
        // 被标记为只读
        boolean isReadOnly = (pdfForm.getFormFieldFlags() & 0x1) > 0;
        if (isReadOnly) {
            restoreFormField(true);
            ToastUtil.showShort(mPdfDocumentView.getContext().getString(R.string.yozopdf_ui_read_only));
            return;
        }

        int annotIndex = pdfForm.getAnnotIndex();
        long pagePtr = pdfForm.getPagePtr();

        boolean radioValue = core.queryRadioButtonFormField(annotIndex, pagePtr);
        //new value
        radioValue = !radioValue;

        core.updateRadioButtonFormField(annotIndex, pagePtr, radioValue);

        //更新后需要刷新
        mPdfDocumentView.refreshViewRect();

        if (mFormFieldStatusListener != null) {
            mFormFieldStatusListener.onFormFieldValueChanged(PdfContants.FormFieldType.CHECK_BOX);
        }

        restoreFormField(true);
    }

    /**
     * Opens a drop-down of the combo box options just below the field, or above it when the page
     * has too little room below. Returns at once if a list is already open, so repeated calls (for
     * example after a zoom) do not stack lists.
     */
    public void showComboboxFormField(PdfForm pdfForm) {

        // 是否存在已经打开的选项列表
        View inputFormFieldEt = mPdfDocumentView.findViewById(R.id.combobox_opts);
        if (pdfForm == null || inputFormFieldEt != null) {
            return;
        }
        // 被标记为只读
        boolean isReadOnly = (pdfForm.getFormFieldFlags() & 0x1) > 0;
        if (isReadOnly) {
            restoreFormField(true);
            ToastUtil.showShort(mPdfDocumentView.getContext().getString(R.string.yozopdf_ui_read_only));
            return;
        }

        float realZoom = mPdfDocumentView.getPageRealZoom(pdfForm.getPageIndex());
        RectF pageBoundByIndex = mPdfDocumentView.getPageBoundByIndex(pdfForm.getPageIndex());
        // Without page bounds there is no way to place the list, so nothing is shown.
        if (pageBoundByIndex == null) {
            return;
        }

        float pageLeft = pageBoundByIndex.left;
        float pageTop = pageBoundByIndex.top;

        RectF editTextRectF = pdfForm.getRectF();
        editTextRectF = getViewRectF(editTextRectF, realZoom, pageLeft, pageTop);

        int x = (int) editTextRectF.left;
        float y = editTextRectF.top;

        float right = editTextRectF.right;
        int bottom = (int) editTextRectF.bottom;

        int width = (int) editTextRectF.width();
        int height = (int) editTextRectF.height();

        int annotIndex = pdfForm.getAnnotIndex();
        long pagePtr = pdfForm.getPagePtr();

        // get form fill value
        String jsonStr = core.queryComboboxFormField(annotIndex, pagePtr);
        // core returns the options and the checked index as JSON, which Gson maps onto
        // PdfComboboxValue.
        PdfComboboxValue pdfComboboxValue = new Gson().fromJson(jsonStr, PdfComboboxValue.class);

        final List<PdfComboboxValue.Opts> opts = pdfComboboxValue.getOpts();
        List<String> values = new ArrayList<>();
        for (PdfComboboxValue.Opts opt : opts) {
            values.add(opt.getValue());
        }
        final String[] items = values.toArray(new String[values.size()]);

        final ListView optsListView = new ListView(mPdfDocumentView.getContext());
        optsListView.setId(R.id.combobox_opts);
        optsListView.setBackground(mPdfDocumentView.getContext().getDrawable(R.drawable.yozopdf_shape_combobox_form_field_bg));
        optsListView.setPadding(DensityUtil.dp2px(2.0f), DensityUtil.dp2px(2.0f), DensityUtil.dp2px(2.0f), DensityUtil.dp2px(2.0f));
        optsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //数据适配器
        float aFloat = 15 * mPdfDocumentView.getZoom();
        if (aFloat > 40) {
            aFloat = 40;
        }
        ArrayAdapter<String> comboboxOptsAdapter = new ComboboxFormFieldOptsListAdapter<>(mPdfDocumentView.getContext(), R.layout.yozopdf_formfield_combobox_opts_item_layout, items, aFloat);
        optsListView.setAdapter(comboboxOptsAdapter);

        // 列表最多显示5项
        int optsShowCount = comboboxOptsAdapter.getCount() > 5 ? 5 : comboboxOptsAdapter.getCount();
        int listHeight = DensityUtil.dp2px(50.0f) * optsShowCount;

        // 宽度与表单域一致，高度按显示项数计算
        ViewGroup.LayoutParams optsLP = new ViewGroup.LayoutParams(width, listHeight);
        mPdfDocumentView.addView(optsListView, optsLP);
        // Pre-selects the value stored in the document, so that getCheckedItemPosition returns it
        // if the list is closed without a click.
        optsListView.setItemChecked(pdfComboboxValue.getCheckedIndex(), true);
        optsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFormFieldStatusListener != null) {
                    mFormFieldStatusListener.onFormFieldValueChanged(PdfContants.FormFieldType.COMBO_BOX);
                }
                // With CHOICE_MODE_SINGLE the clicked row is checked before this callback runs, so
                // restoreFormField saves the clicked option and then closes the list.
                restoreFormField(true);
            }
        });

        optsListView.setX(x);

        // 下方空间不足时显示在表单域上方
        float spaceInY = pageBoundByIndex.bottom - editTextRectF.bottom;
        if (spaceInY < listHeight) {
            optsListView.setY(y - listHeight);
        } else {
            optsListView.setY(bottom);
        }
    }

    /**
     * Same flow as the check box: a read-only check, then the stored on state is inverted and
     * written back. After the redraw and notification, restoreFormField clears the field at once.
     */
    public void showRadioButtonFormField(PdfForm pdfForm) {
        // 被标记为只读
        boolean isReadOnly = (pdfForm.getFormFieldFlags() & 0x1) > 0;
        if (isReadOnly) {
            restoreFormField(true);
            ToastUtil.showShort(mPdfDocumentView.getContext().getString(R.string.yozopdf_ui_read_only));
            return;
        }

        int annotIndex = pdfForm.getAnnotIndex();
        long pagePtr = pdfForm.getPagePtr();

        boolean radioValue = core.queryRadioButtonFormField(annotIndex, pagePtr);
        //new value
        radioValue = !radioValue;

        core.updateRadioButtonFormField(annotIndex, pagePtr, radioValue);

        //更新后需要刷新
        mPdfDocumentView.refreshViewRect();

        if (mFormFieldStatusListener != null) {
            mFormFieldStatusListener.onFormFieldValueChanged(PdfContants.FormFieldType.RADIO_BUTTON);
        }

        restoreFormField(true);
    }

    /**
     * Overlays an EditText at the field's position on screen, sized to the field, and fills it
     * with the value, limit, font size, alignment and color that core reports. Returns early if an
     * editor already exists, which is why removal must finish before a new field is opened.
     */
    public void showTextFormField(PdfForm pdfForm, boolean showSoftInput) {
        // 是否存在已经打开的输入框
        EditText inputFormFieldEt = mPdfDocumentView.findViewById(R.id.text_form_field);
        if (pdfForm == null || inputFormFieldEt != null) {
            return;
        }

        // 被标记为只读
        boolean isReadOnly = (pdfForm.getFormFieldFlags() & 0x1) > 0;
        if (isReadOnly) {
            restoreFormField(true);
            ToastUtil.showShort(mPdfDocumentView.getContext().getString(R.string.yozopdf_ui_read_only));
            return;
        }

        float realZoom = mPdfDocumentView.getPageRealZoom(pdfForm.getPageIndex());
        RectF pageBoundByIndex = mPdfDocumentView.getPageBoundByIndex(pdfForm.getPageIndex());
        if (pageBoundByIndex == null) {
            return;
        }

        float pageLeft = pageBoundByIndex.left;
        float pageTop = pageBoundByIndex.top;

        RectF editTextRectF = pdfForm.getRectF();
        editTextRectF = getViewRectF(editTextRectF, realZoom, pageLeft, pageTop);

        int scrollX = mPdfDocumentView.getScrollX();
        int scrollY = mPdfDocumentView.getScrollY();

        int x = (int) editTextRectF.left;
        int y = (int) editTextRectF.top;

        float right = editTextRectF.right;
        float bottom = editTextRectF.bottom;

        int width = (int) editTextRectF.width();
        int height = (int) editTextRectF.height();

        inputFormFieldEt = new NotopBottomExtraEditText( mPdfDocumentView.getContext());
        // Force-dark is turned off from API 29, so the system dark theme does not change the
        // colors chosen below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            inputFormFieldEt.setForceDarkAllowed(false);
        }
        inputFormFieldEt.setId(R.id.text_form_field);

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, height);
        // The top-left margins carry the field's view coordinates, so the editor sits over the
        // field's area on the page.
        layoutParams.setMargins(x, y, 0, 0);
        mPdfDocumentView.addView(inputFormFieldEt, layoutParams);

        int annotIndex = pdfForm.getAnnotIndex();
        long pagePtr = pdfForm.getPagePtr();

        TextFormFieldBean textFormFieldBean = core.queryInputFormField(annotIndex, pagePtr);

        String text = textFormFieldBean.getValue();

        inputFormFieldEt.setText(text);

        // A length of 0 or less means no limit is applied. Any positive value caps input through a
        // LengthFilter.
        int length = textFormFieldBean.getLength();
        float fontSize = textFormFieldBean.getFontSize();
        // Written as !(fontSize > 0) so that zero, negative and NaN sizes all fall back to 9.
        if (!(fontSize > 0)) {
            fontSize = 9.0f;
        }
        int gravity = Gravity.LEFT;
        switch (textFormFieldBean.getTextAligment()) {
            case CENTERED:
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case RIGHT_JUSTIFIED:
                gravity = Gravity.RIGHT;
                break;
            default:
                break;
        }
        int textColor = textFormFieldBean.getFontColor();

        // The code treats bit 0x1000 of the field flags as multiline. Multiline editors scroll
        // vertically and allow line breaks; all others are single-line plain text.
        boolean multiLine = (pdfForm.getFormFieldFlags() & 0x1000) > 0 ? true : false;
        if (length > 0) {
            inputFormFieldEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
        inputFormFieldEt.setTextColor(textColor);

        if (multiLine) {
            inputFormFieldEt.setVerticalScrollBarEnabled(true);
            inputFormFieldEt.setVerticalFadingEdgeEnabled(false);
            inputFormFieldEt.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_DEFAULT);
            inputFormFieldEt.setHorizontalScrollBarEnabled(false);
            inputFormFieldEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputFormFieldEt.setSingleLine(false);
            inputFormFieldEt.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            inputFormFieldEt.setSingleLine(true);
            inputFormFieldEt.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        inputFormFieldEt.setBackgroundColor( mPdfDocumentView.getContext().getResources().getColor(R.color.yozopdf_form_text_bg));
        // The size is in pixels and scaled by the page zoom. Example: font size 12 at zoom 1.5
        // gives 18 px.
        inputFormFieldEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * realZoom);
        inputFormFieldEt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        inputFormFieldEt.setGravity(gravity | Gravity.CENTER_VERTICAL);
        inputFormFieldEt.requestFocus();
        inputFormFieldEt.setFocusable(true);
        // Puts the cursor after the existing text.
        inputFormFieldEt.setSelection(text.length());

        // IME_FLAG_NO_EXTRACT_UI and IME_FLAG_NO_FULLSCREEN keep the keyboard from covering the
        // page with a full-screen editor in landscape.
        inputFormFieldEt.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        inputFormFieldEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports every edit as a change, including the setText above only if it ran
                // before this watcher was added, which it did, so only user edits notify.
                if (mFormFieldStatusListener != null) {
                    mFormFieldStatusListener.onFormFieldValueChanged(PdfContants.FormFieldType.TEXT_FIELD);
                }
            }
        });

        if (showSoftInput) {
            inputFormFieldEt.requestFocus();
            final EditText focusEditText = inputFormFieldEt;
            // Showing the keyboard is deferred by 50 ms, after the view has been added and
            // focused, and it is skipped when the editor is rebuilt after a zoom.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoftInputUtils.showSoftInputWindow(focusEditText);
                }
            }, 50);
        }
    }


}
