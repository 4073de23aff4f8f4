package emo.pg.view;
import android.view.View;
import android.widget.Toast;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.util.ErrorDialog;

import com.android.java.awt.Color;
import com.report.ReportHelper;
import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.pg.PGCommentPopupWindow;
import com.syrotro.ui.popwindow.pg.PgCommentEditDialog;

import emo.chart.control.ChartControl;
import emo.chart.model.ApplicationChart;
import emo.commonobj.style.BorderAttribute;
import app.commonobj.style.TextAttribute2;
import emo.doors.undo.EUndoManager;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeFormatter;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.SolidObject;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.MasterView;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.dialog.PGBulletDialog;
import emo.pg.dialog.SlideTextSearcher;
import emo.pg.model.Presentation;
import emo.pg.model.slide.AnimationItem;
import emo.pg.pastelink.PGPaste;
import emo.pg.pastelink.PresentationClipboard;
import emo.pg.ptext.PUtilities;
import emo.pg.ptext.PgFindReplace;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.ss.ctrl.EmbedTable;
import emo.ss.ctrl.SheetView;
import emo.wp.control.WPEditActions;

/**
 * Routes integer action ids to edits on the presentation, its slide view and the active text
 * editor. Several cases return early instead of breaking, which is harmless only because nothing
 * follows the switch.
 */
public final class SlideEditor {

    private static boolean pendingFlag = false;
    /**
     * Computed once, when the class is first loaded: one tenth of the pixel size of the dimension
     * resource. For example, a resource of 200 px gives 20. YozoApplication must already have its
     * context at that point, or class loading fails.
     */
    public static final float dpScale = YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.size_100_dp) / 10;
    private Presentation presentation;
    private GraphicsMediator mediator;


    private ShapeObject currentShape;
    private PgFindReplace findReplace;
    private AnimationItem animationItem;
    private PGCommentPopupWindow commentPopup = null;
    private PgCommentEditDialog commentEditDialog = null;

    private PresentationView viewHost;

    /**
     * The type of value depends on id (Boolean, Integer, Float, String or an array). A value of
     * the wrong type throws ClassCastException, and a null value throws NullPointerException
     * wherever it is unboxed. The active text editor is read once here, before the action runs, so
     * every case sees the editor as it was on entry.
     */
    public void dispatchAction(int id, Object value) {

        SimpleTextView simpleTextView = PUtilities.getActiveEditor();

        switch (id) {
            case 0:
            case 355:
            case 356:
                viewHost.getNormalView().updateView();
                break;
            case 11:
                viewHost.getNormalView().setPanelVisible((Boolean) value);
                break;
            case 12:
                // Playback is stopped and the view redrawn first; then action 322 is re-dispatched
                // so the slide view's media is released.
                viewHost.getNormalView().stopPlay();
                viewHost.getNormalView().updateView();
                viewHost.getProjector();
                dispatchAction(322, null);
                break;
            case 13: {
                // The incoming value is a percentage. 150 becomes a view scale of 1.5.
                float scale = (Float) value / 100.0f;
                SlideEditView slideView = (SlideEditView) mediator.getView();
                slideView.setViewScale(scale);
                // A manual zoom clears fit mode, so the fit zoom does not replace the chosen
                // scale.
                presentation.setSlideFit(false);
                // Stored back as a percentage: 1.5 * 1000 / 10 = 150. The cast truncates, so a
                // fractional result is cut down.
                presentation.setSlideZoom((int) (scale * 1000.0f / 10.0f));
                slideView.invalidate();
                slideView.notifyScrollParamChanged();
                // The current view location is kept as the previous location. Case 852 stores a
                // point at -1, -1 here instead.
                slideView.setPreLocation(slideView.getViewLocation());
                slideView.requestFocus();
                YozoApplication.getInstance().performActionFromApplication(13, null);
                if (MainApp.getInstance().isSignView()) MainApp.getInstance().getIsfKit().refresh();
                break;
            }
            case 29: {
                // value must be an Integer slide index for gotoSlide.
                MasterView masterView = (MasterView) viewHost.getApplicationInfo(46, null);
                SlideTextSearcher searcher = new SlideTextSearcher(viewHost);
                searcher.gotoSlide(masterView, (Integer) value);
                break;
            }
            case 34:
                PresentationClipboard.getInstance().copySelection(0, viewHost);
                break;
            case 35:
                PresentationClipboard.getInstance().copySelection(1, viewHost);
                break;
            case 36:
                PGPaste.getPGPaste().paste(presentation);
                break;
            case 37: {
                GraphicsEditView graphicsEditView = viewHost.getSlideView();
                ShapeObject object = null;
                View editor;
                if (graphicsEditView != null) {
                    object = graphicsEditView.getEditObject();
                    editor = graphicsEditView.getEditor();
                } else {
                    editor = null;
                }
                // A chart's embedded table being edited in a SheetView has its own undo stack.
                // That stack is tried first, then the presentation's. Either way the case returns,
                // so the slide-size handling below is skipped.
                if (object != null && object.getDataByPointer() instanceof EmbedTable && editor instanceof SheetView) {
                    SheetView tableView = (SheetView) editor;
                    if (tableView.isInChartEmbedTable()) {
                        EUndoManager mgr = tableView.getTextUndoManger();
                        if (mgr != null && mgr.canUndo()) {
                            mgr.compoundUndo(1);
                            return;
                        }
                        if (viewHost.getUndoManager().canUndo()) {
                            viewHost.getUndoManager().compoundUndo(1);
                        }
                        return;
                    }
                }
                if (viewHost.getUndoManager().canUndo()) {
                    // An edit whose presentation name equals this string is undone by rerunning a
                    // SlideSizeChangedTask, not through compoundUndo. A null pending edit compares
                    // as the empty string and takes the normal path.
                    if ("幻灯片比例".equals(viewHost.getUndoManager().editToBeUndone() != null ? viewHost.getUndoManager().editToBeUndone().getPresentationName() : "")) {

                        // The slide-size change is refused with a toast while a file is being
                        // saved. The undo stays on the stack.
                        if (MainApp.getInstance().isSavingFile()) {
                            Toast.makeText(MainApp.getInstance().getContext(),
                                    "自动保存中。。。。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Mode 0 with true is the undo form of the task. Redo passes 1, and action
                        // 764 passes a size index with false.
                        SlideSizeChangedTask slideSizeChangedTask = new SlideSizeChangedTask(0, true);
                        slideSizeChangedTask.execute();

                    } else {
                        viewHost.getUndoManager().compoundUndo(1);
                    }
                }
                break;
            }
            case 38: {
                GraphicsEditView graphicsEditView = viewHost.getSlideView();
                ShapeObject object = null;
                View editor;
                if (graphicsEditView != null) {
                    object = graphicsEditView.getEditObject();
                    editor = graphicsEditView.getEditor();
                } else {
                    editor = null;
                }
                // Mirror of the undo case: a chart's embedded table redoes from its own text stack
                // first, and returns in every branch.
                if (object != null && object.getDataByPointer() instanceof EmbedTable && editor instanceof SheetView) {
                    SheetView tableView = (SheetView) editor;
                    if (tableView.isInChartEmbedTable()) {
                        EUndoManager mgr = tableView.getTextUndoManger();
                        if (mgr != null && mgr.canRedo()) {
                            mgr.compoundRedo(1);
                            return;
                        }
                        if (viewHost.getUndoManager().canRedo()) {
                            viewHost.getUndoManager().compoundRedo(1);
                        }
                        return;
                    }
                }
                if (viewHost.getUndoManager().canRedo()) {

                    // Stays empty when there is no pending redo edit, so neither name check below
                    // matches.
                    String undoName = "";
                    if (viewHost.getUndoManager().editToBeRedone() != null) {
                        undoName = viewHost.getUndoManager().editToBeRedone().getPresentationName();
                    }
                    // The same slide-size name as in undo: redo goes through SlideSizeChangedTask
                    // mode 1 and is blocked while saving.
                    if ("幻灯片比例".equals(undoName)) {

                        if (MainApp.getInstance().isSavingFile()) {
                            Toast.makeText(MainApp.getInstance().getContext(),
                                    "自动保存中。。。。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SlideSizeChangedTask slideSizeChangedTask = new SlideSizeChangedTask(1, true);
                        slideSizeChangedTask.execute();

                    } else {

                        viewHost.getUndoManager().compoundRedo(1);
                        // After redoing this edit, the slide view reselects the editor range. The
                        // view may be null, in which case nothing is selected.
                        if ("dragInsert".equals(undoName)) {
                            SlideEditView slide = viewHost.getSlideView();
                            if (slide != null) {
                                slide.selectEditorRange();
                            }

                        }
                    }
                }
                break;
            }
            case 41: {
                // Needs at least three ints; all three are passed to addNewShape in order.
                int[] params = (int[]) value;
                ((GraphicsMediator) viewHost.getMediator()).addNewShape(params[0], params[1], params[2]);
                // Focus moves to view 2 after inserting, as cases 44 and 241 also do.
                viewHost.setCurrentFocusView2(2);
                break;
            }
            case 43:
                applySlideStyle((Integer) value);
                break;
            case 44:
                insertObject((int[]) value);
                viewHost.setCurrentFocusView2(2);
                break;
            case 47:
            case 48:
            case 49:
            case 51:
            case 610:
                // Five ids share one effect request; the Integer value alone selects the effect.
                formatEffectRequest((Integer) value);
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                break;
            case 56:
                setBold((Boolean) value);
                break;
            case 57:
                setShadow((Boolean) value);
                break;
            case 59:
                // With a text editor active, strike applies to its text and the case returns.
                // Otherwise it applies to the selected shapes, and a null selection does nothing.
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setStrike(simpleTextView, (Boolean) value);
                    return;
                }
                ShapeObject[] strikeObjects = mediator.getSelectedObjects();
                if (strikeObjects != null) {
                    WPEditActions.fontStrike_TextBox(strikeObjects, mediator, (Boolean) value);
                }
                break;
            case 60:
                setUnderline((Boolean) value);
                break;
            case 61:
                setFontColor(new Color(((Integer) value).intValue()));
                break;
            case 62:
                PGBulletDialog.setListAttributes((Integer) value);
                break;
            case 63:
                setFontName((String) value);
                break;
            case 65:
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().editClearFormat(simpleTextView);
                }
                break;
            case 67:
                applyLayout((Integer) value, ApplyMode.Select);
                break;
            case 69: {
                int[] ret = (int[]) value;
                // ret[0] == 0 applies design ret[1] to all slides. Any other flag routes ret[1]
                // through applySlideDesignAction with the id -243.
                if (ret[0] == 0)
                    applySlideDesign(ret[1], ApplyMode.All);
                else
                    applySlideDesignAction(-243, ret[1]);
                break;
            }
            case 71: {
                Object[] objects = (Object[]) value;
                // objects holds match flag, match flag, find text and a fourth flag, in that
                // order. Case 74 passes false for the fourth.
                if (!getFindReplace().findForward((Boolean) objects[0],
                        (Boolean) objects[1],
                        (String) objects[2],
                        (Boolean) objects[3])) {
                    ((Integer) viewHost.getActionValue(71)).intValue();
                }
                break;
            }
            case 74: {
                Object[] objects = (Object[]) value;
                getFindReplace().findForward((Boolean) objects[0],
                        (Boolean) objects[1],
                        (String) objects[2],
                        false);
                break;
            }
            case 75: {
                Object[] objects = (Object[]) value;
                getFindReplace().findBackward((Boolean) objects[0],
                        (Boolean) objects[1],
                        (String) objects[2]);
                break;
            }
            case 76: {
                Object[] objects = (Object[]) value;
                // The find text is set before the check, so a later replace uses objects[2].
                getFindReplace().setFind((String) objects[2]);
                // Replace runs only when action value 71 is nonzero; a zero shows error key we0064
                // instead.
                if (((Integer) viewHost.getActionValue(71)).intValue() == 0)
                    ErrorDialog.showErrorKey("we0064");
                else
                    getFindReplace().replace((Boolean) objects[0],
                            (Boolean) objects[1],
                            (String) objects[2],
                            (String) objects[3]);
                break;
            }
            case 77: {
                Object[] objects = (Object[]) value;
                // replaceAll, unlike case 76, runs without checking action value 71.
                getFindReplace().setFind((String) objects[2]);
                getFindReplace().replaceAll((Boolean) objects[0],
                        (Boolean) objects[1],
                        (String) objects[2],
                        (String) objects[3]);
                break;
            }
            case 79:
                setLineSpacing((Float) value);
                ReportHelper.reportLineSpacing(ReportHelper.DocType.PG.getType(), String.valueOf(value));
                break;
            case 123: {
                int style = (Integer) value;
                // A style of 0 is sent as 4; every other value is passed unchanged.
                if (style == 0) style = 4;
                presentation.getMediator().changePosition(style, mediator.getSelectedObjects());
                break;
            }
            case 125:
                // Ids 125 to 127 map to anchor types 0 to 2. Case 624 passes the type directly
                // from value.
                mediator.method_formatTextAnchorType(0);
                break;
            case 126:
                mediator.method_formatTextAnchorType(1);
                break;
            case 127:
                mediator.method_formatTextAnchorType(2);
                break;
            case 128:
                setFontSize((Float) value);
                break;
            case 130:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).autoFormateForFT(simpleTextView, ((Integer) value).intValue(), 0);
                }
                break;
            case 131:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).autoFormateForFT(simpleTextView, ((Boolean) value) ? 2 : 0, 1);
                }
                break;
            case 132:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).autoFormateForFT(simpleTextView, ((Boolean) value) ? 2 : 0, 2);
                }
                break;
            case 133:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).autoFormateForFT(simpleTextView, ((Boolean) value) ? 2 : 0, 3);
                }
                break;
            case 134:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).autoFormateForFT(simpleTextView, ((Boolean) value) ? 2 : 0, 4);
                }
                break;
            // 135 falls through to 136, and 136 to 137
            case 135:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).titleRepeatForFT(simpleTextView);
                }
            case 136:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setFTMoveByText(simpleTextView, (Boolean) value);
                }
            case 137:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setFTAllowLap(simpleTextView, (Boolean) value);
                }
                break;
            case 138:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setFTWrapLevel(simpleTextView, (Float) value);
                }
                break;
            case 139:
                if (simpleTextView != null) {
                    // wrapValues holds an Integer then a Float.
                    Object[] wrapValues = (Object[]) value;
                    ((WPEditActions) (simpleTextView.getActionManager())).setFTWrapUpAndDown(simpleTextView, (Integer) wrapValues[0], (Float) wrapValues[1]);
                }
                break;
            case 140:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).hideFTTableBorder(simpleTextView, ((Boolean) value).booleanValue());
                }
                break;
            case 142:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setAutoWrap(simpleTextView, (Boolean) value);
                }
                break;
            case 143:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setCellTextVerAlignment(simpleTextView, (byte) 0);
                }
                break;
            case 144:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setCellTextVerAlignment(simpleTextView, (byte) 1);
                }
                break;
            case 145:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setCellTextVerAlignment(simpleTextView, (byte) 2);
                }
                break;
            case 146:
                // Three value forms are accepted. A BorderAttribute or an Object[] returns after
                // applying, and does nothing without an active editor.
                if (value instanceof BorderAttribute) {
                    if (simpleTextView != null) {
                        ((WPEditActions) (simpleTextView.getActionManager())).setTableBorder(simpleTextView, (BorderAttribute) value);
                    }
                    return;
                }
                if (value instanceof Object[]) {
                    // Order: Integer, Integer colour turned into a Color, Integer, Float.
                    Object[] border = (Object[]) value;
                    if (simpleTextView != null) {
                        ((WPEditActions) (simpleTextView.getActionManager())).setTableBorder(simpleTextView,
                                ((Integer) border[0]).intValue(),
                                new Color(((Integer) border[1]).intValue()),
                                ((Integer) border[2]).intValue(),
                                ((Float) border[3]).floatValue());
                    }
                    return;
                }
                // An Integer index must be 0 to 11. Outside that range the table lookup throws
                // ArrayIndexOutOfBoundsException.
                if (value instanceof Integer) {
                    WPEditActions actionManager = (WPEditActions) simpleTextView.getActionManager();
                    int index = (Integer) value;
                    // maps the picked border item to its border type
                    actionManager.setTableBorder(simpleTextView,
                            (new int[]{0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12})[index], null);
                }
                break;
            case 148:
                // Select table type 1 is used with an active editor; type 2 is used for a table
                // reached by starting an edit on the slide view.
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setSelectTableType(1);
                    ((WPEditActions) (simpleTextView.getActionManager())).setTableShade(simpleTextView, (Integer) value);
                } else {
                    EditHandler editHandler = mediator.getView();
                    // With no slide view, the case returns before the state-change event below is
                    // fired.
                    if (editHandler == null) {
                        return;
                    }
                    // beginEdit is what makes an active editor available to PUtilities. stopEdit
                    // must follow, so the view does not stay in edit mode.
                    editHandler.beginEdit();
                    SimpleTextView tableEditor = PUtilities.getActiveEditor();
                    ((WPEditActions) (tableEditor.getActionManager())).setSelectTableType(2);
                    ((WPEditActions) (tableEditor.getActionManager())).setTableShade(tableEditor, (Integer) value);
                    editHandler.stopEdit();
                }
                // Fired for both paths, so views showing the selected shapes redraw with the new
                // shading.
                mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(),
                        mediator.getSelectedObjects(), true));
                break;
            case 163:
                // Every chart setter below is followed by the same state-change event on the
                // current objects. A new chart action needs that event as well, or views keep
                // showing the old chart.
                ChartControl.setChartType((int[]) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 164:
                // Title index 0, 1 or 2 picks the title. The Boolean passed to the axis, tick and
                // grid setters picks one of two axes.
                ChartControl.setTitleVisible(0, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 165:
                ChartControl.setTitleContent(0, (String) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 166:
                ChartControl.setTitleLocation(0, (Integer) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 167:
                ChartControl.setLegendVisible((Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 168:
                ChartControl.setLegendPos((Integer) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 169:
                ChartControl.setAreaBorderVisible((Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 170:
                ChartControl.setChartDataLabel((Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 171:
                // The Float is truncated to an int for the chart, as is the label angle.
                ChartControl.setFontSize(((Float) value).intValue());
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 172:
                ChartControl.setFontName(value.toString());
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 173:
                ChartControl.setTickMarkVisble(false, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 174:
                ChartControl.setAxisLabelAngle(false, ((Float) value).intValue());
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 175:
                ChartControl.setMajorGridLineVisble(false, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 176:
                ChartControl.setMinorGridLineVisble(false, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 177:
                ChartControl.setMajorTickVisble(false, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 178:
                ChartControl.setMinorTickVisble(false, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 179:
                ChartControl.setTitleVisible(1, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 180:
                ChartControl.setTitleContent(1, (String) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 181:
                ChartControl.setAxisVisible(false, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 182:
                ChartControl.setTickMarkVisble(true, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 183:
                ChartControl.setAxisLabelAngle(true, ((Float) value).intValue());
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 184:
                ChartControl.setMajorGridLineVisble(true, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 185:
                ChartControl.setMinorGridLineVisble(true, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 186:
                ChartControl.setMajorTickVisble(true, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 187:
                ChartControl.setMinorTickVisble(true, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 188:
                ChartControl.setTitleVisible(2, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 189:
                ChartControl.setTitleContent(2, (String) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 190:
                ChartControl.setAxisVisible(true, (Boolean) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 191:
                ChartControl.setChartBgColor((Integer) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 241: {
                String picFileName = (String) value;
                // Picture clipping is turned off before every picture insert; case 261 does the
                // same.
                mediator.getView().setPictureClip(false);
                insertPicture(picFileName);
                viewHost.setCurrentFocusView2(2);
                break;
            }
            case 243: {
                String[] ss = (String[]) value;
                // ss[0] of "0", in any case, applies the template to all slides; any other text
                // applies it to the selection only.
                if (ss[0].equalsIgnoreCase("0")) {
                    applyMasterTemplate(ss[1], ApplyMode.All, false);
                } else {
                    applyMasterTemplate(ss[1], ApplyMode.Select, false);
                }
                break;
            }
            case 246: {
                ShapeObject[] selectedObjects = presentation.getMediator().getSelectedObjects();
                if (selectedObjects != null) {
                    // 0 removes effects of this type. Other values are 1-based: 3 selects effect
                    // index 2.
                    int effect = (Integer) value;
                    if (effect == 0)
                        removeEffectsOfType(selectedObjects, 0);
                    else {
                        // The animation is added if no object has this type yet, otherwise the
                        // existing effect is changed. Case 247 does the same for type 2.
                        if (!hasAnimationOfType(selectedObjects, 0)) {
                            applyAnimation(selectedObjects, 0, effect - 1);
                        } else {
                            changeEffect(selectedObjects, 0, effect - 1);
                        }
                    }
                }
                break;
            }
            case 247: {
                ShapeObject[] selectedObjects = presentation.getMediator().getSelectedObjects();
                if (selectedObjects != null) {
                    int effect = (Integer) value;
                    if (effect == 0)
                        removeEffectsOfType(selectedObjects, 2);
                    else {
                        if (!hasAnimationOfType(selectedObjects, 2)) {
                            applyAnimation(selectedObjects, 2, effect - 1);
                        } else {
                            changeEffect(selectedObjects, 2, effect - 1);
                        }
                    }
                }
                break;
            }
            case 249: {
                float[] margins = (float[]) value;
                // The four floats are passed in array order.
                mediator.method_formatTextMargin(margins[0], margins[1], margins[2], margins[3]);
                break;
            }
            case 261: {
                String picFileName = (String) value;
                mediator.getView().setPictureClip(false);
                ShapeObject shape = currentShape;
                // With no current shape nothing is inserted, but the dialog is still hidden. The
                // same holds for case 262.
                if (shape != null) {
                    insertPictureIntoShape(picFileName, shape);
                }
                MainApp.getInstance().dialogHide();
                break;
            }
            case 262: {
                int count = (Integer) value;
                ShapeObject shape = currentShape;
                if (shape != null) {
                    insertTableIntoShape(count, shape);
                }
                MainApp.getInstance().dialogHide();
                break;
            }
            case 266:
                mediator.getView().stopEdit();
                break;
            case 321: {
                // A null view passes the cast and is skipped by the check below; a view of another
                // type throws ClassCastException.
                BaseSlideView mediaView = (SlideEditView) mediator.getView();
                if (mediaView != null) {
                    mediaView.stopMedia();
                }
                break;
            }
            case 322: {
                BaseSlideView mediaView = (SlideEditView) mediator.getView();
                if (mediaView != null) {
                    mediaView.releaseMedia();
                }
                break;
            }
            case 330:
                // Format painter mode 1 is set both in PUtilities and on the active mediator, so
                // both agree.
                PUtilities.formatPainter(1);
                MainApp.getInstance().getActiveMediator().setFormatPainterMode(1);
                break;
            case 333: {
                ShapeObject[] selectedObjects = mediator.getSelectedObjects();
                // Only the first selected object is passed to ShapeFormatter.
                if (selectedObjects != null && selectedObjects.length > 0) {
                    ShapeFormatter.apply(mediator, selectedObjects[0]);
                }
                break;
            }
            case 354:
                presentation.getMediator().deSelectAll();
                viewHost.getNormalView().updateView();
                break;
            case 385:
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().insertFTRow(simpleTextView, true);
                }
                break;
            case 386:
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().insertFTRow(simpleTextView, false);
                }
                break;
            case 387:
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().removeFTRow(simpleTextView);
                }
                break;
            case 388:
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().insertFTColumn(simpleTextView, true);
                }
                break;
            case 389:
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().insertFTColumn(simpleTextView, false);
                }
                break;
            case 390:
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().removeFTColumn(simpleTextView);
                }
                break;
            case 394:
                if (viewHost != null && viewHost.getCurrentFocusView() != 0 && viewHost.getCurrentFocusView() == 2) {
                    // When the slide view is not editing, all objects are selected; while editing,
                    // all text in the active editor is selected.
                    if (!((BaseSlideView) viewHost.getMediator().getView()).isEditing()) {
                        viewHost.getMediator().selectAll();
                    } else {
                        if (simpleTextView != null)
                            simpleTextView.getActionManager().editSelectAll(simpleTextView);
                    }

                }
                break;
            case 405: {
                WPEditActions wpTextActionM = (WPEditActions) simpleTextView.getActionManager();
                wpTextActionM.barReduceIndent(simpleTextView, true, true);
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                break;
            }
            case 406: {
                WPEditActions wpTextActionM = (WPEditActions) simpleTextView.getActionManager();
                wpTextActionM.barIncreaseIndent(simpleTextView, true, true);
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                break;
            }
            case 572:
            case 573:
            case 574:
                this.presentation.getPresentationView().setPlayType((Integer) value);
                MainApp.getInstance().PGPlay(true);
                break;
            case 575: {
                // A null value becomes index -1. The same index is recorded with code 1 for redo.
                int index2 = -1;
                if (value != null) {
                    index2 = (Integer) value;
                }
                insertNewSlideRequest(0, false, index2);
                viewHost.getRedoAction().record(1, index2);
                break;
            }
            case 586:
                ChartControl.setRowOrColumn(true);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 587:
                ((SlideMediator) mediator).selectChart((SolidObject) mediator.getSelectedObjects()[0], false);
                ((ApplicationChart) mediator.getSelectedObjects()[0].getDataByPointer()).getVChart().setSelectedItem(0, false);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 589:
                ChartControl.setChartStyle((Integer) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 590:
                ChartControl.setChartColor((Integer) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 591:
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().mergeFTCell(simpleTextView);
                }
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                break;
            case 593:
                // With an active editor the table is removed and the case returns. Otherwise the
                // current shape is deleted.
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().removeFTTable(simpleTextView);
                    return;
                }
                mediator.delete(currentShape);
                break;
            case 594:
                // On phones the selection is cleared before the host's manager finishes editing,
                // and the case returns. The manager can be a different SlideEditor from this one.
                // Configurations that are neither phone nor mini pad do nothing.
                if (SystemConfig.PHONE) {
                    SlideEditor manager = viewHost.getManager();
                    presentation.getMediator().deSelectAll();
                    manager.finishPhoneEdit();
                    return;
                }
                if (SystemConfig.MINI_PAD) {
                    finishPadEdit();
                }
                break;
            case 596:
                if (simpleTextView != null) {
                    int[] params = (int[]) value;
                    // params[2] == 0 passes true to splitFTCell; any other value passes false.
                    if (params[2] == 0) {
                        simpleTextView.getActionManager().splitFTCell(simpleTextView, params[0], params[1], true);
                    } else {
                        simpleTextView.getActionManager().splitFTCell(simpleTextView, params[0], params[1], false);
                    }
                }

                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                break;
            case 609:
                mediator.deSelectAll();
                break;
            case 621:
                // Ignored in sign view. Otherwise the field and the applied stroke are set
                // together, so they stay the same.
                if (MainApp.getInstance().isSignView()) {
                    return;
                }
                boolean isshow = (Boolean) value;
                viewHost.getNormalView().dashStroke = isshow;
                viewHost.getNormalView().applyDashStroke(isshow);
                break;
            case 623:
                formatEffectRequest((Integer) value);
                break;
            case 624:
                mediator.method_formatTextAnchorType((Integer) value);
                break;
            case 668:
                gotoFind();
                break;
            case 688:
                // With an active editor the text font size changes and the case returns; otherwise
                // the selected shapes' font size changes.
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().barChangeFontSizeByList(simpleTextView, (Boolean) value);
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                    return;
                }
                changeFontSizeByList((Boolean) value);
                break;
            case 699:
                simpleTextView.getActionManager().insertHyperlink(simpleTextView, value);
                break;
            case 700:
                simpleTextView.getActionManager().editHyperlink(simpleTextView);
                break;
            case 743:
                if (getFindReplace() != null) {
                    // The field is cleared after dispose, so the disposed instance is not reused.
                    getFindReplace().dispose();
                    findReplace = null;
                }
                break;
            case 764: {
                // Resizing is refused with a toast while saving, like slide-size undo and redo.
                if (MainApp.getInstance().isSavingFile()) {
                    Toast.makeText(MainApp.getInstance().getContext(),
                            "自动保存中。。。。", Toast.LENGTH_SHORT).show();
                    return;
                }
                int index = (Integer) value;
                SlideSizeChangedTask slideSizeChangedTask = new SlideSizeChangedTask(index, false);
                slideSizeChangedTask.execute();
                break;
            }
            case 765:
                handleDrop(value);
                break;
            case 788:
                viewHost.getNormalView().setOutlineViewTranslationY((Float) value);
                break;
            case 791: {
                boolean enabled = (Boolean) value;
                TextAttribute2 attribute2 = new TextAttribute2();
                // 2 turns the flag on and 0 turns it off. The changed flag marks italic, or emboss
                // in case 792, as the attribute formatFont2 applies.
                if (enabled) {
                    attribute2.setItalic((byte) 2);
                } else {
                    attribute2.setItalic((byte) 0);
                }
                attribute2.setItalicChanged(true);
                formatFont2(attribute2);
                break;
            }
            case 792: {
                boolean enabled = (Boolean) value;
                TextAttribute2 attribute2 = new TextAttribute2();
                if (enabled) {
                    attribute2.setEmboss((byte) 2);
                } else {
                    attribute2.setEmboss((byte) 0);
                }
                attribute2.setEmbossChanged(true);
                formatFont2(attribute2);
                break;
            }
            case 850:
                // 850 and 851 form a pair: 850 hides marks and records the suspension only if
                // marks were visible, and 851 shows them again only if 850 suspended them. Both do
                // nothing while marks are locked.
                if (!viewHost.getNormalView().marksLocked) {
                    if (viewHost.getNormalView().areMarksVisible()) {
                        viewHost.getNormalView().setMarksVisible(false);
                        viewHost.getNormalView().marksSuspended = true;
                    }
                }
                break;
            case 851:
                if (!viewHost.getNormalView().marksLocked) {
                    if (viewHost.getNormalView().marksSuspended) {
                        viewHost.getNormalView().setMarksVisible(true);
                        viewHost.getNormalView().marksSuspended = false;
                    }
                }
                break;
            case 852: {
                // Same steps as case 13, but with the fit zoom. Fit mode is still turned off, and
                // a fit zoom of 0.8 is stored as 80.
                float fitzoom = presentation.getFitzoom();
                SlideEditView slideView = (SlideEditView) mediator.getView();
                slideView.setViewScale(fitzoom);
                presentation.setSlideFit(false);
                presentation.setSlideZoom((int) (fitzoom * 1000.0f / 10.0f));
                slideView.invalidate();
                slideView.notifyScrollParamChanged();
                slideView.setPreLocation(new com.android.java.awt.geom.k.b_2(-1.0f, -1.0f));
                slideView.requestFocus();
                YozoApplication.getInstance().performActionFromApplication(13, null);
                if (MainApp.getInstance().isSignView()) MainApp.getInstance().getIsfKit().refresh();
                break;
            }
        }
    }


}
