/*
 * Declares the typed view fields of a phone dialog layout, the bindable click handler, and static
 * factories that inflate or bind that layout. The views come in two sets: a plain one, and one
 * whose names end in 13. Each set has its own type image, name, page count, close button, tab
 * layout, view pager and vertical scroll view. The subclass resolves every view from its mapped
 * slot array and passes it to the protected constructor. Factories without a component argument
 * fetch the default component from DataBindingUtil and fall through to the overloads that call
 * inflateInternal or bind, so every path uses the one layout resource.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.dialog.PhoneMoreDialog;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.view.MDNestedScrollView;

public abstract class YozoUiPhoneMoreDialogBinding extends ViewDataBinding {

  @NonNull
  public final RelativeLayout accessRl;

  @NonNull
  public final TextViewWithWeight docName;

  @NonNull
  public final TextViewWithWeight docName13;

  @NonNull
  public final TextViewWithWeight docPageCount;

  @NonNull
  public final TextViewWithWeight docPageCount13;

  @NonNull
  public final ImageView docTypeImg;

  @NonNull
  public final ImageView docTypeImg13;

  /**
   * The subclass attaches a click callback here that calls close() on mOnclick, if one is set.
   */
  @NonNull
  public final ImageView moreDialogClose;

  /**
   * The second close button. The subclass gives it its own callback, which also calls close() on
   * mOnclick.
   */
  @NonNull
  public final ImageView moreDialogClose13;

  @NonNull
  public final HorizontalScrollView moreDialogHorizontalScrollview;

  @NonNull
  public final LinearLayout moreDialogLl;

  @NonNull
  public final RelativeLayout moreDialogRootViewRl;

  @NonNull
  public final TabLayout moreDialogTabLayout;

  @NonNull
  public final TabLayout moreDialogTabLayout13;

  @NonNull
  public final RelativeLayout moreDialogTopView;

  @NonNull
  public final MDNestedScrollView moreDialogVerticalScrollview;

  @NonNull
  public final NestedScrollView moreDialogVerticalScrollview13;

  @NonNull
  public final ViewPager2 moreDialogViewpage;

  @NonNull
  public final ViewPager2 moreDialogViewpage13;

  @NonNull
  public final LinearLayout rlTitle;

  @NonNull
  public final View splitView;

  @NonNull
  public final View splitView13;

  @Bindable
  protected PhoneMoreDialog.Click mOnclick;

  /**
   * Takes views that the subclass has already resolved and cast. Several parameters share a type,
   * such as ImageView, TextViewWithWeight, TabLayout and ViewPager2. A swapped pair of arguments
   * would therefore still compile, so the order must match the subclass's argument list exactly.
   */
  protected YozoUiPhoneMoreDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       RelativeLayout accessRl, TextViewWithWeight docName, TextViewWithWeight docName13,
                                       TextViewWithWeight docPageCount, TextViewWithWeight docPageCount13, ImageView docTypeImg,
                                       ImageView docTypeImg13, ImageView moreDialogClose, ImageView moreDialogClose13,
                                       HorizontalScrollView moreDialogHorizontalScrollview, LinearLayout moreDialogLl,
                                       RelativeLayout moreDialogRootViewRl, TabLayout moreDialogTabLayout,
                                       TabLayout moreDialogTabLayout13, RelativeLayout moreDialogTopView,
                                       MDNestedScrollView moreDialogVerticalScrollview,
                                       NestedScrollView moreDialogVerticalScrollview13, ViewPager2 moreDialogViewpage,
                                       ViewPager2 moreDialogViewpage13, LinearLayout rlTitle, View splitView, View splitView13) {
        // The subclass passes 0 local fields, so no observable fields are watched for this layout.
        super(_bindingComponent, _root, _localFieldCount);
        this.accessRl = accessRl;
        this.docName = docName;
        this.docName13 = docName13;
        this.docPageCount = docPageCount;
        this.docPageCount13 = docPageCount13;
        this.docTypeImg = docTypeImg;
        this.docTypeImg13 = docTypeImg13;
        this.moreDialogClose = moreDialogClose;
        this.moreDialogClose13 = moreDialogClose13;
        this.moreDialogHorizontalScrollview = moreDialogHorizontalScrollview;
        this.moreDialogLl = moreDialogLl;
        this.moreDialogRootViewRl = moreDialogRootViewRl;
        this.moreDialogTabLayout = moreDialogTabLayout;
        this.moreDialogTabLayout13 = moreDialogTabLayout13;
        this.moreDialogTopView = moreDialogTopView;
        this.moreDialogVerticalScrollview = moreDialogVerticalScrollview;
        this.moreDialogVerticalScrollview13 = moreDialogVerticalScrollview13;
        this.moreDialogViewpage = moreDialogViewpage;
        this.moreDialogViewpage13 = moreDialogViewpage13;
        this.rlTitle = rlTitle;
        this.splitView = splitView;
        this.splitView13 = splitView13;
    }

    /**
     * The subclass's implementation also raises the dirty flag, notifies observers and schedules a
     * rebind.
     */
    public abstract void setOnclick(@Nullable PhoneMoreDialog.Click onclick);

    @Nullable
    public PhoneMoreDialog.Click getOnclick() {
        return mOnclick;
    }

    @NonNull
    public static YozoUiPhoneMoreDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component and defers the inflation to the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static YozoUiPhoneMoreDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, through the two-argument overload below.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static YozoUiPhoneMoreDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes a null parent and false for attach, so the caller must add the returned root view
        // to a container itself.
        return (YozoUiPhoneMoreDialogBinding)ViewDataBinding.inflateInternal(inflater, R.layout.yozo_ui_phone_more_dialog, null, false, bindingComponent);
    }
    @Deprecated
    @NonNull
    public static YozoUiPhoneMoreDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast relies on this layout resource producing a binding of this type.
        return (YozoUiPhoneMoreDialogBinding)ViewDataBinding.inflateInternal(inflater, R.layout.yozo_ui_phone_more_dialog, root, attachToRoot, bindingComponent);
    }
    public static YozoUiPhoneMoreDialogBinding bind(@NonNull View view) {
        // Supplies the default component to the two-argument bind.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static YozoUiPhoneMoreDialogBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Uses the inherited static bind with the same layout resource as the inflate paths, so an
        // existing view is matched against that layout.
        return (YozoUiPhoneMoreDialogBinding)bind(bindingComponent, view, R.layout.yozo_ui_phone_more_dialog);
    }
}
