/*
 * Offers only the ways to get a binding for the export-picture menu layout: inflating it, or
 * wrapping a view already inflated from it. With no fields of its own, this type gives its holder
 * nothing beyond the root view and what the base class provides. Each factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout resource.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

/**
 * Binding of export_picture_menu, the export-picture menu bar; the layout gives no view an id. Get
 * instances through inflate or bind below.
 */
public abstract class ExportPictureMenuBinding extends ViewDataBinding {
  /**
   * Stores nothing itself; the component, the root and the field count go straight to the base
   * class.
   */
  protected ExportPictureMenuBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ExportPictureMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default component. With attachToRoot true and a non-null root, the new view is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ExportPictureMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ExportPictureMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ExportPictureMenuBinding>inflateInternal(inflater, R.layout.export_picture_menu, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ExportPictureMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the inflated root gets no layout parameters from one.
    return ViewDataBinding.<ExportPictureMenuBinding>inflateInternal(inflater, R.layout.export_picture_menu, null, false, component);
  }

  public static ExportPictureMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExportPictureMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a hierarchy inflated from this layout; the base result is cast
    // to this type.
    return (ExportPictureMenuBinding)bind(component, view, R.layout.export_picture_menu);
  }
}
