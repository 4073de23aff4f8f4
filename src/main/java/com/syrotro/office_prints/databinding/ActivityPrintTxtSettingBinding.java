/*
 * Declares the binding type for the text print-setting layout. It exposes the top tab, the
 * page-range view and the print-range view as fields that the subclass constructor fills once,
 * plus the bindable Click handler of the text settings screen. The static inflate and bind methods
 * return the generated subclass, and the caller then passes its handler to setClick.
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
 * Binding for activity_print_txt_setting: its views with an id, and the click handler.
 */
public abstract class ActivityPrintTxtSettingBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout llMainTopTab;

    @NonNull
    public final android.widget.TextView pageRange;

    @NonNull
    public final android.widget.TextView printRange;

    @Bindable
    protected com.syrotro.office_prints.ui_phone.txt.PrintTXTSettingFragment.Click mClick;

    /**
     * The argument order must match the casts in the subclass: top tab, then page range, then
     * print range.
     */
    protected ActivityPrintTxtSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout llMainTopTab, android.widget.TextView pageRange, android.widget.TextView printRange) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llMainTopTab = llMainTopTab;
        this.pageRange = pageRange;
        this.printRange = printRange;
    }

    /**
     * Implemented by the subclass, which stores the handler and announces the change under
     * BR.click.
     */
    public abstract void setClick(@Nullable com.syrotro.office_prints.ui_phone.txt.PrintTXTSettingFragment.Click click);

    @Nullable
    public com.syrotro.office_prints.ui_phone.txt.PrintTXTSettingFragment.Click getClick() {
        return mClick;
    }

    @NonNull
    public static ActivityPrintTxtSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent; the layout id ties the inflated view to this
        // binding type.
        return ViewDataBinding.<ActivityPrintTxtSettingBinding>inflateInternal(inflater, R.layout.activity_print_txt_setting, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityPrintTxtSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attach, so the root view is returned detached.
        return inflate(inflater, null, false);
    }

    public static ActivityPrintTxtSettingBinding bind(@NonNull View view) {
        // Binds an already inflated root of activity_print_txt_setting; the cast relies on the
        // mapper's result for this layout.
        return (ActivityPrintTxtSettingBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_print_txt_setting);
    }
}
