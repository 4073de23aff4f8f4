package emo.pg.view;

import android.os.AsyncTask;
import android.util.Log;

import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.pg.comment.CommentManager;
import app.ui.labels2.MenuLabels;
import app.util.ErrorLogger;

import com.android.java.awt.Color;
import com.syrotro.bean.PGCommentData;
import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.pg.PGCommentPopupWindow;
import com.syrotro.ui.popwindow.pg.PgCommentEditDialog;

import emo.chart.control.ChartControl;
import emo.chart.model.ApplicationChart;
import emo.commonpg.PGTextUtils;
import emo.commonpg.PgShapeUtils;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.ptext.ApplyAttrToShape;
import emo.pg.ptext.PUtilities;
import emo.pg.ptext.PgFindReplace;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.control.WPEditActions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public final class SlideEditor {

    /**
     * This is the resource dimension divided by 10. For example, a dimension that resolves to 300
     * px gives 30. It is computed once at class load, so the application context must already
     * exist.
     */
    public static final float dpScale = YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.size_100_dp) / 10f;

    private PresentationView viewHost;
    private GraphicsMediator mediator;
    private Presentation presentation;
    private static boolean busy;
    private PGCommentPopupWindow commentPopup = null;
    private PgCommentEditDialog commentEditDialog = null;
    private PgFindReplace findReplace;

    /**
     * 设置字体的颜色
     */
    public void setFontColor(Color color) {
        ShapeObject[] shapelist = mediator.getSelectedObjects();
        // In edit mode 0 with a selection, the color applies to the text of every selected shape
        // through recalcText. Otherwise it goes to the active text editor, if there is one.
        if (mediator.getView().getEditMode() == 0 && shapelist != null) {
            SimpleTextView control = PGTextUtils.findTextControl(shapelist);
            if (control == null) {
                return;
            }
            STAttrStyleManager attrManager = control.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            attrManager.setFontColor(attrs, color);
            attrManager.setFontColorScheme(attrs, -1);
            recalcText(mediator.getView(), shapelist, attrs,
                    0, control.getUndoManager(),
                    "字体颜色");
        } else {
            SimpleTextView control = PUtilities.getActiveEditor();
            if (control != null) {
                WPEditActions editActions = (WPEditActions) control.getActionManager();
                editActions.barFontColor(control, color);
            }
        }
    }

    /**
     * 切换普通视图、页面视图
     */
    public void toggleNormalView() {
        // Flips page mode on the normal view, so each call switches between the two views.
        viewHost.getNormalView().setPageMode(!viewHost.getNormalView().isPageMode());
    }

    /**
     * 设置字体的倾斜
     */
    public void setItalic(boolean b) {
        ShapeObject[] shapelist = mediator.getSelectedObjects();
        if (mediator.getView().getEditMode() == 0 && shapelist != null) {
            SimpleTextView control = PGTextUtils.findTextControl(shapelist);
            if (control == null) {
                return;
            }
            STAttrStyleManager attrManager = control.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            attrManager.setItalic(attrs, b);
            recalcText(mediator.getView(), shapelist, attrs,
                    0, control.getUndoManager(),
                    MenuLabels.F_FORMAT_ITALIC);
        } else {
            SimpleTextView control = PUtilities.getActiveEditor();
            if (control != null) {
                WPEditActions editActions = (WPEditActions) control.getActionManager();
                editActions.barItalic(control, b);
            }
        }
    }

    /**
     * 显示单个批注
     */
    public void showComment(final int index) {
        // On phones, a comment edit dialog is shown. Otherwise, the current slide index is posted
        // with comment id -1 as application action 814.
        if (SystemConfig.PHONE) {
            commentEditDialog = new PgCommentEditDialog(MainApp.getInstance().getContext(), viewHost, true);
            commentEditDialog.show();
        } else {
            PGCommentData mPgCommentData = new PGCommentData(Integer.valueOf(-1), presentation.getCurrentSlideIndex(), true);
            YozoApplication.getInstance().performActionFromApplication(814, mPgCommentData);
        }
    }

    /**
     * 设置字体
     */
    public void setFontName(String name) {
        ShapeObject[] shapelist = mediator.getSelectedObjects();
        // Charts are checked first. The length check keeps index 0 valid when the selection array
        // is empty.
        if (shapelist != null && shapelist.length > 0 && (shapelist[0].getDataByPointer() instanceof ApplicationChart)) {
            ChartControl.setFontName(name);
            getPresentation2().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation2().getCurrentObjects(), false, 147));
        } else if (mediator.getView().getEditMode() == 0 && shapelist != null) {
            SimpleTextView control = PGTextUtils.findTextControl(shapelist);
            if (control == null) {
                return;
            }
            STAttrStyleManager attrManager = control.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            // The same name is set for the Asian, Latin and complex-script fonts so that every run
            // in the selection changes.
            attrManager.setAsiaName(attrs, name);
            attrManager.setLatinName(attrs, name);
            attrManager.setComplexTextName(attrs, name);
            recalcText(mediator.getView(), shapelist, attrs,
                    0, control.getUndoManager(),
                    "字体");

        } else {
            SimpleTextView control = PUtilities.getActiveEditor();
            if (control == null) {
                return;
            }
            WPEditActions editActions = (WPEditActions) control.getActionManager();
            editActions.barFontName(control, name);

        }

    }

    /**
     * 显示批注
     */
    public void showComments(boolean isShow, int targetCommentID) {
        // A popup that is already showing is updated in place and never rebuilt.
        if (commentPopup != null && commentPopup.isShowing()) {
            commentPopup.updateComment(isShow);
        } else {
            // Reached only when no popup is showing, so for isShow true this method does nothing.
            if (isShow == false) {//关闭批注的时候如果popupwindow在显示，就更新页面上批注的状态
                if (commentPopup != null && commentPopup.isShowing()) {
                    commentPopup.updateComment(isShow);
                    return;
                } else {
                    // The list is built in slide page order. Within each slide, entries are
                    // ordered by ascending key of that slide's id map.
                    CommentManager mgr = this.viewHost.getPresentation().getCommentHandler();
                    List<PGCommentData> list = new ArrayList<PGCommentData>();
                    int size = 0;

                    int targetIndexInList = -1;//要设置焦点的的批注在list中的索引

                    if (mgr != null && mgr.getCommentsBySlide() != null) {
                        Hashtable<Integer, Hashtable<Integer, Integer>> slideToIdMap = mgr.getCommentsBySlide();
                        size = presentation.getPageCount();

                        for (int i = 0; i < size; i++) {
                            int slideID = presentation.getSlideID(i);

                            if (slideToIdMap.containsKey(slideID) == true) {
                                Hashtable<Integer, Integer> idMap = slideToIdMap.get(slideID);

                                //取出该页评论的id并升序排列
                                Set<Integer> set = idMap.keySet();
                                ArrayList<Integer> idOfComments = new ArrayList<Integer>(set);
                                Collections.sort(idOfComments);

                                int commentSize = idOfComments.size();
                                for (int j = 0; j < commentSize; j++) {
                                    list.add(new PGCommentData(idMap.get(idOfComments.get(j)), i));
                                    // A targetCommentID of -1 never matches, so no index is
                                    // chosen.
                                    if (idMap.get(idOfComments.get(j)) == targetCommentID && targetCommentID != -1) {
                                        //先判断targetCommentID是不是-1，是得话就不去更新位置
                                        targetIndexInList = list.size() - 1;
                                    }
                                }
                            }
                        }
                    }

                    // A new popup is created only when at least one comment was collected and the
                    // target comment was found among them. Otherwise nothing is shown.
                    if (list.size() > 0 && targetIndexInList != -1) {
                        commentPopup = new PGCommentPopupWindow(MainTool.getContext(), viewHost, list);
                        commentPopup.showCommentWindow(viewHost, targetIndexInList, 0);
                    }
                }
            }
        }
    }

    /**
     * 线程设置幻灯片大小比例
     */
    private class SlideSizeChangedTask extends AsyncTask<Void, Void, Void> {

        private final int flag;
        private final boolean isUndoRedo;

        public SlideSizeChangedTask(int flag, boolean isUndoRedo) {
            this.flag = flag;
            this.isUndoRedo = isUndoRedo;
        }

        @Override
        protected Void doInBackground(Void... args) {

            // Exceptions are caught and logged here, so onPostExecute still runs after a failure.
            // That means busy is cleared, repainting is re-enabled and the loading dialog is
            // dismissed.
            try {
                Log.d("幻灯片大小比例改变：", "SlideSizeChangedTask-doInBackground()" + "--start-----" + "isUndoRedo=" + isUndoRedo + ", flag=" + flag);
                // On the undo/redo path, flag 0 undoes and flag 1 redoes one compound step. Any
                // other flag does nothing on this path.
                if (isUndoRedo) {
                    // Undo and redo go through the view host's undo manager instead of
                    // setSlideRatio.
                    if (flag == 0) {
                        viewHost.getUndoManager().compoundUndo(1);
                    } else if (flag == 1) {
                        viewHost.getUndoManager().compoundRedo(1);
                    }
                } else {
                    setSlideRatio(flag);
                }
                Log.d("幻灯片大小比例改变：", "SlideSizeChangedTask-doInBackground()" + "--end-----" + "isUndoRedo=" + isUndoRedo + ", flag=" + flag);
            } catch (Exception e) {
                ErrorLogger.writeException(e);
                Log.e("幻灯片大小比例： ", "SlideSizeChangedTask-doInBackground---" + "isUndoRedo=" + isUndoRedo + e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("幻灯片大小比例改变：", "SlideSizeChangedTask-onPostExecute()" + "---isUndoRedo=" + isUndoRedo + ", flag" + flag);
            // Repainting stays disabled until the model-changed event has been fired, so the sheet
            // redraws once with the final size.
            busy = false;


            ModelEvent evt = new ModelEvent(presentation, 125);
            presentation.fireModelChanged(evt);

            presentation.getMainSheet().getParent().setRepaintEnabled(true);
            ProgressDialogUtil.Instance().dismissLoadingDlg();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            // Repainting stays off while the background step runs and is turned back on only in
            // onPostExecute.
            presentation.getMainSheet().getParent().setRepaintEnabled(false);
            ProgressDialogUtil.Instance().showLoadingDlg(MainApp.getInstance().getContext(), MainApp.getInstance().getContext().getResources().getString(R.string.yozo_ui_desk_pg_slide_size_loading));
            Log.d("幻灯片大小比例改变：", "SlideSizeChangedTask-onPreExecute()" + "---isUndoRedo=" + isUndoRedo + ", flag" + flag);
        }
    }

    /**
     * 设置字号
     */
    public void setFontSize2(float fontSize) {
        ShapeObject[] shapelist = mediator.getSelectedObjects();
        if (mediator.getView().getEditMode() == 0 && shapelist != null) {
            SimpleTextView control = PGTextUtils.findTextControl(shapelist);
            if (control == null) {
                return;
            }
            STAttrStyleManager attrManager = control.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            attrManager.setFontSize(attrs, fontSize);
            recalcText(mediator.getView(), shapelist, attrs,
                    0, control.getUndoManager(),
                    "字号");
        } else {
            SimpleTextView control = PUtilities.getActiveEditor();
            if (control == null) {
                return;
            }
            WPEditActions editActions = (WPEditActions) control.getActionManager();
            editActions.setFontSize(control, fontSize);
        }

    }

    /**
     * 增大或减小字体大小
     */
    public void changeFontSize(boolean increase) {
        EditorController c = viewHost.getMediator();
        ShapeObject[] shapes = c.getSelectedObjects();
        // The shape path applies only when shapes are selected and no text is being edited.
        // Otherwise the change goes to the current text control.
        if (shapes != null && !c.getView().isEditing()) {
            // applyObjectEdit runs only for a single selected shape whose data is not a
            // TextObject. Its result decides whether editing is resumed after the size change.
            boolean reEdit = shapes.length == 1 && !(shapes[0].getDataByPointer() instanceof TextObject)
                    ? PgShapeUtils.applyObjectEdit(shapes[0], (Presentation) c.getModel()) : false;
            ApplyAttrToShape.changeFontSize(c, shapes, increase);

            // Re-enters editing on that shape so the state from before the change is restored.
            if (reEdit) {
                c.getView().beginEdit(shapes[0]);
            }
        } else {
            SimpleTextView control = PGTextUtils.getCurrentTextControl();
            if (control != null) {
                control.getActionManager().barChangeFontSize(control, increase);
            }
        }
    }

    /**
     * 设置字下划线
     */
    public void setUnderline(boolean b) {
        ShapeObject[] shapelist = mediator.getSelectedObjects();
        if (mediator.getView().getEditMode() == 0 && shapelist != null) {
            SimpleTextView control = PGTextUtils.findTextControl(shapelist);
            if (control == null) {
                return;
            }
            STAttrStyleManager attrManager = control.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            // Turning underline on writes type 2 and turning it off writes 0. The color is reset
            // to null either way.
            attrManager.setUnderlineType(attrs, b ? 2 : 0);
            attrManager.setUnderlineColor(attrs, null);
            recalcText(mediator.getView(), shapelist, attrs,
                    0, control.getUndoManager(),
                    MenuLabels.F_FORMAT_UNDERLINE);

        } else {

            SimpleTextView control = PUtilities.getActiveEditor();
            if (control != null) {
                WPEditActions editActions = (WPEditActions) control.getActionManager();
                editActions.fontUnderLine(control, b);
            }
        }
    }
}
