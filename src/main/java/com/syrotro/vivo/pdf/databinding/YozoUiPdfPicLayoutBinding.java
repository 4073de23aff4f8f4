/*
 * Callers get an instance from inflate and read the public fields instead of looking views up by
 * id and casting them. A subclass such as YozoUiPdfPicLayoutBindingImpl finds the thirteen views
 * in the inflated tree and hands them to the protected constructor in a fixed argument order.
 */
package com.syrotro.vivo.pdf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.pdf.R;

/**
 * Typed holder for yozo_ui_pdf_pic_layout (the PDF export-to-pictures dialog). Each final field is
 * a view from that layout, assigned once in the constructor; fields are in alphabetical order.
 */
public abstract class YozoUiPdfPicLayoutBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout menu;

  /**
   * A custom VLinearMenuView rather than a platform widget, so the layout must use that class for
   * this id, or the subclass's cast fails on inflation.
   */
  @NonNull
  public final com.torviria.widget.vlinearmenu.VLinearMenuView menulLay;

  @NonNull
  public final android.widget.RelativeLayout pdfRllExportLongPictureSaveLayout;

  /**
   * A TextView, unlike the RelativeLayout fields whose names start the same way; code that treats
   * it as a layout container would fail its cast.
   */
  @NonNull
  public final android.widget.TextView rllExportLongPictureShare;

  @NonNull
  public final android.widget.RelativeLayout rllExportLongPictureSureLayout;

  @NonNull
  public final android.widget.RelativeLayout rllExportPdfLongPictureShareLayout;

  @NonNull
  public final android.widget.LinearLayout yozoExportLongPictureTitle;

  @NonNull
  public final android.widget.TextView yozoUiExportLongPictureSelectAll;

  /**
   * A custom CustomDialogTitle widget; the layout must declare that exact class for this id.
   */
  @NonNull
  public final com.syrotro.ui.widget.CustomDialogTitle yozoUiExportLongPictureTitle;

  @NonNull
  public final android.widget.TextView yozoUiExportLongPictureUnselectAll;

  @NonNull
  public final android.widget.TextView yozoUiMadeToDefaultDirectory;

  @NonNull
  public final android.widget.TextView yozoUiMadeToShare;

  /**
   * The only adapter view in the binding; it shows no items until a caller sets an adapter on it.
   */
  @NonNull
  public final android.widget.GridView yozoUiPdfListViewPreview;

  /**
   * Argument order is the contract with subclasses, which must pass the views in exactly this
   * order; _localFieldCount is the number of observable fields the binding watches, and the
   * subclass here passes 0.
   */
  protected YozoUiPdfPicLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout menu,
      com.torviria.widget.vlinearmenu.VLinearMenuView menulLay,
      android.widget.RelativeLayout pdfRllExportLongPictureSaveLayout,
      android.widget.TextView rllExportLongPictureShare,
      android.widget.RelativeLayout rllExportLongPictureSureLayout,
      android.widget.RelativeLayout rllExportPdfLongPictureShareLayout,
      android.widget.LinearLayout yozoExportLongPictureTitle,
      android.widget.TextView yozoUiExportLongPictureSelectAll,
      com.syrotro.ui.widget.CustomDialogTitle yozoUiExportLongPictureTitle,
      android.widget.TextView yozoUiExportLongPictureUnselectAll,
      android.widget.TextView yozoUiMadeToDefaultDirectory,
      android.widget.TextView yozoUiMadeToShare,
      android.widget.GridView yozoUiPdfListViewPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.menu = menu;
    this.menulLay = menulLay;
    this.pdfRllExportLongPictureSaveLayout = pdfRllExportLongPictureSaveLayout;
    this.rllExportLongPictureShare = rllExportLongPictureShare;
    this.rllExportLongPictureSureLayout = rllExportLongPictureSureLayout;
    this.rllExportPdfLongPictureShareLayout = rllExportPdfLongPictureShareLayout;
    this.yozoExportLongPictureTitle = yozoExportLongPictureTitle;
    this.yozoUiExportLongPictureSelectAll = yozoUiExportLongPictureSelectAll;
    this.yozoUiExportLongPictureTitle = yozoUiExportLongPictureTitle;
    this.yozoUiExportLongPictureUnselectAll = yozoUiExportLongPictureUnselectAll;
    this.yozoUiMadeToDefaultDirectory = yozoUiMadeToDefaultDirectory;
    this.yozoUiMadeToShare = yozoUiMadeToShare;
    this.yozoUiPdfListViewPreview = yozoUiPdfListViewPreview;
  }

  @NonNull
  public static YozoUiPdfPicLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates the layout under the usual LayoutInflater rules for root and attachToRoot, and ties
    // the result to the default component set through DataBindingUtil, which is null if none was
    // ever set.
    return ViewDataBinding.<YozoUiPdfPicLayoutBinding>inflateInternal(inflater, R.layout.yozo_ui_pdf_pic_layout, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
