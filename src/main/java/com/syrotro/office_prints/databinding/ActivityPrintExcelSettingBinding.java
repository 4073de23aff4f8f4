/*
 * Typed access to the print-setting layout's views: a LinearLayout tab bar and the pageRange and
 * printRange TextViews. It also holds a bindable click variable of type
 * PrintExcelSettingFragment.Click. inflate calls ViewDataBinding.inflateInternal with this
 * layout's id and DataBindingUtil's default component, and bind hands an already inflated view to
 * ViewDataBinding.bind. The library returns the concrete binding, whose setClick fills mClick.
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
 * Binding for activity_print_excel_setting: its views with an id, and the click handler.
 */
public abstract class ActivityPrintExcelSettingBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout llMainTopTab;

    @NonNull
    public final android.widget.TextView pageRange;

    @NonNull
    public final android.widget.TextView printRange;

    /**
     * Null until setClick runs. The concrete binding's listeners read it on every tap.
     */
    @Bindable
    protected com.syrotro.office_prints.ui_phone.excel.PrintExcelSettingFragment.Click mClick;

    /**
     * Keeps the three views that the subclass casts from slots 1 to 3.
     */
    protected ActivityPrintExcelSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout llMainTopTab, android.widget.TextView pageRange, android.widget.TextView printRange) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llMainTopTab = llMainTopTab;
        this.pageRange = pageRange;
        this.printRange = printRange;
    }

    /**
     * Left to the concrete binding so that the write can also notify BR.click.
     */
    public abstract void setClick(@Nullable com.syrotro.office_prints.ui_phone.excel.PrintExcelSettingFragment.Click click);

    @Nullable
    public com.syrotro.office_prints.ui_phone.excel.PrintExcelSettingFragment.Click getClick() {
        return mClick;
    }

    @NonNull
    public static ActivityPrintExcelSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityPrintExcelSettingBinding>inflateInternal(inflater, R.layout.activity_print_excel_setting, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityPrintExcelSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating with no parent and attachToRoot false. The caller attaches the
        // returned root itself.
        return inflate(inflater, null, false);
    }

    public static ActivityPrintExcelSettingBinding bind(@NonNull View view) {
        // Binds a view already inflated from this layout, using the default component.
        return (ActivityPrintExcelSettingBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_print_excel_setting);
    }
}
