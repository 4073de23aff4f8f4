/*
 * Declares the view fields for the fragment_pdf_review layout, with static factories to inflate or
 * bind it. The views are a row holding an image and a text, a PDFView from the barteksc pdfviewer
 * library, and a page-number TextView. The layout has no binding variables, so callers only read
 * these fields and drive the PDFView and page label from their own code. Every factory ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_pdf_review, which creates the
 * concrete subclass that fills the fields.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.barteksc.pdfviewer.PDFView;
import com.syrotro.office_prints.R;

public abstract class FragmentPdfReviewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imTitleBarMenuUser;

  @NonNull
  public final TextView ivMainTitle;

  @NonNull
  public final LinearLayout llMainTopTab;

  @NonNull
  public final TextView yozoPdfPageNumber;

  @NonNull
  public final PDFView yozoPdfView;

  /**
   * Fields are assigned in parameter order; the subclass takes each one from its mapped array
   * slot, for example yozoPdfView from slot 4.
   */
  protected FragmentPdfReviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imTitleBarMenuUser, TextView ivMainTitle, LinearLayout llMainTopTab,
      TextView yozoPdfPageNumber, PDFView yozoPdfView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imTitleBarMenuUser = imTitleBarMenuUser;
    this.ivMainTitle = ivMainTitle;
    this.llMainTopTab = llMainTopTab;
    this.yozoPdfPageNumber = yozoPdfPageNumber;
    this.yozoPdfView = yozoPdfView;
  }

  @NonNull
  public static FragmentPdfReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the globally registered DataBindingComponent, or null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentPdfReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPdfReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters for the inflated root view.
    return ViewDataBinding.<FragmentPdfReviewBinding>inflateInternal(inflater, R.layout.fragment_pdf_review, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentPdfReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so attachToRoot is false and the layout params are left to the caller's
    // container.
    return ViewDataBinding.<FragmentPdfReviewBinding>inflateInternal(inflater, R.layout.fragment_pdf_review, null, false, component);
  }

  public static FragmentPdfReviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPdfReviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be a fragment_pdf_review root; the cast depends on the mapper returning this
    // binding type for that layout id.
    return (FragmentPdfReviewBinding)bind(component, view, R.layout.fragment_pdf_review);
  }
}
