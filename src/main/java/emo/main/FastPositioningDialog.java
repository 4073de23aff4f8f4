/*
 * Runs a go-to-page dialog. A text watcher flags bad or out-of-range input as it is typed, and OK
 * or Enter validates the number and jumps. The positive path keeps the dialog open by setting its
 * mShowing field to false via reflection, waits 200 ms on a worker thread, then, on a handler,
 * checks the current slide or word pane's page count. Out of range, it toasts and stays open; in
 * range, it calls gotoPage and closes. The skipPage field carries the number from validation into
 * the handler, and every dismissal resets the app's scroll flag.
 */
package emo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysafen.browser.BrowserViewInterFace;
import com.syrotro.office.base.R;

import emo.pg.view.PresentationView;
import emo.wp.control.WordProcessor;

import java.lang.reflect.Field;

/**
 * 快速定位
 */
public class FastPositioningDialog implements DialogInterface.OnDismissListener {
	private Context mContext;
	private BrowserViewInterFace wpView;

	private TextView mInputDescribe;
	private EditText	 inputText;
	private TextView     pageNumber;
	/**
	 * Set by skipPage and read later by the delayed handler. A second OK before the handler runs
	 * therefore changes the target page.
	 */
	private int skipPage;

	public FastPositioningDialog(Context context) {
		mContext = context;
	}

	/**
	 * Sets the dialog superclass's mShowing field to true, so the dismiss that follows sees a
	 * showing dialog and hides it. Reflection failures are only printed.
	 */
	private void reflectHide(AlertDialog dialog) {
		try {
			Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			f.setAccessible(true);
			f.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets mShowing to false. The dismiss that AlertDialog runs after a button click then leaves
	 * the dialog on screen, keeping it open while input is rejected or a jump is pending.
	 */
	private void reflectPreventHide(AlertDialog dialog) {
		try {
			Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			f.setAccessible(true);
			f.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validates input live. A lone minus sign is cleared and shows a not-a-number hint. A number
	 * past the slide or page count shows the end-reached hint. Anything else clears the hint.
	 */
	private TextWatcher  mInputListener	= new TextWatcher(){
		public void afterTextChanged(Editable s) {
			String inputString = s.toString();
			// Trims in place, so the later checks see the trimmed text. Whitespace-only input
			// becomes empty and falls through to clearing the hint.
			if (inputString != null && !(inputString = inputString.trim()).equals("")) {
				if (inputString.equals("-")) {
					// 输入异常
					inputText.setText("");
					mInputDescribe.setText(mContext.getString(R.string.z_fast_positioned_input_not_a_number));
					mInputDescribe.setVisibility(View.VISIBLE);
					return;
				}
			}
			// 快速定位PPT和wp文档时检查输入的页码是否超出范围
			if (inputString != null && inputString.length() > 0) {
				if (MainApp.getInstance().getApplicationPane() instanceof PresentationView) {
					// Example: with 12 slides, input 15 shows the hint and returns, while 12
					// clears it.
					int pageNum = Integer.valueOf(inputString).intValue();
					PresentationView pane = (PresentationView) MainApp.getInstance().getApplicationPane();
					if (pane.getPresentation().getSlideCount() < pageNum) {
						mInputDescribe.setText(pane.getResources().getString(R.string.z_fast_load_finished));
						mInputDescribe.setVisibility(View.VISIBLE);
						return;
					}
				} else if (MainApp.getInstance().getApplicationPane() instanceof WordProcessor) {
					int pageNum = Integer.valueOf(inputString).intValue();
					WordProcessor pane = (WordProcessor) MainApp.getInstance().getApplicationPane();
					if (pane.getWordView().getPageCount() < pageNum) {
						mInputDescribe.setText(pane.getView().getResources().getString(R.string.z_fast_load_finished));
						mInputDescribe.setVisibility(View.VISIBLE);
						return;
					}
				}
			}
			if (mInputDescribe != null) {
				mInputDescribe.setText("");
				mInputDescribe.setVisibility(View.INVISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};

	public EditText getInputText() {
		return inputText;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, including cancel.
		MainApp.getInstance().setScrollFlag(false);
	}

	public AlertDialog showPositionedDialog() {
		return showPositionedDialog(null);
	}

	/**
	 * Each call inflates fresh views and replaces the fields, so the watcher and skipPage act on
	 * the most recent dialog.
	 */
	public AlertDialog showPositionedDialog(BrowserViewInterFace wpView) {
		this.wpView = wpView;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.alert_custom);

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.z_fast_positioned_dialog_layout, null);
		builder.setView(contentView);

		mInputDescribe = (TextView) contentView.findViewById(R.id.z_fast_positioned_input_describe);
		inputText = (EditText) contentView.findViewById(R.id.z_fast_positioned_input);
		pageNumber = (TextView) contentView.findViewById(R.id.page_number);
		
		inputText.addTextChangedListener(mInputListener);
		
		final AlertDialog skipDialog = builder.create();
		skipDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.key_cancel),
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks the dialog as showing so dismiss really closes it, even after an
						// earlier rejected OK left mShowing false.
						FastPositioningDialog.this.reflectHide(skipDialog);
						dialog.dismiss();
					}
				});
		skipDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.key_ok),
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FastPositioningDialog.this.skipPage(skipDialog, dialog);
					}
				});
		skipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the release of Enter triggers a jump, so one key press does not run it
				// twice. Returning false leaves the key event unconsumed.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					FastPositioningDialog.this.skipPage(skipDialog, dialog);
				}
				return false;
			}
		});
		skipDialog.setOnDismissListener(this);
		pageNumber.setText(MainApp.getInstance().getShowPageNumber());
		skipDialog.show();
		
		return skipDialog;
	}

	/**
	 * 跳转到指定页
	 */
	private void skipPage(AlertDialog skipDialog, DialogInterface dialogInterface) {
		String inputString = inputText.getText().toString();
		if (inputString == null) {
			mInputDescribe.setText(mContext.getString(R.string.z_fast_positioned_input_null));
			mInputDescribe.setVisibility(View.VISIBLE);
			FastPositioningDialog.this.reflectPreventHide(skipDialog);
			return;
		} else if (inputString.trim().equals("")) {
			mInputDescribe.setText(mContext.getString(R.string.z_fast_positioned_input_null));
			mInputDescribe.setVisibility(View.VISIBLE);
			FastPositioningDialog.this.reflectPreventHide(skipDialog);
			return;
		}
		// Parses the untrimmed text; for example, "0" fails the check below while "7" goes on.
		skipPage = Integer.valueOf(inputText.getText().toString());
		if (skipPage <= 0) {
			mInputDescribe.setText(mContext.getString(R.string.z_fast_positioned_input_zero));
			mInputDescribe.setVisibility(View.VISIBLE);
			FastPositioningDialog.this.reflectPreventHide(skipDialog);
			return;
		}
		// Keeps the dialog open through the button's automatic dismiss. The handler closes it only
		// if the page exists.
		FastPositioningDialog.this.reflectPreventHide(skipDialog);
		MainApp.getInstance().hideSoftInput();
		// 延时0.2秒再跳转
		ExecThread thread = new ExecThread();
		// exec must run before start so the handler and dialog references are set when run reads
		// them. The handler is created on the calling UI thread, so handleMessage runs there.
		thread.exec(skipDialog, dialogInterface);
		thread.start();
	}

	/**
	 * 延时执行跳转的线程
	 */
	private class ExecThread extends Thread {
		private DialogInterface dialog;
		private ExecHandle execHandle;
		private AlertDialog skipDialog;

		public void exec(AlertDialog skipDialog, DialogInterface dialog) {
			execHandle = new ExecHandle();
			this.skipDialog = skipDialog;
			this.dialog = dialog;
		}

		public void run() {
			try {
				// An interrupt only cuts the wait short; the message is still sent.
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = execHandle.obtainMessage();
			execHandle.sendMessage(message);
		}

		private class ExecHandle extends Handler {

			/**
			 * Re-checks the range against the pane at jump time. For example, skipPage 30 in a
			 * 25-page word document toasts and leaves the dialog open, while 20 jumps and closes
			 * it.
			 */
			@Override
			public void handleMessage(Message msg) {
				// 快速定位PPT和wp文档时检查页码是否超出范围
				if (MainApp.getInstance().getApplicationPane() instanceof PresentationView) {
					PresentationView pane = (PresentationView) MainApp.getInstance().getApplicationPane();
					if (pane.getPresentation().getSlideCount() < skipPage) {
						FastPositioningDialog.this.reflectPreventHide(skipDialog);
						Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.z_fast_load_finished),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				} else if (MainApp.getInstance().getApplicationPane() instanceof WordProcessor) {
					WordProcessor pane = (WordProcessor) MainApp.getInstance().getApplicationPane();
					if (pane.getWordView().getPageCount() < skipPage) {
						FastPositioningDialog.this.reflectPreventHide(skipDialog);
						Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.z_fast_load_finished),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
				MainApp.getInstance().gotoPage(skipPage);
				// Turns mShowing back to true after skipPage set it false, so this dismiss closes
				// the dialog.
				FastPositioningDialog.this.reflectHide(skipDialog);
				dialog.dismiss();
				MainApp.getInstance().hideSoftInput();
				super.handleMessage(msg);
			}
		}
	}
}
