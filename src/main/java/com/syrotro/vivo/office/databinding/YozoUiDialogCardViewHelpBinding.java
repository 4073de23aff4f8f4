/*
 * Keeps the two views with ids in the card-view help dialog layout as final fields; the layout has
 * no variables. Callers get the binding from inflate, or from bind on a view already inflated from
 * this layout.
 */
package com.syrotro.vivo.office.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.office.R;

/**
 * Binding for yozo_ui_dialog_card_view_help: its views with an id.
 */
public abstract class YozoUiDialogCardViewHelpBinding extends ViewDataBinding {
    /**
     * The binding sets no text on this view or listener on the image below it; any text or
     * listener must come from the caller.
     */
    @NonNull
    public final android.widget.TextView cardViewHelpTitle;

    @NonNull
    public final android.widget.ImageView iconBackIm;

    /**
     * Called only by the subclass, which passes views taken from slots 1 and 2 of the mapped
     * array.
     */
    protected YozoUiDialogCardViewHelpBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView cardViewHelpTitle, android.widget.ImageView iconBackIm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardViewHelpTitle = cardViewHelpTitle;
        this.iconBackIm = iconBackIm;
    }

    @NonNull
    public static YozoUiDialogCardViewHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates through the binding library, so the result has both view fields filled. root
        // and attachToRoot mean what they mean for LayoutInflater.inflate.
        return ViewDataBinding.<YozoUiDialogCardViewHelpBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_card_view_help, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static YozoUiDialogCardViewHelpBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToRoot false, the caller must add binding.getRoot() itself.
        return inflate(inflater, null, false);
    }

    public static YozoUiDialogCardViewHelpBinding bind(@NonNull View view) {
        // For a view already inflated from this layout. The cast assumes the mapper returned this
        // layout's binding.
        return (YozoUiDialogCardViewHelpBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.yozo_ui_dialog_card_view_help);
    }
}
