/*
 * Builds dialogs by forwarding settings to a platform AlertDialog.Builder held in aBuilder, while
 * recording each kind of setting as a bit in the inherited mDialogFeature mask. Title, icon and
 * subtitle share one lazily inflated custom title view, and titleString lets a title set earlier
 * be copied into that view when it appears. create() builds the dialog, applies updateCustomStyle
 * for content padding and dim amount, and attaches the base class's show listener.
 * updateCustomStyleAfterShow colours the buttons according to ROM version, theme and style flags,
 * then sets the list choice mode from the feature bits. Multi-choice state lives in mCheckedItems,
 * which item views read and the click handler writes back.
 */
package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import vigour.widget.dialog.res.SheetView;
import vigour.widget.dialog.res.AttrFilter;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.widget.drawable.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 基于框架 AlertDialog.Builder 的对话框构建器
 */
public class FrameworkDialogBuilder extends BaseDialogBuilder {

    /**
     * Set only by the style-id constructor, for ids -3 or -6; it selects the delete colour (and on
     * ROM 13.0 and later the delete background) for the positive button in
     * updateCustomStyleAfterShow.
     */
    private boolean isDeleteStyle = false;
    /**
     * Set only by the style-id constructor, for ids -2 or -5; it selects the ok-styled positive
     * button in updateCustomStyleAfterShow, and cannot be true together with isDeleteStyle because
     * the two id sets do not overlap.
     */
    private boolean isMarkStyle = false;
    /**
     * Platform builder that receives the settings; most setters reassign it from the builder's own
     * return value, and create() builds the dialog from it.
     */
    private AlertDialog.Builder aBuilder = null;//兼容框架
    /**
     * The same array the caller passed to setMultiChoiceItems, not a copy, so clicks recorded
     * after show change the caller's array; it needs at least as many entries as there are items,
     * since getView and the click handler index it by position.
     */
    private boolean[] mCheckedItems = null;
    /**
     * Last title given to setTitle, kept so that a custom title view inflated later by setIcon or
     * setSubTitle can be filled with it.
     */
    private CharSequence titleString = null;
    /**
     * Custom title view, inflated on the first setIcon or setSubTitle call and then reused; once
     * it exists, setTitle writes into it instead of using the builder's plain title.
     */
    private View vigourTitleView = null;
    /**
     * Called from the item click handler installed in updateCustomStyleAfterShow, because the
     * multi-choice adapter is registered with a null click listener.
     */
    private DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener = null;

    /**
     * Looks up the dialog theme by name; getIdentifier returns 0 when no such style exists, in
     * which case the builder uses the context's default dialog theme and mThemeId is not assigned
     * here.
     */
    public FrameworkDialogBuilder(Context context) {
        super(context);
        mBuilderType = 2;
        int alertDialogTheme = context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
        if (alertDialogTheme > 0) {
            mThemeId = alertDialogTheme;
            aBuilder = new AlertDialog.Builder(context, alertDialogTheme);
        } else {
            aBuilder = new AlertDialog.Builder(context);
        }
    }

    /**
     * Non-positive style ids act as codes: -3 and -6 set isDeleteStyle, -2 and -5 set isMarkStyle,
     * and any of them, including 0, is then replaced by the named theme lookup. For example,
     * styleId -5 sets isMarkStyle and then uses the looked-up theme, or the default theme if the
     * lookup yields 0; a positive id is used as the theme directly and leaves both flags false.
     */
    public FrameworkDialogBuilder(Context context, int styleId) {
        super(context, styleId);
        mBuilderType = 2;
        if (styleId <= 0) {
            isDeleteStyle = styleId == -3 || styleId == -6;
            isMarkStyle = styleId == -2 || styleId == -5;
            styleId = context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
        }
        if (styleId > 0) {
            mThemeId = styleId;
            aBuilder = new AlertDialog.Builder(context, styleId);
        } else {
            aBuilder = new AlertDialog.Builder(context);
        }
    }


    @Override
    public AlertDialog create() {
        // updateCustomStyle runs on the freshly created dialog before anyone shows it, and the
        // base class's show listener is attached to every dialog this builder creates.
        final AlertDialog alertDialog = aBuilder.create();
        updateCustomStyle(alertDialog);
        alertDialog.setOnShowListener(baseListener);
        return alertDialog;
    }


    @Override
    public FrameworkDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        // Records bit 0x10000 with the forwarded adapter; updateCustomStyleAfterShow checks only
        // bits 0x20000 and 0x40000, so a plain adapter gets no choice mode from this class.
        mDialogFeature |= 0x10000;
        aBuilder = aBuilder.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setCancelable(boolean cancelable) {
        aBuilder = aBuilder.setCancelable(cancelable);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
        mDialogFeature |= 0x8000;
        aBuilder = aBuilder.setCursor(cursor, listener, labelColumn);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setCustomTitle(View customTitleView) {
        mDialogFeature |= 8;
        aBuilder = aBuilder.setCustomTitle(customTitleView);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setIcon(int iconId) {
        mDialogFeature |= 2;
        if (vigourTitleView == null) {
            // Inflated with no parent, so the view stays detached until setCustomTitle hands it to
            // the dialog.
            vigourTitleView = LayoutInflater.from(mContext).inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            // Re-running setTitle here moves a title that was set earlier into the new custom
            // view; without it, the plain title would be replaced by an empty custom title.
            if (titleString != null) {
                setTitle(titleString);
            }
        }
        ((ImageView) vigourTitleView.findViewById(android.R.id.icon)).setImageResource(iconId);
        vigourTitleView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        // Registering the custom title makes the dialog use it instead of the builder's plain
        // title.
        aBuilder = aBuilder.setCustomTitle(vigourTitleView);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setIcon(Drawable icon) {
        mDialogFeature |= 2;
        if (vigourTitleView == null) {
            vigourTitleView = LayoutInflater.from(mContext).inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            if (titleString != null) {
                setTitle(titleString);
            }
        }
        ((ImageView) vigourTitleView.findViewById(android.R.id.icon)).setImageDrawable(icon);
        vigourTitleView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        aBuilder = aBuilder.setCustomTitle(vigourTitleView);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setIconAttribute(int attrId) {
        mDialogFeature |= 2;
        // Resolves the attribute through the context theme, following references, and passes the
        // resulting resource id to setIcon(int).
        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(attrId, typedValue, true);
        return setIcon(typedValue.resourceId);
    }

    @Override
    public FrameworkDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x8000;
        aBuilder = aBuilder.setItems(itemsId, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x8000;
        aBuilder = aBuilder.setItems(items, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setMessage(int messageId) {
        mDialogFeature |= 0x10;
        aBuilder = aBuilder.setMessage(messageId);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setMessage(CharSequence message) {
        mDialogFeature |= 0x10;
        aBuilder = aBuilder.setMessage(message);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        mDialogFeature |= 0x20000;
        // Loads the string array and delegates to the CharSequence[] overload, which installs the
        // custom adapter and stores the checked array and listener.
        return setMultiChoiceItems(getContext().getResources().getTextArray(itemsId), checkedItems, listener);
    }

    @Override
    @Deprecated
    public FrameworkDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        mDialogFeature |= 0x20000;
        aBuilder = aBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        mDialogFeature |= 0x20000;
        mCheckedItems = checkedItems;
        onMultiChoiceClickListener = listener;
        ArrayAdapter adapter = new ArrayAdapter<CharSequence>(mContext, R.layout.torviria_dialog_list_item_multichoice_rom13_5, android.R.id.text1, new ArrayList<CharSequence>(Arrays.asList(items))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Rows get a checked state here only when an initial array was given; rows are
                // only marked checked, and unchecking is left to the list's choice mode, which
                // updates Checkable rows itself.
                if (mCheckedItems != null) {
                    CheckedTextView listView = ((CheckedTextView) view.findViewById(android.R.id.text1));
                    // The weight is applied before the check test, so every row's text gets it
                    // whether or not the row is checked.
                    VTextWeightUtils.setTextWeight60(listView);
                    if (mCheckedItems[position] && listView != null) {
                        listView.setChecked(true);
                    }
                }
                return view;
            }
        };
        // With a null listener the framework installs no item click handler of its own; clicks are
        // routed by the OnItemClickListener set in updateCustomStyleAfterShow.
        aBuilder = aBuilder.setAdapter(adapter, null);
        return this;
    }


    @Override
    public FrameworkDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        // Button setters record their feature bit and forward to the platform builder; the button
        // bits are not read again within this class.
        mDialogFeature |= 0x200000;
        aBuilder = aBuilder.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x200000;
        aBuilder = aBuilder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNegativeButtonIcon(Drawable negativeButtonIcon) {
        mDialogFeature |= 0x200000;
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x400000;
        aBuilder = aBuilder.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x400000;
        aBuilder = aBuilder.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNeutralButtonIcon(Drawable neutralButtonIcon) {
        mDialogFeature |= 0x400000;
        return this;
    }

    @Override
    public FrameworkDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        aBuilder = aBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        aBuilder = aBuilder.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        aBuilder = aBuilder.setOnItemSelectedListener(listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        aBuilder = aBuilder.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x100000;
        aBuilder = aBuilder.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x100000;
        aBuilder = aBuilder.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setPositiveButtonIcon(Drawable positiveButtonIcon) {
        mDialogFeature |= 0x100000;
        return this;
    }

    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x40000;
        // Delegates to the CharSequence[] overload, which wraps the items and passes them on to
        // the adapter overload.
        return setSingleChoiceItems(getContext().getResources().getTextArray(itemsId), checkedItem, listener);
    }

    @Override
    @Deprecated
    public FrameworkDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x40000;
        aBuilder = aBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x40000;
        // Forwarded unchanged; after show, bit 0x40000 makes updateCustomStyleAfterShow set
        // single-choice mode, unless bit 0x20000 is also set, which takes precedence.
        aBuilder = aBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mDialogFeature |= 0x40000;
        // Wraps the items in an ArrayAdapter with the single-choice row layout and weight-60 text,
        // then passes it to the adapter overload so the checked index and listener reach the
        // platform builder.
        return setSingleChoiceItems(new ArrayAdapter<CharSequence>(getContext(), R.layout.torviria_dialog_list_item_singlechoice_rom13_5, android.R.id.text1, new ArrayList<CharSequence>(Arrays.asList(items))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                VTextWeightUtils.setTextWeight60(((TextView) view.findViewById(android.R.id.text1)));
                return view;
            }
        }, checkedItem, listener);
    }

    @Override
    public FrameworkDialogBuilder setSubTitle(int subTitleResId) {
        mDialogFeature |= 4;
        // Resolves the text from resources and delegates to the CharSequence overload.
        return setSubTitle(mContext.getText(subTitleResId));
    }

    @Override
    public FrameworkDialogBuilder setSubTitle(CharSequence text) {
        mDialogFeature |= 4;
        // A subtitle can only be shown in the custom title view, so that view is inflated here if
        // missing and seeded with any earlier title.
        if (vigourTitleView == null) {
            vigourTitleView = LayoutInflater.from(mContext).inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            if (titleString != null) {
                setTitle(titleString);
            }
        }
        ((TextView) vigourTitleView.findViewById(R.id.description_title)).setText(text);
        // The weight helper is applied only on API 26 and later; older versions keep the layout's
        // default typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VTextWeightUtils.setTextWeight55(((TextView) vigourTitleView.findViewById(R.id.description_title)));
        }
        vigourTitleView.findViewById(R.id.description_title).setVisibility(View.VISIBLE);
        aBuilder = aBuilder.setCustomTitle(vigourTitleView);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setTitle(int titleId) {
        mDialogFeature |= 1;
        return setTitle(mContext.getText(titleId));
    }

    @Override
    public FrameworkDialogBuilder setTitle(CharSequence title) {
        mDialogFeature |= 1;
        // Stored first so that later icon or subtitle calls can copy it. Example: setTitle("A")
        // followed by setIcon(x) first uses the plain builder title, then setIcon inflates the
        // view and calls setTitle("A") again, which now takes the custom-view branch.
        titleString = title;
        // When the custom view exists, the text goes into its alertTitle view, and the view is
        // registered again so it replaces any plain title set before.
        if (vigourTitleView != null) {
            ((TextView) vigourTitleView.findViewById(R.id.alertTitle)).setText(titleString);
            vigourTitleView.findViewById(R.id.alertTitle).setVisibility(View.VISIBLE);
            // On API 26 and later the title gets weight 75; earlier versions fall back to the bold
            // default typeface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VTextWeightUtils.setTextWeight75(((TextView) vigourTitleView.findViewById(R.id.alertTitle)));
            } else {
                ((TextView) vigourTitleView.findViewById(R.id.alertTitle)).setTypeface(Typeface.DEFAULT_BOLD);
            }
            aBuilder = aBuilder.setCustomTitle(vigourTitleView);
        } else {
            // No custom title view yet, so the platform's own title is used; it is replaced if
            // setIcon or setSubTitle later installs the custom view.
            aBuilder = aBuilder.setTitle(title);
        }
        return this;
    }

    @Override
    public FrameworkDialogBuilder setView(int layoutResId) {
        mDialogFeature |= 0x80000;
        // The vertical LinearLayout wrapper supplies match-parent width and wrap-content height,
        // because inflating the layout with a null parent drops its root layout_ attributes.
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int paddingStub = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub);
        // Bottom padding only, from torviria_dialog_button_panel_top_stub, which leaves space
        // between the custom content and the button panel.
        linearLayout.setPadding(0, 0, 0, paddingStub);
        linearLayout.addView(LayoutInflater.from(mContext).inflate(layoutResId, null));
        aBuilder = aBuilder.setView(linearLayout);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setView(View view) {
        mDialogFeature |= 0x80000;
        // vigourView, a base-class field, is passed without the wrapper, so only updateCustomStyle
        // sets its padding; any other view gets the same padded vertical wrapper as setView(int).
        if (vigourView != view) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            int paddingStub = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub);
            linearLayout.setPadding(0, 0, 0, paddingStub);
            linearLayout.addView(view);
            aBuilder = aBuilder.setView(linearLayout);
        } else {
            aBuilder = aBuilder.setView(view);
        }
        return this;
    }

    @Override
    public FrameworkDialogBuilder setVigourCheckBoxMessage(int messageId) {
        // The Vigour setters delegate to the base class and only narrow the return type so chained
        // calls keep this builder's type; the cast requires the base method to return this
        // builder.
        return (FrameworkDialogBuilder) super.setVigourCheckBoxMessage(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourCheckBoxMessage(CharSequence text) {
        return (FrameworkDialogBuilder) super.setVigourCheckBoxMessage(text);
    }

    @Override
    public FrameworkDialogBuilder setVigourDescriptionMessage(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourDescriptionMessage(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourDescriptionMessage(CharSequence text) {
        return (FrameworkDialogBuilder) super.setVigourDescriptionMessage(text);
    }

    @Override
    public FrameworkDialogBuilder setVigourIconMessage(int resId, int messageId) {
        return (FrameworkDialogBuilder) super.setVigourIconMessage(resId, messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourIconMessage(int resId, CharSequence text) {
        return (FrameworkDialogBuilder) super.setVigourIconMessage(resId, text);
    }

    @Override
    public FrameworkDialogBuilder setVigourList(ArrayList<Integer> items, DialogInterface.OnClickListener listener) {
        return (FrameworkDialogBuilder) super.setVigourList(items, listener);
    }

    @Override
    public FrameworkDialogBuilder setVigourList(List<CharSequence[]> items, DialogInterface.OnClickListener listener) {
        return (FrameworkDialogBuilder) super.setVigourList(items, listener);
    }

    @Override
    public FrameworkDialogBuilder setVigourLoadingLayout(String text) {
        return (FrameworkDialogBuilder) super.setVigourLoadingLayout(text);
    }

    @Override
    public FrameworkDialogBuilder setVigourLoadingLayout(String text, int numberFormatType) {
        return (FrameworkDialogBuilder) super.setVigourLoadingLayout(text, numberFormatType);
    }

    @Override
    public FrameworkDialogBuilder setVigourLoadingLayout(String text, int progressStyle, int total) {
        return (FrameworkDialogBuilder) super.setVigourLoadingLayout(text, progressStyle, total);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageCustom(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourMessageCustom(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageCustom(CharSequence text) {
        return (FrameworkDialogBuilder) super.setVigourMessageCustom(text);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageFirst(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourMessageFirst(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageFirst(CharSequence text) {
        return (FrameworkDialogBuilder) super.setVigourMessageFirst(text);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageSecond(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourMessageSecond(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageSecond(CharSequence text) {
        return (FrameworkDialogBuilder) super.setVigourMessageSecond(text);
    }

    @Override
    public FrameworkDialogBuilder setVigourProgressLayout() {
        return (FrameworkDialogBuilder) super.setVigourProgressLayout();
    }

    @Override
    public FrameworkDialogBuilder setVigourTransportMessage(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourTransportMessage(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourTransportMessage(CharSequence text) {
        return (FrameworkDialogBuilder) super.setVigourTransportMessage(text);
    }

    @Override
    public AlertDialog show() {
        // Goes through create(), so the custom style and show listener are applied before the
        // dialog appears.
        final AlertDialog alertDialog = create();
        alertDialog.show();
        return alertDialog;
    }

    @Override
    public void updateCustomStyle(final Dialog dialog) {
        // Runs the base styling first, then sets vigourView padding only when the dialog has no
        // list view: with bit 0x2000 set it uses the loading paddings, otherwise the
        // centre-content ones. Top padding is 0 when the dialog has a title and the matching
        // no-title dimension otherwise; left and right padding are 0.
        super.updateCustomStyle(dialog);
        if (vigourView != null) {
            //修改非listview padding
            if (!isDialogHasListView()) {
                if ((mDialogFeature & 0x2000) == 0x2000) {
                    vigourView.setPadding(0, isDialogHasTitle() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_padding_top_no_title), 0, getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_content_padding_bottom_no_button));
                } else {
                    vigourView.setPadding(0, isDialogHasTitle() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_top_no_title), 0, getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_bottom_no_button));
                }
            }
        }
        // A dim amount of exactly 0 is replaced with 0.6 in night mode or 0.3 otherwise; any
        // non-zero amount from the theme is kept.
        if (dialog.getWindow().getAttributes().dimAmount == 0.0f) {
            dialog.getWindow().setDimAmount(VThemeIconUtils.isNightMode(getContext()) ? 0.6f : 0.3f);
        }
    }

    @Override
    public void updateCustomStyleAfterShow(final Dialog dialog) {
        // Colours and weights the three buttons, then sets the list choice mode. Everything runs
        // inside a try that catches any Throwable and only logs it, so a failing call skips the
        // remaining steps without the error reaching the caller.
        super.updateCustomStyleAfterShow(dialog);
        try {
            if (dialog instanceof AlertDialog) {
                // Stays 0 unless a global theme applies and the named colour resource is found; a
                // non-zero id overrides the accent for the negative and neutral buttons in the
                // pre-13.0 branch.
                int globalThemeNormalColorId = 0;
                if (VDialogUtils.isApplyGlobalTheme(mContext)) {
                    globalThemeNormalColorId = VGlobalThemeUtils.getGlobalIdentifier(mContext, "dialog_btn_text_normal_light", "color", "vivo");
                }
                // From ROM 13.0 on, the accent branch is taken when an app theme main colour is
                // set, no global colour was found and the system colour is not being followed;
                // otherwise fixed resource colours are used.
                if (VRomVersionUtils.getMergedRomVersion(getContext()) >= 13.0f) {
                    if (VThemeIconUtils.themeMainColorSet && globalThemeNormalColorId == 0 && !(VThemeIconUtils.getFollowSystemColor() && VThemeIconUtils.isSystemColorModeEnable())) {
                        // Inside this branch globalThemeNormalColorId is 0, so the ternaries below
                        // pick colorAccent.
                        final int colorAccent = VThemeIconUtils.getThemeMainColor(mContext);
                        if (isMarkStyle || isDeleteStyle) {
                            if (isDeleteStyle) {
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(SheetView.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getContext().getResources().getDrawable(AttrFilter.vigour_alert_dialog_btn_background_del));
                            } else {
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorAccent);
                                // mutate() gives this button its own drawable state, so adding the
                                // 3 dp accent stroke does not change other drawables loaded from
                                // the same resource.
                                Drawable bgDrawable = getContext().getResources().getDrawable(AttrFilter.vigour_alert_dialog_btn_background_ok).mutate();
                                // The stroke is set only when the resource inflates to a
                                // GradientDrawable; any other drawable type is used unchanged.
                                if (bgDrawable instanceof GradientDrawable) {
                                    ((GradientDrawable) bgDrawable).setStroke(VPixelUtils.dp2Px(3.0f), colorAccent);
                                }
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(bgDrawable);
                            }
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(SheetView.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getContext().getResources().getColor(SheetView.vigour_alert_dialog_btn_cancel));
                        } else {
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(globalThemeNormalColorId != 0 ? mContext.getResources().getColor(globalThemeNormalColorId) : colorAccent);
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(globalThemeNormalColorId != 0 ? mContext.getResources().getColor(globalThemeNormalColorId) : colorAccent);
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(globalThemeNormalColorId != 0 ? mContext.getResources().getColor(globalThemeNormalColorId) : colorAccent);
                        }
                    } else {
                        // Without the accent conditions, delete and mark styles take fixed colours
                        // and backgrounds from resources plus weight 70; the plain style only sets
                        // weight 60 on the positive button and leaves colours to the theme.
                        if (isMarkStyle || isDeleteStyle) {
                            if (isDeleteStyle) {
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(SheetView.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getContext().getResources().getDrawable(AttrFilter.vigour_alert_dialog_btn_background_del));
                            } else {
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(SheetView.vigour_alert_dialog_btn_ok));
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getContext().getResources().getDrawable(AttrFilter.vigour_alert_dialog_btn_background_ok));
                            }
                            VTextWeightUtils.setTextWeight70(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));

                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(SheetView.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getContext().getResources().getColor(SheetView.vigour_alert_dialog_btn_cancel));
                        } else {
                            VTextWeightUtils.setTextWeight60(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
                        }
                    }
                } else {
                    // Before ROM 13.0 no backgrounds or weights change: the positive button gets
                    // the delete colour or the accent, and the other two take the global colour
                    // when found, else the accent.
                    final int colorAccent = VThemeIconUtils.getThemeMainColor(mContext);
                    if (isDeleteStyle) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(SheetView.vigour_alert_dialog_btn_del));
                    } else {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorAccent);
                    }
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(globalThemeNormalColorId != 0 ? mContext.getResources().getColor(globalThemeNormalColorId) : colorAccent);
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(globalThemeNormalColorId != 0 ? mContext.getResources().getColor(globalThemeNormalColorId) : colorAccent);
                }

                //设置框架列表的选择模式
                if ((mDialogFeature & 0x20000) == 0x20000) {//多选列表
                    // Multi-choice wins if both list bits are set. Only true entries are pushed to
                    // the list, since a new list starts with nothing checked.
                    final ListView listView = ((AlertDialog) dialog).getListView();
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    // A null mCheckedItems ends the loop at once, leaving every item unchecked.
                    for (int i = 0; mCheckedItems != null && i < mCheckedItems.length; i++) {
                        if (mCheckedItems[i]) {
                            listView.setItemChecked(i, mCheckedItems[i]);
                        }
                    }
                    if (onMultiChoiceClickListener != null) {
                        // The list toggles the item before calling this handler, so isItemChecked
                        // gives the new state; it is copied into mCheckedItems and passed to the
                        // caller's listener along with the dialog. Example: tapping unchecked item
                        // 2 stores true at index 2 and calls onClick(dialog, 2, true).
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (mCheckedItems != null) {
                                    mCheckedItems[position] = listView.isItemChecked(position);
                                }
                                onMultiChoiceClickListener.onClick(dialog, position, listView.isItemChecked(position));
                            }
                        });
                    }
                } else if ((mDialogFeature & 0x40000) == 0x40000) {//单选列表
                    // Single-choice mode is set without marking an item here; the checked index
                    // was passed to the platform builder earlier.
                    final ListView listView = ((AlertDialog) dialog).getListView();
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                }
            }
        } catch (Throwable e) {
            VLogUtils.e("error = " + e.toString());
        }
    }
}
