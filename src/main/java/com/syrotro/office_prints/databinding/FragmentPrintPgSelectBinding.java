/*
 * Declares the binding type for the page-selection fragment layout. It holds the top tab, a select
 * text view and a RecyclerView as final fields filled once by the generated subclass, plus a
 * bindable Click handler from PrintPGSelectFragment. Callers build it with inflate or bind, then
 * use the fields directly, for example to set the RecyclerView's adapter, and pass their handler
 * to setClick.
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
 * Binding for fragment_print_pg_select: its views with an id, and the click handler.
 */
public abstract class FragmentPrintPgSelectBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout llMainTopTab;

    @NonNull
    public final android.widget.TextView select;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView uiPhoneRecyclerview;

    @Bindable
    protected com.syrotro.office_prints.ui_phone.ppt.PrintPGSelectFragment.Click mClick;

    /**
     * The view arguments follow slot order: top tab, select text, then the RecyclerView.
     */
    protected FragmentPrintPgSelectBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout llMainTopTab, android.widget.TextView select, androidx.recyclerview.widget.RecyclerView uiPhoneRecyclerview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llMainTopTab = llMainTopTab;
        this.select = select;
        this.uiPhoneRecyclerview = uiPhoneRecyclerview;
    }

    /**
     * The subclass decides what storing the handler does, such as notifying BR.click observers.
     */
    public abstract void setClick(@Nullable com.syrotro.office_prints.ui_phone.ppt.PrintPGSelectFragment.Click click);

    @Nullable
    public com.syrotro.office_prints.ui_phone.ppt.PrintPGSelectFragment.Click getClick() {
        return mClick;
    }

    @NonNull
    public static FragmentPrintPgSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates fragment_print_pg_select with the default component; in a fragment, passing the
        // container with attachToRoot false lets the fragment manager attach the view later.
        return ViewDataBinding.<FragmentPrintPgSelectBinding>inflateInternal(inflater, R.layout.fragment_print_pg_select, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPrintPgSelectBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, layout params from the XML root are not applied until the view is added
        // somewhere.
        return inflate(inflater, null, false);
    }

    public static FragmentPrintPgSelectBinding bind(@NonNull View view) {
        // The view must be the root of fragment_print_pg_select; the cast relies on the mapper's
        // result for that layout.
        return (FragmentPrintPgSelectBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_print_pg_select);
    }
}
