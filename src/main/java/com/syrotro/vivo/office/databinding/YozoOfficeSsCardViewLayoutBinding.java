/*
 * Keeps the card view layout's four views that have ids as final fields, plus one bindable Click
 * handler. The subclass fills these fields from the mapped view array and implements setClick. A
 * caller gets the binding from inflate or bind, then calls setClick so the exit and help views
 * have somewhere to send their clicks.
 */
package com.syrotro.vivo.office.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.office.R;

/**
 * Binding for yozo_office_ss_card_view_layout: its views with an id, and the click handler.
 */
public abstract class YozoOfficeSsCardViewLayoutBinding extends ViewDataBinding {
    /**
     * A click on this view calls the handler's exit.
     */
    @NonNull
    public final android.widget.TextView yozoIdSsCardViewExit;

    /**
     * A click on this view calls the handler's showHelp.
     */
    @NonNull
    public final android.widget.ImageView yozoIdSsCardViewHelp;

    /**
     * The binding sets nothing on the title or the list below it; any text or adapter must come
     * from the caller.
     */
    @NonNull
    public final android.widget.TextView yozoIdSsCardViewTitle;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView yozoOfficeCardList;

    /**
     * Read only when a click happens, so replacing it later changes where clicks go without
     * rebinding. While it is null, clicks on exit and help do nothing.
     */
    @Bindable
    protected com.syrotro.ui.dialog.YozoCardViewDialog.Click mClick;

    protected YozoOfficeSsCardViewLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView yozoIdSsCardViewExit, android.widget.ImageView yozoIdSsCardViewHelp, android.widget.TextView yozoIdSsCardViewTitle, androidx.recyclerview.widget.RecyclerView yozoOfficeCardList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.yozoIdSsCardViewExit = yozoIdSsCardViewExit;
        this.yozoIdSsCardViewHelp = yozoIdSsCardViewHelp;
        this.yozoIdSsCardViewTitle = yozoIdSsCardViewTitle;
        this.yozoOfficeCardList = yozoOfficeCardList;
    }

    /**
     * Abstract because the subclass both stores the handler and sends the change notice for
     * BR.click.
     */
    public abstract void setClick(@Nullable com.syrotro.ui.dialog.YozoCardViewDialog.Click click);

    @Nullable
    public com.syrotro.ui.dialog.YozoCardViewDialog.Click getClick() {
        // Returns whatever setClick stored last, or null if it was never called.
        return mClick;
    }

    @NonNull
    public static YozoOfficeSsCardViewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates through the binding library, so the result has its four view fields filled.
        // root and attachToRoot mean what they mean for LayoutInflater.inflate.
        return ViewDataBinding.<YozoOfficeSsCardViewLayoutBinding>inflateInternal(inflater, R.layout.yozo_office_ss_card_view_layout, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static YozoOfficeSsCardViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToRoot false, the caller must add binding.getRoot() to a window
        // or hierarchy itself.
        return inflate(inflater, null, false);
    }

    public static YozoOfficeSsCardViewLayoutBinding bind(@NonNull View view) {
        // For a view already inflated from this layout. The cast assumes the mapper returned this
        // layout's binding.
        return (YozoOfficeSsCardViewLayoutBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.yozo_office_ss_card_view_layout);
    }
}
