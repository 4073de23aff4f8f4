/*
 * Wraps an AlertDialog.Builder themed with CaretImpl's theme id behind chained setters. Builder
 * setters (title, message, view, buttons) must run before buildDialog(), which creates the dialog
 * from the builder. Dialog setters (cancelable, key and dismiss listeners) must run after it,
 * because they do nothing while the dialog is null. A button added without its own listener gets a
 * ButtonClickListener. That listener records which button was pressed, dismisses the dialog, and
 * forwards to the listener stored by the matching set...ButtonClick method. Overloads that take a
 * listener bypass all of that.
 */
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

public class CompatDialog
{
  /**
   * These are the values stored in mClickBtnType.
   */
  private static final int CANCEL_BTN = 2;
  private static final int MIDDLE_BTN = 3;
  private static final int OK_BTN = 1;
  private AlertDialog.Builder mBuilder;
  private Context mContext;
  /**
   * Stays -1 until a wrapped button is clicked. Buttons given their own listener never change it.
   */
  private int mClickBtnType = -1;
  private AlertDialog mDialog;
  /**
   * Read at click time, so setMiddleButtonClick may be called before or after buildDialog().
   */
  private DialogInterface.OnClickListener mMiddleClickListener;
  private DialogInterface.OnClickListener mNegativeClickListener;
  private DialogInterface.OnClickListener mPositiveClickListener;
  
  public CompatDialog(Context context)
  {
    this.mContext = context;
    this.mBuilder = new AlertDialog.Builder(context, CaretImpl.getInstance(context).getThemeId());
  }
  
  /**
   * A null context or one that is not an Activity counts as finished, so show() never displays the
   * dialog for, say, an Application context.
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
  
  /**
   * The dialog copies the builder's settings as they are now. Builder setters called later do not
   * reach it. Calling this again replaces the dialog and drops any listeners set on the old one.
   */
  public CompatDialog buildDialog()
  {
    this.mDialog = this.mBuilder.create();
    return this;
  }
  
  public void dismiss()
  {
    if ((this.mDialog != null) && (this.mDialog.isShowing())) {
      // A failure while dismissing is logged rather than thrown to the caller.
      try
      {
        this.mDialog.dismiss();
      }
      catch (Exception e)
      {
        LogUtils.logError("CompatDialog", "Exception:" + e);
      }
    }
  }
  
  /**
   * Returns null before buildDialog(). whichButton takes the DialogInterface.BUTTON_POSITIVE,
   * BUTTON_NEGATIVE or BUTTON_NEUTRAL constants.
   */
  public Button getButton(int whichButton)
  {
    if (this.mDialog != null) {
      return this.mDialog.getButton(whichButton);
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
  
  public CompatDialog setMessage(String message)
  {
    this.mBuilder.setMessage(message);
    return this;
  }
  
  public CompatDialog setMiddleButton(int textId)
  {
    // The wrapper tags clicks as MIDDLE_BTN and forwards them to mMiddleClickListener.
    this.mBuilder.setNeutralButton(textId, new ButtonClickListener(MIDDLE_BTN));
    return this;
  }
  
  public CompatDialog setMiddleButton(int textId, DialogInterface.OnClickListener listener)
  {
    // The caller's listener takes the place of the wrapper, so mClickBtnType is not updated and
    // mMiddleClickListener is not called.
    this.mBuilder.setNeutralButton(textId, listener);
    return this;
  }
  
  public CompatDialog setMiddleButton(String text)
  {
    this.mBuilder.setNeutralButton(text, new ButtonClickListener(MIDDLE_BTN));
    return this;
  }
  
  public CompatDialog setMiddleButton(String text, DialogInterface.OnClickListener listener)
  {
    this.mBuilder.setNeutralButton(text, listener);
    return this;
  }
  
  public CompatDialog setMiddleButtonClick(DialogInterface.OnClickListener listener)
  {
    this.mMiddleClickListener = listener;
    return this;
  }
  
  public CompatDialog setNegativeButton(int textId)
  {
    // Clicks are tagged CANCEL_BTN and forwarded to mNegativeClickListener.
    this.mBuilder.setNegativeButton(textId, new ButtonClickListener(CANCEL_BTN));
    return this;
  }
  
  public CompatDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener)
  {
    this.mBuilder.setNegativeButton(textId, listener);
    return this;
  }
  
  public CompatDialog setNegativeButton(String text)
  {
    this.mBuilder.setNegativeButton(text, new ButtonClickListener(CANCEL_BTN));
    return this;
  }
  
  public CompatDialog setNegativeButton(String text, DialogInterface.OnClickListener listener)
  {
    this.mBuilder.setNegativeButton(text, listener);
    return this;
  }
  
  public CompatDialog setNegativeButtonClick(DialogInterface.OnClickListener listener)
  {
    this.mNegativeClickListener = listener;
    return this;
  }
  
  public void setOnDismissListener(DialogInterface.OnDismissListener listener)
  {
    if (this.mDialog != null) {
      this.mDialog.setOnDismissListener(listener);
    }
  }
  
  public void setOnKeyListener(DialogInterface.OnKeyListener listener)
  {
    if (this.mDialog != null) {
      this.mDialog.setOnKeyListener(listener);
    }
  }
  
  public CompatDialog setPositiveButton(int textId)
  {
    // Clicks are tagged OK_BTN and forwarded to mPositiveClickListener.
    this.mBuilder.setPositiveButton(textId, new ButtonClickListener(OK_BTN));
    return this;
  }
  
  public CompatDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener)
  {
    this.mBuilder.setPositiveButton(textId, listener);
    return this;
  }
  
  public CompatDialog setPositiveButton(String text)
  {
    this.mBuilder.setPositiveButton(text, new ButtonClickListener(OK_BTN));
    return this;
  }
  
  public CompatDialog setPositiveButton(String text, DialogInterface.OnClickListener listener)
  {
    this.mBuilder.setPositiveButton(text, listener);
    return this;
  }
  
  public CompatDialog setPositiveButtonClick(DialogInterface.OnClickListener listener)
  {
    this.mPositiveClickListener = listener;
    return this;
  }
  
  public CompatDialog setTitle(int titleId)
  {
    this.mBuilder.setTitle(titleId);
    return this;
  }
  
  public CompatDialog setTitle(String title)
  {
    this.mBuilder.setTitle(title);
    return this;
  }
  
  public CompatDialog setView(View view)
  {
    this.mBuilder.setView(view);
    return this;
  }
  
  public void setCancelable(boolean cancelable)
  {
    if (this.mDialog != null) {
      this.mDialog.setCancelable(cancelable);
    }
  }
  
  public void setCanceledOnTouchOutside(boolean cancel)
  {
    if (this.mDialog != null) {
      this.mDialog.setCanceledOnTouchOutside(cancel);
    }
  }
  
  /**
   * When the flag is true, installs a BackKeyListener, replacing any listener given to
   * setOnKeyListener; no effect before buildDialog().
   */
  public void setCanceledWhenKeyBack(boolean cancelOnBack)
  {
    // Passing false leaves any key listener already installed in place.
    if ((this.mDialog != null) && cancelOnBack) {
      this.mDialog.setOnKeyListener(new BackKeyListener(this));
    }
  }
  
  public void show()
  {
    // All three checks must pass: the dialog is built, it is not already visible, and the context
    // is a live Activity.
    if ((this.mDialog != null) && (!this.mDialog.isShowing()) && (!isActivityFinish())) {
      // Exceptions thrown by show() are ignored, so a failed show leaves no trace.
      try
      {
        this.mDialog.show();
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Shared listener for buttons added without a caller listener. buttonType selects which stored
   * listener receives the click.
   */
  private final class ButtonClickListener
    implements DialogInterface.OnClickListener
  {
    private int buttonType;
    
    public ButtonClickListener(int buttonType)
    {
      this.buttonType = buttonType;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
      // The type is recorded before dismissal and forwarding, so getClickBtnType() already reports
      // this button inside the forwarded callback.
      CompatDialog.this.mClickBtnType = this.buttonType;
      // The dialog is dismissed before the stored listener runs, so the callback sees it already
      // closing.
      if ((CompatDialog.this.mDialog != null) && (CompatDialog.this.mDialog.isShowing())) {
        CompatDialog.this.mDialog.dismiss();
      }
      // Only the listener matching buttonType is called, and a null listener is skipped. A value
      // other than 1, 2 or 3 forwards nothing.
      switch (this.buttonType)
      {
      case OK_BTN:
        if (CompatDialog.this.mPositiveClickListener != null) {
          CompatDialog.this.mPositiveClickListener.onClick(dialog, which);
        }
        break;
      case CANCEL_BTN:
        if (CompatDialog.this.mNegativeClickListener != null) {
          CompatDialog.this.mNegativeClickListener.onClick(dialog, which);
        }
        break;
      case MIDDLE_BTN:
        if (CompatDialog.this.mMiddleClickListener != null) {
          CompatDialog.this.mMiddleClickListener.onClick(dialog, which);
        }
        break;
      default:
        break;
      }
    }
  }
}
