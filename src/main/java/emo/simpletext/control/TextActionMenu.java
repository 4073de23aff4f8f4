/*
 * Runs the floating action popup of a text editor and the commands its rows and buttons trigger.
 * The editor may be a document, a spreadsheet cell or slide text, and the commands cover
 * clipboard, table, highlight, format painter, comment and hyperlink work. A touch reaches
 * onTouch, which records the event and arms the shared popup with a menu type. onCancel later
 * rebuilds that popup through initPopup and places it over the selection, over the painted
 * highlight rectangles, or at a stored tap point. Each command first closes any open popup through
 * onPress, then calls the editor's action manager, some on worker threads behind progress dialogs,
 * and many end by posting action 462 with a mode constant.
 */
package emo.simpletext.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.NumberPicker;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableElement;
import app.editor2.MouseHandler;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import app.solid.SolidLinkUtils;
import app.layout.BorderUtil;
import app.layout.PageViewFactory;
import app.layout.SimpleRootView;
import app.sheet.keys.CellLocator;
import app.util.DialogFactory;
import app.util.AwManager;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import emo.commonkit.LinkHelper;
import emo.commonkit.caption.HyperLink;
import com.android.java.awt.Rectangle;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.TranslateParam.DocType;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.report.ReportHelper;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import com.syrotro.talraVel.WPTalraVelHelper;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;

import emo.chart.control.ChartControl;
import emo.commonobj.ReferenceSpan;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.BasicRange;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.clipboard.ObjectClipboardMenu;
import emo.graphics.function.GraphicsMediator;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.pastelink.PGPaste;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.TextFocusUndo;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.BaseView;
import app.layout.LineLayoutView;
import emo.ss.beans.formulabar.AddressConvert;
import emo.ss.ctrl.SheetView;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.plugins.editor.control.SheetEditorControl;
import emo.system.link.ClipboardHelper;
import emo.table.model.TableRangeEditor;
import emo.wp.control.CommentEditor;
import emo.wp.control.EWord;
import emo.wp.control.EditorUtil;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.TextStyleControl;
import emo.wp.control.WPEditActions;
import emo.wp.control.WPHighlightControl;
import emo.wp.control.WpTouchMouseManager;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;

/**
 * One menu per SimpleTextView. As a MouseHandler it follows the touch cycle (press, touch,
 * release, cancel). It also handles clicks on its button views and taps on popup rows through the
 * two item listeners. lastMotionEvent, hyperlinkMode and popupLocation carry state from the touch
 * that arms the popup to the moment it is shown.
 */
public class TextActionMenu implements MouseHandler, View.OnClickListener, CopyPasteDialogVivo.OnItemClicksListener2, CopyPasteDialogVivo.OnItemClicksListener {
    /**
     * Mode values sent as the second element of action 462 payloads, and passed to
     * dispatchPopupEvent as the popup event type. They are plain mutable statics, so every menu
     * instance reads the same values.
     */
    public static int MODE_NORMAL = 1;
    public static int MODE_SELECT = 2;
    public static int MODE_EDIT = 3;
    public static int MODE_REVISION = 4;
    /**
     * Shared by all menus. insertComment holds it true for about 100 ms while a delayed comment
     * action is pending, and onCancel shows no popup while it is true.
     */
    public static boolean isPerformingAction = false;


    /**
     * onClick matches its view argument against these fields by identity. A view that matches none
     * of them runs no command, and the call only ends with setAdjustVisible.
     */
    private View keyboardButton;
    private View softInputButton;
    private View editButton;
    private View enterButton;
    private View cutButton, selectAllButton, selectButton;
    /**
     * Assigned in initPopup from the active mediator. The rotate and chart rows of both item
     * listeners call it, so those rows depend on initPopup having run at least once before.
     */
    private GraphicsMediator mediator;
    private View functionButton;
    //选取切换
    private View copyFormatButton;
    //翻译
    private View translateButton;
    //截图
    private View sizeButton;
    //高亮
    private View highlightButton;
    //清除表格内容
    private View highlightMenuButton;

    //删除表格
    private View deleteTableButton;
    //插入行
    private View insertRowButton;
    //插入列
    private View insertColumnButton;

    //插入行
    private View insertRowBelowButton;
    private View insertRowAboveButton;
    //插入列
    private View insertColumnLeftButton;
    private View insertColumnRightButton;

    //删除列
    private View deleteColumnButton;

    //删除列
    private View deleteColumnMenuButton;

    //删除行
    private View deleteRowButton;

    //删除行
    private View deleteRowMenuButton;

    //单元格合并
    private View mergeCellButton;


    //单元格拆分
    private View splitCellButton;
    //清除内容
    private View clearContentButton;
    //排序按钮
    private View sortAscButton;
    private View sortDescButton;
    //表格菜单
    private View tableMenuButton;

    //复制
    private View copyButton;
    //粘贴
    private View pasteButton;
    //格式笔
    private View brushButton;
    //应用格式刷
    private View brushCopyButton;
    //分享按钮
    private View shareButton;
    private View ruleBarButton;
    //打开链接
    private View openLinkButton;
    //编辑链接
    private View editLinkButton;
    //删除链接
    private View removeLinkButton;

    /**
     * Event stored by onTouch. Select and select-all replay it through dispatchPopupEvent, and
     * onCancel passes it to openWpHyperlink to test for a link under the touch. It is null after
     * the table menu button, because that path calls onTouch with a null event.
     */
    protected MotionEvent lastMotionEvent;

    /**
     * Menu type armed by the table menu button, so that the next onCancel builds the popup as the
     * table menu.
     */
    private static int DEFAULT_TABLE_MENU_TYPE = 6;

    /**
     * Older popup type. onRelease clears its show flag when it is set, and the select-mark branch
     * of onClick reads its type to decide whether to look for marker positions.
     */
    protected CopyPasteDialog copyPasteDialog;
    /**
     * Current popup. onTouch creates it when it is absent, while initPopup and showCellEditPopup
     * close the shared instance and replace this reference with a new one.
     */
    protected CopyPasteDialogVivo copyPasteDialogVivo;
    /**
     * A link tapped in a slide's text (PGDocumentView): the next popup is its hyperlink menu
     * (type 12), shown once at popupLocation, the tap point.
     */
    private boolean hyperlinkMode;
    /**
     * Screen point used for the next hyperlink popup. It is read only while hyperlinkMode is true.
     */
    private Point popupLocation;
    /** The tapped link the hyperlink menu is for. */
    private HyperLink hyperlink;

    /**
     * Owning editor. Every command and layout step dereferences it, so no method here may run
     * after dispose has set it to null.
     */
    protected SimpleTextView editor;
    protected int componentType;
    /**
     * True when the component type is one of the simple text types. When such an editor is not
     * editable, it gets no type 2 popup and no highlight popup whose box lies wholly off screen.
     */
    protected boolean isSpecialComponent;

    /**
     * Caches the component type and the simple-text test once. A later change of the editor's
     * component type is not seen by this menu.
     */
    public TextActionMenu(SimpleTextView editor) {
        this.editor = editor;
        componentType = editor.getComponentType();
        isSpecialComponent = TextControl.isSimpleTextType(componentType);
    }

    /**
     * Shows the popup around the union of the highlighter's painted rectangles. onCancel calls
     * this only when that list is non-empty, so rect is never null after the loop. The list is
     * cleared once merged, so a second call without new painting would find nothing to union.
     */
    private void showPopupAtHighlight() {
        Rectangle rect = null;
        // Fold all painted rectangles into one bounding box: the first is taken as it is and each
        // later one is unioned into it.
        for (Rectangle r : ((WPHighlightControl) editor.getHighlighter()).getPaintedRects()) {
            if (rect == null) {
                rect = r;
                continue;
            }
            rect = rect.union(r);
        }
        ((WPHighlightControl) editor.getHighlighter()).clearPaintedRects();
        float zoom = TextControl.getZoomManager().getCurrentViweZoom(editor);
        AbsoluteLayout container = editor;
        ViewParent parent = editor;

        // Walk up the view tree to the first SheetView or SlideEditView ancestor. If there is
        // neither, the editor itself stays the container, and its screen rectangle is also the
        // container rectangle.
        while (parent != null) {
            parent = parent.getParent();
            if (parent instanceof SheetView) {
                container = (SheetView) parent;
                break;
            } else if (parent instanceof SlideEditView) {
                container = (SlideEditView) parent;
                break;
            }
        }
        android.graphics.Rect containerRect = new android.graphics.Rect();
        container.getGlobalVisibleRect(containerRect);
        android.graphics.Rect editorRect = new android.graphics.Rect();
        editor.getGlobalVisibleRect(editorRect);

        if (editor.getTextObject() != null) {
            if (container instanceof EWord) {
                ShapeObject shape = editor.getTextObject().getSolidObject();
                BorderUtil.modelToView(shape.getObjectType() == 23
                        ? editor.getDocument().getPosition(shape.getWpCommentEnd())
                        : WPShapeUtil.getShapeOffset(editor.getDocument(), shape), false, new Rectangle(), editor);
            } else if (container instanceof SlideEditView) {
                // In a slide, the highlight box is moved by the editor's position within its
                // parent, and the container's screen rectangle becomes the origin, because the box
                // is now in container coordinates rather than editor coordinates.
                rect.x += editor.getX();
                rect.y += editor.getY();
                editorRect = containerRect;
            }
        }

        // Margin below the box: 26 dp converted to pixels is added to the bottom edge only, so the
        // popup anchors under the highlighted text rather than over it.
        int margin = 26;
        final int dp26 = Utils.dip2px(MainTool.getContext(), margin);
        android.graphics.Rect cr = new android.graphics.Rect();
        // Convert the box to screen coordinates by subtracting the editor's scroll and adding the
        // origin. For example rect.x 300, scrollX 100 and origin left 20 give cr.left 220, and a
        // width of 50 gives cr.right 270.
        cr.left = rect.x - editor.getScrollX() + editorRect.left;
        cr.top = rect.y - editor.getScrollY() + editorRect.top;
        cr.right = cr.left + rect.width;
        cr.bottom = cr.top + rect.height + dp26;

        // The box counts as off screen only when both of its edges lie past the same side of the
        // container, so a partly visible box still shows. Even a wholly hidden box blocks the
        // popup only for non-editable simple text editors.
        if (cr.left < containerRect.left && cr.right < containerRect.left
                || cr.left > containerRect.right && cr.right > containerRect.right
                || cr.top < containerRect.top && cr.bottom < containerRect.top
                || cr.top > containerRect.bottom && cr.bottom > containerRect.bottom) {
            // 选区不在可见范围内
            if (isSpecialComponent && !editor.isEditable()) {
                return;
            }
        }

        copyPasteDialogVivo.showbyRect(container, containerRect, cr, zoom);
    }

    /**
     * Rebuilds the popup for a menu type. It first reads whether the clipboard holds content for
     * this component and what kind of table selection exists. It then closes the shared instance,
     * creates a fresh one, fills it with the text and table rows, and registers this menu for both
     * item callbacks. It also stores the active mediator, which the shape rows need.
     */
    private void initPopup(int type) {
        mediator = MainApp.getInstance().getActiveMediator();
        boolean dataReady = CopyHelper2.hasClipContent(MainTool.getContext(), componentType);
        int index = TableCellUtil.getSelectionType(editor, (byte) 0);
        CopyPasteDialogVivo.closeCopyPasteInstance();
        copyPasteDialogVivo = CopyPasteDialogVivo.getCreateInstance(MainTool.getContext());
        copyPasteDialogVivo.initDataTextTable(type, index, dataReady, mediator);
        copyPasteDialogVivo.setOnItemClicksListener(this);
        copyPasteDialogVivo.setOnItemClicksListener2(this);
    }

    /**
     * Removes the table at the selection, refreshes the active sheet view when there is one, and
     * posts action 462 with the normal mode.
     */
    private void deleteTable() {
        editor.getActionManager().removeFTTable(editor);
        SheetView sv = MainApp.getInstance().getActiveTable();
        if (sv != null) {
            sv.requestRefresh();
        }
        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
    }

    /**
     * Inserts a row below when the selection maps to element ranges of a table. A null range array
     * means no usable table selection, and then nothing happens. With 200 or more ranges error
     * w11073 is shown instead: 199 ranges insert, 200 do not. After an insert the table state is
     * updated.
     */
    private void insertRow() {
        long[] range = TableCellUtil.getSelectionRanges(editor);
        Table ft = TableCellUtil.getTable(editor.getDocument(), range[0], range[range.length - 1]);
        int[][] cra = TableRangeEditor.buildElementRanges(editor.getDocument(), ft, range);
        if (cra == null) {
            return;
        }

        int num = cra.length;
        if (num >= 200) {
            AwManager.showErrorKey("w11073");
        } else {
            editor.getActionManager().insertFTRow(editor, true);
            editor.getFTState().update();
        }
    }

    /**
     * True when the word processor's current highlight colour equals 16777215. The highlight
     * commands use this both to choose between applying and removing highlight and to pick which
     * feature name to report. The editor must be an EWord with a WPEditActions manager, or the
     * casts fail.
     */
    private boolean isHighlightCleared() {
        WPEditActions actionManager = (WPEditActions) editor.getActionManager();
        return actionManager.getHilightColor(((EWord) editor).getWordProcessor()) == 16777215;
    }

    private void showKeyboard() {
        editor.showSoftInput();
    }

    /**
     * Applies the stored format-painter attributes to the editor's selection. App type 2 paints
     * the text of the presentation document and wraps the change in one compound undo step. Other
     * app types paste the format either onto selected shapes or onto the text selection. The
     * method is static so that the item listeners and the brush-copy button can share it.
     */
    public static void applyFormatPainter(SimpleTextView editor) {
        if(MainApp.getInstance().getAppType() == 2) {
            WPDocument document = (WPDocument)editor.getDocument();
            Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(document);

            // View events stay off until startViewEvent runs. The compound edit opened here is
            // closed by fireUndoableEditUpdate, so the painter counts as one undo step.
            editor.stopViewEvent();
            editor.fireActiveCompoundEdit(TextFocusUndo.getInstance(editor));

            // arr[0] holds the range count, and range i spans arr[2i+2] to arr[2i+3]. For {2, x,
            // 5, 9, 20, 25} the loop paints 5 to 9 and then 20 to 25, reading the attribute sets
            // afresh for each range.
            long[] arr = editor.getSelectionArray();
            if(arr != null && arr[0] > 1) {
               for(int i = 0; i < arr[0]; i++) {
                   ESimpleAttributeSet[][] attributeSets = TextStyleControl.getAttributeSets();

                   PModelUtil.setDocFormatPainter(editor, attributeSets, arr[i * 2 + 2], arr[i * 2 + 3]);
               }

               editor.startViewEvent();
               editor.fireUndoableEditUpdate("应用文本样式");
            } else {
                long start = editor.getSelectionStart();
                long end = editor.getSelectionEnd();

                // A collapsed selection grows to the surrounding word boundaries. A caret at 10
                // inside a word spanning 8 to 14 paints 8 to 14.
                if(start == end) {
                    start = PgTextUtils.previousWordBoundary(editor.getDocument(), start);
                    end = PgTextUtils.nextWordBoundary(editor.getDocument(),end);
                }

                // When the range is still collapsed and the area starting at start holds exactly
                // one position, end is widened by one so that this single position is painted.
                if (start == end &&
                        document.getAreaStartOffset(start) == start &&
                        document.getAreaEndOffset(start) == start + 1) {
                    end++;
                }
                if (start == end) { // 还是空
                    // As a last step, a caret inside a table cell takes the whole cell range.
                    // Outside a table, or where no cell is found, the range stays empty and is
                    // passed on as it is.
                    Table ft = TableUtils.findTableAt(start, document);
                    if (ft != null) {
                        TableElement tru = ft.getCell(start, document);
                        if (tru != null) {
                            start = tru.getStartOffset();
                            end = tru.getEndOffset();
                        }
                    }
                }

                ESimpleAttributeSet[][] attributeSets = TextStyleControl.getAttributeSets();
                PModelUtil.setDocFormatPainter(editor, attributeSets, start, end);

                editor.startViewEvent();
                editor.fireUndoableEditUpdate("应用文本样式");
                // After painting, the slide editor background is refreshed, but only when the
                // presentation, its mediator and that mediator's view all exist.
                if(presentation != null && presentation.getMediator() != null && presentation.getMediator().getView() != null) {
                    presentation.getMediator().getView().changeEditorBackground();
                }
            }
        } else {
            // This path brackets the change with stopViewEvent and startViewEvent, but opens no
            // compound edit, so undo grouping is left to the paste calls.
            editor.stopViewEvent();
            boolean pasteFormat = true;

            EditorController editorController = editor.getMediator();
            ShapeObject[] shapeObjects = editorController == null ? null : editorController.getSelectedObjects();
            // Shapes receive the format when shapes are selected and the view is not editing text,
            // or when exactly one selected shape is linked. Otherwise the attributes go to every
            // range of the text selection.
            if (shapeObjects != null && (!editorController.getView().isEditing() ||
                    (shapeObjects.length == 1 && LinkHelper.isLinked(shapeObjects[0])))) {
                editorController.pasteFormatInfo();
            } else {
                SelectionOps.pasteAttributes(editor, editor.getSelectionArray(), pasteFormat);
            }
            editor.startViewEvent();
        }
    }

    /**
     * Shows a dialog with row and column pickers, each limited to 1–10 and starting at 1. OK
     * splits the current cell into the chosen counts, and cancel leaves the table unchanged.
     */
    public void showSplitCellDialog() {
        final View dialogView = View.inflate(editor.getContext(), R.layout.split_cell_row_column, null);
        final NumberPicker numberPickerRow = (NumberPicker) dialogView.findViewById(R.id.numberPickerRow);
        final NumberPicker numberPickerColumn = (NumberPicker) dialogView.findViewById(R.id.numberPickerColumn);
        numberPickerRow.setMinValue(1);
        numberPickerRow.setMaxValue(10);
        numberPickerRow.setValue(1);
        numberPickerColumn.setMinValue(1);
        numberPickerColumn.setMaxValue(10);
        numberPickerColumn.setValue(1);
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectRowIndex = numberPickerRow.getValue();
                int selectColumnIndex = numberPickerColumn.getValue();
                editor.getActionManager().splitFTCell(editor, selectRowIndex, selectColumnIndex, false);
            }
        };
        new android.app.AlertDialog.Builder(editor.getContext())
                .setTitle("拆分单元格")
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Closes both the old and the new popup singletons. Every command entry point calls this
     * first, so no popup stays over a document that has just changed.
     */
    @Override
    public void onPress() {
        CopyPasteDialog.closeCopyPasteInstance();
        CopyPasteDialogVivo.closeCopyPasteInstance();
    }

    @Override
    public void onRelease() {
        // A release disarms only the older dialog type; the current popup keeps the flag set by
        // onTouch until onCancel consumes it.
        if (copyPasteDialog != null) {
            copyPasteDialog.setIsneedshow(false);
        }
    }

    /**
     * Shows the popup that onTouch armed. Nothing is shown when nothing is armed, during find, in
     * sign view, on a fast repeat click, while a comment action is pending, while a common window
     * is open, or in the talraVel mode. Past those checks the armed flag is cleared before layout,
     * so a layout step that bails out also leaves the popup disarmed.
     */
    @Override
    public void onCancel() {
        if (copyPasteDialogVivo == null || !copyPasteDialogVivo.isIsneedshow()) {
            return;
        }
        if (editor instanceof EWord && ((EWord) editor).getIsFindSearch()) {
            return;
        }
        if (MainApp.getInstance().isSignView()) {
            return;
        }
        if (Utils.isFastClick()) {
            return;
        }
        if (isPerformingAction) {
            return;
        }
        if (MainApp.getInstance().isCommonWindowShow()) {
            return;
        }
        if (WPTalraVelHelper.isInTalraVelMode) {
            return;
        }
        copyPasteDialogVivo.setIsneedshow(false);
        Log.i("CopyPasteDialog", "showPopupWindow");
        // Rebuild using the armed type. The argument is read from the old instance before
        // initPopup closes it and installs a new one.
        initPopup(copyPasteDialogVivo.getType());
        // The hyperlink menu of a tapped link shows at the tap, marked as a hyperlink dialog as
        // the sheet's hyperlink menu is (SheetTouchController.showHyperlinkDialog).
        if (hyperlinkMode && popupLocation != null) {
            // Hyperlink mode is one-shot: it is cleared here, so the next popup is placed by
            // selection again unless setHyperlinkMode is called anew.
            hyperlinkMode = false;
            copyPasteDialogVivo.setHyperLinkDialog(true);
            copyPasteDialogVivo.show(editor, popupLocation.x, popupLocation.y);
            return;
        }
        // Painted highlight rectangles take precedence over placement by caret or selection.
        if (((WPHighlightControl) editor.getHighlighter()).getPaintedRects().size() != 0) {
            showPopupAtHighlight();
            return;
        }
        // Type 2 menus are never shown for simple text editors that are not editable.
        if (copyPasteDialogVivo.getType() == 2 && isSpecialComponent && !editor.isEditable()) {
            return;
        }
        AbsoluteLayout container = editor;
        ViewParent parent = editor;

        while (parent != null) {
            parent = parent.getParent();
            if (parent instanceof SheetView) {
                container = (SheetView) parent;
                break;
            } else if (parent instanceof SlideEditView) {
                container = (SlideEditView) parent;
                break;
            }
        }
        // When the touch hits a hyperlink, the popup is placed at the link offset, given as a
        // one-range collapsed selection laid out like getSelectionArray2 output. Index 1 is not
        // read by the code below.
        boolean openWpHyperlink = editor.getActionManager().openWpHyperlink(editor, lastMotionEvent);
        long[] selection;
        if (openWpHyperlink) {
            selection = new long[]{1L, 0L, ((WPEditActions) editor.getActionManager()).getOffset(),
                    ((WPEditActions) editor.getActionManager()).getOffset()};
        } else {
            selection = editor.getSelectionArray2();
        }
        if (selection == null) {
            return;
        }

        // Fold all ranges into one span. With selection[0] = 2 the count is 6, so the loop reads
        // indices 3 to 5 after index 2, and start and end become the smallest and largest of those
        // four offsets.
        int count = (int) (selection[0] + 1) * 2;
        long start = selection[2];
        long end = selection[2];
        for (int i = 3; i < count; i++) {
            start = Math.min(start, selection[i]);
            end = Math.max(end, selection[i]);
        }
        float zoom = TextControl.getZoomManager().getCurrentViweZoom(editor);
        Rect containerRect = new Rect();
        container.getGlobalVisibleRect(containerRect);
        Rect editorRect = new Rect();
        editor.getGlobalVisibleRect(editorRect);

        // 文本框内的文字需加上文本框根视图的位置
        TextObjectEditor textObject = editor.getTextObject();
        // Text inside a text box of a word editor is moved by the box root's position within the
        // component. In every other case the shift stays zero.
        float autoScrollX = 0.0F;
        float autoScrollY = 0.0F;
        if (textObject != null && container instanceof EWord) {
            SimpleRootView view = ((TextObject) editor.getTextObject()).getSimpleRoot();
            FloatRectangle pos = PageViewFactory.createRect();
            BorderUtil.getViewInComponent(view, pos);
            autoScrollX = pos.getX();
            autoScrollY = pos.getY();
        }

        // start_rc is built only for a non-empty span. For a caret, it is copied from end_rc
        // further down.
        Rectangle start_rc = null;
        if (start != end) {
            BaseView startView = BorderUtil.findView(editor, start, false);
            if (startView == null) {
                return;
            }
            // Height at the start: the line span less twice the start location along axis 1. A
            // span of 40 with a location of 5 gives 30.
            int h = (int) (startView.getLayoutSpan((byte) 1)
                    - startView.getLayoutLocation((byte) 1)
                    - startView.getLayoutLocation((byte) 1));
            FloatRectangle r = startView.modelToView(start, false, PageViewFactory.createRect());
            // modelToView returns coordinates inside startView; adding each ancestor's x and y
            // lifts them to the root's coordinates.
            for (LayoutView v = startView.getParent(); v != null; v = v.getParent()) {
                if (r != null) {
                    r.x += v.getX();
                    r.y += v.getY();
                }
            }
            r.x += autoScrollX;
            r.y += autoScrollY;
            // Scale layout units to pixels by the current zoom: x 100 at zoom 1.5 becomes 150. The
            // height uses h rather than the rectangle's own height.
            start_rc = new Rectangle((int) (r.getX() * zoom), (int) (r.getY() * zoom), (int) (r.getWidth() * zoom), (int) (h * zoom));
        }

        boolean selecting = editor.getCaret().isSelecting();
        // A non-empty span always counts as selecting, so findView treats the end offset as a
        // selection end even when the caret is not currently dragging.
        if (start != end) {
            selecting = true;
        }
        BaseView endView;
        // Cell editors inside a spreadsheet locate the view in their cell text views, all other editors
        // in their pages; BorderUtil walks either tree from the editor's root.
        if (editor instanceof SheetEditorControl) {
            endView = BorderUtil.findView((SheetEditorControl) editor, end, selecting);
        } else {
            endView = BorderUtil.findView(editor, end, selecting);
        }
        if (endView == null) {
            return;
        }
        // At the end, the full layout span is the height, without the location subtraction used at
        // the start.
        int h = (int) endView.getLayoutSpan((byte) 1);
        FloatRectangle r = endView.modelToView(end, true, PageViewFactory.createRect());
        for (LayoutView v = endView.getParent(); v != null; v = v.getParent()) {
            if (r != null) {
                r.x += v.getX();
                r.y += v.getY();
            }
        }
        r.x += autoScrollX;
        r.y += autoScrollY;
        Rectangle end_rc = new Rectangle((int) (r.getX() * zoom), (int) (r.getY() * zoom), (int) (r.getWidth() * zoom), (int) (h * zoom));

        if (start == end) start_rc = end_rc;

        // The popup box covers both ends: left and top come from the smaller coordinates, while
        // the width and extra height come from their differences. Start (100,200) and end (40,260)
        // with end height 20, no scroll and origin 0 give left 40, top 200, right 100 and bottom
        // 280.
        Rect cr = new Rect();
        cr.left = Math.min(start_rc.x, end_rc.x) - editor.getScrollX() + editorRect.left;
        cr.top = Math.min(start_rc.y, end_rc.y) - editor.getScrollY() + editorRect.top;
        cr.right = cr.left + Math.abs(start_rc.x - end_rc.x);
        cr.bottom = cr.top + end_rc.height + Math.abs(start_rc.y - end_rc.y);
        // A zero-height box, with both ends on one row and an end height of 0, takes the start
        // height instead.
        if (cr.bottom == cr.top) {
            cr.bottom = cr.top + start_rc.height;
        }
        copyPasteDialogVivo.showbyRect(container, containerRect, cr, zoom);
        // Cleared again after showing, so that one arming cannot show the popup twice.
        copyPasteDialogVivo.setIsneedshow(false);
    }

    /**
     * Stores the screen point at which the next hyperlink popup appears. onCancel reads it only
     * while hyperlink mode is on.
     */
    public void setLocation(Point location) {
        popupLocation = location;
    }

    /**
     * Turns the one-shot hyperlink placement on or off. onCancel clears it once it has shown the
     * hyperlink popup.
     */
    public void setHyperlinkMode(boolean mode) {
        hyperlinkMode = mode;
    }

    /**
     * Keeps the tapped link that the hyperlink popup is for.
     */
    public void setHyperlink(HyperLink link) {
        hyperlink = link;
    }

    /**
     * Arms the popup for a later onCancel. The touch is ignored while ink marking or the write
     * flag is active. The event is stored, the dialog is created when absent, and the show flag
     * and type are set; nothing is shown here.
     */
    @Override
    public void onTouch(MotionEvent e, int type) {
        if (editor.isInkMark() || editor.isWriteFlag()) {
            return;
        }
        lastMotionEvent = e;
        if (copyPasteDialogVivo == null) {
            copyPasteDialogVivo = CopyPasteDialogVivo.getCreateInstance(MainTool.getContext());
        }
        copyPasteDialogVivo.setIsneedshow(true);
        copyPasteDialogVivo.setType(type);
        editor.repaint();
    }

    @Override
    public void onMove(MotionEvent e) {
    }

    /**
     * Visible only when a current popup exists and reports that it is showing. The older dialog
     * type is not consulted.
     */
    @Override
    public boolean isVisible() {
        return copyPasteDialogVivo != null && copyPasteDialogVivo.isShowing();
    }

    /**
     * Drops the editor reference. After this, every command and layout method would dereference
     * null, so callers must stop using the menu.
     */
    @Override
    public void dispose() {
        editor = null;
    }

    /**
     * Inserts a newline at the selection. In app type 0 with a cell editor, the active sheet view
     * is refreshed so the edited cell redraws.
     */
    public void insertLineBreak() {
        SelectionOps.insertText("\n", editor, true, true);
        if (MainApp.getInstance().getAppType() == 0) {
            if (editor instanceof SheetEditorControl) {
                SheetView activeTable = MainApp.getInstance().getActiveTable();
                if (activeTable != null) {
                    activeTable.requestRefresh();
                }
            }
        }
    }

    /**
     * Clears the content of the selected table cells, refreshes the active sheet view when there
     * is one, and updates the table state.
     */
    public void clearTableContent() {
        editor.getActionManager().editClearTableContent(editor);
        SheetView activeTable = MainApp.getInstance().getActiveTable();
        if (activeTable != null) {
            activeTable.requestRefresh();
        }
        editor.getFTState().update();
    }

    /**
     * App type 1: a non-editable simple text editor first fires action 728, then fires 838 after
     * 100 ms, holding isPerformingAction meanwhile so that onCancel stays quiet. An editable
     * editor fires 838 at once. App type 2 opens the comment pane of the presentation view when it
     * exists.
     */
    public void insertComment() {
        if (MainApp.getInstance().getAppType() == 1) {
            if (TextControl.isSimpleTextType(editor.getComponentType()) && !editor.isEditable()) {
                YozoApplication.getInstance().performActionFromApplication(728, null);
                isPerformingAction = true;
                editor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        YozoApplication.getInstance().performActionEvent(838, null);
                        isPerformingAction = false;
                    }
                }, 100);
            } else {
                YozoApplication.getInstance().performActionEvent(838, null);
            }
        }
        if (MainApp.getInstance().getAppType() == 2) {
            PresentationView presentationView = MainApp.getInstance().getPresentationView();
            if (presentationView != null) {
                presentationView.getManager().showComment(0);
            }
        }
    }

    /**
     * Reports the copy, shows a progress dialog and runs editCopy on a new thread. The two posts
     * bring back to the UI thread, in this order, the dialog dismissal and action 746 with the
     * copied message.
     */
    public void copy() {
        ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.COPY.getName(), ReportHelper.currentDocType());
        ProgressDialogUtil.Instance().showDialog(MainTool.getContext(), "");
        new Thread() {
            @Override
            public void run() {
                editor.getActionManager().editCopy(editor);

                editor.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.Instance().dismissDlg();
                    }
                });

                editor.post(new Runnable() {
                    @Override
                    public void run() {
                        YozoApplication.getInstance().performActionFromApplication(746, MainApp.getResourceString(R.string.yozo_txt_text_copied));
                    }
                });
            }
        }.start();
    }

    /**
     * Cuts through an AsyncTask. The waiting indicator is chosen on the UI thread before the work,
     * and the cut runs in the background.
     */
    public void cut() {
        new AsyncTask<Void, Void, Void>() {

            private boolean revisionWaiting;

            @Override
            protected Void doInBackground(Void... params) {
                // Exceptions are printed and swallowed, so onPostExecute still runs and still
                // removes the dialog and refreshes the sheet.
                try {
                    editor.getActionManager().editCut(editor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // When the revision waiting indicator is shown, no progress dialog is opened.
                // onPostExecute then dismisses nothing, because it dismisses only the dialog
                // opened here.
                revisionWaiting = ProgressDialogUtil.Instance().showRevisionWaiting(editor);
                if (!revisionWaiting) {
                    ProgressDialogUtil.Instance().showDialog(editor.getContext(), "");
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!revisionWaiting) {
                    editor.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.Instance().dismissDlg();
                        }
                    });
                }
                SheetView activeTable = MainApp.getInstance().getActiveTable();
                if (activeTable != null) {
                    activeTable.requestRefresh();
                }
            }
        }.execute();
    }

    /**
     * Clears the selected content and posts action 462 with the normal mode.
     */
    public void deleteContent() {
        editor.getActionManager().editClearContent(editor);
        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
    }

    /**
     * With revision tracking on and the table not editable at the caret, the tracked-revision
     * dialog is shown with kind 2 instead of deleting (deleteRow passes 1, mergeCells 3). Either
     * way, the table state update and action 462 follow.
     */
    public void deleteColumn() {
        Document2 document = editor.getDocument();
        if (editor.getDocument().isTrackRevisions() && !TextControl.canEditTable(document, editor.getCaret().getFocusOffset())) {
            if (editor.getContext() != null) {
                Utils.showTrackReversionDialog(editor, editor.getDocument(), -1, 2);
            }
        } else {
            editor.getActionManager().removeFTColumn(editor);
        }

        editor.getFTState().update();
        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
    }

    public void deleteRow() {
        Document2 document = editor.getDocument();
        if (editor.getDocument().isTrackRevisions() && !TextControl.canEditTable(document, editor.getCaret().getFocusOffset())) {
            if (editor.getContext() != null) {
                Utils.showTrackReversionDialog(editor, editor.getDocument(), -1, 1);
            }
        } else {
            editor.getActionManager().removeFTRow(editor);
        }

        editor.getFTState().update();
        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
    }

    /**
     * Dispatches button clicks by view identity. It does nothing when the editor can't be edited,
     * otherwise it closes the popup first. Every branch that does not return early ends with
     * setAdjustVisible(true).
     */
    @Override
    public void onClick(View v) {
        if (!EditorUtil.canEdit(editor)) {
            return;
        }
        onPress();
        if (v == copyFormatButton) {
            // Toggles a selection marker in the selected text. The marker strings are localized
            // resources, so matching depends on the current locale. An empty or null selection
            // does nothing.
            long end = editor.getCaret().getFocusOffset();
            String selectStr = editor.getSelectedText();
            String selectedStr = editor.getResources().getString(R.string.yozo_ui_str_wp_select); // 已选取
            String notSelectedStr = editor.getResources().getString(R.string.yozo_ui_str_wp_not_select);// 未选取
            String selectWDStr = editor.getResources().getString(R.string.yozo_ui_str_wp_select_wd);
            String notSelectWDStr = editor.getResources().getString(R.string.yozo_ui_str_wp_not_select_wd);
            String selectWDStr2 = editor.getResources().getString(R.string.yozo_ui_str_wp_select_wd2);
            String notSelectWDStr2 = editor.getResources().getString(R.string.yozo_ui_str_wp_not_select_wd2);
            String notSelectShapeStr = editor.getResources().getString(R.string.yozo_ui_str_wp_not_select_shape);

            if (selectStr == null || "".equals(selectStr)) {
                return;
            }

            if (copyPasteDialog.getType() == MODE_SELECT) {
                int selectedStrIndex = selectStr.indexOf(selectedStr);
                int notSelectStrIndex = selectStr.indexOf(notSelectedStr);
                int selectWDStrIndex = selectStr.indexOf(selectWDStr);
                int notSelectWDStrIndex = selectStr.indexOf(notSelectWDStr);
                int selectWDStrIndex2 = selectStr.indexOf(selectWDStr2);
                int notSelectWDStrIndex2 = selectStr.indexOf(notSelectWDStr2);
                int notSelectShapeIndex = selectStr.indexOf(notSelectShapeStr);
                final int[] indexArr = {selectedStrIndex, notSelectStrIndex, selectWDStrIndex, notSelectWDStrIndex, selectWDStrIndex2, notSelectWDStrIndex2, notSelectShapeIndex};
                end = editor.getSelectionEnd();
                // For each marker found after position 0, the candidate is the selection start
                // plus its index, and the smallest candidate not past end is kept. Start 50, end
                // 80 and markers at 12 and 20 give end 62. An index of 0 is skipped just like -1.
                for (int i = 0; i < indexArr.length; i++) {
                    long tempn = editor.getSelectionStart() + indexArr[i];
                    if (indexArr[i] > 0 && tempn <= end) {
                        end = tempn;
                    }
                }
            }

            if (selectStr.contains(selectedStr) || selectStr.contains(selectWDStr) || selectStr.contains(selectWDStr2)) {//已选取
                CommentEditor.replaceSelectMark(editor, notSelectWDStr, end, true);//撤销选取
            } else if (selectStr.contains(notSelectedStr) || selectStr.contains(notSelectWDStr) || selectStr.contains(notSelectShapeStr) || selectStr.contains(notSelectWDStr2)) {
                CommentEditor.replaceSelectMark(editor, selectWDStr, end, true);//选取
            }
        } else if (v == selectButton) {
            editor.getMouseManager().dispatchPopupEvent(lastMotionEvent, MODE_SELECT);
            CommentEditor.selectAt(editor, lastMotionEvent);
            editor.getCaret().setShowCaret(false);
            editor.getCaret().setOverwrite(false);
        } else if (v == highlightButton) {
            // Runs the same steps as toggleHighlight; see that method for the colour and
            // write-flag sequence.
            String domain = (isHighlightCleared()) ? ReportHelper.FeatureSet.HIGHLIGHT.getName() : ReportHelper.FeatureSet.CANCEL_HIGHLIGHT.getName();
            ReportHelper.reportFeatureSet(domain, ReportHelper.currentDocType());
            final GraphicsMediator medi = editor.getMediator();
            ShapeObject[] sels = medi.getSelectedObjectsAndComment(2);
            final int color = editor.getResources().getColor(R.color.yozo_office_high_light_default_color);
            if (editor != null) {
                if (!medi.getView().isEditing() && sels != null && sels.length == 1 && sels[0].getDataByPointer() instanceof TextObject) {
                    WPEditActions actionManager = (WPEditActions) editor.getActionManager();
                    GraphicsMediator controller = editor.getMediator();
                    if (color == 16777215) {
                        actionManager.setHihightColor(controller, sels, null);
                    } else {
                        actionManager.setHihightColor(controller, sels, new Color(color));
                    }
                }
                final long selStart = editor.getSelectionStart();
                final long selEnd = editor.getSelectionEnd();

                if (isHighlightCleared()) {

                    boolean revisionWaiting = ProgressDialogUtil.Instance().showRevisionWaiting(editor);
                    if (revisionWaiting) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (color == 16777215) {
                                    editor.setWriteFlag(1);
                                } else {
                                    ((EWord) editor).setHightColor(color);
                                    editor.setWriteFlag(0);
                                }
                                ((WPEditActions) editor.getActionManager()).changeWriteState(((EWord) editor));//刷新状态
                                editor.setWriteFlag(-1);
                                editor.select(selStart, selEnd);
                            }
                        }).start();

                    } else {
                        if (color == 16777215) {
                            editor.setWriteFlag(1);
                        } else {
                            ((EWord) editor).setHightColor(color);
                            editor.setWriteFlag(0);
                        }
                        ((WPEditActions) editor.getActionManager()).changeWriteState(((EWord) editor));//刷新状态
                        editor.setWriteFlag(-1);
                        editor.select(selStart, selEnd);
                    }
                } else {
                    ((EWord) editor).setHightColor(16777215);
                    editor.setWriteFlag(0);
                    ((WPEditActions) editor.getActionManager()).changeWriteState(((EWord) editor));//刷新状态
                    editor.setWriteFlag(-1);
                    editor.select(selStart, selEnd);
                }
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_SELECT, null});
            }
        } else if (v == enterButton) {
            // Runs the same steps as insertLineBreak.
            SelectionOps.insertText("\n", editor, true, true);
            if (MainApp.getInstance().getAppType() == 0) {
                if (editor instanceof SheetEditorControl) {
                    SheetView activeTable = MainApp.getInstance().getActiveTable();
                    if (activeTable != null) {
                        activeTable.requestRefresh();
                    }
                }
            }
        } else if (v == selectAllButton) {
            editor.getMouseManager().dispatchPopupEvent(lastMotionEvent, MODE_SELECT);
            editor.getActionManager().editSelectAll(editor);
            editor.getCaret().setOverwrite(false);
        } else if (v == clearContentButton) {
            // When the revision waiting indicator is shown, clearing runs on a new thread. The
            // refresh and action 462 below then run at once, without waiting for that thread.
            boolean revisionWaiting = ProgressDialogUtil.Instance().showRevisionWaiting(editor);
            if (revisionWaiting) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        editor.getActionManager().editClearContent(editor);
                    }
                }).start();

            } else {
                editor.getActionManager().editClearContent(editor);
            }
            SheetView activeTable = MainApp.getInstance().getActiveTable();
            if (activeTable != null) {
                activeTable.requestRefresh();
            }
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
        } else if (v == highlightMenuButton) {
            // Clears table cell content, like clearTableContent.
            editor.getActionManager().editClearTableContent(editor);

            SheetView activeTable = MainApp.getInstance().getActiveTable();
            if (activeTable != null) {
                activeTable.requestRefresh();
            }
            editor.getFTState().update();
        } else if (v == deleteTableButton) {
            editor.getActionManager().removeFTTable(editor);
            SheetView sv = MainApp.getInstance().getActiveTable();
            if (sv != null) {
                sv.requestRefresh();
            }
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
        } else if (v == insertRowButton) {
            // Uses the same 200-range limit as insertRow.
            long[] range = TableCellUtil.getSelectionRanges(editor);
            Table ft = TableCellUtil.getTable(editor.getDocument(), range[0], range[range.length - 1]);
            int[][] cra = TableRangeEditor.buildElementRanges(editor.getDocument(), ft, range);
            if (cra == null) {
                return;
            }

            int num = cra.length;
            if (num >= 200) {
                AwManager.showErrorKey("w11073");
            } else {
                editor.getActionManager().insertFTRow(editor, true);
                editor.getFTState().update();
            }
        } else if (v == insertRowBelowButton) {
            // These four buttons insert directly, without the range limit. Only the right-column
            // button updates the table state afterwards.
            editor.getActionManager().insertFTRow(editor, true);
        } else if (v == insertRowAboveButton) {
            editor.getActionManager().insertFTRow(editor, false);
        } else if (v == insertColumnLeftButton) {
            editor.getActionManager().insertFTColumn(editor, true);
        } else if (v == insertColumnRightButton) {
            editor.getActionManager().insertFTColumn(editor, false);

            editor.getFTState().update();
        } else if (v == insertColumnButton) {
            long[] range = TableCellUtil.getSelectionRanges(editor);
            Table ft = TableCellUtil.getTable(editor.getDocument(), range[0], range[range.length - 1]);
            int[][] cra = TableRangeEditor.buildElementRanges(editor.getDocument(), ft, range);
            if (cra == null) {
                return;
            }
            int num = cra.length;
            if (num >= 200) {
                AwManager.showErrorKey("w11073");
            } else {
                editor.getActionManager().insertFTColumn(editor, true);
                editor.getFTState().update();
            }
        } else if (v == deleteRowButton) {
            Document2 document = editor.getDocument();
            // With revision tracking on and the table not editable at the caret, the user is asked
            // to confirm. On OK the row is removed with tracking switched off, then tracking is
            // switched back on. The state update and action 462 after this block run at once, not
            // after the answer.
            if (editor.getDocument().isTrackRevisions() && !TextControl.canEditTable(document, editor.getCaret().getFocusOffset())) {
                if (editor.getContext() != null) {
                    String title = editor.getContext().getResources().getString(R.string.a0000_q21048);
                    DialogFactory.createTwoButtonDialogFromResIds(editor.getContext(), null, title, R.string.a0000_key_ok, R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            document.setTrackRevisions(false);
                            editor.getActionManager().removeFTRow(editor);
                            document.setTrackRevisions(true);
                        }
                    }, null).show();
                }
            } else {
                editor.getActionManager().removeFTRow(editor);
            }
            editor.getFTState().update();
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
        } else if (v == deleteRowMenuButton) {
            Document2 document = editor.getDocument();
            if (editor.getDocument().isTrackRevisions() && !TextControl.canEditTable(document, editor.getCaret().getFocusOffset())) {
                if (editor.getContext() != null) {
                    String title = editor.getContext().getResources().getString(R.string.a0000_q21048);
                    DialogFactory.createTwoButtonDialogFromResIds(editor.getContext(), null, title, R.string.a0000_key_ok, R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            document.setTrackRevisions(false);
                            editor.getActionManager().removeFTRow(editor);
                            document.setTrackRevisions(true);
                        }
                    }, null).show();
                }

            } else {
                editor.getActionManager().removeFTRow(editor);
            }
            editor.getFTState().update();
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
        } else if (v == deleteColumnButton) {
            Document2 document = editor.getDocument();
            if (editor.getDocument().isTrackRevisions() && !TextControl.canEditTable(document, editor.getCaret().getFocusOffset())) {
                if (editor.getContext() != null) {
                    String title = editor.getContext().getResources().getString(R.string.a0000_q21048);
                    DialogFactory.createTwoButtonDialogFromResIds(editor.getContext(), null, title, R.string.a0000_key_ok, R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            document.setTrackRevisions(false);
                            editor.getActionManager().removeFTColumn(editor);
                            document.setTrackRevisions(true);
                        }
                    }, null).show();
                }
            } else {
                editor.getActionManager().removeFTColumn(editor);
            }
            editor.getFTState().update();
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
        } else if (v == deleteColumnMenuButton) {
            Document2 document = editor.getDocument();
            if (editor.getDocument().isTrackRevisions() && !TextControl.canEditTable(document, editor.getCaret().getFocusOffset())) {
                if (editor.getContext() != null) {
                    String title = editor.getContext().getResources().getString(R.string.a0000_q21048);
                    DialogFactory.createTwoButtonDialogFromResIds(editor.getContext(), null, title, R.string.a0000_key_ok, R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            document.setTrackRevisions(false);
                            editor.getActionManager().removeFTColumn(editor);
                            document.setTrackRevisions(true);
                        }
                    }, null).show();
                }

            } else {
                editor.getActionManager().removeFTColumn(editor);
            }
            editor.getFTState().update();
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_NORMAL, null});
        } else if (v == mergeCellButton) {
            // Same confirmation scheme as the delete buttons, but no state update or action 462
            // follows.
            if (editor.getDocument().isTrackRevisions() && !TextControl.canEditTable(editor.getDocument(), editor.getCaret().getFocusOffset())) {
                if (editor.getContext() != null) {
                    String title = editor.getContext().getResources().getString(R.string.a0000_q21048);
                    DialogFactory.createTwoButtonDialogFromResIds(editor.getContext(), null, title, R.string.a0000_key_ok, R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.getDocument().setTrackRevisions(false);
                            editor.getActionManager().mergeFTCell(editor);
                            editor.getDocument().setTrackRevisions(true);
                        }
                    }, null).show();
                }
            } else {
                if (editor != null) {
                    editor.getActionManager().mergeFTCell(editor);
                }
            }
        } else if (v == splitCellButton) {
            // Same split dialog as showSplitCellDialog.
            final View dialogView = View.inflate(editor.getContext(), R.layout.split_cell_row_column, null);
            final NumberPicker numberPickerRow = (NumberPicker) dialogView.findViewById(R.id.numberPickerRow);
            final NumberPicker numberPickerColumn = (NumberPicker) dialogView.findViewById(R.id.numberPickerColumn);
            numberPickerRow.setMinValue(1);
            numberPickerRow.setMaxValue(10);
            numberPickerRow.setValue(1);
            numberPickerColumn.setMinValue(1);
            numberPickerColumn.setMaxValue(10);
            numberPickerColumn.setValue(1);
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selectRowIndex = numberPickerRow.getValue();
                    int selectColumnIndex = numberPickerColumn.getValue();
                    editor.getActionManager().splitFTCell(editor, selectRowIndex, selectColumnIndex, false);
                }
            };
            new android.app.AlertDialog.Builder(editor.getContext())
                    .setTitle("拆分单元格")
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (v == tableMenuButton) {
            // Arms the popup with the table menu type and a null event; it appears at the next
            // onCancel.
            onTouch(null, DEFAULT_TABLE_MENU_TYPE);
        } else if (v == sortAscButton) {
            editor.getActionManager().barSortFTTable(editor, true);
        } else if (v == sortDescButton) {
            editor.getActionManager().barSortFTTable(editor, false);
        } else if (v == copyButton) {
            //复制
            String domain = ReportHelper.FeatureSet.COPY.getName();
            ReportHelper.reportFeatureSet(domain, ReportHelper.currentDocType());
            ProgressDialogUtil.Instance().showDialog(v.getContext(), "");
            Thread copyThread = new Thread() {
                public void run() {
                    editor.getActionManager().editCopy(editor);
                    editor.post(new Runnable() {
                        public void run() {
                            ProgressDialogUtil.Instance().dismissDlg();
                        }
                    });

                    editor.post(new Runnable() {
                        @Override
                        public void run() {
                            YozoApplication.getInstance().performActionFromApplication(746, MainApp.getResourceString(R.string.yozo_txt_text_copied));
                        }
                    });
                }
            };
            copyThread.start();
        } else if (v == cutButton) {
            new AsyncTask<Void, Void, Void>() {

                private boolean revisionWaiting;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        editor.getActionManager().editCut(editor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    revisionWaiting = ProgressDialogUtil.Instance().showRevisionWaiting(editor);
                    if (!revisionWaiting) {
                        ProgressDialogUtil.Instance().showDialog(editor.getContext(), "");
                    }
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (!revisionWaiting) {
                        editor.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtil.Instance().dismissDlg();
                            }
                        });
                    }
                    SheetView activeTable = MainApp.getInstance().getActiveTable();
                    if (activeTable != null) {
                        activeTable.requestRefresh();
                    }
                }
            }.execute();
        } else if (v == pasteButton) {
            // Same clipboard flow as paste().
            ClipboardHelper.markPictureSelected();
            ClipboardHelper.getPrimaryClip(new ClipboardHelper.ClipCallback() {
                private void doPaste() {
                    editor.getActionManager().editPaste(editor, 0);
                }

                @Override
                public void onComplete() {
                    if (ClipboardHelper.isSsActivity() && ClipboardHelper.pictureSelected && ClipboardHelper.hasImage()) {
                        ToastUtil.showShort(editor.getContext().getString(R.string.yozo_ui_paste_alert_1));
                        if (ClipboardHelper.isClipboardImageOnly()) {
                            return;
                        }
                    }

                    if (TextControl.isPresentationType(editor.getComponentType())) {
                        Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(editor.getDocument());
                        PGPaste.getPGPaste().paste(presentation);
                    } else {
                        boolean revisionWaiting = ProgressDialogUtil.Instance().showRevisionWaiting(editor);
                        if (revisionWaiting) {
                            new Thread(() -> doPaste()).start();
                        } else {
                            editor.getActionManager().editPaste(editor, 0);
                        }
                    }
                    ClipboardHelper.pictureSelected = false;
                }
            });
        } else if (v == brushButton) {
            // App type 2 starts the presentation painter through PUtilities. Every app type then
            // puts the active mediator into format painter mode 1.
            if (MainApp.getInstance().getAppType() == 2) {
                PUtilities.formatPainter(1);
            } else {
                ((SolidLinkUtils) null).updateWordInfo(editor, editor.getSelectionArray(), false);
            }
            MainApp.getInstance().getActiveMediator().setFormatPainterMode(1);
        } else if (v == brushCopyButton) {
            applyFormatPainter(editor);
        } else if (v == shareButton) {
            //分享按钮
            MainApp.getInstance().share(editor.getSelectedText());
        } else if (v == translateButton) {
            // Works only on non-phone builds in app type 1. It reports the document type and sends
            // the selected text to action 705 with an anchor point.
            if (!SystemConfig.PHONE) {
                if (MainApp.getInstance().getAppType() == 1) {
                    TrackerReport.reportDocType(ReportMiniPadEventId.TranslateParam.DocType.WP.getType());
                    Rectangle rect = null;
                    for (Rectangle r : ((WPHighlightControl) editor.getHighlighter()).getPaintedRects()) {
                        if (rect == null) {
                            rect = r;
                            continue;
                        }
                        rect = rect.union(r);
                    }
                    // When nothing was painted, the highlighter's own highlight rectangle is used
                    // as the anchor instead.
                    if (rect == null) {
                        rect = ((WPHighlightControl) editor.getHighlighter()).getHighlightRect();
                    }
                    android.graphics.Rect containerRect = new android.graphics.Rect();
                    editor.getGlobalVisibleRect(containerRect);
                    android.graphics.Rect cr = new android.graphics.Rect();
                    cr.left = rect.x - editor.getScrollX() + containerRect.left;
                    cr.top = rect.y - editor.getScrollY() + containerRect.top;
                    cr.right = cr.left + rect.width;
                    cr.bottom = cr.top + rect.height;
                    // The anchor is the bottom-right corner of the box in screen coordinates, with
                    // the editor's scroll removed.
                    PointF point = new PointF(cr.right, cr.bottom);
                    YozoApplication.getInstance().performActionFromApplication(705, new Object[]{editor.getSelectedText(), point});
                }
            }
        } else if (v == sizeButton) {
            if (MainApp.getInstance().getAppType() == 1) {
                // Takes the first range of the word editor's selection, then fires action 727
                // followed by 838 with that range.
                long[] selection = MainApp.getInstance().getEWord().getSelectionArray2();
                final long start = selection[2];
                final long end = selection[3];

                YozoApplication.getInstance().performActionFromApplication(727, null);
                YozoApplication.getInstance().performActionEvent(838, new long[]{start, end});
            }
        } else if (v == ruleBarButton) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.EDIT.getName(), ReportHelper.currentDocType());
            YozoApplication.getInstance().performActionFromApplication(727, null);
            STWordMouseManager manager = editor.getMouseManager();
            // The revision window is dismissed only when the mouse manager is a
            // WpTouchMouseManager.
            if (manager != null && manager instanceof WpTouchMouseManager) {
                ((WpTouchMouseManager) manager).dismissRevisionWindow();
            }
        } else if (v == editButton) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.EDIT.getName(), ReportHelper.currentDocType());
            showKeyboard();
            ((EWord) editor).showHideRuleBar(true);
        } else if (v == keyboardButton) {
            // Opens the system input method picker when the service is available.
            InputMethodManager imm = (InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showInputMethodPicker();
            }
        } else if (v == functionButton) {
            MainApp.getInstance().ShowFunDialog();
        } else if (v == softInputButton) {
            showKeyboard();
        } else if (v == openLinkButton) {
            editor.getActionManager().openHyperlink(editor);
        } else if (v == editLinkButton) {
            editor.getActionManager().editHyperlink(editor);
        } else if (v == removeLinkButton) {
            editor.getActionManager().removeHyperlink(editor);
        }
        editor.setAdjustVisible(true);
    }

    /**
     * Dispatches popup row taps by comparing the row label with localized resource strings. The
     * first matching branch wins, and a label that matches none only closes the popup.
     */
    @Override
    public void onItemclick(String text, int index, View item) {
        onPress();
        if (text.equals(item.getContext().getString(R.string.a0000_changeLine))) {
            insertLineBreak();
        } else if (text.equals(item.getContext().getString(R.string.a0000_edit))) {
            // The edit row passes showKeyboard to action 727 as a runnable, rather than opening
            // the keyboard directly.
            Runnable runnable = () -> showKeyboard();
            YozoApplication.getInstance().performActionFromApplication(727, runnable);
        } else if (text.equals(item.getContext().getString(R.string.a0000_cut))) {
            cut();
        } else if (text.equals(item.getContext().getString(R.string.a0000_copy))) {
            copy();
        } else if (text.equals(item.getContext().getString(R.string.a0000_paste))) {
            paste();
        } else if (text.equals(item.getContext().getString(R.string.brush))) {
            PUtilities.formatPainter(1);
            MainApp.getInstance().getActiveMediator().setFormatPainterMode(1);

        } else if (text.equals(item.getContext().getString(R.string.brush_copy))) {
            // When shapes are selected, the format painter is applied to the first selected shape;
            // otherwise the text format painter runs.
            GraphicsMediator controller = editor.getMediator();  // 先判断图片里的格式刷
            ShapeObject[] shapes = controller.getSelectedObjects();
            if (shapes != null && shapes.length > 0) {
                ObjectClipboardMenu.applyFormatPainter(controller, shapes[0]);
            } else { // WP格式刷
                applyFormatPainter(editor);
            }
        } else if (text.equals(item.getContext().getString(R.string.comments))) {
            insertComment();
        } else if (text.equals(item.getContext().getString(R.string.a0000_delete))) {
            deleteContent();
        } else if (text.equals(item.getContext().getString(R.string.a0000_select))) {
            editor.getMouseManager().dispatchPopupEvent(lastMotionEvent, MODE_SELECT);
            CommentEditor.selectAt(editor, lastMotionEvent);
            editor.getCaret().setOverwrite(false);
        } else if (text.equals(item.getContext().getString(R.string.a0000_selectall))) {
            editor.getMouseManager().dispatchPopupEvent(lastMotionEvent, MODE_SELECT);
            editor.getActionManager().editSelectAll(editor);
            editor.getCaret().setOverwrite(false);
        } else if (text.equals(item.getContext().getString(R.string.a0000_heightLight)) ||
                text.equals(item.getContext().getString(R.string.a0000_unHeightLight))) {
            toggleHighlight();
        } else if (text.equals(item.getContext().getString(R.string.a0000_font_bold)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_italic)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_underline)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_strickout))) {
            // Bold maps to 56, italic to 57, underline to 60 and any other match (strikeout) to
            // 59. Boolean.TRUE turns the style on.
            MainApp.getInstance().actionEvent(text.equals(item.getContext().getString(R.string.a0000_font_bold)) ?
                    56 : (
                    (text.equals(item.getContext().getString(R.string.a0000_font_italic))) ?
                            57 : (
                            (text.equals(item.getContext().getString(R.string.a0000_font_underline))) ?
                                    60 :
                                    59)),
                    Boolean.TRUE);
        } else if (text.equals(item.getContext().getString(R.string.a0000_font_unBold)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_unItalic)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_unUnderline)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_unStrickout))) {
            // The "un" labels send the same action codes with Boolean.FALSE, which turns the style
            // off.
            MainApp.getInstance().actionEvent(text.equals(item.getContext().getString(R.string.a0000_font_unBold)) ?
                    56 : (
                    (text.equals(item.getContext().getString(R.string.a0000_font_unItalic))) ?
                            57 : (
                            (text.equals(item.getContext().getString(R.string.a0000_font_unUnderline))) ?
                                    60 :
                                    59)),
                    Boolean.FALSE);
        } else if (text.equals(item.getContext().getString(R.string.yozo_text_delete_table))) { // 删除表格
            deleteTable();
        } else if (text.equals(item.getContext().getString(R.string.a0000_ROWINSERT))) {
            insertRow();
        } else if (text.equals(item.getContext().getString(R.string.a0000_COLUMNINSERT))) {
            insertColumn();
        } else if (text.equals(item.getContext().getString(R.string.a0000_ROWDELETE))) {
            deleteRow();
        } else if (text.equals(item.getContext().getString(R.string.a0000_COLUMNDELETE))) {
            deleteColumn();
        } else if (text.equals(item.getContext().getString(R.string.MERGE_CELLS))) {
            mergeCells();
        } else if (text.equals(item.getContext().getString(R.string.SPLIT_CELLS))) {
            showSplitCellDialog();
        } else if (text.equals(item.getContext().getString(R.string.a0000_clear))) {
            clearTableContent();
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_text_hyperlink_open))) {
            editor.getActionManager().openHyperlink(editor);
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_text_hyperlink_edit))) {
            editor.getActionManager().editHyperlink(editor);
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_text_hyperlink_delete))) {
            editor.getActionManager().removeHyperlink(editor);
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_object_popwindow_edit_text))) {
            MainApp.getInstance().getActiveMediator().getView().beginEdit();
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_object_popwindow_image_clip))) {
            MainApp.getInstance().actionEvent(622, null);
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_object_popwindow_rotate_90))) {
            // Uses the mediator stored by initPopup.
            mediator.method_flip(1);
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_object_popwindow_image_save_to_album))) {
            String domain = ReportHelper.FeatureSet.SAVE_IMG.getName();
            ReportHelper.reportFeatureSet(domain, ReportHelper.currentDocType());
            MainApp.getInstance().actionEvent(634, null);
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_switch_row_cloumn))) {
            ShapeObject[] shapeObjects = mediator.getSelectedObjects();

            // Switching chart rows and columns needs exactly one selected object. In app type 2 it
            // also fires state change 147 for the current objects so that the slide updates.
            if (shapeObjects == null || shapeObjects.length != 1) {
                return;
            }
            ChartControl.setRowOrColumn(true);
            if (mediator.getView().getAppType() == 2) {
                mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), mediator.getModel().getCurrentObjects(), false, 147));
            }
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_datasource))) {
            ShapeObject[] shapeObjects = mediator.getSelectedObjects();
            if (shapeObjects == null || shapeObjects.length != 1) {
                return;
            }
            // The data-source action differs by app type: 601 with TRUE for 0, 587 for 2, and 588
            // for 1. Other types do nothing.
            if (mediator.getView().getAppType() == 0) {
                MainApp.getInstance().actionEvent(601, Boolean.TRUE);
            } else if (mediator.getView().getAppType() == 2) {
                MainApp.getInstance().actionEvent(587, null);
            } else if (mediator.getView().getAppType() == 1) {
                MainApp.getInstance().actionEvent(588, null);
            }
        }
    }

    /**
     * Handles the rows of the second listener. It offers a smaller set than onItemclick, but
     * shared rows run the same helpers.
     */
    @Override
    public void onItemclick2(String text, int index, View item) {
        onPress();
        if (text.equals(item.getContext().getString(R.string.comments))) {
            insertComment();
        } else if (text.equals(item.getContext().getString(R.string.a0000_delete))) {
            deleteContent();
        } else if (text.equals(item.getContext().getString(R.string.a0000_font_bold)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_italic)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_underline)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_strickout))) {
            MainApp.getInstance().actionEvent(text.equals(item.getContext().getString(R.string.a0000_font_bold)) ?
                    56 : (
                    (text.equals(item.getContext().getString(R.string.a0000_font_italic))) ?
                            57 : (
                            (text.equals(item.getContext().getString(R.string.a0000_font_underline))) ?
                                    60 :
                                    59)),
                    Boolean.TRUE);
        } else if (text.equals(item.getContext().getString(R.string.a0000_font_unBold)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_unItalic)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_unUnderline)) ||
                text.equals(item.getContext().getString(R.string.a0000_font_unStrickout))) {
            MainApp.getInstance().actionEvent(text.equals(item.getContext().getString(R.string.a0000_font_unBold)) ?
                    56 : (
                    (text.equals(item.getContext().getString(R.string.a0000_font_unItalic))) ?
                            57 : (
                            (text.equals(item.getContext().getString(R.string.a0000_font_unUnderline))) ?
                                    60 :
                                    59)),
                    Boolean.FALSE);
        } else if (text.equals(item.getContext().getString(R.string.a0000_ROWINSERT))) {
            insertRow();
        } else if (text.equals(item.getContext().getString(R.string.a0000_COLUMNINSERT))) {
            insertColumn();
        } else if (text.equals(item.getContext().getString(R.string.a0000_ROWDELETE))) {
            deleteRow();
        } else if (text.equals(item.getContext().getString(R.string.a0000_COLUMNDELETE))) {
            deleteColumn();
        } else if (text.equals(item.getContext().getString(R.string.MERGE_CELLS))) {
            mergeCells();
        } else if (text.equals(item.getContext().getString(R.string.SPLIT_CELLS))) {
            showSplitCellDialog();
        } else if (text.equals(item.getContext().getString(R.string.yozo_text_delete_table))) { // 删除表格
            deleteTable();
        } else if (text.equals(item.getContext().getString(R.string.a0000_clear))) {
            clearTableContent();
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_object_popwindow_rotate_90))) {
            mediator.method_flip(1);
        } else if (text.equals(item.getContext().getString(R.string.brush))) {
            PUtilities.formatPainter(1);
            MainApp.getInstance().getActiveMediator().setFormatPainterMode(1);
        } else if (text.equals(item.getContext().getString(R.string.brush_copy))) {
            GraphicsMediator controller = editor.getMediator();  // 先判断图片里的格式刷
            ShapeObject[] shapes = controller.getSelectedObjects();
            if (shapes != null && shapes.length > 0) {
                ObjectClipboardMenu.applyFormatPainter(controller, shapes[0]);
            } else { // WP格式刷
                applyFormatPainter(editor);
            }
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_object_popwindow_image_save_to_album))) {
            String domain = ReportHelper.FeatureSet.SAVE_IMG.getName();
            ReportHelper.reportFeatureSet(domain, ReportHelper.currentDocType());
            MainApp.getInstance().actionEvent(634, null);
        } else if (text.equals(item.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_datasource))) {
            ShapeObject[] shapeObjects = mediator.getSelectedObjects();
            if (shapeObjects == null || shapeObjects.length != 1) {
                return;
            }
            if (mediator.getView().getAppType() == 0) {
                MainApp.getInstance().actionEvent(601, Boolean.TRUE);
            } else if (mediator.getView().getAppType() == 2) {
                MainApp.getInstance().actionEvent(587, null);
            } else if (mediator.getView().getAppType() == 1) {
                MainApp.getInstance().actionEvent(588, null);
            }
        }
    }

    /**
     * Toggles highlight on the selection. The colour is first applied to a lone selected text box
     * shape, then the word editor's highlight state is flipped. The selection is saved and
     * restored around the change, and action 462 reports select mode. Requires an EWord editor.
     */
    public void toggleHighlight() {
        String domain = (isHighlightCleared()) ? ReportHelper.FeatureSet.HIGHLIGHT.getName() : ReportHelper.FeatureSet.CANCEL_HIGHLIGHT.getName();
        ReportHelper.reportFeatureSet(domain, ReportHelper.currentDocType());
        final GraphicsMediator medi = editor.getMediator();
        ShapeObject[] sels = medi.getSelectedObjectsAndComment(2);
        final int color = editor.getResources().getColor(R.color.yozo_office_high_light_default_color);
        if (editor != null) {
            // A single selected text box shape, outside text editing, receives the default
            // highlight colour, or null when that colour equals 16777215.
            if (!medi.getView().isEditing() && sels != null && sels.length == 1 && sels[0].getDataByPointer() instanceof TextObject) {
                WPEditActions actionManager = (WPEditActions) editor.getActionManager();
                GraphicsMediator controller = editor.getMediator();
                if (color == 16777215) {
                    actionManager.setHihightColor(controller, sels, null);
                } else {
                    actionManager.setHihightColor(controller, sels, new Color(color));
                }
            }
            // The selection is captured before changeWriteState, then reselected afterwards so
            // that the visible selection survives the write.
            final long selStart = editor.getSelectionStart();
            final long selEnd = editor.getSelectionEnd();

            // When no highlight is present, the default colour is applied; otherwise the highlight
            // colour is reset to 16777215.
            if (isHighlightCleared()) {

                // When the revision waiting indicator is shown, the write runs on a new thread and
                // the selection is restored there.
                boolean revisionWaiting = ProgressDialogUtil.Instance().showRevisionWaiting(editor);
                if (revisionWaiting) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // When the default colour equals 16777215, write flag 1 is used
                            // instead of setting a colour.
                            if (color == 16777215) {
                                editor.setWriteFlag(1);
                            } else {
                                ((EWord) editor).setHightColor(color);
                                editor.setWriteFlag(0);
                            }
                            ((WPEditActions) editor.getActionManager()).changeWriteState(((EWord) editor));//刷新状态
                            // changeWriteState reads the write flag, so the flag is set before the
                            // call and reset to -1 after it.
                            editor.setWriteFlag(-1);
                            editor.select(selStart, selEnd);
                        }
                    }).start();

                } else {
                    if (color == 16777215) {
                        editor.setWriteFlag(1);
                    } else {
                        ((EWord) editor).setHightColor(color);
                        editor.setWriteFlag(0);
                    }
                    ((WPEditActions) editor.getActionManager()).changeWriteState(((EWord) editor));//刷新状态
                    editor.setWriteFlag(-1);
                    editor.select(selStart, selEnd);
                }
            } else {
                ((EWord) editor).setHightColor(16777215);
                editor.setWriteFlag(0);
                ((WPEditActions) editor.getActionManager()).changeWriteState(((EWord) editor));//刷新状态
                editor.setWriteFlag(-1);
                editor.select(selStart, selEnd);
            }
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, MODE_SELECT, null});
        }
    }

    /**
     * Inserts a column to the left with the same rules as insertRow: nothing happens for a null
     * range array, and 200 or more ranges show error w11073 instead.
     */
    public void insertColumn() {
        long[] range = TableCellUtil.getSelectionRanges(editor);
        Table ft = TableCellUtil.getTable(editor.getDocument(), range[0], range[range.length - 1]);
        int[][] cra = TableRangeEditor.buildElementRanges(editor.getDocument(), ft, range);
        if (cra == null) {
            return;
        }

        int num = cra.length;
        if (num >= 200) {
            AwManager.showErrorKey("w11073");
        } else {
            editor.getActionManager().insertFTColumn(editor, true);
            editor.getFTState().update();
        }
    }

    /**
     * With revision tracking on and the table not editable at the caret, the tracked-revision
     * dialog is shown with kind 3; otherwise the selected cells are merged.
     */
    public void mergeCells() {
        if (editor.getDocument().isTrackRevisions() && !TextControl.canEditTable(editor.getDocument(), editor.getCaret().getFocusOffset())) {
            if (editor.getContext() != null) {
                Utils.showTrackReversionDialog(editor, editor.getDocument(), -1, 3);
            }
        } else {
            if (editor != null) {
                editor.getActionManager().mergeFTCell(editor);
            }
        }
    }

    /**
     * Reads the clipboard asynchronously and pastes in onComplete. Presentation components use the
     * presentation paste; the others use editPaste, which moves to a new thread while the revision
     * waiting indicator is shown.
     */
    public void paste() {
        ClipboardHelper.markPictureSelected();
        ClipboardHelper.getPrimaryClip(new ClipboardHelper.ClipCallback() {
            private void doPaste() {
                editor.getActionManager().editPaste(editor, 0);
            }

            @Override
            public void onComplete() {
                // In the spreadsheet activity, with a picture marked and an image on the
                // clipboard, a notice is shown. When the clipboard holds only the image, nothing
                // is pasted and the method returns before pictureSelected is reset.
                if (ClipboardHelper.isSsActivity() && ClipboardHelper.pictureSelected && ClipboardHelper.hasImage()) {
                    ToastUtil.showShort(editor.getContext().getString(R.string.yozo_ui_paste_alert_1));
                    if (ClipboardHelper.isClipboardImageOnly()) {
                        return;
                    }
                }

                if (TextControl.isPresentationType(editor.getComponentType())) {
                    Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(editor.getDocument());
                    PGPaste.getPGPaste().paste(presentation);
                } else {
                    boolean revisionWaiting = ProgressDialogUtil.Instance().showRevisionWaiting(editor);
                    if (revisionWaiting) {
                        new Thread(() -> doPaste()).start();
                    } else {
                        editor.getActionManager().editPaste(editor, 0);
                    }
                }
                // The picture mark set at the start is cleared once the paste has been dispatched.
                ClipboardHelper.pictureSelected = false;
            }
        });
    }

    /**
     * Shows the address conversion popup for a reference span under the selection, horizontally
     * centred on the right edge of the selection box. It uses the same span folding and box maths
     * as onCancel, but looks up line views, and the text box shift stays zero.
     */
    public void showAddressConvert(ReferenceSpan fs) {
        AbsoluteLayout container = editor;
        ViewParent parent = editor;

        while (parent != null) {
            parent = parent.getParent();
            if (parent instanceof SheetView) {
                container = (SheetView) parent;
                break;
            } else if (parent instanceof SlideEditView) {
                container = (SlideEditView) parent;
                break;
            }
        }
        final long[] selection = editor.getSelectionArray2();
        if (selection == null) {
            return;
        }

        int count = (int) (selection[0] + 1) * 2;
        long start = selection[2];
        long end = selection[2];
        for (int i = 3; i < count; i++) {
            start = Math.min(start, selection[i]);
            end = Math.max(end, selection[i]);
        }
        float zoom = TextControl.getZoomManager().getCurrentViweZoom(editor);
        android.graphics.Rect windowRect = new android.graphics.Rect();
        container.getGlobalVisibleRect(windowRect);
        android.graphics.Rect containerRect = new android.graphics.Rect();
        editor.getGlobalVisibleRect(containerRect);

        float autoScrollX = 0;
        float autoScrollY = 0;

        Rectangle start_rc = null;
        if (start != end) {
            LineLayoutView startView = BorderUtil.findLineView(editor, start, false, false);
            if (startView == null) {
                return;
            }
            // Start height: the line span less twice the start location; a span of 40 with a
            // location of 5 gives 30.
            int h = (int) (startView.getLayoutSpan((byte) 1)
                    - startView.getLayoutLocation((byte) 1)
                    - startView.getLayoutLocation((byte) 1));
            FloatRectangle r = startView.modelToView(start, false, PageViewFactory.createRect());

            for (LayoutView v = startView.getParent(); v != null; v = v.getParent()) {
                if (r != null) {
                    r.x += v.getX();
                    r.y += v.getY();
                }
            }
            r.x += autoScrollX;
            r.y += autoScrollY;
            start_rc = new Rectangle((int) (r.getX() * zoom), (int) (r.getY() * zoom), (int) (r.getWidth() * zoom), (int) (h * zoom));
        }

        Rectangle end_rc = null;
        boolean focusSelection = editor.getCaret().isSelecting();
        final boolean selecting = (start != end) || focusSelection;
        LineLayoutView endView = null;

        endView = BorderUtil.findLineView(editor, end, selecting, false);

        if (endView == null) {
            return;
        }
        endView.getLayoutSpan((byte) 1);
        FloatRectangle r = endView.modelToView(end, true, PageViewFactory.createRect());

        FloatRectangle r1 = PageViewFactory.createRect();
        // The span's start position in the same line view, lifted by the same ancestors as the end
        // position.
        final FloatRectangle rc = endView.modelToView(fs.getStartIndex(), true, r1);

        for (LayoutView v = endView.getParent(); v != null; v = v.getParent()) {
            if (r != null) {
                r.x += v.getX();
                r.y += v.getY();
                rc.x += v.getX();
                rc.y += v.getY();
            }
        }

        r.x += autoScrollX;
        r.y += autoScrollY;
        rc.x += autoScrollX;
        rc.y += autoScrollY;

        // Unlike onCancel, the end height here comes from the rectangle itself, not from the
        // layout span.
        end_rc = new Rectangle((int) (r.getX() * zoom), (int) (r.getY() * zoom), (int) (r.getWidth() * zoom), (int) (r.getHeight() * zoom));

        if (start == end) start_rc = end_rc;

        android.graphics.Rect cr = new android.graphics.Rect();
        cr.left = Math.min(start_rc.x, end_rc.x) - editor.getScrollX() + containerRect.left;
        cr.top = Math.min(start_rc.y, end_rc.y) - editor.getScrollY() + containerRect.top;
        cr.right = cr.left + Math.abs(start_rc.x - end_rc.x);
        cr.bottom = cr.top + end_rc.height + Math.abs(start_rc.y - end_rc.y);
        if (cr.bottom == cr.top) {
            cr.bottom = cr.top + start_rc.height;
        }
        AddressConvert convertpopwin = new AddressConvert(MainApp.getInstance().getContext(), fs, editor);
        // The popup's x is the box right edge less half its width, and its y is the box bottom. A
        // right edge of 400 with a width of 200 gives x 300.
        convertpopwin.showAtLocation((View) container, 0, cr.right - 0 - convertpopwin.getWidth() / 2,
                cr.top + cr.height() - 0);
    }

    /**
     * Shows the cell edit popup over the first selected range of the active sheet view, which must
     * exist. Paste readiness comes from link availability, and only the first item listener is
     * registered.
     */
    public void showCellEditPopup() {
        CopyPasteDialog.closeCopyPasteInstance();
        CopyPasteDialogVivo.closeCopyPasteInstance();
        copyPasteDialogVivo = CopyPasteDialogVivo.getCreateInstance(MainTool.getContext());
        editor.getResources();
        boolean dataReady = CopyHelper.isLinkAvailable(editor.getContext());
        copyPasteDialogVivo.initCellEdit(dataReady);
        copyPasteDialogVivo.setOnItemClicksListener(this);
        SheetView sheetView = MainApp.getInstance().getActiveTable();
        BasicRange range = sheetView.getSelectBorder().getSelectedRanges()[0];
        android.graphics.Rect globleRect = sheetView.getGlobleRect();
        android.graphics.Rect rect = new android.graphics.Rect();
        // Screen box of the range: column and row offsets, less the sheet scroll, plus the sheet's
        // global origin. Column offset 300, offsetX 100 and origin left 10 give left 210; a width
        // sum of 150 then gives right 360.
        rect.left = sheetView.getColumnOffset(range.getStartColumn()) - sheetView.getOffsetX() + globleRect.left;
        rect.top = sheetView.getRowOffset(range.getStartRow()) - sheetView.getOffsetY() + globleRect.top;
        rect.right = sheetView.getColumnsWidthSum(range.getStartColumn(), range.getEndColumn()) + rect.left;
        rect.bottom = sheetView.getRowsHeight(range.getStartRow(), range.getEndRow()) + rect.top;
        copyPasteDialogVivo.showbyRect(sheetView, globleRect, rect, sheetView.getZoom());
    }
}
