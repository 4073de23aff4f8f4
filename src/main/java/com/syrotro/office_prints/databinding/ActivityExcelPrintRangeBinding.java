/*
 * Declares the binding for the activity_excel_print_range layout. The layout's title bar views, a
 * RadioGroup named paperDirection and three RadioButtons are exposed as final fields, next to one
 * bindable Click handler. Every bind and inflate overload ends in ViewDataBinding.bind or
 * inflateInternal with that layout id and casts the result to this type. setClick is left to a
 * concrete subclass.
 */
package com.syrotro.office_prints.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syrotro.office_prints.ui_phone.excel.ExcelPrintRangeFragment;

public abstract class ActivityExcelPrintRangeBinding extends ViewDataBinding {

  /**
   * Handler for this screen's clicks; it is nullable and read back through getClick.
   */
  @Bindable
  protected ExcelPrintRangeFragment.Click mClick;


  @NonNull
  public final RadioButton currentTable;

  @NonNull
  public final RadioButton entireWorkbook;

  @NonNull
  public final ImageView imTitleBarMenuUser;

  @NonNull
  public final TextView ivMainTitle;

  @NonNull
  public final LinearLayout llMainTopTab;

  @NonNull
  public final RadioGroup paperDirection;

  @NonNull
  public final RadioButton selectArea;

  /**
   * Views arrive already cast by the subclass in this parameter order. Swapping two arguments of
   * the same type, such as the three RadioButtons, still compiles but binds the wrong fields.
   */
  protected ActivityExcelPrintRangeBinding(Object _bindingComponent, View _root,
                                                      int _localFieldCount, RadioButton currentTable,
                                                      RadioButton entireWorkbook, ImageView imTitleBarMenuUser,
                                                      TextView ivMainTitle, LinearLayout llMainTopTab,
                                                      RadioGroup paperDirection, RadioButton selectArea) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentTable = currentTable;
    this.entireWorkbook = entireWorkbook;
    this.imTitleBarMenuUser = imTitleBarMenuUser;
    this.ivMainTitle = ivMainTitle;
    this.llMainTopTab = llMainTopTab;
    this.paperDirection = paperDirection;
    this.selectArea = selectArea;
  }


  /**
   * Uses DataBindingUtil's default component, so a custom component only enters through the
   * deprecated overloads.
   */
  public static ActivityExcelPrintRangeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityExcelPrintRangeBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an activity_excel_print_range layout for the cast to succeed.
    return (ActivityExcelPrintRangeBinding)bind(component, view, R.layout.activity_excel_print_range);
  }

  @NonNull
  public static ActivityExcelPrintRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityExcelPrintRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityExcelPrintRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (ActivityExcelPrintRangeBinding)inflateInternal(inflater, R.layout.activity_excel_print_range, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static ActivityExcelPrintRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the root's layout attributes are not applied as parent layout
    // parameters.
    return (ActivityExcelPrintRangeBinding)inflateInternal(inflater, R.layout.activity_excel_print_range, null, false, component);
  }

  @Nullable
  public ExcelPrintRangeFragment.Click getClick() {
    return mClick;
  }

  public abstract void setClick(@Nullable ExcelPrintRangeFragment.Click click);

}
