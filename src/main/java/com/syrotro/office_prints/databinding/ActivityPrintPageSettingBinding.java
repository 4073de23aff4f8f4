/*
 * Typed access to the page-setting layout's views: two LinearLayouts (llMainTopTab and ssLl) and
 * the pageFooter, pageHeader, pagerDirection and paperSize TextViews. It also holds the bindable
 * click variable of type PrintPageSettingFragment.Click. The inflate helpers pass this layout's id
 * and DataBindingUtil's default component to ViewDataBinding.inflateInternal, and bind wraps a
 * view already inflated from the layout. setClick is left to the concrete binding, which decides
 * how the handler is stored in mClick, and getClick reads the field back.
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
 * Binding for activity_print_page_setting: its views with an id, and the click handler.
 */
public abstract class ActivityPrintPageSettingBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout llMainTopTab;

    @NonNull
    public final android.widget.TextView pageFooter;

    @NonNull
    public final android.widget.TextView pageHeader;

    @NonNull
    public final android.widget.TextView pagerDirection;

    @NonNull
    public final android.widget.TextView paperSize;

    @NonNull
    public final android.widget.LinearLayout ssLl;

    /**
     * Null until setClick is called on the concrete binding.
     */
    @Bindable
    protected com.syrotro.office_prints.ui_phone.PrintPageSettingFragment.Click mClick;

    /**
     * Receives the six views in the order the subclass passes them. The fields are final and set
     * only here.
     */
    protected ActivityPrintPageSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout llMainTopTab, android.widget.TextView pageFooter, android.widget.TextView pageHeader, android.widget.TextView pagerDirection, android.widget.TextView paperSize, android.widget.LinearLayout ssLl) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llMainTopTab = llMainTopTab;
        this.pageFooter = pageFooter;
        this.pageHeader = pageHeader;
        this.pagerDirection = pagerDirection;
        this.paperSize = paperSize;
        this.ssLl = ssLl;
    }

    /**
     * Abstract so the concrete binding decides what else happens when the handler is written.
     */
    public abstract void setClick(@Nullable com.syrotro.office_prints.ui_phone.PrintPageSettingFragment.Click click);

    @Nullable
    public com.syrotro.office_prints.ui_phone.PrintPageSettingFragment.Click getClick() {
        return mClick;
    }

    @NonNull
    public static ActivityPrintPageSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityPrintPageSettingBinding>inflateInternal(inflater, R.layout.activity_print_page_setting, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityPrintPageSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the returned root is not yet part of
        // any view hierarchy.
        return inflate(inflater, null, false);
    }

    public static ActivityPrintPageSettingBinding bind(@NonNull View view) {
        // Uses the default component. The view should be a root inflated from this layout.
        return (ActivityPrintPageSettingBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_print_page_setting);
    }
}
