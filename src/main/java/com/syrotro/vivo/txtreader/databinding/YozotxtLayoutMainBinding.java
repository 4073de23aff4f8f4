/*
 * Holds typed, non-null references to the views of the yozotxt_layout_main layout. Callers can
 * reach the title bar, search bars, bottom toolbar, font-zoom controls and document percentage
 * views without looking them up. The abstract class receives those references from a concrete
 * subclass through its protected constructor. Each static inflate or bind overload funnels into
 * ViewDataBinding.inflateInternal or bind with the layout id, using DataBindingUtil's default
 * component when none is given. Callers either inflate a new hierarchy or bind to one already
 * inflated from this layout.
 */
package com.syrotro.vivo.txtreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.vivo.txtreader.R;

public abstract class YozotxtLayoutMainBinding extends ViewDataBinding {
  /**
   * Typed only as View, so callers must cast it or find its children themselves.
   */
  @NonNull
  public final View yozoUiLayoutFindInclude;

  @NonNull
  public final View yozoUiLayoutFindReplaceInclude;

  @NonNull
  public final View yozoUiLayoutTalraVelInclude;

  @NonNull
  public final FrameLayout yozoUiTxtContinueFromLastPosition;

  /**
   * Root view of the layout; the subclass passes binding slot 0 here.
   */
  @NonNull
  public final RelativeLayout yozotxtApplicationFrame;

  @NonNull
  public final FrameLayout yozotxtApplicationFrameContainer;

  /**
   * A ViewAnimator displays one child at a time, so the title bar variants inside it are switched
   * by choosing the displayed child.
   */
  @NonNull
  public final ViewAnimator yozotxtApplicationFrameTitleBar;

  @NonNull
  public final LinearLayout yozotxtBottomLayout;

  @NonNull
  public final BottomToolbar yozotxtBottomToolBar;

  @NonNull
  public final LinearLayout yozotxtBottomToolLayout;

  @NonNull
  public final TextViewWithWeight yozotxtDocumentPercent;

  @NonNull
  public final TextView yozotxtFastScrollDocumentPercent;

  @NonNull
  public final ImageView yozotxtFontPlus;

  @NonNull
  public final ImageView yozotxtFontReduce;

  @NonNull
  public final TextView yozotxtFontSize;

  @NonNull
  public final TextViewWithWeight yozotxtScalePercent;

  @NonNull
  public final LinearLayout yozotxtTalraVelBar;

  @NonNull
  public final FloatingActionButton yozotxtTalraVelFab;

  @NonNull
  public final LinearLayout yozotxtSearchBar;

  @NonNull
  public final LinearLayout yozotxtSearchResult;

  @NonNull
  public final ConstraintLayout yozotxtTitleBar;

  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation yozotxtTitleBarReturn;

  @NonNull
  public final TextViewWithWeight yozotxtTitleBarText;

  @NonNull
  public final TitleToolbar yozotxtTitleToolbar;

  @NonNull
  public final LinearLayout yozotxtZoomFontContainer;

  @NonNull
  public final LinearLayout yozotxtZoomFontLayout;

  /**
   * Every field is final and assigned once here. The views arrive in the parameter order the
   * subclass call uses, so any change to this parameter list must be matched in that call.
   */
  protected YozotxtLayoutMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View yozoUiLayoutFindInclude, View yozoUiLayoutFindReplaceInclude,
      View yozoUiLayoutTalraVelInclude, FrameLayout yozoUiTxtContinueFromLastPosition,
      RelativeLayout yozotxtApplicationFrame, FrameLayout yozotxtApplicationFrameContainer,
      ViewAnimator yozotxtApplicationFrameTitleBar, LinearLayout yozotxtBottomLayout,
      BottomToolbar yozotxtBottomToolBar, LinearLayout yozotxtBottomToolLayout,
      TextViewWithWeight yozotxtDocumentPercent, TextView yozotxtFastScrollDocumentPercent,
      ImageView yozotxtFontPlus, ImageView yozotxtFontReduce, TextView yozotxtFontSize,
      TextViewWithWeight yozotxtScalePercent, LinearLayout yozotxtTalraVelBar,
      FloatingActionButton yozotxtTalraVelFab, LinearLayout yozotxtSearchBar,
      LinearLayout yozotxtSearchResult, ConstraintLayout yozotxtTitleBar,
      ImageViewWithNoStorkeAlphaAnimation yozotxtTitleBarReturn,
      TextViewWithWeight yozotxtTitleBarText, TitleToolbar yozotxtTitleToolbar,
      LinearLayout yozotxtZoomFontContainer, LinearLayout yozotxtZoomFontLayout) {
    // _localFieldCount is the number of observable fields the binding tracks; the subclass passes
    // 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.yozoUiLayoutFindInclude = yozoUiLayoutFindInclude;
    this.yozoUiLayoutFindReplaceInclude = yozoUiLayoutFindReplaceInclude;
    this.yozoUiLayoutTalraVelInclude = yozoUiLayoutTalraVelInclude;
    this.yozoUiTxtContinueFromLastPosition = yozoUiTxtContinueFromLastPosition;
    this.yozotxtApplicationFrame = yozotxtApplicationFrame;
    this.yozotxtApplicationFrameContainer = yozotxtApplicationFrameContainer;
    this.yozotxtApplicationFrameTitleBar = yozotxtApplicationFrameTitleBar;
    this.yozotxtBottomLayout = yozotxtBottomLayout;
    this.yozotxtBottomToolBar = yozotxtBottomToolBar;
    this.yozotxtBottomToolLayout = yozotxtBottomToolLayout;
    this.yozotxtDocumentPercent = yozotxtDocumentPercent;
    this.yozotxtFastScrollDocumentPercent = yozotxtFastScrollDocumentPercent;
    this.yozotxtFontPlus = yozotxtFontPlus;
    this.yozotxtFontReduce = yozotxtFontReduce;
    this.yozotxtFontSize = yozotxtFontSize;
    this.yozotxtScalePercent = yozotxtScalePercent;
    this.yozotxtTalraVelBar = yozotxtTalraVelBar;
    this.yozotxtTalraVelFab = yozotxtTalraVelFab;
    this.yozotxtSearchBar = yozotxtSearchBar;
    this.yozotxtSearchResult = yozotxtSearchResult;
    this.yozotxtTitleBar = yozotxtTitleBar;
    this.yozotxtTitleBarReturn = yozotxtTitleBarReturn;
    this.yozotxtTitleBarText = yozotxtTitleBarText;
    this.yozotxtTitleToolbar = yozotxtTitleToolbar;
    this.yozotxtZoomFontContainer = yozotxtZoomFontContainer;
    this.yozotxtZoomFontLayout = yozotxtZoomFontLayout;
  }

  /**
   * Inflates without a parent and with the default component.
   */
  @NonNull
  public static YozotxtLayoutMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches to root only when attachToRoot is true; with a null root, LayoutInflater applies no
   * parent layout parameters to the inflated root.
   */
  @NonNull
  public static YozotxtLayoutMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form that takes an explicit binding component; the shorter overloads reach it with
   * the default component.
   */
  @NonNull
  @Deprecated
  public static YozotxtLayoutMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozotxtLayoutMainBinding>inflateInternal(inflater, R.layout.yozotxt_layout_main, root, attachToRoot, component);
  }

  /**
   * Same as passing a null root and false for attachToRoot.
   */
  @NonNull
  @Deprecated
  public static YozotxtLayoutMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozotxtLayoutMainBinding>inflateInternal(inflater, R.layout.yozotxt_layout_main, null, false, component);
  }

  /**
   * Wraps a view hierarchy that already exists instead of creating new views.
   */
  public static YozotxtLayoutMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozotxtLayoutMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from yozotxt_layout_main.
    return (YozotxtLayoutMainBinding)bind(component, view, R.layout.yozotxt_layout_main);
  }
}
