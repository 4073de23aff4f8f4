/*
 * Declares seven view fields and the PrintRangeDialog.Click variable for the dialog_print_range
 * layout, with static factories that inflate the layout or bind to an existing one. Every factory
 * ends in ViewDataBinding.inflateInternal or bind with R.layout.dialog_print_range. That call
 * produces the concrete subclass, which fills these fields through the protected constructor. The
 * subclass sends a click on either an ImageView or its matching TextView to the same Click method.
 */
package com.syrotro.office_prints.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office_prints.R;
import com.syrotro.office_prints.dialog.PrintRangeDialog;

public abstract class DialogPrintRangeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView checkPrintAllPage;

  @NonNull
  public final ImageView checkPrintEven;

  @NonNull
  public final ImageView checkPrintOddNum;

  @NonNull
  public final TextView printAllPage;

  @NonNull
  public final TextView printEven;

  @NonNull
  public final TextView printOddNum;

  /**
   * Written by the subclass's setClick and read at click time by its callbacks; while it is null,
   * clicks are ignored.
   */
  @Bindable
  protected PrintRangeDialog.Click mClick;

  /**
   * The parameter order fixes which mapped view lands in which field. The subclass passes array
   * slots 1, 3, 5 and 7 for the images and 2, 4 and 6 for the texts.
   */
  protected DialogPrintRangeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, ImageView checkPrintAllPage, ImageView checkPrintEven,
      ImageView checkPrintOddNum, TextView printAllPage, TextView printEven,
      TextView printOddNum) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.checkPrintAllPage = checkPrintAllPage;
    this.checkPrintEven = checkPrintEven;
    this.checkPrintOddNum = checkPrintOddNum;
    this.printAllPage = printAllPage;
    this.printEven = printEven;
    this.printOddNum = printOddNum;
  }

  public abstract void setClick(@Nullable PrintRangeDialog.Click click);

  @Nullable
  public PrintRangeDialog.Click getClick() {
    return mClick;
  }

  /**
   * Delegates with the default DataBindingComponent, which is null unless one was registered
   * through DataBindingUtil.setDefaultComponent.
   */
  @NonNull
  public static DialogPrintRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogPrintRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogPrintRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only lends layout parameters; with true, the inflated tree is
    // added to root as well.
    return ViewDataBinding.<DialogPrintRangeBinding>inflateInternal(inflater, R.layout.dialog_print_range, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static DialogPrintRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent container, so attachToRoot is forced to false and the caller must add the root
    // view itself.
    return ViewDataBinding.<DialogPrintRangeBinding>inflateInternal(inflater, R.layout.dialog_print_range, null, false, component);
  }

  public static DialogPrintRangeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogPrintRangeBinding bind(@NonNull View view, @Nullable Object component) {
    // Only valid for a view inflated from dialog_print_range; the cast trusts the mapper's result
    // for that layout id.
    return (DialogPrintRangeBinding)bind(component, view, R.layout.dialog_print_range);
  }
}
