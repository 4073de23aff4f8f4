package com.vivo.upgradelibrary.vivostyledialog.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.vivostyledialog.style.theme.CaretImpl;

/**
 * Builder setters (title, message, buttons, view) only take effect before buildDialog(); dialog
 * setters (cancelable, listeners) only after it, and are silently ignored before.
 */
public class CompatDialog
{
  /**
   * These are the values stored in mClickBtnType; ButtonClickListener is constructed with the
   * literals 1, 2 and 3, so keep both in step.
   */
  private static final int CANCEL_BTN = 2;
  private static final int MIDDLE_BTN = 3;
  private static final int OK_BTN = 1;
  private AlertDialog.Builder mBuilder;
  private Context mContext;
  /**
   * Stays -1 until a button added through a one-argument setter is clicked.
   */
  private int mClickBtnType = -1;
  private AlertDialog mDialog;
  private DialogInterface.OnClickListener mMiddleClickListener;
  private DialogInterface.OnClickListener mNegativeClickListener;
  private DialogInterface.OnClickListener mPositiveClickListener;
  
  public CompatDialog(Context paramContext)
  {
    this.mContext = paramContext;
    int i = CaretImpl.getInstance(paramContext).getThemeId();
    this.mBuilder = new AlertDialog.Builder(paramContext, i);
  }
  
  /**
   * A null or non-Activity context counts as finished, so show() never displays a dialog built
   * from an application context.
   */
  private boolean isActivityFinish()
  {
    if (this.mContext == null) {
      return true;
    }
    if (this.mContext instanceof Activity) {
      return ((Activity)this.mContext).isFinishing();
    }
    return true;
  }
  
  public CompatDialog buildDialog()
  {
    this.mDialog = this.mBuilder.create();
    return this;
  }
  
  public void dismiss()
  {
    // Only a showing dialog is dismissed; exceptions are logged, not thrown.
    if ((this.mDialog != null) && (this.mDialog.isShowing())) {
      try
      {
        this.mDialog.dismiss();
      }
      catch (Exception localException)
      {
        LogUtils.logError("CompatDialog", "Exception:" + localException);
      }
    }
  }
  
  public Button getButton(int paramInt)
  {
    if (this.mDialog != null) {
      return this.mDialog.getButton(paramInt);
    }
    return null;
  }
  
  public int getClickBtnType()
  {
    return this.mClickBtnType;
  }
  
  public AlertDialog getDialog()
  {
    return this.mDialog;
  }
  
  public boolean isShowing()
  {
    if (this.mDialog != null) {
      return this.mDialog.isShowing();
    }
    return false;
  }
  
  public CompatDialog setMessage(String paramString)
  {
    this.mBuilder.setMessage(paramString);
    return this;
  }
  
  public CompatDialog setMiddleButton(int paramInt)
  {
    // One-argument overloads route clicks through ButtonClickListener, which records the type and
    // calls the listener from setMiddleButtonClick; two-argument overloads bypass both.
    this.mBuilder.setNeutralButton(paramInt, new ButtonClickListener(3));
    return this;
  }
  
  public CompatDialog setMiddleButton(int paramInt, DialogInterface.OnClickListener paramOnClickListener)
  {
    this.mBuilder.setNeutralButton(paramInt, paramOnClickListener);
    return this;
  }
  
  public CompatDialog setMiddleButton(String paramString)
  {
    this.mBuilder.setNeutralButton(paramString, new ButtonClickListener(3));
    return this;
  }
  
  public CompatDialog setMiddleButton(String paramString, DialogInterface.OnClickListener paramOnClickListener)
  {
    this.mBuilder.setNeutralButton(paramString, paramOnClickListener);
    return this;
  }
  
  /**
   * Read at click time, so it may be set before or after buildDialog(); only used by buttons from
   * the one-argument setMiddleButton.
   */
  public CompatDialog setMiddleButtonClick(DialogInterface.OnClickListener paramOnClickListener)
  {
    this.mMiddleClickListener = paramOnClickListener;
    return this;
  }
  
  public CompatDialog setNegativeButton(int paramInt)
  {
    this.mBuilder.setNegativeButton(paramInt, new ButtonClickListener(2));
    return this;
  }
  
  public CompatDialog setNegativeButton(int paramInt, DialogInterface.OnClickListener paramOnClickListener)
  {
    this.mBuilder.setNegativeButton(paramInt, paramOnClickListener);
    return this;
  }
  
  public CompatDialog setNegativeButton(String paramString)
  {
    this.mBuilder.setNegativeButton(paramString, new ButtonClickListener(2));
    return this;
  }
  
  public CompatDialog setNegativeButton(String paramString, DialogInterface.OnClickListener paramOnClickListener)
  {
    this.mBuilder.setNegativeButton(paramString, paramOnClickListener);
    return this;
  }
  
  public CompatDialog setNegativeButtonClick(DialogInterface.OnClickListener paramOnClickListener)
  {
    this.mNegativeClickListener = paramOnClickListener;
    return this;
  }
  
  public void setOnDismissListener(DialogInterface.OnDismissListener paramOnDismissListener)
  {
    if (this.mDialog != null) {
      this.mDialog.setOnDismissListener(paramOnDismissListener);
    }
  }
  
  public void setOnKeyListener(DialogInterface.OnKeyListener paramOnKeyListener)
  {
    if (this.mDialog != null) {
      this.mDialog.setOnKeyListener(paramOnKeyListener);
    }
  }
  
  public CompatDialog setPositiveButton(int paramInt)
  {
    this.mBuilder.setPositiveButton(paramInt, new ButtonClickListener(1));
    return this;
  }
  
  public CompatDialog setPositiveButton(int paramInt, DialogInterface.OnClickListener paramOnClickListener)
  {
    this.mBuilder.setPositiveButton(paramInt, paramOnClickListener);
    return this;
  }
  
  public CompatDialog setPositiveButton(String paramString)
  {
    this.mBuilder.setPositiveButton(paramString, new ButtonClickListener(1));
    return this;
  }
  
  public CompatDialog setPositiveButton(String paramString, DialogInterface.OnClickListener paramOnClickListener)
  {
    this.mBuilder.setPositiveButton(paramString, paramOnClickListener);
    return this;
  }
  
  public CompatDialog setPositiveButtonClick(DialogInterface.OnClickListener paramOnClickListener)
  {
    this.mPositiveClickListener = paramOnClickListener;
    return this;
  }
  
  public CompatDialog setTitle(int paramInt)
  {
    this.mBuilder.setTitle(paramInt);
    return this;
  }
  
  public CompatDialog setTitle(String paramString)
  {
    this.mBuilder.setTitle(paramString);
    return this;
  }
  
  public CompatDialog setView(View paramView)
  {
    this.mBuilder.setView(paramView);
    return this;
  }
  
  public void setCancelable(boolean paramBoolean)
  {
    if (this.mDialog != null) {
      this.mDialog.setCancelable(paramBoolean);
    }
  }
  
  public void setCanceledOnTouchOutside(boolean paramBoolean)
  {
    if (this.mDialog != null) {
      this.mDialog.setCanceledOnTouchOutside(paramBoolean);
    }
  }
  
  /**
   * When the flag is true, installs a BackKeyListener, replacing any listener given to
   * setOnKeyListener; no effect before buildDialog().
   */
  public void setCanceledWhenKeyBack(boolean paramBoolean)
  {
    if ((this.mDialog != null) && (paramBoolean)) {
      this.mDialog.setOnKeyListener(new BackKeyListener(this));
    }
  }
  
  public void show()
  {
    // Skipped when not built, already showing or the activity is finishing; exceptions from show()
    // are dropped, so callers cannot tell it failed.
    if ((this.mDialog != null) && (!this.mDialog.isShowing()) && (!isActivityFinish())) {
      try
      {
        this.mDialog.show();
      }
      catch (Exception localException) {}
    }
  }
  
  private final class ButtonClickListener
    implements DialogInterface.OnClickListener
  {
    private int buttonType;
    
    public ButtonClickListener(int paramInt)
    {
      this.buttonType = paramInt;
    }
    
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      // Recorded before dismissing so anything reacting to the dismiss already sees which button
      // was pressed.
      CompatDialog.this.mClickBtnType = this.buttonType;
      if ((CompatDialog.this.mDialog != null) && (CompatDialog.this.mDialog.isShowing())) {
        CompatDialog.this.mDialog.dismiss();
      }
      // Cases follow OK_BTN, CANCEL_BTN and MIDDLE_BTN.
      switch (this.buttonType)
      {
      case 1:
        if (CompatDialog.this.mPositiveClickListener != null) {
          CompatDialog.this.mPositiveClickListener.onClick(paramDialogInterface, paramInt);
        }
        break;
      case 2:
        if (CompatDialog.this.mNegativeClickListener != null) {
          CompatDialog.this.mNegativeClickListener.onClick(paramDialogInterface, paramInt);
        }
        break;
      case 3:
        if (CompatDialog.this.mMiddleClickListener != null) {
          CompatDialog.this.mMiddleClickListener.onClick(paramDialogInterface, paramInt);
        }
        break;
      default:
        break;
      }
    }
  }
}
