/*
 * Connects one word-processing editor view to the host application. Each constructor builds the
 * editor view over a document and keeps its shape mediator. actionEvent carries out numbered
 * action codes, with an optional value, through the editor's action manager, the shape mediator,
 * the static ChartControl, and the find and scroll helpers; getActionValue and getApplicationInfo
 * answer numbered queries the same way. A listener installed on demand turns document and layout
 * changes into a host refresh action, posted at most once per 300 ms. The class also works out
 * scroll deltas that keep the caret, a cell editor or a chart title visible, re-centres the view
 * on zoom, builds catalog entries from levelled paragraphs and renders page thumbnails. dispose
 * releases the view, the document and the static caches, and leaves wordView and document null.
 */
package emo.wp.control;

import emo.simpletext.control.InputAttrManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.report.ReportHelper;
import com.syrotro.android.file.object.dao.FitScreenScale;
import com.syrotro.bean.WpCommentRevisionData;
import com.syrotro.office.IYozoApplication;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.Table;
import app.editor2.SelectionHandler;
import app.editor2.EditWordHolder;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.DocumentListener;
import doc.model.api.Element2;
import layout.view.LayoutListener;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import app.autosave.RealTimeSaver;
import app.solid.ViewZoomSetting;
import app.solid.SolidLinkUtils;
import app.util.TextStyle;
import emo.wp.control.DocumentStats;
import app.layout.BorderUtil;
import app.layout.LayoutContext;
import app.layout.FitScreenView;
import app.layout.PageLayoutView;
import app.layout.PageRenderer;
import app.layout.PageView2;
import app.layout.PageViewFactory;
import app.layout.RevisionState;
import app.layout.SectionView2;
import app.layout.TextRunView;
import emo.ss.ctrl.BulletHelper;
import app.editor2.RulerPanel;

import emo.chart.control.ChartCommage;
import emo.chart.control.ChartControl;
import emo.chart.control.VChart;
import emo.chart.control.VTitle;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ShapeHelper;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.ShapeHelper;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.isf.EncodeInput;
import emo.commonkit.isf.InkPathBuilder;
import emo.commonkit.isf.undo.IsfCompoundEdit;
import emo.commonobj.TableDefaults;
import app.commonobj.style.PositionMap;
import app.commonobj.style.ArrowStyle;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.doors.undo.EUndoManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeDrawer;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.pastelink.PGPaste;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.TextActionMenu;
import emo.simpletext.control.STWordMouseManager;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.control.undo.CaretHighlightEdit;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextUndoManager;
import emo.simpletext.model.undo.UndoManagerRegistry;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutEvent;
import emo.simpletext.view.LayoutState;
import emo.ss.ctrl.EmbedTableFrame;
import emo.ss.ctrl.SheetView;
import emo.ss.model.copy.CopyHelper2;
import emo.system.link.ClipboardHelper;
import app.table.control.TableActionManager;
import emo.table.control.TableSelectionHelper;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.find.FindAllHighlighter;
import emo.wp.funcs.find.FindHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.TrackRevisionUtil;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WPModelCache;
import emo.wp.model.undo.InsertStringEdit;
import emo.wp.model.undo.SectionAttrUndo;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.litepal.LitePal;

/**
 * Acts as both the application pane and the editor holder. getFirstWord and getNextWord return
 * null and getLastWord returns the single view, so this holder pairs no second view.
 */
public class WordProcessor implements ApplicationPane, EditWordHolder {

	/**
	 * Told about each zoom run by action 13, with the zoom ratio and the vertical scroll change
	 * about to happen. A null value means nobody is notified.
	 */
	private ZoomCallback zoomCallback;
	/**
	 * Created once by installDocumentListener. A non-null value also marks that the listener is
	 * already registered with the document and its layout, so it is never added twice.
	 */
	private DocumentChangeListener documentListener;
	/**
	 * Uptime in milliseconds of the last immediate posting of refreshTask. scheduleRefresh
	 * measures the throttle window from it; a delayed re-posting does not move it.
	 */
	private long lastRefreshTime;
	/**
	 * Attribute set reused by applyCharCountHeaderFooter to carry the header-and-footer counting
	 * flag to the document. It is created on first use and overwritten on each later call.
	 */
	private ESimpleAttributeSet docAttributes;
	private boolean locked;
	/**
	 * Find-all hits stored as flat pairs: element 2k is the start and 2k+1 the end of hit k.
	 * size()/2 is therefore the hit count returned by query 71, and getCurrentFindIndex matches
	 * the pairs against the selection.
	 */
	private Vector<Long> findOffsets;
	private boolean findActive;
	/**
	 * A single shared instance is kept so scheduleRefresh can cancel a pending posting with
	 * removeCallbacks before posting it again.
	 */
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			// Runs on the view's thread because it is only ever posted through the view.
			YozoApplication.getInstance().performActionFromApplication(831, null);
		}
	};
	/**
	 * Both values are set by action 456 from its value array. When useOffset is false,
	 * computeScrollOffset subtracts offsetValue from a positive bottom bound before clipping the
	 * visible rectangle.
	 */
	private boolean useOffset = false;
	private int offsetValue = 0;
	/**
	 * Shared by reference with every CatalogItem built by collectCatalog. It holds only collapsed
	 * paragraphs, so the collapsed state survives a rebuilt catalog as long as the same Element2
	 * objects are reused as keys.
	 */
	private HashMap<Element2, Boolean> collapsedParagraphs = new HashMap<>();
	/**
	 * Returned by getState. It starts at 355, is set to 354, 355 or 356 by the actions with those
	 * codes, and is reset to 355 by actions 456 and 457.
	 */
	private int editorState = 355;
	private Document2 document;
	/**
	 * Null when the object is built from a Context; it is set by the two MainApp constructors.
	 */
	private MainApp mainApp;
	private EWord wordView;
	private WPShapeMediator shapeMediator;
	/**
	 * Set only by the MainApp constructors; getInkStrokes reads shapes from it.
	 */
	private WPShapeModel shapeModel;

	/**
	 * Builds the view without a MainApp. The tool context is set only when none exists yet.
	 * mainApp and shapeModel stay null, and setupDocument is not run, unlike the other two
	 * constructors.
	 */
	public WordProcessor(Context context, Document2 doc) {
		if (MainTool.getContext() == null) {
			MainApp.setMainToolContext(context);
		}
		this.document = doc;
		// The created editor is cast to EWord. The settings that follow (fading edge, vertical
		// scroll bar, gray background, full-width wrap-content layout, visible caret, view buffer)
		// match the other constructors.
		EWord editor = (EWord) SelectionOps.createEditor(doc);
		editor.setHorizontalFadingEdgeEnabled(true);
		editor.setVerticalScrollBarEnabled(true);
		editor.setBackgroundColor(Color.GRAY.getRGB());
		editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editor.getCaret().setVisible(true);
		// Links the view back to this holder before its view buffer is switched on.
		editor.setWordProcessor(this);
		editor.useViewBuffer();

		this.mainApp = null;
		this.wordView = editor;

		// initWHForTrans runs only when a MainApp instance already exists.
		if (MainApp.getInstance() != null) {
			MainApp.getInstance().initWHForTrans();
		}

		// The mediator is taken from the editor, so the editor has to be created first.
		shapeMediator = editor.getMediator();
	}

	/**
	 * Standard construction with a MainApp. It initialises the clipboard helper with the app's
	 * context, builds the view, keeps the mediator and its model, and adjusts lists and fields
	 * last.
	 */
	public WordProcessor(MainApp mainApp, Document2 doc) {
		ClipboardHelper.init(mainApp.getContext());
		this.document = doc;
		EWord editor = (EWord) SelectionOps.createEditor(doc);
		this.wordView = editor;
		editor.setHorizontalFadingEdgeEnabled(true);
		editor.setVerticalScrollBarEnabled(true);
		editor.setBackgroundColor(Color.GRAY.getRGB());
		editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editor.getCaret().setVisible(true);
		editor.setWordProcessor(this);
		editor.useViewBuffer();
		this.mainApp = mainApp;
		shapeMediator = editor.getMediator();
		// Assumes the mediator's model is a WPShapeModel; any other model throws
		// ClassCastException here.
		shapeModel = (WPShapeModel) shapeMediator.getModel();
		// Runs last, after view, mediator and model are all set.
		setupDocument(doc);
	}

	/**
	 * Resolves the document from a sheet and prepares it with the same steps as openDocument:
	 * content type 0, open view type 0, fonts, view type 0 and editor type 0. Only then is the
	 * view built.
	 */
	public WordProcessor(MainApp mainApp, DoorsSheet sheet) {
		ClipboardHelper.init(mainApp.getContext());
		this.document = TextControl.getManager().getDocument(sheet);
		this.document.setContentType(0);
		STAttrStyleManager styleManager = this.document.getAttributeStyleManager();
		styleManager.setOpenDocViewType(0);

		// Document fonts are applied before the theme fonts are reset and the font tables
		// initialised; openDocument keeps the same order.
		FontUtil.applyDocumentFonts(this.document);
		FontUtil.resetThemeFonts();
		FontUtil.initFonts();
		((WPDocument) this.document).setViewType(0);
		styleManager.setEditorType(0);

		EWord editor = (EWord) SelectionOps.createEditor(this.document);
		this.wordView = editor;
		editor.setHorizontalFadingEdgeEnabled(true);
		editor.setVerticalScrollBarEnabled(true);
		// Unlike the other constructors, the background is set through setViewBackground with the
		// Color object itself.
		editor.setViewBackground(Color.GRAY);
		editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editor.getCaret().setVisible(true);
		editor.setWordProcessor(this);
		editor.useViewBuffer();
		this.mainApp = mainApp;
		shapeMediator = editor.getMediator();
		shapeModel = (WPShapeModel) shapeMediator.getModel();
		setupDocument(this.document);
	}

	/**
	 * Appends one CatalogItem per qualifying paragraph, in paragraph order, to the caller's list.
	 * A paragraph qualifies when its level is 1 to 9, its special type is Integer.MIN_VALUE and it
	 * is not hidden. The list is never cleared first, and a null list does nothing.
	 */
	private void collectCatalog(List<IYozoApplication.WpCatalogDataInterface> result) {
		if (result != null) {
			SimpleTextView view = this.wordView;
			Document2 doc = view.getDocument();
			STAttrStyleManager asm = doc.getAttributeStyleManager();
			// Scratch objects reused by every isHiddenParagraph call in the loop, rather than
			// allocated per paragraph.
			DocAttrs da = new DocAttrs();
			LayoutState ls = new LayoutState();
			int total = doc.getParagraphCount0(0L);
			for (int i = 0; i < total; i++) {
				Element2 p = doc.getParagraph0(0L, i);
				AttributeSet2 as = p.getAttributes();
				int pl = asm.getParaLevel(as);
				int specialType = asm.getParaSpecialType(as);
				// A level of 0, or 10 and above, or any special type other than Integer.MIN_VALUE
				// keeps the paragraph out. For example, level 3 with MIN_VALUE qualifies, while
				// level 3 with special type 0 does not.
				if (pl > 0 && pl < 10 && specialType == Integer.MIN_VALUE
						&& !BorderUtil.isHiddenParagraph(doc, asm, da, ls, p)) {
					long offset = p.getStartOffset(doc);
					// The text covers the paragraph's whole length, so an empty paragraph reads as
					// a lone line break (see the check below).
					String text = doc.getTextString(offset, p.getLength(doc));
					// The bullet or number view of the line at the paragraph start supplies a list
					// label, which is put in front of the text.
					TextRunView trv = BorderUtil.getLineView(view, offset, false).getBNView();
					if (trv != null) {
						Object c = trv.getContent();
						if (c instanceof char[]) {
							char[] cs = (char[]) c;
							// A single blank-bullet character is not prefixed. Any other label,
							// such as a two-character "1.", is.
							if (cs.length != 1 || !FontUtil.isBlankBullet(cs[0])) {
								text = String.valueOf(cs).concat(text);
							}
						}
					}
					// Drops paragraphs whose text is only the line break. An empty heading that
					// has a list label still appears, because its label makes the text longer than
					// "\n".
					if (!text.equals("\n")) {
						result.add(new CatalogItem(doc, p, text, collapsedParagraphs));
					}
				}
			}
		}
	}

	/**
	 * Throttles refreshTask to one run per 300 ms of uptime. If more than 300 ms passed since the
	 * last immediate posting, it posts now and records the time. Otherwise it cancels any pending
	 * posting and posts again for the remaining time. Example: last at 1000 and now 1100 gives a
	 * distance of 100, so the task is re-posted 200 ms later, at 1300; a burst of edits inside the
	 * window collapses into that one trailing run.
	 */
	private void scheduleRefresh() {
		long current = SystemClock.uptimeMillis();
		long distance = current - lastRefreshTime;
		if (distance > 300L) {
			lastRefreshTime = current;
			wordView.post(refreshTask);
		} else {
			wordView.removeCallbacks(refreshTask);
			wordView.postDelayed(refreshTask, 300L - distance);
		}
	}

	/**
	 * Short form of moveCaretInPeerView without force: the peer's caret moves only when it is not
	 * on a shape.
	 */
	public static void moveCaretInPeer(SimpleTextView view, long focusOffset) {
		moveCaretInPeerView(view, focusOffset, false);
	}

	/**
	 * 将与指定view配对的另一个view的光标移至指定位置
	 * @param view
	 * @param focusOffset
	 * @param force
	 */
	public static void moveCaretInPeerView(SimpleTextView view, long focusOffset, boolean force) {
		// A view with no holder is ignored. Otherwise the peer is the holder's next view, unless
		// that is the given view itself, in which case the holder's first view is used.
		EditWordHolder tbc = TextControl.getEditWordHolder(view);
		if (tbc == null) {
			return;
		}
		// An open holder has no peer to move. WordProcessor.isOpen returns true, so for this class
		// the method always stops here.
		if (tbc.isOpen()) {
			return;
		}
		SimpleTextView tempView = tbc.getNextWord();
		if (tbc.getNextWord().equals(view)) {
			tempView = tbc.getFirstWord();
		}
		if (tempView != null) {
			long first = tempView.getCaret().getFocusOffset();
			// Without force, the move happens only when the peer caret's current offset has no
			// shape at it. For a main-text offset that check alone decides; for any other offset
			// the offset must also be a layout offset of the peer view.
			if (force || (TextControl.isMainOffset(first) ? TextControl.getShapeAt(tempView.getDocument(), first) == null
					: SelectionOps.isLayoutOffset(tempView, first)
						&& TextControl.getShapeAt(tempView.getDocument(), first) == null)) {
				tempView.getCaret().moveCaret(focusOffset);
			}
		}
	}

	/**
	 * Sets the document attribute that decides whether header and footer text is counted, without
	 * leaving a visible change. The must-save flag is read before the update and restored after
	 * it, and events on the sheet's parent are off around the update.
	 */
	private void applyCharCountHeaderFooter(boolean enabled) {
		boolean mustSave = wordView.getDocument().getSysSheet().isMustSave();
		wordView.getDocument().getSysSheet().getParent().setEventEnabled(false);
		// Created once and reused, so each call overwrites the same flag in the same set.
		if (docAttributes == null) {
			docAttributes = new ESimpleAttributeSet();
		}
		Document2 document = wordView.getDocument();
		document.getAttributeStyleManager().setDocCharCountHeaderFooter(docAttributes, enabled);
		document.setDocAttributes(docAttributes, false);
		// Puts back the must-save flag read above, cancelling any change the attribute update made
		// to it.
		wordView.getDocument().getSysSheet().mustSave(mustSave);
		wordView.getDocument().getSysSheet().getParent().setEventEnabled(true);
	}

	/**
	 * For a type of 0 or more, calls showBall with 1 and sets the revision view mode: types 0 and
	 * 2 give mode 0, any other type (such as 1 or 3) gives mode 1. A negative type skips both
	 * steps and only restarts the view event.
	 */
	private void setRevisionView(int type) {
		Document2 doc = wordView.getDocument();
		if (type >= 0) {
			wordView.getActionManager().showBall(wordView, 1);
			doc.setRevisionViewMode(type == 0 || type == 2 ? 0 : 1);
		}
		wordView.startViewEvent();
	}

	/**
	 * Resolves and prepares a sheet's document for the page view with the same steps the sheet
	 * constructor runs; a change to one of them should be mirrored in the other.
	 */
	public static Document2 openDocument(DoorsSheet sheet) {
		Document2 document = TextControl.getManager().getDocument(sheet);
		document.setContentType(0);
		STAttrStyleManager asm = document.getAttributeStyleManager();
		asm.setOpenDocViewType(0);
		FontUtil.applyDocumentFonts(document);
		FontUtil.resetThemeFonts();
		FontUtil.initFonts();
		((WPDocument) document).setViewType(0);
		asm.setEditorType(0);
		return document;
	}

	// 释放各静态缓存
	public static void releaseResources() {
		// Clears static state shared by every editor, not just this one. It is called from dispose
		// after the view and document have been disposed.
		PageViewFactory.clear();
		TableCellUtil.clear();
		CaretHighlightEdit.dispose();
		InsertStringEdit.dispose();
		SectionAttrUndo.dispose();
		BNUtility.clearFC124ListData();
		ShapeDrawer.clearInstance();
		TextControl.getTextManager().disposeSheetTable();
		WPModelCache.clear();
		PositionMap.clear();
		SelectionOps.dispose();
		CommentEditor.dispose();
		FontCache.clearCaches(); // the font and the metrics caches
	}

	// 计算单元格编辑框需要滚动的距离
	private int computeCellEditorScroll(Rect rect, int delta, SheetView table, SimpleTextView cellEditor) {
		// Returns how far to scroll so the active table's cell editor fits in rect. Its top in
		// view coordinates is the frame's y plus the editor's y minus the scroll; its height is
		// twice the editor height plus 25. Example: rect height 800, top 700, editor height 60
		// gives height 145 and bottom 845, which fits, so 845 - 800 = 45 is returned.
		float top = ((EmbedTableFrame) table.getParent()).getY() + cellEditor.getY() - getWordView().getScrollY();
		float height = cellEditor.getHeight() + cellEditor.getHeight() + 25;
		float bottom = top + height;
		// When the box fits, a top above the view returns that negative top to scroll up, and a
		// box already inside returns delta unchanged. When it is taller than rect, a top below the
		// edge returns top, a bottom past rect returns delta, and otherwise the negative gap below
		// the bottom is returned.
		if (height <= rect.height()) {
			if (top < 0.0F) {
				return (int) top;
			}
			if (!(bottom > rect.height())) {
				return delta;
			}
		} else {
			if (top > 0.0F) {
				return (int) top;
			}
			if (!(bottom < rect.height())) {
				return delta;
			}
		}
		return (int) (bottom - rect.height());
	}

	// 计算图表标题编辑区需要滚动的距离
	private int computeChartTitleScroll(Rect rect, VChart chart, int delta) {
		// Uses the same fitting rules as computeCellEditorScroll for the chart title being edited.
		// Its top is the mediator view's y plus the title's y minus the scroll, and its height is
		// the title's own, with no margin added.
		float top = (float) (getEditorMediator().getView().getViewLocation().getY() + chart.getEditTitleViewY() - getWordView().getScrollY());
		float height = chart.getEditTitleViewHeight();
		float bottom = top + height;
		if (height <= rect.height()) {
			if (top < 0.0F) {
				return (int) top;
			}
			if (!(bottom > rect.height())) {
				return delta;
			}
		} else {
			if (top > 0.0F) {
				return (int) top;
			}
			if (!(bottom < rect.height())) {
				return delta;
			}
		}
		return (int) (bottom - rect.height());
	}

	// 返回当前选区在查找结果中的序号（从1开始），没有则返回0
	private int getCurrentFindIndex() {
		// Walks findOffsets in steps of two and needs both the selection start and the selection
		// end to match a pair exactly. For the pair at i and i+1 the result is (i+1)/2+1; for
		// example the third pair, at 4 and 5, gives 5/2+1 = 3.
		if (findOffsets == null) {
			return 0;
		}
		int size = findOffsets.size();
		long selectionStart = wordView.getSelectionStart();
		long selectionEnd = wordView.getSelectionEnd();
		int next;
		for (int i = 0; i < size; i = next + 1) {
			next = i + 1;
			if (findOffsets.get(i).longValue() == selectionStart && findOffsets.get(next).longValue() == selectionEnd) {
				return next / 2 + 1;
			}
		}
		return 0;
	}

	/**
	 * Passes 0 as the top bound, so only the caller's bottom limit clips the visible band.
	 */
	private int computeScrollDelta(int bottom) {
		return computeScrollOffset(0, bottom);
	}

	// 计算使光标（或正在编辑的单元格、图表标题）处于可见区域所需的纵向滚动距离
	private int computeScrollOffset(int top, int bottom) {
		// offsetValue is subtracted only when useOffset is false and a bottom bound is given. A
		// bottom of 0 or less means there is no bottom bound at all.
		if (!useOffset && bottom > 0) {
			bottom -= offsetValue;
		}
		Rect rect = new Rect();
		// The band is the view's on-screen rectangle, with its top raised to the given top and its
		// bottom lowered to the given bottom; rect.height() is the usable height below.
		wordView.getGlobalVisibleRect(rect);
		rect.top = Math.max(rect.top, top);
		if (bottom > 0) {
			rect.bottom = Math.min(rect.bottom, bottom);
		}
		// With the caret hidden, only an active chart can ask for a scroll. A cell being edited in
		// the active table takes precedence over an edited chart title; anything else gives 0.
		boolean visible = getWordView().getCaret().isVisible();
		int delta = 0;
		if (!visible) {
			VChart activeVChart = ChartCommage.getActiveVChart();
			if (activeVChart != null) {
				SheetView activeTable = MainApp.getInstance().getActiveTable();
				int scroll;
				if (activeTable != null && activeTable.isEditing()) {
					SimpleTextView cellEditor = activeTable.getCellEditor().getCellEditor();
					if (cellEditor != null) {
						scroll = computeCellEditorScroll(rect, 0, activeTable, cellEditor);
					} else {
						scroll = 0;
					}
				} else if (activeVChart.isTitleEdit()) {
					scroll = computeChartTitleScroll(rect, activeVChart, 0);
				} else {
					scroll = 0;
				}
				if (scroll != 0) {
					return scroll;
				}
			}
			return 0;
		}
		SelectionHandler caret = wordView.getCaret();
		// caretTop is the caret top in view coordinates. The handle drawable's height is added to
		// the caret height so the handle below the caret stays visible too.
		int caretTop = caret.getCaretMode() - wordView.getScrollY();
		int handleHeight = ((SimpleTextCaret) caret).getHandleDrawable().getIntrinsicHeight();
		int caretHeight = caret.getCaretHeight() + handleHeight;
		int caretBottom = caretTop + caretHeight;
		// On phones, when request 755 returns TRUE and request 756 returns a number, top is raised
		// to that number minus rect.top, narrowing the band from above.
		if (caretHeight <= rect.height()) {
			if (SystemConfig.PHONE) {
				Object shown = YozoApplication.getInstance().requestValueFromApplication(755);
				if (Boolean.TRUE.equals(shown)) {
					Object keyboardTop = YozoApplication.getInstance().requestValueFromApplication(756);
					if (keyboardTop instanceof Number) {
						top = Math.max(top, ((Number) keyboardTop).intValue() - rect.top);
					}
				}
			}
			// A caret at or below top scrolls down only as far as needed to bring its bottom to
			// the band's bottom; for example caretBottom 900 in an 800-high band gives 100.
			// Otherwise the result is 0.
			if (caretTop >= top) {
				if (caretBottom > rect.height()) {
					delta = caretBottom - rect.height();
				}
				return delta;
			}
			// A caret above top falls through with caretTop reduced by top, so the negative result
			// scrolls it up until it sits at top.
			caretTop -= top;
		} else if (caretTop <= 0) {
			if (caretBottom < rect.height()) {
				delta = caretBottom - rect.height();
			}
			return delta;
		}
		delta = caretTop;
		return delta;
	}

	public View getSecondaryView() {
		return null;
	}

	public boolean canHandleGesture() {
		return true;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isFullScreenMode() {
		return false;
	}

	/**
	 * Collects the objects InkPathBuilder accepts as ISF objects on one page of the page layout.
	 * Each index in the page's break-point list that has a layer in the shape mediator is looked
	 * up in the shape model. Returns null without a layout root or page, and an empty list for a
	 * page with no indexes.
	 */
	public List<EncodeInput> getInkStrokes(int pageNo) {
		LayoutRoot iRoot = TextControl.getManager().getIRoot(this.wordView.getDocument(), 10);
		if (iRoot != null) {
			PageView2 pv = ((PageLayoutView) iRoot).getPage(pageNo);
			if (pv != null) {
				ArrayList<EncodeInput> da = new ArrayList<>();
				List<Integer> inks = pv.getBreakPoints();
				int len = inks == null ? 0 : inks.size();
				for (int i = 0; i < len; i++) {
					int index = inks.get(i).intValue();
					if (shapeMediator.getLayerIndex(index) >= 0) {
						ShapeObject so = shapeModel.getShapeForIsf(index);
						if (InkPathBuilder.isIsfObject(so)) {
							InkPathBuilder.collectTarget(da, so);
						}
					}
				}
				return da;
			}
		}
		return null;
	}

	/**
	 * These wrappers pass this holder's view to the action manager. actionEvent codes 498 to 504
	 * lead to them: 502 with value 2 calls nextComment and with value 1 calls forwardComment.
	 */
	public void nextComment() {
		wordView.getActionManager().barNextComment(wordView);
	}

	public void forwardComment() {
		wordView.getActionManager().barForwardComment(wordView);
	}

	public void refuseAllChanges() {
		wordView.getActionManager().barRefuseAll(wordView);
	}

	public void refuseTrackChange() {
		wordView.getActionManager().barRefuseTrack(wordView);
	}

	public void showReviewStat2(int type) {
		wordView.getActionManager().showReviewStat(wordView, type);
	}

	public void onEditorAttached(SimpleTextView editor) {
	}

	/**
	 * One listener object receives both document edits and layout events. owner is set before
	 * registration so the first callback can already reach scheduleRefresh. A second call does
	 * nothing because the field is then set.
	 */
	public void installDocumentListener() {
		if (documentListener == null) {
			(documentListener = new DocumentChangeListener()).owner = this;
			wordView.getDocument().addDocumentListener(documentListener);
			BorderUtil.addLayoutListener(wordView, documentListener);
		}
	}

	/**
	 * Ignores both arguments and refreshes the status control for the view; action 687 calls it.
	 */
	public void refreshStatus(int value, Object hint) {
		wordView.getStatusControl().update(false, wordView);
	}

	/**
	 * Toggles tracking. setTrackChange sets it explicitly instead, and action 499 picks between
	 * the two depending on whether its value is a Boolean.
	 */
	public void toggleTrackChange() {
		wordView.getActionManager().barTrackChange(wordView);
	}

	public void setTrackChange(boolean checked) {
		wordView.getActionManager().barTrackChange(wordView, checked);
	}

	/**
	 * Empty hook, called after editability changes (action 11), view switches (264), zooms (13)
	 * and resizeEditor.
	 */
	public void onViewUpdated() {
	}

	@Override
	public boolean isAvailable() {
		if (SystemConfig.PHONE)
			return true;
		return true;
	}

	/**
	 * The type of value depends on the code: Boolean, Integer, Float, arrays or objects, and a
	 * wrong type throws ClassCastException. Every path that reaches the end, including unknown
	 * codes, turns adjust-visible on for the view; the early returns skip that step.
	 */
	@Override
	public void actionEvent(int actionType, final Object value) {
		// Codes 264, 13, 11, 279, 286, 629 and 457 run even when the view cannot be edited. Every
		// other code is dropped when EditorUtil.canEdit is false.
		if (actionType != 264 && actionType != 13 && actionType != 11 && actionType != 279
				&& actionType != 286 && actionType != 629 && actionType != 457
				&& !EditorUtil.canEdit(wordView)) {
			return;
		}
		GraphicsMediator mediator = wordView.getMediator();
		// Selected shapes and comments are fetched once for all branches. Many cases send a change
		// to the selected text boxes when the list is non-empty and the mediator's view is not
		// editing text, and to the text selection otherwise.
		ShapeObject[] list = mediator.getSelectedObjectsAndComment(2);
		switch (actionType) {
		// Undo. When a comment handler exists it is told an undo sequence starts (0 here, 1 for
		// redo), and the finally block below tells it the sequence ended, for every exit from the
		// try.
		case 37: {
			CommentHandler ch;
			if (FUtilities.existHandler(3, wordView.getDocument())) {
				ch = (CommentHandler) wordView.getDocument().getHandler(3);
				if (ch != null) {
					ch.setStartForURPCC(0);
				}
			} else {
				ch = null;
			}
			// In edit mode 2, when the next edit to undo has edit type 1, the undo runs directly
			// and the view-state restore below is skipped.
			if (mediator != null) {
				EditHandler handler = mediator.getView();
				if (handler != null && handler.getEditMode() == 2
						&& ((EUndoManager) wordView.getUndoManager()).editToBeUndone().getEditType() == 1) {
					wordView.getUndoManager().undo();
					return;
				}
			}
			try {
				// Zoom data and picture-clip state are captured before the undo so they can be
				// restored after it.
				ViewZoomSetting vs = TextControl.getZoomManager().getCurrentViewZoomData(wordView);
				boolean isPicture2 = wordView.getMediator().getView().isPictureClip();

				if (!ViewStateHelper.canUndoRedo(wordView))
					return;
				UndoEdit2 edit = null;
				if (wordView.getUndoManager() instanceof TextUndoManager) {
					edit = ((TextUndoManager) wordView.getUndoManager()).editToBeUndone();
				}
				// A failed undo returns without restoring anything; the finally block still closes
				// the comment sequence.
				if (!wordView.getUndoManager().undo()) {
					return;
				}

				// ISF compound edits keep the current view state; every other edit restores the
				// captured zoom and clip state.
				if (edit == null || !(edit instanceof IsfCompoundEdit)) {
					ViewStateHelper.restoreViewState(wordView, vs, isPicture2);
				}
				if (MainApp.getInstance().isSignView()) {
					MainApp.getInstance().getIsfKit().setActive(false);
				}

				wordView.getFTState().update();

				// The table selection helper is updated with the range from the caret's focus
				// offset to one past it.
				long offset = wordView.getCaret().getFocusOffset();
				TableSelectionHelper.updateSelectionOnDrag(wordView, 1L + offset, offset, false);

				// 重新设置选区，使拖放后的选区保留
				if (wordView.getUndoManager().getUndoPresentationName().contains("dragInsert"))
					wordView.selectDragText();
			} finally {
				if (ch != null) {
					ch.setEndForURPCC(0);
				}
			}
			break;
		}
		// Redo mirrors undo, with 1 as the sequence kind and editToBeRedone in place of
		// editToBeUndone. Unlike undo it does not touch the table selection.
		case 38: {
			CommentHandler ch1;
			if (FUtilities.existHandler(3, wordView.getDocument())) {
				ch1 = (CommentHandler) wordView.getDocument().getHandler(3);
				if (ch1 != null) {
					ch1.setStartForURPCC(1);
				}
			} else {
				ch1 = null;
			}
			if (mediator != null) {
				EditHandler handler = mediator.getView();
				if (handler != null && handler.getEditMode() == 2
						&& ((EUndoManager) wordView.getUndoManager()).editToBeRedone().getEditType() == 1) {
					wordView.getUndoManager().redo();
					return;
				}
			}
			try {
				ViewZoomSetting vs = TextControl.getZoomManager().getCurrentViewZoomData(wordView);
				boolean isPicture2 = wordView.getMediator().getView().isPictureClip();

				if (!ViewStateHelper.canUndoRedo(wordView))
					return;
				UndoEdit2 edit = null;
				if (wordView.getUndoManager() instanceof TextUndoManager) {
					edit = ((TextUndoManager) wordView.getUndoManager()).editToBeRedone();
				}
				if (!wordView.getUndoManager().redo()) {
					return;
				}

				if (edit == null || !(edit instanceof IsfCompoundEdit)) {
					ViewStateHelper.restoreViewState(wordView, vs, isPicture2);
				}
				if (MainApp.getInstance().isSignView()) {
					MainApp.getInstance().getIsfKit().setActive(false);
				}

				wordView.getFTState().update();

				// The drag selection is restored when the next undo name contains either marker.
				// The non-short-circuit | evaluates both lookups.
				if (wordView.getUndoManager().getUndoPresentationName().contains("dragInsert") | wordView.getUndoManager().getUndoPresentationName().contains("剪切"))
					wordView.selectDragText();
			} finally {
				if (ch1 != null) {
					ch1.setEndForURPCC(1);
				}
			}
			break;
		}
		// Inserts a table whose TableDefaults take 4 and 5 as their first two arguments and the
		// Integer value as the first of the five style ints, then asks the host for action 462 in
		// normal menu mode.
		case 43: {
			int intValue = (Integer) value;
			((WPEditActions) wordView.getActionManager()).insertFTTable(wordView,
					new TableDefaults(4, 5, 2, 0.0F, new int[]{intValue, 2, 2, 2, 2}), false);
			YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
			break;
		}
		case 44:
			if (wordView != null) {
				wordView.getActionManager().insertChart(wordView, (int[]) value);
			}
			break;
		// A null value toggles bold and a Boolean sets it. Selected text boxes get it through the
		// static text-box helper; otherwise the text selection does. Italic, below, follows the
		// same split.
		case 56:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				if (value == null) {
					WPEditActions.fontBold_TextBox(list, mediator);
				} else {
					WPEditActions.fontBold_TextBox(list, mediator, ((Boolean) value).booleanValue());
				}
			} else {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				if (value == null) {
					wpActions.barBold(wordView);
				} else {
					wpActions.barBold(wordView, ((Boolean) value).booleanValue());
				}
			}
			break;
		case 57:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				if (value == null) {
					wpActions.fontItalic_TextBox(list, mediator);
				} else {
					WPEditActions.fontItalic_TextBox(list, mediator, ((Boolean) value).booleanValue());
				}
			} else {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				if (value == null) {
					wpActions.barItalic(wordView);
				} else {
					wpActions.barItalic(wordView, ((Boolean) value).booleanValue());
				}
			}
			break;
		// Passes the Boolean to getAreaVector of document handler 24, which must exist.
		case 70:
			((FindHandler) wordView.getDocument().getHandler(24)).getAreaVector((Boolean) value);
			break;
		// Find all. Old hits are cleared, find mode is turned on and the caret hidden, then the
		// start/end pairs from FindAllHighlighter are stored for queries 71 and 72.
		case 71:
			if (findOffsets != null) {
				findOffsets.clear();
			}
			wordView.getHighlighter().setFindMode(true);
			wordView.setIsFindSearch(true);
			wordView.getCaret().setShowCaret(false);
			findOffsets = FindAllHighlighter.getFindAllCount(wordView, (Object[]) value);
			break;
		// Line spacing from a Float value, sent to text boxes or to the text; the report call runs
		// on both paths.
		case 79:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.lineSpace_TextBox(list, mediator, (Float) value);
			} else {
				((WPEditActions) wordView.getActionManager()).barLineSpace(wordView, ((Float) value).floatValue());
			}
			ReportHelper.reportLineSpace(ReportHelper.DocType.WP.getType(), String.valueOf(value));
			break;
		case 80:
			((WPEditActions) wordView.getActionManager()).pageSetup(wordView, (Object[]) value);
			break;
		// The value is a Boolean, and the mouse state is reset in both cases. true also clears
		// highlights, deselects every shape and scrolls back to y 0 when the view is pulled above
		// its top, then leaves without calling onViewUpdated.
		case 11: {
			boolean editable = (Boolean) value;
			this.wordView.getMouseManager().resetMouseState();
			if (editable) {
				this.wordView.getHighlighter().clearRanges();
				this.wordView.getMediator().deSelectAll(true);
				if (this.wordView.getScrollY() < 0) {
					this.wordView.scrollTo(this.wordView.getScrollX(), 0);
				}
				break;
			}
			onViewUpdated();
			break;
		}
		// Relayout after a size change, with force-scroll on for the duration. In view type 2 only
		// layout root 68 is redone. Otherwise the view refits the screen size and, for zoom view
		// type 0, the pages are laid out again with the current zoom type and column and row
		// counts.
		case 12: {
			if (wordView == null) {
				return;
			}

			wordView.setForceScroll(true);
			if (wordView.getViewState().getType() == 2) {
				((LayoutContext) TextControl.getManager().getIRoot(wordView.getDocument(), 68)).relayout(true);
				wordView.postInvalidate();
				wordView.setForceScroll(false);
				return;
			}

			int[] wh = (int[]) value;

			wordView.fitScreenSize();
			if (wordView.getViewTypeForZoom() == 0) {
				PageLayoutView layoutView = (PageLayoutView) TextControl.getManager().getIRoot(document, 10);
				if (layoutView != null) {
					ViewZoomSetting vs = TextControl.getZoomManager().getCurrentViewZoomData(wordView);
					PageRenderer.layoutPages(layoutView, (PageView2) layoutView.getChildView(),
							wordView.getViewPageSpace(), wordView.getMeasuredWidth(),
							wordView.getMeasuredHeight(), vs.getZoomType(), vs.getColumnCount(), vs.getRowCount());
				}
			}

			wordView.postInvalidate();
			wordView.setForceScroll(false);
			break;
		}
		// Zooms to the percentage given as a Float while keeping the page under the centre of the
		// view in place. It records that page and the centre's horizontal fraction within it,
		// applies the new zoom with events off, derives the new scroll from those values, and
		// clamps the result.
		case 13: {
			wordView.setForceScroll(true);
			int newZoom = Math.round(((Float) value).floatValue());
			int oldZoom = Math.round(wordView.getZoom() * 100.0F);
			float zoom = wordView.getZoom();
			Rectangle visibleRect = wordView.getVisibleRect();
			LayoutView centerPage = BorderUtil.getPageViewAt(wordView,
					(visibleRect.x + visibleRect.width / 2.0F) / zoom,
					(visibleRect.y + visibleRect.height / 2.0F) / zoom);
			// ratioX is the centre's fraction of the page width. For example, scrollX 300 and a
			// visible width of 600 on a page 1200 wide at the current zoom give (300+300)/1200 =
			// 0.5. A page narrower than the view uses 0.5 outright.
			float ratioX = centerPage.getWidth() * wordView.getZoom() >= visibleRect.width
					? (wordView.getScrollX() + visibleRect.width / 2.0F) / (centerPage.getWidth() * wordView.getZoom())
					: 0.5F;
			PointF scalePointCenter = wordView.getScalePointCenter();
			int offsetX;
			int offsetY;
			// With a pinch centre set, an extra offset shifts the result: offsetX is the centre's
			// distance from mid-view times (scale - 1). For example, centre x 500 in a 600-wide
			// view going from 100% to 150% gives dx 200 and offsetX 100.
			if (scalePointCenter != null) {
				float dx = Math.round(scalePointCenter.x - visibleRect.width / 2.0F);
				float scale = (float) newZoom / oldZoom;
				float scaleDelta = scale - 1.0F;
				offsetX = Math.round(dx * scaleDelta);
				// For dy the sign is flipped when zooming in, and zooming out multiplies by (1 -
				// scale) instead of (scale - 1).
				float dy = visibleRect.height / 2.0F - scalePointCenter.y;
				if (newZoom > oldZoom) {
					dy = -dy;
				}
				offsetY = Math.round(newZoom > oldZoom ? dy * scaleDelta : dy * (1.0F - scale));
			} else {
				offsetY = 0;
				offsetX = 0;
			}
			// Events on the sheet's parent are off while the zoom data is set, and the
			// multi-point-zoom flag is on only for that call.
			wordView.getDocument().getSysSheet().getParent().setEventEnabled(false);
			wordView.setMutilPointZoom(true);
			TextControl.getZoomManager().setZoomData(wordView, String.valueOf(newZoom) + "%", true);
			wordView.setMutilPointZoom(false);
			onViewUpdated();
			wordView.setForceScroll(false);
			wordView.getDocument().getSysSheet().getParent().setEventEnabled(true);
			float newViewZoom = wordView.getZoom();
			// scrollX puts the same page fraction at mid-view at the new zoom. scrollY scales the
			// old top by zoomRatio and adds (zoomRatio - 1) times half the view height: for
			// example old y 1000, height 800, going from 100% to 200% gives 2000 + 400 = 2400.
			int scrollX = Math.round(centerPage.getWidth() * newViewZoom * ratioX - visibleRect.width / 2.0F);
			float visibleY = visibleRect.y;
			float zoomRatio = 100.0F * newViewZoom / oldZoom;
			int scrollY = Math.round(visibleY * zoomRatio + (zoomRatio - 1.0F) * visibleRect.height / 2.0F);
			int targetX = scrollX + offsetX;
			int targetY = scrollY + offsetY;
			// X is clamped to the range 0 to the scroll range, and Y only from below at 0. A fit
			// zoom then forces X to 0.
			int scrollXRange = wordView.getScrollXRange();
			if (targetX < 0) {
				targetX = 0;
			} else if (targetX > scrollXRange) {
				targetX = scrollXRange;
			}
			if (targetY < 0) {
				targetY = 0;
			}
			if (wordView.isFitZoom()) {
				targetX = 0;
			}
			// When zooming out, Y is capped so that the last page's bottom meets the view's
			// bottom. When the last page starts at y 0, Y goes to 0 instead.
			if (newZoom < oldZoom) {
				LayoutView lastPage = BorderUtil.getPageView(wordView, BorderUtil.getPageCount(wordView) - 1, true);
				int maxY = Math.round((lastPage.getY() + lastPage.getHeight()) * newViewZoom) - visibleRect.height;
				if (targetY > maxY) {
					if (lastPage.getY() == 0.0F) {
						targetY = 0;
					} else {
						targetY = maxY;
					}
				}
			}
			// The pinch centre is cleared and fit zoom switched off before scrolling, so the next
			// zoom starts without them.
			wordView.setScalePointCenter(null);
			wordView.FitZoom(false);
			// The callback gets the ratio and the scroll change the view is about to make.
			if (zoomCallback != null) {
				zoomCallback.onZoom(zoomRatio, targetY - wordView.getScrollY());
			}
			wordView.scrollTo(targetX, targetY);
			wordView.postInvalidate();
			wordView.resetScoll();
			wordView.contentSizeChanged();
			// Focus is requested unless request 864 returns FALSE; a null answer also requests
			// focus.
			Object needFocus = YozoApplication.getInstance().requestValueFromApplication(864);
			if (needFocus == null || (Boolean) needFocus) {
				wordView.requestFocus();
			}
			wordView.fireRulerEvent();
			YozoApplication.getInstance().performActionFromApplication(13, null);
			// After a zoom with a text selection, the selection popup is armed again (no touch event),
			// as a touch up with a selection does on a mini pad.
			if (wordView.isSelect() && MainApp.getInstance().isScaleFlag() && SystemConfig.MINI_PAD) {
				wordView.getMouseManager().dispatchPopupEvent(null, TextActionMenu.MODE_SELECT);
			}
			break;
		}
		// Adds a new shape from the three ints in the value array.
		case 41: {
			int[] is = (int[]) value;
			wordView.getMediator().addNewShape(is[0], is[1], is[2]);
			break;
		}
		// Cases 47, 48, 49, 51 and 610 apply paragraph alignment 1, 0, 2, 3 and 4 respectively, to
		// selected text boxes when no text is being edited and to the text otherwise; case 623
		// takes the alignment from its value.
		case 47:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.paraAlign_TextBox(list, mediator, 1);
				break;
			}
			((WPEditActions) wordView.getActionManager()).barAlignment(wordView, 1);
			break;
		case 48:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.paraAlign_TextBox(list, mediator, 0);
				break;
			}
			((WPEditActions) wordView.getActionManager()).barAlignment(wordView, 0);
			break;
		case 49:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.paraAlign_TextBox(list, mediator, 2);
				break;
			}
			((WPEditActions) wordView.getActionManager()).barAlignment(wordView, 2);
			break;
		case 51:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.paraAlign_TextBox(list, mediator, 3);
				break;
			}
			((WPEditActions) wordView.getActionManager()).barAlignment(wordView, 3);
			break;
		case 54:
			((WPEditActions) wordView.getActionManager()).formatColumnBreak(wordView, ((Integer) value).intValue());
			break;
		case 59:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.fontStrike_TextBox(list, mediator, (Boolean) value);
				break;
			}
			((WPEditActions) wordView.getActionManager()).setStrike(wordView, (Boolean) value);
			break;
		// Selected text boxes get underline toggled. For text, a Boolean sets underline and null
		// toggles it through barUnderLine.
		case 60: {
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.fontUnderLine_TextBox(list, mediator);
				break;
			}
			WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
			if (value != null) {
				wpActions.fontUnderLine(wordView, (Boolean) value);
				break;
			}
			wpActions.barUnderLine(wordView);
			break;
		}
		// The Integer value is an RGB int, turned into a Color for the text boxes or the text.
		case 61:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.fontColor_TextBox(list, mediator, new Color(((Integer) value).intValue()));
				break;
			}
			((WPEditActions) wordView.getActionManager()).barFontColor(wordView, new Color(((Integer) value).intValue()));
			break;
		case 62:
			Log.d("WordProcessor",
					"TODO: \u65b0\u7248\u672c\u65b9\u6cd5\u5220\u9664\u4e86\uff0c\u8981\u91cd\u65b0\u5199\u76f8\u5173\u8bbe\u7f6e");
			BulletHelper.applyBullet(wordView, (Integer) value);
			break;
		// When the first selected object holds a chart, the font name goes to ChartControl and
		// listeners get change event 147, as in the chart cases below. Other text boxes and the
		// text take the name directly.
		case 63:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				if (list[0].getDataByPointer() instanceof ApplicationChart) {
					ChartControl.setFontName(value.toString());
					shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
							shapeMediator.getModel().getCurrentObjects(), false, 147));
					break;
				}
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.fontName_TextBox(list, mediator, (String) value);
				break;
			}
			((WPEditActions) wordView.getActionManager()).barFontName(wordView, (String) value);
			break;
		// Applies a style by name, then asks the host for action 462 in normal menu mode.
		case 64:
			((WPEditActions) wordView.getActionManager()).setTextStyle(wordView, (String) value);
			YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
			break;
		case 65:
			((WPEditActions) wordView.getActionManager()).editClearFormat(wordView);
			break;
		// Searches backward using the two Booleans and the string in the value array. The current
		// find index is updated only when findBackward reports a match.
		case 73: {
			wordView.getHighlighter().setFindMode(true);
			wordView.setIsFindSearch(true);
			wordView.getCaret().setShowCaret(false);
			WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
			Object[] os = (Object[]) value;
			if (wpActions.findBackward(wordView, (Boolean) os[0], (Boolean) os[1], (String) os[2])) {
				FindAllHighlighter.getWordCurrentIndex(wordView, value);
			}
			break;
		}
		// Step through the find-all hits forward (74) or backward (75), with the caret hidden.
		case 74:
			wordView.setIsFindSearch(true);
			wordView.getCaret().setShowCaret(false);
			FindAllHighlighter.findNext();
			break;
		case 75:
			wordView.setIsFindSearch(true);
			wordView.getCaret().setShowCaret(false);
			FindAllHighlighter.findPre();
			break;
		// Replace using the two Booleans and the find and replacement strings. Case 77 passes true
		// as the last argument and then focuses the view again.
		case 76: {
			wordView.setIsFindSearch(true);
			wordView.getCaret().setShowCaret(false);
			Object[] os = (Object[]) value;
			((WPEditActions) wordView.getActionManager()).replace(wordView, (Boolean) os[0], (Boolean) os[1],
					(String) os[2], (String) os[3], false);
			break;
		}
		case 77: {
			wordView.setIsFindSearch(true);
			wordView.getCaret().setShowCaret(false);
			Object[] os = (Object[]) value;
			((WPEditActions) wordView.getActionManager()).replace(wordView, (Boolean) os[0], (Boolean) os[1],
					(String) os[2], (String) os[3], true);
			wordView.requestFocus();
			break;
		}
		case 123:
			((WPEditActions) wordView.getActionManager()).graphicsSetLayer(wordView, (Integer) value);
			break;
		case 125:
			shapeMediator.method_formatTextAnchorType(0);
			break;
		case 126:
			shapeMediator.method_formatTextAnchorType(1);
			break;
		case 127:
			shapeMediator.method_formatTextAnchorType(2);
			break;
		case 128:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.fontSize_TextBox(list, mediator, (Float) value);
				break;
			}
			((WPEditActions) wordView.getActionManager()).setFontSize(wordView, (Float) value);
			break;
		// With revision tracking on and the caret not exempt, table auto-format is not applied; a
		// track-revision dialog is shown instead, carrying the value and kind 4. Cases 387, 390
		// and 591 guard the same way with kinds 1, 2 and 3.
		case 130:
			if (wordView.getDocument().isTrackRevisions()
					&& !TextControl.isTrackExempt(document, wordView.getCaret().getFocusOffset())) {
				if (wordView.getContext() != null) {
					Utils.showTrackReversionDialog(wordView, document, (Integer) value, 4);
				}
				break;
			}
			((WPEditActions) wordView.getActionManager()).autoFormateForFT(wordView, ((Integer) value).intValue(), 0);
			break;
		// Cases 131 to 134 set auto-format parts 1 to 4: true maps to 2 and false to 0.
		case 131:
			((WPEditActions) wordView.getActionManager()).autoFormateForFT(wordView, ((Boolean) value).booleanValue() ? 2 : 0, 1);
			break;
		case 132:
			((WPEditActions) wordView.getActionManager()).autoFormateForFT(wordView, ((Boolean) value).booleanValue() ? 2 : 0, 2);
			break;
		case 133:
			((WPEditActions) wordView.getActionManager()).autoFormateForFT(wordView, ((Boolean) value).booleanValue() ? 2 : 0, 3);
			break;
		case 134:
			((WPEditActions) wordView.getActionManager()).autoFormateForFT(wordView, ((Boolean) value).booleanValue() ? 2 : 0, 4);
			break;
		// Cases 135 to 142 pass the value straight to the matching setter of the action manager;
		// queries of the same numbers read the values back.
		case 135:
			((WPEditActions) wordView.getActionManager()).titleRepeatForFT(wordView);
			break;
		case 136:
			((WPEditActions) wordView.getActionManager()).setFTMoveByText(wordView, (Boolean) value);
			break;
		case 137:
			((WPEditActions) wordView.getActionManager()).setFTAllowLap(wordView, (Boolean) value);
			break;
		case 138:
			((WPEditActions) wordView.getActionManager()).setFTWrapLevel(wordView, (Float) value);
			break;
		case 139: {
			Object[] os = (Object[]) value;
			((WPEditActions) wordView.getActionManager()).setFTWrapUpAndDown(wordView, (Integer) os[0], (Float) os[1]);
			break;
		}
		case 140:
			((WPEditActions) wordView.getActionManager()).hideFTTableBorder(wordView, ((Boolean) value).booleanValue());
			break;
		case 142:
			((WPEditActions) wordView.getActionManager()).setAutoWrap(wordView, (Boolean) value);
			break;
		// Cases 143 to 145 set cell vertical alignment 0, 1 and 2; case 624 maps its value to the
		// same bytes.
		case 143:
			((WPEditActions) wordView.getActionManager()).setCellTextVerAlignment(wordView, (byte) 0);
			break;
		case 144:
			((WPEditActions) wordView.getActionManager()).setCellTextVerAlignment(wordView, (byte) 1);
			break;
		case 145:
			((WPEditActions) wordView.getActionManager()).setCellTextVerAlignment(wordView, (byte) 2);
			break;
		case 146:
			// value is an ArrowStyle (table borders), an Object[] of int, RGB int, int and float, or an
			// Integer index.
			if (value instanceof ArrowStyle) {
				if (wordView != null) {
					((WPEditActions) wordView.getActionManager()).setTableBorder(wordView, (ArrowStyle) value);
				}
				break;
			}
			if (value instanceof Object[]) {
				Object[] os = (Object[]) value;
				if (wordView != null) {
					((WPEditActions) wordView.getActionManager()).setTableBorder(wordView,
							((Integer) os[0]).intValue(),
							new Color(((Integer) os[1]).intValue()),
							((Integer) os[2]).intValue(),
							((Float) os[3]).floatValue());
				}
				break;
			}
			// An Integer is an index into the lookup table of border kinds; for example index 2
			// picks 13, and an index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
			if (value instanceof Integer) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				int intValue = (Integer) value;
				wpActions.setTableBorder(wordView, (new int[]{0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12})[intValue], null);
			}
			break;
		case 148:
			((WPEditActions) wordView.getActionManager()).setTableShade(wordView, (Integer) value);
			break;
		case 149:
			((WPEditActions) wordView.getActionManager()).tabAction(wordView);
			break;
		// Cases 150, 151 and 152 insert break signs of kinds 2, 1 and 0.
		case 150:
			((WPEditActions) wordView.getActionManager()).insertBreakSign(wordView, 2);
			break;
		case 151:
			((WPEditActions) wordView.getActionManager()).insertBreakSign(wordView, 1);
			break;
		case 152:
			((WPEditActions) wordView.getActionManager()).insertBreakSign(wordView, 0);
			break;
		// Chart cases 163 to 191, 589 and 590 set one property through the static ChartControl and
		// then fire change event 147 for the current objects, so views that listen to the shape
		// model refresh. A Boolean first argument picks one of two axes, and title indices 0, 1
		// and 2 pick one title each.
		case 163:
			ChartControl.setChartType((int[]) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 164:
			ChartControl.setTitleVisible(0, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 165:
			ChartControl.setTitleContent(0, (String) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 166:
			ChartControl.setTitleLocation(0, (Integer) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 167:
			ChartControl.setLegendVisible((Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 168:
			ChartControl.setLegendPos((Integer) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 169:
			ChartControl.setAreaBorderVisible((Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 170:
			ChartControl.setChartDataLabel((Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 171:
			// Float values are truncated to int, here for the font size and below for the axis
			// label angle.
			ChartControl.setFontSize(((Float) value).intValue());
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 172:
			ChartControl.setFontName(value.toString());
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 173:
			ChartControl.setTickMarkVisble(false, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 174:
			ChartControl.setAxisLabelAngle(false, ((Float) value).intValue());
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 175:
			ChartControl.setMajorGridLineVisble(false, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 176:
			ChartControl.setMinorGridLineVisble(false, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 177:
			ChartControl.setMajorTickVisble(false, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 178:
			ChartControl.setMinorTickVisble(false, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 179:
			ChartControl.setTitleVisible(1, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 180:
			ChartControl.setTitleContent(1, (String) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 181:
			ChartControl.setAxisVisible(false, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 182:
			ChartControl.setTickMarkVisble(true, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 183:
			ChartControl.setAxisLabelAngle(true, ((Float) value).intValue());
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 184:
			ChartControl.setMajorGridLineVisble(true, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 185:
			ChartControl.setMinorGridLineVisble(true, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 186:
			ChartControl.setMajorTickVisble(true, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 187:
			ChartControl.setMinorTickVisble(true, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 188:
			ChartControl.setTitleVisible(2, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 189:
			ChartControl.setTitleContent(2, (String) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 190:
			ChartControl.setAxisVisible(true, (Boolean) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 191:
			ChartControl.setChartBgColor((Integer) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		// Layout type 2 is remapped to 5 before the range check; only 0 to 5 are applied, so for
		// example 7 is ignored.
		case 193: {
			int layoutType = (Integer) value;
			if (layoutType == 2) {
				layoutType = 5;
			}
			if (layoutType >= 0 && layoutType <= 5) {
				((WPEditActions) wordView.getActionManager()).setLayoutType(wordView, layoutType);
			}
			break;
		}
		// Inserts the picture at the given path; case 245 inserts a page number of the given kind.
		case 241:
			((WPEditActions) wordView.getActionManager()).insertPicFromFile(wordView, (String) value);
			break;
		case 245:
			((WPEditActions) wordView.getActionManager()).insertPageNumber(wordView, (Integer) value);
			break;
		// Four floats set the text margins of the selected shapes, in the order
		// method_formatTextMargin expects.
		case 249: {
			float[] fs = (float[]) value;
			mediator.method_formatTextMargin(fs[0], fs[1], fs[2], fs[3]);
			break;
		}
		// Shows or hides the caret. In ink-mark mode the rubber window opens only when showing,
		// outside rubber mode and outside the edit view; otherwise it stops, with false passed in
		// ink-mark mode.
		case 250: {
			boolean visible = (Boolean) value;
			this.wordView.getCaret().setVisible(visible);
			this.wordView.postInvalidate();
			if (mediator.getView().isInkMark()) {
				if (visible && !mediator.getMarkRubberMode() && !mainApp.isEditView()) {
					mediator.showRubberWindow();
				} else {
					mediator.stopRubberWindow(false);
				}
			} else {
				mediator.stopRubberWindow();
			}
			break;
		}
		// Switches the view. From component type 0 it hides input, the ruler bar and highlights,
		// switches to view 2, resets layout root 16 and scrolls to the top. Otherwise it switches
		// to view 0, resets the page layout and resets the scroll.
		case 264:
			if (wordView == null)
				return;
			if (wordView.getComponentType() == 0) {
				wordView.hideSoftInput();
				wordView.showHideRuleBar(false);
				wordView.getHighlighter().clearRanges();
				wordView.switchView(2);
				((LayoutContext) TextControl.getManager().getIRoot(document, 16)).resetLayout();
				wordView.scrollTo(0, 0);
			} else {
				wordView.switchView(0);
				((PageLayoutView) TextControl.getManager().getIRoot(document, 10)).resetLayout();
				wordView.resetScoll();
			}
			onViewUpdated();
			break;
		case 266:
			if (wordView != null) {
				wordView.hideSoftInput();
			}
			break;
		// The Integer value is an RGB int for the mark texture; initData runs after it is set.
		case 269: {
			GraphicsMediator markMediator = getWordView().getMediator();
			if (markMediator != null) {
				markMediator.setMarkTexture(new Color(((Integer) value).intValue()));
				markMediator.initData();
			}
			break;
		}
		case 270: {
			GraphicsMediator markMediator = getWordView().getMediator();
			if (markMediator != null) {
				markMediator.setMarkLineStyle(((Float) value).floatValue());
			}
			break;
		}
		// Hides or shows marks; in the edit view the ink-mark session is also ended.
		case 271: {
			GraphicsMediator markMediator = getWordView().getMediator();
			if (markMediator != null) {
				markMediator.setMarkHide((Boolean) value, false);
				if (mainApp.isEditView()) {
					markMediator.endInkMark();
				}
			}
			break;
		}
		// Sets rubber mode after stopping the rubber window. Marking starts in rubber mode or
		// outside the edit view; otherwise the ink mark ends.
		case 272:
			if (mediator != null) {
				mediator.stopRubberWindow();
				Boolean rubberMode = (Boolean) value;
				mediator.setMarkRubberMode(rubberMode.booleanValue());
				if (rubberMode || !mainApp.isEditView()) {
					mediator.startMark();
				} else {
					mediator.endInkMark();
				}
			}
			break;
		// Acts only outside the edit view: outside rubber mode it shows the rubber window, and in
		// rubber mode it starts marking.
		case 273:
			if (mediator != null) {
				mediator.stopRubberWindow();
				Boolean rubberMode = (Boolean) value;
				mediator.setMarkRubberMode(rubberMode.booleanValue());
				if (!mainApp.isEditView()) {
					if (!rubberMode) {
						mediator.showRubberWindow();
					} else {
						mediator.startMark();
					}
				}
			}
			break;
		case 279:
			if (wordView != null) {
				wordView.keyScroll((Integer) value);
			}
			break;
		// Cases 281 to 283 set the write flag, highlight colour and underline type; queries 281 to
		// 283 read them back.
		case 281:
			if (wordView != null) {
				wordView.setWriteFlag((Integer) value);
			}
			break;
		case 282:
			if (wordView != null) {
				wordView.setHightColor((Integer) value);
			}
			break;
		case 283:
			if (wordView != null) {
				wordView.setUnderlineType((Integer) value);
			}
			break;
		// The value array holds an int and the field text; query 285 reads the field text back
		// together with a not-editable flag.
		case 285:
			if (wordView != null) {
				Object[] os = (Object[]) value;
				int intValue = (Integer) os[0];
				String text = (String) os[1];
				EditorUtil.setFieldText(wordView, intValue, text, null, "");
			}
			break;
		case 286:
			if (wordView != null) {
				EditorUtil.removeField(wordView);
			}
			break;
		// Format painter. When the selected objects are being edited or the first one is
		// text-editable, or the status code is 106, it records the selection's format and sets
		// painter mode 1 on the active mediator; otherwise the presentation utility starts painter
		// mode 1.
		case 329:
			if (list != null && (mediator.getView().isEditing() || ShapeHelper.isTextEditable(list[0]))
					|| wordView.getStatusControl().getCode(wordView) == 106) {
				SolidLinkUtils.updateWordInfo(wordView, wordView.getSelectionArray(), false);
				MainApp.getInstance().getActiveMediator().setFormatPainterMode(1);
			} else {
				PUtilities.formatPainter(1);
			}
			break;
		case 332:
			TextActionMenu.applyFormatPainter(wordView);
			break;
		case 353:
			if (wordView != null) {
				Document2 doc = wordView.getDocument();
				PageLayoutView pageRoot = (PageLayoutView) TextControl.getManager().getIRoot(doc, 10);
				LayoutContext outlineRoot = (LayoutContext) TextControl.getManager().getIRoot(doc, 16);
			}
			break;
		// Cases 354 to 356 set editorState to their own code; 354 also tells the shape mediator
		// the mouse is not in the editor.
		case 354:
			editorState = 354;
			if (shapeMediator != null) {
				shapeMediator.setMouseInEditor(false);
			}
			break;
		case 355:
			editorState = 355;
			break;
		case 356:
			editorState = 356;
			break;
		// Scrolls to a model y times the zoom, for example 500 at zoom 1.5 gives 750. Phones keep
		// the current x; other devices go to x 0.
		case 358: {
			int y = (int) (((Integer) value).intValue() * wordView.getZoom());
			wordView.scrollTo(SystemConfig.PHONE ? wordView.getScrollX() : 0, y);
			break;
		}
		// A null value leaves cell margins and border colour unchanged.
		case 383:
			if (value != null) {
				float[] fs = (float[]) value;
				((WPEditActions) wordView.getActionManager()).setCellDefaultMargin(wordView, fs);
			}
			break;
		case 384:
			if (value != null) {
				int color = (Integer) value;
				((WPEditActions) wordView.getActionManager()).setTableBorderColor(wordView, color);
			}
			break;
		// Row and column inserts (385, 386, 388, 389) run on a new thread behind a progress
		// dialog, which the thread closes after updating the table state. Value 1 for 386 appends
		// a row, and value 2 for 389 appends a column, instead of inserting.
		case 385: {
			ProgressDialogUtil.Instance().showDialog(MainApp.getInstance().getContext(), "");
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (wordView != null) {
						wordView.getActionManager().insertFTRow(wordView, true);
					}
					wordView.getFTState().update();
					ProgressDialogUtil.Instance().dismissDlg();
				}
			};
			thread.start();
			break;
		}
		case 386: {
			ProgressDialogUtil.Instance().showDialog(MainApp.getInstance().getContext(), "");
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (wordView != null) {
						if (value != null && ((Integer) value).intValue() == 1) {
							wordView.getTableManager().getTableActionManager().appendRow(wordView);
						} else {
							wordView.getActionManager().insertFTRow(wordView, false);
						}
					}
					wordView.getFTState().update();
					ProgressDialogUtil.Instance().dismissDlg();
				}
			};
			thread.start();
			break;
		}
		// Removes the current row unless revision tracking sends it to the dialog.
		case 387:
			if (wordView.getDocument().isTrackRevisions()
					&& !TextControl.isTrackExempt(document, wordView.getCaret().getFocusOffset())) {
				if (wordView.getContext() != null) {
					Utils.showTrackReversionDialog(wordView, document, -1, 1);
				}
				break;
			}
			wordView.getActionManager().removeFTRow(wordView);
			break;
		case 388: {
			ProgressDialogUtil.Instance().showDialog(MainApp.getInstance().getContext(), "");
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (wordView != null) {
						wordView.getActionManager().insertFTColumn(wordView, true);
					}
					wordView.getFTState().update();
					ProgressDialogUtil.Instance().dismissDlg();
				}
			};
			thread.start();
			break;
		}
		case 389: {
			ProgressDialogUtil.Instance().showDialog(MainApp.getInstance().getContext(), "");
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (wordView != null) {
						if (value != null && ((Integer) value).intValue() == 2) {
							wordView.getTableManager().getTableActionManager().appendColumn(wordView);
						} else {
							wordView.getActionManager().insertFTColumn(wordView, false);
						}
					}
					wordView.getFTState().update();
					ProgressDialogUtil.Instance().dismissDlg();
				}
			};
			thread.start();
			break;
		}
		case 390:
			if (wordView.getDocument().isTrackRevisions()
					&& !TextControl.isTrackExempt(document, wordView.getCaret().getFocusOffset())) {
				if (wordView.getContext() != null) {
					Utils.showTrackReversionDialog(wordView, document, -1, 2);
				}
				break;
			}
			wordView.getActionManager().removeFTColumn(wordView);
			break;
		// Cases 405 to 408 reduce or increase the indent; the last flag is true for 405 and 406
		// and false for 407 and 408.
		case 405:
			((WPEditActions) wordView.getActionManager()).barReduceIndent(wordView, true, true);
			break;
		case 406:
			((WPEditActions) wordView.getActionManager()).barIncreaseIndent(wordView, true, true);
			break;
		case 407:
			((WPEditActions) wordView.getActionManager()).barReduceIndent(wordView, true, false);
			break;
		case 408:
			((WPEditActions) wordView.getActionManager()).barIncreaseIndent(wordView, true, false);
			break;
		// Enters editing. With a value array, the offset settings are stored and, when text is
		// selected, the ordered range of focus and anchor is remembered. The view is then made
		// editable with a visible caret, the range is selected again and view events restart.
		// Without the array no offset changes and no range is restored. Table selection is
		// disabled in both cases.
		case 456: {
			editorState = 355;
			Object[] values = (Object[]) value;
			boolean isRTextSelected;
			long startOffset;
			long endOffset;
			if (values != null && values.length >= 2) {
				useOffset = (Boolean) values[0];
				offsetValue = (Integer) values[1];
				isRTextSelected = !TextUtils.isEmpty(wordView.getSelectedText());
				startOffset = Math.min(wordView.getCaret().getFocusOffset(), wordView.getCaret().getAnchorOffset());
				endOffset = Math.max(wordView.getCaret().getFocusOffset(), wordView.getCaret().getAnchorOffset());
			} else {
				startOffset = 0L;
				isRTextSelected = false;
				endOffset = 0L;
			}

			wordView.setEditable(true);
			wordView.setOnlyRead(false);
			wordView.getCaret().setVisible(true);
			wordView.getCaret().setShowCaret(true);
			// addOffset at the focus offset runs before select, which then puts back the
			// remembered range.
			wordView.getCaret().addOffset(wordView.getCaret().getFocusOffset());
			if (isRTextSelected) {
				wordView.select(startOffset, endOffset);
			}

			wordView.startViewEvent();
			TableSelectionHelper.enabled = false;
			wordView.postInvalidate();
			break;
		}
		// Leaves editing. The caret offset is kept, highlights and shape selection are cleared,
		// header and footer editing ends, and the view becomes read-only with the caret hidden.
		case 457:
			editorState = 355;
			wordView.getCaret().addOffset(wordView.getCaret().getFocusOffset());
			wordView.getHighlighter().clearAll();
			wordView.getMediator().deSelectAll();
			wordView.setHFEditing(false);
			wordView.setEditable(false);
			wordView.setOnlyRead(true);
			wordView.getCaret().setVisible(false);
			wordView.repaint();
			break;
		// Stores a solid fill of the RGB value in the shared attribute library and passes the new
		// attribute index, wrapped in a Vector, as the page background.
		case 485: {
			int intValue = (Integer) value;
			Color color = new Color(intValue);
			int attrIndex = FillPaintKit.setSolidColor(wordView.getDocument().getSysSheet().getParent()
					.getSharedAttrLib(), 268435479, -1, color);
			Vector<Object> vector = new Vector<>();
			vector.add(Integer.valueOf(attrIndex));
			wordView.getActionManager().formatBackground(wordView, vector);
			break;
		}
		case 487:
			((WPEditActions) wordView.getActionManager()).numberRestart(wordView);
			break;
		case 488:
			((WPEditActions) wordView.getActionManager()).numberContinue(wordView);
			break;
		// Sets elements 2 to 5 of the page size array to 0 and applies it. It then gives the whole
		// text the Float font size, char zoom 1, char space 0 and line-space type 0, resets the
		// font arrays, relays out, and records one undoable edit.
		case 489: {
			float[] fs = DialogAction.getPageSizeAndMargins(wordView);
			fs[2] = 0.0F;
			fs[3] = 0.0F;
			fs[4] = 0.0F;
			fs[5] = 0.0F;
			Object[] os = {fs};
			((WPEditActions) wordView.getActionManager()).pageSetup(wordView, os);
			float fontSize = (Float) value;
			long length = document.getLength(0L);
			ESimpleAttributeSet set = new ESimpleAttributeSet();
			STAttrStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
			styleManager.setFontSize(set, fontSize);
			styleManager.setCharZoom(set, 1.0F);
			styleManager.setCharSpace(set, 0.0F);
			styleManager.setParaLineSpaceType(set, 0);
			document.setLeafAttributes(0L, length, set);
			document.setParagraphAttributes(0L, length, set);
			FontCache.resetFontArrays(null);
			SelectionOps.relayout(wordView);
			wordView.fireUndoableEditUpdate("\u4fee\u6539\u6837\u5f0f");
			wordView.getActionManager().actionEnd(wordView, 4);
			break;
		}
		// Cases 498 to 504 route to the review wrappers above.
		case 498:
			showReviewStat2((Integer) value);
			break;
		case 499:
			if (value instanceof Boolean) {
				setTrackChange((Boolean) value);
				break;
			}
			toggleTrackChange();
			break;
		case 500:
			acceptTrackChange();
			break;
		case 501:
			refuseTrackChange();
			break;
		case 502: {
			Integer direction = (Integer) value;
			if (direction.intValue() == 1) {
				forwardComment();
			} else if (direction.intValue() == 2) {
				nextComment();
			}
			break;
		}
		case 503:
			acceptAllChanges();
			break;
		case 504:
			refuseAllChanges();
			break;
		// Highlight colour. The Integer is first stored as the input attribute. For text (editing,
		// or not exactly one selected text object), 16777215 sets write flag 1 and any other
		// colour becomes the highlight with flag 0; changeWriteState applies it, the flag goes
		// back to -1 and the selection is restored. For one selected text object, 16777215 passes
		// null and other values pass the Color.
		case 534:
			if (wordView != null) {
				InputAttrManager inputAttrManager = wordView.getInputAttrManager();
				Integer color = (Integer) value;
				inputAttrManager.setHighlightColor(color);
				inputAttrManager.apply();
				if (mediator.getView().isEditing() || list == null || list.length != 1
						|| !(list[0].getDataByPointer() instanceof TextObject)) {
					long selectionStart = wordView.getSelectionStart();
					long selectionEnd = wordView.getSelectionEnd();
					if (color.intValue() == 16777215) {
						wordView.setWriteFlag(1);
					} else {
						wordView.setHightColor(color);
						wordView.setWriteFlag(0);
					}
					((WPEditActions) wordView.getActionManager()).changeWriteState(wordView);
					wordView.setWriteFlag(-1);
					wordView.select(selectionStart, selectionEnd);
				} else if (color.intValue() == 16777215) {
					((WPEditActions) wordView.getActionManager()).setHihightColor(shapeMediator, list, null);
				} else {
					((WPEditActions) wordView.getActionManager()).setHihightColor(shapeMediator, list,
							new Color(color.intValue()));
				}
			}
			break;
		// A null value removes the watermark. Otherwise a Vector is built in a fixed order: kind
		// 2, os[0], a fixed font name, a fixed Color, TRUE, os[1], TRUE, os[2]. formatWatermark
		// reads it by position, so this order must stay.
		case 538: {
			if (value == null) {
				WPShapeUtil.removeWatermark(wordView, wordView.getDocument());
				break;
			}
			Object[] os = (Object[]) value;
			Vector<Object> vector = new Vector<>();
			vector.add(Integer.valueOf(2));
			vector.add(os[0]);
			vector.add("\u5b8b\u4f53");
			vector.add(new Color(-4144960));
			Boolean enabled = Boolean.TRUE;
			vector.add(enabled);
			vector.add(os[1]);
			vector.add(enabled);
			vector.add(os[2]);
			wordView.getActionManager().formatWatermark(wordView, vector);
			break;
		}
		// Cases 580 and 582 copy and cut through the action manager.
		case 580:
			wordView.getActionManager().editCopy(wordView);
			break;
		// Paste waits for the clipboard callback. Presentations paste through PGPaste and
		// everything else through editPaste; the picture flag is cleared in both cases afterwards.
		case 581:
			ClipboardHelper.prepare();
			ClipboardHelper.getPrimaryClip(new ClipboardHelper.ClipCallback() {

				@Override
				public void onComplete() {
					if (TextControl.isPresentationType(wordView.getComponentType())) {
						Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(wordView.getDocument());
						PGPaste.getPGPaste().paste(presentation);
					} else {
						wordView.getActionManager().editPaste(wordView, 0);
					}
					ClipboardHelper.pictureSelected = false;
				}
			});
			break;
		case 582:
			wordView.getActionManager().editCut(wordView);
			break;
		case 586:
			ChartControl.setRowOrColumn(true);
			break;
		// Opens table editing for the first selected object, which must hold an ApplicationChart,
		// selects item 0 of its chart and notifies listeners with event 147.
		case 588:
			if (wordView != null) {
				((WPEditActions) wordView.getActionManager()).showTableEdit(wordView,
						(SolidObject) shapeMediator.getSelectedObjects()[0]);
				((ApplicationChart) shapeMediator.getSelectedObjects()[0].getDataByPointer()).getVChart()
						.setSelectedItem(0, false);
				shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
						shapeMediator.getModel().getCurrentObjects(), false, 147));
			}
			break;
		case 589:
			ChartControl.setChartStyle((Integer) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 590:
			ChartControl.setChartColor((Integer) value);
			shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(),
					shapeMediator.getModel().getCurrentObjects(), false, 147));
			break;
		case 591:
			if (wordView.getDocument().isTrackRevisions()
					&& !TextControl.isTrackExempt(wordView.getDocument(), wordView.getCaret().getFocusOffset())) {
				if (wordView.getContext() != null) {
					Utils.showTrackReversionDialog(wordView, document, -1, 3);
				}
				break;
			}
			if (wordView != null) {
				wordView.getActionManager().mergeFTCell(wordView);
				YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
			}
			break;
		// An is[2] of 0 passes true to splitFTCell and any other value passes false; is[0] and
		// is[1] are the first two arguments. Host action 462 follows.
		case 593:
			if (wordView != null) {
				wordView.getActionManager().removeFTTable(wordView);
			}
			break;
		case 596: {
			int[] is = (int[]) value;
			if (is[2] == 0) {
				wordView.getActionManager().splitFTCell(wordView, is[0], is[1], true);
			} else {
				wordView.getActionManager().splitFTCell(wordView, is[0], is[1], false);
			}
			YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
			break;
		}
		case 610:
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.paraAlign_TextBox(list, mediator, 4);
				break;
			}
			((WPEditActions) wordView.getActionManager()).barAlignment(wordView, 4);
			break;
		case 614:
			wordView.requestFocus();
			wordView.showSoftInput();
			break;
		case 615:
			if (value instanceof Integer) {
				wordView.skipPaintScrollBar((Integer) value);
			}
			break;
		case 616:
			wordView.onOverScrollBy(0, 0);
			break;
		// Scrolls just enough to keep the caret above the given bottom, and does nothing while a
		// selection is active. Case 619 takes top and bottom from an int array.
		case 618: {
			if (wordView.isSelect()) {
				return;
			}
			int deltaDistance = computeScrollDelta((Integer) value);
			if (deltaDistance != 0) {
				wordView.smoothScrollBy(0, deltaDistance);
			}
			break;
		}
		case 619: {
			if (wordView.isSelect()) {
				return;
			}
			int[] area = (int[]) value;
			int deltaDistance = computeScrollOffset(area[0], area[1]);
			if (deltaDistance != 0) {
				wordView.smoothScrollBy(0, deltaDistance);
			}
			break;
		}
		// Scrolls so the caret top lands at the view top; a difference of 0 skips the call.
		case 620: {
			int deltaDistance = wordView.getCaret().getCaretMode() - wordView.getScrollY();
			if (deltaDistance != 0) {
				wordView.smoothScrollBy(0, deltaDistance);
			}
			break;
		}
		case 623: {
			int alignment = (Integer) value;
			if (list != null && list.length > 0 && !mediator.getView().isEditing()) {
				WPEditActions wpActions = (WPEditActions) wordView.getActionManager();
				WPEditActions.paraAlign_TextBox(list, mediator, alignment);
				break;
			}
			((WPEditActions) wordView.getActionManager()).barAlignment(wordView, alignment);
			break;
		}
		// With any selected object the anchor goes to the shapes. Otherwise 0, 1 and 2 set the
		// cell's vertical alignment, and other values do nothing.
		case 624: {
			int anchor = (Integer) value;
			if (list != null && list.length > 0) {
				shapeMediator.method_formatTextAnchorType(anchor);
				break;
			}
			if (anchor == 0) {
				((WPEditActions) wordView.getActionManager()).setCellTextVerAlignment(wordView, (byte) 0);
			} else if (anchor == 1) {
				((WPEditActions) wordView.getActionManager()).setCellTextVerAlignment(wordView, (byte) 1);
			} else if (anchor == 2) {
				((WPEditActions) wordView.getActionManager()).setCellTextVerAlignment(wordView, (byte) 2);
			}
			break;
		}
		case 629:
			wordView.switchView((Integer) value);
			break;
		case 679: {
			int order = (Integer) value;
			wordView.getActionManager().barZoomOrder(wordView, order);
			YozoApplication.getInstance().performActionFromApplication(13, null);
			break;
		}
		// null shows header and footer with 0, TRUE with 1 and FALSE with 2. Query 686 reads the
		// editArea property back, mapping 1 to TRUE and 2 to FALSE.
		case 686: {
			Boolean headerArea = (Boolean) value;
			if (headerArea == null) {
				wordView.getActionManager().viewPageHeaderAndFooter(wordView, 0);
				break;
			}
			wordView.getActionManager().viewPageHeaderAndFooter(wordView, headerArea.booleanValue() ? 1 : 2);
			break;
		}
		case 687:
			refreshStatus(1, null);
			break;
		case 688:
			wordView.getActionManager().barChangeFontSizeByList(wordView, (Boolean) value);
			YozoApplication.getInstance().performActionFromApplication(733, null);
			break;
		case 704:
			SheetOptions.setDoorsFullView((Boolean) value);
			wordView.repaint();
			break;
		// Stops a running fling so the view stays where it is.
		case 726: {
			OverScroller overScroller = wordView.getScroller();
			if (overScroller != null && !overScroller.isFinished()) {
				overScroller.abortAnimation();
			}
			break;
		}
		// The find handler is disposed first; then, for a WPDocument, the handle with the same id
		// 24 is removed from the document.
		case 743:
			((FindHandler) wordView.getDocument().getHandler(24)).dispose();
			if (wordView.getDocument() != null && wordView.getDocument() instanceof WPDocument) {
				((WPDocument) wordView.getDocument()).disposeFindHandle(24);
			}
			break;
		// Moves the caret to the data's start and calls unmarkOffset with its end.
		case 775:
			if (value != null && value instanceof WpCommentRevisionData) {
				WpCommentRevisionData mData = (WpCommentRevisionData) value;
				long mStartOffset = mData.mStart;
				long mEndOffset = mData.mEnd;
				wordView.getCaret().moveCaret(mStartOffset);
				wordView.getCaret().unmarkOffset(mEndOffset);
			}
			break;
		// Cases 791 and 792 set font effects 6 and 5 from a Boolean.
		case 791:
			((WPEditActions) wordView.getActionManager()).setFontEffect(wordView, 6, (Boolean) value);
			break;
		case 792:
			((WPEditActions) wordView.getActionManager()).setFontEffect(wordView, 5, (Boolean) value);
			break;
		case 793:
			setRevisionView((Integer) value);
			break;
		case 794:
			((WPEditActions) wordView.getActionManager()).setTableSurround(wordView, (Integer) value);
			break;
		// Adds the offset to the caret and scrolls smoothly so that offset's y, at the current
		// zoom and capped at the scroll range, reaches the view top. For example, y 400 at zoom 2
		// with scroll 300 scrolls by 500.
		case 829: {
			long offset = (Long) value;
			SelectionHandler caret = wordView.getCaret();
			caret.addOffset(offset);
			float targetY = Math.min(caret.getCaretLocation(offset, false, null).y * wordView.getZoom(),
					wordView.getScrollYRange());
			float currentY = wordView.getScrollY();
			wordView.smoothScrollBy(0, Math.round(targetY - currentY));
			break;
		}
		// The value is the caller's list for collectCatalog to fill.
		case 830:
			collectCatalog((List) value);
			break;
		// Fits the page width outside the fit-screen view. Query 834 gives the fit factor, floored
		// to a percentage (1.257 gives 125). When that differs from the current rounded
		// percentage, a zoom anchored at point (0, 0) runs through action 13.
		case 834:
			if (!wordView.isFitScreenView()) {
				float fitZoom = (Float) getActionValue(834);
				int currentZoom = Math.round(wordView.getZoom() * 100.0F);
				int targetZoom = (int) Math.floor(fitZoom * 100.0F);
				if (currentZoom != targetZoom) {
					wordView.setScalePointCenter(new PointF(0.0F, 0.0F));
					actionEvent(13, (float) targetZoom);
				}
			}
			break;
		// Marks comments as shown on the app, then inserts a comment over the start and end pair
		// of a long array, as start and length, or at the selection otherwise.
		case 838:
			MainApp.getInstance().mWpShowComment = true;
			if (value instanceof long[]) {
				long[] offset = (long[]) value;
				((WPEditActions) wordView.getActionManager()).insertComment(wordView, offset[0], offset[1] - offset[0]);
			} else {
				((WPEditActions) wordView.getActionManager()).insertComment(wordView);
			}
			break;
		// Replaces a comment's text. With a comment handler present, the object is stored on the
		// app, edited between its text object's initial caret position and end offset, reset, and
		// editing stops. When the object asks for a refresh, 200 ms later the stored object is
		// cleared and the host is told: phones get the full comment list through 781, other
		// devices the object through 780.
		case 841:
			if (value instanceof SolidObject) {
				final SolidObject solidObject = (SolidObject) value;
				WPEditActions commentEditAction = (WPEditActions) wordView.getActionManager();
				if (commentEditAction != null && solidObject != null
						&& (CommentHandler) wordView.getDocument().getHandler(3) != null) {
					MainApp.getInstance().mSolidObject = solidObject;
					wordView.getMediator().getView().beginEdit(solidObject);
					TextObject textObject = (TextObject) solidObject.getDataByPointer();
					long initPoint = textObject.getInitCaretPosition();
					long endPoint = textObject.getEndOffset();
					CommentEditor.replaceText(solidObject.getCommentContent(), wordView, true, true, initPoint, endPoint);
					solidObject.resetValue();
					wordView.getMediator().getView().stopEdit(solidObject);
					if (solidObject.isRefreshData()) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								MainApp.getInstance().mSolidObject = null;
								if (SystemConfig.PHONE) {
									List<SolidObject> sBeans = wordView.getCommentListData(-1L, -1L);
									YozoApplication.getInstance().performActionFromApplication(781,
											new Object[]{wordView, sBeans, solidObject});
								} else {
									YozoApplication.getInstance().performActionFromApplication(780, solidObject);
								}
							}
						}, 200L);
					}
				}
			}
			break;
		// Cases 842 and 843 open the comment list, all of it or for one object, only when the
		// mouse manager is a WpTouchMouseManager.
		case 842: {
			STWordMouseManager mouseManager = getWordView().getMouseManager();
			if (mouseManager != null && mouseManager instanceof WpTouchMouseManager) {
				((WpTouchMouseManager) mouseManager).showCommentList(true, -1L, -1L);
			}
			break;
		}
		case 843: {
			STWordMouseManager mouseManager = getWordView().getMouseManager();
			if (mouseManager != null && mouseManager instanceof WpTouchMouseManager && value instanceof SolidObject) {
				((WpTouchMouseManager) mouseManager).showCommentList((SolidObject) value);
			}
			break;
		}
		case 879:
			wordView.isFitScreenView();
			break;
		case 880:
			if (wordView.isFitScreenView()) {
				wordView.plus(3.0F);
			}
			break;
		case 885: {
			WPShapeMediator current = shapeMediator;
			break;
		}
		// Selects the text between the comment's stored start and end anchors, which the document
		// resolves to offsets.
		case 895:
			if (value instanceof SolidObject) {
				if (wordView != null) {
					SolidObject solidObject = (SolidObject) value;
					long startOffset = wordView.getDocument().getPosition(solidObject.getWpCommentStart());
					long endOffset = wordView.getDocument().getPosition(solidObject.getWpCommentEnd());
					wordView.select(startOffset, endOffset);
				}
			}
			break;
		// Saves a Float zoom into the stored FitScreenScale row with id 1 and reports it. A
		// missing row does nothing, and any exception is caught and ignored.
		case 901:
			if (value != null && value instanceof Float) {
				try {
					FitScreenScale scale = LitePal.find(FitScreenScale.class, 1L);
					if (scale != null) {
						ReportHelper.reportFitScale("" + (Float) value);
						scale.setZoom((Float) value);
						scale.save();
					}
				} catch (Exception e) {
				}
			}
			break;
		// Relayouts the fit-screen view while keeping the reading position. The model offset at
		// the current scroll is stored and the view moves to 0, 0; 10 ms later the root relayouts
		// and the view is flagged to reconfigure.
		case 904: {
			wordView.stopAbortAnimation();
			final FitScreenView readRoot = (FitScreenView) TextControl.getManager().getIRoot(getDocument(), 68);
			long topOffset = readRoot.offsetAtScrollY(wordView.getScrollY());
			wordView.getWordInfo().setPosition(topOffset);
			wordView.scrollTo(0, 0);
			wordView.postDelayed(new Runnable() {
				@Override
				public void run() {
					readRoot.relayout();
					wordView.setIsneedConfig(true);
				}
			}, 10L);
			break;
		}
		default:
			break;
		}

		// Reached by every case that breaks, including unknown codes; the early returns above skip
		// it.
		wordView.setAdjustVisible(true);
	}

	@Override
	public void release() {
	}

	/** Nothing of the editor state is kept per holder here (like release and setCheckEnabled). */
	@Override
	public void reset() {
	}

	@Override
	public Dimension getPreferredSize(SimpleTextView word) {
		// The size the editor's pictures are laid out in (PictureView.relayout): its view's size.
		return new Dimension(word.getWidth(), word.getHeight());
	}

	@Override
	public int getState() {
		return editorState;
	}

	/**
	 * The view and document are disposed before the static caches are cleared. Afterwards wordView
	 * and document are null, so this holder must not take further actions or queries.
	 */
	@Override
	public void dispose() {
		wordView.dispose();
		this.document.dispose();
		this.wordView = null;
		this.document = null;
		releaseResources();
		if (findOffsets != null) {
			findOffsets.clear();
			findOffsets = null;
		}
	}

	/**
	 * This holder has no first or next view. moveCaretInPeerView never reaches them, because
	 * isOpen returns true first.
	 */
	@Override
	public SimpleTextView getFirstWord() {
		return null;
	}

	@Override
	public SimpleTextView getLastWord() {
		return wordView;
	}

	@Override
	public void setCheckEnabled(boolean enabled) {
	}

	/**
	 * The type of the answer depends on the query code. Unknown codes, and query 523 without a
	 * page layout root, return null. Many codes share numbers with actionEvent cases and read back
	 * the state those cases set.
	 */
	@Override
	public Object getActionValue(int actionType, Object... values) {
		switch (actionType) {
		// Zoom as a rounded percentage; for example zoom 0.756 gives 76.
		case 13:
			return Math.round(wordView.getZoom() * 100.0F);
		// Number of rows spanned by the cell selection: the end row of the cell just before the
		// last range end, minus the start row of the first cell, plus one. For example rows 2 to 4
		// give 3. With no selected cells the result is 0.
		case 14: {
			long[] ranges = TableCellUtil.getSelectionRanges(wordView);
			Document2 doc = wordView.getDocument();
			Table table = TableCellUtil.getTable(doc, ranges[0], ranges[ranges.length - 1]);
			long start = ranges[0];
			long end = ranges[ranges.length - 1];
			TableCell cell = table.getCell(start, doc);
			TableCellUtil.updateCellSelection(wordView);
			TableCell lastCell = table.getCell(end - 1L, doc);
			table.getStartRow();
			table.getEndRow();
			if (TableCellUtil.getSelectedCount(wordView, (byte) 0) == 0) {
				return 0;
			}
			int startRow = cell.getRange().getStartRow();
			return (lastCell != null ? lastCell.getRange().getEndRow() : 0) - startRow + 1;
		}
		case 54:
			return DialogAction.getKindForLayout(MainApp.getInstance().getActiveMediator(), wordView.getCaret().getFocusOffset());
		case 55:
			return DialogAction.getColumnFormat(this);
		case 452:
			// the caret is in the text of a text box: the frame shows the text box's edit options
			return TextControl.isInTextBox(wordView.getCaret().getFocusOffset());
		case 578:
			// the selected object is a text box (IEventConstants.EVENT_OBJECT_SELECT_IS_TEXTBOX): it
			// holds text, so the frame shows the text box options instead of the shape options
			return SelectionOps.hasTextObject(wordView.getMediator().getSelectedObjectsAndComment(2));
		case 383:
			return ((WPEditActions) wordView.getActionManager()).getCellDefaultMargin(wordView);
		case 384: {
			ArrowStyle borders = TableBorderHelper.getBorders(wordView);
			if (borders.getCellColor() != null) {
				return borders.getCellColor();
			}
			return borders.getBorderColor();
		}
		// Same count for columns, using start and end columns; for example columns 1 to 2 give 2.
		case 19: {
			long[] ranges = TableCellUtil.getSelectionRanges(wordView);
			Document2 doc = wordView.getDocument();
			Table table = TableCellUtil.getTable(doc, ranges[0], ranges[ranges.length - 1]);
			long start = ranges[0];
			long end = ranges[ranges.length - 1];
			TableCell cell = table.getCell(start, doc);
			TableCell lastCell = table.getCell(end - 1L, doc);
			if (TableCellUtil.getSelectedCount(wordView, (byte) 0) == 0) {
				return 0;
			}
			int startColumn = cell.getRange().getStartColumn();
			return (lastCell != null ? lastCell.getRange().getEndColumn() : 0) - startColumn + 1;
		}
		// Caret handle bounds as fractions of the view size. left is the caret x minus the scroll
		// minus half the handle width, top is the caret top minus the scroll, and bottom adds the
		// caret and handle heights. For example, caret x 330 and a 60-wide handle in a 600-wide
		// view give left 0.5 and right 0.6. A RectF passed as the first value is filled and
		// returned instead of a new one.
		case 28: {
			RectF rect;
			if (values != null && values.length > 0) {
				rect = (RectF) values[0];
			} else {
				rect = new RectF();
			}
			SimpleTextCaret caret = (SimpleTextCaret) wordView.getCaret();
			float handleWidth = caret.getHandleDrawable().getIntrinsicWidth();
			float handleHeight = caret.getHandleDrawable().getIntrinsicHeight();
			rect.left = caret.getCaretX() - wordView.getScrollX() - handleWidth / 2.0F;
			float top = rect.top = caret.getCaretMode() - wordView.getScrollY();
			rect.right = rect.left + handleWidth;
			rect.bottom = top + caret.getCaretHeight() + handleHeight;
			float viewWidth = wordView.getWidth();
			float viewHeight = wordView.getHeight();
			rect.left /= viewWidth;
			rect.right /= viewWidth;
			rect.top /= viewHeight;
			rect.bottom /= viewHeight;
			return rect;
		}
		case 36:
			return CopyHelper2.hasClipContent(MainApp.getInstance().getContext(), 0);
		case 45:
			return DialogAction.getStyleDialogData(wordView);
		case 62: {
			Log.d("WordProcessor",
					"TODO: IEventConstants.EVENT_BULLET_NUMBER\uff1a\u65b0\u7248\u672c\u65b9\u6cd5\u5220\u9664\u4e86\uff0c\u8981\u91cd\u65b0\u5199\u76f8\u5173\u8bbe\u7f6e");
			ShapeObject[] shapes = ShapeHelper.expandObjects(shapeMediator.getSelectedObjects(2));
			return BulletHelper.getBullet(wordView, shapes);
		}
		case 64:
			return DialogAction.getCurrentStyleName(wordView);
		case 80:
			return DialogAction.getPageSizeAndMargins(wordView);
		case 142:
			return ((WPEditActions) wordView.getActionManager()).isAutoWrap(wordView);
		// Chart queries 163 to 191, 586, 589 and 590 read the values the actions of the same
		// number set.
		case 163:
			return new int[]{ChartControl.getChartType(), ChartControl.getChartSubType()};
		case 164:
			return ChartControl.isTitleVisible();
		case 165:
			return ChartControl.getTitleContent(0);
		case 166:
			return ChartControl.getTitleLocation(0);
		case 167:
			return ChartControl.isLegendVisible();
		case 168:
			return ChartControl.getLegendPos();
		case 169:
			return ChartControl.isAreaBorderVisible();
		case 170:
			return ChartControl.isChartDataLabelVisible();
		case 171:
			return ChartControl.getFontSize();
		case 172:
			return ChartControl.getFontName();
		case 173:
			return ChartControl.isTickMarkVisible(false);
		case 174:
			return ChartControl.getAxisLabelAngle(false);
		case 175:
			return ChartControl.isMajorGridLineVisible(false);
		case 176:
			return ChartControl.isMinorGridLineVisible(false);
		case 177:
			return ChartControl.isMajorTickVisible(false);
		case 178:
			return ChartControl.isMinorTickVisible(false);
		case 179:
			return ChartControl.isXTitleVisible();
		case 180:
			return ChartControl.getTitleContent(1);
		case 181:
			return ChartControl.isAxisVisible(false);
		case 182:
			return ChartControl.isTickMarkVisible(true);
		case 183:
			return ChartControl.getAxisLabelAngle(true);
		case 184:
			return ChartControl.isMajorGridLineVisible(true);
		case 185:
			return ChartControl.isMinorGridLineVisible(true);
		case 186:
			return ChartControl.isMajorTickVisible(true);
		case 187:
			return ChartControl.isMinorTickVisible(true);
		case 188:
			return ChartControl.isYTitleVisible();
		case 189:
			return ChartControl.getTitleContent(2);
		case 190:
			return ChartControl.isAxisVisible(true);
		case 191:
			return ChartControl.getChartBgColor();
		// TRUE only when shapes are selected, the first has no canvas, its text area index is 2 or
		// less, and no selected object is null, a connected line, or locked. A selection whose
		// first object has a canvas, organization or not, gives FALSE.
		case 192: {
			ShapeObject[] selectedObjects = shapeMediator.getSelectedObjects();
			if (selectedObjects == null || selectedObjects.length == 0) {
				return Boolean.FALSE;
			}
			CanvasObject object = null;
			if (selectedObjects != null && selectedObjects.length > 0 && selectedObjects[0] != null) {
				object = CanvasUtil.getCanvasOf(selectedObjects[0]);
			}
			boolean organization = object != null && object.isOrganization();
			if (object == null && !organization) {
				if (ElementFactory.getAreaIndex(TextControl.getObjectOffset(wordView, selectedObjects[0])) > 2) {
					return Boolean.FALSE;
				}
				for (int i = 0; i < selectedObjects.length; i++) {
					if (selectedObjects[i] == null) {
						return Boolean.FALSE;
					}
					if (ShapeAttributeUtils.isLineType(selectedObjects[i].getShapeType())
							&& ShapeHandleUtil.isConnected(selectedObjects[i])
							|| ShapeHandleUtil.isLocked(selectedObjects[i])) {
						return Boolean.FALSE;
					}
				}
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		case 193:
			return DialogAction.getLayoutTypeAndFlag(MainApp.getInstance().getActiveMediator());
		case 242:
			return ((WPEditActions) wordView.getActionManager()).getCellTextVerAlignment(wordView);
		case 244:
			return DialogAction.getPageNumberFormat(wordView);
		case 249:
			return ShapeFunctions.getCommonTextMargins(shapeMediator);
		// TRUE when no table is selected.
		case 263:
			return !TableCellUtil.isTableSelected(wordView);
		case 285:
			return new Object[]{EditorUtil.getFieldText(wordView.getDocument()), !EditorUtil.canEdit(wordView)};
		// Model y at the view's top (scroll divided by zoom), returned with the open file's path
		// and TRUE.
		case 357: {
			int modelY = (int) (wordView.getScrollY() / wordView.getZoom());
			wordView.viewToModel(0, modelY);
			String path = MainApp.getInstance().getOpenFile().getPath();
			return new Object[]{modelY, path, Boolean.TRUE};
		}
		case 487:
		case 488:
			return ((WPEditActions) wordView.getActionManager()).canAddNumberRestartMenu(wordView);
		case 498:
			return wordView.getDocument().getRevisionViewMode();
		case 499:
			return wordView.getDocument().isTrackRevisions();
		// Changes document state as a side effect: it turns revision tracking on with view mode 0
		// and restarts view events. It then collects the text of every revision on every page,
		// putting type 1 ranges into the first list and type 2 ranges into the second and skipping
		// other types.
		case 523: {
			Document2 doc = wordView.getDocument();
			doc.setTrackRevisions(true);
			doc.setRevisionViewMode(0);
			wordView.startViewEvent();
			PageLayoutView iRoot = (PageLayoutView) TextControl.getManager().getIRoot(doc, 10);
			if (iRoot != null) {
				int childCount = iRoot.getChildCount();
				ArrayList<String> insertions = new ArrayList<>();
				ArrayList<String> deletions = new ArrayList<>();
				for (int i = 0; i < childCount; i++) {
					List<RevisionState> revisions = iRoot.getPage(i).getPages();
					if (revisions != null) {
						for (int j = 0; j < revisions.size(); j++) {
							RevisionState revision = revisions.get(j);
							long startOffset = revision.getStartOffset(wordView.getDocument());
							long endOffset = revision.getEndOffset(wordView.getDocument());
							byte type = revision.getRevisionType();
							if (type == 1) {
								insertions.add(doc.getTextString(startOffset, endOffset - startOffset));
							} else if (type == 2) {
								deletions.add(doc.getTextString(startOffset, endOffset - startOffset));
							}
						}
					}
				}
				return new Object[]{insertions, deletions};
			}
			break;
		}
		case 534:
			return ((WPEditActions) wordView.getActionManager()).getHilightColor(this);
		// null when the watermark dialog data stays empty.
		case 539: {
			List list = new ArrayList<>();
			TextControl.getTextHelper().initWatermarkDlg(wordView, list);
			if (list.size() == 0) {
				return null;
			}
			return list;
		}
		case 541:
			wordView.getDocument();
			return wordView.getSelectedText();
		case 586:
			return ChartControl.isRow();
		case 589:
			return ChartControl.getChartStyleMenuId();
		case 590:
			return ChartControl.getChartColor();
		// TRUE when showing the caret between the two Integer bounds would need a scroll; fewer
		// than two values give FALSE.
		case 617:
			if (values != null && values.length > 1) {
				return computeScrollOffset(((Integer) values[0]).intValue(), ((Integer) values[1]).intValue()) == 0
						? false : true;
			}
			return Boolean.FALSE;
		case 630:
			return BorderUtil.getPageCount(wordView);
		// Counting queries first set whether header and footer are counted: true for 642 and 648,
		// false for 643 and 647, and the Boolean value for 650, false when absent. They then read
		// the statistics; the setting stays in the document afterwards.
		case 642:
			applyCharCountHeaderFooter(true);
			return DocumentStats.getCharCount(wordView);
		case 643:
			applyCharCountHeaderFooter(false);
			return DocumentStats.getCharCount(wordView);
		// Page index for the page number passed as a Number, or for -1 when none is passed.
		case 644:
			if (values != null && values.length > 0 && values[0] instanceof Number) {
				int page = ((Number) values[0]).intValue();
				return wordView.getPageIndex(page);
			}
			return wordView.getPageIndex(-1);
		case 645:
			return wordView.getPageIndexCenterPos();
		case 646:
			return BorderUtil.getPageCount(wordView);
		case 647:
			applyCharCountHeaderFooter(false);
			return DocumentStats.getCounts(wordView, 4).get(2);
		case 648:
			applyCharCountHeaderFooter(true);
			return DocumentStats.getCounts(wordView, 4).get(2);
		case 650:
			applyCharCountHeaderFooter(values != null && values.length > 0 && values[0] instanceof Boolean
					? ((Boolean) values[0]).booleanValue() : false);
			return DocumentStats.getStatistics(wordView);
		case 682:
			return wordView.getScrollInterface();
		case 686: {
			Integer property = (Integer) wordView.getProperty("editArea");
			if (property != null) {
				if (property.intValue() == 1) {
					return Boolean.TRUE;
				}
				if (property.intValue() == 2) {
					return Boolean.FALSE;
				}
			}
			return null;
		}
		case 687:
			return TextStyle.instance;
		// TRUE when the current zoom shows one column, or when there is no view.
		case 689:
			if (wordView != null) {
				return TextControl.getZoomManager().getCurrentViewZoomData(wordView).getColumnCount() > 1
						? false : true;
			}
			return Boolean.TRUE;
		// 0 with no active chart, 2 when its main, x or y title is being edited, and 1 otherwise.
		case 690: {
			VChart activeVChart = ChartCommage.getActiveVChart();
			if (activeVChart != null) {
				VTitle title = activeVChart.getTitle();
				VTitle xTitle = activeVChart.getXTitle();
				VTitle yTitle = activeVChart.getYTitle();
				if (title != null && title.isEditing()) {
					return 2;
				}
				if (xTitle != null && xTitle.isEditing()) {
					return 2;
				}
				if (yTitle != null && yTitle.isEditing()) {
					return 2;
				}
				return 1;
			}
			return 0;
		}
		// Queries 706 and 707 return the ruler model and panel from the view state's manager, or
		// null when either is missing.
		case 706: {
			WpViewModeHandler viewState = (WpViewModeHandler) wordView.getViewState();
			if (viewState != null) {
				RulerController range = viewState.obtainRSManager();
				if (range != null) {
					return range.getRulerModel();
				}
			}
			return null;
		}
		case 707: {
			WpViewModeHandler viewState = (WpViewModeHandler) wordView.getViewState();
			if (viewState != null) {
				RulerController range = viewState.obtainRSManager();
				if (range != null) {
					return range.getRulerPanel();
				}
			}
			return null;
		}
		// Renders page pageIndex into a thumbnail that fits a square of size pixels. scale is the
		// smaller of size/width and size/height, so a 600 x 800 page at size 200 gives 0.25 and a
		// 150 x 200 bitmap. Drawing holds the view buffer manager's lock, sets the no-thread image
		// flag false and turns the drawing cache on; both are restored in finally. Returns null
		// without a layout root or that page.
		case 732: {
			int pageIndex = (Integer) values[0];
			int size = (Integer) values[1];
			synchronized (wordView.getViewBufferManager()) {
				Object result = null;
				LayoutRoot iRoot = TextControl.getManager().getIRoot(wordView.getDocument(), 10);
				if (iRoot != null) {
					LayoutView page = ((PageLayoutView) iRoot).getPage(pageIndex);
					if (page != null) {
						boolean noThreadLoadImage = MainApp.getInstance().isNoThreadLoadImage();
						MainApp.getInstance().setNoThreadLoadImage(false);
						MainApp.setDrawingCache(true);
						try {
							float width = page.getWidth();
							float height = page.getHeight();
							float target = size;
							float scale = Math.min(target / width, target / height);
							int bitmapWidth = Math.round(width * scale);
							int bitmapHeight = Math.round(height * scale);
							float x = page.getX() * scale;
							float y = page.getY() * scale;
							int color = wordView.getResources().getColor(android.R.color.transparent);
							Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
							result = bitmap;
							Canvas canvas = new Canvas(bitmap);
							canvas.drawColor(color);
							GraphicsContext graphics = GraphicsContext.createGraphics(wordView.getContext(), canvas);
							graphics.setDeviceID(2);
							// The page is shifted by its own scaled position so it lands at the
							// bitmap's origin, and the shift is undone before dispose.
							graphics.translate(-x, -y);
							page.paint(canvas, graphics, null, 0.0F, 0.0F, scale);
							graphics.translate(x, y);
							graphics.dispose();
						} finally {
							MainApp.setDrawingCache(false);
							MainApp.getInstance().setNoThreadLoadImage(noThreadLoadImage);
						}
					}
				}
				return result;
			}
		}
		case 737:
			return FindAllHighlighter.getCurrentIndex();
		// Packs start, end and revision type into a long array for TrackRevisionUtil; null without
		// such data.
		case 774:
			if (values != null && values[0] != null && values[0] instanceof WpCommentRevisionData) {
				WpCommentRevisionData data = (WpCommentRevisionData) values[0];
				long[] ranges = new long[3];
				long start = ranges[0] = data.mStart;
				ranges[1] = data.mEnd;
				ranges[2] = data.mRevisionType;
				return TrackRevisionUtil.getRevisionInfo(ranges, start, wordView);
			}
			return null;
		case 795:
			return wordView.getDocument().getRevisionViewMode();
		case 833:
			return wordView.getCaret().getFocusOffset();
		// Fit factor: the view width divided by the page width in pixels, which is element 0 of
		// the page size array times Units.pixelsPerUnit. For example, 1080 px over a width of 600
		// at 1.8 px per unit gives 1.0.
		case 834: {
			float[] fs = DialogAction.getPageSizeAndMargins(wordView);
			return (wordView.getWidth() / (fs[0] * Units.pixelsPerUnit));
		}
		// Start and end offsets of a revision, or of a comment's anchors; {-1, -1} for anything
		// else.
		case 861:
			if (values[0] != null) {
				if (values[0] instanceof RevisionState) {
					RevisionState revision = (RevisionState) values[0];
					if (revision != null) {
						return new long[]{revision.getStartOffset(wordView.getDocument()),
								revision.getEndOffset(wordView.getDocument())};
					}
				}
				if (values[0] instanceof SolidObject) {
					SolidObject solidObject = (SolidObject) values[0];
					if (solidObject != null) {
						return new long[]{wordView.getDocument().getPosition(solidObject.getWpCommentStart()),
								wordView.getDocument().getPosition(solidObject.getWpCommentEnd())};
					}
				}
			}
			return new long[]{-1L, -1L};
		// Hit count from the stored pairs; query 72 gives the 1-based index of the selected hit,
		// or 0.
		case 71:
			if (findOffsets != null) {
				return findOffsets.size() / 2;
			}
			return 0;
		case 72:
			return getCurrentFindIndex();
		// TRUE when the caret is visible and has no selection array.
		case 73:
			if (wordView.getCaret() != null && wordView.getCaret().isVisible()) {
				if (wordView.getCaret().getSelectionArray() != null) {
					return Boolean.FALSE;
				}
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		case 74:
		case 75:
			return findActive;
		case 130:
		case 131:
		case 132:
		case 133:
		case 134:
			return ((WPEditActions) wordView.getActionManager()).getAutoFormatForFT(wordView);
		case 135:
			return ((WPEditActions) wordView.getActionManager()).isTitleRepeat(wordView);
		case 136:
			return ((WPEditActions) wordView.getActionManager()).isFTMoveByText(wordView);
		case 137:
			return ((WPEditActions) wordView.getActionManager()).isFTAllowLap(wordView);
		case 138:
			return ((WPEditActions) wordView.getActionManager()).getFTWrapLevel(wordView);
		case 139:
			return ((WPEditActions) wordView.getActionManager()).isFTWrapUpAndDown(wordView);
		case 140:
			return ((WPEditActions) wordView.getActionManager()).isHideFTTableBorder();
		case 146:
			return ((WPEditActions) wordView.getActionManager()).getTableBorder(wordView);
		case 147:
			return TableBorderHelper.getBorders(wordView);
		case 148:
			return TableCellUtil.getShading(wordView);
		case 149:
			return DialogAction.getDocumentState(MainApp.getInstance().getActiveMediator());
		// -1 in the edit view. In ink-mark mode the pen type, with 3 reported as 2; 3 when not
		// marking.
		case 268: {
			if (mainApp.isEditView()) {
				return -1;
			}
			GraphicsMediator mediator = getWordView().getMediator();
			if (mediator != null && mediator.getView() != null && mediator.getView().isInkMark()) {
				int markPenType = mediator.getMarkPenType();
				if (markPenType == 3) {
					return 2;
				}
				return markPenType;
			}
			return 3;
		}
		// RGB of the mark texture when it is a Color, red otherwise.
		case 269: {
			GraphicsMediator mediator = getWordView().getMediator();
			if (mediator != null) {
				Object markTexture = mediator.getMarkTexture();
				if (markTexture instanceof Color) {
					return ((Color) markTexture).getRGB();
				}
			}
			return Color.RED.getRGB();
		}
		case 270: {
			GraphicsMediator mediator = getWordView().getMediator();
			if (mediator != null) {
				return mediator.getMarkLineWidth();
			}
			return null;
		}
		case 271: {
			GraphicsMediator mediator = getWordView().getMediator();
			if (mediator != null) {
				return mediator.isMarkHide();
			}
			return Boolean.FALSE;
		}
		case 272: {
			GraphicsMediator mediator = getWordView().getMediator();
			if (mediator != null) {
				return mediator.getMarkRubberMode();
			}
			return Boolean.FALSE;
		}
		case 281:
			return wordView.getWriteFlag();
		case 282:
			return wordView.getHightColor();
		case 283:
			return wordView.getUnderlineType();
		case 453:
			return TableCellUtil.getTableIndex(wordView) < 0 ? false : true;
		case 454: {
			Document2 doc = wordView.getDocument();
			long[] ranges = TableCellUtil.getSelectionRanges(wordView);
			Table table = TableUtils.getCommonTable(doc, ranges);
			long offset = ranges[0];
			return TableSelectionHelper.isFirstRowBoundary(wordView, true, table, offset);
		}
		case 455: {
			Document2 doc = wordView.getDocument();
			long[] ranges = TableCellUtil.getSelectionRanges(wordView);
			return TableCellUtil.canSplit(doc, ranges[0], ranges[1]);
		}
		default:
			break;
		}
		// Reached by default and by query 523 without a layout root.
		return null;
	}

	/**
	 * Only the low 16 bits of what choose the case, through the cast to short. Cases 12 and 32
	 * take an extra argument from the high bits: for example, what = (3 << 16) | 12 asks for style
	 * name 3.
	 */
	@Override
	public Object getApplicationInfo(int what, Object params) {
		switch ((short) what) {
		case 0:
			return getLastWord();
		case 1:
			if (wordView.getViewType() == 25) {
				return null;
			}
			return getSecondaryView();
		// Null params asks the registry for the undo manager of the active view; any params return
		// this view's own manager.
		case 2:
			if (params == null) {
				SimpleTextView w = TextControl.getActiveView();
				return UndoManagerRegistry.instance.getUndoManager(w);
			}
			return getEditor().getUndoManager();
		// Returns this holder only for component type 1, or when the selection lies in a table
		// cell or table; null otherwise. The table check uses element 2 and element sa[0]*2+1 of
		// the selection array as bounds.
		case 4: {
			long[] selectionArray2 = wordView.getSelectionArray2();
			if (wordView.getComponentType() != 1 && !TableCellUtil.isInTableCell(wordView)
					&& !TableCellUtil.isInTable(wordView.getDocument(), selectionArray2[2],
							selectionArray2[(int) selectionArray2[0] * 2 + 1])) {
				return null;
			}
			return this;
		}
		case 15:
			return document.getSysSheet();
		// params is an array with a Point at index 1 and a path at index 2; the high bits of what
		// are passed as the last argument.
		case 32: {
			Object[] ob = (Object[]) params;
			Point p = (Point) ob[1];
			getEditor().insertPicOrVideo(p.x, p.y, (String) ob[2], what >> 16);
			return null;
		}
		case 11:
			return document.getAttributeStyleManager().getStyleNamesForHotkey();
		case 12:
			return document.getAttributeStyleManager().getStyleName(what >> 16);
		case 17:
			return this;
		case 18:
			return getEditorMediator();
		case 46:
			return getEditor().getDocument();
		case 47: {
			Document2 d = getEditor().getDocument();
			return TextControl.getManager().getEWord(d);
		}
		// Inserts the picture at the path given as params through the mediator; returns null when
		// there is no mediator, and this holder after inserting.
		case 48: {
			EditorController controller = getEditorMediator();
			if (controller == null) {
				return null;
			}
			controller.insertPicture((String) params);
			return this;
		}
		default:
			return null;
		}
	}

	@Override
	public SimpleTextView getEditor() {
		return wordView;
	}

	@Override
	public View getView() {
		return wordView;
	}

	@Override
	public SimpleTextView getNextWord() {
		return null;
	}

	public void onEditorFocusLost() {
	}

	/**
	 * Always true here, which makes moveCaretInPeerView return at once for this holder.
	 */
	@Override
	public boolean isOpen() {
		return true;
	}

	public void acceptAllChanges() {
		wordView.getActionManager().barAcceptAll(wordView);
	}

	public void acceptTrackChange() {
		wordView.getActionManager().barAcceptTrack(wordView);
	}

	/**
	 * With lists, handler 5 is fetched and lists are adjusted at level 2 when the active
	 * DoorsWorkbook's saver reports changes since open, and at level 0 otherwise. With fields,
	 * handler 4 updates the four listed field kinds, and when it reports a change the document is
	 * flagged to update its fields.
	 */
	protected void setupDocument(Document2 document) {
		if (FUtilities.hasList(document)) {
			document.getHandler(5);
			int level = 0;
			DoorsWorkbook wb = DoorsRegistry.getActive();
			if (wb != null) {
				RealTimeSaver rt = wb.getMainSave();
				if (rt != null && rt.isModifiedSinceOpen()) {
					level = 2;
				}
			}
			BNUtility.adjustList(document, level);
		}
		if (FUtilities.hasField(document) && ((FieldHandler) document.getHandler(4)).update(new int[]{76, 80, 75, 49})) {
			((WPDocument) document).setFieldNeedUpdate(true);
		}
	}

	/**
	 * Lays the view out twice: doLayout with the size and zero offsets, then the Android layout at
	 * the origin, so both the content and the view bounds take the new size.
	 */
	public void resizeEditor(int width, int height) {
		wordView.doLayout(width, height, 0, 0);
		wordView.layout(0, 0, width, height);
		onViewUpdated();
	}

	@Override
	public void resizeView(int width, int height) {
	}

	public Document2 getDocument() {
		return document;
	}

	@Override
	public boolean unselect() {
		return true;
	}

	public SimpleTextView getWordView() {
		return wordView;
	}

	/**
	 * Returns the view's mediator only when the document has both an aux and a sys sheet; null
	 * without a view or without those sheets. Cases 18 and 48 of getApplicationInfo use it.
	 */
	public EditorController getEditorMediator() {
		SimpleTextView view = this.wordView;
		if (view == null)
			return null;
		Document2 document = view.getDocument();
		if (document.getAuxSheet() != null && document.getSysSheet() != null) {
			return this.wordView.getMediator();
		}
		return null;
	}

	/**
	 * Catalog entry that reads id, length, level and offset from the paragraph each time they are
	 * asked for, so they follow later edits. text is the snapshot taken by collectCatalog.
	 */
	private static class CatalogItem implements IYozoApplication.WpCatalogDataInterface {
		private final Document2 document;
		private final Element2 paragraph;
		private final String text;
		/**
		 * The owner's collapsedParagraphs map, shared by every entry.
		 */
		private HashMap<Element2, Boolean> collapsedMap;

		private CatalogItem(Document2 document, Element2 paragraph, String text, HashMap<Element2, Boolean> collapsedMap) {
			this.document = document;
			this.paragraph = paragraph;
			this.text = text;
			this.collapsedMap = collapsedMap;
		}

		@Override
		public long getItemId() {
			return paragraph.getAddress(document);
		}

		@Override
		public long getLength() {
			return paragraph.getLength(document);
		}

		@Override
		public int getLevel() {
			return document.getAttributeStyleManager().getParaLevel(paragraph.getAttributes());
		}

		@Override
		public long getOffset() {
			return paragraph.getStartOffset(document);
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public boolean isCollapsed() {
			// A missing key means expanded.
			Boolean collapsed = collapsedMap.get(paragraph);
			return collapsed != null && collapsed;
		}

		@Override
		public void setCollapsed(boolean collapsed) {
			// Expanding removes the key instead of storing FALSE, so the map only ever holds
			// collapsed paragraphs.
			if (collapsed) {
				collapsedMap.put(paragraph, Boolean.TRUE);
			} else {
				collapsedMap.remove(paragraph);
			}
		}
	}

	/**
	 * Sends every document change and layout change into the owner's throttled refresh. endLayout,
	 * and layoutChanged for a section view, also post action 832 to the host immediately.
	 */
	private static class DocumentChangeListener implements DocumentListener, LayoutListener {

		/**
		 * Set by installDocumentListener before the listener is registered; every callback except
		 * beginLayout and endLayout dereferences it.
		 */
		private WordProcessor owner;

		@Override
		public void beginLayout(long start, long end) {
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			owner.scheduleRefresh();
		}

		/**
		 * Action 832 with null, where layoutChanged passes the section's page index.
		 */
		@Override
		public void endLayout() {
			YozoApplication.getInstance().performActionFromApplication(832, null);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			owner.scheduleRefresh();
		}

		@Override
		public void layoutChanged(LayoutEvent evt) {
			Object source = evt.getSource();
			if (source instanceof SectionView2) {
				SectionView2 v = (SectionView2) source;
				YozoApplication.getInstance().performActionFromApplication(832, v.getPageIndex());
			}
			owner.scheduleRefresh();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			owner.scheduleRefresh();
		}

		@Override
		public void updateStructure(DocumentEvent e) {
			owner.scheduleRefresh();
		}
	}

	/**
	 * Receives zoomRatio and the pending scroll change from action 13, before the view scrolls.
	 */
	public interface ZoomCallback {
		void onZoom(float scale, int offsetY);
	}
}
