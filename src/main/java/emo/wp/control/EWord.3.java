package emo.wp.control;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor2.CaretListener;
import app.editor2.CheckerController;
import app.editor2.HighlightPainter;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import app.editor2.ViewMarker;
import doc.model.api.Document2;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import app.solid.ListLevel;
import emo.wp.control.PhoneticItem;
import app.layout.LayoutManager;
import app.layout.PageLayoutView;
import app.layout.SelectionHelper;

import com.android.java.awt.Color;
import com.android.java.awt.PaintSource;
import com.android.java.awt.Point;
import com.cydetia.swing.event.EventListenerList;
import com.report.ReportHelper;

import emo.chart.control.ChartCommage;
import emo.commonkit.SSUndoManager;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsRegistry;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.EUndoManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.ETimer;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.ViewBufferManager;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordRange;
import emo.simpletext.control.undo.CaretHighlightEdit;
import emo.ss.ctrl.EmbedTable;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.PhoneticHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.tools.dialogaction.DialogAction;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class EWord extends SimpleTextView {

	boolean eAutoscroll;

	protected EventListenerList listenerList;

	private boolean isActive;

	private ETimer inputTimer;

	private ETimer eventTime;

	private ETimer resetMouseTimer;

	private HighlightPainter fieldHighlighter;
	private ETimer rulerStatusBarTimer;

	private ListLevel[] listLevel;

	private Hashtable properties;

	private Hashtable keyActionMap;
	/** 保存word关联的键盘事件action */
	private Hashtable wpKeyActionMap;
	private Hashtable defaultkeyActionMap;

	private Hashtable checkerPool;

	private long skipPaintScrollBarTime;

	private boolean isShowLoading;

	private boolean isClipItemToPic;

	private ViewBufferManager viewBufferManager;

	private WPCaretAdjustListener awManager;

	private Color pageBackgroundColor;

	private boolean beginDispose;

	private WordProcessor wordProcessor;

	private int lastWidth;
	private int lastHeight;
	private float lastZoom;
	private int lastUndo;
	private int lastState;
	private int[] lastContentPos, currContentPos;//上次绘图和本次绘图时文档内容的offset范围

	@Override
	public void dispatchDraw(Canvas canvas) {
		Context context = MainTool.getContext();
		Utils.setNightModeCanvas(context, canvas, 0);
		if (viewBufferManager != null) {
			float zoom = getZoom();
			boolean changeZoom = lastZoom != zoom;//缩放有变化
			lastZoom = zoom;

			int width = getContentWidth();
			int height = getContentHeight();
			boolean changeSize = width != lastWidth || height != lastHeight;//内容大小有变化
			lastWidth = width;
			lastHeight = height;

			int undo = MainApp.getInstance().undoCount;
			boolean changeUndo = undo != lastUndo;//撤销（修改内容的动作）历史有变化
			lastUndo = undo;

			int state = wordState;
			boolean changeState = state != lastState;//编辑/预览状态有变化
			lastState = state;

			getWordContentPos(currContentPos);
			// A scroll that moves the visible range, say from [100, 900] to [300, 1100], counts as
			// a change and forces a redraw even when zoom and size are unchanged.
			boolean changeContentPos = !Arrays.equals(currContentPos, lastContentPos);//文档显示这个范围的内容有变化
			if(changeContentPos) {
				viewBufferManager.setContentPos(currContentPos);
				// Copy the values rather than share the array, because currContentPos is refilled
				// in place on every draw. Both arrays must hold at least two entries, and only the
				// first two are compared meaningfully as a range.
				System.arraycopy(currContentPos, 0, lastContentPos, 0, 2);
			}

			// The buffered content is redrawn only when zoom, undo count, word state or the
			// visible range changed since the previous frame. Otherwise the existing buffer is
			// reused.
			boolean needDraw = changeZoom || changeUndo || changeState || changeContentPos;//需要重绘
			if(!needDraw) {
				// A size change on its own marks every buffer for repaint and then draws with
				// needDraw false, instead of forcing a full redraw.
				if(changeSize) {
					viewBufferManager.repaintAll(0);
				}
			}

			int x1 = getScrollX();
			int y1 = getScrollY();
			int x2 = x1 + getWidth();
			int y2 = y1 + getHeight();
			viewBufferManager.draw(0, canvas, x1, y1, x2, y2, needDraw);

			// skipPaintScrollBarTime之前不重复画ScrollBar
			if (!SystemConfig.DESK && TextControl.isWordComponent(this.getComponentType())) {
				Boolean hide = (Boolean) YozoApplication.getInstance()
						.requestValueFromApplication(734);
				if (hide == null || !hide.booleanValue()) {
					// The scroll bar is not redrawn until uptime passes skipPaintScrollBarTime. A
					// null answer to the hide request counts as not hidden.
					if (SystemClock.uptimeMillis() > skipPaintScrollBarTime) {
						ScrollBarRenderer.getInstance().drawScrollBar(this,
								canvas, MainApp.getInstance() == null || !MainApp.getInstance().isEditView());
					}
				}
			}
			int viewType = getViewTypeForZoom();

			float ratio = getZoom();
			// While the magnifier paints, tables and shapes use the selector's zoom instead of the
			// view zoom.
			if (this.getMouseManager().getTextSelector() != null
					&& this.isMagnifierPaint()) {
				ratio = this.getMouseManager().getTextSelector().getZoom();
			}

			if (MainApp.getInstance().isEditView() && viewType == 0) {
				getFTState().paintTable(getWord(), canvas, ratio);
			}

			if (isSelectObject()) {
				SolidObject editObject = (SolidObject) getMediator().getView().getEditObject();
				boolean isChartTable = editObject != null
						&& editObject.getDataByPointer() instanceof EmbedTable
						&& ((EmbedTable) editObject.getDataByPointer()).isChartEmbedTable();
				// Shapes being moved are painted before the caret so that the caret stays on top.
				WPShapeUtil.paintAutoShapeForMove(this, canvas, ratio);
				if (TextControl.isWordComponent(this.getComponentType())
						&& this.getMediator().getView().isEditing()
						&& !isChartTable && this.getCaret().isVisible()) {
					this.getCaret().paintCaret(canvas);//上面画好表格，下面把光标画上
				}
			} else if ((!TextControl.isWordComponent(this.getComponentType()) || this
					.isEditable())
					&& this.getCaret().isVisible()) {
				this.getCaret().paintCaret(canvas);
			}
			if (TextControl.isWordComponent(this.getComponentType())) {
				// Word components also paint the second selection handle, whether or not an object
				// is selected.
				SelectionHandler caret = this.getMouseManager().getCaret2();
				if (caret != null) {
					caret.paintCaret(canvas);
				}
			}

			dispatchDrawSkipSTWord(canvas);
		} else {
			super.dispatchDraw(canvas);
		}
		// The ruler route is painted in both branches, after everything else.
		paintRulerRoute(canvas);
	}

	/**
	 * 拦截并根据手写笔分配事件流
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
			// Pen input goes to handwriting only in edit view with the handwriting service on, and
			// only when no object is selected, an object is being edited, or a chart word is being
			// edited.
			if (MainApp.getInstance().isHandWritePen(ev) &&
				!MainApp.getInstance().offHandWriteService() &&
                MainApp.getInstance().isEditView()
                && (!isSelectObject() || MainApp.getInstance().isEditingObject() || ChartCommage.isChartWordEdit())
			) {

			if(ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				MainApp.getInstance().setWriteDotBack(false);
				// If pen writing does not start, the down event falls back to normal dispatch.
				return startPadHandWritePen(ev) ? true : super.dispatchTouchEvent(ev);
			} else {
				// Once a pen gesture is routed to handwriting, its later events are consumed here
				// and never reach the child views.
				return true;
			}
		} else if(ev.getActionMasked() == MotionEvent.ACTION_DOWN && MainApp.getInstance().isStartPenWrite()){
			ReportHelper.reportInputState(MainApp.getInstance().isPenWriteEffective());
			MainApp.getInstance().setStartPenWrite(false);
			MainApp.getInstance().setPenWriteEffective(false);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public synchronized void dispose() {
		dispose(false);
	}

	@Override
	public synchronized void dispose(boolean updateModel) {

		removeAllViewsInLayout();
		if (doc != null && !updateModel) {
			LayoutRoot root = TextControl.getManager().getIRoot(doc, 10);
			if (root != null && root.getType() == 10) {
				((PageLayoutView) root).stopTimer();
			}
			// This must run before wordUI is cleared below, because getUI() supplies the listener
			// to remove.
			doc.removeDocumentListener(this.getUI().getCaretHandler());
		}
		beginDispose = true;
		if (mouseManager != null) {
			mouseManager.release();
			mouseManager = null;
		}
		if (wordUI != null) {
			wordUI.setCursorVisible(updateModel);
		}
		wordUI = null;

		if (caret != null) {
			caret.uninstall();
			caret.dispose();
			caret = null;
		}

		if (highlighter != null) {
			highlighter.refreshPaint();
			highlighter.dispose();
			highlighter = null;
		}

		if (awManager != null) {
			awManager.dispose();
			awManager = null;
		}
		if (wordInfo != null) {
			wordInfo.release();
			wordInfo = null;
		}

		if (ftState != null) {
			ftState.dispose();
			ftState = null;
		}
		if (tableManager != null) {
			tableManager.dispose();
			tableManager = null;
		}
		if (handler != null) {
			handler.dispose();
			handler = null;
		}

		if (inputManager != null) {
			inputManager.release();
			inputManager = null;
		}
		if (keyActionMap != null) {
			keyActionMap.clear();
			keyActionMap = null;
		}
		if (wpKeyActionMap != null) {
			wpKeyActionMap.clear();
			wpKeyActionMap = null;
		}
		if (defaultkeyActionMap != null) {
			defaultkeyActionMap.clear();
			defaultkeyActionMap = null;
		}
		if (properties != null) {
			properties.clear();
			properties = null;
		}

		if (inputTimer != null) {
			inputTimer.stop();
			inputTimer = null;
		}
		if (eventTime != null) {
			eventTime.stop();
			eventTime = null;
		}
		if (resetMouseTimer != null) {
			resetMouseTimer.stop();
			resetMouseTimer = null;
		}
		if (rulerStatusBarTimer != null) {
			rulerStatusBarTimer.stop();
			rulerStatusBarTimer = null;
		}

		if (actionManager != null) {
			actionManager.dispose();
			actionManager = null;
		}

		if (fieldHighlighter != null) {
			fieldHighlighter.refreshPaint();
			fieldHighlighter.dispose();
			fieldHighlighter = null;
		}

		if (doc != null && !updateModel) {
			// The shared style document is cleared only when it belongs to this view, so another
			// view's document stays set.
			if (TextStyleControl.getDocument() == doc) {
				TextStyleControl.setDocument(null);
			}
			doc.dispose();
			doc = null;
		}
		if (funcTable != null) {
			// Entries are cleaned up through clearFuncTable before the table itself is emptied.
			clearFuncTable();
			funcTable.clear();
			funcTable = null;
		}
		if (checkerPool != null && !updateModel) {
			checkerPool.clear();
			checkerPool = null;
		}

		if (input != null) {
			input.release();
			input = null;
		}

		if (ftState != null) {
			ftState.dispose();
			ftState = null;
		}
		if (viewManager != null) {
			viewManager.disposeControls();
			viewManager = null;
		}
		if (checkManager != null) {
			checkManager.dispose();
			checkManager = null;
		}

		gesture = null;
		textObject = null;
		listenerList = null;
		listLevel = null;
		state = null;
		ret = null;
		wordProcessor = null;

		checkerPool = null;

		inputAttr2 = null;
		inputAttr3 = null;
		layoutEvent = null;
		backgroundColor = null;
		pageBackgroundColor = null;
		// Released last; once it is null, dispatchDraw falls back to the default drawing.
		if (viewBufferManager != null) {
			viewBufferManager.dispose();
			viewBufferManager = null;
		}
	}

	public void doLayout(int l, int t, int r, int b) {
		LayoutView view=(LayoutView)TextControl.getManager()
				.getIRoot(doc, 10);
		if (view!=null) {
			PageLayoutView plv = (PageLayoutView) view;
			plv.layoutPages(l, t);
			PaintSource ps=plv.getShading2();
			pageBackgroundColor=Color.white;
			// Any shading that is not a plain Color leaves the page background white.
			if (ps!=null && (ps instanceof Color)) {
				pageBackgroundColor=(Color)ps;
			}
		}
	}

	public void drawCurrentBuffer(Canvas canvas) {
		if (viewBufferManager!=null) {
			viewBufferManager.drawCurrentBuffer(0, canvas);
		}
	}

	@Override
	public boolean echoCharIsSet() {
		return isFlagValue(4096);
	}

	@Override
	public void editHyperlink(ViewMarker markInfo, int type) {

	}

	@Override
	public void endLayout() {
		// The finish-layout flag is set only for component type 0, but the loading flag is cleared
		// for every type.
		if (this.getComponentType() == 0) {
			setOffFinishLayout(true);
		}
		isShowLoading = false;
	}

	@Override
	public void finishComposingText() {
		input.finishComposing(false);
	}

	@Override
	public void fireActiveCompoundEdit(ECompoundEdit edit) {
		if (getUndoManager() != null) {
			if (!this.isPauseUndo()) {
				int type = this.getComponentType();
				// A null edit is replaced by the presentation's focus undo edit or by a
				// caret-highlight edit, depending on component type.
				if (edit == null) {
					if (TextControl.isPresentationComponent(type)) {
						edit = PGRenderUtils.getPresentationFromSheet(this.getDocument())
								.getTextFocusUndoInstance(this);
					} else {
						edit = CaretHighlightEdit.getCaretHighlightEdit(this);
					}
				}
				// Each selected sheet ID becomes one char placed between normalEdit and the
				// interned book name, so only the low 16 bits of an ID are kept. For example, IDs
				// {3, 5} in book "B" give two keys. With no selection, a single key is built from
				// the active sheet ID.
				if (type == 12
						|| TextControl.isSpreadsheetComponent(type)) {
					SpreadsheetBook book = this.doc.getSysSheet().getParent()
							.getActiveBook();
					int[] IDs = book.getSelectID();
					int length = IDs.length;
					String name = book.getBookName().intern();
					String[] result = null;
					if (length != 0) {
						result = new String[length];
						for (int i = 0; i < length; i++) {
							result[i] = SSUndoManager.normalEdit
									+ new String(new char[] { (char) IDs[i] }).concat(name);
						}
					} else {
						short key = (short) book.getActiveSheetID();
						result = new String[1];
						String temp = SSUndoManager.normalEdit
								+ new String(new char[] { (char) key }).concat(name);
						result[0] = temp;
					}
					edit.setBookSheetFlag(result);
				}
				getUndoManager().initActiveEdit(edit);
			}
		}
	}

	@Override
	public void fireCaretUpdate(WordRange pos) {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores (class, listener) pairs in a flat array. Walking backwards by
		// two notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CaretListener.class) {
				((CaretListener) listeners[i + 1]).caretUpdate(pos);
			}
		}
	}

	public void fireCursor() {

	}

	@Override
	public void fireLayoutEvent() {
		setAutoFireEvent(true);
		Document2 doc = this.getDocument();
		TextControl.fireLayoutEvent(this, CommentEditor.getParagraphIndex(doc, 0L),
				CommentEditor.getOffsetInParagraph(doc, 0L));
	}

	@Override
	public void fireRulerEvent() {
		if (!this.isActive()) {// return if the view not active
			return;
		}
		// When not managed, ruler events go to rsManager and are dropped if it is null.
		if (this.isNeedManager()) {
			TextControl.getManager().fireRulerEvent(this);
		} else {
			if(rsManager != null) {
				rsManager.fireRulerEvent();
			}
		}
	}

	@Override
	public void fireRulerEventImmediately() {
	}

	@Override
	@Deprecated
	public void fireUndoableEditUpdate(UndoEdit2 edit, String notice) {
		// Any recorded edit resets the redo edit type to -1.
		setCtrlYEditType(-1);
		if (getUndoManager() != null) {
			if (!this.isPauseUndo()) {
				ECompoundEdit realEdit = null;
				// A plain edit is wrapped in a new compound so that sheet flags can be attached to
				// it.
				if (edit instanceof ECompoundEdit) {
					realEdit = (ECompoundEdit) edit;
				} else {
					realEdit = new ECompoundEdit();
					realEdit.addEdit(edit);
				}
				int type = this.getComponentType();
				if (type == 12
						|| TextControl.isSpreadsheetComponent(type)) {
					// Unlike fireActiveCompoundEdit, the book comes from the registry here, and
					// the sheet flags are skipped when no book is active.
					SpreadsheetBook book = DoorsRegistry.getInstance().getActiveBook();
					if (book != null) {
						int[] IDs = book.getSelectID();
						int length = IDs.length;
						String name = book.getBookName().intern();
						String[] result = null;
						if (length != 0) {
							result = new String[length];
							for (int i = 0; i < length; i++) {
								result[i] = SSUndoManager.normalEdit
										+ new String(new char[] { (char) IDs[i] })
												.concat(name);
							}
						} else {
							short key = (short) book.getActiveSheetID();
							result = new String[1];
							String temp = SSUndoManager.normalEdit
									+ new String(new char[] { (char) key })
											.concat(name);
							result[0] = temp;
						}
						realEdit.setBookSheetFlag(result);
					}
				}
				getUndoManager().fireUndoEdit(realEdit, notice);
				if (MainApp.getInstance() != null) {
					MainApp.getInstance().updateUndo(
							(EUndoManager) getUndoManager());
				}
			}
		}
		// The document is marked as needing a save even when undo is paused or no undo manager
		// exists.
		this.getDocument().getSysSheet().mustSave(true);
	}

	@Override
	public void fireUndoableEditUpdate(String notice) {
		// Nothing is recorded while clip items are being turned into pictures.
		if (isClipItemToPic()) {
			return;
		}
		setCtrlYEditType(-1);
		if (getUndoManager() != null) {
			if (!this.isPauseUndo()) {
				UndoEdit2 edit = getUndoManager().getActiveUndoEdit();
				// The caret-highlight edit captures the caret state after the action, before the
				// edit is named.
				if(edit instanceof CaretHighlightEdit) {
					((CaretHighlightEdit)edit).setbackActionInfo(this);
				}
				getUndoManager().fireUndoActionName(notice);
				if (MainApp.getInstance() != null) {
					MainApp.getInstance().updateUndo(
							(EUndoManager) getUndoManager());
				}
			}
		}
	}

	@Override
	public void fireUndoableEditUpdate(String actionName, String tableName, long objectId, boolean isReverse) {
		if (getUndoManager() != null) {
			if (!this.isPauseUndo()) {
				UndoEdit2 edit = getUndoManager().getActiveUndoEdit();
				if (edit instanceof CaretHighlightEdit) {
					((CaretHighlightEdit) edit).setbackActionInfo(this);
				}
				getUndoManager().fireUndoActionName(actionName, tableName, objectId, isReverse);

				if (MainApp.getInstance() != null) {
					MainApp.getInstance().updateUndo((EUndoManager) getUndoManager());
				}
			}
		}
	}

	@Override
	public void fitScreenSize() {

	}

	/**
	 * 设置条形码格式
	 */
	public void formatBarCode(ViewMarker markInfo, ShapeObject objectEditor) {
		TextObjectEditor textObject = (TextObjectEditor) objectEditor
				.getDataByPointer();
		WPShapeMediator mediator = (WPShapeMediator) textObject.getEWord().getMediator();
		mediator.formatBarCode();
	}

	/**
	 * 设置表格边框
	 *
	 * @param markInfo
	 */
	@Override
	public void formatBorders(ViewMarker markInfo) {
		int position = this.getSelectionStart();
		TableUtils.findTableAt(position, getDocument());
	}

	@Override
	public void formatBordersAndShading() {

	}

	@Override
	public void formatBulletsNumbering(ViewMarker markInfo) {
	}

	@Override
	public void formatChangeCase(ViewMarker markInfo, int state) {
		if (state == 0) {
			Vector result = new Vector(1);
		} else {
			getActionManager().formatChangeCase(state - 1, this,
					this.getMediator());
		}

	}

	@Override
	public void formatCircledChar(ViewMarker markInfo) {
        SelectionHelper.formatCircledChar(this);
	}

	/**
	 * 双行合一
	 */
	@Override
	public void formatDoubleLine(ViewMarker markInfo) {
		Boolean isTrue = LayoutManager.getInstance().formatDoubleLine(this);
		if(!isTrue) {
			return;
		}
		fireStatusEvent();
	}

	@Override
	public void formatFont(ViewMarker markInfo, int proportion) {
		MainApp.getInstance().getActiveMediator();
	}

	@Override
	public void formatParaLeftToRight() {
	}

	/**
	 * 对格式中的段落信息编辑
	 */
	@Override
	public void formatParagraph(ViewMarker markInfo) {
		EditorController mediator = MainApp.getInstance()
				.getActiveMediator();
        mediator.getView().getEditMode();
        DialogAction.getParagraphDialogData(mediator).set(2, 1);//编辑段落格式，激活使行距
	}

	@Override
	public void formatPlotGrid() {
	}

	/**
	 * 将字符连在一起
	 */
	@Override
	public void formatUnitedChar(ViewMarker markInfo) {
        SelectionHelper.formatUnitedChar(this);
	}

	/*
	 * 拼音
	 */
	@Override
	public Object formatePhonetic(List listInfo) {
		// View events are paused while the phonetic attribute is applied to the selection. Only
		// the first list item is used, and the whole change is recorded as one undo step.
		initActiveCompoundEdit();
		stopViewEvent();
		PhoneticItem item = (PhoneticItem) listInfo.get(0);
		PhoneticHandler handler = (PhoneticHandler) this.getDocument()
				.getHandler(6);
		handler.setPhoneAttribute(item, this.getSelectionStart(),
				this.getSelectionEnd());
		startViewEvent();
		fireUndoableEditUpdate("拼音");
		return null;
	}

	@Override
	public WPCaretAdjustListener getAWManager() {
		// Created lazily, so it is rebuilt if requested again after dispose has cleared it.
		if (awManager == null) {
			awManager =WPCaretAdjustListener.create(this);
		}
		return awManager;
	}

	@Override
	public SimpleTextView getActiveWord() {
		return TextControl.getActiveWord();
	}

    @SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public Vector getAllHeadings() {
		return ((HyperlinkHandler) this.getDocument().getHandler(
				18)).getAllHeadings(this);
	}

	@Override
	public boolean getAutoscrolls() {
		return this.eAutoscroll;
	}

	/**
	 * 获取书签名的集合
	 */
	@Override
	public String[] getBookmarkNames() {
		HyperlinkHandler handler = (HyperlinkHandler) this.getDocument()
				.getHandler(18);
		String[] names = handler.getBookmarkNames();
		return names;
	}

	@Override
	public ECompoundEdit getCaretHighlightEdit() {
		return CaretHighlightEdit.getCaretHighlightEdit(this);
	}

	/**
	 * Returns an array of all the <code>CaretListener</code>s added to this
	 * EWord with addCaretListener().
	 *
	 * @return all of the <code>CaretListener</code>s added or an empty array if
	 *         no listeners have been added
	 */
	@Override
	public CaretListener[] getCaretListeners() {
		return this.listenerList.getListeners(CaretListener.class);
	}

	public Point getCaretforIME() {
		return null;
	}

	@Override
	public CheckerController getChecker() {
		// Returns null when the pool is absent or empty, even if defaultChecker is set.
		if (checkerPool == null || checkerPool.size() == 0) {
			return null;
		}
		return defaultChecker;
	}
}
