/*
 * Adapts the base dialog builder to a wrapped VDialog.Builder. Each standard setter forwards its
 * arguments to the wrapped builder, and the setters that add content also OR a bit into the
 * inherited mDialogFeature mask to record which parts were configured. The setVigour… methods are
 * handled by the base class and only narrowed to this type for chaining. create() builds the
 * VDialog from the wrapped builder, applies updateCustomStyle, which combines isDialogHasTitle,
 * isDialogHasButton and isDialogHasListView with the mask to pick paddings, and then installs the
 * base show listener. The mask is never cleared here, so setters must run before create() to
 * affect that dialog's styling.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase para iniciar un dialogo y configurar sus estilos
 */
public class VDialogBuilder extends BaseDialogBuilder {
    /**
     * Holds the real dialog configuration. Each constructor creates it through createBuilder, and
     * each forwarded setter replaces it with the call's return value, so chaining works whether
     * the wrapped builder returns itself or a new instance.
     */
    private VDialog.Builder vBuilder = null;

    /**
     * Construye un VDialogBuilder.
     *
     * @param context Contexto
     */
    public VDialogBuilder(Context context) {
        super(context);
        mBuilderType = 1;
        // Unlike the two-argument constructor, this one leaves mThemeId alone and gives the
        // wrapped builder the fixed Vigour_VDialog_Alert style.
        vBuilder = createBuilder(context, R.style.Vigour_VDialog_Alert);
    }

    /**
     * Construye un VDialogBuilder.
     *
     * @param context Contexto
     */
    public VDialogBuilder(Context context, int themeResId) {
        // The base class receives the theme id exactly as passed, before the remapping below.
        super(context, themeResId);
        mBuilderType = 1;

        // A zero or negative id is not used as a resource; getVigourThemeId turns it into a theme,
        // and that result is both stored in mThemeId and handed to createBuilder. A positive style
        // id passes through unchanged.
        if (themeResId <= 0) {
            themeResId = getVigourThemeId(themeResId);
        }
        mThemeId = themeResId;
        vBuilder = createBuilder(context, mThemeId);
    }

    @Override
    public VDialogBuilder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
        // Bit 0x10000 records an adapter-backed list. setCursor and both setItems overloads use
        // 0x8000, single choice uses 0x40000 and multi choice uses 0x20000, so each list style has
        // its own bit.
        mDialogFeature = mDialogFeature | 0x10000;
        vBuilder = vBuilder.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public VDialogBuilder setCancelable(boolean cancelable) {
        // Behaviour-only setters, such as this one and the listener setters, leave mDialogFeature
        // untouched, so they never change the paddings chosen in updateCustomStyle.
        vBuilder = vBuilder.setCancelable(cancelable);
        return this;
    }

    @Override
    public VDialogBuilder setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener, final String labelColumn) {
        // Shares bit 0x8000 with both setItems overloads, so the mask cannot tell a cursor list
        // from a plain item list.
        mDialogFeature = mDialogFeature | 0x8000;
        vBuilder = vBuilder.setCursor(cursor, listener, labelColumn);
        return this;
    }

    @Override
    public VDialogBuilder setCustomTitle(View customTitleView) {
        // A custom title sets bit 8, which is separate from setTitle's bit 1 and setSubTitle's bit
        // 4.
        mDialogFeature = mDialogFeature | 8;
        vBuilder = vBuilder.setCustomTitle(customTitleView);
        return this;
    }

    @Override
    public VDialogBuilder setIcon(int iconId) {
        // All three icon setters OR in the same bit 2. Because ORing is idempotent, calling
        // several of them sets the bit only once.
        mDialogFeature = mDialogFeature | 2;
        vBuilder = vBuilder.setIcon(iconId);
        return this;
    }

    @Override
    public VDialogBuilder setIcon(final Drawable icon) {
        mDialogFeature = mDialogFeature | 2;
        vBuilder = vBuilder.setIcon(icon);
        return this;
    }

    @Override
    public VDialogBuilder setIconAttribute(int attrId) {
        mDialogFeature = mDialogFeature | 2;
        vBuilder = vBuilder.setIconAttribute(attrId);
        return this;
    }

    @Override
    public VDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x8000;
        vBuilder = vBuilder.setItems(itemsId, listener);
        return this;
    }

    @Override
    public VDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x8000;
        vBuilder = vBuilder.setItems(items, listener);
        return this;
    }

    @Override
    public VDialogBuilder setMessage(int messageId) {
        // Bit 0x10 marks a plain message. Both overloads set it even for an empty or null message,
        // since no argument is checked here.
        mDialogFeature = mDialogFeature | 0x10;
        vBuilder = vBuilder.setMessage(messageId);
        return this;
    }

    @Override
    public VDialogBuilder setMessage(CharSequence message) {
        mDialogFeature = mDialogFeature | 0x10;
        vBuilder = vBuilder.setMessage(message);
        return this;
    }

    @Override
    public VDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        // All three multi-choice overloads set 0x20000; checkedItems and the cursor columns are
        // passed on without validation.
        mDialogFeature = mDialogFeature | 0x20000;
        vBuilder = vBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
        return this;
    }

    @Override
    public VDialogBuilder setMultiChoiceItems(Cursor cursor, String labelColumn, String isCheckedColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        mDialogFeature = mDialogFeature | 0x20000;
        vBuilder = vBuilder.setMultiChoiceItems(cursor, labelColumn, isCheckedColumn, listener);
        return this;
    }

    @Override
    public VDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        mDialogFeature = mDialogFeature | 0x20000;
        vBuilder = vBuilder.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        // The button bits are 0x100000 for positive, 0x200000 for negative and 0x400000 for
        // neutral. Each button's icon setter ORs the same bit as its text setters.
        mDialogFeature = mDialogFeature | 0x200000;
        vBuilder = vBuilder.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x200000;
        vBuilder = vBuilder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNegativeButtonIcon(Drawable negativeButtonIcon) {
        // Setting only the icon still marks the negative button as present in the mask.
        mDialogFeature = mDialogFeature | 0x200000;
        vBuilder = vBuilder.setNegativeButtonIcon(negativeButtonIcon);
        return this;
    }

    @Override
    public VDialogBuilder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x400000;
        vBuilder = vBuilder.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x400000;
        vBuilder = vBuilder.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public VDialogBuilder setNeutralButtonIcon(Drawable neutralButtonIcon) {
        mDialogFeature = mDialogFeature | 0x400000;
        vBuilder = vBuilder.setNeutralButtonIcon(neutralButtonIcon);
        return this;
    }

    @Override
    public VDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Only forwarded; no feature bit is recorded for listeners.
        vBuilder = vBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public VDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        vBuilder = vBuilder.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public VDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        vBuilder = vBuilder.setOnItemSelectedListener(listener);
        return this;
    }

    @Override
    public VDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        vBuilder = vBuilder.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public VDialogBuilder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x100000;
        vBuilder = vBuilder.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public VDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x100000;
        vBuilder = vBuilder.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public VDialogBuilder setPositiveButtonIcon(Drawable positiveButtonIcon) {
        mDialogFeature = mDialogFeature | 0x100000;
        vBuilder = vBuilder.setPositiveButtonIcon(positiveButtonIcon);
        return this;
    }

    @Override
    public VDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        // Each single-choice overload sets 0x40000 regardless of checkedItem, and the checked
        // index is passed on unvalidated.
        mDialogFeature = mDialogFeature | 0x40000;
        vBuilder = vBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    @Override
    public VDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x40000;
        vBuilder = vBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }

    @Override
    public VDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x40000;
        vBuilder = vBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public VDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mDialogFeature = mDialogFeature | 0x40000;
        vBuilder = vBuilder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    @Override
    public VDialogBuilder setSubTitle(int subTitleId) {
        mDialogFeature = mDialogFeature | 4;
        vBuilder = vBuilder.setSubTitle(subTitleId);
        return this;
    }

    @Override
    public VDialogBuilder setSubTitle(CharSequence subTitle) {
        mDialogFeature = mDialogFeature | 4;
        vBuilder = vBuilder.setSubTitle(subTitle);
        return this;
    }

    @Override
    public VDialogBuilder setTitle(int titleId) {
        mDialogFeature = mDialogFeature | 1;
        vBuilder = vBuilder.setTitle(titleId);
        return this;
    }

    @Override
    public VDialogBuilder setTitle(CharSequence title) {
        mDialogFeature = mDialogFeature | 1;
        vBuilder = vBuilder.setTitle(title);
        return this;
    }

    @Override
    public VDialogBuilder setView(int layoutResId) {
        // Both setView overloads set 0x80000, whether a layout id or a View instance is given.
        mDialogFeature = mDialogFeature | 0x80000;
        vBuilder = vBuilder.setView(layoutResId);
        return this;
    }

    @Override
    public VDialogBuilder setView(View layout) {
        mDialogFeature = mDialogFeature | 0x80000;
        vBuilder = vBuilder.setView(layout);
        return this;
    }

    @Override
    public VDialogBuilder setVigourProgressLayout() {
        // Delegates to the base implementation. The cast only narrows the declared return type so
        // chains keep VDialogBuilder methods; it would throw ClassCastException if the base
        // returned a different builder type.
        return (VDialogBuilder) super.setVigourProgressLayout();
    }

    @Override
    public VDialogBuilder setVigourLoadingLayout(String message) {
        return (VDialogBuilder) super.setVigourLoadingLayout(message);
    }

    @Override
    public VDialogBuilder setVigourLoadingLayout(String message, int type) {
        return (VDialogBuilder) super.setVigourLoadingLayout(message, type);
    }

    @Override
    public VDialogBuilder setVigourLoadingLayout(String message, int type, int animal) {
        // Every setVigour… override follows this delegate-and-cast pattern and touches neither
        // vBuilder nor mDialogFeature here, so whatever these methods record happens in the base
        // class.
        return (VDialogBuilder) super.setVigourLoadingLayout(message, type, animal);
    }

    @Override
    public VDialogBuilder setVigourTransportMessage(int transportMsgId) {
        return (VDialogBuilder) super.setVigourTransportMessage(transportMsgId);
    }

    @Override
    public VDialogBuilder setVigourTransportMessage(CharSequence transportMsgText) {
        return (VDialogBuilder) super.setVigourTransportMessage(transportMsgText);
    }

    @Override
    public VDialogBuilder setVigourIconMessage(int imageResId, int transportMsgId) {
        return (VDialogBuilder) super.setVigourIconMessage(imageResId, transportMsgId);
    }

    @Override
    public VDialogBuilder setVigourIconMessage(int imageResId, CharSequence transportMsgText) {
        return (VDialogBuilder) super.setVigourIconMessage(imageResId, transportMsgText);
    }

    @Override
    public VDialogBuilder setVigourMessageFirst(int transportMsgId) {
        return (VDialogBuilder) super.setVigourMessageFirst(transportMsgId);
    }

    @Override
    public VDialogBuilder setVigourMessageFirst(CharSequence transportMsgText) {
        return (VDialogBuilder) super.setVigourMessageFirst(transportMsgText);
    }

    @Override
    public VDialogBuilder setVigourMessageSecond(int transportMsgId) {
        return (VDialogBuilder) super.setVigourMessageSecond(transportMsgId);
    }

    @Override
    public VDialogBuilder setVigourMessageSecond(CharSequence transportMsgText) {
        return (VDialogBuilder) super.setVigourMessageSecond(transportMsgText);
    }

    @Override
    public VDialogBuilder setVigourMessageCustom(int messageId) {
        return (VDialogBuilder) super.setVigourMessageCustom(messageId);
    }

    @Override
    public VDialogBuilder setVigourMessageCustom(CharSequence message) {
        return (VDialogBuilder) super.setVigourMessageCustom(message);
    }

    @Override
    public VDialogBuilder setVigourCheckBoxMessage(int messageId) {
        return (VDialogBuilder) super.setVigourCheckBoxMessage(messageId);
    }

    @Override
    public VDialogBuilder setVigourCheckBoxMessage(CharSequence message) {
        return (VDialogBuilder) super.setVigourCheckBoxMessage(message);
    }

    @Override
    public VDialogBuilder setVigourDescriptionMessage(int messageId) {
        return (VDialogBuilder) super.setVigourDescriptionMessage(messageId);
    }

    @Override
    public VDialogBuilder setVigourDescriptionMessage(CharSequence message) {
        return (VDialogBuilder) super.setVigourDescriptionMessage(message);
    }

    @Override
    public VDialogBuilder setVigourList(ArrayList<Integer> listIds, DialogInterface.OnClickListener listener) {
        // The ArrayList overload takes resource ids and the List overload takes arrays of text;
        // both only delegate.
        return (VDialogBuilder) super.setVigourList(listIds, listener);
    }

    @Override
    public VDialogBuilder setVigourList(List<CharSequence[]> contentList, DialogInterface.OnClickListener listener) {
        return (VDialogBuilder) super.setVigourList(contentList, listener);
    }

    @Override
    public VDialog create() {
        // Each call builds a fresh VDialog from the current wrapped configuration, so calling
        // create() or show() twice yields two separate dialogs.
        VDialog vDialog = vBuilder.create();
        // Styling runs right after creation and before any show() call, so paddings derived from
        // the feature mask are already set when the dialog appears.
        updateCustomStyle(vDialog);
        // Installed last and unconditionally, this replaces any show listener the dialog already
        // had with the base class's baseListener.
        vDialog.setOnShowListener(baseListener);
        return vDialog;
    }

    @Override
    public VDialog show() {
        // Going through create() means styling and the show listener are applied before the dialog
        // appears.
        VDialog vDialog = create();
        vDialog.show();
        return vDialog;
    }

    @Override
    public void updateCustomStyle(Dialog dialog) {
        // Base styling runs first; the padding set below then overrides whatever padding
        // vigourView had.
        super.updateCustomStyle(dialog);
        // loading layouts use their own paddings when there is no title or no button
        if (vigourView != null && !isDialogHasListView()) {
            // Bit 0x2000 selects the loading dimens, and any other state uses the center-content
            // dimens. Left and right padding are 0 in both branches.
            if ((mDialogFeature & 0x2000) == 0x2000) {
                // Top padding is 0 when a title exists, otherwise the no-title dimen; bottom
                // padding is the no-button dimen only when there is no button. For example, a
                // titled dialog without buttons gets top 0 and the no-button bottom, while a
                // dialog with neither title nor button gets both dimens.
                vigourView.setPadding(0,
                        isDialogHasTitle() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_padding_top_no_title), 0,
                        !isDialogHasButton() ? getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_content_padding_bottom_no_button) : 0);
            } else {
                // Same title and button rules as the loading branch, using the center-content
                // padding dimens instead.
                vigourView.setPadding(0,
                        isDialogHasTitle() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_top_no_title), 0,
                        !isDialogHasButton() ? getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_bottom_no_button) : 0);
            }
        }
    }

    @Override
    public void updateCustomStyleAfterShow(Dialog dialog) {
        // Only forwards to the base implementation.
        super.updateCustomStyleAfterShow(dialog);
    }


    /**
     * Factory hook called from both constructors. Because it runs during construction, a subclass
     * override executes before that subclass's own fields are initialised, so it should depend
     * only on its arguments.
     */
    protected VDialog.Builder createBuilder(Context context, int themeResId) {
        return new VDialog.Builder(context, themeResId);
    }
}
