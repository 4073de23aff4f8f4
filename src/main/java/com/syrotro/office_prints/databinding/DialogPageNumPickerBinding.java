/*
 * Declares the binding type for the page-number picker dialog layout. It holds the footer and
 * header PagePicker views as final fields filled once by the subclass, plus a bindable Click
 * handler from PageNumPickerDialog. The static inflate and bind methods build the generated
 * subclass from the layout, and setClick supplies the handler afterwards.
 */
package com.syrotro.office_prints.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office_prints.R;

/**
 * Binding for dialog_page_num_picker: its views with an id, and the click handler.
 */
public abstract class DialogPageNumPickerBinding extends ViewDataBinding {
    @NonNull
    public final com.syrotro.office_prints.view.PagePicker pagePickerFooter;

    @NonNull
    public final com.syrotro.office_prints.view.PagePicker pagePickerHeader;

    @Bindable
    protected com.syrotro.office_prints.dialog.PageNumPickerDialog.Click mClick;

    /**
     * The footer must come before the header here, matching the subclass cast order.
     */
    protected DialogPageNumPickerBinding(Object _bindingComponent, View _root, int _localFieldCount, com.syrotro.office_prints.view.PagePicker pagePickerFooter, com.syrotro.office_prints.view.PagePicker pagePickerHeader) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pagePickerFooter = pagePickerFooter;
        this.pagePickerHeader = pagePickerHeader;
    }

    /**
     * The subclass stores the handler and notifies BR.click observers.
     */
    public abstract void setClick(@Nullable com.syrotro.office_prints.dialog.PageNumPickerDialog.Click click);

    @Nullable
    public com.syrotro.office_prints.dialog.PageNumPickerDialog.Click getClick() {
        return mClick;
    }

    @NonNull
    public static DialogPageNumPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates dialog_page_num_picker with the default component; attachToRoot false leaves
        // the view detached.
        return ViewDataBinding.<DialogPageNumPickerBinding>inflateInternal(inflater, R.layout.dialog_page_num_picker, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogPageNumPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached root, since it passes no parent.
        return inflate(inflater, null, false);
    }

    public static DialogPageNumPickerBinding bind(@NonNull View view) {
        // The view must be the root of dialog_page_num_picker; the result is cast to this type.
        return (DialogPageNumPickerBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_page_num_picker);
    }
}
