/*
 * Asks for a document password in an Android alert with one masked single-line field and reports
 * the pressed button to an InputPasswordListener. The first constructor builds the title, the
 * field and the buttons from type. The second constructor wraps the first with its own listener,
 * which stores a result code and the text, dismisses the dialog and releases a latch. That lets a
 * worker thread block in getResult until the user answers. The Back key takes the same path as
 * Cancel.
 */
package emo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import com.syrotro.office.base.R;

public class PasswordDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private Context context;
	private InputPasswordListener listener;
	private int type;
	private EditText text;
	LinearLayout bodyLayout;
	/**
	 * Window width in pixels, applied at the end of the first constructor.
	 */
	private static int DLG_WIDTH = 480;

	public interface InputPasswordListener {
		public void okClicked(String text);

		public void cancelClicked();

		public void readOnlyClicked();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The buttons are set up with NEUTRAL labelled OK, POSITIVE labelled Cancel and NEGATIVE
		// labelled read-only, so each case here calls the listener method that matches its label.
		switch (which) {
		case BUTTON_NEUTRAL:
			listener.okClicked(text.getText().toString());
			break;
		case BUTTON_NEGATIVE:
			listener.readOnlyClicked();
			break;
		case BUTTON_POSITIVE:
			listener.cancelClicked();
		}
	}

	public void onClick(View v) {

	}

	public PasswordDialog(Context context, InputPasswordListener listener,
			int type) {
		super(context, com.syrotro.office.base.R.style._phone_alert_custom);
		this.type = type;
		this.listener = listener;
		this.context = context;

		// Not cancelable, so Back reaches the listener only through onKeyDown.
		setCancelable(false);

		String info = null;
		// Only type 0 gets the first title; any other value gets the second. The button switch
		// below tests for 1, so type 2 gets the second title but no read-only button.
		switch (type) {
		case 0:
			info = context.getResources().getString(R.string.a0000_password_1);
			break;
		default:
			info = context.getResources().getString(R.string.a0000_password_2);
			break;
		}
		setTitle(info);

		bodyLayout = new LinearLayout(context);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		setView(bodyLayout);

		text = new EditText(context);
		text.setFocusable(true);
		float density = SystemConfig.FONT_SIZE;
		// Size is in raw pixels, twice SystemConfig.FONT_SIZE; for example, 12 gives 24 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, density * 2);
		text.setSingleLine(true);
		text.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		text.setPadding(10, 10, 0, 10);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(text, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setPadding(25, 35, 25, 15);
		bodyLayout.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, 115);
		switch (type) {
		case 1:
			setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources()
					.getString(R.string.a0000_ok), this);
			setButton(DialogInterface.BUTTON_POSITIVE, context.getResources()
					.getString(R.string.a0000_key_cancel), this);
			setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources()
					.getString(R.string.a0000_read_only), this);
			break;
		default:
			setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources()
					.getString(R.string.a0000_ok), this);
			setButton(DialogInterface.BUTTON_POSITIVE, context.getResources()
					.getString(R.string.a0000_key_cancel), this);
			break;
		}
		// The window is fixed at 480 by 250 pixels after the content is built.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DLG_WIDTH;
		params.height = 250;
		getWindow().setAttributes(params);
	}

	/** The answer of a dialog built with the constructor below: 0 cancel, 1 OK, 2 read-only. */
	private int result;
	private String password;
	/**
	 * The count is one, so the first answer releases every waiter and later countDown calls change
	 * nothing.
	 */
	private final CountDownLatch answered = new CountDownLatch(1);

	/**
	 * A password dialog for the named document whose answer the caller reads with getResult and
	 * getPassword; readOnly offers the read-only button; password is the text shown at first.
	 */
	public PasswordDialog(Context context, boolean readOnly, String documentName, String password) {
		// this(...) must run first, so the listener can only be assigned afterwards; the buttons
		// call back into the dialog, so they reach this listener.
		this(context, null, readOnly ? 1 : 0);
		this.listener = new InputPasswordListener() {
			public void okClicked(String text) {
				answer(1, text);
			}

			public void cancelClicked() {
				answer(0, null);
			}

			public void readOnlyClicked() {
				answer(2, null);
			}
		};
		if (documentName != null && documentName.length() > 0) {
			setMessage(documentName);
		}
		if (password != null) {
			text.setText(password);
		}
	}

	private void answer(int result, String password) {
		this.result = result;
		this.password = password;
		dismiss();
		// Both fields are written before countDown, so a thread returning from await sees them.
		answered.countDown();
	}

	/**
	 * 0 cancel, 1 OK (getPassword holds the text), 2 read-only. Off the main thread this waits for
	 * the answer; on it, the answer given so far (0 until one is given).
	 */
	public int getResult() {
		// Waiting on the main thread would block the loop that delivers the button clicks, so
		// there the current value is returned at once.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				answered.await();
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the current value is returned, 0 if no answer
				// has come.
				Thread.currentThread().interrupt();
			}
		}
		return result;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onClick(this, DialogInterface.BUTTON_POSITIVE);
		return super.onKeyDown(keyCode, event);
	}
}
