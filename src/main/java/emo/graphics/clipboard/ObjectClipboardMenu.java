/*
 * Shows a context popup for a selected shape, picture, chart or table, and carries out the item
 * the user taps. show stores the mediator and shape, works out the shape's on-screen rectangle,
 * and registers this object as the popup's item and dismiss listener. The click callbacks then act
 * on those stored values, either through the mediator or by posting numbered application actions,
 * and most of them finish by calling dismissDialogs. One lazily created shared instance keeps this
 * state between calls, so show must run before any callback. The static applyFormatPainter applies
 * copied formatting either to a shape or to the active text editor's selection.
 */
package emo.graphics.clipboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import layout.view.LayoutView;
import app.table.model.Table;
import app.table.model.TableElement;
import app.solid.SolidLinkUtils;
import app.layout.BorderUtil;

import com.android.java.awt.Point;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.report.ReportHelper;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;

import emo.chart.control.ChartControl;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.commonpg.PgTextUtils;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.TextFocusUndo;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.ss.ctrl.SheetView;
import emo.system.link.ClipboardHelper;
import emo.wp.control.EWord;
import emo.wp.control.TextStyleControl;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;

public class ObjectClipboardMenu implements CopyPasteDialogVivo.OnItemClicksListener, View.OnClickListener,
    CopyPasteDialogVivo.OnItemClicksListener2
{
    
    /**
     * Shared instance that getInstance creates on first use and releaseInstance drops.
     */
    private static ObjectClipboardMenu instance = null;
    
    /**
     * Set true at the end of a successful show and false in dismissDialogs. It stays unchanged
     * when show returns early without displaying the popup.
     */
    private boolean showing;
    
    /**
     * Views compared by identity in onClick. A click matches a branch only if the view passed in
     * is the same object as one of these fields.
     */
    private View cutButton;
    
    private View copyButton;
    
    private View deleteButton;
    
    private View editTextButton;
    
    private View pasteButton;
    
    private View flipButton;
    
    private View chartSwitchButton;
    
    private View dataSourceButton;
    
    private View saveImageButton;
    
    private View imageClipButton;
    
    private View brushButton;
    
    private View brushCopyButton;
    
    private View editButton;
    
    private View formatButton;
    
    /**
     * Target of every action, set by show and read later by the click callbacks, including the
     * deferred paste callback.
     */
    private ShapeObject shapeObject;
    
    /**
     * Mediator of the view that owns shapeObject. Also set by show, and the callbacks rely on it
     * for copy, cut, paste, delete, flip and chart queries.
     */
    private GraphicsMediator mediator;
    
    /**
     * Popup built by show through its factory. dismissDialogs closes its shared instance and sets
     * this field to null.
     */
    CopyPasteDialogVivo vivoDialog;
    
    /**
     * Closed and cleared in this class, but show never assigns it. isDialogShowing still counts it
     * when it is non-null.
     */
    CopyPasteDialog dialog;
    
    /**
     * Keeps this object's state in step when the popup closes by itself, for example on an outside
     * tap, by running the same cleanup as an explicit dismiss.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        
        @Override
        public void onDismiss() {
            ObjectClipboardMenu.this.dismissDialogs();
        }
    };
    
    /**
     * Private so that instances come only from getInstance.
     */
    private ObjectClipboardMenu() {
    }
    
    /**
     * The presentation app (type 2) opens a new comment directly (as TextActionMenu does). The word app (type 1)
     * checks action 517 first.
     */
    private void openComments() {
        // Both app-type checks are separate ifs, but a type can match only one of them, so at most
        // one branch runs.
        if (MainApp.getInstance().getAppType() == 2) {
            ((PresentationView) MainApp.getInstance().getApplicationPane()).getManager().showComment(0);
        }
        if (MainApp.getInstance().getAppType() == 1) {
            try {
                // The action value is unboxed here. A null or non-Integer value throws, and the
                // catch below swallows it, so no comment action runs in that case.
                Integer value = (Integer) MainApp.getInstance().getActionValue(517);
                if (value == 0) {
                    YozoApplication.getInstance().performActionFromApplication(728, null);
                    // The flag stays true for the 100 ms delay and is cleared only after the
                    // delayed action has been posted.
                    TextActionMenu.isPerformingAction = true;
                    MainApp.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            YozoApplication.getInstance().performActionEvent(838, null);
                            TextActionMenu.isPerformingAction = false;
                        }
                    }, 100L);
                } else {
                    YozoApplication.getInstance().performActionEvent(838, null);
                }
            } catch (Exception E) {
            }
        }
    }
    
    /**
     * After this call the next getInstance builds a fresh object, so the stored mediator, shape
     * and dialog references are lost.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }
    
    /**
     * Starts editing on the active view. For a presentation free table it also places the caret at
     * the start offset of the table that contains the editor's current selection start. It does
     * not dismiss the popup; onItemclick does that afterwards.
     */
    private void editTextInCell() {
        MainApp.getInstance().getActiveMediator().getView().beginEdit();
        if (shapeObject.isPGFreeTable()) {
            
            SimpleTextView activePanelEditor = PUtilities.getActiveEditor();
            if (activePanelEditor != null) {
                TableElement findTableAt = TableUtils.findTableAt(activePanelEditor.getSelectionStart(),
                    activePanelEditor.getDocument());
                if (findTableAt != null) {
                    long startOffset = findTableAt.getStartOffset();
                    activePanelEditor.getCaret().moveToOffset(startOffset, false);
                }
            }
        }
    }
    
    /**
     * Lazy creation with no locking, so it should be called from the UI thread like the rest of
     * this class.
     */
    public static ObjectClipboardMenu getInstance() {
        if (instance == null) {
            instance = new ObjectClipboardMenu();
        }
        return instance;
    }
    
    /**
     * Applies formatting in one of two ways. With no active text editor it paints shape
     * formatting, and only when the mediator's painter mode is non-zero. Otherwise it applies the
     * stored text attribute sets to the editor's selection, wrapped in one undoable edit.
     */
    public static void applyFormatPainter(GraphicsMediator mediator, ShapeObject shapeObject) {
        SimpleTextView editor = PUtilities.getActiveEditor();
        if (editor == null) {
            if (mediator == null) {
                return;
            }
            if (mediator.getFormatPainterMode() != 0) {
                mediator.select(shapeObject, true, false);
                mediator.applyFormat(shapeObject);
            }
            return;
        }
        if (editor == null) {
            return;
        }
        WPDocument root = (WPDocument) editor.getDocument();
        long selectionStart = 0;
        long selectionEnd = 0;
        // View events are paused until startViewEvent below, and a compound undo edit is opened.
        // This lets each range change be applied and undone as one step.
        editor.stopViewEvent();
        editor.fireActiveCompoundEdit(TextFocusUndo.getInstance(editor));
        
        // The first element holds the number of selected ranges, followed by start/end pairs. With
        // a count of 2, the ranges are codecs[2]..codecs[3] and codecs[4]..codecs[5]. A single
        // range goes through the else branch instead.
        long[] codecs = editor.getSelectionArray();
        if (codecs != null && codecs[0] > 1L) {
            for (int i = 0; i < codecs[0]; i++) {
                ESimpleAttributeSet[][] text = TextStyleControl.getAttributeSets();
                
                PModelUtil.setDocFormatPainter(editor, text, codecs[2 * i + 2], codecs[2 * i + 3]);
            }
        } else {
            selectionStart = editor.getSelectionStart();
            selectionEnd = editor.getSelectionEnd();
            // An empty selection is widened to the word around the caret. For example, a caret at
            // 7 inside a word spanning 5..9 gives the range 5..9.
            if (selectionStart == selectionEnd) {
                selectionStart = PgTextUtils.previousWordBoundary(editor.getDocument(), selectionStart);
                selectionEnd = PgTextUtils.nextWordBoundary(editor.getDocument(), selectionEnd);
            }
            // If the range is still empty and the caret sits on an area whose start equals the
            // caret and whose end is one past it, the range is widened by that one character.
            if (selectionStart == selectionEnd &&
                root.getAreaStartOffset(selectionStart) == selectionStart &&
                root.getAreaEndOffset(selectionStart) == selectionStart + 1) {
                selectionEnd = selectionEnd + 1;
            }
            // If the range is still empty inside a table, the whole cell at the caret becomes the
            // range.
            if (selectionStart == selectionEnd) {
                Table table = TableUtils.findTableAt(selectionStart, root);
                if (table != null) {
                    TableElement cell = table.getCell(selectionStart, root);
                    if (cell != null) {
                        selectionStart = cell.getStartOffset();
                        selectionEnd = cell.getEndOffset();
                    }
                }
            }
            ESimpleAttributeSet[][] text = TextStyleControl.getAttributeSets();
            
            PModelUtil.setDocFormatPainter(editor, text, selectionStart, selectionEnd);
            editor.getDocument().getUpdatemanager().isSelectable(selectionStart, selectionEnd,
                2);
        }
        // The painter mode is checked only after painting, so a mode-1 painter is applied exactly
        // once before it switches off.
        if (editor.getWordInfo().getPainterMode() == 1) {
            // Single-use painter: switch it off and drop the copied attributes
            editor.getWordInfo().setPainterMode(0);
            TextStyleControl.setAttributeSets(null);
        }
        editor.startViewEvent();
        editor.fireUndoableEditUpdate("\u5e94\u7528\u6587\u672c\u6837\u5f0f");
        // In the presentation app the slide editor's background is refreshed once the text change
        // is done, provided the presentation, mediator and view all exist.
        if (MainApp.getInstance().getAppType() == 2) {
            Presentation presentation = ((PresentationView) MainApp.getInstance().getApplicationPane())
                .getPresentation();
            if (presentation != null && presentation.getMediator() != null
                && presentation.getMediator().getView() != null) {
                presentation.getMediator().getView().changeEditorBackground();
            }
        }
    }
    
    /**
     * Closes the shared instance of both popup kinds, so a popup opened elsewhere is also closed.
     * It then resets this object's references and flag.
     */
    public void dismissDialogs() {
        CopyPasteDialogVivo.closeCopyPasteInstance();
        vivoDialog = null;
        CopyPasteDialog.closeCopyPasteInstance();
        dialog = null;
        showing = false;
    }
    
    /**
     * True only between a completed show and the next dismiss.
     */
    public boolean isDialogShowing() {
        return (dialog != null || vivoDialog != null) && showing;
    }
    
    /**
     * Positions the popup over the shape. tRect is the shape's transformed bounds, offset by the
     * view's global visible rect. For example, bounds (10, 20, 100×50) with a view top-left of (0,
     * 200) give tRect (10, 220, 110, 270). The word app then subtracts its scroll offset from this
     * rectangle. zoomValue comes from the word zoom, the sheet view's zoom or the slide view
     * scale, and defaults to 1.
     */
    public void show(View v, GraphicsMediator mediator, ShapeObject shapeObject) {
        this.mediator = mediator;
        this.shapeObject = shapeObject;
        // The other popup kind is closed first, so at most one popup is on screen.
        CopyPasteDialog.closeCopyPasteInstance();
        
        vivoDialog = CopyPasteDialogVivo.getCreateInstance(MainTool.getContext());
        
        vivoDialog.initDatasShape(mediator, shapeObject);
        vivoDialog.setOnItemClicksListener(this);
        vivoDialog.setOnItemClicksListener2(this);
        vivoDialog.addOnDismissListener(dismissListener);
        boolean isPicture = false;
        if ((shapeObject.getDataByPointer() instanceof Picture) && shapeObject.getObjectType() == 0) {
            isPicture = true;
        }
        
        // This branch is used for any app type other than 0 or 1. It is also used when the shape
        // is not in a read-only word document and is either not a picture or the app is in edit
        // view. Read-only word shapes, and pictures outside edit view in types 0 and 1, take the
        // else branch.
        if ((mediator.getView().getAppType() != 0 && mediator.getView().getAppType() != 1) ||
            ((!(mediator instanceof WPShapeMediator) || ((WPShapeMediator) mediator).getWord().isEditable()) &&
                (!isPicture || MainApp.getInstance().isEditView()))) {
            // The shape is scaled by the view scale horizontally and by the view scale divided by
            // the width/height scale vertically, then moved by the view location.
            Rectangle2D bounds2D = null;
            EditHandler editHandler = mediator.getView();
            
            bounds2D = ShapeHelper
                .transformShape(shapeObject.getFinalShape(), editHandler.getViewScale(),
                    editHandler.getViewScale() /
                        editHandler.getWHScale(),
                    editHandler.getViewLocation()).getBounds2D();
            
            Rect vRect = new Rect();
            editHandler.getComponent().getGlobalVisibleRect(vRect);
            Rect tRect = new Rect();
            tRect.left = (int) bounds2D.getX() + vRect.left;
            tRect.top = (int) bounds2D.getY() + vRect.top;
            tRect.right = (int) bounds2D.getWidth() + tRect.left;
            tRect.bottom = (int) bounds2D.getHeight() + tRect.top;
            float zoomValue = 1;
            if (editHandler.getAppType() == 1) {
                EWord word = (EWord) editHandler.getComponent();
                tRect.left = tRect.left - word.getScrollX();
                tRect.top = tRect.top - word.getScrollY();
                tRect.right = tRect.right - word.getScrollX();
                tRect.bottom = tRect.bottom - word.getScrollY();
                zoomValue = TextControl.getInstance().getCurrentViweZoom(word);
                
            } else if (editHandler.getAppType() == 0) {
                ViewParent parent = editHandler.getComponent().getParent();
                if (parent instanceof SheetView) {
                    zoomValue = ((SheetView) parent).getZoom();
                }
            } else if (editHandler.getAppType() == 2) {
                ViewGroup group = editHandler.getComponent();
                if (group instanceof SlideEditView) {
                    zoomValue = (float) ((SlideEditView) group).getViewScale();
                }
            }
            vivoDialog.showbyRect(v, vRect, tRect, zoomValue);
        } else {
            EditHandler editHandler = mediator.getView();
            Point2D point = new Point();
            // For a word picture the anchor point is the scaled position of the layout leaf view
            // that holds the object. For other word shapes the point keeps its initial value. If
            // no object is selected in the word view, show returns before the popup is displayed
            // and showing stays unchanged.
            if (mediator.getView().getAppType() == 1 && isPicture) {
                if (!((EWord) editHandler.getComponent()).isSelectObject())
                    return;
                LayoutView layoutView = BorderUtil.getLeafView(((EWord) editHandler.getComponent()),
                    SolidLinkUtils.getObjectPosition(((EWord) editHandler.getComponent()).getDocument(),
                        shapeObject), false);
                point.setLocation(layoutView.getX() * editHandler.getViewScale(),
                    layoutView.getY() * editHandler.getViewScale());
            }
            
            Rectangle2D bounds2D = null;
            
            // The word app uses the anchor point as the location, while the other types keep the
            // view location.
            bounds2D = ShapeHelper
                .transformShape(shapeObject.getFinalShape(), editHandler.getViewScale(),
                    editHandler.getViewScale() /
                        editHandler.getWHScale(),
                    mediator.getView().getAppType() != 1 ? editHandler.getViewLocation() : point).getBounds2D();
            
            Rect vRect = new Rect();
            editHandler.getComponent().getGlobalVisibleRect(vRect);
            Rect tRect = new Rect();
            tRect.left = (int) bounds2D.getX() + vRect.left;
            tRect.top = (int) bounds2D.getY() + vRect.top;
            tRect.right = (int) bounds2D.getWidth() + tRect.left;
            tRect.bottom = (int) bounds2D.getHeight() + tRect.top;
            float zoomValue = 1;
            if (editHandler.getAppType() == 1) {
                EWord word = (EWord) editHandler.getComponent();
                tRect.left = tRect.left - word.getScrollX();
                tRect.top = tRect.top - word.getScrollY();
                tRect.right = tRect.right - word.getScrollX();
                tRect.bottom = tRect.bottom - word.getScrollY();
                zoomValue = TextControl.getInstance().getCurrentViweZoom(word);
            } else if (editHandler.getAppType() == 0) {
                ViewParent parent = editHandler.getComponent().getParent();
                if (parent instanceof SheetView) {
                    zoomValue = ((SheetView) parent).getZoom();
                }
            } else if (editHandler.getAppType() == 2) {
                ViewGroup group = editHandler.getComponent();
                if (group instanceof SlideEditView) {
                    zoomValue = (float) ((SlideEditView) group).getViewScale();
                }
            }
            
            int p_left = vRect.left;
            int t_right = tRect.right;
            int p_right = vRect.right;
            int t_left = tRect.left;
            int p_top = vRect.top;
            int t_bottom = tRect.bottom;
            int t_top = tRect.top;
            int p_bottom = vRect.bottom;
            
            // The popup is shown whenever the shape's rectangle overlaps the visible view in both
            // directions, meaning it is not entirely left, right, above or below it. For example,
            // tRect bottom 150 with a view top of 200 counts as off-screen.
            if (
                !((t_left < p_left && t_right < p_left) ||
                    (t_left > p_right && t_right > p_right) ||
                    (t_top < p_top && t_bottom < p_top) ||
                    (t_top > p_bottom && t_bottom > p_bottom))) {
                
                vivoDialog.showbyRect(v, vRect, tRect, zoomValue);
            } else {
                // Off-screen picture in a read-only document gets no menu
                if (isPicture && mediator.getView().getAppType() == 1 &&
                    !((EWord) editHandler.getComponent()).isEditable()) {
                    return;
                }
                vivoDialog.showbyRect(v, vRect, tRect, zoomValue);
            }
            
        }
        // Not reached by the early returns above, so isDialogShowing stays false for a popup that
        // was never displayed.
        showing = true;
    }
    
    /**
     * Handles taps on the button fields. Branches that fall through end in one shared
     * dismissDialogs call. Copy, edit text and image clip return on their own, and any view that
     * matches no button returns without dismissing.
     */
    @Override
    public void onClick(final View v) {
        // Copy dismisses before posting the copied-text message and then returns, so it does not
        // dismiss a second time.
        if (v == copyButton) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.COPY.getName(), ReportHelper.currentDocType());
            mediator.copy(shapeObject);
            dismissDialogs();
            YozoApplication.getInstance()
                .performActionFromApplication(746, v
                    .getContext().getString(R.string.yozo_txt_text_copied));
            return;
        } else if (v == cutButton) {
            mediator.cut(shapeObject);
        } else if (v == deleteButton) {
            mediator.delete(shapeObject);
        } else if (v == editTextButton && MainApp.getInstance().getActiveMediator().getView() != null) {
            dismissDialogs();
            MainApp.getInstance().getActiveMediator().getView().beginEdit();
            if (shapeObject.isPGFreeTable()) {
                SimpleTextView activePanelEditor = PUtilities.getActiveEditor();
                if (activePanelEditor != null) {
                    TableElement findTableAt = TableUtils.findTableAt(activePanelEditor.getSelectionStart(),
                        activePanelEditor.getDocument());
                    if (findTableAt != null) {
                        long startOffset = findTableAt.getStartOffset();
                        activePanelEditor.getCaret().moveToOffset(startOffset, false);
                    }
                }
            }
            return;
        } else if (v == pasteButton) {
            ClipboardHelper.resetState();
            ClipboardHelper.checkClipboard(new ClipboardHelper.ClipCallback() {
                @Override
                public void onReady() {
                    mediator.paste(shapeObject);
                    // The message appears only when there is clip content, a paste is still
                    // pending, the clipboard holds just an image, and the copy did not come from
                    // inside the app. pastePending is cleared afterwards in every case.
                    if (ClipboardHelper.hasClipContent() && ClipboardHelper.pastePending &&
                        ClipboardHelper.isClipboardImageOnly() && !ClipboardHelper.isInternalCopy()) {
                        ToastUtil.showShort(v.getContext()
                            .getString(R.string.yozo_ui_paste_alert_1));
                    }
                    ClipboardHelper.pastePending = false;
                }
            });
        } else if (v == flipButton) {
            mediator.method_flip(1);
        } else if (v == chartSwitchButton) {
            // This local array shadows the field. The chart actions run only when exactly one
            // object is selected, and otherwise nothing happens apart from the dismiss.
            ShapeObject[] shapeObject = mediator.getSelectedObjects();
            if (shapeObject != null && shapeObject.length == 1) {
                ChartControl.setRowOrColumn(true);
                // Only the presentation app fires a state-change event for the current objects
                // after the switch.
                if (mediator.getView().getAppType() == 2) {
                    mediator.getModel()
                        .fireStateChangeEvent(ShapeChangeEvent
                            .getEvent(mediator.getView(), mediator
                                .getModel().getCurrentObjects(), false, 147));
                }
            }
        } else if (v == dataSourceButton) {
            ShapeObject[] shapeObject = mediator.getSelectedObjects();
            if (shapeObject != null && shapeObject.length == 1) {
                // The data-source action differs by app type: 0 sends a boolean argument, while
                // types 2 and 1 send distinct action ids with no argument.
                if (mediator.getView().getAppType() == 0) {
                    MainApp.getInstance().actionEvent(601, true);
                } else if (mediator.getView().getAppType() == 2) {
                    MainApp.getInstance().actionEvent(587, null);
                } else if (mediator.getView().getAppType() == 1) {
                    MainApp.getInstance().actionEvent(588, null);
                }
            }
        } else if (v == imageClipButton) {
            MainApp.getInstance().actionEvent(622, null);
            return;
        } else if (v == saveImageButton) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.SAVE_IMG.getName(), ReportHelper.currentDocType());
            MainApp.getInstance().actionEvent(634, null);
        } else if (v == editButton) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.EDIT.getName(), ReportHelper.currentDocType());
            YozoApplication.getInstance().performActionFromApplication(
                727, null);
        } else if (v == formatButton) {
            // Only the word app handles this. The selection start and end are taken from indexes 2
            // and 3 of the second selection array before either action runs, and are then passed
            // to the second action.
            if (MainApp.getInstance().getAppType() == 1) {
                EWord eWord = MainApp.getInstance().getEWord();
                long[] selectionArray = eWord.getSelectionArray2();
                long start = selectionArray[2];
                long end = selectionArray[3];
                YozoApplication.getInstance().performActionFromApplication(
                    727, null);
                YozoApplication.getInstance().performActionEvent(838,
                    new long[]{start, end});
            }
        } else if (v == brushButton) {
            PUtilities.formatPainter(2);
        } else if (v == brushCopyButton) {
            applyFormatPainter(mediator, shapeObject);
        } else {
            return;
        }
        
        dismissDialogs();
    }
    
    /**
     * Item callback for the second popup style. Items are matched by comparing the tapped label
     * with localized resource strings, so a label must equal the resource text exactly. A label
     * that matches nothing still closes the popup.
     */
    @Override
    public void onItemclick2(String itemText, int dialogStyle, View v) {
        if (itemText.equals(v.getResources().getString(R.string.yozo_ui_object_popwindow_image_save_to_album))) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.SAVE_IMG.getName(), ReportHelper.currentDocType());
            MainApp.getInstance().actionEvent(634, null);
        } else if (itemText.equals(v.getResources().getString(R.string.comments))) {
            openComments();
        } else if (itemText.equals(v.getResources().getString(R.string.yozo_ui_object_popwindow_rotate_90))) {
            mediator.method_flip(1);
        } else if (itemText.equals(v.getResources().getString(R.string.a0000_delete))) {
            mediator.delete(shapeObject);
        } else if (itemText.equals(v.getResources().getString(R.string.brush))) {
            PUtilities.formatPainter(2);
        } else if (itemText.equals(v.getResources().getString(R.string.brush_copy))) {
            applyFormatPainter(mediator, shapeObject);
        } else if (itemText.equals(v.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_datasource))) {
            // Data source needs exactly one selected object. Otherwise the popup is dismissed and
            // the method returns before any action runs.
            ShapeObject[] shapeObject = mediator.getSelectedObjects();
            if (shapeObject == null || shapeObject.length != 1) {
                dismissDialogs();
                return;
            }
            if (mediator.getView().getAppType() == 0) {
                MainApp.getInstance().actionEvent(601, true);
            } else if (mediator.getView().getAppType() == 2) {
                MainApp.getInstance().actionEvent(587, null);
            } else if (mediator.getView().getAppType() == 1) {
                MainApp.getInstance().actionEvent(588, null);
            }
        }
        dismissDialogs();
    }
    
    /**
     * Item callback for the main popup style, matched by label against the same resource strings.
     * Every path dismisses the popup, including the early returns for a chart item with no single
     * selected object.
     */
    @Override
    public void onItemclick(String itemText, int dialogStyle, View v) {
        if (itemText.equals(v.getResources().getString(R.string.a0000_cut))) {
            mediator.cut(shapeObject);
        } else if (itemText.equals(v.getResources().getString(R.string.a0000_copy))) {
            mediator.copy(shapeObject);
            YozoApplication.getInstance()
                .performActionFromApplication(746, v
                    .getContext().getString(R.string.yozo_txt_text_copied));
        } else if (itemText.equals(v.getResources().getString(R.string.a0000_paste))) {
            // Works like the paste button, but the image-only message here depends on the
            // clipboard content coming from the system rather than on it not being an internal
            // copy.
            ClipboardHelper.resetState();
            ClipboardHelper.checkClipboard(new ClipboardHelper.ClipCallback() {
                @Override
                public void onReady() {
                    mediator.paste(shapeObject);
                    if (ClipboardHelper.hasClipContent() && ClipboardHelper.pastePending &&
                        ClipboardHelper.isClipboardImageOnly() && ClipboardHelper.isCurrentFromSystem()) {
                        ToastUtil.showShort(v.getContext()
                            .getString(R.string.yozo_ui_paste_alert_1));
                    }
                    ClipboardHelper.pastePending = false;
                }
            });
        } else if (itemText.equals(v.getResources().getString(R.string.yozo_ui_object_popwindow_image_clip))) {
            MainApp.getInstance().actionEvent(622, null);
        } else if (itemText.equals(v.getResources().getString(R.string.yozo_ui_object_popwindow_rotate_90))) {
            mediator.method_flip(1);
        } else if (itemText.equals(v.getResources().getString(R.string.comments))) {
            openComments();
        } else if (itemText.equals(v.getResources().getString(R.string.a0000_delete))) {
            mediator.delete(shapeObject);
        } else if (itemText.equals(v.getResources().getString(R.string.yozo_ui_object_popwindow_edit_text))) {
            // This path goes through editTextInCell, which does not dismiss, so the final dismiss
            // below closes the popup after editing has begun.
            editTextInCell();
        } else if (itemText.equals(v.getResources().getString(R.string.yozo_ui_object_popwindow_image_save_to_album))) {
            ReportHelper.reportFeatureSet(ReportHelper.FeatureSet.SAVE_IMG.getName(), ReportHelper.currentDocType());
            MainApp.getInstance().actionEvent(634, null);
        } else if (itemText.equals(v.getResources().getString(R.string.brush))) {
            PUtilities.formatPainter(2);
        } else if (itemText.equals(v.getResources().getString(R.string.brush_copy))) {
            applyFormatPainter(mediator, shapeObject);
        } else if (itemText.equals(v.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_switch_row_cloumn))) {
            // Switching chart rows and columns needs exactly one selected object. With none or
            // several, the popup just closes.
            ShapeObject[] shapeObject = mediator.getSelectedObjects();
            if (shapeObject == null || shapeObject.length != 1) {
                dismissDialogs();
                return;
            }
            ChartControl.setRowOrColumn(true);
            if (mediator.getView().getAppType() == 2) {
                mediator.getModel()
                    .fireStateChangeEvent(ShapeChangeEvent
                        .getEvent(mediator.getView(), mediator
                            .getModel().getCurrentObjects(), false, 147));
            }
        } else if (itemText.equals(v.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_datasource))) {
            ShapeObject[] shapeObject = mediator.getSelectedObjects();
            if (shapeObject == null || shapeObject.length != 1) {
                dismissDialogs();
                return;
            }
            if (mediator.getView().getAppType() == 0) {
                MainApp.getInstance().actionEvent(601, true);
            } else if (mediator.getView().getAppType() == 2) {
                MainApp.getInstance().actionEvent(587, null);
            } else if (mediator.getView().getAppType() == 1) {
                MainApp.getInstance().actionEvent(588, null);
            }
        } else if (itemText.equals(v.getContext().getString(R.string.a0000_edit))) {
            YozoApplication.getInstance().performActionFromApplication(
                729, null);
        }
        dismissDialogs();
    }
}
