/*
 * Declares the typed view fields and the PaperSelectBottomDialog.Click variable for the
 * dialog_paper_select layout, along with static factories that either inflate that layout or
 * attach to a view already inflated from it. Every factory ends in ViewDataBinding.inflateInternal
 * or bind with R.layout.dialog_paper_select. That call creates the concrete subclass, which fills
 * the final view fields through the protected constructor. Callers hand a Click to setClick, and
 * the subclass calls it when imTitleBarMenuUser is clicked.
 */
package com.syrotro.office_prints.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.office_prints.R;
import com.syrotro.office_prints.dialog.PaperSelectBottomDialog;

public abstract class DialogPaperSelectBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imTitleBarMenuUser;

  @NonNull
  public final TextView ivMainTitle;

  @NonNull
  public final LinearLayout llMainTopTab;

  @NonNull
  public final RecyclerView paperSizeRecyclerview;

  @Bindable
  protected PaperSelectBottomDialog.Click mClick;

  /**
   * _localFieldCount goes straight to ViewDataBinding. The views come from the subclass's mapped
   * view array and are all annotated non-null for this layout.
   */
  protected DialogPaperSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imTitleBarMenuUser, TextView ivMainTitle, LinearLayout llMainTopTab,
      RecyclerView paperSizeRecyclerview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imTitleBarMenuUser = imTitleBarMenuUser;
    this.ivMainTitle = ivMainTitle;
    this.llMainTopTab = llMainTopTab;
    this.paperSizeRecyclerview = paperSizeRecyclerview;
  }

  public abstract void setClick(@Nullable PaperSelectBottomDialog.Click click);

  @Nullable
  public PaperSelectBottomDialog.Click getClick() {
    return mClick;
  }

  /**
   * Passes the process-wide default DataBindingComponent, which stays null unless the app
   * registered one with DataBindingUtil.setDefaultComponent.
   */
  @NonNull
  public static DialogPaperSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogPaperSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogPaperSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters for the new root view.
    return ViewDataBinding.<DialogPaperSelectBinding>inflateInternal(inflater, R.layout.dialog_paper_select, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static DialogPaperSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no container layout params until the caller
    // adds it somewhere.
    return ViewDataBinding.<DialogPaperSelectBinding>inflateInternal(inflater, R.layout.dialog_paper_select, null, false, component);
  }

  public static DialogPaperSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogPaperSelectBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a dialog_paper_select layout; the cast relies on the mapper
    // returning this binding type for that layout id.
    return (DialogPaperSelectBinding)bind(component, view, R.layout.dialog_paper_select);
  }
}
