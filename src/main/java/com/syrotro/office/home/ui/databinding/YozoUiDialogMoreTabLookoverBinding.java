/*
 * Typed access to the look-over tab's LinearLayout and RecyclerView, plus one bindable variable,
 * onclick, of type MDLookOverFragment.Click. The inflate and bind overloads resolve to
 * ViewDataBinding.inflateInternal or bind with this layout's resource id. They supply
 * DataBindingUtil's default component when the caller gives none. The variable lives in mOnclick.
 * The subclass implements setOnclick, which stores the value, marks it dirty and notifies
 * observers, while getOnclick reads the field back.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.office.home.ui.R;

/**
 * Exposes the id-bearing views of yozo_ui_dialog_more_tab_lookover and its onclick variable. Get
 * instances through inflate or bind below, not by calling the constructor.
 */
public abstract class YozoUiDialogMoreTabLookoverBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout moreDialogItemLl;

  @NonNull
  public final RecyclerView moreDialogLookOverRecyclerview;

  /**
   * Written only through the subclass's setOnclick. It stays null until a caller sets it, and
   * getOnclick returns it unchanged.
   */
  @Bindable
  protected com.syrotro.ui.fragment.MDLookOverFragment.Click mOnclick;

  /**
   * Receives the two views that the subclass found in slots 1 and 2. The subclass passes 0 local
   * fields because the variable is a plain listener, not an observable.
   */
  protected YozoUiDialogMoreTabLookoverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout moreDialogItemLl,
      RecyclerView moreDialogLookOverRecyclerview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.moreDialogItemLl = moreDialogItemLl;
    this.moreDialogLookOverRecyclerview = moreDialogLookOverRecyclerview;
  }

  /**
   * Abstract so the concrete binding can set its dirty bit and notify BR.onclick along with the
   * field write. setVariable with BR.onclick also ends up here.
   */
  public abstract void setOnclick(@Nullable com.syrotro.ui.fragment.MDLookOverFragment.Click onclick);

  @Nullable
  public com.syrotro.ui.fragment.MDLookOverFragment.Click getOnclick() {
    return mOnclick;
  }

  @NonNull
  public static YozoUiDialogMoreTabLookoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogMoreTabLookoverBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and attachToRoot false, so the returned root
    // is not attached to anything.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabLookoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabLookoverBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_lookover, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabLookoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabLookoverBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_lookover, null, false, component);
  }

  public static YozoUiDialogMoreTabLookoverBinding bind(@NonNull View view) {
    // For a view already inflated from this layout. The default component is used, as in the
    // inflate paths.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogMoreTabLookoverBinding bind(@NonNull View view, @Nullable Object component) {
    return (YozoUiDialogMoreTabLookoverBinding)bind(component, view, R.layout.yozo_ui_dialog_more_tab_lookover);
  }
}
