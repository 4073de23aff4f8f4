/*
 * Holds fixed references to the seven views with ids in the phone formula bar layout, and supplies
 * static factories that give a binding for that layout. A binding comes either from inflating the
 * layout or from wrapping a view already inflated from it. Every factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout resource, so
 * callers choose only the inflater, the parent, the attach flag and the component. The view fields
 * are final and set once in the constructor, so a binding keeps pointing at the views it was built
 * with.
 */
package com.syrotro.office.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.base.R;

/**
 * Exposes the id-bearing views of yozo_office_ss_formulabar_layout_phone, the phone's formula bar.
 * Get instances through inflate or bind below, not by calling the constructor.
 */
public abstract class YozoOfficeSsFormulabarLayoutPhoneBinding extends ViewDataBinding {
  /**
   * Like every view field here, this is non-null and final: a subclass passes in the view found
   * for its id, and the reference never changes afterwards.
   */
  @NonNull
  public final ImageView formulaBarCancel;

  @NonNull
  public final ConstraintLayout formulaBarContentLayout;

  @NonNull
  public final LinearLayout formulaBarEditContainer;

  @NonNull
  public final LinearLayout formulaBarLayout;

  @NonNull
  public final ImageView formulaBarNewLine;

  @NonNull
  public final ImageView formulaBarOk;

  @NonNull
  public final ImageView ivSsFormulaExpand;

  /**
   * Only a subclass can call this. _localFieldCount tells the base class how many observable
   * fields it tracks. The view parameters are sorted by name, and a subclass must pass each view
   * at its matching position.
   */
  protected YozoOfficeSsFormulabarLayoutPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView formulaBarCancel,
      ConstraintLayout formulaBarContentLayout,
      LinearLayout formulaBarEditContainer,
      LinearLayout formulaBarLayout,
      ImageView formulaBarNewLine,
      ImageView formulaBarOk,
      ImageView ivSsFormulaExpand) {
    super(_bindingComponent, _root, _localFieldCount);
    this.formulaBarCancel = formulaBarCancel;
    this.formulaBarContentLayout = formulaBarContentLayout;
    this.formulaBarEditContainer = formulaBarEditContainer;
    this.formulaBarLayout = formulaBarLayout;
    this.formulaBarNewLine = formulaBarNewLine;
    this.formulaBarOk = formulaBarOk;
    this.ivSsFormulaExpand = ivSsFormulaExpand;
  }

  /**
   * With a non-null root and attachToRoot true, the inflated view is added to root. With
   * attachToRoot false, root only supplies layout parameters for the new view.
   */
  @NonNull
  public static YozoOfficeSsFormulabarLayoutPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoOfficeSsFormulabarLayoutPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoOfficeSsFormulabarLayoutPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoOfficeSsFormulabarLayoutPhoneBinding>inflateInternal(inflater, R.layout.yozo_office_ss_formulabar_layout_phone, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static YozoOfficeSsFormulabarLayoutPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the layout's root view gets no layout
    // parameters resolved against a parent.
    return ViewDataBinding.<YozoOfficeSsFormulabarLayoutPhoneBinding>inflateInternal(inflater, R.layout.yozo_office_ss_formulabar_layout_phone, null, false, component);
  }

  public static YozoOfficeSsFormulabarLayoutPhoneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoOfficeSsFormulabarLayoutPhoneBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a hierarchy inflated from this layout. The base result is cast
    // to this type.
    return (YozoOfficeSsFormulabarLayoutPhoneBinding)bind(component, view, R.layout.yozo_office_ss_formulabar_layout_phone);
  }
}
