package emo.pg.view;
import com.syrotro.ui.popwindow.pg.PGCommentPopupWindow;
import com.syrotro.ui.popwindow.pg.PgCommentEditDialog;
import emo.commonkit.image.EnhancedEffectImageLib;
import emo.commonobj.TrackedState;
import emo.commonobj.pg.SlideLayout;
import emo.commonpg.PGTextUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.ptext.PgFindReplace;
import emo.pg.undo.ApplyMasterEdit;
import emo.pg.undo.BackgroundEdit;
import emo.pg.undo.ColorSchemeEdit;
import emo.pg.undo.IgnoreEdit;
import emo.pg.undo.RemoveMasterEdit;
import emo.pg.undo.RemoveSlidesEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.pg.undo.TemplateEdit;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.WPEditActions;
import emo.wp.model.WPDocument;
import app.editor.ShapeObject;
import app.ui.labels2.MenuLabels;
import java.util.ArrayList;
import java.util.Arrays;

public final class SlideEditor {

    private PresentationView viewHost;

    private Presentation presentation;

    private GraphicsMediator mediator;

    public void deleteOrCutSlides(int type) {
        Slide[] slides = presentation.getSelSlides();
        if (slides == null) return;
        String undoMessage = null;
        // type only chooses the undo label; any other value leaves it null.
        if (type == 0) {
            undoMessage = "\u5220\u9664\u5e7b\u706f\u7247";
        } else if (type == 1) {
            undoMessage = "\u526a\u5207";
        }
        presentation.getMediator().deSelectAll();
        int viewType = viewHost.getCurrentFocusView();
        ECompoundEdit ue = null;
        ue = PModelUtil.getRemoveUndo(presentation, slides);

        // Only these focus views remove anything. Every other value just refreshes the view below.
        if (viewType == 2 || viewType == 3
                || viewType == 0 || viewType == 1
                || viewType == 4 || viewType == 9) {
            int slideCount = presentation.getSlideCount();
            int[] selSldIndex = presentation.getSelSlideIndex();
            // When every slide is selected, indices are sorted and slides refilled so that
            // slides[i] matches selSldIndex[i] in ascending order. In every other case the
            // selection order is kept.
            if (selSldIndex.length == presentation.getSlideCount()) {
                Arrays.sort(selSldIndex);
                for (int i = 0; i < selSldIndex.length; i++) {
                    slides[i] = presentation.getSlide(selSldIndex[i]);
                }
            }
            ArrayList<MainMaster> masters = new ArrayList<MainMaster>();
            for (int i = 0; i < slides.length; i++) {
                // A title master is replaced by its pair, so the list holds the pair's master.
                // Protected masters and duplicates are skipped.
                MainMaster master = (MainMaster) slides[i].getMaster();
                if (master.isTitleMaster()) {
                    master = master.getPairMaster();
                }
                if (!master.isProtected() & !masters.contains(master)) {
                    masters.add(master);
                }
            }
            // curIndex starts at the first selected index and drops by one for every selected
            // index below it, so it lands on the slide that slides into that position. With 10
            // slides and {5,2,7} selected, it becomes 4, and 4 < 7 remaining.
            int curIndex = selSldIndex[0];
            ECompoundEdit fue = new ECompoundEdit();
            RemoveSlidesEdit edit = new RemoveSlidesEdit(presentation,
                    slides, selSldIndex);
            // For each removed index, record the slide after it, or the one before it when it is
            // the last slide. The count is read before removal, so with 10 slides index 9 gives 8
            // and index 3 gives 4.
            int[] select = new int[selSldIndex.length];
            for (int i = 0; i < selSldIndex.length; i++) {
                select[i] = selSldIndex[i] + 1;
                if (selSldIndex[i] == presentation.getSlideCount() - 1) {
                    select[i] = selSldIndex[i] - 1;
                }
            }
            // The compound edit is built before removeSlide, so its indices refer to the full
            // slide list.
            fue
                    .addEdit(new SetSlideDocUndoableEdit(presentation,
                            select, true));
            fue.addEdit(new SetSlideDocUndoableEdit(presentation, new int[]{
                    selSldIndex[selSldIndex.length - 1] + 1,
                    selSldIndex[0] - 1}, true));
            fue.addEdit(edit);
            fue.end();

            presentation.removeSlide(selSldIndex);
            int remainCount = presentation.getSlideCount();
            for (int i = 0; i < selSldIndex.length; i++) {
                if (selSldIndex[0] > selSldIndex[i]) {
                    curIndex--;
                }
            }
            // Clamp for when the tail was removed. With {8,9} of 10, curIndex 8 ≥ 8 remaining
            // becomes 7; removing every slide gives -1.
            if (curIndex >= remainCount) {
                curIndex = remainCount - 1;
            }
            presentation.setCurrentSlideIndex(curIndex);
            presentation.setSelSlideIndex(null);

            ModelEvent deleteEvent = new ModelEvent(presentation,
                    104);
            deleteEvent.setOldIndexs(selSldIndex);
            presentation.fireModelChanged(deleteEvent);

            // ue was taken before the removal. It is reset and fue appended so both undo as one
            // step; with no prior edit, fue stands alone.
            if (ue != null) {
                ue.reset();
                ue.addEdit(fue);
                ue.end();
            } else {
                ue = fue;
            }
            int masterCount = presentation.getSlideMasterCount();
            // Masters are pruned only when more than one exists and not every slide was removed.
            if (masterCount > 1 && slideCount != selSldIndex.length) {
                ArrayList<MainMaster> need = new ArrayList<MainMaster>();
                int len = masters.size();

                for (int i = 0; i < len; i++) {
                    // The last collected master is checked only when fewer masters were collected
                    // than exist, so at least one master survives. With 3 masters and 3 collected,
                    // index 2 is skipped; with 2 collected, both are checked.
                    if (i < len - 1 || len < masterCount) {
                        MainMaster master = (MainMaster) masters.get(i);
                        // isNoused is read after removeSlide above; moving this before the removal
                        // would keep masters whose last slide was just deleted.
                        if (master.isNoused()) {
                            need.add(master);
                            if (master.getPairMaster() != null) {
                                need.add(master.getPairMaster());
                            }
                        }
                    }
                }

                if (need.size() > 0) {
                    // The slide-removal edit goes first and master removal second, so a single
                    // undo restores both. indexs must be read before removeMainMaster.
                    ECompoundEdit rue = new ECompoundEdit();
                    rue.addEdit(ue);
                    MainMaster[] ms = (MainMaster[]) need
                            .toArray(new MainMaster[need.size()]);
                    int[] indexs = presentation.getMainMasterIndex(ms);
                    rue.addEdit(new RemoveMasterEdit(presentation, ms, indexs));
                    rue.end();
                    presentation.removeMainMaster(ms);
                    ModelEvent event2 = new ModelEvent(presentation,
                            109);
                    event2.setOldIndexs(indexs);
                    presentation.fireModelChanged(event2);
                    ue = rue;
                }

            }
            presentation.fireUndoableEditUpdate(ue, undoMessage);
        }
        viewHost.refreshFocusView();
    }

    public UndoEdit2 removeUnusedMasters() {
        MainMaster[] masters = presentation.getUnusedMaster();
        if (masters == null) return null;
        // Indices and the edit are taken before removal, so they describe the old positions.
        // Returns null when nothing is unused.
        int[] indexs = presentation.getMainMasterIndex(masters);
        RemoveMasterEdit rue = new RemoveMasterEdit(presentation, masters,
                indexs);
        presentation.removeMainMaster(masters);
        // Keeps the current master index in range. With 4 masters, current 3 and 2 removed, it
        // becomes 1.
        if (presentation.getCurMainMasterIndex() >= presentation
                .getMainMasterCount()) {
            presentation.setCurMainMasterIndex(presentation.getMainMasterCount() - 1);
        }
        return rue;
    }

    public void setParagraphAlignment(int type) {
        ShapeObject[] shapes = this.mediator.getSelectedObjects();
        SimpleTextView ctrl;
        // In text edit mode, or with no selection, alignment goes to the active editor. Only types
        // 0–4 are applied there and any other type is ignored.
        if (mediator.getView().getEditMode() != 0
                || shapes == null) {
            ctrl = PUtilities.getActiveEditor();
            if (ctrl == null) return;
            int align;
            WPEditActions actManager;
            switch (type) {
                case 0:
                    align = 0;
                    actManager = (WPEditActions) ctrl.getActionManager();
                    break;
                case 1:
                    align = 1;
                    actManager = (WPEditActions) ctrl.getActionManager();
                    break;
                case 2:
                    align = 2;
                    actManager = (WPEditActions) ctrl.getActionManager();
                    break;
                case 3:
                    align = 3;
                    actManager = (WPEditActions) ctrl.getActionManager();
                    break;
                case 4:
                    align = 4;
                    actManager = (WPEditActions) ctrl.getActionManager();
                    break;
                default:
                    return;
            }
            actManager.barAlignment(ctrl, align);
        } else {
            // In this branch type is passed to setParaAlignType without a range check.
            ctrl = PGTextUtils.findTextControl(shapes);
            if (ctrl == null) return;
            STAttrStyleManager attrMgr = ctrl.getDocument()
                    .getAttributeStyleManager();
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            attrMgr.setParaAlignType(attrs, type);
            recalcText(mediator.getView(), shapes, attrs,
                    1, ctrl.getUndoManager(),
                    MenuLabels.paragraphAlignment);
        }
    }


    public void applyBackground(TrackedState trackedState) {
        boolean apply = trackedState.isVisible();
        int color = trackedState.getValue();
        // A non-zero count sets the ignore flag. -1 leaves ignore flags untouched everywhere
        // below.
        boolean ignore = trackedState.getCount() != 0;
        boolean isNotMaster = trackedState.getCount() == -1;
        int type = viewHost.getCurrentFocusView();
        if (!apply) {
            boolean change = trackedState.isChanged();
            if (type == 2 || type == 9
                    || type == 8 || type == 7) {
                BasicSlide slide = presentation.getSlide();
                ECompoundEdit edit = new ECompoundEdit();
                if (change) {
                    if (trackedState.isLocked()) {
                        color = -1;
                    }
                    edit.addEdit(new BackgroundEdit(slide, color));
                    slide.setFill(color);
                }
                if (!isNotMaster) {
                    edit.addEdit(new IgnoreEdit(slide, ignore));
                    slide.setIgnore(ignore);
                }
                presentation.fireUndoableEditUpdate(edit, "背景");
            }
            else if (type == 1 || type == 4 || type == 0
                    || type == 3) {
                if (presentation.getSelSlides() == null) return;
                Slide[] slides = null;
                if (trackedState.isLocked()) {
                    color = -1;
                }
                slides = presentation.getSelSlides();
                ECompoundEdit edit = new ECompoundEdit();
                // The background edit is recorded for all selected slides even when change is
                // false; fills are written only when change is true.
                edit.addEdit(new BackgroundEdit(presentation, slides, color));
                for (int i = 0; i < slides.length; i++) {
                    if (change) slides[i].setFill(color);
                    if (!isNotMaster) {
                        edit.addEdit(new IgnoreEdit(slides[i], ignore));
                        slides[i].setIgnore(ignore);
                    }
                }
                edit.end();
                presentation.fireUndoableEditUpdate(edit, "背景");
            }
            else if (type == 6) {
                // Here color becomes -1 only when both changed and locked, and every selected
                // master's fill is written regardless of change.
                if (change && trackedState.isLocked()) {
                    color = -1;
                }
                MainMaster[] masters = presentation.getSelMasters();
                ECompoundEdit edit = new ECompoundEdit();
                edit.addEdit(new BackgroundEdit(presentation, masters, color));
                for (int i = 0; i < masters.length; i++) {
                    masters[i].setFill(color);
                    if (!isNotMaster) {
                        edit.addEdit(new IgnoreEdit(masters[i], ignore));
                        masters[i].setIgnore(ignore);
                    }
                }
                edit.end();
                presentation.fireUndoableEditUpdate(edit, "背景");
            }
        } else {
            ECompoundEdit edit;
            if (type == 9 || type == 8) {
                edit = new ECompoundEdit();
                // When locked, the notes master keeps its fill. Every notes page is still reset to
                // -1, and its ignore flag is set without an undo entry.
                if (!trackedState.isLocked()) {
                    edit.addEdit(new BackgroundEdit(presentation.getNoteMaster(), color));
                    presentation.getNoteMaster().setFill(color);
                }
                for (int i = 0; i < presentation.getSlideCount(); i++) {
                    BasicSlide slide = presentation.getNotePage(i);
                    if (slide == null) continue;
                    edit.addEdit(new BackgroundEdit(slide, -1));
                    slide.setFill(-1);

                    if (!isNotMaster) slide.setIgnore(ignore);
                }
                presentation.fireUndoableEditUpdate(edit, "背景");
            }
            else if (type == 7) {
                BackgroundEdit handoutEdit = new BackgroundEdit(presentation.requestHandoutMaster_2(), color);
                presentation.requestHandoutMaster_2().setFill(color);
                presentation.fireUndoableEditUpdate(handoutEdit, "背景");
            }
            else {
                Slide[] slides;
                edit = new ECompoundEdit();
                // Unlocked writes color to all masters in one edit. Locked records an edit only
                // for masters whose fill differs.
                if (!trackedState.isLocked()) {
                    int count = presentation.getMainMasterCount();
                    MainMaster[] masters = presentation.getAllMainMaster();
                    edit.addEdit(new BackgroundEdit(presentation, masters, color));
                    for (int i = 0; i < count; i++) {
                        masters[i].setFill(color);
                    }
                } else {
                    int count = presentation.getMainMasterCount();
                    MainMaster[] masters = presentation.getAllMainMaster();
                    for (int i = 0; i < count; i++) {
                        if (masters[i].getFill() != color) {
                            edit.addEdit(new BackgroundEdit(masters[i], color));
                            masters[i].setFill(color);
                        }
                    }
                }

                // Applying to all resets every slide's own fill to -1 after the masters are
                // updated.
                if (presentation.getSlideCount() > 0) {
                    slides = presentation.getSlides();
                    edit.addEdit(new BackgroundEdit(presentation, slides, -1));
                    for (int i = 0; i < presentation.getSlideCount(); i++) {
                        slides[i].setFill(-1);
                        if (!isNotMaster) {
                            edit.addEdit(((Slide) (slides[i])).changeIgnore(ignore));
                        }
                    }
                }
                edit.end();
                presentation.fireUndoableEditUpdate(edit, "背景");
            }
        }
        EnhancedEffectImageLib.Instance().clearAllImage();
        ModelEvent event = new ModelEvent(presentation, 121);
        event.setOldIndexs(presentation.getSelSlideIndex());
        // Focus view 5 carries no slides and uses Master mode when not applying to all. When not
        // applying to all, no branch above handles view 5.
        event.setApplyMode(apply ? ApplyMode.All : ApplyMode.Select);
        if (type == 5) {
            event.setBasicSlides(null);
            event.setApplyMode(apply ? ApplyMode.All : ApplyMode.Master);
        }
        presentation.fireModelChanged(event);
    }

    private PGCommentPopupWindow commentPopup = null;
    private PgCommentEditDialog commentEditDialog = null;

    public void clearCommentWindow() {
        // Only the reference is dropped; nothing is called on the popup.
        if (this.commentPopup != null) {
            this.commentPopup = null;
        }
    }

    /**
     * 应用版式
     */
    public void applyLayout(int layoutType, ApplyMode applyModel) {
        viewHost.initNoteEditor();
        SlideLayout layout = null;
        layout = PgModelUtil.getSlideLayout(layoutType);
        if (layout == null) return;
        ECompoundEdit fue = new ECompoundEdit();
        if (applyModel == ApplyMode.Select) {
            if (presentation.getSelSlides() == null) return;
            // Select mode accepts layout types 0–18 except 2–6. Other apply modes record no edits,
            // so nothing is fired.
            if (layout.getLayoutType() < 0
                    || layout.getLayoutType() > 18)
                return;
            if (layout.getLayoutType() >= 2 &&
                    layout.getLayoutType() <= 6)
                return;
            presentation.getMediator().stopAll();
            presentation.getMediator().deSelectAll();
            Slide[] slides = presentation.getSelSlides();
            for (int i = 0; i < slides.length; i++) {
                Slide slide = slides[i];
                // Stops at the first null slide; edits already added are never fired.
                if (slide == null) return;
                if (!layout.equals(slide.getSlideLayout())
                        || layout.getHolderCount() != slide.getHolderCount()) {
                    // The first changed slide takes layout itself and later ones take clones, so
                    // no two slides share one layout instance.
                    fue.addEdit(slide.changeLayout(i == 0 ? layout
                            : (SlideLayout) layout.clone()));
                }
            }

            ModelEvent event = new ModelEvent(presentation,
                    119);
            event.setApplyMode(applyModel);
            presentation.fireModelChanged(event);
            if (presentation.getViewIndex() == 0
                    && presentation.getOutlineTabIndex() == 0) {
                // Outline sync is unlinked while the outline view restarts and relinked
                // afterwards, only in view 0 with outline tab 0.
                PgTextUtils.unlinkOutlineSync(presentation);
                viewHost.getOutlinePane().startViewEvent();
                PgTextUtils.relinkOutlineSync(presentation);
            }
        }
        fue.end();
        if (fue.getEdits().size() > 0) {
            presentation.fireUndoableEditUpdate(fue, "\u5e7b\u706f\u7247\u7248\u5f0f");
        }
    }

    private PgFindReplace findReplace;
    private SlideAnimationHelper animationList;
    private AnimationItem animationItem;

    public void applyMasterTemplate(Object obj, ApplyMode mode, boolean changeStyle) {
        // Text box events stay suppressed during master changes. The finally block lifts it on
        // every exit, including the early return and exceptions.
        setTextBoxEventSuppressed(true);
        try {
            presentation.getMediator().deSelectAll();
            ECompoundEdit fue = new TemplateEdit(this.presentation);
            int length = presentation.getSlideMasterCount();
            // With a single slide master, All is treated as Master.
            if (mode == ApplyMode.All && length == 1) {
                mode = ApplyMode.Master;
            }
            MainMaster master;
            Slide[] slides;
            Slide[] selSlides = presentation.getSelSlides();
            if (mode == ApplyMode.Select) {
                int slidesCount = presentation.getSlideCount();
                // A single slide, or a selection of every slide on one master, is handled as
                // Master.
                if (slidesCount == 1 || (selSlides != null && slidesCount == selSlides.length && PgModelUtil.isSameMaster(selSlides))) {
                    mode = ApplyMode.Master;
                }
            }
            if (mode == ApplyMode.All) {
                master = loadMaster(obj, fue);
                slides = presentation.getSlides();
                fue.addEdit(new ApplyMasterEdit(presentation, slides, master));
                for (int k = 0; k < presentation.getSlideCount(); k++) {
                    Slide slide = presentation.getSlide(k);
                    slide.applyMaster(master);
                }
            } else if (mode == ApplyMode.Master) {
                MainMaster oldMaster = presentation.getCurrentSlide().getMaster();
                // A title master is swapped for its pair before comparing with the loaded master.
                // If they are the same object nothing is changed.
                if (oldMaster.isTitleMaster()) {
                    oldMaster = oldMaster.getPairMaster();
                }
                master = loadMaster(obj, fue);
                if (master != oldMaster) {
                    Slide[] linkSlides = oldMaster.getLinkSlides(true);
                    fue.addEdit(new ApplyMasterEdit(presentation, linkSlides, master));
                    for (int k = 0; k < linkSlides.length; k++) {
                        // Slides with their own colour scheme are reset to follow the master,
                        // recording the old scheme first.
                        if (!linkSlides[k].isSchemeFollowMaster()) {
                            fue.addEdit(new ColorSchemeEdit(linkSlides[k]));
                            linkSlides[k].setColorScheme(null);
                        }
                        linkSlides[k].applyMaster(master, true);
                    }
                }
            } else if (mode == ApplyMode.Select) {
                int[] index = presentation.getSelSlideIndex();
                slides = presentation.getSelSlides();
                if (selSlides == null) {
                    return;
                }
                master = loadMaster(obj, fue);
                fue.addEdit(new ApplyMasterEdit(presentation, slides, master));
                // Loops over the index count and takes slides from getSelSlides, so both arrays
                // are expected to line up.
                for (int k = 0; k < index.length; k++) {
                    Slide slide = slides[k];
                    slide.applyMaster(master);
                }
            }
            fue.addEdit(removeUnusedMasters());
            // Suppression is lifted before the outline and model events fire.
            setTextBoxEventSuppressed(false);
            WPDocument svDoc = (WPDocument) presentation.getOutlineDoc();
            // The change event spans the whole outline document, from 0 to its length.
            ChangeEvent evt = new ChangeEvent(svDoc, 0L, svDoc.getLength(0L),
                    4, 0);
            svDoc.fireChangedUpdate(evt);

            if (presentation.getViewIndex() == 0
                    && presentation.getOutlineTabIndex() == 0) {
                viewHost.getOutlinePane().startViewEvent();
            }
            ModelEvent event = new ModelEvent(presentation, 101);
            event.setApplyMode(mode);
            presentation.fireModelChanged(event);
            fue.end();
            if (fue.getEdits().size() > 0) {
                presentation.fireUndoableEditUpdate(fue, "\u5e94\u7528\u8bbe\u8ba1\u6a21\u677f");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setTextBoxEventSuppressed(false);
        }
    }

}
