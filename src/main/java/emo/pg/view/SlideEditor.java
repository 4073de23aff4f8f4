/*
 * Carries out the editing commands of a presentation on behalf of a PresentationView: adding,
 * copying, hiding and deleting slides, loading and removing masters, applying templates, layouts,
 * transitions, backgrounds and page setup, adding and changing animation effects, formatting text,
 * and handling comments and notes. dispatchAction is the main entry, sending a numbered action and
 * its value to the methods below. Nearly every change mutates the Presentation model, wraps the
 * old and new state in undo edits fired through presentation.fireUndoableEditUpdate, and then
 * fires a ModelEvent or state-change event so the views repaint. State shared between calls
 * includes animationList and animationItem, which each animation method reloads from the current
 * slide; currentShape, set by handleObjectClick and used by the picture and table actions; the
 * static busy flag held during SlideSizeChangedTask; and the static text-box suppression flag held
 * while a template is applied.
 */
package emo.pg.view;

import emo.doors.DoorsRegistry;

import app.util.AwManager;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import app.slide.strings.PlaceholderStrings;
import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.pg.PGCommentPopupWindow;
import com.syrotro.ui.popwindow.pg.PgCommentEditDialog;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.SelectionAttrs;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.FileHelper;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.model.PgModelUtil;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.pg.model.slide.SlideMaster;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.ptext.PgFindReplace;
import emo.pg.undo.InsertMasterEdit;
import emo.pg.undo.InsertSlideEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.pg.undo.SetStateUndoableEdit;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.system.link.ClipboardHelper;
import emo.wp.control.TextObject;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHelper;
import java.util.Arrays;
import java.util.Vector;
import android.text.TextUtils;
import app.editor.EditHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.UndoManager;
import com.android.java.awt.Rectangle;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SSUndoManager;
import emo.commonobj.Picture;
import emo.commonobj.TrackedState;
import emo.commonpg.ViewChange;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EUndoManager;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.objects.CompositeObject;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.undo.AnimationInfoEdit;
import emo.pg.undo.InsertContentEdit;
import emo.pg.undo.TextRecalcEdit;
import java.util.List;
import android.graphics.PointF;
import app.editor.ShapeEditor;
import emo.commonobj.TableDefaults;
import emo.commonobj.pg.PGClipItemInfo;
import emo.doors.AttrUtil;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfaces.pg.SlidePreview;
import emo.pg.pastelink.PGPaste;
import emo.pg.pastelink.PresentationClipboard;
import emo.pg.ptext.ApplyAttrToShape;
import emo.pg.undo.HideSlideEdit;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.table.model.TableRangeEditor;
import emo.wp.control.EWord;
import emo.wp.control.WPEditActions;
import app.editor.EditorController;
import emo.pg.comment.CommentManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import emo.pg.view.PaletteTables;
import app.ui.labels2.MenuLabels;
import com.android.java.awt.Dimension;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.isf.EncodeInput;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.PComment;
import emo.graphics.objects.SolidObject;
import emo.pg.ptext.PStyle;
import emo.pg.undo.ApplyMasterEdit;
import emo.pg.undo.PCommentEdit;
import emo.pg.undo.PageSetupEdit;
import emo.pg.undo.RemoveMasterEdit;
import emo.pg.undo.SlideNumberEdit;
import emo.pg.undo.SlidePageStyleEdit;
import emo.simpletext.control.TextUnitUtil;
import emo.system.link.pastelink.PasteLinkFlags;
import java.io.File;
import android.view.View;
import android.widget.Toast;
import com.android.java.awt.Color;
import com.report.ReportHelper;
import emo.chart.control.ChartControl;
import emo.chart.model.ApplicationChart;
import app.commonobj.style.ArrowStyle;
import app.commonobj.style.TextAttribute2;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeFormatClearer;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.SlideEditorHost;
import emo.main.SystemConfig;
import emo.pg.dialog.PGBulletDialog;
import emo.pg.dialog.SlideTextSearcher;
import emo.simpletext.control.TextActionMenu;
import emo.ss.ctrl.EmbedTable;
import emo.ss.ctrl.SheetView;
import emo.commonkit.image.EnhancedEffectImageLib;
import emo.commonobj.pg.SlideLayout;
import emo.commonpg.PGTextUtils;
import emo.pg.undo.BackgroundEdit;
import emo.pg.undo.ColorSchemeEdit;
import emo.pg.undo.IgnoreEdit;
import emo.pg.undo.RemoveSlidesEdit;
import emo.pg.undo.TemplateEdit;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import emo.chart.control.VChart;
import emo.graphics.function.AbsorbPointHelper;
import emo.main.MainTool;
import emo.pg.model.slide.Master;
import emo.pg.undo.TransEdit;
import emo.simpletext.control.TextControl;
import emo.wp.model.WPStyleManager;
import android.os.AsyncTask;
import android.util.Log;
import app.util.ErrorLogger;
import com.syrotro.bean.PGCommentData;
import emo.main.ProgressDialogUtil;
import java.util.Collections;
import java.util.Set;

public final class SlideEditor {
    /**
     * The pixel size of the size_100_dp dimension resource divided by 10. It is read once when the
     * class loads, through the application instance's context, so that instance must exist before
     * SlideEditor is first touched.
     */
    public static final float dpScale = YozoApplication.getInstance().getContext()
	    .getResources().getDimension(R.dimen.size_100_dp) / 10f;
    /**
     * Reloaded from the current slide at the start of each animation method (hasAnimationOfType,
     * changeEffect, applyAnimation, removeEffectsOfType, getAnimationOrder). Between calls it can
     * still point at an earlier slide, so read it only after one of those methods has refreshed
     * it.
     */
    private SlideAnimationHelper animationList; // 当前幻灯片的展示效果列表
    /**
     * addAnimationInfo appends to this item without reloading it. It is valid only after the
     * caller, as applyAnimation does, has loaded it from the current slide.
     */
    private AnimationItem animationItem; // 当前幻灯片的展示效果
    /**
     * Created on first use by getFindReplace and kept across find, replace and replace-all
     * actions. Action 743 disposes it and sets it back to null.
     */
    private PgFindReplace findReplace;
    /**
     * Blocks a second duplicate-slides request (handleSlideAction type 1) while one is still
     * running. It is set before copySlides and cleared once the outline selection has been
     * restored.
     */
    private boolean moveInProgress; // 表示拖动处理中
    private int pasteMode; // 1: the copied slides or masters were cut (PresentationClipboard)
    private PresentationView viewHost;
    private GraphicsMediator mediator;
    private Presentation presentation;
    /**
     * The object last passed to handleObjectClick. Action 261 puts a picture into it, action 262
     * puts a table into it and action 593 deletes it. insertPicture(String, ShapeObject) and
     * insertTable set it back to null once they are done.
     */
    private ShapeObject currentShape;
    /**
     * Static, so it is shared by every SlideEditor. setTextBoxEventSuppressed also copies it,
     * inverted, to the outline pane's text-box event switch.
     */
    private static boolean textBoxEventSuppressed;
    /**
     * True from SlideSizeChangedTask.onPreExecute until its onPostExecute, so other code can tell
     * that a slide-size change or its undo is still running. isBusy reads it.
     */
    private static boolean busy;
    // 通用评论弹出窗
    private PGCommentPopupWindow commentPopup = null;
    /**
     * Created and shown by showComment on phone configurations only.
     */
    private PgCommentEditDialog commentEditDialog = null;

    /**
     * The mediator is taken from the view and cast to GraphicsMediator. Most shape and selection
     * work below goes through it, while slide-level work uses presentation.getMediator().
     */
    protected SlideEditor(PresentationView view, Presentation model) {
        viewHost = view;
        presentation = model;
        mediator = (GraphicsMediator) view.getMediator();
    }



    /**
     * 获取演示视图下次插入幻灯片的位置
     */
    private int nextInsertIndex() {

        // New slides go after the highest selected index, or after the current slide when nothing
        // is selected. Example: a selection {4, 1, 2} sorts to {1, 2, 4} and gives 5. The sort is
        // in place on the array returned by getSelSlideIndex, because nnums is the same array as
        // nums.
        int num = 0;
        int[] nums = presentation.getSelSlideIndex();
        int[] nnums = null;

        if (nums != null) {
            nnums = nums;
            Arrays.sort(nnums);
            num = nnums[nnums.length - 1] + 1;
        } else {
            num = presentation.getCurrentSlideIndex() + 1;
        }

        return num;
    }

    // 检测当前图形是否有指定的展示效果
    private boolean hasAnimationOfType(ShapeObject shape[], int type) {
        // Only the first shape of the array is tested. The method returns true as soon as one
        // animation entry on the current slide has that shape's id and the given effect type. As a
        // side effect it reloads animationList and animationItem from the current slide.
        ShapeObject sp = shape[0];
        animationList = presentation.getSlide().getAnimationList();
        animationItem = animationList.getAnimationItem();
        Vector v = animationItem.getAllInfo();
        AnimationInfo info;
        int spID = sp.getObjectID();
        for (int i = 0, size = v.size(); i < size; i++) {
            info = (AnimationInfo) v.get(i);
            if (info.getShapeID() == spID && info.getEffectType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 0 inserts one new slide and type 1 duplicates the selected slides after the last
     * selected one. Both then resync the note pane and refresh the normal view. style is the
     * layout for a new slide, and -1 means the defaultStyle worked out below. index is the slide
     * that was current before the action, and the note handling at the end needs it.
     */
    private void handleSlideAction(int type, boolean flag, int style) {
        presentation.getCurrentSlideIndex();
        int index = presentation.getCurrentSlideIndex();
        // Selection is cleared and running media stopped before the slide list changes, so nothing
        // stays attached to shapes of a slide that is about to move.
        presentation.getMediator().deSelectAll();
        presentation.getMediator().stopAll();

        // The count is taken before any insertion. The check near the end compares it with the new
        // count to find the case where the first slide was just added to an empty presentation.
        int count = presentation.getSlideCount();
        if (type == 0) {// 插入
            int pos;
            MainMaster masterSlide;
            int defaultStyle;

            // With slides present and a non-zero style, the slide goes after the selection, uses
            // the current slide's master and defaults to layout 2. Otherwise the first main master
            // (or its paired master when it has one) is used with default layout 0; style 0 still
            // goes after the selection, and a non-zero style in an empty presentation goes to
            // position 0.
            if (count != 0 && style != 0) {
                pos = nextInsertIndex();
                masterSlide = presentation.getSlide(index).getMaster();
                defaultStyle = 2;
            } else {
                // 幻灯片层布局所使用的主母版
                MainMaster master = presentation.getMainMaster_2(0);
                masterSlide = master.getPairMaster() != null ? master.getPairMaster()
                        : master;
                if (style == 0) {
                    pos = nextInsertIndex();
                } else {
                    pos = 0;
                }
                defaultStyle = 0;
            }

            // Focus view 0 in view 0, with no caret and a detached host, inserts at the very start
            // with default layout 0. The master is the current slide's master, or the first main
            // master when there are no slides, and a slide master is swapped for its paired
            // master.
            if (presentation.getViewIndex() == 0
                    && viewHost.getCurrentFocusView() == 0
                    && (viewHost.getCaretIndex() == -1 && viewHost
                    .isDetached())) {
                masterSlide = count > 0 ? presentation.getCurrentSlide().getMaster()
                        : presentation.getMainMaster_2(0);

                if (masterSlide.isSlideMaster()
                        && masterSlide.getPairMaster() != null)
                    masterSlide = masterSlide.getPairMaster();
                pos = 0;
                defaultStyle = 0;
            }
            // 大纲视图下光标位于当前幻灯片标题段落的插入位置且段落不为空时，在当前位置插入
            else if (presentation.getViewIndex() == 0
                    && viewHost.getCurrentFocusView() == 1 && count > 0
                    && viewHost.getOutlinePane().getSelectionArray() == null) {
                // pos1 is the outline caret offset. When the paragraph there holds more than its
                // paragraph mark (length above 1) and the caret sits exactly at the current
                // slide's start position, the new slide takes index itself and defaults to layout
                // 2.
                long pos1 = viewHost.getOutlinePane().getCaret().getFocusOffset();
                Document2 doc = presentation.getOutlineDoc();
                if (doc.getParagraph(pos1).getLength(doc) > 1
                        && pos1 == PUtilities.getCaretPositionBySlideIndex(index, doc)) {
                    pos = index;
                    defaultStyle = 2;
                }
            }

            // 创建数据
            Slide newSlide = new Slide();
            // The undo edit is built before the slide is inserted. It records the slide that was
            // current before the action (index), not the insertion position pos.
            InsertSlideEdit compoundEdit = new InsertSlideEdit(presentation, new Slide[]{newSlide}, index);

            presentation.insertSlide(pos, newSlide);

            // 创建幻灯片基本数据
            if (style == -1) {
                // 未指定样式时使用默认样式
                style = defaultStyle;
            }

            // A title master serves only layout 0. Any other layout uses the title master's paired
            // master instead.
            newSlide.setMaster(masterSlide.isTitleMaster()
                    && style != 0 ? masterSlide.getPairMaster()
                    : masterSlide);
            // With holders, create() does not add the slide's outline section: it is added here and
            // the holders are bound to it after.
            boolean holders = PgModelUtil.getLayout(style).getHolderCount() > 0
                    && (MainApp.getInstance().isEditView() || MainApp.getInstance().isNewFile());
            if (holders) {
                newSlide.setSlideLayout(PgModelUtil.getLayout(style));
                PModelUtil.slideAdded(presentation, newSlide, pos);
            }
            // create builds the slide's content for the chosen layout at pos. When holders is
            // true, the outline section was already added just above, and adjustSlideDoc then
            // binds the placeholders to it.
            newSlide.create(pos, style, true);
            if (holders) {
                PModelUtil.adjustSlideDoc(pos, presentation);
            }

            // The new slide becomes current and the slide selection is cleared, so later actions
            // act on the new slide alone.
            presentation.setCurrentSlideIndex(pos);
            presentation.setSelSlideIndex(null);
            // In view 9 the new slide also gets a NotePage built for it.
            if (presentation.getViewIndex() == 9) {
                NotePage np = new NotePage();
                np.create(presentation, newSlide);
            }
            // Model event 103 carries pos as its old index so listeners can place the new slide.
            ModelEvent evt = new ModelEvent(presentation, 103);
            evt.setOldIndex(pos);
            presentation.fireModelChanged(evt);

            Document2 doc2 = presentation.getOutlineDoc();

            // destIndex is the neighbouring slide given to the outline undo edit: the slide before
            // when the new slide is last, otherwise the slide after. Example: with 5 slides after
            // the insertion, pos 4 gives 3 and pos 2 gives 3.
            int destIndex = presentation.getSlideCount() - 1 == pos ? pos - 1
                    : pos + 1;
            // The two outline document edits are fired on the outline document before the slide
            // edit is fired on the presentation, so both undo stacks have the change recorded.
            SetSlideDocUndoableEdit ssdEdit = new SetSlideDocUndoableEdit(
                    presentation, new int[]{pos, destIndex}, false);
            doc2.fireUndoableEditUpdate(ssdEdit);

            SetStateUndoableEdit ssEdit = new SetStateUndoableEdit(presentation,
                    pos, false);
            doc2.fireUndoableEditUpdate(ssEdit);

            presentation.fireUndoableEditUpdate(compoundEdit, "新幻灯片");
            if (flag && SheetOptions.isShowBorders()) {
                presentation.getViewIndex();
            }
        } else if (type == 1 && !moveInProgress) {
            // Type 1 duplicates the selection. The flag is set before any model change and cleared
            // only after the outline selection has been restored.
            moveInProgress = true;
            presentation.getMediator().stopAll();
            int nums[] = presentation.getSelSlideIndex();
            // Sorting puts the slides in document order, so the copies keep their relative order,
            // and index1 becomes the last selected slide. The copies are placed after it.
            Arrays.sort(nums);
            Slide slides[] = new Slide[nums.length];
            for (int i = 0; i < nums.length; i++) {
                Slide slide = presentation.getSlide(nums[i]);
                slides[i] = slide;
            }
            int focusIndex = presentation.getPresentationView().getCurrentFocusView();
            // dd receives the start and end offsets of slide index1's outline section. caret_pos0
            // keeps the end offset from before copying, which is where the copied text begins.
            long[] dd = new long[2];
            int index1 = nums[nums.length - 1];
            long caret_pos0 = 0;
            if (index1 >= 0) {
                Document2 doc3 = presentation.getOutlineDoc();
                PgTextUtils.getSectionBounds(doc3, index1, dd);
                caret_pos0 = dd[1];
            }
            // copySlides inserts the copies after index1 and returns the index of the last copy.
            int rec_index = copySlides(index1, slides, false);
            //拖动操作完成后需要将文字选中
            SimpleTextView tv = presentation.getPresentationView().getOutlinePane();
            tv.startViewEvent();
            // With the outline in focus (view 1), the caret is placed at the old section end and
            // moved to the end of the last copy's section, so the copied outline text ends up
            // between those two points.
            if (focusIndex == 1) {
                Document2 doc1 = presentation.getOutlineDoc();
                dd = new long[2];
                PgTextUtils.getSectionBounds(doc1, rec_index, dd);
                SelectionHandler sh = tv.getCaret();
                if (sh != null) {
                    sh.moveCaret(caret_pos0);
                    sh.jumpTo(dd[1]);
                }
            }
            moveInProgress = false;

        }
        // The focus view decides which note pane is refreshed below. Value 3 is the note pane
        // itself.
        int insertIndex = this.viewHost.getCurrentFocusView();

        if (insertIndex == 3) {
            // 去掉占位符文本
            SimpleTextView notePane = PgTextUtils.getNotePaneOf(presentation);
            Slide slide = presentation.getCurrentSlide();

            // index is the slide that was current before the action. When it is no longer current,
            // still has a default note, and that note holds only its end mark (length 1), the note
            // prompt text is written back into it.
            Slide nextNoteSlide = presentation.getSlide(index);
            Document2 doc = notePane.getDocument();

            if (nextNoteSlide != null && nextNoteSlide != slide
                    && nextNoteSlide.isDefaultNote()) {
                ComposeElement ce = nextNoteSlide.getNote();
                long len = ce.getLength(doc);
                if (len == 1) {
                    long pos = ce.getStartOffset(doc);
                    ((WPDocument) doc).minsertString(pos, PlaceholderStrings.addNotesPrompt, doc.getLeaf(pos));
                }
            }

            // The note pane then shows the new current slide's note. A default note has its text
            // removed up to the final mark, so the caret lands in an empty note.
            PUtilities.updateNote(notePane, slide.getNote());
            long pos = slide.getNote().getStartOffset(notePane.getDocument());
            if (slide.isDefaultNote()) {
                notePane.remove(pos, slide.getNote().getEndOffset(
                        notePane.getDocument())
                        - pos - 1);
                notePane.startViewEvent();
            }
            notePane.getCaret().moveCaret(pos);
        } else if (presentation.getViewIndex() == 0) {
            PresentationView view = presentation.getPresentationView();
            SimpleTextView notePane = view.getNotePane();
            PUtilities.updateNote(notePane, presentation.getCurrentSlide().getNote());
        }

        // When the first slide has just been added to an empty presentation with focus view 0, the
        // auto-shape manager resolves the shape type below against the current selection
        // attributes.
        if (count == 0 && insertIndex == 0
                && presentation.getSlideCount() > 0) {

            // 插入第一张幻灯片后
            SelectionAttrs attr = new SelectionAttrs(viewHost.getMediator());

            int shapetype = 16384;
            MainApp.getInstance().getMainControl().getAutoShapeManager()
                    .resolve(new int[]{shapetype}, attr);
        }

        // The normal view is refreshed once, after every branch above has finished.
        this.viewHost.getNormalView().refresh(true);

    }

    /**
     * True while a SlideSizeChangedTask is running.
     */
    public static boolean isBusy() {
        return busy;
    }

    /**
     * True while applyMasterTemplate runs. The flag is static, so every instance reads the same
     * value.
     */
    public static boolean isTextBoxEventSuppressed() {
        return textBoxEventSuppressed;
    }

    /**
     * Sets the shared flag and switches the outline pane's text-box event firing to the opposite
     * value: events are off while suppressed and back on when cleared.
     */
    private void setTextBoxEventSuppressed(boolean textBoxEventSuppressed) {
        SlideEditor.textBoxEventSuppressed = textBoxEventSuppressed;
        viewHost.getOutlinePane().setFireEventForTB(
                !textBoxEventSuppressed);
    }

    /**
     * 将文字作为链接粘贴
     */
    private void pasteLinkedText(ShapeObject textbox1, ShapeObject textbox2,
                                 DoorsSheet fromSheet) {
        // Both shapes must hold TextObject data, otherwise nothing happens. The text range of
        // textbox1 is copied through the clipboard item's sheet that has fromSheet's id, then
        // pasted into textbox2's range after that range has been pointed at fromSheet's aux sheet.
        if (textbox1.getDataByPointer() instanceof TextObject
                && textbox2.getDataByPointer() instanceof TextObject) {
            TextObject textObj1 = (TextObject) textbox1.getDataByPointer();
            TextObject textObj2 = (TextObject) textbox2.getDataByPointer();

            DoorsSheet aux = fromSheet.getAuxSheet();

            DoorsSheet sheet = ClipboardHelper.newItem().getDataBinder().getSheetByID(fromSheet.getID());
            WPClipItemInfo clipItem;

            Document2 doc1 = textObj1.getEWord().getDocument();
            ComposeElement range1 = textObj1.getRange();
            clipItem = (WPClipItemInfo) doc1.copy(sheet.getParent(), range1);
            Document2 doc2 = textObj2.getEWord().getDocument();
            ComposeElement range2 = textObj2.getRange();
            range2.setSheet(aux);

            // The target text box is recorded only for the length of the paste and cleared right
            // after it.
            PasteLinkHelper.setLastTextBox(textbox2);
            doc2.paste(clipItem, range2);
            PasteLinkHelper.setLastTextBox(null);
        }
    }

    /**
     * 在需要时重置占位符动画
     */
    private void resetPlaceholderAnimation(AnimationItem animationItem, int i) {
        // This applies only when the slide's animation scheme is above 1. If entry i animates a
        // title, a subtitle, or a placeholder of type 1, 2, 3 or 10, the slide is set to scheme 1
        // with -1.
        int originalIndex = presentation.getSlide().getAnimationSchemeType();
        if (originalIndex > 1) {
            int placeHolderType = presentation.getSlide().getObjectByID(
                    animationItem.getShapeID(i)).getPlaceHolderType();
            if (PgModelUtil.isTitleType(placeHolderType)  // 标题
                    || PgModelUtil.isSubTitleType(placeHolderType) // 副标题
                    || placeHolderType == 1
                    || placeHolderType == 2 ||
                    placeHolderType == 3
                    || placeHolderType == 10) {
                presentation.getSlide().setAnimationScheme(1, -1);
            }
        }
    }

    /**
     * Copies masters 1 to count-1 of another presentation, each with its paired master, to the end
     * of this presentation's master list. The copies are marked protected. It returns null when
     * the other presentation has at most one slide master; loadMaster has already copied master 0.
     */
    private UndoEdit2 insertSlideMasters(Presentation presentation2) {
        int count = presentation2.getSlideMasterCount();
        if (count <= 1) {
            return null;
        }

        DoorsSheet sheet = this.presentation.getMainSheet();
        int mainMasterIndex = this.presentation.getCurMainMasterIndex();
        MainMaster masterSlide;
        MainMaster newMaster;
        MainMaster newMaster2;
        int colIndex;
        MainMaster pairMaster;
        Vector vec = new Vector();
        for (int i = 1; i < count; i++) {
            masterSlide = presentation2.getSlideMaster(i);
            // Every cloned master gets a column freshly allocated in this presentation's main
            // sheet, and cloneMainMaster copies the source master into that column.
            colIndex = this.presentation.allocateMainMasterColumn();
            newMaster = PgModelUtil.cloneMainMaster(masterSlide, sheet, colIndex);
            newMaster.setProtected(true);
            vec.add(newMaster);

            // Reading the count just before each insertion places the master at the end of the
            // list.
            int index = this.presentation.getMainMasterCount();
            this.presentation.insertMainMaster(index, colIndex);

            pairMaster = masterSlide.getPairMaster();
            if (pairMaster != null) {
                colIndex = this.presentation.allocateMainMasterColumn();
                newMaster2 = PgModelUtil.cloneMainMaster(pairMaster, sheet, colIndex);
                // The paired master is inserted right after its master (++index), and
                // setPairMaster links the new master to it.
                this.presentation.insertMainMaster(++index, colIndex);
                newMaster2.setProtected(true);
                newMaster.setPairMaster(newMaster2);
                vec.add(newMaster2);
            }

        }
        MainMaster[] ms = (MainMaster[]) vec.toArray(new MainMaster[vec.size()]);

        // The edit covers indexes mainMasterIndex to mainMasterIndex + count - 1, where count
        // includes the first source master that this method skips.
        InsertMasterEdit edit = new InsertMasterEdit(this.presentation, ms,
                mainMasterIndex,
                mainMasterIndex + count - 1);
        return edit;
    }

    // 加载母版
    private MainMaster loadMaster(Object oi, ECompoundEdit compoundEdit) {
        // oi's string form is a path. The segment after the last "/" is the name used to look up
        // the master and to record where it came from.
        String path = String.valueOf(oi);
        String name = path.substring(path.lastIndexOf("/") + 1);

        // 如果已经存在，则直接返回
        MainMaster master = PgModelUtil.findMasterByName(presentation, name);

        // A master already in the presentation under that name is returned as it is, and no undo
        // edit is added.
        if (master != null) {
            return master;
        }

        // 如果是空白母版，则直接创建
        if (name.equals("空白.eit")) {

            // The blank template name creates an empty SlideMaster instead of reading a file.
            // count, taken before the insertion, is the new master's index in the undo edit. The
            // last 4 characters (the extension) are cut off for the display name.
            int mainMasterIndex = presentation.getCurMainMasterIndex();

            int count = presentation.getMainMasterCount();

            SlideMaster ms = new SlideMaster();
            presentation.insertMainMaster(ms);

            ms.create();
            ms.setMasterSource(name);
            ms.setMasterName(name.substring(0, name.length() - 4));

            InsertMasterEdit edit = new InsertMasterEdit(presentation, ms,
                    mainMasterIndex, count);
            compoundEdit.addEdit(edit);

            return ms;
        }

        // 从外部文件中加载母版
        DoorsSheet sheet = FileHelper.getPGTemplateSheet(viewHost.getContext(), path);

        DoorsRegistry.register(sheet.getParent());

        // 获取PPT主控
        Presentation ppt = (Presentation) PGRenderUtils.getPresentationOf(sheet);

        ppt.openTemplate(sheet);

        int masterCount = ppt.getSlideMasterCount();//母版数量
        boolean multiMaster = false;
        // With more than one master in the template, a prompt asks whether to import them all.
        // Result 0 sets multiMaster, and insertSlideMasters then adds the remaining masters.
        if (masterCount > 1) {
            // 存在多个母版时询问是否一并导入
            int result = AwManager.showErrorKey("q50959");
            if (result == 0) {
                multiMaster = true;
            }
        }

        int mainMasterCount;
        MainMaster template = ppt.getMainMaster_2(0);
        MainMaster pairTemplate;
        MainMaster newMaster;
        MainMaster dest;

        // 获取主格式
        DoorsSheet masterSheet = this.presentation.getMainSheet();

        // dest is the current slide's master, or the current main master when no slide is current.
        // A title master is replaced by its paired master. dest is passed to copyObjects on each
        // new master.
        if (this.presentation.getCurrentSlide() != null) {
            dest = this.presentation.getCurrentSlide().getMaster();
        } else {
            dest = this.presentation.getCurMainMaster();
        }

        if (dest.isTitleMaster()) {
            dest = dest.getPairMaster();
        }

        template.setTemplate(true);

        // The template's first master is cloned into a newly allocated column of this
        // presentation's main sheet, and its slide animations are copied onto the clone.
        int columnIndex = this.presentation.allocateMainMasterColumn();

        // 复制主页
        newMaster = PgModelUtil.cloneMainMaster(template, masterSheet,
                columnIndex);

        PresentationMediator mediator = presentation.getMediator();
        mediator.copySlideAnimations(template, newMaster);

        // These factors map the template's slide size onto this presentation's size. Example: a
        // template 720 wide copied into a 960-wide presentation gives scaleX = 960 / 720 ≈ 1.333.
        float scaleX = (float) presentation.getSlideWidth()
                / ppt.getSlideWidth();
        float scaleY = (float) presentation.getSlideHeight()
                / ppt.getSlideHeight();

        newMaster.pageObjectSet(scaleX, scaleY, presentation.getMediator().getView());

        // The count before insertion is the new master's index, and the undo edit records it.
        mainMasterCount = presentation.getMainMasterCount();

        presentation.insertMainMaster(mainMasterCount, columnIndex);

        newMaster.copyObjects(dest);
        PModelUtil.applyMaster(newMaster);
        newMaster.refresh();

        MainMaster[] masters;
        // When the template master is a slide master with a pair, the pair is cloned the same way,
        // inserted after it, and the two clones are linked both ways.
        if (template.isSlideMaster() && template.getPairMaster() != null) {

            pairTemplate = template.getPairMaster();

            pairTemplate.setTemplate(true);

            columnIndex = this.presentation.allocateMainMasterColumn();

            MainMaster masterTitle = PgModelUtil.cloneMainMaster(
                    pairTemplate, masterSheet, columnIndex);

            mediator.copySlideAnimations(pairTemplate, masterTitle);

            int titleMasterIndex = presentation.getMainMasterCount();

            presentation.insertMainMaster(titleMasterIndex, columnIndex);
            newMaster.setPairMaster(masterTitle);
            masterTitle.setPairMaster(newMaster);

            //页面对象属性设置
            masterTitle.pageObjectSet(scaleX, scaleY,
                    presentation.getMediator().getView());

            masterTitle.copyObjects(dest);
            PModelUtil.applyMaster(masterTitle);
            masterTitle.refresh();
            masters = new MainMaster[]{newMaster, masterTitle};
        } else {
            masters = new MainMaster[]{newMaster};
        }

        // 加入撤消
        compoundEdit.addEdit(new InsertMasterEdit(presentation, masters,
                presentation.getCurMainMasterIndex(), mainMasterCount));

        if (multiMaster) {
            compoundEdit.addEdit(insertSlideMasters(ppt));
        }

        // 释放sheet
        disposeSheet(sheet);

        return newMaster;
    }


    private void changeEffect(ShapeObject[] objects, int newEffectType, int newEffectIndex) {
        // Changes existing effects: every animation entry of the first object with type
        // newEffectType is given index newEffectIndex. The matching positions are collected first.
        // One AnimationInfoEdit of kind 3 is built for each match, and the edits are grouped in a
        // compound edit when more than one entry matches.
        ShapeObject obj = objects[0];
        BasicSlide slide = presentation.getSlide();
        animationList = slide.getAnimationList();
        animationItem = animationList.getAnimationItem();
        Vector<AnimationInfo> infoVector = animationItem.getAllInfo();
        Vector index_Vec = new Vector();
        int id = obj.getObjectID();
        for (int s = infoVector.size(), i = 0; i < s; i++) {
            AnimationInfo info = (AnimationInfo) infoVector.get(i);
            if (info.getShapeID() == id && info.getEffectType() == newEffectType) {
                index_Vec.addElement(i);
            }
        }

        int c = index_Vec.size();
        AnimationInfoEdit infoEdit = null;

        //多选
        ECompoundEdit compoundEdit = null;
        if (c > 1) {
            compoundEdit = new ECompoundEdit();
        }

        for (int i = 0; i < c; i++) {
            int ii = (Integer) index_Vec.get(i);
            AnimationInfo info = animationItem.getAnimation(ii);
            int effectType = info.getEffectType();
            int effectIndex = info.getEffectIndex();
            infoEdit = new AnimationInfoEdit(slide, info, presentation, 3);
            // The others arrays are cloned before and after the change, so the edit keeps
            // snapshots that later changes to the entry cannot alter.
            infoEdit.addOldOthers((short[]) info.getOthers().clone());
            // For effect type 3 the shape's animation path is stored in the edit as well.
            if (effectType == 3) {
                infoEdit.add(presentation.getSlide().getObjectByID(animationItem.getShapeID(ii)).getAnimationPath(info.getPathID()));
            }
            infoEdit.changed(effectType, effectIndex, newEffectType, newEffectIndex, ii > 0xffff);
            info = animationItem.getAnimation(ii);
            if (info == null)
                return;
            // The text style is worked out again only when the type or index really changes, and
            // beforeModify runs before the new effect is set.
            if (info.getEffectType() != newEffectType || info.getEffectIndex() != newEffectIndex) {
                info.getEffectStyle();
                //设置该动画效果是文本动还是段落动
                setTextStyleForEffect(info, newEffectType, newEffectIndex);
                info.beforeModify();
            }
            obj = presentation.getSlide().getObjectByID(animationList.getAnimationItem().getShapeID(ii));
            info.setEffectInfo(newEffectType, newEffectIndex);

            // Index 32 under types 0 or 2 forces text style 2 after setEffectInfo, whatever
            // setTextStyleForEffect chose.
            if ((newEffectType == 0) || (newEffectType == 2)) {
                if (newEffectIndex == 32) {
                    info.setTextStyle(2);
                }
            }

            if (info != null) {
                infoEdit.addNewOthers((short[]) info.getOthers().clone());
            }
            if (compoundEdit != null)
                compoundEdit.addEdit(infoEdit);
        }
        // The placeholder scheme check uses only the first matching entry.
        resetPlaceholderAnimation(animationItem, (Integer) index_Vec.get(0));
        if (compoundEdit == null)
            presentation.fireUndoableEditUpdate(infoEdit, "\u52a8\u753b\u8bbe\u7f6e");
        else if (compoundEdit != null) {
            compoundEdit.end();
            presentation.fireUndoableEditUpdate(compoundEdit, "\u52a8\u753b\u8bbe\u7f6e");
        }
    }

    private void setTextStyleForEffect(AnimationInfo info, int effectType, int effectIndex) {
        // Types 0, 1 and 2 set text style 2 for the listed effect indexes and leave the style
        // unchanged for any other index. Any other type resets the style to 0. Example: type 1
        // with index 21 gives 2, and type 0 with index 21 leaves the style as it was.
        switch (effectType) {
            case 0:
                if ((effectIndex != 20) && (effectIndex != 23) && (effectIndex != 33)
                        && (effectIndex != 41) && (effectIndex != 42)
                        && (effectIndex != 43))
                    return;
                else
                    info.setTextStyle(2);
                break;
            case 1:
                if ((effectIndex != 27) && (effectIndex != 
                        28) && (effectIndex != 25) && (effectIndex != 13)) {
                    int exitIndex = effectIndex;
                    if ((exitIndex != 20) && (exitIndex != 21) && (exitIndex != 22))
                        return;
                }

                info.setTextStyle(2);
                break;
            case 2:
                if ((effectIndex != 20) && (effectIndex != 24) && (effectIndex != 33)
                        && (effectIndex != 41) && (effectIndex != 42)
                        && (effectIndex != 43))
                    return;
                else
                    info.setTextStyle(2);
                break;
            default:
                info.setTextStyle(0);
        }
    }

    /**
     * Adds a new effect (effectType, effectIndex) to every object given. The AnimationInfo entries
     * are built by the kind of shape: a whole-shape placeholder, a text placeholder, another
     * shape, or selected paragraphs. The slide's shape ids and animation list are snapshotted
     * before and after, and the two snapshots form one AnimationInfoEdit.
     */
    private void applyAnimation(ShapeObject[] objects, int effectType, int effectIndex) {
        PresentationMediator presentationMediator = presentation.getMediator();
        BasicSlide slide = presentation.getSlide();
        DoorsSheet sheet = presentation.getSlide().getSheet();
        if (slide != null) {
            animationList = slide.getAnimationList();
            animationItem = animationList.getAnimationItem();
        }
        // Kind 1 of AnimationInfoEdit. The old snapshot is taken here, before any entry is added.
        AnimationInfoEdit infoEdit = new AnimationInfoEdit(
                animationList, presentation, 1);
        infoEdit.addOld(animationList.getAnimationItem().getShapeIDs(),
                animationList.getAnimationItem().getAnimationInfoCol());
        Vector vector = new Vector<>();

        for (int i = 0; i < objects.length; i++) {
            ShapeObject object = objects[i];
            // These are the paragraphs selected through the mediator. When there are some and the
            // object is not a whole-shape placeholder, the last branch animates only those
            // paragraphs.
            int[] paraIndex2 = presentationMediator.getSelectedParagraphIndexes();

            if (paraIndex2 == null || PgModelUtil.isWholeShapePlaceHolder(object.getPlaceHolderType())) {
                // A whole-shape placeholder gets a single entry for the entire shape, with
                // paragraph -1 and complex text style 0.
                if (PgModelUtil.isWholeShapePlaceHolder(object.getPlaceHolderType())) {
                    List list = vector;
                    int ii = list.size();
                    AnimationInfo animationInfo = new AnimationInfo(sheet);
                    animationInfo.setComplexTextStyle(0);
                    animationInfo.setParagraphIndex(-1);
                    animationInfo.setEffectInfo(effectType, effectIndex);
                    animationInfo.setShapeID(objects[i].getObjectID());
                    // Every new entry gets a letter delay of 10.
                    animationInfo.setLetterDelay(10.0F);

                    if (((effectType == 0)
                            || (effectType == 2))
                            && (effectIndex == 32)) {
                        animationInfo.setComplexTextStyle(0);
                        animationInfo.setParagraphIndex(-1);
                        animationInfo.setTextStyle(2);
                    } else {
                        setTextStyleForEffect(animationInfo, effectType, effectIndex);
                    }
                    // addAnimationInfo sets the effect again, resets the start condition to 0 and
                    // appends the entry to animationItem.
                    addAnimationInfo(object, effectType, effectIndex, animationInfo);
                    // A hand-set effect drops a slide scheme above 1 back to scheme 1.
                    if (presentation.getSlide().getAnimationSchemeType() > 1) {
                        presentation.getSlide().setAnimationScheme(1, -1);
                    }
                    continue;
                } else if (PgModelUtil.isTextPlaceHolder(object.getPlaceHolderType())) {
                    List list = vector;
                    int ii = list.size();

                    SharedAttrLib sheet2D;
                    int fillAttrIndex;

                    // The whole-shape entry (paragraph -1, complex style -1) comes first when the
                    // shape's fill or line is on, or for type 1 with index 1 or 2. Type 2 adds it
                    // after the paragraphs instead, and effects that isInCharTable flags skip it.
                    // With b set to true, isInCharTable can return true only for type 1 with index
                    // 10 or 11.
                    if (effectType != 2
                            && !isInCharTable(effectType, effectIndex, true)) {
                        sheet2D = object.getShareAttLib();
                        fillAttrIndex = object.getFillAttRow();
                        if (FillPaintKit.isFillOn(sheet2D, fillAttrIndex, object.getFillAttLib())
                                || FillPaintKit.isFillOn(sheet2D, fillAttrIndex, object.getLineOtherLib())
                                || ((effectType == 1) && ((effectIndex == 2) || (effectIndex == 1)))
                        ) {
                            AnimationInfo animationInfo = new AnimationInfo(sheet);
                            //整体动画
                            animationInfo.setParagraphIndex(-1);
                            addAnimationInfo(object, effectType, effectIndex, animationInfo);
                            animationInfo.setComplexTextStyle(-1);
                            animationInfo.setEffectInfo(effectType, effectIndex);
                            animationInfo.setShapeID(objects[i].getObjectID());
                            animationInfo.setLetterDelay(10.0F);
                            setTextStyleForEffect(animationInfo, effectType, effectIndex);
                        }
                    }
                    int countPara = TextAnimUtilities.getParaCount(object);
                    // Type 1 with index 1 or 2 gets no paragraph entries, only the whole-shape
                    // entry above.
                    if (!(((effectType == 1) && ((effectIndex == 1) || (effectIndex == 2)))
                    )) {
                        for (int kk = 0; kk < countPara; kk++) {
                            AnimationInfo animationInfo = new AnimationInfo(sheet);
                            //段落
                            String pText = animationList.getObjectText(object);
                            if (pText != null && pText.length() > 0 && pText.trim().length() == 0) {
                                pText.charAt(0);
                            }
                            // A paragraph whose text is a single character (only its mark) is
                            // skipped when the shape has content, and a paragraph with null text
                            // is skipped too.
                            pText = TextAnimUtilities.getParaText(object, kk);
                            if (pText != null && pText.length() == 1) {
                                if (object.hasContent()) {
                                    continue;
                                }
                            }
                            if (pText == null) {
                                continue;
                            }
                            animationInfo.setParagraphIndex(kk);
                            animationInfo.setComplexTextStyle(2);
                            animationInfo.setEffectInfo(effectType, effectIndex);
                            animationInfo.setShapeID(objects[i].getObjectID());
                            animationInfo.setLetterDelay(10.0F);

                            if (((effectType == 0)
                                    || (effectType == 2))
                                    && (effectIndex == 32)) {
                                animationInfo.setTextStyle(2);
                            } else {
                                setTextStyleForEffect(animationInfo, effectType, effectIndex);
                            }
                            addAnimationInfo(object, effectType, effectIndex, animationInfo);
                            // Paragraphs below level 1 get start condition 1. This is set after
                            // addAnimationInfo, which resets the condition to 0, so the value is
                            // kept.
                            if (TextAnimUtilities.getParalevel(object, kk) > 1) {
                                animationInfo.setStartCondition(1);
                            }
                        }
                    }

                    //为渐变 或者 片中添加效果 添加整体动画
                    if ((effectType == 2) && !isInCharTable(effectType, effectIndex, true)) {
                        sheet2D = object.getShareAttLib();
                        fillAttrIndex = object.getFillAttRow();
                        if (FillPaintKit.isFillOn(sheet2D, fillAttrIndex, object.getFillAttLib())
                                || FillPaintKit.isFillOn(sheet2D, fillAttrIndex, object.getLineOtherLib())
                                || ((effectType == 1) && ((effectIndex == 2) || (effectIndex == 1)))
                        ) {
                            AnimationInfo animationInfo = new AnimationInfo(sheet);
                            animationInfo.setParagraphIndex(-1);
                            addAnimationInfo(object, effectType, effectIndex, animationInfo);
                            animationInfo.setComplexTextStyle(-1);
                            animationInfo.setEffectInfo(effectType, effectIndex);
                            animationInfo.setShapeID(objects[i].getObjectID());
                            animationInfo.setLetterDelay(10.0F);
                            setTextStyleForEffect(animationInfo, effectType, effectIndex);
                        }
                    }

                    if (presentation.getSlide().getAnimationSchemeType() > 1) {
                        presentation.getSlide().setAnimationScheme(1, -1);
                    }
                    continue;

                } else { //普通形状
                    AnimationInfo animationInfo;

                    // Any other shape with text, except a free table, gets one entry with complex
                    // text style 0. Index 32 under types 0 or 2 gives text style 2 only when the
                    // shape has content.
                    if (!object.isPGFreeTable() && animationList.getObjectText(object) != null) {
                        List list = vector;
                        int ii = list.size();
                        animationInfo = new AnimationInfo(sheet);

                        animationInfo.setComplexTextStyle(0);
                        animationInfo.setParagraphIndex(-1);
                        animationInfo.setEffectInfo(effectType, effectIndex);
                        animationInfo.setShapeID(objects[i].getObjectID());
                        animationInfo.setLetterDelay(10.0F);
                        if (((effectType == 0)
                                || (effectType == 2))
                                && (effectIndex == 32)) {
                            //含有文本内容才起作用
                            if (object.hasContent()) {
                                animationInfo.setTextStyle(2);
                            } else {
                                setTextStyleForEffect(animationInfo, effectType, effectIndex);
                            }
                        } else {
                            setTextStyleForEffect(animationInfo, effectType, effectIndex);
                        }
                    } else {
                        // Shapes without text, and free tables, get a plain whole-shape entry with
                        // complex text style -1.
                        List list = vector;
                        int ii = list.size();
                        animationInfo = new AnimationInfo(sheet);

                        animationInfo.setComplexTextStyle(-1);
                        animationInfo.setParagraphIndex(-1);
                        animationInfo.setEffectInfo(effectType, effectIndex);
                        animationInfo.setShapeID(objects[i].getObjectID());
                        animationInfo.setLetterDelay(10.0F);
                        setTextStyleForEffect(animationInfo, effectType, effectIndex);
                    }
                    addAnimationInfo(object, effectType, effectIndex, animationInfo);
                }
            } else {
                // Only the selected paragraphs are animated. A paragraph is skipped when it is a
                // single mark in a shape with content, when its text is exactly "\r", or when its
                // text is null.
                int countPara = paraIndex2.length;
                int[] index_Vec = new int[countPara];
                for (int j = 0; j < countPara; ++j) {
                    int ii = vector.size();
                    index_Vec[j] = ii;
                    String paraText = TextAnimUtilities.getParaText(object, paraIndex2[j]);
                    if (paraText != null && paraText.length() == 1) {
                        if (object.hasContent()) {
                            continue;
                        }
                    }
                    if (paraText != null) {
                        if (paraText.equals("\r")) {
                            continue;
                        }
                        AnimationInfo animationInfo = new AnimationInfo(sheet);
                        animationInfo.setParagraphIndex(paraIndex2[j]);
                        addAnimationInfo(object, effectType, effectIndex, animationInfo);
                        animationInfo.setComplexTextStyle(-1);

                        animationInfo.setEffectInfo(effectType, effectIndex);
                        animationInfo.setShapeID(objects[i].getObjectID());
                        animationInfo.setLetterDelay(10.0F);

                        if (((effectType == 0) || (effectType == 2)) && (effectIndex == 32)) {
                            animationInfo.setTextStyle(2);
                        } else {
                            setTextStyleForEffect(animationInfo, effectType, effectIndex);
                        }
                    }
                }
                //如果是占位符,而且动画scheme不是simple,呢么需要修改动画scheme
                if (PgModelUtil.isTextPlaceHolder(object.getPlaceHolderType())) {
                    if (presentation.getSlide().getAnimationSchemeType() > 1) {
                        presentation.getSlide().setAnimationScheme(1, -1);
                    }
                }
            }
        }
        // The outline view is repainted so it shows the new effect markers.
        if (viewHost.getNormalView().getOutlineView() != null)
            viewHost.getNormalView().getOutlineView().invalidate();

        // The after snapshot is taken last. The edit is fired, then a state change for the objects
        // tells the panels to update.
        infoEdit.addNew(animationList.getAnimationItem().getShapeIDs(),
                animationList.getAnimationItem().getAnimationInfoCol());
        presentation.fireUndoableEditUpdate(infoEdit, "\u52a8\u753b\u8bbe\u7f6e");
        presentation.fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), objects, true));
    }

    

    //添加动画
    private void addAnimationInfo(ShapeObject selObject, int effectType, int effectIndex, AnimationInfo animationInfo) {
        // Appends to animationItem, which the caller must already have loaded from the current
        // slide. The start condition is reset to 0 here, so callers that need another value set it
        // after this call.
        animationInfo.setEffectInfo(effectType, effectIndex);
        animationInfo.setStartCondition(0);
        animationItem.addAnimation(selObject.getObjectID(), animationInfo);
    }

    /**
     * Action 765 sets the current slide's fill from value. An Object[] {colour or image path,
     * visible} uses its first element, and any other value turns the fill off. An Integer colour
     * of 0xFFFFFF turns the fill off instead of painting white, and a non-empty path becomes a
     * texture fill fitted to the slide.
     */
    private void applyFillValue(Object fillValue) {
        boolean isVisible = false;
        Object colorORimageFile = null;
        boolean isSetBackground = true;
        if (fillValue instanceof Object[]) {
            Object[] temp = (Object[]) fillValue;
            colorORimageFile = temp[0];
            isVisible = (Boolean) temp[1];
            isSetBackground = false;
        }
        int row;
        SharedAttrLib sheet = mediator.getActiveCellSheet().getParent().getSharedAttrLib();
        row = presentation.getCurrentSlide().getFill();
        int index = -1;
        // The fill row's flag is set false while the row is rewritten and back to true afterwards.
        // Each FillPaintKit setter returns the row index that now holds the result, and that index
        // is carried forward in index.
        sheet.setRowFlag(268435479,
                row, false);
        if (colorORimageFile instanceof Integer) {
            Integer back_color = (Integer) colorORimageFile;
            if (back_color == 0xFFFFFF) {
                index = FillPaintKit.setFillOn(sheet, 268435479,
                        row, false);
            } else {
                index = FillPaintKit.setSolidColor(sheet,
                        268435479, row,
                        ColorUtil.toColor(back_color));
            }
        } else if (colorORimageFile instanceof String) {
            String path = (String) colorORimageFile;
            if (!TextUtils.isEmpty(path)) {
                index = FillPaintKit.setTextureFill(sheet, 268435479, row, path, 3, 0);
                Rectangle bounds = new Rectangle(0, 0, presentation.getSlideScreenWidth(),
                        presentation.getSlideScreenHeight());
                Rectangle imgFillRect = new Rectangle(0, 0, bounds.width, bounds.height);
                FillPaintKit.fitRectToImage(imgFillRect, FillPaintKit.loadTextureImage(
                        FillPaintKit.getTextureFile(sheet, 268435479, index),
                        FillPaintKit.getTextureFilePath(sheet, 268435479, index), false));
                // When the fitted image matches the slide width within 2 pixels, equal top and
                // bottom offsets, as a percentage of the height, centre it vertically. Example:
                // bounds 960x540 and an image of 960x480 give v = (60 / 2) / 540 * 100 ≈ 5.56. A
                // height match centres it horizontally the same way.
                if (Math.abs(bounds.width - imgFillRect.width) <= 2) {
                    float v = ((bounds.height - imgFillRect.height) / 2.0f) / bounds.height * 100f;
                    index = FillPaintKit.setOffsetTop(sheet, 268435479,
                            index, v);
                    index = FillPaintKit.setOffsetBottom(sheet, 268435479,
                            index, v);
                } else if (Math.abs(bounds.height - imgFillRect.height) <= 2) {
                    float v = ((bounds.width - imgFillRect.width) / 2.0f) / bounds.width * 100f;
                    index = FillPaintKit.setOffsetLeft(sheet, 268435479,
                            index, v);
                    index = FillPaintKit.setOffsetRight(sheet, 268435479,
                            index, v);
                }
            }
        } else if (isSetBackground) {
            index = FillPaintKit.setFillOn(sheet, 268435479,
                    row, false);
        } else if (isVisible && colorORimageFile == null) {
            index = row;
        }
        sheet.setRowFlag(268435479,
                row, true);

        // The result reaches applyBackground as a TrackedState: value is the fill row, changed is
        // true, and visible selects applying to everything instead of only the current slides.
        TrackedState trackedState = new TrackedState();
        trackedState.setValue(index);
        trackedState.setChanged(true);
        trackedState.setVisible(isVisible);
        applyBackground(trackedState);
    }

    /**
     * Action 261 puts the picture file into the clicked placeholder shape. It reuses the shape's
     * Picture or creates one, fires object change 203 and the insert-picture undo edit, and
     * synchronizes the panels. currentShape is cleared even when string is null.
     */
    private void insertPicture(String string, ShapeObject object) {
        if (string != null) {
            ShapeObject shape = object;
            PresentationMediator mediator = presentation.getMediator();
            mediator.select(shape, true, false);
            InsertContentEdit insertContentEdit = new InsertContentEdit(object, string);
            Picture pic = (Picture) object.getDataByPointer();
            if (pic != null) {
                pic.setImagePath(string);
            } else {
                pic = new Picture(string, object.getCellObjectSheet());
                object.setDataByPointer(pic);
            }
            ObjectChangeEvent change = new ObjectChangeEvent(object.getParent(),
                    203, object);
            presentation.fireObjectChangeEvent(change);
            PresentationMediator presentationMediator = presentation.getMediator();
            presentationMediator.fireUndoableEditUpdate(insertContentEdit, "\u63d2\u5165\u56fe\u7247");
            presentationMediator.synchronizeState(object);
        }
        currentShape = null;
    }

    /**
     * Applies myset to the whole text of each shape and returns a TextRecalcEdit, which is also
     * made the active edit of undomuti when one is given. For a group, only its selected children
     * are changed, or all of its children when none is selected. style tells applyTextAttribute
     * how to use myset: 0 character attributes, 1 paragraph attributes, 2 character style, 3
     * paragraph style. sheetid is also the undo name.
     */
    public static UndoEdit2 recalcText(EditHandler eh, ShapeObject obj[], AttributeSet2 myset, int style, UndoManager undomuti, String sheetid) {
        if (obj == null) {
            return null;
        }
        DoorsSheet doorsSheet = obj[0].getCellObjectSheet();
        Presentation p =
                (Presentation) PGRenderUtils.getPresentationOf(doorsSheet);
        // The book-sheet flag is the main sheet id cast to a char followed by the document id,
        // with SSUndoManager.normalEdit in front. Example: main sheet id 65 and document id "D7"
        // give normalEdit + "AD7".
        String mainSheetID = doorsSheet.getParent().getDocID().intern();
        String sheetFlag = ((char) doorsSheet.getMainSheet().getID()
                + mainSheetID).intern();
        String[] bookSheet = {SSUndoManager.normalEdit + sheetFlag};
        TextRecalcEdit textRecalcEdit = null;
        textRecalcEdit = new TextRecalcEdit(p, obj);
        textRecalcEdit.setBookSheetFlag(bookSheet);
        if (undomuti != null) {
            undomuti.initActiveEdit(textRecalcEdit);
        }

        int c = obj.length;
        for (int i = 0; i < c; ++i) {
            if (obj[i].isComposite()) {
                CompositeObject object = (CompositeObject) obj[i];
                ShapeObject[] s = object.getSelectedObjects();
                // A group without selected children is treated as fully selected.
                if (s == null) {
                    s = object.getObjects();
                }
                for (int j = 0; j < s.length; ++j) {
                    Object obje = s[j].getDataByPointer();
                    if (obje instanceof TextObject) {
                        applyTextAttribute((TextObject) obje, myset, style, undomuti, sheetid);
                        ViewChange.recalcTextBox(s[j], eh, 1);
                    }
                }
            } else {
                Object obje = obj[i].getDataByPointer();
                if (obje instanceof TextObject) {
                    TextObject text = (TextObject) obje;
                    applyTextAttribute(text, myset, style, undomuti, sheetid);
                    // A single text shape is laid out before its box is recalculated, and
                    // ViewChange then resizes the box to the new text.
                    text.dolayout();
                    ViewChange.recalcTextBox(obj[i], eh, 1);
                }
            }
        }
        // With an undo name, listeners get a state change for the shapes, and the mediator resyncs
        // the panels without changing which panel is shown.
        if (sheetid != null) {
            if (p != null) {
                p.fireStateChangeEvent(ShapeChangeEvent.getEvent(
                        p.getMediator().getView(), obj, true));
            }
            eh.getMediator().setNeedChangePanel(false);
            eh.getMediator().synchronizeState(obj);
        }
        // The undo name is fired and the application's undo state is refreshed.
        if (undomuti != null) {
            undomuti.fireUndoActionName(sheetid);
            MainApp.getInstance().updateUndo((EUndoManager) undomuti);
        }
        return textRecalcEdit;
    }

	/**
	 * Action 262 turns the clicked placeholder into a type-7 shape of the same size, opens it for
	 * editing and builds a table at the editor's selection start. items is the first option of
	 * TableDefaults. The table style is the index of the "SLIDE1" style of the slide's master. It
	 * ends with an InsertContentEdit of kind 13.
	 */
	private void insertTable(int items, ShapeObject so) {
		float w = so.getWidth();
		float h = so.getHeight();
		so.setObjectType(7);
		presentation.getMediator().select(so, true);
		presentation.getMediator().getView().beginEdit(so);
		EWord word = (EWord) presentation.getMediator().getView().getEditor();
		word.stopViewEvent();
		Document2 doc = word.getDocument();
		long oPos = word.getSelectionStart();
		String layoutName = "SLIDE" + String.valueOf(1);
		int col = presentation.getPStyle().getStyleIndex(layoutName, ((Slide) so.getParent()).getMaster());
		TableRangeEditor.createTable(oPos, word, new TableDefaults(5, 5, 0, 0, new int[]{items, 2, 2, 2, 2}), w, h, col);
		// 删除一个字符
		((WPDocument) doc).mremove(doc.getAreaEndOffset(oPos) - 1, 1);

		// View events restart only after the table has been built and the trailing character
		// removed. The caret then goes back to where the table starts.
		word.startViewEvent();
		word.getCaret().moveCaret(oPos);
		InsertContentEdit edit = new InsertContentEdit(so, 13);
		presentation.fireUndoableEditUpdate(edit, "插入表格");
		this.currentShape = null;
	}

	/**
	 * Removes every effect of the given type from the first shape. Positions are collected first
	 * and removed from last to first, so removing one does not shift the positions still waiting.
	 * Each removal has its own before and after snapshot, and all of them go into one compound
	 * edit.
	 */
	private void removeEffectsOfType(ShapeObject[] sos, int type) {
		ShapeObject so = sos[0];
		animationList = presentation.getSlide().getAnimationList();
		animationItem = animationList.getAnimationItem();
		Vector effectIndexCol = animationItem.getAllInfo();

		Vector tempCol = new Vector();
		int shapeID = so.getObjectID();
		int effectType = type;
		int size = effectIndexCol.size();

		for (int i = 0; i < size; i++) {
			AnimationInfo info = (AnimationInfo) effectIndexCol.get(i);
			if (info.getShapeID() == shapeID && info.getEffectType() == effectType)
				tempCol.addElement(i);
		}
		size = tempCol.size();
		ECompoundEdit edit = new ECompoundEdit();
		for (int j = size - 1; j >= 0; j--) {
			AnimationInfoEdit animationEdit = new AnimationInfoEdit(animationList, presentation, 2);
			animationEdit.addOld(animationList.getAnimationItem().getShapeIDs(), animationList.getAnimationItem().getAnimationInfoCol());
			if(animationItem.getAnimation((Integer) tempCol.get(j))==null)return;

			// The scheme fallback is checked while the entry still exists, because it reads the
			// entry's shape.
			resetPlaceholderAnimation(animationItem, (Integer) tempCol.get(j));
			animationItem.removeAnimation((Integer) tempCol.get(j));
			animationEdit.addNew(animationList.getAnimationItem().getShapeIDs(), animationList.getAnimationItem().getAnimationInfoCol());
			edit.addEdit(animationEdit);
		}
		edit.end();
		presentation.fireUndoableEditUpdate(edit, "动画设置");
		if (viewHost.getNormalView().getOutlineView() != null) {
			viewHost.getNormalView().getOutlineView().invalidate();
		}
	}

	/**
	 * Applies att to the object's whole text range inside beginEditDoc and endEditDoc, and changes
	 * nothing when either end of the range is -1. type 0 sets leaf attributes through the action
	 * manager, 1 paragraph attributes, 2 the leaf style and 3 the paragraph style derived from
	 * att. Any other type changes nothing.
	 */
	public static void applyTextAttribute(TextObject object, AttributeSet2 att, int type, UndoManager undoManager, String undoMsg) {
		Document2 doc = object.beginEditDoc();
		SimpleTextView word = object.getEWord();
		long start = object.getStartOffset();
		long end = object.getEndOffset();
		if (start == -1 || end == -1)return;
		if (type == 0) {
			word.getActionManager().setLeafAttributes(word, new long[] { 1, 0, start, end }, att, false);
		} else if (type == 1) {
			doc.setParagraphAttributes(start, end - start, att);
		} else if (type == 2) {
			doc.setLeafStyle(start, end - start, doc.getAttributeStyleManager().getBasedStyle(att));
		} else if (type == 3) {
			doc.setParagraphStyle(start, end - start, doc.getAttributeStyleManager().getBasedStyle(att));
		}

		object.endEditDoc(doc);
	}

	/** 删除DoorsSheet数据 */
	private void disposeSheet(DoorsSheet sheet) {
		// Disposes the whole document that owns the sheet, not only the sheet. A null sheet is
		// ignored.
		if (sheet != null) {
			sheet.getParent().dispose();
		}
	}

	
	/**
	 * Action 79. An active text editor sets the spacing on its own selection. Otherwise every
	 * selected shape gets it over its whole text, and when applyObjectEdit returned true for a
	 * single shape, editing restarts on that shape after the change.
	 */
	private void setLineSpacing(float value) {
		SimpleTextView word = PUtilities.getActiveEditor();
		if (word != null) {//文本编辑框中的设置
			((WPEditActions) word.getActionManager()).barLineSpace(word, value);
		} else {//多个对象或单节
			EditorController mediator = MainApp.getInstance().getActiveMediator();
			ShapeObject[] so = mediator.getSelectedObjects();
			if (so != null && so.length > 0) {
				boolean isEdit = false;
				if (so.length == 1)
					isEdit = emo.commonpg.PgTextUtils.applyObjectEdit(so[0], (Presentation) mediator.getModel());
				ApplyAttrToShape.formateLineSpac(so, value);
				ApplyAttrToShape.fireSolidAttrChangeEvent(so);
				if (isEdit)
					mediator.getView().beginEdit(so[0]);
			}
		}
	}

	
	/**
	 * Returns 1 + the effect index of the first entry that the first selected shape has with the
	 * given type, or 0 when there is none or nothing is selected. The +1 matches actions 246 and
	 * 247, where value 0 removes effects and value v applies index v - 1. Example: index 4 gives
	 * 5.
	 */
	int getAnimationOrder(int type){
		animationList = presentation.getSlide().getAnimationList();
		animationItem = animationList.getAnimationItem();
		int result =0;
		int index =0;
		ShapeObject[] sos = mediator.getSelectedObjects();
		
		if(sos==null||sos.length==0) return result;
		ShapeObject so = sos[0]; 
		Vector effectIndexCol = animationItem.getAllInfo();
		int shapeID = so.getObjectID();
		Iterator ite = effectIndexCol.iterator();
		while(ite.hasNext()){
			AnimationInfo info = (AnimationInfo) ite.next();
			if(info.getShapeID()==shapeID&&info.getEffectType()==type){
				index = info.getEffectIndex()+1;
				break;
			}
		}
		result = index;
		return result;
	}

	/** 获得当前页码 */
    public int getCurrentSlideIndex() {
        return this.presentation.getCurrentSlideIndex();
    }

    /**
     * 获取当前执行文件
     */
    public Presentation getPresentation() {
        return this.presentation;
    }

    /**
     * 获取批注的坐标
     */
    public PointF getCommentPoint() {
    	// The comment manager is created if it is missing, and gives a free position for a new
    	// comment on the current slide at the current zoom factor.
    	CommentManager ch = this.presentation.getCommentHandler(true);
    	Slide currSlide = this.presentation.getCurrentSlide();
    	int slideID = currSlide.getID();
    	Hashtable<Integer, Integer> table = ch.getSlideIndexTable(slideID);
    	ArrayList<Integer> list = (ArrayList<Integer>) ch.getThreadIds(slideID);
    	if(table != null)table = (Hashtable<Integer, Integer>) table.clone();
    	if(list != null)list = (ArrayList<Integer>) list.clone();
    	ch.getLastIndex(slideID);
		return ch.findFreePosition(slideID, presentation.getMediator().getZoomFactor());
    }

    public PgFindReplace getFindReplace(){
        // One instance is kept and reused until action 743 disposes it.
        if(this.findReplace==null){
            this.findReplace=new PgFindReplace(this.viewHost);
        }
        return this.findReplace;
    }

    /**
     * 跳转到指定的幻灯片，index从0开始
     */
    public void gotoSlide(int index) {
        // Other views are left for view 0 first. A negative index keeps the current slide, but
        // event 105 still fires and the focused view is still refreshed.
        this.presentation.getMediator().deSelectAll();
        if (this.presentation.getViewIndex() != (byte) 0) {
            this.viewHost.showView(0);
        }
        if (index >= 0) {
            this.presentation.setCurrentSlideIndex(index);
        }
        this.presentation.fireModelChanged(new ModelEvent(this.presentation, 105));
        this.viewHost.refreshFocusView();
    }

    /**
     * 跳转到指定序号的幻灯片  下标从0开始
     */
    public void gotoSlideAt(int index ){
        // index is turned into a slide index through getSlideIndex before jumping there.
        int slideIndex = presentation.getSlideIndex(index);
        gotoSlide(slideIndex);
    }

    public void toggleHideSlides() {
        // In view 9 only the current slide is hidden or shown. Elsewhere the selection is treated
        // as one: when every selected slide is hidden they are all shown, otherwise they are all
        // hidden. Example: one hidden slide and one shown slide become two hidden slides.
        if (this.presentation.getViewIndex() == (byte) 9) {
            Slide slide = this.presentation.getCurrentSlide();
            boolean hide = !slide.isHide();
            // The edit is built before the slides change, so it holds the states to restore.
            HideSlideEdit edit = new HideSlideEdit(slide, hide);

            slide.setHide(hide);
            this.presentation.fireUndoableEditUpdate(edit, "隐藏幻灯片");
        } else {
            Slide[] slides = this.presentation.getSelSlides();
            if (slides != null && slides.length > 0) {
                int i;
                boolean hide = true;
                // i stops at the first selected slide that is still shown. Reaching the end
                // therefore means every selected slide is hidden.
                for (i = 0; i < slides.length; i++) {
                    if (!slides[i].isHide()) {
                        break;
                    }
                }
                // 全部已隐藏时取消隐藏，否则全部隐藏
                if (i >= slides.length) {
                    hide = false;
                }
                HideSlideEdit edit = new HideSlideEdit(slides, hide);

                for (i = 0; i < slides.length; i++) {
                    slides[i].setHide(hide);
                }
                this.presentation.fireUndoableEditUpdate(edit, "隐藏幻灯片");
                // Event 120 is fired only in the multi-slide branch.
                ModelEvent event = new ModelEvent(this.presentation, 120);
                this.presentation.fireModelChanged(event);
            }
        }
    }

    public void notifyShapeSelect(int [] id){
        // Only for app type 2. id[0] goes into the upper 16 bits and id[1] into the lower: {3, 7}
        // gives 3 << 16 + 7 = 196615.
        if(MainApp.getInstance().getAppType()==2){
            int result = (id[0] <<16) + id[1];
            ((PresentationMediator) mediator).selectShapeById(result);
        }

    }

    /**
     * Copies slides as new slides placed after targetIndex, or at targetIndex when preInsert is
     * true. For each slide: its blocks go to a cache sheet of a clipboard item, its attribute unit
     * is cloned into a new column of the main sheet and inserted, then its outline text, master,
     * animations and notes are pasted. Links and hyperlinks are restored afterwards, and
     * everything ends in one compound edit plus outline document edits. Returns the index of the
     * last copy, or the current index unchanged when there is nothing to copy.
     */
    public int copySlides(int targetIndex, Slide[] slides, boolean preInsert) {
        if (slides == null || slides.length == 0) {
            return this.presentation.getCurrentSlideIndex();
        }
        DoorsSheet doorsSheet = this.presentation.getMainSheet(); //得到slide列根sheet
        DoorsSheet sheet = this.presentation.getAuxSheet();           //得到slide列附sheet
        int[] selIndex = this.presentation.getSelSlideIndex();		//得到选择的页面
        int length = slides.length;
        int[] newSlideIndexes = new int[length];
        ClipItem cacheItem = ClipboardHelper.newItem();
        ECompoundEdit edit = new ECompoundEdit();

        WPDocument doc = (WPDocument) this.presentation.getOutlineDoc();
        long[] offset = new long[2];

        // offset holds the start and end of the target slide's outline section. With a negative
        // target it stays {0, 0}.
        if (targetIndex >= 0)
            emo.commonpg.PgTextUtils.getSectionBounds(doc, targetIndex, offset);
        long endof=offset[1];
        long startof=offset[0];
        int insertIndex = targetIndex;
        for (int i = 0; i < slides.length; i++) {
        	PGClipItemInfo cacheInfo = new PGClipItemInfo();
        	PGClipItemInfo.CopyObjectNode objectTree = new PGClipItemInfo.CopyObjectNode();
        	
            //首先得到缓存表
            int dataCol = doorsSheet.getID();
            // The cache sheet is the clipboard item's sheet that has the main sheet's id, so
            // copySlideBlocks copies into the matching sheet.
            DoorsSheet cacheSheet = cacheItem.getDataBinder().getSheetByID(dataCol);
            //首先把一个ppt表中的一个点附表中的一个页复制到缓存表中
            PresentationClipboard.getInstance().copySlideBlocks(sheet, cacheSheet, slides[i], cacheInfo, objectTree, this.presentation, null);
            //将拷贝以后的放入数据表中
            int srcCol = slides[i].getCol();
            int destCol = this.presentation.allocateSlideColumn();
            // The slide's attribute unit (kind 104) is copied from its old column to the new one,
            // and initSlide prepares the resulting Slide.
            Slide newSlide = (Slide) AttrUtil.copyAttrUnit(doorsSheet, 104, srcCol, doorsSheet, 104, destCol, 1 << 29);
            newSlide.setCol(destCol); //为新的元素选择列
            PgModelUtil.initSlide(newSlide);
            if (preInsert) // 判断是否是向前插入, 是则不需要加一
            {
                this.presentation.insertSlide(insertIndex, newSlide.getCol());
            } else {
                this.presentation.insertSlide(insertIndex + 1, newSlide.getCol());
            }
            ShapeObject[] shapes = newSlide.getObjects();
            if (shapes != null) {
                for (int j = 0; j < shapes.length; j++) {
                    // The text ranges of the copied shapes take their own shared attributes before
                    // the outline text is pasted.
                    ShapeEditor data = shapes[j].getDataByPointer();
                    if (data instanceof TextObject) {
                        ((TextObject) data).getRange().assignSharedAttr();
                    }
                }
            }
            int index = insertIndex;
            // The last flag is false only for the first copy inserted in front of the target.
            PGPaste.getPGPaste().dealSlide(index, cacheSheet, newSlide, objectTree, this.presentation, i != 0 || !preInsert, offset);
            MainMaster master = slides[i].getMaster();

            // offset moves to the section around the new slide: the start offset when inserting in
            // front, otherwise the end offset. applyMaster uses it, and the next iteration
            // continues from it.
            if (preInsert) { // 判断是否是向前插入

                offset = emo.commonpg.PgTextUtils.getSectionBoundsAt(doc, offset[0]);
            } else {

                offset = emo.commonpg.PgTextUtils.getSectionBoundsAt(doc, offset[1]);
            }
            newSlide.applyMaster(master, false, true, false, offset);

            // Without preInsert each copy goes one past the previous one. Example: target 2 with
            // three slides places copies at 3, 4 and 5, and insertIndex ends at 5.
            this.presentation.setCurrentSlideIndex(preInsert && i == 0 ? index : index+1);
            newSlideIndexes[i] = (preInsert && i == 0 ? index : index+1);
            this.presentation.setSelSlideIndex(new int[]{preInsert && i == 0 ? index : index + 1});

            this.presentation.getMediator().copySlideAnimations(slides[i], newSlide);
            //处理备注
            BasicSlide srcNote = slides[i].getNotePage();
            // The note page is cloned into the same column as its slide. Placeholder 12 is bound
            // to the new slide's note, preview placeholders of type 11 show the new slide, and
            // text shapes, including group children, get their text through pasteLinkedText.
            if (srcNote != null) {
                BasicSlide note = newSlide;
                NotePage noteSlide = (NotePage) AttrUtil.copyAttrUnit(doorsSheet, 105, srcCol, doorsSheet, 105, destCol, 1 << 29);
                noteSlide.setParent(this.presentation);
                noteSlide.setMaster(this.presentation.getNoteMaster());
                noteSlide.setCol(destCol);
                int shapeCount = srcNote.getObjectCount();
                for (int j = 0; j < shapeCount; j++) {
                    ShapeObject topSo = srcNote.getObject(j);
                    int type = topSo.getPlaceHolderType();
                    ShapeObject destSo = noteSlide.getObject(j);

                    if (type == 12) {
                        ((TextObject) destSo.getDataByPointer()).setEditingRange(note.getNote(), null);
                        noteSlide.setNote(note.getNote());
                        destSo.setWantResetContentSize();
                        continue;
                    }
                    if (type == 11) //页面预览
                    {
                        ((SlidePreview) destSo.getDataByPointer()).setSlide(note);
                        continue;
                    }

                    if (destSo.isComposite()) {
                        ShapeObject[] destChild = destSo.getObjects();
                        ShapeObject[] srcChild = topSo.getObjects();
                        for (int k = 0; k < destChild.length; k++) {
                            if (destChild[k].getPlaceHolderType() == 11) {
                                ((SlidePreview) destChild[k].getDataByPointer()).setSlide(note);
                            } else {
                                if (destChild[k].getDataByPointer() instanceof TextObject &&
                                        srcChild[k].getDataByPointer() instanceof TextObject) {
                                    destChild[k].setWantRecalTextSize();
                                    pasteLinkedText(srcChild[k], destChild[k], doorsSheet);
                                }
                            }
                        }
                        continue;
                    }
                    if ((topSo.getDataByPointer() instanceof TextObject)) {
                        destSo.setWantRecalTextSize();
                        pasteLinkedText(topSo, destSo, doorsSheet);
                    }
                }
                // A restore edit links the source note shapes to their copies when PasteLinkUtils
                // finds anything to restore.
                PgModelUtil.initSlide(noteSlide);
                UndoEdit2 nEdit = PasteLinkUtils.createLinkRestoreEdit(srcNote.getObjects(),
                        noteSlide.getObjects());
                if (nEdit != null) edit.addEdit(nEdit);
            }
            insertIndex = (preInsert && i == 0 ? index : index+1);
        }
        // The text objects of the outline aux sheet are saved once, after all copies have been
        // placed.
        PUtilities.instantSaveTextObject(doc.getAuxSheet());
        this.presentation.setCurrentSlideIndex(insertIndex);
        this.presentation.setSelSlideIndex(newSlideIndexes);
        Slide[] ss = new Slide[length];
        for (int i = 0; i < length; i++) {
            ss[i] = this.presentation.getSlide(newSlideIndexes[i]);
        }

        // Source and copy are paired by position, so ss[i] is the copy of slides[i].
        for (int i = 0; i < slides.length; i++) {
            ShapeObject[] srcShapes = slides[i].getObjects(); // 拷贝对象
            ShapeObject[] destShapes = ss[i].getObjects();
            // 在跨文档拷贝中处理具有超链接的shape
            ShapeHandleUtil.copyHyperlinks(srcShapes, destShapes);

            UndoEdit2 nEdit = PasteLinkUtils.createLinkRestoreEdit(srcShapes, destShapes);
            if (nEdit != null) edit.addEdit(nEdit);
        }

        // The outline document receives edits for the new and old selections and for the states at
        // the target and the last copy.
        doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(this.presentation, newSlideIndexes, false));
        doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(this.presentation, selIndex, false));
        doc.fireUndoableEditUpdate(new SetStateUndoableEdit(this.presentation, targetIndex, true));
        doc.fireUndoableEditUpdate(new SetStateUndoableEdit(this.presentation, insertIndex, false));
        edit.insertEdit(new InsertSlideEdit(this.presentation, ss, targetIndex));
        // sel holds the old selection followed by each old index plus one. Example: {1, 4} gives
        // {1, 4, 2, 5}.
        if (selIndex != null) {
            int[] sel = new int[selIndex.length * 2];
            System.arraycopy(selIndex, 0, sel, 0, selIndex.length);
            for (int i = 0; i < selIndex.length; i++) {
                sel[selIndex.length + i] = selIndex[i] + 1;
            }
            edit.insertEdit(new SetSlideDocUndoableEdit(this.presentation, sel, true));
        }
        // The state edit of the first copy is added last, after the slide insert edit that
        // insertEdit put in front.
        edit.addEdit(new SetStateUndoableEdit(this.presentation, newSlideIndexes[0], false));
        this.presentation.fireUndoableEditUpdate(edit, "插入幻灯片副本");
        emo.pg.pastelink.PasteLinkHelper.checkPresentationFocus(this.presentation);
        ModelEvent event = new ModelEvent(this.presentation, 103);
        event.setBasicSlides(ss);
        this.presentation.fireModelChanged(event);

        return insertIndex;
    }

    /**
     * Action 43 inserts a free table shape into the slide: a text-box SolidObject with insets of
     * 1, word wrap and vertical style on and autofit off, sized from the slide screen, then a
     * table built from TableDefaults with firstLook as its first option. The insert-table-end flag
     * is false while the table is built and true after.
     */
    public void clearFindStatus(int firstLook) {
        MainApp.getInstance().setInsertTableEnd(false);

        ShapeObject solid = new SolidObject(presentation.getAuxSheet(), 7, 1, null, presentation.getMediator());
        SharedAttrLib shareAtrLib = solid.getShareAttLib();
        int textAttRow = solid.getTextAttRow();
        boolean isVstyle = true;
        // Each setter returns the text attribute row for the next one. The innermost call runs
        // first: word wrap, vertical style, autofit (!isVstyle, so off), then left, right, top and
        // bottom insets of 1.
        solid.setTextAttLib(TextAttrUtil.setBottomInset(shareAtrLib, textAttRow,
                TextAttrUtil.setTopInset(shareAtrLib, textAttRow,
                        TextAttrUtil.setRightInset(shareAtrLib, textAttRow,
                                TextAttrUtil.setLeftInset(shareAtrLib, textAttRow,
                                        TextAttrUtil.setAutoFit(shareAtrLib, textAttRow,
                                                TextAttrUtil.setVerticalStyle(shareAtrLib, textAttRow,
                                                        TextAttrUtil.setWordWrap(shareAtrLib, textAttRow,
                                                                solid.getTextAttLib(), isVstyle),
                                                        isVstyle),
                                                !isVstyle),
                                        1f), 1f), 1f), 1f));

        GraphicsMediator mediator = presentation.getMediator();
        int type = viewHost.getCurrentFocusView();
        // Focus views 0, 1 and 3 first move focus back to the current slide, and return when there
        // is no slide. View 6 switches to text view 5. Any other view keeps its focus.
        if (type != 1 && type != 3 && type != 0) {
            if (type == 6) {
                viewHost.showTextView(5);
            }
        } else {
            Slide slide = presentation.getCurrentSlide();
            if (slide == null) {
                return;
            }
            viewHost.restoreNormalFocus();
            mediator.restoreFocus();
            presentation.setCurrentSlideIndex(presentation.getSlideIndex(slide));
        }
        // 将表格先插入到幻灯片
        Dimension size = presentation.getSlideScreenSize();
        // Fixed fractions of the slide screen. Example for 960x540: x 48, y ≈ 126.1, width ≈
        // 864.4, height ≈ 356.6.
        com.android.java.awt.geom.RectangularShape rect = new com.android.java.awt.geom.Rectangle2D.Double(size.width * 0.05f, size.height * 0.2335958f,
                size.width * 0.9003937f, size.height * 0.6603675f);

        solid.setBounds((float) rect.getX(), (float) rect.getY(),
                (float) rect.getWidth(), (float) rect.getHeight());
        solid.setPGFreeTable(true);
        mediator.select(solid, true, false, true);
        // The state edit and the add-object edit form one compound edit, fired as the insert-table
        // undo.
        ECompoundEdit cEdit = new ShapeUndoEditKit.StateUndoableEdit(mediator, null, new ShapeObject[]{solid});
        cEdit.addEdit(mediator.addObject(solid));
        cEdit.end();
        mediator.getView().beginEdit(solid);
        presentation.fireUndoableEditUpdate(cEdit, MenuLabels.insertTable);
        SimpleTextView textView = (SimpleTextView) mediator.getView().getEditor();
        textView.stopViewEvent();
        Document2 doc = textView.getDocument();
        long offset = textView.getSelectionStart();
        BasicSlide basicSlide = (BasicSlide) solid.getParent();

        MainMaster mainMaster = null;
        //检查占位符使用的style
        String placehodlerStyle = "SLIDE";
        int styleindex;
        // The table style is the "SLIDE1" style of a main master or of a slide's master, 28 for a
        // slide without a master, and "SHAPE1" for anything else.
        if (basicSlide.isMainMaster()) {
            MainMaster m = (MainMaster) basicSlide;
            styleindex = presentation.getPStyle().getStyleIndex(placehodlerStyle + String.valueOf(1), m);
        } else if (basicSlide.isSlide()) {
            mainMaster = ((Slide) basicSlide).getMaster();
            if (mainMaster == null) {
                styleindex = 28;
            } else {
                PStyle pStyle = presentation.getPStyle();
                styleindex = pStyle.getStyleIndex(placehodlerStyle + String.valueOf(1), mainMaster);
            }
        } else {
            PStyle pStyle = presentation.getPStyle();
            placehodlerStyle = "SHAPE";
            styleindex = pStyle.getStyleIndex(placehodlerStyle + String.valueOf(1), mainMaster);
        }

        // 创建表格
        solid.setPGFreeTable(true);
        // The table size is the rectangle less toPixel(1) on each side.
        float p_margin = (float) (rect.getWidth() - TextUnitUtil.toPixel(1F) * 2F);
        float p_marginY = (float) (rect.getHeight() - TextUnitUtil.toPixel(1F) * 2F);
        TableRangeEditor.createTable(offset, textView,
                new TableDefaults(5, 5, 0, 0F,
                        new int[]{firstLook, 2, 2, 2, 2}),
                p_margin, p_marginY, styleindex);
        WPDocument _doc = (WPDocument) doc;
        // The last character of the text area is removed after the table is built.
        _doc.mremove(doc.getAreaEndOffset(offset) - 1L, 1L);
        MainApp.getInstance().setInsertTableEnd(true);
        textView.startViewEvent();
        mediator.getView().stopEdit(solid);
    }

    public void applyPageStyle(int n, boolean b) {
        // -1 (0xffffffff) makes handleSlideAction use its default layout. n is the action type: 0
        // inserts a slide, 1 duplicates the selected slides.
        handleSlideAction(n, b, 0xffffffff);
    }

    /**
     * Readies the comment icon before a slide draws it (SlideObject.paintComments): the
     * presentation's comment manager, made and initialized on first use, and its icon outline.
     */
    public void prepareComments() {
        presentation.getCommentHandler(true).getIconPath();
    }

    public PComment insertComment() {
        // Adds the comment to the current slide.
        return insertCommentAt(-1);
    }

    public PComment insertCommentAt(int slideIndex) {
        // The slide's index table, thread ids and last index are cloned before and after
        // createCommentAt, so PCommentEdit can restore either state on undo or redo. slideIndex -1
        // means the current slide. The new comment is selected, and event 350 carries its id.
        CommentManager commentManager = presentation.getCommentHandler(true);
        ECompoundEdit ce_old = new ECompoundEdit();
        int slideID = presentation.getCurrentSlide().getID();
        if (slideIndex != -1) {
            slideID = presentation.getSlideID(slideIndex);
        }
        Hashtable<Integer, Integer> hashtable_index = commentManager
                .getSlideIndexTable(slideID);
        ArrayList<Integer> arrayList = (ArrayList<Integer>) commentManager
                .getThreadIds(slideID);
        Hashtable<Integer, Integer> hashtable_index_clone = hashtable_index != null ? (Hashtable<Integer, Integer>) hashtable_index
                .clone() : hashtable_index;
        ArrayList<Integer> arrayList_clone = arrayList != null ? (ArrayList<Integer>) arrayList
                .clone() : arrayList;
        int index_old = commentManager.getLastIndex(slideID);
        // 添加批注
        PComment pComment = commentManager.createCommentAt(slideID, presentation.getMediator().getZoomFactor());
        commentManager.onCommentSelected(pComment);
        // 记录操作后的批注管理状态，用于Redo
        Hashtable<Integer, Integer> hashtable_index_last = commentManager
                .getSlideIndexTable(slideID);
        ArrayList<Integer> arrayList_last = (ArrayList<Integer>) commentManager
                .getThreadIds(slideID);
        Hashtable<Integer, Integer> hashtable_index_last_clone = hashtable_index_last != null ? (Hashtable<Integer, Integer>) hashtable_index_last
                .clone() : hashtable_index_last;
        ArrayList<Integer> arrayList_last_clone = arrayList_last != null ? (ArrayList<Integer>) arrayList_last
                .clone() : arrayList_last;
        int index_last = commentManager.getLastIndex(slideID);
        PCommentEdit commentEdit = new PCommentEdit(presentation, pComment,
                hashtable_index_clone, arrayList_clone, index_old,
                hashtable_index_last_clone, arrayList_last_clone, index_last,
                true);
        ce_old.addEdit(commentEdit);
        ce_old.end();
        presentation.fireUndoableEditUpdate(ce_old, "\u63d2\u5165\u6279\u6ce8");

        // 批注插入完成
        ModelEvent mevent = new ModelEvent(this, 350);
        mevent.setObjId(pComment.getId());
        presentation.fireModelChanged(mevent);
        return pComment;
    }

    /**
     * Action 44: inserts a chart of the given {type, subtype} with its sample table on the current
     * slide (the sheet view's action 44 is ChartControl.addChart with the same pair; the chart
     * wizard takes them packed as type << 16 | subtype).
     */
    private void insertObject(int[] chartType) {
        // Packs type into the upper 16 bits and subtype into the lower. Example: {2, 3} gives
        // 0x20003.
        presentation.getMediator().insertChartObject((chartType[0] << 16) | chartType[1]);
    }

    /**
     * Action 241 loads the image into the mediator's first solid object, places it at its natural
     * size centred on the screen, shrinks it when it does not fit, then adds it with undo, selects
     * it and fires object event 200.
     */
    public UndoEdit2 insertPicture(String str) {
        DoorsSheet tempSheet = presentation.getAuxSheet();
        // 若所选图形已有图片，则替换其图片路径
        GraphicsMediator mediatorAdapter = presentation.getMediator();
        ShapeObject pictureShape = mediatorAdapter.getSolidObject(0);
        Object data = pictureShape.getDataByPointer();
        Picture myPic = (Picture) data;
        if (null == myPic) {
            myPic = new Picture(str);
        } else {
            myPic.setImagePath(str);
        }

        myPic.setISheet(tempSheet);


        // When the picture has no alias, it gets the file name without its extension:
        // "/a/photo.png" gives "photo". A path with no dot uses the whole path.
        int index1 = str.lastIndexOf(File.separator) + 1;
        int index2 = str.lastIndexOf(".");
        if (myPic.getPictureAlias(tempSheet) == null) {
            if (index2 < 0)
                myPic.setPictureAlias(tempSheet, str);
            else
                myPic.setPictureAlias(tempSheet, str.substring(index1, index2));
        }
        double width = myPic.getBasicWidth();
        double height = myPic.getBasicHeight();

        Dimension screenSize = presentation.getScreenSize();
        int screenWidth = screenSize.width;
        // When the image is wider than the screen it is placed at x 40 with width screen - 80,
        // keeping the ratio. When it is then taller than the screen it is placed at y 30 with
        // height screen - 60, and the width follows. Example: screen 1000x600 and image 1200x600
        // give x 40, width 920, height 460, y 70.
        double x = (double) (screenWidth - width) / 2d;
        double ratio = (double) width / height;
        if (x <= 0) {
            x = 40;
            screenWidth = screenWidth - 80;
            width = (double) screenWidth;
            height = (double) width / ratio;
        }
        int screenHeight = screenSize.height;
        double y = (double) (screenHeight - height) / 2d;
        if (y <= 0) {
            y = 30;
            screenHeight = screenHeight - 60;
            height = screenHeight;
            width = (double) height * ratio;
        }
        pictureShape.setBounds((float) x, (float) y, (float) width, (float) height);

        BasicSlide bodySlide = presentation.getSlide();
        UndoEdit2 edit = presentation.addObject(pictureShape);
        // Focus moves to view 2 from views 0, 1 and 3, and to view 5 from view 6. In view 2,
        // picture clipping is turned off.
        if (viewHost.getCurrentFocusView() == 1 || viewHost.getCurrentFocusView() == 3
                || viewHost.getCurrentFocusView() == 0) {
            viewHost.setCurrentFocusView1(2);
        } else if (viewHost.getCurrentFocusView() == 6) {
            viewHost.setCurrentFocusView1(5);
        }
        if (viewHost.getCurrentFocusView() == 2) {
            viewHost.getSlideView().setPictureClip(false);
        } else {
            viewHost.getCurrentFocusView();
        }
        if (presentation.getMediator() != null) {
            // The rotation read from the image file is applied to the shape before it is selected.
            int degree = presentation.getMediator().readPictureDegree(str);
            pictureShape.setViewRotateAngle(degree);
        }

        presentation.getMediator().select(pictureShape, true, false);
        presentation.getMediator().fireUndoableEditUpdate(edit, "\u63d2\u5165\u56fe\u7247");
        viewHost.getMediator().synchronizeState(pictureShape);
        ObjectChangeEvent evt = new ObjectChangeEvent(bodySlide, 200, pictureShape);
        presentation.fireObjectChangeEvent(evt);
        return edit;
    }

    /**
     * Tells whether effect index n of the given type is flagged in that type's palette table.
     * Entries are counted in a flat index (prevLen + j) across the rows, and only entries whose
     * low bit is 0 count. With b set to true, only type 1 with index 10 or 11 is looked up;
     * everything else returns false. Example: rows of 3 and 4 entries make n = 5 row 1, column 2.
     */
    public boolean isInCharTable(int type, int n, boolean b) {
        short[][] table = null;
        switch (type) {
            case 0: {
                table = PaletteTables.primaryTable;
                if (b)
                    return false;
                break;
            }
            case 1: {
                table = PaletteTables.secondaryTable;
                if (b && n != 10 && n != 11)
                    return false;
                break;
            }
            case 2: {
                table = PaletteTables.tertiaryTable;
                if (b)
                    return false;
                break;
            }
            default:
                return false;
        }
        for (int i = 0; i < table.length; i++) {
            int len = table[i].length;
            int prevLen = 0;
            int k = i;
            while (--k >= 0) {
                prevLen += table[k].length;
            }
            for (int j = 0; j < len; j++) {
                if ((table[i][j] & 1) == 0) {
                    if (prevLen + j == n)
                        return true;
                }
            }
        }
        return false;
    }

    public List<EncodeInput> getSlideList(int index) {
        // Null when there is no slide at that index.
        BasicSlide slide = presentation.getSlide(index);
        if (slide != null) {
            return slide.getList();
        }
        return null;
    }

    public void setPageSetup(int width, int height, boolean isTransverse, int firstNumber, int pageStyle) {
        // The page style is passed as given, and content is scaled to the new size.
        setPageSetupWithOptions(width, height, isTransverse, firstNumber, pageStyle, true);
    }

    /**
     * Changes the slide size and orientation, the first slide number and the page style. At most
     * three edits are built and fired as one undo step. When size and orientation are unchanged,
     * no page edit is built. The content is resized from the old size while PasteLinkFlags reports
     * undoing, and flag edits around that step set the flag the same way during undo and redo.
     */
    public void setPageSetupWithOptions(int width, int height, boolean isTransverse, int firstNumber, int pageStyle, boolean scaleContent) {

        boolean isTransverseOld = presentation.isTransverse();
        int oldWidth = presentation.getSlideWidth();//旧宽度
        int oldHeight = presentation.getSlideHeight();//旧高度

        boolean needUndo = false;//是否需要undo
        ECompoundEdit compoundEdit = new ECompoundEdit();

        PageSetupEdit edit = null;//根据结果判断是否Null
        if (!(width == oldWidth && height == oldHeight //宽高都没变化
                && isTransverse == isTransverseOld)) {//并且横纵向也没变化，不需要undo
            needUndo = true;
            //改变页面布局
            compoundEdit.addEdit(presentation.changePage(width, height, isTransverse, scaleContent));

            edit = new PageSetupEdit(presentation, oldWidth, oldHeight, isTransverseOld, width, height, isTransverse);

            // The flag is set to true only for the resize steps and is put back to its earlier
            // value afterwards.
            boolean origin = PasteLinkFlags.getUndoing();
            compoundEdit.addEdit(new PasteLinkFlags.FlagUndoEdit(true));
            // 修改标志变量
            PasteLinkFlags.setUndoing(true);
            {
                PgModelUtil.resizeContent(presentation, (float) oldWidth, (float) oldHeight, false, compoundEdit);
                compoundEdit.addEdit(PgModelUtil.createResizeEdit(presentation, (float) oldWidth, (float) oldHeight, false));
            }
            compoundEdit.addEdit(new PasteLinkFlags.FlagUndoEdit(false));
            // 恢复标志变量
            PasteLinkFlags.setUndoing(origin);

            // Event 125 tells the views the page size changed.
            ModelEvent evt = new ModelEvent(presentation, 125);
            presentation.fireModelChanged(evt);
        }

        compoundEdit.addEdit(edit);
        compoundEdit.addEdit(null);

        compoundEdit.end();
        //修改幻灯片编号
        SlideNumberEdit edit2 = null;
        boolean needUndo2 = false;
        int firstNumberOld = presentation.getNumberFrom();
        // The numbering edit is built only when the first number differs from the current one.
        if (firstNumberOld != firstNumber) {
            needUndo2 = true;
            //修改从第n张开始编号
            presentation.changeSlideNumber(firstNumber);

            edit2 = new SlideNumberEdit(presentation, firstNumberOld, firstNumber);
        }
        SlidePageStyleEdit e3 = null;//如果有样式id 编辑的编辑事务
        boolean needUndo3 = false;

        // The page style is compared and changed only while page styles are shown.
        if (presentation.getShowPageStyle()) {
            final int oldPageStyleId = presentation.getPageStyle();
            if (oldPageStyleId != pageStyle) {
                needUndo3 = true;
                //更改页面样式,若打开样式的开关
                presentation.changeSlidePageStyle(pageStyle);
                e3 = new SlidePageStyleEdit(presentation, oldPageStyleId, pageStyle);
            }
        }

        // Only the first matching branch fires. The style edit joins the combined edit when size
        // or numbering also changed, and is fired alone only when neither did.
        if ((needUndo && needUndo2) || (needUndo3 && (needUndo || needUndo2))) {
            ECompoundEdit edit4 = new ECompoundEdit();
            if (needUndo) {
                edit4.addEdit(compoundEdit);
            }
            edit4.addEdit(edit2);
            if (needUndo3) {
                edit4.addEdit(e3);
            }
            edit4.end();
            presentation.fireUndoableEditUpdate(edit4, "\u5e7b\u706f\u7247\u6bd4\u4f8b");
            return;
        } else if (needUndo) {
            presentation.fireUndoableEditUpdate(compoundEdit, "\u5e7b\u706f\u7247\u6bd4\u4f8b");
            return;
        } else if (needUndo2) {
            presentation.fireUndoableEditUpdate(edit2, "\u5e7b\u706f\u7247\u6bd4\u4f8b");
            return;
        } else if (needUndo3) {
            presentation.fireUndoableEditUpdate(e3, "\u5e7b\u706f\u7247\u6bd4\u4f8b");
            return;
        } else {
            //不需要undo
            return;
        }
    }

    public void setPageSetupKeepStyle(int width, int height, boolean isTransverse, int firstNumber, boolean scaleContent) {
        // Passes -1 as the page style.
        setPageSetupWithOptions(width, height, isTransverse, firstNumber, -1, scaleContent);
    }


    /**
     * Deletes the selected masters unless all masters are selected or no slide master would
     * remain. Selected slide masters take their paired masters with them. Slides of a removed
     * slide master move to the last surviving slide master. Slides of a removed title master whose
     * slide master stays move to that slide master, and that slide master's title style is reset.
     * Everything goes into one edit.
     */
    public void deleteSelectedMasters() {
        int xnum = presentation.getMainMasterCount();
        MainMaster[] MainMasters = presentation.getSelMasters();
        if (MainMasters == null || MainMasters.length == xnum) {
            return;
        }

        List<MainMaster> list = presentation.getSelMasterList();
        int slideNum = presentation.getSlideMasterCount();

        int size = list.size();
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (list.get(i).isSlideMaster()) {
                n++;
            }
        }
        // n counts the selected slide masters, and at least one slide master must remain.
        if (n >= slideNum) {
            return;
        }

        presentation.getMediator().stopAll();
        presentation.getMediator().deSelectAll();

        int index_ = presentation.getCurMainMasterIndex();

        ECompoundEdit edit = new ECompoundEdit();
        //如果删除的是幻灯片母版，则把对应的版式也加入到列表中
        for (int i = 0; i < list.size(); i++) {
            MainMaster m_ = list.get(i);
            if (m_.isSlideMaster()) {
                MainMaster m1 = m_.getPairMaster();
                if (m1 == null) {
                    continue;
                }
                if (!list.contains(m1)) {
                    i++;
                    list.add(i, m1);
                }
            }
        }

        MainMaster[] masters = list.toArray(new MainMaster[list.size()]);
        int[] indexs = presentation.getMainMasterIndex(masters);
        int count = presentation.getMainMasterCount() - masters.length;

        // The current master index is clamped to the list after removal. Example: 6 masters, 2
        // removed and current index 5 give 3.
        int index = presentation.getCurMainMasterIndex();
        if (index >= count) index = count - 1;

        MainMaster toSlide = null;
        //找到随后被定位的幻灯片母版
        for (int i = 0; i < presentation.getMainMasterCount(); i++) {
            MainMaster master = presentation.getMainMaster_2(i);
            if (master.isSlideMaster() && !list.contains(master)) {
                toSlide = master;
            }
        }
        if (toSlide == null) {
            return;
        }
        for (int i = 0; i < masters.length; i++) {
            MainMaster m = masters[i];

            if (m.isSlideMaster()) {
                Slide[] aSlide = m.getLinkSlides(true);
                if (aSlide != null) {
                    edit.addEdit(new ApplyMasterEdit(presentation, aSlide, toSlide));

                    for (int t = 0; t < aSlide.length; t++) {
                        aSlide[t].applyMaster(toSlide, true);
                    }
                }
            } else {
                MainMaster master = m.getPairMaster();
                if (!list.contains(master)) {
                    Slide[] aSlide = m.getLinkSlides(false);
                    if (aSlide != null) {
                        edit.addEdit(new ApplyMasterEdit(presentation, aSlide, master));

                        for (int t = 0; t < aSlide.length; t++) {
                            aSlide[t].applyMaster(master, false);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < masters.length; i++) {
            MainMaster m = masters[i];
            if (m.isTitleMaster() && m.getPairMaster() != null && !list.contains(m.getPairMaster())) {
                edit.addEdit(presentation.getPStyle().resetTitleStyle(m.getPairMaster()));
            }
        }

        // The edit records the removed masters with their old indexes, plus the old and new
        // current master index.
        edit.addEdit(new RemoveMasterEdit(presentation, masters, indexs, index_, index));
        presentation.removeMainMaster(masters);
        presentation.setCurMainMasterIndex(index);
        ModelEvent evt = new ModelEvent(presentation, 109);
        evt.setOldIndexs(indexs);
        evt.setBasicSlides(masters);
        presentation.fireModelChanged(evt);

        edit.end();

        presentation.fireUndoableEditUpdate(edit, "\u5220\u9664\u6bcd\u7248");
    }

    private static boolean pendingFlag = false;

    /**
     * Runs numbered action id with its argument value. The type of value depends on the id:
     * Boolean, Integer, Float, String, int[] or Object[]. simpleTextView is the active text editor
     * or null, and many text cases do nothing when it is null.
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
                viewHost.getNormalView().setOutlineVisible((Boolean) value);
                break;
            case 12:
                presentation.getMediator().stopMedia();
                viewHost.getNormalView().updateView();
                viewHost.getProjector();
                // Action 12 stops media, updates the view, then runs action 322 to stop the slide
                // view's media too.
                dispatchAction(322, null);
                break;
            case 13: {
                // value is a percentage: 150 gives scale 1.5 and a stored zoom of 150.
                // Fit-to-window is turned off.
                float scale = (Float) value / 100.0f;
                SlideEditView slideView = (SlideEditView) mediator.getView();
                slideView.setViewScale(scale);
                presentation.setSlideFit(false);
                presentation.setSlideZoom((int) (scale * 1000.0f / 10.0f));
                slideView.invalidate();
                slideView.notifyScrollParamChanged();
                slideView.setPreLocation(slideView.getViewLocation());
                slideView.requestFocus();
                YozoApplication.getInstance().performActionFromApplication(13, null);
                if (MainApp.getInstance().isSignView()) MainApp.getInstance().getIsfKit().refreshView();
                break;
            }
            case 29: {
                // The host view comes from application info 46.
                SlideEditorHost masterView = (SlideEditorHost) viewHost.getApplicationInfo(46, null);
                SlideTextSearcher searcher = new SlideTextSearcher(viewHost);
                searcher.gotoSlide(masterView, (Integer) value);
                break;
            }
            case 34:
                // Actions 34 and 35 differ only in the mode passed to copySelection.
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
                // Inside a chart's embedded table, that table's own text undo runs first, then the
                // view's undo. Either way the case ends there.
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
                    // An edit with the name compared here is undone on a SlideSizeChangedTask.
                    // While a file is being saved, a toast is shown instead and nothing is undone.
                    if ("幻灯片比例".equals(viewHost.getUndoManager().editToBeUndone() != null ? viewHost.getUndoManager().editToBeUndone().getPresentationName() : "")) {

                        if (MainApp.getInstance().isSavingFile()) {
                            Toast.makeText(MainApp.getInstance().getContext(),
                                    "自动保存中。。。。", Toast.LENGTH_SHORT).show();
                            return;
                        }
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
                // Redo follows action 37. After redoing an edit named "dragInsert", the editor
                // range of the slide view is selected again.
                if (viewHost.getUndoManager().canRedo()) {

                    String undoName = "";
                    if (viewHost.getUndoManager().editToBeRedone() != null) {
                        undoName = viewHost.getUndoManager().editToBeRedone().getPresentationName();
                    }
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
                // The three ints go to addNewShape in order, and focus moves to slide view 2.
                int[] params = (int[]) value;
                ((GraphicsMediator) viewHost.getMediator()).addNewShape(params[0], params[1], params[2]);
                viewHost.setCurrentFocusView2(2);
                break;
            }
            case 43:
                clearFindStatus((Integer) value);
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
                // Five ids share one paragraph alignment request; the Integer value alone selects it.
                setParagraphAlignment((Integer) value);
                // After the alignment change, application action 462 runs with {1, MODE_NORMAL,
                // null}. Actions 405, 406, 591, 596 and 688 do the same.
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                break;
            case 56:
                setBold((Boolean) value);
                break;
            case 57:
                setItalic((Boolean) value);
                break;
            case 59:
                // Strike-through goes to the editor's selection, or else to every selected text
                // box.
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
                // The int value is wrapped in a Color.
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
                // ret[0] == 0 applies transition type ret[1] to all slides and masters. Otherwise
                // ret[1] is set as the type (code -243) of the selected slides only.
                int[] ret = (int[]) value;
                if (ret[0] == 0)
                    applyTransitionByMode(ret[1], ApplyMode.All);
                else
                    applyTransition(-243, ret[1]);
                break;
            }
            case 71: {
                // objects holds two flags, the search text and a fourth flag, in that order. The
                // result is not used.
                Object[] objects = (Object[]) value;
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
                // The search text is set first. A replace runs only when action value 71 is
                // non-zero, otherwise an error message is shown.
                getFindReplace().setFind((String) objects[2]);
                if (((Integer) viewHost.getActionValue(71)).intValue() == 0)
                    AwManager.showErrorKey("we0064");
                else
                    getFindReplace().replace((Boolean) objects[0],
                            (Boolean) objects[1],
                            (String) objects[2],
                            (String) objects[3]);
                break;
            }
            case 77: {
                Object[] objects = (Object[]) value;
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
                // Style 0 is replaced by 4 before the position change.
                int style = (Integer) value;
                if (style == 0) style = 4;
                presentation.getMediator().changePosition(style, mediator.getSelectedObjects());
                break;
            }
            case 125:
                mediator.method_formatTextAnchorType(0);
                break;
            case 126:
                mediator.method_formatTextAnchorType(1);
                break;
            case 127:
                mediator.method_formatTextAnchorType(2);
                break;
            case 128:
                setFontSize2((Float) value);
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
            // 136 falls through to 137
            case 135:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).titleRepeatForFT(simpleTextView);
                }
                break;
            case 136:
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setFTMoveByText(simpleTextView, (Boolean) value);
                }
            // Also reached from 136, so both FT settings receive the same value.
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
                // value can be an ArrowStyle, an Object[] {type, colour, int, float}, or an
                // Integer item number mapped through the array below. Example: item 2 gives border
                // type 13.
                if (value instanceof ArrowStyle) {
                    if (simpleTextView != null) {
                        ((WPEditActions) (simpleTextView.getActionManager())).setTableBorder(simpleTextView, (ArrowStyle) value);
                    }
                    return;
                }
                if (value instanceof Object[]) {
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
                if (value instanceof Integer && simpleTextView != null) {
                    WPEditActions actionManager = (WPEditActions) simpleTextView.getActionManager();
                    int index = (Integer) value;
                    // maps the picked border item to its border type
                    actionManager.setTableBorder(simpleTextView,
                            (new int[]{0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12})[index], null);
                }
                break;
            case 148:
                // With an editor the shading goes to its table (select type 1). Otherwise a short
                // edit session on the selection applies it with select type 2 and ends again. A
                // state change fires in both cases.
                if (simpleTextView != null) {
                    ((WPEditActions) (simpleTextView.getActionManager())).setSelectTableType(1);
                    ((WPEditActions) (simpleTextView.getActionManager())).setTableShade(simpleTextView, (Integer) value);
                } else {
                    EditHandler editHandler = mediator.getView();
                    if (editHandler == null) {
                        return;
                    }
                    editHandler.beginEdit();
                    SimpleTextView tableEditor = PUtilities.getActiveEditor();
                    ((WPEditActions) (tableEditor.getActionManager())).setSelectTableType(2);
                    ((WPEditActions) (tableEditor.getActionManager())).setTableShade(tableEditor, (Integer) value);
                    editHandler.stopEdit();
                }
                mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(),
                        mediator.getSelectedObjects(), true));
                break;
            case 163:
                // Each chart case calls ChartControl and then fires a state change with code 147
                // for the current objects, so the chart panels refresh.
                ChartControl.setChartType((int[]) value);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 164:
                // Title cases pass index 0, 1 or 2. Axis cases pass false for ids 173 to 178 and
                // 181, and true for ids 182 to 187 and 190.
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
                mediator.getView().setPictureClip(false);
                insertPicture(picFileName);
                viewHost.setCurrentFocusView2(2);
                break;
            }
            case 243: {
                // ss[0] "0" applies the template at path ss[1] to all slides; any other value
                // applies it to the selection.
                String[] ss = (String[]) value;
                if (ss[0].equalsIgnoreCase("0")) {
                    applyMasterTemplate(ss[1], ApplyMode.All, false);
                } else {
                    applyMasterTemplate(ss[1], ApplyMode.Select, false);
                }
                break;
            }
            case 246: {
                // Value 0 removes the first selected shape's effects of type 0. A value v adds
                // effect index v - 1 when the shape has no type-0 effect, and otherwise changes
                // the existing effects to that index. Action 247 does the same for type 2.
                ShapeObject[] selectedObjects = presentation.getMediator().getSelectedObjects();
                if (selectedObjects != null) {
                    int effect = (Integer) value;
                    if (effect == 0)
                        removeEffectsOfType(selectedObjects, 0);
                    else {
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
                // Margins are passed in array order to method_formatTextMargin.
                float[] margins = (float[]) value;
                mediator.method_formatTextMargin(margins[0], margins[1], margins[2], margins[3]);
                break;
            }
            case 261: {
                String picFileName = (String) value;
                mediator.getView().setPictureClip(false);
                // Actions 261 and 262 fill currentShape, set by handleObjectClick, and then hide
                // the dialog.
                ShapeObject shape = currentShape;
                if (shape != null) {
                    insertPicture(picFileName, shape);
                }
                MainApp.getInstance().dialogHide();
                break;
            }
            case 262: {
                int count = (Integer) value;
                ShapeObject shape = currentShape;
                if (shape != null) {
                    insertTable(count, shape);
                }
                MainApp.getInstance().dialogHide();
                break;
            }
            case 266:
                mediator.getView().stopEdit();
                break;
            case 321: {
                SlideEditView mediaView = (SlideEditView) mediator.getView();
                if (mediaView != null) {
                    mediaView.stopMedia();
                }
                break;
            }
            case 322: {
                SlideEditView mediaView = (SlideEditView) mediator.getView();
                if (mediaView != null) {
                    mediaView.stopMedia();
                }
                break;
            }
            case 330:
                // Format painter mode 1 is set both in the text utilities and on the active
                // mediator.
                PUtilities.formatPainter(1);
                MainApp.getInstance().getActiveMediator().setFormatPainterMode(1);
                break;
            case 333: {
                ShapeObject[] selectedObjects = mediator.getSelectedObjects();
                // Only the first selected object has its format cleared.
                if (selectedObjects != null && selectedObjects.length > 0) {
                    ShapeFormatClearer.clearFormat(mediator, selectedObjects[0]);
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
                // Select-all works only in focus view 2: it selects every shape when not editing,
                // or all of the text while editing.
                if (viewHost != null && viewHost.getCurrentFocusView() != 0 && viewHost.getCurrentFocusView() == 2) {
                    if (!((SlideEditView) viewHost.getMediator().getView()).isEditing()) {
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
                // Actions 572 to 574 set the play type from value, then start playback.
                this.presentation.getPresentationView().setPlayType((Integer) value);
                MainApp.getInstance().PGPlay(true);
                break;
            case 575: {
                // A null value means -1, the default layout. The redo action keeps (1, index2) so
                // it can repeat the insertion.
                int index2 = -1;
                if (value != null) {
                    index2 = (Integer) value;
                }
                handleSlideAction(0, false, index2);
                viewHost.getRedoAction().setArgs(1, index2);
                break;
            }
            case 586:
                // Action 587 adds an embedded table to the first selected chart and selects item 0
                // of its chart.
                ChartControl.setRowOrColumn(true);
                getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
                break;
            case 587:
                ((PresentationMediator) mediator).addChartEmbedTable((SolidObject) mediator.getSelectedObjects()[0], false);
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
                // With an editor, action 593 removes the table and returns. Otherwise the clicked
                // shape is deleted.
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().mergeFTCell(simpleTextView);
                }
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                break;
            case 593:
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().removeFTTable(simpleTextView);
                    return;
                }
                mediator.delete(currentShape);
                break;
            case 594:
                // The slide-note button: on phones the selection is cleared before the host's
                // manager opens the note editor, and the case returns. The manager can be a
                // different SlideEditor from this one. The mini pad shows its note panel.
                // Configurations that are neither phone nor mini pad do nothing.
                if (SystemConfig.PHONE) {
                    SlideEditor manager = viewHost.getManager();
                    presentation.getMediator().deSelectAll();
                    manager.editNote();
                    return;
                }
                if (SystemConfig.MINI_PAD) {
                    viewHost.getNormalView().setNoteVisible(true);
                }
                break;
            case 596:
                if (simpleTextView != null) {
                    // params[0] and params[1] are passed through, and params[2] == 0 maps to true.
                    int[] params = (int[]) value;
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
                // Does nothing in sign view. Otherwise value is stored on the normal view and
                // applied.
                if (MainApp.getInstance().isSignView()) {
                    return;
                }
                boolean isshow = (Boolean) value;
                viewHost.getNormalView().dashStroke = isshow;
                viewHost.getNormalView().applyDashStroke(isshow);
                break;
            case 623:
                setParagraphAlignment((Integer) value);
                break;
            case 624:
                mediator.method_formatTextAnchorType((Integer) value);
                break;
            case 668:
                toggleHideSlides();
                break;
            case 688:
                // An editor changes its font size by list step and returns. Otherwise the selected
                // shapes are resized by changeFontSize.
                if (simpleTextView != null) {
                    simpleTextView.getActionManager().barChangeFontSizeByList(simpleTextView, (Boolean) value);
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                    return;
                }
                changeFontSize((Boolean) value);
                break;
            case 699:
                simpleTextView.getActionManager().insertHyperlink(simpleTextView, value);
                break;
            case 700:
                simpleTextView.getActionManager().editHyperlink(simpleTextView);
                break;
            case 743:
                if (getFindReplace() != null) {
                    getFindReplace().dispose();
                    findReplace = null;
                }
                break;
            case 764: {
                // value is the ratio index for setSlideRatio (0 or 1). It runs on a
                // SlideSizeChangedTask and is refused while a save is running.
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
                applyFillValue(value);
                break;
            case 788:
                viewHost.getNormalView().setOutlineViewTranslationY((Float) value);
                break;
            case 791: {
                boolean enabled = (Boolean) value;
                TextAttribute2 attribute2 = new TextAttribute2();
                // Italic is a plain on/off flag (emboss in case 792 takes 2 for on, 0 for off). The changed
                // flag marks italic as the attribute formatFont2 applies.
                if (enabled) {
                    attribute2.setItalic(true);
                } else {
                    attribute2.setItalic(false);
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
                // Unless marks are locked, action 850 hides visible marks and sets marksSuspended.
                // Action 851 then shows them again only when 850 had hidden them.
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
                // Zooms to the presentation's fit zoom but leaves fit mode off. The previous
                // location is reset to (-1, -1).
                float fitzoom = presentation.getFitzoom();
                SlideEditView slideView = (SlideEditView) mediator.getView();
                slideView.setViewScale(fitzoom);
                presentation.setSlideFit(false);
                presentation.setSlideZoom((int) (fitzoom * 1000.0f / 10.0f));
                slideView.invalidate();
                slideView.notifyScrollParamChanged();
                slideView.setPreLocation(new com.android.java.awt.geom.Point2D.Float(-1.0f, -1.0f));
                slideView.requestFocus();
                YozoApplication.getInstance().performActionFromApplication(13, null);
                if (MainApp.getInstance().isSignView()) MainApp.getInstance().getIsfKit().refreshView();
                break;
            }
        }
    }

    /**
     * Removes the selected slides with undo, then removes masters left unused. Type 0 and type 1
     * differ only in the undo name. Nothing happens without a selection, and the removal runs only
     * in focus views 0 to 4 and 9.
     */
    public void deleteOrCutSlides(int type) {
        Slide[] slides = presentation.getSelSlides();
        if (slides == null) return;
        String undoMessage = null;
        if (type == 0) {
            undoMessage = "\u5220\u9664\u5e7b\u706f\u7247";
        } else if (type == 1) {
            undoMessage = "\u526a\u5207";
        }
        presentation.getMediator().deSelectAll();
        int viewType = viewHost.getCurrentFocusView();
        ECompoundEdit ue = null;
        // The model's removal edit. It can be null, and the edits below are merged into it.
        ue = PModelUtil.getRemoveUndo(presentation, slides);

        if (viewType == 2 || viewType == 3
                || viewType == 0 || viewType == 1
                || viewType == 4 || viewType == 9) {
            int slideCount = presentation.getSlideCount();
            int[] selSldIndex = presentation.getSelSlideIndex();
            // When every slide is selected, slides is rebuilt in ascending index order.
            if (selSldIndex.length == presentation.getSlideCount()) {
                Arrays.sort(selSldIndex);
                for (int i = 0; i < selSldIndex.length; i++) {
                    slides[i] = presentation.getSlide(selSldIndex[i]);
                }
            }
            // These are the distinct unprotected slide masters of the deleted slides, with title
            // masters mapped to their pairs. They are the candidates for removal below.
            ArrayList<MainMaster> masters = new ArrayList<MainMaster>();
            for (int i = 0; i < slides.length; i++) {
                MainMaster master = (MainMaster) slides[i].getMaster();
                if (master.isTitleMaster()) {
                    master = master.getPairMaster();
                }
                if (!master.isProtected() & !masters.contains(master)) {
                    masters.add(master);
                }
            }
            int curIndex = selSldIndex[0];
            ECompoundEdit fue = new ECompoundEdit();
            RemoveSlidesEdit edit = new RemoveSlidesEdit(presentation,
                    slides, selSldIndex);
            // Each selected index becomes the next slide, or the previous one for the last slide.
            // Example: 5 slides with {1, 4} selected give {2, 3}.
            int[] select = new int[selSldIndex.length];
            for (int i = 0; i < selSldIndex.length; i++) {
                select[i] = selSldIndex[i] + 1;
                if (selSldIndex[i] == presentation.getSlideCount() - 1) {
                    select[i] = selSldIndex[i] - 1;
                }
            }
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
            // The current index starts at the first selected index and drops by one for each
            // selected slide below it. Example: {3, 1} gives 2. It is then clamped to the last
            // remaining slide.
            for (int i = 0; i < selSldIndex.length; i++) {
                if (selSldIndex[0] > selSldIndex[i]) {
                    curIndex--;
                }
            }
            if (curIndex >= remainCount) {
                curIndex = remainCount - 1;
            }
            presentation.setCurrentSlideIndex(curIndex);
            presentation.setSelSlideIndex(null);

            ModelEvent deleteEvent = new ModelEvent(presentation,
                    104);
            deleteEvent.setOldIndexs(selSldIndex);
            presentation.fireModelChanged(deleteEvent);

            // When the model provided an edit, it is reset and then wraps the slide edits, so one
            // undo restores everything.
            if (ue != null) {
                ue.reset();
                ue.addEdit(fue);
                ue.end();
            } else {
                ue = fue;
            }
            int masterCount = presentation.getSlideMasterCount();
            // Masters are pruned only when there is more than one slide master and some slides
            // remain.
            if (masterCount > 1 && slideCount != selSldIndex.length) {
                ArrayList<MainMaster> need = new ArrayList<MainMaster>();
                int len = masters.size();

                for (int i = 0; i < len; i++) {
                    // The last candidate is skipped unless there are fewer candidates than slide
                    // masters, so at least one slide master always remains.
                    if (i < len - 1 || len < masterCount) {
                        MainMaster master = (MainMaster) masters.get(i);
                        // A candidate that no slide uses any more is removed together with its
                        // paired master.
                        if (master.isNoused()) {
                            need.add(master);
                            if (master.getPairMaster() != null) {
                                need.add(master.getPairMaster());
                            }
                        }
                    }
                }

                if (need.size() > 0) {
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

    /**
     * Returns null when every master is in use. After removal, the current master index is clamped
     * to the shorter list.
     */
    public UndoEdit2 removeUnusedMasters() {
        MainMaster[] masters = presentation.getUnusedMaster();
        if (masters == null) return null;
        int[] indexs = presentation.getMainMasterIndex(masters);
        RemoveMasterEdit rue = new RemoveMasterEdit(presentation, masters,
                indexs);
        presentation.removeMainMaster(masters);
        if (presentation.getCurMainMasterIndex() >= presentation
                .getMainMasterCount()) {
            presentation.setCurMainMasterIndex(presentation.getMainMasterCount() - 1);
        }
        return rue;
    }

    /**
     * In edit mode, or with nothing selected, the active editor aligns its paragraphs; only types
     * 0 to 4 are accepted. Otherwise the alignment goes into an attribute set and is applied to
     * every selected shape as paragraph attributes (recalcText style 1).
     */
    public void setParagraphAlignment(int type) {
        ShapeObject[] shapes = this.mediator.getSelectedObjects();
        SimpleTextView ctrl;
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


    /**
     * visible true applies the fill to everything, false only to the current or selected slides or
     * masters. value is the fill row, and a locked state replaces it with -1. A non-zero count
     * sets the ignore flag, and count -1 leaves the ignore flags alone. The branch taken depends
     * on the focus view.
     */
    public void applyBackground(TrackedState trackedState) {
        boolean apply = trackedState.isVisible();
        int color = trackedState.getValue();
        boolean ignore = trackedState.getCount() != 0;
        boolean isNotMaster = trackedState.getCount() == -1;
        int type = viewHost.getCurrentFocusView();
        if (!apply) {
            boolean change = trackedState.isChanged();
            // Views 2, 9, 8 and 7 change only the current slide, and its fill only when the state
            // is marked changed.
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
                edit.end();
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
            // Applying to all in views 9 and 8 gives the note master the colour unless locked, and
            // resets every note page to -1.
            if (type == 9 || type == 8) {
                edit = new ECompoundEdit();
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
                edit.end();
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
        // The effect image cache is cleared and event 121 tells the views. In view 5 the event
        // uses Master mode instead of Select.
        EnhancedEffectImageLib.Instance().clearAllImage();
        ModelEvent event = new ModelEvent(presentation, 121);
        event.setOldIndexs(presentation.getSelSlideIndex());
        event.setApplyMode(apply ? ApplyMode.All : ApplyMode.Select);
        if (type == 5) {
            event.setBasicSlides(null);
            event.setApplyMode(apply ? ApplyMode.All : ApplyMode.Master);
        }
        presentation.fireModelChanged(event);
    }

    public void clearCommentWindow() {
        // Only drops the reference; a window already shown stays open.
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
                if (slide == null) return;
                if (!layout.equals(slide.getSlideLayout())
                        || layout.getHolderCount() != slide.getHolderCount()) {
                    fue.addEdit(slide.changeLayout(i == 0 ? layout
                            : (SlideLayout) layout.clone()));
                }
            }

            ModelEvent event = new ModelEvent(presentation,
                    119);
            event.setApplyMode(applyModel);
            presentation.fireModelChanged(event);
            // In view 0 on outline tab 0, outline sync is unlinked while the outline pane restarts
            // its events, then linked again.
            if (presentation.getViewIndex() == 0
                    && presentation.getOutlineTabIndex() == 0) {
                PgTextUtils.unlinkOutlineSync(presentation);
                viewHost.getOutlinePane().startViewEvent();
                PgTextUtils.linkOutlineSync(presentation);
            }
        }
        fue.end();
        if (fue.getEdits().size() > 0) {
            presentation.fireUndoableEditUpdate(fue, "\u5e7b\u706f\u7247\u7248\u5f0f");
        }
    }

    /**
     * Applies the template named by obj (a path, see loadMaster) in mode All, Master (the slides
     * of the current slide's master) or Select. All becomes Master when there is only one slide
     * master. Select becomes Master when there is only one slide, or when every slide is selected
     * and they share one master. Text-box events are suppressed throughout, and exceptions are
     * printed without being passed on.
     */
    public void applyMasterTemplate(Object obj, ApplyMode mode, boolean changeStyle) {
        setTextBoxEventSuppressed(true);
        try {
            presentation.getMediator().deSelectAll();
            ECompoundEdit fue = new TemplateEdit(this.presentation);
            int length = presentation.getSlideMasterCount();
            if (mode == ApplyMode.All && length == 1) {
                mode = ApplyMode.Master;
            }
            MainMaster master;
            Slide[] slides;
            Slide[] selSlides = presentation.getSelSlides();
            if (mode == ApplyMode.Select) {
                int slidesCount = presentation.getSlideCount();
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
                if (oldMaster.isTitleMaster()) {
                    oldMaster = oldMaster.getPairMaster();
                }
                master = loadMaster(obj, fue);
                if (master != oldMaster) {
                    Slide[] linkSlides = oldMaster.getLinkSlides(true);
                    fue.addEdit(new ApplyMasterEdit(presentation, linkSlides, master));
                    for (int k = 0; k < linkSlides.length; k++) {
                        // A slide that does not follow its master's colour scheme has its own
                        // scheme cleared, with an edit recording it.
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
                // With no selection the method returns, and finally turns text-box events back on.
                if (selSlides == null) {
                    return;
                }
                master = loadMaster(obj, fue);
                fue.addEdit(new ApplyMasterEdit(presentation, slides, master));
                for (int k = 0; k < index.length; k++) {
                    Slide slide = slides[k];
                    slide.applyMaster(master);
                }
            }
            // Masters left unused by the change are removed in the same undo step.
            fue.addEdit(removeUnusedMasters());
            setTextBoxEventSuppressed(false);
            WPDocument svDoc = (WPDocument) presentation.getOutlineDoc();
            // A change event over the whole outline document (type 4) makes the outline redraw its
            // text.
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

    /**
     * 修改字体属性
     *
     * @param styleAtt 字体属性
     */
    public void formatFont2(TextAttribute2 styleAtt) {
        // Edit mode 2 does nothing. Without a text editor, the selected shapes get the character
        // format through recalcText (style 0), and editing restarts on a single shape when
        // applyObjectEdit returned true. With an editor, the editor formats its own selection.
        SimpleTextView editor = PGTextUtils.getCurrentTextControl();
        if (mediator.getView().getEditMode() != 2) {
            if (editor == null) {
                ShapeObject[] sos = mediator.getSelectedObjects();
                if (sos == null) {
                    return;
                }
                boolean isEidt = false;
                if (sos.length == 1) {
                    isEidt = PgTextUtils.applyObjectEdit(sos[0], (Presentation) mediator.getModel());
                }
                SimpleTextView tev = PGTextUtils.findTextControl(sos);
                if (tev != null) {
                    WPStyleManager manager = (WPStyleManager) tev.getDocument().getAttributeStyleManager();
                    ESimpleAttributeSet as = new ESimpleAttributeSet();
                    TextControl.applyCharFormat(manager, as, styleAtt);
                    recalcText(mediator.getView(), sos, as, 0, tev.getUndoManager(), "\u5b57\u4f53");
                }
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
        // View 5 targets the selected masters, the other views the selected slides.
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
        // Type codes: -243 sets the transition type, -239 the speed and -236 the sound effect. Any
        // other code changes nothing here, but its edit is still fired. The edit is fired before
        // the values change.
        if (slide == null) {
            return;
        }
        TransEdit edit = new TransEdit(slide, type, value);
        presentation.fireUndoableEditUpdate(edit, "\u5e7b\u706f\u7247\u5207\u6362");
        for (int i = 0; i < slide.length; i++) {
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
        // type is the transition type, and -1 leaves existing types alone. All returns when no
        // slide is selected; otherwise every slide drops its own transition and takes type, and
        // every main master gets type, speed 2, sound 0, no sound loop, click on and auto off.
        // Each group is recorded by five TransEdits, one per setting code. Master targets the
        // masters of the selected slides (or the selected masters in view 5) and the slides using
        // them.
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
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -243, type));
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -239, 2));
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -236, 0));
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -234, true));
                        compoundEdit.addEdit(new TransEdit(appliedSlides, -241, false));
                    }
                    Slide appliedSlide = presentation.getSlide(i);
                    // Slides lose their own transition settings here and take the applied type, as the
                    // masters below do.
                    appliedSlide.removeTrans();
                    if (type != -1) {
                        appliedSlide.setTransitionType(type);
                    }
                }
                int allMasterCount = presentation.getMainMasterCount();
                for (int i = 0; i < allMasterCount; i++) {
                    BasicSlide master = presentation.getMainMaster_2(i);
                    if (i == 0) {
                        slide = presentation.getAllMainMaster();
                        compoundEdit.addEdit(new TransEdit(slide, -243, type));
                        compoundEdit.addEdit(new TransEdit(slide, -239, 2));
                        compoundEdit.addEdit(new TransEdit(slide, -236, 0));
                        compoundEdit.addEdit(new TransEdit(slide, -234, true));
                        compoundEdit.addEdit(new TransEdit(slide, -241, false));
                    }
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
                for (i = 0; i < allSlideCount; i++) {
                    Slide oneRefenceSlide = presentation.getSlide(i);
                    if (vector.contains(oneRefenceSlide.getMaster())) {
                        if (slidesByMasters == null) {
                            slidesByMasters = new Vector();
                        }
                        slidesByMasters.add(oneRefenceSlide);
                    }
                }
                int slideCount = slidesByMasters == null ? 0 : slidesByMasters.size();
                // Slides of those masters only drop their own transition; the type and the other
                // settings go on the masters below.
                for (int j = 0; j < slideCount; j++) {
                    if (j == 0) {
                        appliedSlides = new Slide[slideCount];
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
        // Index 0 sets 4:3 and index 1 sets 16:9. Landscape keeps the height and recomputes the
        // width; portrait keeps the width and recomputes the height. A slide already at the ratio
        // returns without change. Example: 720x540 with index 1 compares 6480 and 8640, then sets
        // width 540 * 16 / 9 = 960.
        Presentation p = presentation.getPresentationView().getPresentation();
        int height = p.getSlideHeight();
        int width = p.getSlideWidth();
        switch (index) {
            case 0:
                if (width >= height) {
                    if (width * 3 == height * 4) {
                        return;
                    }
                    width = (int) (((double) height) * 4d / 3d);
                } else {
                    if (width * 4 == height * 3) {
                        return;
                    }
                    height = (int) (((double) (width)) * 4d / 3d);
                }
                break;
            case 1:
                if (width >= height) {
                    if (width * 9 == height * 16) {
                        return;
                    }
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
        // Edit mode 1 with an edit object clears the text editor's content. Otherwise focus view 0
        // deletes slides and returns. Then, with shapes selected and no editing, active absorb
        // points are deleted first. A chart is left alone while a title or axis title is being
        // edited or an item above 0 is selected. Otherwise the selected objects are deleted with
        // undo.
        int currentViewId = viewHost.getCurrentFocusView();
        int id = 0;
        GraphicsMediator mediator = (GraphicsMediator) viewHost.getMediator();
        SlideView view = (SlideView) mediator.getView();
        if (view.getEditObject() != null && view.getEditMode() == 1) {
            id = 1;
        }
        if (id != 0) {
            SimpleTextView m = PUtilities.getActiveEditor();
            m.getActionManager().editClearContent(m);
        } else {
            if (currentViewId == 0) {
                this.deleteOrCutSlides(0);
                return;
            }
        }

        ShapeObject[] objs = this.mediator.getSelectedObjects();
        if (objs != null && !view.isEditing()) {
            if (AbsorbPointHelper.isAbsorbPointActive()) {
                AbsorbPointHelper.deleteAbsorbPoints(true);
                return;
            }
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
                    if (vc.getSelectItem() > 0) {
                        return;
                    }
                }

            }
            Presentation presentation = viewHost.getPresentation();
            UndoEdit2 edit = this.mediator.deleteSelectObjects();
            presentation.fireUndoableEditUpdate(edit, "\u6e05\u9664");
        }
    }

    /**
     * A null argument means the active comment, and with no active comment the method returns
     * null. The current slide's comment tables are cloned before and after removal so PCommentEdit
     * can restore either state. Selection and hover are cleared, and event 351 carries the id.
     */
    public PComment deleteComment(PComment pComment) {
        CommentManager handler = presentation.getCommentHandler(true);
        if (pComment == null) {
            pComment = handler.getActiveComment();
        }
        if (pComment == null) {
            return null;
        }

        ECompoundEdit edit = new ECompoundEdit();
        int slideId = presentation.getCurrentSlide().getID();

        Hashtable hashtableBefore = handler.getSlideIndexTable(slideId);
        ArrayList arrayListBefore = (ArrayList) handler.getThreadIds(slideId);
        if (hashtableBefore != null) {
            hashtableBefore = (Hashtable) hashtableBefore.clone();
        }
        if (arrayListBefore != null) {
            arrayListBefore = (ArrayList) arrayListBefore.clone();
        }
        int lastIndexBefore = handler.getLastIndex(slideId);

        handler.removeCommentById(pComment.getId());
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

        ModelEvent event = new ModelEvent(this, 351);
        event.setObjId(pComment.getId());
        presentation.fireModelChanged(event);
        return pComment;
    }

    public void selectView(int viewIndex) {
        viewHost.playSlideShowDefault(viewIndex);
    }

    public void editNote(){
        // notItem is true here, so saving runs initNotePage instead of the extra refresh.
        NoteEvn noteEvn = viewHost.getNormalView().getNoteEvn();
        showNoteDialog(noteEvn, true);
    }

    /**
     * Stores obj as currentShape for actions 261, 262 and 593. Type 0 with an empty placeholder 22
     * opens the picture dialog. Type 13 is selected and opens the table dialog for an empty
     * placeholder 21, otherwise editing begins. Any other type returns without beginning an edit,
     * except 5 and 6, whose branch changes nothing.
     */
    public void handleObjectClick(ShapeObject obj) {
        currentShape = obj;
        GraphicsMediator m = presentation.getMediator();
        int objectType = obj.getObjectType();
        if (objectType == 0) {
            if (obj.getPlaceHolderType() == 22 && !obj.hasContent()) {
                MainApp.getInstance().ShowPictureDialog();
            }
        } else if (objectType != 5 && objectType != 6) {
            if (objectType == 13) {
                m.select(obj, true, false);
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
            m.getView().beginEdit();
        } else {
            obj.getDataPointer();
            if (obj.getPlaceHolderType() == 24) {
                obj.hasContent();
            }
        }
    }

    /**
     * Shows a full-screen dialog for editing noteEvn's note. A default note shows empty, and any
     * other note shows its text with the caret at the end. OK saves the trimmed text, and closing
     * the dialog hides the soft keyboard.
     */
    public void showNoteDialog(NoteEvn noteEvn, boolean notItem) {
        if (noteEvn==null) {
            return;
        }
        final Dialog dialog = new Dialog(MainApp.getInstance().getContext(),R.style._no_title_transparent_dialog_nofullscreen);
        dialog.setContentView(R.layout.pg_note_edit);
        WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        ImageButton back = (ImageButton) dialog.findViewById(R.id.a0000_back);
        ImageButton ok = (ImageButton) dialog.findViewById(R.id.a0000_ok);
        final NoteEditText noteEditText = (NoteEditText) dialog.findViewById(R.id.edit_note);
        noteEditText.requestFocus();

        if (noteEvn != null) {
            if (noteEvn.defaultNote) {
                noteEditText.setText(null);
            } else {
                noteEditText.setText(noteEvn.noteText);
                String s = noteEvn.noteText;
                if (s!= null) {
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
                String nt = noteEditText.getText().toString().trim();
                int notlen = 0;
                if (nt != null) {
                    notlen = nt.length();
                }
                NoteEvn noteEvn1 = noteEvn;
                Slide slide = noteEvn1.slide;
                NotePage notePage = noteEvn1.notePage;
                ShapeObject noteObj = noteEvn1.holder;
                // Empty text marks the note as default and writes nothing into the note shape.
                if (notlen == 0) {
                    noteEvn1.noteText = null;
                    noteEvn1.defaultNote = true;
                    slide.setDefaultNote(true);
                    if (!notItem) {
                        presentation.getPresentationView().getNormalView().refreshNoteText();
                    }
                } else {
                    noteEvn1.noteText = nt;
                    noteEvn1.defaultNote = false;
                    slide.setDefaultNote(false);
                    if (!notItem) {
                        presentation.getPresentationView().getNormalView().refreshNoteText();
                    } else {
                        presentation.initNotePage();
                    }
                    // The text goes into note placeholder 12. The note page is created when
                    // missing, and the body shape when missing, and the text is written between
                    // beginEdit and stopEdit.
                    if (notePage == null) {
                        notePage = new NotePage();
                        notePage.setSlide(slide);
                        notePage.create(viewHost.getPresentation(), slide);
                        noteObj = notePage.getHolder(12);
                    }
                    if (noteObj == null) {
                        noteObj = notePage.createBody();
                        notePage.addObject(noteObj);
                    }
                    presentation.getMediator().getView().beginEdit(noteObj, false);
                    ((TextObject) noteObj.getDataByPointer()).replaceString(nt);
                    presentation.getMediator().getView().stopEdit(noteObj);
                    presentation.getPresentationView().getNormalView().refreshNoteText();
                }
                dialog.dismiss();
                 }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                noteEditText.setFocusable(false);
                InputMethodManager inputMethodManager = (InputMethodManager) MainApp.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow( MainApp.getInstance().getWindowToken(), 0); //隐藏键盘
            }
        });
        dialog.show();
    }

    /**
     * Edit mode 0 with a selection sets bold over the whole text of every shape through recalcText
     * (style 0), using the text control's undo manager. Otherwise the active editor sets it on its
     * selection. setFontColor, setItalic, setFontName, setFontSize2 and setUnderline follow the
     * same split.
     */
    public void setBold(boolean bold) {
        ShapeObject[] objs = mediator.getSelectedObjects();
        if (mediator.getView().getEditMode() == 0 && objs != null){
            SimpleTextView tview = PGTextUtils.findTextControl(objs);
            if (tview == null) {
                return ;
            }
            STAttrStyleManager attrStyleManager = tview.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet attSet = new ESimpleAttributeSet();
            attrStyleManager.setBold(attSet, bold);
            recalcText(mediator.getView(), objs, attSet, 0,tview.getUndoManager(), MenuLabels.fontBold);
        } else {
            SimpleTextView na = PUtilities.getActiveEditor();
            if(na != null){
                WPEditActions action = (WPEditActions)na.getActionManager();
                action.barBold(na, bold);
            }
        }
    }

    public void showNoteEditor() {
        // The note editor opens on the normal view's current note, and the normal view records
        // that it is shown.
        NoteEditDialog noteEditDialog = new NoteEditDialog(MainTool.getContext(),
                viewHost.getNormalView().getNoteEvn());
        noteEditDialog.setPresentation(presentation);
        noteEditDialog.show();
        viewHost.getNormalView().noteEditorShown = true;
    }

    /**
     * 设置字体的颜色
     */
    public void setFontColor(Color color) {
        ShapeObject[] shapelist = mediator.getSelectedObjects();
        if (mediator.getView().getEditMode() == 0 && shapelist != null) {
            SimpleTextView control = PGTextUtils.findTextControl(shapelist);
            if (control == null) {
                return;
            }
            STAttrStyleManager attrManager = control.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            attrManager.setFontColor(attrs, color);
            // The colour scheme index is set to -1 along with the explicit colour.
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
     * Pastes the clipboard's master clip (PresentationClipboard.createMasterClip, PGClipItemInfo
     * type 4, which PGPaste hands here) as new masters after the current one, one undo step:
     * PGPaste.pasteSlideMaster. index is the clip to take (ClipboardHelper.getItemForPaste);
     * internal marks it as this program's own copy while it is fetched, as PGPaste.paste does.
     */
    public void pasteOutline(int index, boolean internal) {
        if (internal) {
            ClipboardHelper.setInternalCopy(true);
        }
        ClipItem clipItem = ClipboardHelper.getItemForPaste(index);
        if (internal) {
            ClipboardHelper.setInternalCopy(false);
        }
        if (clipItem == null) {
            return;
        }
        PGPaste.getPGPaste().pasteSlideMaster(clipItem, presentation.getMediator(), presentation);
    }

    public void setPasteMode(int mode) {
        // Stores the mode as given. resetPasteMode sets it back to 0.
        pasteMode = mode;
    }

    public void resetPasteMode() {
        pasteMode = 0;
    }

    /**
     * 切换普通视图、页面视图
     */
    public void toggleNormalView() {
        // Flips the normal view between page mode and normal mode.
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
                    MenuLabels.fontItalic);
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
        // Phones open the comment edit dialog. Other configurations send application action 814
        // with a PGCommentData for the current slide and id -1.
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
        // When the first selected object is a chart, only the chart font changes. For text, the
        // name is set for Asian, Latin and complex scripts alike.
        ShapeObject[] shapelist = mediator.getSelectedObjects();
        if (shapelist != null && shapelist.length > 0 && (shapelist[0].getDataByPointer() instanceof ApplicationChart)) {
            ChartControl.setFontName(name);
            getPresentation().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), getPresentation().getCurrentObjects(), false, 147));
        } else if (mediator.getView().getEditMode() == 0 && shapelist != null) {
            SimpleTextView control = PGTextUtils.findTextControl(shapelist);
            if (control == null) {
                return;
            }
            STAttrStyleManager attrManager = control.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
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
     * The comments the comment panel lists (actions 812 and 813): {list, slideIndex}, the list
     * holding one PGCommentData a comment of the slide slideIndex, or of every slide when it is
     * -1, in slide order and by ascending comment id within a slide (as showComments lists them).
     */
    public Object[] getCommentDatas(int slideIndex) {
        CommentManager mgr = presentation.getCommentHandler();
        List<PGCommentData> list = new ArrayList<PGCommentData>();
        if (mgr != null && mgr.getCommentsBySlide() != null) {
            Hashtable<Integer, Hashtable<Integer, Integer>> slideToIdMap = mgr.getCommentsBySlide();
            int size = presentation.getPageCount();
            for (int i = 0; i < size; i++) {
                Hashtable<Integer, Integer> idMap = slideToIdMap.get(presentation.getSlideID(i));
                if ((slideIndex == -1 || slideIndex == i) && idMap != null) {
                    ArrayList<Integer> ids = new ArrayList<Integer>(idMap.keySet());
                    Collections.sort(ids);
                    for (Integer id : ids) {
                        list.add(new PGCommentData(idMap.get(id), i));
                    }
                }
            }
        }
        return new Object[]{list, slideIndex};
    }

    /**
     * 显示批注
     */
    public void showComments(boolean isShow, int targetCommentID) {
        // A visible popup is just updated. Otherwise only isShow false goes on: every comment is
        // listed in slide order and by ascending id, and a popup opens focused on targetCommentID.
        // Nothing opens when the target is -1 or is not found.
        if (commentPopup != null && commentPopup.isShowing()) {
            commentPopup.updateComment(isShow);
        } else {
            if (isShow == false) {//关闭批注的时候如果popupwindow在显示，就更新页面上批注的状态
                if (commentPopup != null && commentPopup.isShowing()) {
                    commentPopup.updateComment(isShow);
                    return;
                } else {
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
                                    // The target is compared with the mapped value, which is also
                                    // what PGCommentData receives.
                                    if (idMap.get(idOfComments.get(j)) == targetCommentID && targetCommentID != -1) {
                                        //先判断targetCommentID是不是-1，是得话就不去更新位置
                                        targetIndexInList = list.size() - 1;
                                    }
                                }
                            }
                        }
                    }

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

        /**
         * With isUndoRedo, 0 undoes and 1 redoes one compound step. Without it, flag is the ratio
         * index for setSlideRatio.
         */
        private final int flag;
        private final boolean isUndoRedo;

        public SlideSizeChangedTask(int flag, boolean isUndoRedo) {
            this.flag = flag;
            this.isUndoRedo = isUndoRedo;
        }

        /**
         * Runs the size change off the UI thread. Exceptions are logged and caught, so
         * onPostExecute still runs.
         */
        @Override
        protected Void doInBackground(Void... args) {

            try {
                Log.d("幻灯片大小比例改变：", "SlideSizeChangedTask-doInBackground()" + "--start-----" + "isUndoRedo=" + isUndoRedo + ", flag=" + flag);
                if (isUndoRedo) {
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
            // Clears busy, fires event 125, turns repainting back on and closes the loading
            // dialog, in that order.
            super.onPostExecute(result);
            Log.d("幻灯片大小比例改变：", "SlideSizeChangedTask-onPostExecute()" + "---isUndoRedo=" + isUndoRedo + ", flag" + flag);
            busy = false;


            ModelEvent evt = new ModelEvent(presentation, 125);
            presentation.fireModelChanged(evt);

            presentation.getMainSheet().getParent().setRepaintEnabled(true);
            ProgressDialogUtil.Instance().dismissLoadingDlg();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the work starts: sets busy, turns repainting off and
            // shows the loading dialog.
            super.onPreExecute();
            busy = true;
            presentation.getMainSheet().getParent().setRepaintEnabled(false);
            ProgressDialogUtil.Instance().showLoadingDlg(MainApp.getInstance().getContext(), MainApp.getInstance().getContext().getResources().getString(R.string.yozo_ui_desk_pg_slide_size_loading));
            Log.d("幻灯片大小比例改变：", "SlideSizeChangedTask-onPreExecute()" + "---isUndoRedo=" + isUndoRedo + ", flag" + flag);
        }
    }

    /**
     * 设置字号
     */
    public void setFontSize2(float fontSize) {
        // A null text control with a selection returns without change, as in the other setters.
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
        // When not editing with a selection, the selected shapes' text gets larger or smaller. A
        // single non-text shape may be opened by applyObjectEdit and is opened for editing again
        // afterwards. Otherwise the current text control changes its own selection.
        EditorController c = viewHost.getMediator();
        ShapeObject[] shapes = c.getSelectedObjects();
        if (shapes != null && !c.getView().isEditing()) {
            boolean reEdit = shapes.length == 1 && !(shapes[0].getDataByPointer() instanceof TextObject)
                    ? PgTextUtils.applyObjectEdit(shapes[0], (Presentation) c.getModel()) : false;
            ApplyAttrToShape.changeFontSize(c, shapes, increase);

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
            // Underline type 2 turns it on and 0 turns it off, and the underline colour is reset
            // to null.
            attrManager.setUnderlineType(attrs, b ? 2 : 0);
            attrManager.setUnderlineColor(attrs, null);
            recalcText(mediator.getView(), shapelist, attrs,
                    0, control.getUndoManager(),
                    MenuLabels.fontUnderline);

        } else {

            SimpleTextView control = PUtilities.getActiveEditor();
            if (control != null) {
                WPEditActions editActions = (WPEditActions) control.getActionManager();
                editActions.fontUnderLine(control, b);
            }
        }
    }
}
