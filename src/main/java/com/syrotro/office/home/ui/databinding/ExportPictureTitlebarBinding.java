/*
 * Gives access to the three text buttons of the export-picture title bar and to one bound
 * variable, an ExportPictureTitleBar kept in mTitlebar. The getter reads mTitlebar directly. The
 * setter is abstract, so how a new value is stored and applied depends on the concrete subclass.
 * Bindings come from the static inflate and bind factories, which all use the same layout
 * resource.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

/**
 * Exposes the three text buttons of export_picture_titlebar and its titlebar variable. Get
 * instances through inflate or bind below, not by calling the constructor.
 */
public abstract class ExportPictureTitlebarBinding extends ViewDataBinding {
  /**
   * Final and set only in the constructor, as are backTv and rangeTv.
   */
  @NonNull
  public final TextView allSelTv;

  @NonNull
  public final TextView backTv;

  @NonNull
  public final TextView rangeTv;

  /**
   * Protected so a subclass's setter can write it. It is null until setTitlebar stores a value.
   */
  @Bindable
  protected com.syrotro.export_picture.ExportPictureTitleBar mTitlebar;

  /**
   * A subclass passes the three TextViews in name order: allSelTv, backTv, rangeTv.
   */
  protected ExportPictureTitlebarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView allSelTv,
      TextView backTv,
      TextView rangeTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allSelTv = allSelTv;
    this.backTv = backTv;
    this.rangeTv = rangeTv;
  }

  /**
   * Accepts null. A concrete binding decides how the value is kept and how it reaches the views.
   */
  public abstract void setTitlebar(@Nullable com.syrotro.export_picture.ExportPictureTitleBar titlebar);

  /**
   * Returns the value last stored, or null if none was.
   */
  @Nullable
  public com.syrotro.export_picture.ExportPictureTitleBar getTitlebar() {
    return mTitlebar;
  }

  @NonNull
  public static ExportPictureTitlebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default component. With attachToRoot true and a non-null root, the new view is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ExportPictureTitlebarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ExportPictureTitlebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ExportPictureTitlebarBinding>inflateInternal(inflater, R.layout.export_picture_titlebar, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ExportPictureTitlebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the inflated root gets no layout parameters from one.
    return ViewDataBinding.<ExportPictureTitlebarBinding>inflateInternal(inflater, R.layout.export_picture_titlebar, null, false, component);
  }

  public static ExportPictureTitlebarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExportPictureTitlebarBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a hierarchy inflated from this layout; the result is cast to
    // this type.
    return (ExportPictureTitlebarBinding)bind(component, view, R.layout.export_picture_titlebar);
  }
}
