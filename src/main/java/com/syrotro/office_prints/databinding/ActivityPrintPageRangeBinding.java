/*
 * Typed access to the page-range layout's views: a customizeString EditText, a LinearLayout tab
 * bar and three range ImageViews (all, current, customize). It also holds the bindable radioChoose
 * variable of type PrintPageRangeFragment.RangeChange. Instances come from the inflate and bind
 * helpers, which pass this layout's id and DataBindingUtil's default component to ViewDataBinding.
 * The concrete binding's setRadioChoose fills mRadioChoose, and its listeners read that field when
 * an image is tapped.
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
 * Binding for activity_print_page_range: its views with an id, and the radioChoose handler.
 */
public abstract class ActivityPrintPageRangeBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.EditText customizeString;

    @NonNull
    public final android.widget.LinearLayout llMainTopTab;

    @NonNull
    public final android.widget.ImageView rangeAll;

    @NonNull
    public final android.widget.ImageView rangeCurrent;

    @NonNull
    public final android.widget.ImageView rangeCustomize;

    /**
     * Null until setRadioChoose runs. Taps on the range images are ignored while it is null.
     */
    @Bindable
    protected com.syrotro.office_prints.ui_phone.PrintPageRangeFragment.RangeChange mRadioChoose;

    /**
     * The parameter order matches slots 1 to 5 in the concrete binding's id map.
     */
    protected ActivityPrintPageRangeBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.EditText customizeString, android.widget.LinearLayout llMainTopTab, android.widget.ImageView rangeAll, android.widget.ImageView rangeCurrent, android.widget.ImageView rangeCustomize) {
        super(_bindingComponent, _root, _localFieldCount);
        this.customizeString = customizeString;
        this.llMainTopTab = llMainTopTab;
        this.rangeAll = rangeAll;
        this.rangeCurrent = rangeCurrent;
        this.rangeCustomize = rangeCustomize;
    }

    /**
     * Implemented by the concrete binding so that the write also notifies BR.radioChoose.
     */
    public abstract void setRadioChoose(@Nullable com.syrotro.office_prints.ui_phone.PrintPageRangeFragment.RangeChange radioChoose);

    @Nullable
    public com.syrotro.office_prints.ui_phone.PrintPageRangeFragment.RangeChange getRadioChoose() {
        return mRadioChoose;
    }

    @NonNull
    public static ActivityPrintPageRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityPrintPageRangeBinding>inflateInternal(inflater, R.layout.activity_print_page_range, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityPrintPageRangeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent and attachToRoot false, using the default component.
        return inflate(inflater, null, false);
    }

    public static ActivityPrintPageRangeBinding bind(@NonNull View view) {
        // For a view already inflated from this layout.
        return (ActivityPrintPageRangeBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_print_page_range);
    }
}
