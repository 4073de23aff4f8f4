/*
 * Holds the views of the activity_pg_print_range layout as final fields, together with a bindable
 * PGPrintRangeSetting.Click handler. A concrete subclass supplies the views to the constructor and
 * implements setClick. The static inflate and bind methods return the binding for that layout,
 * either by inflating it or by wrapping an existing view. The overloads that take no component
 * fall back to DataBindingUtil.getDefaultComponent().
 */
package com.syrotro.office_prints.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office_prints.R;
import com.syrotro.office_prints.ui_phone.ppt.PGPrintRangeSetting;

public abstract class ActivityPgPrintRangeBinding extends ViewDataBinding {
    @NonNull
    public final RadioButton all;
    @NonNull
    public final RadioButton currentPage;
    @NonNull
    public final EditText customizeString;
    @NonNull
    public final ImageView imTitleBarMenuUser;
    @NonNull
    public final TextView ivMainTitle;
    @NonNull
    public final LinearLayout llMainTopTab;
    @NonNull
    public final RadioGroup printRangeRadioGroup;
    @NonNull
    public final RadioButton rangeCustomize;
    @NonNull
    public final RadioButton selectPage;
    @NonNull
    public final TextView selectString;

    /**
     * getClick reads this field and the subclass's setClick writes it. It stays null until a
     * handler is set.
     */
    @Bindable
    protected PGPrintRangeSetting.Click mClick;

    /**
     * The views arrive in the order the subclass reads them from its bindings array.
     * _localFieldCount is the number of observable fields the binding watches.
     */
    protected ActivityPgPrintRangeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RadioButton all, RadioButton currentPage, EditText customizeString, ImageView imTitleBarMenuUser
        , TextView ivMainTitle, LinearLayout llMainTopTab, RadioGroup printRangeRadioGroup
        , RadioButton rangeCustomize, RadioButton selectPage, TextView selectString) {
        super(_bindingComponent, _root, _localFieldCount);
        this.all = all;
        this.currentPage = currentPage;
        this.customizeString = customizeString;
        this.imTitleBarMenuUser = imTitleBarMenuUser;
        this.ivMainTitle = ivMainTitle;
        this.llMainTopTab = llMainTopTab;
        this.printRangeRadioGroup = printRangeRadioGroup;
        this.rangeCustomize = rangeCustomize;
        this.selectPage = selectPage;
        this.selectString = selectString;
    }

    @Nullable
    public PGPrintRangeSetting.Click getClick() {
        return mClick;
    }

    /**
     * Implementations store the handler, which the click listeners read when a tap occurs.
     */
    public abstract void setClick(@Nullable PGPrintRangeSetting.Click Click);

    @NonNull
    public static ActivityPgPrintRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityPgPrintRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates the layout into root. It attaches the result to root only when attachToRoot is
        // true.
        return (ActivityPgPrintRangeBinding)ViewDataBinding.<ActivityPgPrintRangeBinding>inflateInternal(inflater, R.layout.activity_pg_print_range, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityPgPrintRangeBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default binding component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityPgPrintRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // The parent is null and attach is false, so the returned root has no parent and no layout
        // params from one.
        return (ActivityPgPrintRangeBinding)inflateInternal(inflater, R.layout.activity_pg_print_range, null, false, bindingComponent);
    }

    public static ActivityPgPrintRangeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityPgPrintRangeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps a view already inflated from R.layout.activity_pg_print_range instead of inflating
        // a new one.
        return (ActivityPgPrintRangeBinding)bind(bindingComponent, view, R.layout.activity_pg_print_range);
    }

}
