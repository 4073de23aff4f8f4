/*
 * Declares the binding type for the paper-direction dialog layout. It holds its horizontal and
 * vertical CheckBox views as final fields filled once by the generated subclass, plus a bindable
 * Click handler from PaperDirectionDialog. The static factories inflate or bind the layout, and
 * the caller then supplies the handler with setClick.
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
 * Binding for dialog_paper_direction: its views with an id, and the click handler.
 */
public abstract class DialogPaperDirectionBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.CheckBox paperHorizontal;

    @NonNull
    public final android.widget.CheckBox paperVertical;

    @Bindable
    protected com.syrotro.office_prints.dialog.PaperDirectionDialog.Click mClick;

    /**
     * Horizontal comes before vertical, matching slots 1 and 2 in the subclass.
     */
    protected DialogPaperDirectionBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.CheckBox paperHorizontal, android.widget.CheckBox paperVertical) {
        super(_bindingComponent, _root, _localFieldCount);
        this.paperHorizontal = paperHorizontal;
        this.paperVertical = paperVertical;
    }

    /**
     * The subclass stores the handler and notifies BR.click observers.
     */
    public abstract void setClick(@Nullable com.syrotro.office_prints.dialog.PaperDirectionDialog.Click click);

    @Nullable
    public com.syrotro.office_prints.dialog.PaperDirectionDialog.Click getClick() {
        return mClick;
    }

    @NonNull
    public static DialogPaperDirectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates dialog_paper_direction with the default component; the parent is attached to
        // only when attachToRoot is true.
        return ViewDataBinding.<DialogPaperDirectionBinding>inflateInternal(inflater, R.layout.dialog_paper_direction, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogPaperDirectionBinding inflate(@NonNull LayoutInflater inflater) {
        // The caller receives a detached root view.
        return inflate(inflater, null, false);
    }

    public static DialogPaperDirectionBinding bind(@NonNull View view) {
        // The view must be the root of dialog_paper_direction; the cast relies on that.
        return (DialogPaperDirectionBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_paper_direction);
    }
}
