/*
 * Gives typed, non-null access to the seventeen views of the yozo_ui_wp_pg_picture_layout
 * resource, so callers never look them up by id. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that one layout, and both bind overloads end in
 * ViewDataBinding.bind. Each path returns a subclass instance that fills these fields through the
 * protected constructor. The shorter overloads only add DataBindingUtil's default component and,
 * where needed, a null parent.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.widget.CheckBoxWithWeight;
import com.syrotro.ui.widget.CustomDialogTitle;

/**
 * Abstract so that the instance returned by inflate or bind is a subclass that knows which
 * inflated view goes into which field; every field is final and set once, in the constructor.
 */
public abstract class PictureBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout menu;

  @NonNull
  public final VLinearMenuView menulLay;

  @NonNull
  public final RelativeLayout rllExportLongPictureSaveLayout;

  @NonNull
  public final TextViewWithWeight rllExportLongPictureShare;

  @NonNull
  public final RelativeLayout rllExportLongPictureSureLayout;

  @NonNull
  public final RelativeLayout rllExportSsLongPictureShareLayout;

  /**
   * The layout's root view, which the subclass takes from slot 0 of its bindings array.
   */
  @NonNull
  public final RelativeLayout rootview;

  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation yozoSsMakePageBack;

  @NonNull
  public final GridView yozoUiListViewPreview;

  @NonNull
  public final TextViewWithWeight yozoUiMadeToDefaultDirectory;

  @NonNull
  public final TextViewWithWeight yozoUiMadeToShare;

  @NonNull
  public final TextViewWithWeight yozoUiPageMakeTitle;

  /**
   * 分割线
   */
  @NonNull
  public final View yozoUiPgOptionIdPictureBorderDiv;

  @NonNull
  public final RelativeLayout yozoUiPreviewTitle;

  @NonNull
  public final CheckBoxWithWeight yozoUiSelectCheckAll;

  @NonNull
  public final TextViewWithWeight yozoUiSsSelectRange;

  /**
   * 预览标题
   */
  @NonNull
  public final CustomDialogTitle yozoUiWpPgPreviewTitle;

  /**
   * Assigns each view exactly as passed, so argument order is the whole contract: five parameters
   * are RelativeLayout and five are TextViewWithWeight, so a caller that swaps two of them still
   * compiles and silently wires the wrong view into a field.
   */
  protected PictureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout menu, VLinearMenuView menulLay, RelativeLayout rllExportLongPictureSaveLayout,
      TextViewWithWeight rllExportLongPictureShare,
      RelativeLayout rllExportLongPictureSureLayout,
      RelativeLayout rllExportSsLongPictureShareLayout, RelativeLayout rootview,
      ImageViewWithNoStorkeAlphaAnimation yozoSsMakePageBack, GridView yozoUiListViewPreview,
      TextViewWithWeight yozoUiMadeToDefaultDirectory, TextViewWithWeight yozoUiMadeToShare,
      TextViewWithWeight yozoUiPageMakeTitle, View yozoUiPgOptionIdPictureBorderDiv,
      RelativeLayout yozoUiPreviewTitle, CheckBoxWithWeight yozoUiSelectCheckAll,
      TextViewWithWeight yozoUiSsSelectRange, CustomDialogTitle yozoUiWpPgPreviewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.menu = menu;
    this.menulLay = menulLay;
    this.rllExportLongPictureSaveLayout = rllExportLongPictureSaveLayout;
    this.rllExportLongPictureShare = rllExportLongPictureShare;
    this.rllExportLongPictureSureLayout = rllExportLongPictureSureLayout;
    this.rllExportSsLongPictureShareLayout = rllExportSsLongPictureShareLayout;
    this.rootview = rootview;
    this.yozoSsMakePageBack = yozoSsMakePageBack;
    this.yozoUiListViewPreview = yozoUiListViewPreview;
    this.yozoUiMadeToDefaultDirectory = yozoUiMadeToDefaultDirectory;
    this.yozoUiMadeToShare = yozoUiMadeToShare;
    this.yozoUiPageMakeTitle = yozoUiPageMakeTitle;
    this.yozoUiPgOptionIdPictureBorderDiv = yozoUiPgOptionIdPictureBorderDiv;
    this.yozoUiPreviewTitle = yozoUiPreviewTitle;
    this.yozoUiSelectCheckAll = yozoUiSelectCheckAll;
    this.yozoUiSsSelectRange = yozoUiSsSelectRange;
    this.yozoUiWpPgPreviewTitle = yozoUiWpPgPreviewTitle;
  }

  @NonNull
  public static PictureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and the default component, so the caller must add the returned root
    // to a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; when attachToRoot is true the inflated tree is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and returns its binding typed as PictureBinding through the type
    // argument; a null component is handed on as it is.
    return ViewDataBinding.<PictureBinding>inflateInternal(inflater, R.layout.yozo_ui_wp_pg_picture_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and attachToRoot false, so the root's layout_ attributes get no parent to
    // resolve against and the view is returned detached.
    return ViewDataBinding.<PictureBinding>inflateInternal(inflater, R.layout.yozo_ui_wp_pg_picture_layout, null, false, component);
  }

  public static PictureBinding bind(@NonNull View view) {
    // For a view already inflated from this layout; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PictureBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id along with the view and component, then casts the result to this type.
    return (PictureBinding)bind(component, view, R.layout.yozo_ui_wp_pg_picture_layout);
  }
}
