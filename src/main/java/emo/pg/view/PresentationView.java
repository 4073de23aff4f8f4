/*
 * Hosts a presentation inside an Android LinearLayout: it loads or builds the Presentation model
 * from a sheet, wires the outline and notes text editors to it, and answers numbered action and
 * info queries from the host application. openDocument loads the model and then calls initOutline,
 * which connects the outline document to its listeners and adds the normal view; dispose later
 * unwinds these links. currentFocusView holds the focused-view code that drives refreshFocusView,
 * zoom lookups and editor queries. projector and backupProjector act as a two-slot stack for
 * slide-show playback. The static fields slideShow, slideShowManager and copyPasteDialog are
 * shared by every instance.
 */
package emo.pg.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;

import emo.ss.ctrl.BulletHelper;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableElement;
import doc.model.api.Document2;
import emo.pg.view.EditTypes;
import app.solid.ViewZoomSetting;

import emo.chart.control.ChartCommage;
import emo.chart.control.ChartControl;
import emo.chart.control.VChart;
import emo.chart.control.VTitle;
import emo.commonkit.ShapeHelper;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.pg.ColorScheme;
import app.commonobj.style.ArrowStyle;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PGTextUtils;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeDrawer;
import emo.graphics.function.ShapeFunctions;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableCellUtil;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.pg.event.ModelEventListener;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.PointerIconUtil;
import emo.main.YozoApplication;
import emo.pg.animatic.Projector;
import emo.pg.animatic.SlideShowManager;
import emo.pg.animatic.SlideShowView;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PGViewState;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.POutlineAccess;
import emo.pg.ptext.POutlineSecede;
import emo.pg.ptext.PTextTracker;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.PUndoManager;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.system.link.ClipboardHelper;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WPEditActions;
import emo.wp.control.WordProcessor;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.Timer;

/**
 * Registered as its own hover listener when built from a sheet, and as the model listener that
 * openDocument adds to the presentation.
 */
public final class PresentationView extends LinearLayout

        implements ApplicationPane, ModelEventListener, View.OnHoverListener {
    /**
     * Builds the view over an existing model without loading a sheet. It creates the outline
     * editor and, unless drawing mode is on, the notes editor with its first note. It reuses the
     * presentation's mediator, first creating and storing one if the model has none. Unlike the
     * sheet constructor, it registers no model or hover listener.
     */
    public PresentationView(Presentation presentation) {
        super(MainTool.getContext());
        ClipboardHelper.init(getContext());
        this.presentation = presentation;
        if (outlineEditor == null) {
            outlineEditor = new SimpleTextView(MainTool.getContext(),
                    this.presentation.getOutlineDoc(), 8);
        }
        if (noteEditor == null && !PGRenderUtils.drawingEnabled) {
            useFakeText = false;
            noteEditor = SelectionOps.createTextEditor(this.presentation.getMainSheet(), 11);
            // the notes view (PGViewState type 11 installs its root view), as the outline's below
            noteEditor.setViewState(new PGViewState(noteEditor, 11));
            PUtilities.firstNote(this.presentation, noteEditor);
        }
        if (presentation.getMediator() == null) {
            presentation.setMediator(new PresentationMediator(presentation));
        }
        mediator = presentation.getMediator();
    }

    /**
     * The argument must be a DoorsSheet or the cast throws; after loading, hover events are routed
     * to onHover so the pointer icon follows shape handles.
     */
    public PresentationView(Object sheet) {
        super(MainTool.getContext());
        ClipboardHelper.init(getContext());
        openDocument((DoorsSheet) sheet);
        setOnHoverListener(this);
    }

    /**
     * 关闭粘贴浮框
     */
    public static void closeCopyPasteDialog() {
        // The instance is dropped only while the dialog is showing; a hidden dialog stays
        // referenced until dispose clears the field.
        if (copyPasteDialog != null && copyPasteDialog.isShowing()) {
            copyPasteDialog = null;
            CopyPasteDialogVivo.closeCopyPasteInstance();
        }
    }

    /**
     * Called from openDocument. The outline editor and its listener wiring are built only when
     * none exists, but the focus code, view index and normal-view steps at the end run on every
     * call.
     */
    private void initOutline() {
        if (outlineEditor == null) {
            outlineEditor = new EWord(presentation.getOutlineDoc(), 8);
            Document2 outline = presentation.getOutlineDoc();
            outlineAccess = new POutlineAccess(outline);

            // outlineAccess hears model events, caret moves in the outline editor, changes in
            // tracker slot 1, and document edits of the outline.
            presentation.addModelListener(outlineAccess);
            outlineEditor.addCaretListener(outlineAccess);
            outline.addDocTracker(outlineAccess, (byte) 1);
            outline.addDocTracker(new POutlineSecede(outline),
                    (byte) 18);
            outline.addDocumentListener(outlineAccess);

            // The outline document and the document of the aux-sheet editor of type 10 are
            // registered with each other through loginSynch in both directions, and that editor's
            // caret moves also reach outlineAccess.
            SimpleTextView tmp = TextControl.getTextManager().getTextEditor(
                    presentation.getAuxSheet(), 10);
            outline.loginSynch(tmp.getDocument());
            tmp.getDocument().loginSynch(outline);
            tmp.addCaretListener(outlineAccess);

            // Aux-sheet editor type 14 gets the same caret listener plus a PTextTracker in tracker
            // slot 1 of its own document.
            tmp = TextControl.getTextManager().getTextEditor(presentation.getAuxSheet(), 14);
            tmp.addCaretListener(outlineAccess);
            tmp.getDocument().addDocTracker(
                    new PTextTracker(tmp.getDocument(), 0),
                    (byte) 1);

            // getUndoManager creates the PUndoManager on its first call; initNoteEditor later
            // installs that same field on the notes editor.
            outlineEditor.setViewState(new PGViewState(outlineEditor, 8));
            outlineEditor.installUndoManager(getUndoManager());

            // The zoom is pushed only when the stored percent differs from the editor's. For
            // example, a stored 75 against an editor zoom of 1.0, which scales to 100, applies 75
            // through the zoom manager; equal values skip the call.
            if (presentation.getOutlineZoom() != (int) (outlineEditor.getZoom() * 100f)) {
                ViewZoomSetting zoomData = new ViewZoomSetting();
                zoomData.setZoom((short) presentation.getOutlineZoom());
                TextControl.getZoomManager().setCurrentViewZoomData(outlineEditor,
                        zoomData, false);
            }
        }

        presentation.getViewIndex();
        // The focus code is assigned directly rather than through setCurrentFocusView, so no
        // toolbar action is posted. The view index is then reset to 0 before the normal view is
        // added.
        currentFocusView = 2;
        presentation.setViewIndex(0);
        addNormalView();
    }

    /**
     * The sheet's protect-must-save flag stays set for the whole load and is cleared in the
     * finally block even if loading throws. In that case the exception propagates and MainApp is
     * not told whether slides exist.
     */
    private void openDocument(DoorsSheet sheet) {
        presentation = (Presentation) sheet.getDoorsUnit(100, 0);
        sheet.setProtectMustSave(true);
        try {
            // With no stored unit, a fresh model is created with its own mediator, attached to
            // this view, and filled by create().
            if (presentation == null) {
                presentation = new Presentation(sheet);
                mediator = new PresentationMediator(presentation);
                presentation.setPresentationView(this);
                presentation
                        .create();
            } else {
                presentation.setPresentationView(this);
                useFakeText = false;
                // In this branch the stored model is opened from the sheet with a new mediator. In
                // the other branch the model already carries a mediator, which is reused, and the
                // model is only switched to normal mode.
                if (!presentation.isFromEio124()) {
                    mediator = new PresentationMediator(presentation);
                    presentation.open(sheet);
                    // This runs when the sheet's main save reports autoFlag and the opened file
                    // has no slides. Every master object whose placeholder type is not among the
                    // four listed is marked as a template object, then one blank slide is inserted
                    // at index 0.
                    if (sheet.getParent().getMainSave().autoFlag) {
                        presentation.getMainMaster_2(0);
                        if (presentation.getSlideCount() == 0) {
                            int num = presentation.getMainMasterCount();
                            for (int i = 0; i < num; i++) {
                                BasicSlide master = presentation.getMainMaster_2(i);
                                int objnum = master.getObjectCount();
                                for (int j = 0; j < objnum; j++) {
                                    ShapeObject shape = master.getObject(j);
                                    int type = shape.getPlaceHolderType();
                                    // placeholders of these types stay editable
                                    if (type != 3
                                            && type != 10
                                            && type != 1
                                            && type != 2) {
                                        shape.setTemplateObj(true);
                                    }
                                }
                            }
                            Slide templates = new Slide();
                            presentation.insertSlide(0, templates);
                            MainMaster master = presentation.getMainMaster_2(0);
                            // The new slide takes the first main master's pair master when one
                            // exists, else that master itself; the master is set before create(0,
                            // 0, true) runs.
                            templates.setMaster(master.getPairMaster() != null ? master.getPairMaster() : master);
                            templates.create(0, 0, true);

                        }
                    }
                } else {
                    mediator = presentation.getMediator();
                    presentation.setNormal();
                }
            }

            if (!presentation.isFromPpt()) {
                PgModelUtil.initPresentation(presentation);
            }

            // The listener is added after loading, so model events fired during open or create
            // don't reach modelChanged.
            presentation
                    .addModelListener(this);

            initOutline();
        } finally {
            sheet.setProtectMustSave(false);
        }
        // Reports whether at least one slide exists after the load, counting the blank slide that
        // the autoFlag path may insert.
        MainApp.getInstance()
                .hasSlide(
                        (presentation.getSlideCount() > 0 ? true
                                : false));
    }

    /**
     * Creates the normal view once and adds it to fill this layout; later calls do nothing. When
     * an outline pane exists, the auto-shape manager is put into mode 1.
     */
    private void addNormalView() {
        if (normalView == null) {
            normalView = new PgOutlineView(getContext(), this);
            addView(normalView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (getOutlinePane() != null) {
                MainApp.getInstance().getMainControl().getAutoShapeManager()
                        .setMode(1);
            }
        }
    }

    /**
     * Lazily creates the one manager held in a static field, so all instances share it. dispose
     * resets the field to null once the manager holds no views, and the next call creates a new
     * one.
     */
    public static SlideShowManager getSlideShowManager() {
        if (slideShowManager == null) {
            slideShowManager = new SlideShowManager();
        }
        return slideShowManager;
    }

    /**
     * Re-shows the view named by currentFocusView. Codes 5, 7 and 8 share showTextView, which
     * receives the code itself; unknown codes do nothing.
     */
    public void refreshFocusView() {
        switch (currentFocusView) {
            case 0:
                showSlideEdit();
                break;
            case 1:
                showOutlineView();
                break;
            case 2:
                // Focus returns to the mediator only when no slide show view exists;
                // restoreNormalFocus then sets the focus code to 2.
                if (slideShow == null) {
                    mediator.restoreFocus();
                }
                restoreNormalFocus();
                showSlideView();
                break;
            case 3:
                showNoteView();
                break;
            case 4:
                setCurrentFocusView(4);
                showHandoutView();
                break;
            case 5:
            case 7:
            case 8:
                showTextView(currentFocusView);
                break;
            case 6:
                showSlideSorter();
                break;
            case 9:
                showChartView();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the selected slide index and, if a shape is in text editing, gives its editor focus.
     * It then marks the normal view as focused with code 2; the toolbar action fires only if the
     * code actually changed while in edit view.
     */
    public void restoreNormalFocus() {
        presentation.setSelSlideIndex(null);
        if (mediator.getView().isEditing()) {
            mediator.getView().getEditor().requestFocus();
        }
        setNormalviewHasFocus(2);
        presentation.getSlideCount();
        presentation.getCurrentSlideIndex();
        setCurrentFocusView(2);
    }

    public void showView(int type) {
        showViewAnimated(type, false);
    }

    /**
     *
     * @param type
     *            视图类型
     * @param animated
     *            视图切换是否应该做动画
     */
    public void showViewAnimated(int type, boolean animated) {
    }

    public void showSlideEdit() {
    }

    public void showSlideSorter() {
    }

    public void showZoomView(int type) {
    }

    public void showTextView(int state) {
    }

    public void showTableView() {
    }

    public void showOutlineView() {
    }

    public void showNoteView() {
    }

    public void showChartView() {
    }

    public void showHandoutView() {

    }

    @Override
    public void actionEvent(int n, Object obj) {
        getManager().dispatchAction(n, obj);
    }

    /**
     * Creates the notes editor on first need. It is skipped when one exists or drawing mode is on,
     * so getNotePane can return null in drawing mode.
     */
    public void initNoteEditor() {
        if (noteEditor != null || PGRenderUtils.drawingEnabled)
            return;
        useFakeText = false;

        // Both save flags are read before the editor and first note are created and written back
        // afterwards, so the sheet's modified state ends as it began.
        DoorsSheet sheet = presentation.getMainSheet();
        boolean modify = sheet.isMustSave();
        boolean stateModi = sheet.isMSMustSave();
        noteEditor = SelectionOps.createTextEditor(sheet, 11);
        noteEditor.setViewState(new PGViewState(noteEditor, 11));
        noteEditor.installUndoManager(undoManager);
        PUtilities.firstNote(presentation, noteEditor);
        sheet.mustSave(modify);
        sheet.mSMustSave(stateModi);
    }

    /**
     * Quits and drops the projector when it is started and either force is set or it has exactly
     * one page; a missing or unstarted projector is left as it is.
     */
    private void stopProjectorIfNeeded(boolean force) {
        if (projector != null && projector.isStarted()
                && (force || projector.getPageCount() == 1)) {
            projector.quit();
            projector = null;
        }
    }

    /**
     * Handles numbered commands forwarded by getApplicationInfo. Only 259 returns a value; every
     * other method returns null after doing its work.
     */
    public Object call(int method, Object param) {

        switch (method) {
            case 259:
                // For 259, the result is the text editor of the focused view. Focus 1 gives the
                // outline pane and 3 the notes pane, created on demand. Focus 2, 5, 7, 8 and 9
                // give the mediator's editor if it is a SimpleTextView; anything else yields null.
                int viewType = getCurrentFocusView();

                Object retrunedObject = null;

                if (viewType == 1) {
                    retrunedObject = getOutlinePane();
                } else if (viewType == 3) {
                    retrunedObject = getNotePane();
                } else if ((viewType == 2
                        || viewType == 5
                        || viewType == 8
                        || viewType == 7
                        || viewType == 9)
                        && getMediator() != null
                        && getMediator().getView() != null) {
                    EditHandler mdView2 = getMediator().getView();
                    View editorView = mdView2
                            .getEditor();
                    if (editorView instanceof SimpleTextView) {
                        retrunedObject = editorView;
                    }
                }
                return retrunedObject;
            // The undo history is discarded before unused bullets and numbering are cleared and
            // sounds are adjusted.
            case 257:
                getUndoManager().discardAllEdits();
                // 清除未使用的项目符号和自动编号
                PModelUtil.clearUnusedBulletNumber(getPresentation());
                getPresentation().adjustOtherSound();
                break;
            case 260:
                // param must be an array whose first two entries are Integers, passed to insertFT
                // in that order.
                Object[] insert = (Object[]) param;
                PUtilities.insertFT(this, (Integer) insert[0],
                        (Integer) insert[1]);
                break;
            case 258:
                Object[] objs = (Object[]) param;
                break;
            case 261:
                // The array order is width, height, page-type change flag, first slide and last
                // slide; a wrong type in any slot throws ClassCastException.
                Object[] setup = (Object[]) param;
                int slideWidth = (Integer) setup[0];
                int slideHeight = (Integer) setup[1];
                boolean changePagetype = (Boolean) setup[2];
                int slideBegin = (Integer) setup[3];
                int slideEnd = (Integer) setup[4];
                getManager().setPageSetup(slideWidth, slideHeight,
                        changePagetype, slideBegin, slideEnd);
                break;
            case 263:
                // The first two array entries become the arguments of redo action 8.
                Object[] _action = (Object[]) param;
                getRedoAction().setArgs(8, _action[0], _action[1]);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Tears down slide-show state, projectors, editors, the undo manager and the model links. The
     * outline block reads the undo manager through presentation.getPresentationView(), so it must
     * run while the model is still attached, before setPresentationView(null) below.
     */
    @Override
    public void dispose() {
        if (slideShowManager != null) {
            if (slideShowManager.getViewCount() != 0) {
                int removeIndex = -1;
                if (projector != null
                        && projector.getVideoView() != null) {
                    // Searches the shared show views for the one equal to the projector's video
                    // view. Only that view is reset and released, and the static slideShow is
                    // cleared.
                    for (int i = 0; i <= slideShowManager.getViewCount() - 1; i++) {
                        if (slideShowManager.getView(i) != null
                                && (slideShowManager.getView(i))
                                .equals(projector.getVideoView())) {
                            removeIndex = i;
                            break;
                        }
                    }
                }
                if (removeIndex != -1) {
                    slideShow = slideShowManager
                            .getView(removeIndex);
                    slideShow.resetState();
                    slideShow.release();
                    slideShow = null;
                }
            }
            // The shared manager is dropped only when no views remain; when views remain, it is
            // kept for them.
            if (slideShowManager.getViewCount() == 0) {
                slideShowManager = null;
            }
        }
        // The backup is taken out first: quitting the current projector calls setProjector(null),
        // which would otherwise move the backup into projector and drop it there unquit.
        Projector backup = backupProjector;
        backupProjector = null;
        if (projector != null) {
            projector.quit();
        }
        projector = null;
        if (backup != null) {
            backup.quit();
        }
        slideShowProjector = null;

        if (outlineEditor != null) {
            if (outlineEditor.getDocument() != null) {
                outlineEditor.getDocument().removeUndoListener(
                        presentation.getPresentationView()
                                .getUndoManager());
            }
            TextControl.getManager().unregister(outlineEditor);
            outlineEditor.uninstallUndoManager(presentation
                    .getPresentationView()
                    .getUndoManager());
            outlineEditor.dispose();
            outlineEditor = null;
        }
        // getUndoManager creates a new manager if the field is null, so the notes editor is
        // detached from whichever manager is current. That manager is discarded and disposed only
        // after both editors have let go of it.
        if (noteEditor != null) {

            noteEditor
                    .uninstallUndoManager(getUndoManager());

            noteEditor.getDocument()
                    .removeUndoListener(getUndoManager());
            noteEditor.dispose();
            noteEditor = null;
        }
        if (normalView != null) {
            normalView.disposeViews();
            normalView = null;
        }
        // With a model present, its undo edits are discarded and the manager disposed. The model
        // then forgets this view, its outline document and its default text. The aux-sheet editors
        // of types 10 and 14 and the main sheet's text view are disposed.
        if (presentation != null) {
            if (undoManager != null) {
                undoManager.discardAllEdits(true);
                undoManager.dispose();
                undoManager = null;
            }
            presentation
                    .removeModelListener(this);
            presentation.setPresentationView(null);
            presentation.setOutlineDoc(null);
            presentation.setDefaultText(null);
            TextControl.getTextManager().disposeWordInSheet(
                    presentation.getAuxSheet(), 10);
            TextControl.getTextManager().disposeWordInSheet(
                    presentation.getAuxSheet(), 14);
            PUtilities.disposeTextView(presentation.getMainSheet());
            presentation.clearListener();
            presentation = null;
        }
        // The mediator is disposed after the model is released; the static helpers below are
        // cleared even when presentation was already null.
        if (mediator != null) {
            mediator.dispose();
            mediator = null;
        }
        presentation = null;
        PgModelUtil.disposeView(this);
        ShapeDrawer.clearInstance();
        formulaActionListener = null;
        manager = null;
        ShapeChangeEvent.dispose();
        if (refreshTimer != null) {
            refreshTimer = null;
        }
        copyPasteDialog = null;
        WordProcessor.releaseResources();
    }

    /**
     * Returns the text of the holder with placeholder 12 on the notes page at index. A missing
     * page, holder or text yields an empty string, not null.
     */
    public String getNoteText(int index) {
        BasicSlide note = presentation.getNotePage(index);
        if (note != null) {
            ShapeObject holder = note
                    .getHolder(12);
            if (holder != null) {
                TextObject text = (TextObject) holder
                        .getDataByPointer();
                if (text != null) {
                    return text.getTextString();
                }
            }
        }
        return "";
    }

    /**
     * Answers value queries by id. The first switch serves slide, chart and view values. Ids it
     * doesn't return from fall through to a second switch, which needs the active text editor and
     * returns null when there is none or the id is unknown.
     */
    @Override
    public Object getActionValue(int id, Object... paras) {
        Object obj = null;

        SimpleTextView sTextView = PUtilities.getActiveEditor();
        switch (id) {
            case 812:
                // the comment panel: the comments of one slide, and (813) of all slides
                return getManager().getCommentDatas((Integer) paras[0]);
            case 813:
                return getManager().getCommentDatas(-1);
            case 13:
                // The view scale is returned as a rounded percent; for example, a scale of 0.757
                // returns 76.
                return Math.round((float) presentation.getMediator().getView().getViewScale() * 100f);
            // Id 14 counts the table rows spanned by the selection. With no active editor it
            // returns a null array, and selection mode 0 returns 0. Otherwise it finds the cells
            // at the first and last selection offsets. Example: a first cell starting at row 2 and
            // a last cell ending at row 4 give 4 - 2 + 1 = 3.
            case 14: {
                long[] tdata = null;
                if (sTextView == null)
                    return tdata;
                tdata = TableCellUtil.getSelectionRanges(sTextView);
                int size = 1;
                Document2 doc = sTextView.getDocument();
                Table table = TableCellUtil.getTable(doc, tdata[0],
                        tdata[tdata.length - 1]);
                long begin = tdata[0];
                long end = tdata[tdata.length - 1];
                TableElement first = table.getCell(begin, doc);
                TableElement last = table.getCell(end - 1, doc);
                int flag = TableCellUtil.getSelectionMode(sTextView, (byte) 1);
                if (flag == 0)
                    return 0;
                size = last != null ? last.getRange().getEndRow() : 0;
                size -= first.getRange().getStartRow();
                return size + 1;
            }
            case 66: {
                // True only when a selection array exists and the view is in edit mode 0.
                ShapeObject[] shapes = mediator.getSelectedObjects();
                int editMode = mediator.getView().getEditMode();
                return shapes != null && editMode == 0;
            }
            case 67: {
                // When there is no current slide, ids 67 and 243 break to the second switch, which
                // returns null for them.
                BasicSlide slidetmp = presentation.getCurrentSlide();
                if (slidetmp != null)
                    return PgModelUtil.getLayoutType(slidetmp
                            .getSlideLayout());
                break;
            }
            case 71:
                obj = manager.getFindReplace().findAllCount();
                return obj;
            case 72:
                obj = manager.getFindReplace().findIndex();
                return obj;
            case 246:
                return manager.getAnimationOrder(0);
            case 247:
                return manager.getAnimationOrder(2);
            case 589:
                return ChartControl.getChartStyleMenuId();
            case 590:
                return ChartControl.getChartColor();
            case 667:
                return getPGOutlineView();
            case 668:
                return getPresentation().getCurrentSlide().isHide();
            case 682:
                return getSlideView().getSlideScrollInterface();
            case 683:
                return normalView.getOutlineScrollInterface();
            case 764: {
                // Despite the names, w holds the slide height and h the width. Dividing by 10000
                // and truncating compares the sides coarsely: 0 means width:height of about 4:3, 1
                // about 16:9, and -1 anything else. Example: width 10000 and height 7500 give 3 on
                // both sides of the first test, so 0; width 16000 and height 9000 give 14 and 14
                // in the second test, so 1.
                int w = presentation.getSlideHeight();
                int h = presentation.getSlideWidth();
                int value = -1;
                if ((int) (h * 3 / 10000f) == (int) (w * 4 / 10000f))
                    value = 0;
                else if ((int) (h * 9 / 10000f) == (int) (w * 16 / 10000f))
                    value = 1;
                return value;
            }
            case 765: {
                BasicSlide slide = presentation.getCurrentSlide();
                return slide != null ? slide.getBackground(new Rectangle(0, 0,
                        presentation.getSlideScreenWidth(),
                        presentation.getSlideScreenHeight())) : null;
            }
            case 55:
                return DialogAction.getColumnFormat(this);
            case 62: {
                // Expands the objects of selection kind 2 and returns bullet data from the text
                // control found among them, or null when none is found.
                ShapeObject[] objects = ShapeHelper.expandObjects(mediator.getSelectedObjects(2));
                SimpleTextView editor = PGTextUtils.findTextControl(objects);
                if (editor != null) {
                    return BulletHelper.getBullet(editor, objects);
                }
                return null;
            }
            case 69: {
                BasicSlide slidetmp = presentation.getCurrentSlide();

                if (slidetmp != null) {

                    return slidetmp
                            .getTransitionType();
                } else {
                    return -1;

                }
            }
            case 243: {
                Slide slidetmp = presentation.getCurrentSlide();
                if (slidetmp != null) {
                    return slidetmp.getMaster().getMasterName();
                }
                break;
            }
            case 249:
                return ShapeFunctions.getCommonTextMargins(mediator);
            case 274:
                return presentation.getFitzoom() * 100f;
            case 433:
                return presentation.getSlideCount() == 0 ? false : true;
            case 586:
                return ChartControl.isRow();
            // Reports chart title editing: 2 if the main, x or y title is being edited, 1 if a
            // chart is active but no title is, and 0 with no active chart.
            case 690: {
                VChart chart = ChartCommage.getActiveVChart();
                if (chart != null) {
                    VTitle title = chart.getTitle();
                    VTitle xTitle = chart.getXTitle();
                    VTitle yTitle = chart.getYTitle();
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
            case 703:
                return ViewStatus.state;
            case 732: {
                // Renders slide index into a bitmap scaled so its longer side matches the
                // thumbnail size. Example: a 1000 x 500 screen with size 200 gives scale min(0.2,
                // 0.4) = 0.2, so a 200 x 100 image.
                int index = ((Integer) paras[0]).intValue();
                int thumValue = ((Integer) paras[1]).intValue();

                boolean noThreadLoadImage = MainApp.getInstance()
                        .isNoThreadLoadImage();
                // Image loading is left to its thread, as in every offscreen render, and the drawing
                // cache is on while the slide is drawn. The finally block puts the saved load setting back and turns the
                // cache off, even when drawing throws.
                MainApp.getInstance().setNoThreadLoadImage(false);
                MainApp.setDrawingCache(true);
                try {
                    float slideWidth = presentation.getScreenSize().width;
                    float slideHeight = presentation.getScreenSize().height;
                    float scaleSize = Math.min(thumValue / slideWidth,
                            thumValue / slideHeight);
                    int width = Math.round(slideWidth * scaleSize);
                    int height = Math.round(slideHeight * scaleSize);

                    // The canvas is filled with the platform transparent color resource before
                    // PgModelUtil.drawSlide paints the slide into the same bitmap.
                    int trasparentColor = getResources().getColor(android.R.color.transparent);
                    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas tempCanvas = new Canvas(image);
                    tempCanvas.drawColor(trasparentColor);

                    PgModelUtil.drawSlide(image, presentation, index);

                    GraphicsContext context = GraphicsContext.createGraphics(getContext(), tempCanvas);
                    context.setDeviceID(2);
                    context.dispose();
                    return image;
                } finally {
                    MainApp.setDrawingCache(false);
                    MainApp.getInstance().setNoThreadLoadImage(
                            noThreadLoadImage);
                }
            }
            case 769:
                return presentation.getCurrentSlideIndex();
            case 163:
                return new int[]{
                        ChartControl.getChartType(),
                        ChartControl.getChartSubType()};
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
            default:
                break;
        }

        // the remaining values all come from the active text editor
        if (sTextView == null) {
            return null;
        }
        switch (id) {
            case 55:
                return DialogAction.getColumnFormat(this);
            case 142:
                return ((WPEditActions) sTextView.getActionManager())
                        .isAutoWrap(sTextView);
            case 242:
                return ((WPEditActions) sTextView.getActionManager())
                        .getCellTextVerAlignment(sTextView);
            // Prefers the style's cell color and falls back to its border color when the cell
            // color is null.
            case 384: {
                ArrowStyle border = TableBorderHelper.getBorders(sTextView);
                if (border.getCellColor() != null) {
                    return border.getCellColor();
                }
                return border.getBorderColor();
            }
            // Ids 130 to 134 all return the same auto-format value for the editor.
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
                return ((WPEditActions) sTextView.getActionManager())
                        .getAutoFormatForFT(sTextView);
            case 135:
                return ((WPEditActions) sTextView.getActionManager())
                        .isTitleRepeat(sTextView);
            case 136:
                return ((WPEditActions) sTextView.getActionManager())
                        .isFTMoveByText(sTextView);
            case 137:
                return ((WPEditActions) sTextView.getActionManager())
                        .isFTAllowLap(sTextView);
            case 138:
                return ((WPEditActions) sTextView.getActionManager())
                        .getFTWrapLevel(sTextView);
            case 139:
                return ((WPEditActions) sTextView.getActionManager())
                        .isFTWrapUpAndDown(sTextView);
            case 140:
                return ((WPEditActions) sTextView.getActionManager())
                        .isHideFTTableBorder();
            case 146:
                return ((WPEditActions) sTextView.getActionManager())
                        .getTableBorder(sTextView);
            case 147:
                return TableBorderHelper.getBorders(sTextView);
            case 148:
                return TableCellUtil.getShading(sTextView);
            default:
                return null;
        }
    }

    public Presentation getAppModel() {
        return presentation;
    }

    /**
     * Answers info queries from the application. The id is switched as a short, so only its low 16
     * bits pick the case, and case 14 reads a scheme type from the high bits. Id 0 and ids 257 to
     * 263 are forwarded to call.
     */
    @Override
    public Object getApplicationInfo(int id, Object param) {
        Object result = null;
        switch ((short) id) {
            case 0:
                return call(259, param);
            case 2:
                return getUndoManager();
            case 4: {
                SimpleTextView sTextView = PGTextUtils.getCurrentTextControl();
                if (sTextView == null)
                    return null;
                long[] tableData = sTextView.getSelectionArray2();
                // This view is returned only when cells are selected or the selection lies in a
                // table. The table check uses the selection values at index 2 and at index
                // tableData[0] * 2 + 1; for example, index 3 when tableData[0] is 1.
                if (TableCellUtil.isCellSelected(sTextView)
                        || TableCellUtil.isInTable(sTextView.getDocument(), tableData[2],
                        tableData[(int) tableData[0] * 2 + 1])) {
                    return this;
                }
                return null;
            }
            // param holds name/flag pairs: each even entry is a picture name, inserted only when
            // the next entry is "1". The inserted pictures are gathered into one compound edit
            // reported as a single GROUP_EDIT; nothing is reported when none was inserted.
            case 53: {
                String[] names = (String[]) param;
                ECompoundEdit edit = new ECompoundEdit();
                for (int i = 0; i < names.length; i += 2) {
                    if ("1".equals(names[i + 1])) {
                        edit.addEdit(getManager().insertPicture(names[i]));
                    }
                }
                if (!edit.isEmpty()) {
                    presentation.fireUndoableEditUpdate(edit, EditTypes.GROUP_EDIT);
                }
                return null;
            }
            case 56:
                return slideShow != null && slideShow.isShown() ? this : null;
            case 14: {
                // Example: id (3 << 16) | 14 lands in this case and yields scheme type 3.
                int schemeType = id >> 16;
                BasicSlide slide = presentation.getSlide();
                if (slide == null)
                    slide = getPresentation().getCurMainMaster();
                ColorScheme scheme = slide.getColorScheme();
                // In the notes view, code 3, the slide's scheme is replaced by the current notes
                // page's scheme, else the notes master's, else default scheme 0.
                if (getCurrentFocusView() == 3) {
                    NotePage note = presentation
                            .getCurNotePage();
                    if (note != null)
                        scheme = note.getColorScheme();
                    else {
                        BasicSlide notemaster = presentation
                                .getNoteMaster();
                        if (notemaster != null)
                            scheme = notemaster.getColorScheme();
                        else {
                            scheme = ColorScheme.getDefaultScheme(0);
                        }
                    }
                }

                // param selects the form of the result: this view returns the scheme object
                // itself, another non-null value returns the single value for schemeType, and null
                // returns all values. A null scheme is returned as null.
                if (scheme != null && param != this) {
                    if (param != null) {
                        result = scheme.getSchemeValue(schemeType);
                    } else {
                        result = scheme.getAllSchemeValue();
                    }
                } else {
                    result = scheme;
                }
                return result;
            }
            case 15:
                return presentation.getMainSheet();
            case 17:
                return this;
            case 18:
                return mediator;
            case 38:
                return getPresentation().getSlide().getColorScheme();
            case 39:
                return hasFormulaActionListener();
            case 40:
                return getFTFormulaActionListener();
            case 41:
                return canSwitchView();
            case 42:
                return getOutlinePane();
            case 43:
                return getCurrentFocusView();
            case 44:
                return PUtilities.getParent(this);
            case 45:
                return getSaveFileName();
            case 46:
            case 47:
                return getAppModel();
            case 48:
                return getManager().insertPicture((String) param);
            // These ids reach call unchanged; 262 has no case there and returns null.
            case 257:
            case 258:
            case 259:
            case 260:
            case 261:
            case 262:
            case 263:
                return call(id, param);
            default:
                return null;
        }
    }

    public int getCaretIndex() {
        return -10;
    }

    public int getCurrentFocusView() {
        return currentFocusView;
    }

    /**
     * Maps the focus code to its stored zoom percent. Fit modes report 100, code 4 reports the
     * default of 66, and unknown codes report 100.
     */
    public int getCurrentZoomValue() {
        int viewIndex = currentFocusView;
        switch (viewIndex) {
            case 0:
            case 6:
                return presentation.getOutlineBrowseZoom();
            case 1:
                return presentation.getOutlineZoom();
            case 2:
            case 5:
                if (presentation.isSlideFit()) {
                    return 100;
                }
                return presentation.getSlideZoom();
            case 3:
                return presentation.getNoteZoom();
            case 4:
                return defaultZoom;
            case 7:
            case 8:
            case 9:
                if (presentation.isHandoutFit()) {
                    return 100;
                }
                return presentation.getHandoutZoom();
            default:
                break;
        }
        return 100;
    }

    public com.android.java.awt.event.ActionListener getFTFormulaActionListener() {
        return formulaActionListener;
    }

    public boolean getIsShowSlideWithButton() {
        return showSlideWithButton;
    }

    /**
     * The SlideEditor is created on first use and kept until dispose nulls it. Several
     * getActionValue cases read the manager field directly, so this getter must have been called
     * before those queries.
     */
    public SlideEditor getManager() {
        if (manager == null) {
            manager = new SlideEditor(this, presentation);
        }
        return manager;
    }

    public EditorController getMediator() {
        return mediator;
    }

    public PgOutlineView getNormalView() {
        return normalView;
    }

    /**
     * May create the notes editor first; returns null when drawing mode is on.
     */
    public SimpleTextView getNotePane() {
        initNoteEditor();
        return noteEditor;
    }

    public SimpleTextView getOutlinePane() {
        return outlineEditor;
    }

    public RelativeLayout getPGOutlineView() {
        return normalView.getPGOutlineView();
    }

    public Projector getPj() {
        return slideShowProjector;
    }

    public int getPlayType() {
        return playType;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public Projector getProjector() {
        return projector;
    }

    public ActionArgs getRedoAction() {
        if (redoAction == null) {
            redoAction = new ActionArgs(this);
        }
        return redoAction;
    }

    /**
     * Returns the rotation of the first selected object unless that object is being edited. No
     * mediator, no selection or an editing object all give 0.
     */
    public float getRotateAngle() {
        EditorController mediator = getMediator();
        if (mediator != null) {
            ShapeObject[] objects = mediator.getSelectedObjects();
            if (objects != null && objects.length > 0
                    && objects[0] != null
                    && !objects[0].isEditing()) {
                return (objects[0].getRotateAngle());
            }
        }
        return 0;
    }

    /**
     * Builds a file name from the first slide's title. Carriage returns become spaces and names of
     * length 1 or less are rejected. The rest is trimmed, cut to 40 characters, and cut again at
     * the first character that is neither letter, digit nor space. Example: "Q3 Report: Final"
     * becomes "Q3 Report", while a title starting with "#" gives null.
     */
    public String getSaveFileName() {
        String name = null;
        Slide slide = presentation.getSlide(0);
        if (slide != null) {
            ShapeObject titleObj = slide.getTitle();
            if (titleObj != null) {
                name = PUtilities.getTitleLine(presentation.getMainSheet(),
                        (TextObject) titleObj.getDataByPointer());
                name = name.replace('\r', ' ');
            }
        }
        if (name != null && name != ""
                && name.length() > 1) {

            name = name.trim();
            if (name.length() > 40) {
                name = name.substring(0, 40);
            }
            char n = 0;
            int len = name.length();
            for (int i = 0; i < len; i++) {
                n = name.charAt(i);
                if (!Character.isLetterOrDigit(n)
                        && !Character.isSpaceChar(n)) {
                    if (i == 0) {
                        name = null;
                    } else {
                        name = name.substring(0, i);
                    }
                    break;
                }
            }

        } else {
            name = null;
        }
        return name;
    }

    public SlideShowView getSlideShow() {
        return slideShow;
    }

    public SlideEditView getSlideView() {
        if (normalView != null)
            return normalView.getSlideView();
        return null;
    }

    /**
     * Created on first call for this model and installed on the outline and notes editors; dispose
     * discards and disposes it.
     */
    public PUndoManager getUndoManager() {
        if (undoManager == null) {
            undoManager = new PUndoManager(presentation);
        }
        return undoManager;
    }

    @Override
    public View getView() {
        return this;
    }

    public boolean hasFormulaActionListener() {
        return formulaActionListener != null;
    }

    public boolean isDetached() {
        return false;
    }

    /**
     * Trace: in view mode 0, focus 2 gives false, outline tab 0 gives whether focus is 1, and any
     * other tab gives true. View mode 4 gives true; every other mode gives false.
     */
    public boolean isOutlineFocused() {
        int viewMode = presentation.getViewIndex();
        int focusView = getCurrentFocusView();
        if (viewMode == 0) {
            if (focusView == 2) {
                return false;
            } else if (presentation.getOutlineTabIndex() == 0) {
                return (focusView == 1);

            }

        } else if (viewMode != 4) {
            return false;
        }
        return true;

    }

    /**
     * The left pane shows the slides tab (outline tab index 1, the "browse" view whose split the
     * presentation keeps as VSplitPositionForBrowse), not the outline tab (0).
     */
    public boolean isBrowseSlide() {
        return presentation.getOutlineTabIndex() == 1;
    }

    /**
     * True only while the shared show view exists and holds a projector.
     */
    public boolean isSlideShowRunning() {
        return slideShow != null && slideShow.getProjector() != null;
    }

    public boolean isUseFakeText() {
        return useFakeText;
    }

    public boolean isQuickPaint() {
        return quickPaint;
    }

    /**
     * Switching is allowed only with at least one slide and focus on the normal, outline or notes
     * view (codes 2, 1 and 3).
     */
    public boolean canSwitchView(){
        if (presentation.getSlideCount() >= 1) {
            switch (currentFocusView) {
                case 2:
                case 1:
                case 3:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Reacts to model events. 124 repaints the outline, and 120 and 101 stop any started
     * projector. 104 and 109 stop it too, and once no slides remain they leave the notes view for
     * the normal view before showing the slide view.
     */
    @Override
    public void modelChanged(ModelEvent event) {
        int type = event.getEventType();
        switch (type) {
            case 124:

                SimpleTextView outlinePane = getOutlinePane();
                if (outlinePane != null) {
                    outlinePane.repaint();
                }
                break;
            case 120:
            case 101:
                stopProjectorIfNeeded(true);
                break;
            case 104:

            case 109:
                stopProjectorIfNeeded(true);
                if (presentation.getSlideCount() == 0) {
                    if (getCurrentFocusView() == 3) {
                        mediator.restoreFocus();
                        restoreNormalFocus();
                    }
                    showSlideView();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Changes the focus code only in edit view, and only then posts action 462 with {4, -1, null};
     * outside edit view the call is ignored.
     */
    public void setCurrentFocusView(int type) {
        if (type != currentFocusView && MainApp.getInstance().isEditView()) {
            currentFocusView = type;
            YozoApplication.getInstance().performActionFromApplication(
                    462,
                    new Object[]{4, -1, null});
        }
    }

    /**
     * Leaves currentFocusView unchanged; through checkFocusView it only re-shows the slide view
     * when focus is already 2 and no slides exist.
     */
    public void setCurrentFocusView1(int type) {
        checkFocusView(type, false);
    }

    /**
     * Sets the focus code with no edit-view check and no notification, unlike setCurrentFocusView.
     */
    public void setCurrentFocusView2(int type) {
        if (type != currentFocusView) {
            currentFocusView = type;
        }
    }

    /**
     * Nothing happens when type equals the model's view index. Otherwise 9 opens the table view,
     * other values of 5 or more go to showViewMode without resize, and smaller ones go to
     * showView.
     */
    public void setCurrentView(int type) {
        if (type != presentation.getViewIndex()) {
            if (type >= 5) {
                if (type == 9) {
                    showTableView();
                } else {
                    showViewMode(type, false);
                }
            } else {
                showView(type);
            }
        }
    }

    public void setIsShowSlideWithButton(boolean showSlideWithButton) {
        this.showSlideWithButton = showSlideWithButton;
    }

    public void setMasterPaste(boolean paste) {

    }

    /**
     *
     * @param focus
     *            哪个区域获得了焦点
     */
    public void setNormalviewHasFocus(int focus) {

    }

    public void setPj(Projector pj) {
        slideShowProjector = pj;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /**
     * 设置当前projector；替换已有projector时将其备份，传入null时恢复备份的projector。
     *
     * @param p
     *            新的projector，可为null
     */
    public void setProjector(Projector p) {
        // Trace: with A current, setProjector(B) backs up A and makes B current, and
        // setProjector(null) then restores A and empties the backup. With no current projector, a
        // non-null p is simply stored and any earlier backup is kept. Replacing a projector while
        // a backup exists overwrites that backup.
        if (projector != null && p != null) {
            backupProjector = projector;
            projector = null;
        }
        projector = p;
        if (backupProjector != null && p == null) {
            projector = backupProjector;
            backupProjector = null;
        }
    }

    public void setUpdatedSorterView(boolean sort) {
    }

    public void setUseFakeText(boolean useFakeText) {
        this.useFakeText = useFakeText;
    }

    public void setValueForToolbarZoom(int zoom) {

    }


    public void playSlideShowDefault(int type) {
        playSlideShow(type, true);
    }

    @Override
    public boolean unselect() {
        return true;
    }

    /**
     * 播放幻灯片
     */
    public void playSlideShow(int type, boolean fullscreen) {
        // Starts or resumes a show. It returns early when there are no slides or when the main
        // sheet is null while the file key is built. Otherwise it stops editing, clears the
        // selection and updates date and time before choosing a show view.
        closeCopyPasteDialog();
        String filePath = null;
        if (presentation.getSlideCount() == 0) {
            return;
        }
        EditHandler sView = null;
        sView = mediator.getView();
        // Editing is stopped for every type except 4, 5 and 6, and a table editor in edit mode 3
        // is disposed for types other than 4 and 6.
        if (type != 4
                && type != 5
                && type != 6
                && sView != null) {
            sView.stopEdit();
        }
        if (type != 4
                && type != 6
                && mediator.getView() != null) {
            if (mediator.getView().getEditMode() == 3) {
                mediator.disposeTableEditor();
            }
        }
        ShapeObject[] shapes = mediator.getSelectedObjects();
        if (shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                if (shapes[i] != null && shapes[i].isSelected()) {
                    shapes[i].setSelected(false);
                }
            }
        }
        try {
            filePath = DoorsRegistry.getDocumentPrefix() + "-"
                    + presentation.getMainSheet().getName();
        } catch (NullPointerException e) {
            return;
        }
        PUtilities.updateDateAndTime(presentation, false, false);
        int index = -1;
        // An existing show view is reused only for windowed types up to 3. The file key is matched
        // case-insensitively, and since the loop doesn't break, the last matching view wins.
        if (!fullscreen && type <= 3

                && getSlideShowManager().getViewCount() != 0) {
            for (int i = 0; i <= getSlideShowManager().getViewCount() - 1; i++) {
                if (filePath.equalsIgnoreCase(getSlideShowManager()
                        .getFileName(i))) {
                    index = i;
                }
            }
        }
        // A reused view only gets focus; no projector is created and the current one stays in
        // place.
        if (index != -1) {
            slideShow = getSlideShowManager().getView(index);
            slideShow.requestFocus();
        } else {
            // Without a reusable view, the current projector is released if its shapes are ready
            // or it has no pages. It is then moved to backupProjector directly rather than through
            // setProjector, overwriting any previous backup.
            if (projector != null) {
                if (projector.isShapeReady()
                        || projector.getPageCount() == 0) {
                    projector.release(false);
                }
            }
            backupProjector = projector;
            projector = null;
            if (type != 4
                    && type != 6
                    && sView != null) {
                ((SlideView) sView).stopAll();
            }
            // Only type 3 builds a projector here. With the button flag set, the show starts at
            // the current slide with pending step 0 for focus codes up to 4 and for 9; other codes
            // clear the flag instead.
            if (type == 3) {
                if (getIsShowSlideWithButton()) {
                    projector = new Projector(presentation,
                            0);
                    slideShow = (SlideShowView) projector
                            .getParent();
                    int focus = getCurrentFocusView();
                    if (focus <= 2
                            || focus == 4
                            || focus == 9
                            || focus == 3) {
                        slideShow.setStartSlide(presentation
                                .getCurrentSlideIndex());
                        projector.setPendingStep(0);
                    } else {
                        setIsShowSlideWithButton(false);
                    }
                    slideShow.setSlideShowFileName(filePath);
                    projector.show();
                } else if (fullscreen) {
                    // Full-screen play without the button flag is passed to the application as
                    // action 675.
                    YozoApplication.getInstance().performActionFromApplication(
                            675, null);
                } else {
                    // Windowed play: the projector's parent becomes the show view, which is tagged
                    // with the file key and started through MainApp before the projector shows.
                    projector = new Projector(presentation,
                            0);
                    slideShow = (SlideShowView) projector
                            .getParent();
                    slideShow.setSlideShowFileName(filePath);
                    MainApp.getInstance().startShow(slideShow);
                    projector.show();
                }
            }
        }
        // The button flag lasts for one call: any type-3 call clears it at the end, even when a
        // view was reused.
        if (type == 3) {
            if (getIsShowSlideWithButton()) {
                setIsShowSlideWithButton(false);
            }
        }
    }

    /**
     * On hover move or enter, the icon follows the shape state under the pointer. When no shape
     * icon applies, icon 0 is set and false is returned, leaving the event unconsumed.
     */
    @Override
    public boolean onHover(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_HOVER_MOVE
                || action == MotionEvent.ACTION_HOVER_ENTER) {
            if (PointerIconUtil.setMouseIconWithShapeState(this,
                    getPointerState(event), getRotateAngle())) {
                return true;
            }
            PointerIconUtil.setMouseIcon(this, 0);
        }
        return false;
    }

    @Override
    public void resizeView(int x, int y) {
    }

    /**
     * Returns the handle index under the pointer, or -1 when the mediator has no touch handler.
     * The mediator must be a GraphicsMediator or the cast throws.
     */
    public int getPointerState(MotionEvent event) {

        ShapeTouchHandler tmptouch = ((GraphicsMediator) getMediator()).getMouseListener();
        ((GraphicsMediator) getMediator()).getMouseListener();

        int tmpPointerId = -1;
        if (tmptouch != null) {
            // in landscape the outline pane sits left of the slide
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mousePoint.setLocation(event.getX() - PgOutlineView.outlineWidth, event.getY());
            } else {
                mousePoint.setLocation(event.getX(), event.getY());
            }

            // mousePoint is a single field reused on each call, so every call overwrites the
            // previous location.
            tmpPointerId = tmptouch.getContainState(mousePoint).getHandleIndex();
        }
        return tmpPointerId;
    }

    public void onViewChanged(int view) {
    }

    public void showSlideView() {
    }

    /**
     * Acts only when the focus code already equals type and forceRepaint is false, and then only
     * re-shows the slide view for focus 2 with no slides; it never changes currentFocusView.
     */
    public void checkFocusView(int type, boolean forceRepaint) {
        int viewMode = currentFocusView;
        if (viewMode == type && !forceRepaint) {
            if (viewMode == 2
                    && presentation.getSlideCount() <= 0) {
                showSlideView();
            }
        }
    }

    public void showViewMode(int viewMode, boolean resize) {

    }

    /**
     * Posts an invalidate to the normal view before this layout's own.
     */
    @Override
    public void postInvalidate() {

        if (normalView != null) {
            normalView.postInvalidate();
        }
        super.postInvalidate();
    }

    /**
     * Public and static, so one show view is shared by all instances; playSlideShow replaces it
     * and dispose may clear it.
     */
    public static SlideShowView slideShow;
    /**
     * Shared by all instances; closeCopyPasteDialog and dispose set it to null.
     */
    public static CopyPasteDialogVivo copyPasteDialog;

    private static SlideShowManager slideShowManager;
    private PresentationMediator mediator;
    private Presentation presentation;
    private PgOutlineView normalView;
    private com.android.java.awt.event.ActionListener formulaActionListener;
    private Timer refreshTimer;
    private SlideEditor manager;
    private ActionArgs redoAction;
    /**
     * Zoom percent reported by getCurrentZoomValue for focus code 4.
     */
    private int defaultZoom = 66;
    /**
     * Second slot of the projector stack, used by setProjector, playSlideShow and dispose.
     */
    private Projector backupProjector;
    /**
     * Package-visible projector read by getPj and written by setPj, separate from projector and
     * its backup.
     */
    Projector slideShowProjector;
    private Projector projector;
    private int playType;

    private PUndoManager undoManager;

    private POutlineAccess outlineAccess;

    private SimpleTextView outlineEditor;
    private SimpleTextView noteEditor;

    /**
     * Cleared when a notes editor is created or a stored model is opened; setUseFakeText can set
     * it again.
     */
    private boolean useFakeText;

    /** When true, DefaultText draws the placeholder prompt directly in a fixed font. */
    private boolean quickPaint;

    /** 表示最后的current focus view */
    private int currentFocusView = 2;

    /**
     * Read and cleared at the end of playSlideShow for type 3, and also cleared there when the
     * focus code doesn't allow starting at the current slide.
     */
    private boolean showSlideWithButton;

    /**
     * Reused by getPointerState for each hover event instead of a new Point per call.
     */
    private final Point mousePoint = new Point();

    /**
     * Maps six pointer-state keys to style resources; filled once in the static block below.
     */
    private static SparseIntArray styleIds = new SparseIntArray();

    static {
        styleIds.put(1,
                R.style.yozo_office_left_up);
        styleIds.put(2,
                R.style.yozo_office_ss_mouse_center_up_down);

        styleIds.put(3,
                R.style.yozo_office_left_right);

        styleIds.put(4,
                R.style.yozo_office_left_down);

        styleIds.put(5,
                R.style.yozo_office_mouse_on_text);

        styleIds.put(6,
                R.style.yozo_office_shape_rotate);

    }

}
