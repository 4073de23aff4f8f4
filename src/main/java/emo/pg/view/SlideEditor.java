package emo.pg.view;

import app.util.ErrorDialog;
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

public final class SlideEditor {
    /**
     * Pixel size of 100 dp divided by 10, i.e. pixels per 10 dp; at density 2.0 that is 200 / 10 =
     * 20.
     */
    public static final float dpScale = YozoApplication.getInstance().getContext()
	    .getResources().getDimension(R.dimen.size_100_dp) / 10f;
    private SlideAnimationHelper animationList; // 当前幻灯片的展示效果列表
    private AnimationItem animationItem; // 当前幻灯片的展示效果
    private PgFindReplace findReplace;
    private boolean moveInProgress; // 表示拖动处理中
    private PresentationView viewHost;
    private GraphicsMediator mediator;
    private Presentation presentation;
    private ShapeObject currentShape;
    private static boolean textBoxEventSuppressed;
    private static boolean busy;
    // 通用评论弹出窗
    private PGCommentPopupWindow commentPopup = null;
    private PgCommentEditDialog commentEditDialog = null;

    protected SlideEditor(PresentationView view, Presentation model) {
        viewHost = view;
        presentation = model;
        mediator = (GraphicsMediator) view.getMediator();
    }



    /**
     * 获取演示视图下次插入幻灯片的位置
     */
    private int nextInsertIndex() {

        // Returns one past the highest selected slide, e.g. selection {4, 1, 2} gives 5. With no
        // selection it is one past the current slide. A non-null selection must hold at least one
        // index.
        int num = 0;
        int[] nums = presentation.getSelSlideIndex();
        int[] nnums = null;

        if (nums != null) {
            nnums = nums;
            // nnums is the same array as nums, so this sorts the array that getSelSlideIndex
            // returned.
            Arrays.sort(nnums);
            num = nnums[nnums.length - 1] + 1;
        } else {
            num = presentation.getCurrentSlideIndex() + 1;
        }

        return num;
    }

    // 检测当前图形是否有指定的展示效果
    private boolean hasAnimationOfType(ShapeObject shape[], int type) {
        // Only the first shape is checked, so the array must not be empty.
        ShapeObject sp = shape[0];
        // Also refreshes the animationList and animationItem fields from the current slide as a
        // side effect.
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
     * type 0 inserts a new slide and type 1 moves the selected slides. A style of -1 means the
     * default style picked below.
     */
    private void handleSlideAction(int type, boolean flag, int style) {
        presentation.getCurrentSlideIndex();
        int index = presentation.getCurrentSlideIndex();
        presentation.getMediator().deSelectAll();
        presentation.getMediator().stopAll();

        int count = presentation.getSlideCount();
        if (type == 0) {// 插入
            int pos;
            MainMaster masterSlide;
            int defaultStyle;

            // With existing slides and a non-zero style, the new slide goes after the selection,
            // uses the current slide's master and defaults to style 2. Otherwise it uses the first
            // main master's pair, or that master if it has no pair.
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

            // With focus view 0, no caret and a detached view, insertion always goes to position 0
            // with style 0, overriding the choice above.
            if (presentation.getViewIndex() == 0
                    && viewHost.getCurrentFocusView() == 0
                    && (viewHost.getCaretIndex() == -1 && viewHost
                    .isDetached())) {
                masterSlide = count > 0 ? presentation.getCurrentSlide().getMaster()
                        : presentation.getMainMaster_2(0);

                // A slide master that has a pair is swapped for its pair.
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
                long pos1 = viewHost.getOutlinePane().getCaret().getFocusOffset();
                Document2 doc = presentation.getOutlineDoc();
                // The paragraph must be longer than 1 and the caret must sit at the start of the
                // current slide. Then the slide is inserted before the current one, at its index,
                // with style 2.
                if (doc.getParagraph(pos1).getLength(doc) > 1
                        && pos1 == PUtilities.getCaretPositionBySlideIndex(index, doc)) {
                    pos = index;
                    defaultStyle = 2;
                }
            }

            // 创建数据
            Slide newSlide = new Slide();
            // The undo edit records the original current index, not the insert position.
            InsertSlideEdit compoundEdit = new InsertSlideEdit(presentation, new Slide[]{newSlide}, index);

            presentation.insertSlide(pos, newSlide);

            // 创建幻灯片基本数据
            if (style == -1) {
                // 未指定样式时使用默认样式
                style = defaultStyle;
            }

            // A title master is kept only for style 0; any other style uses its pair master.
            newSlide.setMaster(masterSlide.isTitleMaster()
                    && style != 0 ? masterSlide.getPairMaster()
                    : masterSlide);
            newSlide.create(pos, style, true);

            // The new slide becomes current and the selection is cleared.
            presentation.setCurrentSlideIndex(pos);
            presentation.setSelSlideIndex(null);
            if (presentation.getViewIndex() == 9) {
                NotePage np = new NotePage();
                np.create(presentation, newSlide);
            }
            ModelEvent evt = new ModelEvent(presentation, 103);
            evt.setOldIndex(pos);
            presentation.fireModelChanged(evt);

            Document2 doc2 = presentation.getOutlineDoc();

            // Picks a neighbour of the new slide: the previous one if it is last, else the next.
            // With 5 slides, pos 4 gives 3 and pos 2 gives 3.
            int destIndex = presentation.getSlideCount() - 1 == pos ? pos - 1
                    : pos + 1;
            SetSlideDocUndoableEdit ssdEdit = new SetSlideDocUndoableEdit(
                    presentation, new int[]{pos, destIndex}, false);
            // These two edits go to the outline document. The compound edit goes to the
            // presentation under the label "新幻灯片".
            doc2.fireUndoableEditUpdate(ssdEdit);

            SetStateUndoableEdit ssEdit = new SetStateUndoableEdit(presentation,
                    pos, false);
            doc2.fireUndoableEditUpdate(ssEdit);

            presentation.fireUndoableEditUpdate(compoundEdit, "新幻灯片");
            if (flag && SheetOptions.isShowBorders()) {
                presentation.getViewIndex();
            }
        } else if (type == 1 && !moveInProgress) {
            moveInProgress = true;
            presentation.getMediator().stopAll();
            int nums[] = presentation.getSelSlideIndex();
            // Sorted so that the last entry is the highest selected index. The selection must be
            // non-null and non-empty here.
            Arrays.sort(nums);
            Slide slides[] = new Slide[nums.length];
            for (int i = 0; i < nums.length; i++) {
                Slide slide = presentation.getSlide(nums[i]);
                slides[i] = slide;
            }
            int focusIndex = presentation.getPresentationView().getCurrentFocusView();
            long[] dd = new long[2];
            int index1 = nums[nums.length - 1];
            long caret_pos0 = 0;
            if (index1 >= 0) {
                Document2 doc3 = presentation.getOutlineDoc();
                PgTextUtils.getSectionBounds(doc3, index1, dd);
                // End of the last moved slide's outline section, taken before copying. It becomes
                // the start of the selection made afterwards.
                caret_pos0 = dd[1];
            }
            int rec_index = copySlides(index1, slides, false);
            //拖动操作完成后需要将文字选中
            SimpleTextView tv = presentation.getPresentationView().getOutlinePane();
            tv.startViewEvent();
            // Only when the outline pane has focus: select from the old end up to the end of the
            // section at the index copySlides returned.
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
        int insertIndex = this.viewHost.getCurrentFocusView();

        if (insertIndex == 3) {
            // 去掉占位符文本
            SimpleTextView notePane = PgTextUtils.getNotePaneOf(presentation);
            Slide slide = presentation.getCurrentSlide();

            // index is the slide that was current before this action. If it is no longer current,
            // still has the default note, and that note has length 1, its placeholder prompt is
            // put back.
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

            PUtilities.updateNote(notePane, slide.getNote());
            long pos = slide.getNote().getStartOffset(notePane.getDocument());
            // For a default note, the placeholder text is removed up to but not including the
            // note's last character. The caret then goes to the note start.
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

        // Runs only when the presentation was empty before and now has a slide, with focus view 0.
        // It then inserts shape type 16384.
        if (count == 0 && insertIndex == 0
                && presentation.getSlideCount() > 0) {

            // 插入第一张幻灯片后
            SelectionAttrs attr = new SelectionAttrs(viewHost.getMediator());

            int shapetype = 16384;
            MainApp.getInstance().getMainControl().getAutoShapeManager()
                    .insertShapes(new int[]{shapetype}, attr);
        }

        this.viewHost.getNormalView().refresh(true);

    }

    public static boolean isBusy() {
        return busy;
    }

    public static boolean isTextBoxEventSuppressed() {
        return textBoxEventSuppressed;
    }

    /**
     * The flag is static, so it applies to every editor. The outline pane fires text box events
     * only while the flag is false.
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
        // Does nothing unless both shapes hold TextObject data.
        if (textbox1.getDataByPointer() instanceof TextObject
                && textbox2.getDataByPointer() instanceof TextObject) {
            TextObject textObj1 = (TextObject) textbox1.getDataByPointer();
            TextObject textObj2 = (TextObject) textbox2.getDataByPointer();

            DoorsSheet aux = fromSheet.getAuxSheet();

            DoorsSheet sheet = ClipboardHelper.newItem().getDataBinder().findSheet(fromSheet.getID());
            WPClipItemInfo clipItem;

            Document2 doc1 = textObj1.getEWord().getDocument();
            ComposeElement range1 = textObj1.getRange();
            clipItem = (WPClipItemInfo) doc1.copy(sheet.getParent(), range1);
            Document2 doc2 = textObj2.getEWord().getDocument();
            ComposeElement range2 = textObj2.getRange();
            // The target range is bound to the source sheet's auxiliary sheet before pasting.
            range2.setSheet(aux);

            // The last text box is set only for the duration of the paste and cleared right after.
            PasteLinkHelper.setLastTextBox(textbox2);
            doc2.paste(clipItem, range2);
            PasteLinkHelper.setLastTextBox(null);
        }
    }

    /**
     * 在需要时重置占位符动画
     */
    private void resetPlaceholderAnimation(AnimationItem animationItem, int i) {
        int originalIndex = presentation.getSlide().getAnimationSchemeType();
        // Only schemes above 1 are reset. They fall back to scheme 1 when the shape at i is a
        // title, a subtitle, or placeholder type 1, 2, 3 or 10.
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

    private UndoEdit2 insertSlideMasters(Presentation presentation2) {
        int count = presentation2.getSlideMasterCount();
        // Returns null when the source has at most one master. Otherwise masters from index 1 on
        // are cloned, since index 0 is handled by loadMaster.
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
            colIndex = this.presentation.allocateMainMasterColumn();
            newMaster = PgModelUtil.cloneMainMaster(masterSlide, sheet, colIndex);
            newMaster.setProtected(true);
            vec.add(newMaster);

            int index = this.presentation.getMainMasterCount();
            // Each clone is appended at the end. Its pair, if any, is inserted right after it and
            // linked as its pair.
            this.presentation.insertMainMaster(index, colIndex);

            pairMaster = masterSlide.getPairMaster();
            if (pairMaster != null) {
                colIndex = this.presentation.allocateMainMasterColumn();
                newMaster2 = PgModelUtil.cloneMainMaster(pairMaster, sheet, colIndex);
                this.presentation.insertMainMaster(++index, colIndex);
                newMaster2.setProtected(true);
                newMaster.setPairMaster(newMaster2);
                vec.add(newMaster2);
            }

        }
        MainMaster[] ms = (MainMaster[]) vec.toArray(new MainMaster[vec.size()]);

        InsertMasterEdit edit = new InsertMasterEdit(this.presentation, ms,
                mainMasterIndex,
                mainMasterIndex + count - 1);
        return edit;
    }

    // 加载母版
    private MainMaster loadMaster(Object oi, ECompoundEdit compoundEdit) {
        String path = String.valueOf(oi);
        // Text after the last '/', or the whole path if there is none.
        String name = path.substring(path.lastIndexOf("/") + 1);

        // 如果已经存在，则直接返回
        MainMaster master = PgModelUtil.findMasterByName(presentation, name);

        // A master already present under this name is reused without adding any undo edit.
        if (master != null) {
            return master;
        }

        // 如果是空白母版，则直接创建
        if (name.equals("空白.eit")) {

            int mainMasterIndex = presentation.getCurMainMasterIndex();

            int count = presentation.getMainMasterCount();

            SlideMaster ms = new SlideMaster();
            presentation.insertMainMaster(ms);

            ms.create();
            ms.setMasterSource(name);
            // Drops the 4-character extension, e.g. "空白.eit" becomes "空白".
            ms.setMasterName(name.substring(0, name.length() - 4));

            InsertMasterEdit edit = new InsertMasterEdit(presentation, ms,
                    mainMasterIndex, count);
            compoundEdit.addEdit(edit);

            return ms;
        }

        // 从外部文件中加载母版
        DoorsSheet sheet = FileHelper.getPGTemplateSheet(viewHost.getContext(), path);

        sheet.getParent().prepare();

        // 获取PPT主控
        Presentation ppt = (Presentation) PGRenderUtils.getPresentationOf(sheet);

        ppt.openTemplate(sheet);

        int masterCount = ppt.getSlideMasterCount();//母版数量
        boolean multiMaster = false;
        if (masterCount > 1) {
            // 存在多个母版时询问是否一并导入
            int result = ErrorDialog.showErrorKey("q50959");
            // Only answer 0 imports all of the template's masters.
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

        if (this.presentation.getCurrentSlide() != null) {
            dest = this.presentation.getCurrentSlide().getMaster();
        } else {
            dest = this.presentation.getCurMainMaster();
        }

        // A title master target is replaced by its pair, so objects are copied from the paired
        // master.
        if (dest.isTitleMaster()) {
            dest = dest.getPairMaster();
        }

        template.setTemplate(true);

        int columnIndex = this.presentation.allocateMainMasterColumn();

        // 复制主页
        newMaster = PgModelUtil.cloneMainMaster(template, masterSheet,
                columnIndex);

        PresentationMediator mediator = presentation.getMediator();
        mediator.copyAnimations(template, newMaster);

        // Fits template objects to this presentation's slide size, e.g. a width of 960 against a
        // template width of 720 gives 1.333.
        float scaleX = (float) presentation.getSlideWidth()
                / ppt.getSlideWidth();
        float scaleY = (float) presentation.getSlideHeight()
                / ppt.getSlideHeight();

        newMaster.pageObjectSet(scaleX, scaleY, presentation.getMediator().getView());

        mainMasterCount = presentation.getMainMasterCount();

        presentation.insertMainMaster(mainMasterCount, columnIndex);

        newMaster.copyObjects(dest);
        PModelUtil.applyMaster(newMaster);
        newMaster.refresh();

        MainMaster[] masters;
        // A pair master is cloned only for a slide master that has one. Both masters then point to
        // each other.
        if (template.isSlideMaster() && template.getPairMaster() != null) {

            pairTemplate = template.getPairMaster();

            pairTemplate.setTemplate(true);

            columnIndex = this.presentation.allocateMainMasterColumn();

            MainMaster masterTitle = PgModelUtil.cloneMainMaster(
                    pairTemplate, masterSheet, columnIndex);

            mediator.copyAnimations(pairTemplate, masterTitle);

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

}
