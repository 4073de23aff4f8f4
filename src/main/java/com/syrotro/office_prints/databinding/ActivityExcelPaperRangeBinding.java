/*
 * Declares the binding for the activity_excel_paper_range layout. It exposes the layout's views as
 * final fields and holds one bindable RangeChange handler. The static bind and inflate methods all
 * pass through to ViewDataBinding's bind or inflateInternal with that layout id and cast the
 * result. A concrete subclass implements setRadioChoose and wires the view clicks to the handler.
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

import com.syrotro.office_prints.R;
import com.syrotro.office_prints.ui_phone.excel.ExcelPaperRangeFragment;

public abstract class ActivityExcelPaperRangeBinding extends ViewDataBinding {

  /**
   * Click handler for the range choices; it may be null, and the implementation then ignores
   * clicks.
   */
  @Bindable
  protected ExcelPaperRangeFragment.RangeChange mRadioChoose;


  @NonNull
  public final TextView customizeString;

  @NonNull
  public final ImageView imTitleBarMenuUser;

  @NonNull
  public final TextView ivMainTitle;

  @NonNull
  public final LinearLayout llMainTopTab;

  @NonNull
  public final ImageView rangeAll;

  @NonNull
  public final ImageView rangeCustomize;

  /**
   * Receives views that the subclass has already located; _localFieldCount tells the base class
   * how many observable fields it tracks.
   */
  protected ActivityExcelPaperRangeBinding(Object _bindingComponent, View _root,
                                                      int _localFieldCount,
                                                      TextView customizeString, ImageView imTitleBarMenuUser,
                                                      TextView ivMainTitle, LinearLayout llMainTopTab,
                                                      ImageView rangeAll, ImageView rangeCustomize) {
    super(_bindingComponent, _root, _localFieldCount);
    this.customizeString = customizeString;
    this.imTitleBarMenuUser = imTitleBarMenuUser;
    this.ivMainTitle = ivMainTitle;
    this.llMainTopTab = llMainTopTab;
    this.rangeAll = rangeAll;
    this.rangeCustomize = rangeCustomize;
  }


  /**
   * Uses the default binding component from DataBindingUtil.
   */
  public static ActivityExcelPaperRangeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityExcelPaperRangeBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from activity_excel_paper_range, because the result is cast to this type.
    return (ActivityExcelPaperRangeBinding)bind(component, view, R.layout.activity_excel_paper_range);
  }

  @NonNull
  public static ActivityExcelPaperRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityExcelPaperRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityExcelPaperRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (ActivityExcelPaperRangeBinding)inflateInternal(inflater, R.layout.activity_excel_paper_range, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static ActivityExcelPaperRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root gets no parent layout parameters.
    return (ActivityExcelPaperRangeBinding)inflateInternal(inflater, R.layout.activity_excel_paper_range, null, false, component);
  }

  @Nullable
  public ExcelPaperRangeFragment.RangeChange getRadioChoose() {
    return mRadioChoose;
  }

  /**
   * Implemented by the concrete binding, which stores the handler and requests a rebind.
   */
  public abstract void setRadioChoose(@Nullable ExcelPaperRangeFragment.RangeChange radioChoose);

}
