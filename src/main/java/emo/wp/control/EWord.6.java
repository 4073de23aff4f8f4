package emo.wp.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.method.MetaKeyKeyListener;
import android.view.ContextMenu;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.layout.PageLayoutView;
import app.solid.AttrFilter;
import com.android.java.awt.Rectangle;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.ShortCutParam.ShortcutType;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import doc.model.api.Document2;
import emo.commonpg.PGRenderUtils;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.ViewBufferManager;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.pastelink.PGPaste;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.LayoutEvent;
import emo.system.link.ClipboardHelper;
import layout.view.LayoutView;

public class EWord extends SimpleTextView {
	private long lastLayoutChanged;
	public static final int UNDERLINE = 2;
	private boolean isCtrlPressed;
	private boolean isScrollLastPage;
	private boolean isAdjustVisible;
	/**
	 * 是否是在打开的动作中自动跳到光标位置
	 */
	private boolean isRestorSaveDot;
	private ViewBufferManager viewBufferManager;

	int moveCaretFlag;

	private IYozoApplication.AppScrollInterface scrollInterface;

	private Runnable scrollToRangeRunnable;

	public boolean moveCaret() {
		// True only while moveCaretFlag is positive.
		return moveCaretFlag > 0;
	}

	@Override
	public void layoutChanged(LayoutEvent event) {
		lastLayoutChanged = SystemClock.uptimeMillis();
		setLayoutEndOffset(event.getContentOffset());
		layoutEvent = event;
		// The saved caret offset is restored only once layout has reached it. Until then the flag
		// stays set and every later layout event retries. After one attempt the flag is cleared,
		// even if restoreOffset throws.
		if (isRestorSaveDot) {
			long savedOffset = handler.getSavedOffset(getDocument());
			long type = ElementFactory.getOffsetType(savedOffset);
			boolean isReStorSavedOffset;
			// The check depends on the offset's type. Type 0 compares against the laid-out content
			// offset, the next type against the end-note offset, and the third against its own
			// type constant. Any other type waits for a layout event of type 3.
			if (type == 0L) {
				isReStorSavedOffset = savedOffset <= layoutEvent.getContentOffset();
			} else if (type == 4611686018427387904L) {
				isReStorSavedOffset = savedOffset <= layoutEvent.getEndNoteOffset();
			} else if (type == 3458764513820540928L) {
				isReStorSavedOffset = savedOffset <= 3458764513820540928L;
			} else {
				isReStorSavedOffset = layoutEvent.getType() == 3;
			}
			if (isReStorSavedOffset) {
				try {
					setlayoutToOpenDotFlag(true);
					getControlHandler().restoreOffset(this, savedOffset);
				} catch (Exception e) {
				}
				setRestorSaveDotFlag(false);
			}
		} else {
			setlayoutToOpenDotFlag(true);
		}

		if (layoutEvent == null) {
			return;
		}
		if (isScrollLastPage() && (event.getType() == 1 || event.getType() == 2)) {
			BaseView iRoot = (PageLayoutView) TextControl.getInstance().getIRoot(getDocument(), 10);
			if (null != iRoot && null != iRoot.getLastChild()) {
				post(new Runnable() {
					@Override
					public void run() {
						PageLayoutView root = (PageLayoutView) TextControl.getInstance().getIRoot(
								getDocument(), 10);
						int y = (int) (root.getLastChild().getY() * getZoom());
						scrollTo(0, y);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isScrollLastPage = false;
						isScroll = false;
						setEditable(false);
					}
				});
			}
		}
		if (caret != null && TextControl.isWordType(getComponentType())) {
			// Visibility is adjusted only once layout has moved more than 10 offsets past the
			// caret, or on a type 1 or 2 event. The flag is then cleared, so this runs once per
			// request.
			if (isAdjustVisible() && (event.getContentOffset() > (caret.getDot() + 10) || event.getType() == 2
					|| event.getType() == 1)) {
				if (!isSelectObject()) {
					isMutilPointZoom();
				}
				setAdjustVisible(false);
			}
		}
		YozoApplication.getInstance().performActionFromApplication(646, null);
		// Size notifications are throttled to one per second, and removing the pending callback
		// first keeps at most one queued. For example, a last notify at 10,000 ms and now 10,400
		// ms posts the callback with a 600 ms delay.
		removeCallbacks(contentSizeChanged);
		long t = SystemClock.uptimeMillis();
		if (t - lastNotifySizeChange > 1000) {
			contentSizeChanged();
		} else {
			postDelayed(contentSizeChanged, 1000 - (t - lastNotifySizeChange));
		}
	}

	@Override
	public void layoutEnd(float left, float right) {
		// Pending layout work is flushed once a layout pass ends.
		TextControl.getLayoutHandler(this).flush();

	}

	/*
	 * 查找第一个状态为-1的区域, 返回的数组包含 0：起始的offset 1：该区域的第二个值 2：-1; 没有则返回null
	 */
	@Override
	public long[] locateUncheckState(int codeType) {
		// Scans up to five offset bases, each 1152921504606846976L * i. The attributes come back
		// as triples: start, second value, state. The first triple whose state is -1 wins. For
		// example, i = 1 with attrs {10, 20, -1} returns {1152921504606846976 + 10, 20, -1}. If no
		// triple matches, it returns null.
		Document2 document2 = this.doc;
		for (int i = 0; i < 5; i++) {
			int[] attrs = AttrFilter.findAttributes(document2, 1152921504606846976L * i, codeType);
			if (attrs != null) {
				for (int j = 0, len2 = attrs.length; j < len2; j++) {
					if (j % 3 == 2 && attrs[j] == -1) {
						return new long[]{1152921504606846976L * i + attrs[j - 2], attrs[j - 1], -1};
					}

				}
			}
		}
		return null;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {

	}

	@Override
	public Rectangle modelToView(long index, boolean includeBias) {
		return getUI().getCaretRect(index, includeBias);
	}



	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
								  Rect previouslyFocusedRect) {
		// The caret is shown only while the view has focus.
		if (getCaret() != null)
			getCaret().setVisible(gainFocus);
		// Resetting the meta state stops a held modifier from carrying over across a focus change.
		MetaKeyKeyListener.resetMetaState(mText);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	public void onClick(View v) {
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		// A long-press context menu is replaced by the input method picker.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showInputMethodPicker();
		}
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_SCROLL) {
				CopyPasteDialog.closeCopyPasteInstance();
				float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				float hScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
				// Ctrl plus the wheel zooms rather than scrolls. A negative vertical axis passes
				// false, a positive one true.
				if (isCtrlPressed) {
					// ctrl + 滚轮 缩放
					if (vScroll < 0) {
						YozoApplication.getInstance().performActionFromApplication(23, false);
					} else if (vScroll > 0) {
						YozoApplication.getInstance().performActionFromApplication(23, true);
					}
				} else {
					// Each wheel notch moves 50 px. A negative vertical axis scrolls down, and the
					// value is clamped at 0 from above.
					if (vScroll < 0) {
						float contentHeight = getWordHeight() * getZoom();
						int y = Math.min(Math.max(getScrollY() + 50, 0), (int) (contentHeight - getHeight()));
						scrollTo(getScrollX(), y);
					} else if (vScroll > 0) {
						float contentHeight = getWordHeight() * getZoom();
						int y = Math.min(Math.max(getScrollY() - 50, 0), (int) (contentHeight - getHeight()));
						scrollTo(getScrollX(), y);
					}
					float contentWidth = getWordWidth() * getZoom();
					// When the content is narrower than the view, horizontal scrolling is skipped,
					// but the event is still consumed.
					if (contentWidth < getWidth()) {
						return true;
					}
					int dx = 50;
					if (hScroll > 0) {
						// The horizontal step is cut short so the view never scrolls past the
						// right content edge or before x = 0.
						if (getScrollX() + 50 > contentWidth - getWidth()) {
							dx = (int) (contentWidth - getWidth()) - getScrollX();
						}
					} else if (hScroll < 0) {
						dx = -50;
						if (getScrollX() - 50 < 0) {
							dx = -getScrollX();
						}
					} else {
						dx = 0;
					}
					if (dx != 0) {
						scrollBy(dx, 0);
					}
				}
				return true;
			}
			// Leaving the view clears the Ctrl flag, so a later wheel event without Ctrl scrolls
			// instead of zooming.
			if (action == MotionEvent.ACTION_HOVER_EXIT) {
				isCtrlPressed = false;
			}
		}
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When Ctrl is down and mIsDone is set, every shortcut below is skipped and the key goes
		// straight to the superclass.
		if (KeyModifiers.isCtrlDown(event) && mIsDone)
			return super.onKeyDown(keyCode, event);

		if (KeyModifiers.isShiftDown(event))
			isShiftDown = true;
		// The thumb buttons jump to the start or end before the editable check, so they also work
		// in normal or read-only view.
		if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL) {
			final Rectangle bounds = getVisibleRect();
			EditDispatcher.moveToStart(this, bounds, new boolean[]{true}, null, false, false, 0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR) {
			final Rectangle bounds = getVisibleRect();
			EditDispatcher.moveToEnd(this, bounds, new boolean[]{true}, null, false, false, 0);
			return true;
		}
		if (isNormalView() || !isEditable()) {
			return false;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				// Shift+Enter sends action 152 instead of inserting a new line. A plain Enter also
				// clears the pending text buffer.
				if (isShiftDown) {
					MainApp.getInstance().getApplicationPane().actionEvent(152, null);
				} else {
					EditDispatcher.insertNewLine(this);
					mText.clear();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
				// Shift plus an arrow extends the selection only when the event carries a non-zero
				// scan code. An event with scan code 0 moves the caret instead, and may nudge
				// objects when no text object is being edited.
				if (isShiftDown && event.getScanCode() != 0) {
					EditDispatcher.extendSelection(this, keyCode);
				} else {
					EditDispatcher.moveCaretByKey(this, keyCode);
					if (null == textObject || !textObject.isEditing()) {
						MainApp.getInstance().getActiveMediator()
								.nudgeObjects(ChildView.keyDiversion(keyCode), KeyModifiers.isCtrlDown(event));
					}
				}
				return true;
			case KeyEvent.KEYCODE_FORWARD_DEL:
				// Forward delete first orders dot and mark, then steps from the lower end. If the
				// next step from start does not reach the upper end, or an object is selected, the
				// whole selection is removed. Otherwise one character after the caret is replaced
				// with an empty string.
				long dot = getCaret().getDot();
				long mark = getCaret().getMark();

				long marker = Math.min(dot, mark);
				long point = Math.max(dot, mark);

				long start = TextControl.getNextOffset(this, marker, marker);
				long edge = TextControl.getNextOffset(this, start, point);

				if (start != edge || isSelectObject()) {
					ErrorSink.deleteSelection(this);
				} else {
					if (isDeleteChar()) {
						long caretOffset = getCaret().getDot();
						if (getText() != null) {
							EditDispatcher.replaceText("", this, true, true, caretOffset,
									caretOffset + 1);
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DEL:
				if (isDeleteChar()) {
					ErrorSink.deleteSelection(this);
				}
				getMouseManager().reset();
				break;
			default:
				break;
		}
		if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
			isCtrlPressed = true;
		}
		if (KeyModifiers.isCtrlDown(event)) {
			if (keyCode == KeyEvent.KEYCODE_1) {
				MainApp.getInstance().getApplicationPane().actionEvent(79, 1.0f);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_2) {
				MainApp.getInstance().getApplicationPane().actionEvent(79, 2.0f);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_5) {
				MainApp.getInstance().getApplicationPane().actionEvent(79, 1.5f);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_P) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.PRINT_PREVIEW.getType());
				YozoApplication.getInstance().performActionFromApplication(768, null);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_E) {
				// App type 2 routes these alignment shortcuts through performActionEvent with an
				// int argument. Other types use the application pane.
				if (MainApp.getInstance().getAppType() == 2) {
					YozoApplication.getInstance().performActionEvent(47, 1);
				} else {
					MainApp.getInstance().getApplicationPane().actionEvent(47, true);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_L) {
				if (MainApp.getInstance().getAppType() == 2) {
					YozoApplication.getInstance().performActionEvent(48, 0);
				} else {
					MainApp.getInstance().getApplicationPane().actionEvent(48, true);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_R) {
				if (MainApp.getInstance().getAppType() == 2) {
					YozoApplication.getInstance().performActionEvent(49, 2);
				} else {
					MainApp.getInstance().getApplicationPane().actionEvent(49, true);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_F) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.SEARCH.getType());
				YozoApplication.getInstance().performActionFromApplication(759, false);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_S) {
				if (!KeyModifiers.isShiftDown(event)) {
					TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.SAVE_DOCUMENT.getType());
					YozoApplication.getInstance().performActionFromApplication(157, false);
				} else {
					TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.SAVE_AS.getType());
					YozoApplication.getInstance().performActionFromApplication(3, false);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_V) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.PASTE.getType());
				ClipboardHelper.markPictureSelected();
				// The paste runs only after the clipboard has been fetched. An image-only
				// clipboard in the spreadsheet activity, with a picture selected, is shown a
				// notice and not pasted.
				ClipboardHelper.fetchClip(new ClipboardHelper.ClipCallback() {
					@Override
					public void onComplete() {
						SimpleTextView word = getWord();
						if (ClipboardHelper.isSsActivity() && ClipboardHelper.pictureSelected && ClipboardHelper.hasImage()) {
							ToastUtil.showShort(word.getContext().getString(R.string.yozo_ui_paste_alert_1));
							if (ClipboardHelper.isClipboardImageOnly()) {
								return;
							}
						}
						if (TextControl.isPresentationType(word.getComponentType())) {
							final Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(word.getDocument());
							PGPaste.getPGPaste().paste(presentation);
						} else {
							// When the revision waiting dialog is shown, the paste runs on a
							// worker thread, leaving the calling thread free while it is up.
							if (ProgressDialogUtil.Instance().showRevisionWaiting(word)) {
								new Thread(() -> word.getActionManager().editPaste(word, 0)).start();
							} else {
								word.getActionManager().editPaste(word, 0);
							}
						}
						// The picture-selected mark set before the fetch is cleared on every path
						// except the early image-only return.
						ClipboardHelper.pictureSelected = false;

					}
				});
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_W) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.CLOSE_DOCUMENT.getType());
				YozoApplication.getInstance().performActionFromApplication(292, null);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_X) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.CUT.getType());
				getActionManager().editCut(this);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_Y) {
				if (getUndoManager().canRedo()) {
					TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.REDO.getType());
					MainApp.getInstance().actionEvent(38, null);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_Z) {
				if (getUndoManager().canUndo()) {
					TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.UNDO.getType());
					MainApp.getInstance().actionEvent(37, null);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_A) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.ALL_SELECT.getType());
				getActionManager().editSelectAll(this);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_C) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.COPE.getType());
				getActionManager().editCopy(this);
				YozoApplication.getInstance().performActionFromApplication(746,
						MainApp.getResourceString(R.string.yozo_txt_text_copied));
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_U) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.UNDERLINE.getType());
				// Underline toggles by reading its current state from index 5 of action value 55
				// and sending the opposite. Nothing is sent when the values are null.
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				if (values != null) {
					boolean needUnderline = (Boolean) values[5];
					MainApp.getInstance().actionEvent(60, !needUnderline);
					YozoApplication.getInstance().
							performActionFromApplication(462, null);
				}
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_B) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.WIDER.getType());
				// Same toggle pattern as Ctrl+U, using index 3.
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				if (values != null) {
					boolean flag = (Boolean) values[3];
					MainApp.getInstance().actionEvent(56, !flag);
					YozoApplication.getInstance().
							performActionFromApplication(462, null);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_I) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.BIAS.getType());
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				// Same toggle pattern as Ctrl+U, using index 4.
				if (values != null) {
					boolean flag = (Boolean) values[4];
					MainApp.getInstance().actionEvent(57, !flag);
					YozoApplication.getInstance().
							performActionFromApplication(462, null);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_LEFT_BRACKET) {
				int size = 0;
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.REDUCE.getType());
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				if (values != null) {
					size = (Integer) values[0];
				}
				// Ctrl+[ lowers the size by one only while it is above 5, and Ctrl+] raises it
				// only while it is below 72. This keeps the result within 5..72; for example, 12
				// becomes 11 or 13.
				if (size > 5) {
					MainApp.getInstance().actionEvent(128, size - 1f);
				}
				return true;
			} else if(keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET){
				int size = 0;
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.ADD.getType());
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				if (values != null) {
					size = (Integer) values[0];
				}
				if (size < 72) {
					MainApp.getInstance().actionEvent(128, size + 1f);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_H) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.REPLACE.getType());
				YozoApplication.getInstance().performActionFromApplication(767, false);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_J) {
				MainApp.getInstance().getApplicationPane().actionEvent(51, true);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_K) {
				Intent intent = new Intent("INSERT_HYPER_LINK");
				MainApp.getInstance().getContext().sendBroadcast(intent);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_M) {
				// Ctrl+M acts only with Alt, but it is consumed either way.
				if(KeyModifiers.isAltDown(event)){
					YozoApplication.getInstance().performActionEvent(838, null);
				}
				return true;
			}
		}
		sendResetCommentCount();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The Ctrl and Shift flags are set in onKeyDown and cleared only here, on their own
		// key-up.
		if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
			isCtrlPressed = false;
		}
		if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
			isShiftDown = false;
		}

		return super.onKeyUp(keyCode, event);
	}

	public void paintWheelIcon(int x, int y, int width, int height) {
	}

	@Override
	public void paint(com.android.java.awt.CanvasGraphics g) {
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Without the app or its ink kit, this returns before the overlay update, page reporting,
		// the scroll callback and scroll reporting.
		if (MainApp.getInstance() == null) {
			return;
		}
		if (MainApp.getInstance().getIsfKit() == null) {
			return;
		}
		MainApp.getInstance().getIsfKit().updateOverlay(false, false, true);
		if (!isFitScreenView() && !MainApp.getInstance().isScaleFlag()) {
			// Vertical movement accumulates until it exceeds 30 px either way. The sum then resets
			// and the centre page index is reported once.
			yScrollCount += t - oldt;
			if (Math.abs(yScrollCount) > 30) {
				yScrollCount = 0;
				YozoApplication.getInstance().
						performActionFromApplication(649, getPageIndexCenterPos());
			}
		}
		if (scrollCallback != null) {
			scrollCallback.onAppScrollOffsetChanged(scrollInterface, l != oldl, t != oldt);
		}
		reportScrollParams();
	}

	private int yScrollCount;

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		contentSizeChanged();
		// Off phones, a resize schedules a scroll back to the range after 500 ms.
		if (!SystemConfig.PHONE) {
			scrollToRangeRunnable(500);
		}
		if (viewBufferManager != null) {
			// The buffers are repainted only when their size actually changed.
			if (setViewBufferSize(true)) {
				viewBufferManager.repaintAll(0);
				postInvalidate();
			}
		}
	}

	private Runnable contentSizeChanged;

	private long lastNotifySizeChange;

	private boolean isScroll;

	private IYozoApplication.AppScrollCallback scrollCallback;

	public void pauseRepaintView() {
		if (viewBufferManager != null) {
			viewBufferManager.pause();
		}
	}

	public void paintImmediately(int x, int y, int width, int height) {
		// This converts width and height to right and bottom. For example, x = 10 with width 20
		// gives right = 30.
		postInvalidate(x, y, x + width, y + height);
	}

	@Override
	public void paintError(Canvas c, Document2 doc, com.android.java.awt.CanvasGraphics g, LayoutView cayv,
						   float x, float y, long start, long end, float y_offset) {
		if (defaultChecker != null) {
			defaultChecker.paintError(c, doc, g, cayv, x, y, start, end, y_offset);
		}
	}


}
