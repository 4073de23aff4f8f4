package emo.pg.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import app.editor.ShapeObject;
import emo.pg.comment.CommentManager;
import app.ui.labels2.MenuLabels;
import com.syrotro.office.base.R;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import app.commonobj.style.TextAttribute2;
import emo.commonpg.PGTextUtils;
import emo.commonpg.PgEditUtils;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.function.AbsorbPointHelper;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.PComment;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PUtilities;
import emo.pg.ptext.PgFindReplace;
import emo.pg.undo.InsertContentEdit;
import emo.pg.undo.PCommentEdit;
import emo.pg.undo.TransEdit;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.control.WPEditActions;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 幻灯片编辑器类
 * 该类用于处理幻灯片编辑器的操作
 */
public final class SlideEditor {
    private AnimationItem animationItem;
    /**
     * Computed when the class loads, so YozoApplication must already hold a context by then.
     */
    public static final float dpScale = (YozoApplication.getInstance().getContext().getResources()).getDimension(R.dimen.size_100_dp) / 10f;

    private static boolean pendingFlag = false;

    /**
     * 查找替换
     */
    private PgFindReplace findReplace;

    private PresentationView viewHost;

    private GraphicsMediator mediator;

    private Presentation presentation;

    private ShapeObject currentShape;

    /**
     * 修改字体属性
     *
     * @param styleAtt 字体属性
     */
    public void formatFont2(TextAttribute2 styleAtt) {
        SimpleTextView editor = PGTextUtils.getCurrentTextControl();
        // Edit mode 2 ignores font changes.
        if (mediator.getView().getEditMode() != 2) {
            if (editor == null) {
                ShapeObject[] sos = mediator.getSelectedObjects();
                boolean isEidt = false;
                // Only a single selection is opened for editing, and only when applyObjectEdit
                // returns true.
                if (sos.length == 1) {
                    isEidt = PgEditUtils.applyObjectEdit(sos[0], (Presentation) mediator.getModel());
                }
                SimpleTextView tev = PGTextUtils.findTextControl(sos);
                if (tev != null) {
                    WPStyleManager manager = (WPStyleManager) tev.getDocument().getAttributeStyleManager();
                    ESimpleAttributeSet as = new ESimpleAttributeSet();
                    TextControl.applyFontAttributes(manager, as, styleAtt);
                    recalcText(mediator.getView(), sos, as, 0, tev.getUndoManager(), "\u5b57\u4f53");
                }
                // Editing is reopened only after recalcText has applied the font.
                if (isEidt) {
                    mediator.getView().beginEdit(sos[0]);
                }
            } else {
                editor.getActionManager().formatFont(editor, mediator, styleAtt);
            }
        }
    }

    /**
     * 应用切换效果
     *
     * @param type  切换效果类型
     * @param value 切换效果值
     */
    public void applyTransition(int type, int value) {
        BasicSlide[] nowSlide;
        // View index 5 applies the transition to the selected masters instead of the selected
        // slides.
        if (presentation.getViewIndex() != 5) {
            nowSlide = presentation.getSelSlides();
        } else {
            nowSlide = presentation.getSelMasters();
        }
        applyTransitionToSlides(type, value, nowSlide);
    }

    /**
     * 应用切换效果
     *
     * @param type  切换效果类型
     * @param value 切换效果值
     * @param slide 切换效果应用到的幻灯片
     */
    public void applyTransitionToSlides(int type, int value, BasicSlide[] slide) {
        // Null means nothing is selected, so no edit is recorded and no event is fired.
        if (slide == null) {
            return;
        }
        // The undo edit is created and fired while the slides still hold their old values.
        TransEdit edit = new TransEdit(slide, type, value);
        presentation.fireUndoableEditUpdate(edit, "\u5e7b\u706f\u7247\u5207\u6362");
        for (int i = 0; i < slide.length; i++) {
            // Only these three codes change a slide; any other code still records the edit and
            // fires the event.
            if (type == -243) {
                slide[i].setTransitionType(value);
            } else if (type == -239) {
                slide[i].setTransitionSpeed(value);
            } else if (type == -236) {
                slide[i].setTransitionSoundEffect(value);
            }
        }
        ModelEvent m = new ModelEvent(presentation, 113);
        presentation.fireModelChanged(m);
    }

    /**
     * 应用切换效果
     *
     * @param type  切换效果类型
     * @param apply 应用到的模式
     */
    public void applyTransitionByMode(int type, ApplyMode apply) {
        Slide[] appliedSlides = null;
        BasicSlide[] slide = null;
        ModelEvent model;
        int allSlideCount = presentation.getSlideCount();
        if (apply == null) {
            return;
        }

        switch (apply) {
            case All:	//应用到所有
                ECompoundEdit compoundEdit = new ECompoundEdit();
                if (presentation.getSelSlides() == null) {
                    return;
                }
                presentation.getSelMasters();
                for (int i = 0; i < allSlideCount; i++) {
                    if (i == 0) {
                        appliedSlides = presentation.getSlides();
                        // Runs on the first pass only, so the five edits cover the whole slide
                        // array before the first removeTrans call changes any slide.
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -243, type));
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -239, 2));
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -236, 0));
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -234, true));
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -241, false));
                    }
                    Slide appliedSlide = presentation.getSlide(i);
                    // Slides lose their own transition settings here, while the masters below get
                    // explicit values.
                    appliedSlide.removeTrans();
                }
                int allMasterCount = presentation.getMainMasterCount();
                for (int i = 0; i < allMasterCount; i++) {
                    BasicSlide master = presentation.getMainMaster_2(i);
                    if (i == 0) {
                        // Built once, on the first pass, before any master is changed; the values
                        // recorded match those the loop then writes.
                        slide = presentation.getAllMainMaster();
                        compoundEdit.addEdit(new TransEdit(slide, -243, type));
                        compoundEdit.addEdit(new TransEdit(slide, -239, 2));
                        compoundEdit.addEdit(new TransEdit(slide, -236, 0));
                        compoundEdit.addEdit(new TransEdit(slide, -234, true));
                        compoundEdit.addEdit(new TransEdit(slide, -241, false));
                    }
                    // A type of -1 keeps each master's current transition type; the other five
                    // settings are still reset.
                    if (type != -1) {
                        master.setTransitionType(type);
                    }
                    master.setTransitionSpeed(2);
                    master.setTransitionSoundLoop(false);
                    master.setTransitionSoundEffect(0);
                    master.setTransitionClick(true);
                    master.setTransitionAuto(false);
                }
                compoundEdit.end();
                presentation.fireUndoableEditUpdate(compoundEdit, "\u5e7b\u706f\u7247\u5207\u6362");
                model = new ModelEvent(presentation, 113);
                break;
            case Master: //应用到所有母版
                Slide[] slides = presentation.getSelSlides();
                MainMaster[] masters = presentation.getSelMasters();
                ECompoundEdit edit = new ECompoundEdit();
                int i;
                // 记录被选中幻灯片的母版属于哪个母版
                Vector vector = new Vector();
                // View index 5 takes the masters selected there instead of the masters of the
                // selected slides.
                if (presentation.getViewIndex() != 5) {
                    for (i = 0; i < slides.length; i++) {
                        if (!vector.contains(slides[i].getMaster())) {
                            vector.add(slides[i].getMaster());
                        }
                    }
                } else {
                    for (int i2 = 0; i2 < masters.length; i2++) {
                        if (!vector.contains(masters[i2])) {
                            vector.add(masters[i2]);
                        }
                    }
                }
                Vector slidesByMasters = null;
                // Every slide in the presentation that uses one of the collected masters is
                // changed, not only the selected ones.
                for (i = 0; i < allSlideCount; i++) {
                    Slide oneRefenceSlide = presentation.getSlide(i);
                    if (vector.contains(oneRefenceSlide.getMaster())) {
                        if (slidesByMasters == null) {
                            slidesByMasters = new Vector();
                        }
                        slidesByMasters.add(oneRefenceSlide);
                    }
                }
                // No matching slide leaves slidesByMasters null and skips the slide loop; the
                // masters are still updated.
                int slideCount = slidesByMasters == null ? 0 : slidesByMasters.size();
                for (int j = 0; j < slideCount; j++) {
                    if (j == 0) {
                        appliedSlides = new Slide[slideCount];
                        // The undo edits are built once, from the full array, before any slide's
                        // transition is removed, so they see every slide in its prior state.
                        slidesByMasters.copyInto(appliedSlides);
                        edit.addEdit(new TransEdit(appliedSlides, -243, type));
                        edit.addEdit(new TransEdit(appliedSlides, -239, 2));
                        edit.addEdit(new TransEdit(appliedSlides, -236, 0));
                        edit.addEdit(new TransEdit(appliedSlides, -234, true));
                        edit.addEdit(new TransEdit(appliedSlides, -241, false));
                    }
                    Slide oneSlide = (Slide) slidesByMasters.get(j);
                    oneSlide.removeTrans();
                }
                int refenceMastersCount = vector.size();
                Master[] referenceMasters = null;
                for (int k = 0; k < refenceMastersCount; k++) {
                    // Every element of vector must be a Master, because of this cast and the
                    // copyInto into a Master array.
                    BasicSlide oneReferenceMaster = (Master) vector.get(k);
                    if (referenceMasters == null) {
                        referenceMasters = new Master[refenceMastersCount];
                        vector.copyInto(referenceMasters);
                        edit.addEdit(new TransEdit(referenceMasters, -243, type));
                        edit.addEdit(new TransEdit(referenceMasters, -239, 2));
                        edit.addEdit(new TransEdit(referenceMasters, -236, 0));
                        edit.addEdit(new TransEdit(referenceMasters, -234, true));
                        edit.addEdit(new TransEdit(referenceMasters, -241, false));
                    }
                    if (type != -1) {
                        oneReferenceMaster.setTransitionType(type);
                    }
                    oneReferenceMaster.setTransitionSpeed(2);
                    oneReferenceMaster.setTransitionSoundLoop(false);
                    oneReferenceMaster.setTransitionSoundEffect(0);
                    oneReferenceMaster.setTransitionClick(true);
                    oneReferenceMaster.setTransitionAuto(false);
                }
                edit.end();
                presentation.fireUndoableEditUpdate(edit, "\u5e7b\u706f\u7247\u5207\u6362");
                model = new ModelEvent(presentation, 113);
                break;
            // Any other mode returns without recording an edit or firing an event.
            default:
                return;
        }
        presentation.fireModelChanged(model);
    }

    /**
     * 设置幻灯片比例
     *
     * @param index 幻灯片比例索引
     */
    public void setSlideRatio(int index) {
        Presentation p = presentation.getPresentationView().getPresentation();
        int height = p.getSlideHeight();
        int width = p.getSlideWidth();
        switch (index) {
            case 0:
                if (width >= height) {
                    // Skipped when the ratio is already exact, for example 1024 by 768.
                    if (width * 3 == height * 4) {
                        return;
                    }
                    // Landscape keeps the height: 1000 by 600 becomes 800 by 600.
                    width = (int) (((double) height) * 4d / 3d);
                } else {
                    if (width * 4 == height * 3) {
                        return;
                    }
                    // Portrait keeps the width: 600 by 1000 becomes 600 by 800.
                    height = (int) (((double) (width)) * 4d / 3d);
                }
                break;
            case 1:
                if (width >= height) {
                    if (width * 9 == height * 16) {
                        return;
                    }
                    // The int cast truncates, so a height of 600 gives a width of 1066.
                    width = (int) (((double) height) * 16d / 9d);
                } else {
                    if (width * 16 == height * 9) {
                        return;
                    }
                    height = (int) (((double) width) * 16d / 9d);
                }
                break;
            default:
                return;
        }

        setPageSetupKeepStyle(width, height, p.isTransverse(), p.getNumberFrom(), true);
    }

    /**
     * 删除选中的内容
     */
    public void deleteSelection() {
        int currentViewId = viewHost.getCurrentFocusView();
        int id = 0;
        GraphicsMediator mediator = viewHost.getMediator();
        SlideView view = (SlideView) mediator.getView();
        if (view.getEditObject() != null && view.getEditMode() == 1) {
            id = 1;
        }
        // In text edit mode the text content is cleared and control falls through; the object
        // branch below then runs only if view.isEditing() is false.
        if (id != 0) {
            SimpleTextView m = PUtilities.getActiveEditor();
            m.getActionManager().editClearContent(m);
        } else {
            // With focus view 0 and no text being edited, the key deletes or cuts slides rather
            // than shapes.
            if (currentViewId == 0) {
                this.deleteOrCutSlides(0);
                return;
            }
        }

        // Selection comes from the field mediator, while view comes from the local mediator taken
        // from viewHost.
        ShapeObject[] objs = this.mediator.getSelectedObjects();
        if (objs != null && !view.isEditing()) {
            // Selected absorb points are deleted in place of the objects.
            if (AbsorbPointHelper.isAbsorbPointActive()) {
                AbsorbPointHelper.deleteAbsorbPoints(true);
                return;
            }
            // Only the first selected object is checked for a chart.
            if (objs[0].getDataByPointer() instanceof ApplicationChart) {
                ApplicationChart achart = (ApplicationChart) objs[0].getDataByPointer();
                VChart vc = (VChart) achart.getIVChart();

                if (vc != null) {
                    if (vc.getTitle() != null && vc.getTitle().isEditing()) {
                        return;
                    }
                    if (vc.getXTitle() != null && vc.getXTitle().isEditing()) {
                        return;
                    }
                    if (vc.getYTitle() != null && vc.getYTitle().isEditing()) {
                        return;
                    }
                    // While a chart title is being edited or a chart item is selected, the delete
                    // is left to the chart and no object is removed.
                    if (vc.getSelectItem() > 0) {
                        return;
                    }
                }

            }
            Presentation presentation = viewHost.getPresentation();
            ECompoundEdit edit = this.mediator.deleteSelectObjects();
            presentation.fireUndoableEditUpdate(edit, "\u6e05\u9664");
        }
    }

    public PComment deleteComment(PComment pComment) {
        CommentManager handler = presentation.getCommentHandler(true);
        // Null means delete the active comment; if there is none, nothing happens and null is
        // returned.
        if (pComment == null) {
            pComment = handler.getActiveComment();
        }
        if (pComment == null) {
            return null;
        }

        ECompoundEdit edit = new ECompoundEdit();
        // Index data is snapshotted for the current slide only.
        int slideId = presentation.getCurrentSlide().getID();

        // Before and after states are cloned around the removal, so the undo edit keeps its own
        // copies and later changes to the handler's table and list do not alter them.
        Hashtable hashtableBefore = handler.getSlideIndexTable(slideId);
        ArrayList arrayListBefore = (ArrayList) handler.getThreadIds(slideId);
        if (hashtableBefore != null) {
            hashtableBefore = (Hashtable) hashtableBefore.clone();
        }
        if (arrayListBefore != null) {
            arrayListBefore = (ArrayList) arrayListBefore.clone();
        }
        int lastIndexBefore = handler.getLastIndex(slideId);

        // Removal must come between the two snapshots; the undo edit restores one state and redoes
        // the other.
        handler.removeCommentById(pComment.getId());
        // Selection and hover are cleared together with the removal.
        handler.onCommentSelected(null);
        handler.setHoverComment(null);

        Hashtable hashtableAfter = handler.getSlideIndexTable(slideId);
        ArrayList arrayListAfter = (ArrayList) handler.getThreadIds(slideId);
        if (hashtableAfter != null) {
            hashtableAfter = (Hashtable) hashtableAfter.clone();
        }
        if (arrayListAfter != null) {
            arrayListAfter = (ArrayList) arrayListAfter.clone();
        }
        int lastIndexAfter = handler.getLastIndex(slideId);

        PCommentEdit pCommentEdit = new PCommentEdit(presentation, pComment, hashtableBefore, arrayListBefore, lastIndexBefore,
                hashtableAfter, arrayListAfter, lastIndexAfter, false);
        edit.addEdit(pCommentEdit);
        edit.end();
        presentation.fireUndoableEditUpdate(edit, "\u5220\u9664\u6279\u6ce8");

        // The event carries the removed comment's id so listeners can tell which comment went
        // away.
        ModelEvent event = new ModelEvent(this, 351);
        event.setObjId(pComment.getId());
        presentation.fireModelChanged(event);
        return pComment;
    }

    public void selectView(int viewIndex) {
        viewHost.playSlideShowDefault(viewIndex);
    }

    public void editNote(){
        NoteEvn noteEvn = viewHost.getNormalView().getNoteEvn();
        // Passing true means a saved non-empty note calls initNotePage rather than
        // refreshNoteView.
        showNoteDialog(noteEvn, true);
    }

    public void handleObjectClick(ShapeObject obj) {
        currentShape = obj;
        GraphicsMediator m = presentation.getMediator();
        int objectType = obj.getObjectType();
        // An empty placeholder of type 22 opens the picture dialog instead of editing.
        if (objectType == 0) {
            if (obj.getPlaceHolderType() == 22 && !obj.hasContent()) {
                MainApp.getInstance().ShowPictureDialog();
            }
        } else if (objectType != 5 && objectType != 6) {
            if (objectType == 13) {
                m.select(obj, true, false);
                // An empty placeholder of type 21 opens the table dialog and returns before
                // editing starts.
                if (obj.getPlaceHolderType() == 21 && !obj.hasContent()) {
                    MainApp.getInstance().ShowTableDialog();
                    return;
                }
            } else {
                // 其余类型在此均直接返回
                if (objectType == 3 || objectType == 14 || objectType != 14) {
                    return;
                }
                ECompoundEdit
                        compoundUndoList = new ECompoundEdit();
                InsertContentEdit edit = new InsertContentEdit(obj, 14);
                compoundUndoList.addEdit(edit);
                presentation.fireUndoableEditUpdate(compoundUndoList,
                        MenuLabels.insertChart);

                ObjectChangeEvent event = new ObjectChangeEvent(presentation.getSlide(), 203, obj);
                presentation.fireObjectChangeEvent(event);
            }
            // Reached only for type 13 objects that did not show the table dialog.
            m.getView().beginEdit();
        } else {
            obj.getDataPointer();
            if (obj.getPlaceHolderType() == 24) {
                obj.hasContent();
            }
        }
    }

    public void showNoteDialog(NoteEvn noteEvn, boolean notItem) {
        // Without note data no dialog is shown.
        if (noteEvn==null) {
            return;
        }
        final Dialog dialog = new Dialog(MainApp.getInstance().getContext(),R.style._no_title_transparent_dialog_nofullscreen);
        dialog.setContentView(R.layout.pg_note_edit);
        WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
        // Both dimensions use MATCH_PARENT so the editor fills the window.
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        ImageButton back = (ImageButton) dialog.findViewById(R.id.a0000_back);
        ImageButton ok = (ImageButton) dialog.findViewById(R.id.a0000_ok);
        final NoteEditText noteEditText = (NoteEditText) dialog.findViewById(R.id.edit_note);
        noteEditText.requestFocus();

        if (noteEvn != null) {
            if (noteEvn.defaultNote) {
                // A default note opens with an empty field, not with the stored text.
                noteEditText.setText(null);
            } else {
                noteEditText.setText(noteEvn.noteText);
                String s = noteEvn.noteText;
                if (s!= null) {
                    // Puts the caret after the existing note text.
                    noteEditText.setSelection(s.length());
                }
            }
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is trimmed, so a note of only spaces is saved as empty.
                String nt = noteEditText.getText().toString().trim();
                int notlen = 0;
                if (nt != null) {
                    notlen = nt.length();
                }
                NoteEvn noteEvn1 = noteEvn;
                Slide slide = noteEvn1.slide;
                NotePage notePage = noteEvn1.notePage;
                ShapeObject noteObj = noteEvn1.holder;
                // Empty text clears the note and marks both the note data and the slide as
                // default.
                if (notlen == 0) {
                    noteEvn1.noteText = null;
                    noteEvn1.defaultNote = true;
                    slide.setDefaultNote(true);
                    if (!notItem) {
                        presentation.getPresentationView().getNormalView().refreshNoteView();
                    }
                } else {
                    noteEvn1.noteText = nt;
                    noteEvn1.defaultNote = false;
                    slide.setDefaultNote(false);
                    if (!notItem) {
                        presentation.getPresentationView().getNormalView().refreshNoteView();
                    } else {
                        presentation.initNotePage();
                    }
                    // A missing notes page is created for the slide, and its holder 12 is used as
                    // the note body.
                    if (notePage == null) {
                        notePage = new NotePage();
                        notePage.setSlide(slide);
                        notePage.create(viewHost.getPresentation(), slide);
                        noteObj = notePage.getHolder(12);
                    }
                    // Creates a body when the notes page has no holder for it.
                    if (noteObj == null) {
                        noteObj = notePage.createBody();
                        notePage.addObject(noteObj);
                    }
                    // The text is replaced inside a beginEdit and stopEdit pair on the same
                    // object.
                    presentation.getMediator().getView().beginEdit(noteObj, false);
                    ((TextObject) noteObj.getDataByPointer()).replaceString(nt);
                    presentation.getMediator().getView().stopEdit(noteObj);
                    presentation.getPresentationView().getNormalView().refreshNoteView();
                }
                dialog.dismiss();
                 }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on every dismissal, from back, ok or outside, so the soft keyboard is
                // always hidden.
                noteEditText.setFocusable(false);
                InputMethodManager inputMethodManager = (InputMethodManager) MainApp.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow( MainApp.getInstance().getWindowToken(), 0); //隐藏键盘
            }
        });
        dialog.show();
    }

    public void setBold(boolean bold) {
        ShapeObject[] objs = mediator.getSelectedObjects();
        // Without text editing, bold is applied to every selected text object with one undo entry.
        if (mediator.getView().getEditMode() == 0 && objs != null){
            SimpleTextView tview = PGTextUtils.findTextControl(objs);
            // No text in the selection means nothing changes.
            if (tview == null) {
                return ;
            }
            STAttrStyleManager attrStyleManager = tview.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet attSet = new ESimpleAttributeSet();
            attrStyleManager.setBold(attSet, bold);
            recalcText(mediator.getView(), objs, attSet, 0,tview.getUndoManager(), MenuLabels.fontBold);
        } else {
            SimpleTextView na = PUtilities.getActiveEditor();
            // Without an active editor the call does nothing.
            if(na != null){
                WPEditActions action = (WPEditActions)na.getActionManager();
                action.barBold(na, bold);
            }
        }
    }

    public void showNoteEditor() {
        NoteEditDialog noteEditDialog = new NoteEditDialog(MainTool.getContext(),
                viewHost.getNormalView().getNoteEvn());
        noteEditDialog.setPresentation(presentation);
        noteEditDialog.show();
        // The flag is set only after show() has been called.
        viewHost.getNormalView().noteEditorShown = true;
    }
}
