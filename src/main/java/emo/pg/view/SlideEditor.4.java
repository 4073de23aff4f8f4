package emo.pg.view;

import emo.pg.view.PaletteTables;
import emo.pg.comment.CommentManager;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import app.ui.labels2.MenuLabels;
import com.android.java.awt.Dimension;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.isf.EncodeInput;
import emo.commonobj.Picture;
import emo.commonobj.TableDefaults;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.PComment;
import emo.graphics.objects.SolidObject;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.main.MainApp;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PStyle;
import emo.pg.ptext.PgFindReplace;
import emo.pg.undo.ApplyMasterEdit;
import emo.pg.undo.PCommentEdit;
import emo.pg.undo.PageSetupEdit;
import emo.pg.undo.RemoveMasterEdit;
import emo.pg.undo.SlideNumberEdit;
import emo.pg.undo.SlidePageStyleEdit;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextUnitUtil;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.table.model.TableRangeEditor;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class SlideEditor {
    private PresentationView viewHost;
    private Presentation presentation;
    private PgFindReplace findReplace;

    public void clearFindStatus(int firstLook) {
        // Reset here and set true only once the table is built, after the trailing character is
        // removed.
        MainApp.getInstance().setInsertTableEnd(false);

        ShapeObject solid = new SolidObject(presentation.getAuxSheet(), 7, 1, null, presentation.getMediator());
        SharedAttrLib shareAtrLib = solid.getShareAttLib();
        int textAttRow = solid.getTextAttRow();
        boolean isVstyle = true;
        // The calls nest, so the innermost runs first: word wrap, vertical style, autofit off (the
        // negation of isVstyle), then all four insets set to 1.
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
        // Focus views 0, 1 and 3 go back to the current slide; view 6 switches to text view 5; any
        // other view is left alone.
        if (type != 1 && type != 3 && type != 0) {
            if (type == 6) {
                viewHost.showTextView(5);
            }
        } else {
            Slide slide = presentation.getCurrentSlide();
            // Returns before any shape is added, so nothing enters undo.
            if (slide == null) {
                return;
            }
            viewHost.restoreNormalFocus();
            mediator.restoreFocus();
            presentation.setCurrentSlideIndex(presentation.getSlideIndex(slide));
        }
        // 将表格先插入到幻灯片
        Dimension size = presentation.getSlideScreenSize();
        // Fractions of the slide size, e.g. on 960x540 the box is x 48, y ≈126.1, width ≈864.4,
        // height ≈356.6.
        com.android.java.awt.geom.n rect = new com.android.java.awt.geom.m.a(size.width * 0.05f, size.height * 0.2335958f,
                size.width * 0.9003937f, size.height * 0.6603675f);

        solid.setBounds((float) rect.getX(), (float) rect.getY(),
                (float) rect.getWidth(), (float) rect.getHeight());
        solid.setPGFreeTable(true);
        mediator.select(solid, true, false, true);
        // The state edit is created before the add, so undo also restores the selection recorded
        // for solid.
        ECompoundEdit cEdit = new ShapeUndoEditKit.StateUndoableEdit(mediator, null, new ShapeObject[]{solid});
        cEdit.addEdit(mediator.addObject(solid));
        // Ended before firing so the insert is registered as one closed unit.
        cEdit.end();
        mediator.getView().beginEdit(solid);
        presentation.fireUndoableEditUpdate(cEdit, MenuLabels.insertTable);
        SimpleTextView textView = (SimpleTextView) mediator.getView().getEditor();
        // View events stay stopped until startViewEvent below, so table creation and the character
        // removal update the view once.
        textView.stopViewEvent();
        Document2 doc = textView.getDocument();
        // The caret offset is read before createTable, which inserts at this position.
        long offset = textView.getSelectionStart();
        BasicSlide basicSlide = (BasicSlide) solid.getParent();

        MainMaster mainMaster = null;
        //检查占位符使用的style
        String placehodlerStyle = "SLIDE";
        int styleindex;
        // Style lookup is "SLIDE1" against the master itself or the slide's master; a slide with
        // no master uses 28; other slide kinds look up "SHAPE1" with mainMaster still null.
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
        // Table size is the box size minus twice convertUnit(1), e.g. 864.4 - 2 * convertUnit(1)
        // for the width.
        float p_margin = (float) (rect.getWidth() - TextUnitUtil.convertUnit(1F) * 2F);
        float p_marginY = (float) (rect.getHeight() - TextUnitUtil.convertUnit(1F) * 2F);
        // firstLook goes in as the first entry of the look array; the other four entries are 2.
        TableRangeEditor.createTable(offset, textView,
                new TableDefaults(5, 5, 0, 0F,
                        new int[]{firstLook, 2, 2, 2, 2}),
                p_margin, p_marginY, styleindex);
        WPDocument _doc = (WPDocument) doc;
        // Removes the single character just before the end of the text area that holds offset.
        _doc.mremove(doc.getAreaEndOffset(offset) - 1L, 1L);
        MainApp.getInstance().setInsertTableEnd(true);
        textView.startViewEvent();
        mediator.getView().stopEdit(solid);
    }

    public void applyPageStyle(int n, boolean b) {
        // 0xffffffff is -1 as an int.
        applyPageStyleAt(n, b, 0xffffffff);
    }

    public PComment insertComment() {
        return insertCommentAt(-1);
    }

    public PComment insertCommentAt(int slideIndex) {
        CommentManager commentManager = presentation.getCommentHandler(true);
        ECompoundEdit ce_old = new ECompoundEdit();
        int slideID = presentation.getCurrentSlide().getID();
        // -1 means the current slide; any other value is turned into a slide ID.
        if (slideIndex != -1) {
            slideID = presentation.getSlideID(slideIndex);
        }
        Hashtable<Integer, Integer> hashtable_index = commentManager
                .getSlideIndexTable(slideID);
        ArrayList<Integer> arrayList = (ArrayList<Integer>) commentManager
                .getThreadIds(slideID);
        // Snapshots of the comment tables before the insert; cloning keeps later changes out of
        // the undo state, and a null table stays null.
        Hashtable<Integer, Integer> hashtable_index_clone = hashtable_index != null ? (Hashtable<Integer, Integer>) hashtable_index
                .clone() : hashtable_index;
        ArrayList<Integer> arrayList_clone = arrayList != null ? (ArrayList<Integer>) arrayList
                .clone() : arrayList;
        int index_old = commentManager.getLastIndex(slideID);
        // 添加批注
        PComment pComment = commentManager.createCommentAt(slideID, presentation.getMediator().getActiveView());
        // Selected before the after-state is read, so redo sees the same state.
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

    public UndoEdit2 insertPicture(String str) {
        DoorsSheet tempSheet = presentation.getAuxSheet();
        // 若所选图形已有图片，则替换其图片路径
        GraphicsMediator mediatorAdapter = presentation.getMediator();
        // Reuses the Picture already held by shape 0 and only changes its path; otherwise a new
        // Picture is made.
        ShapeObject localShape = mediatorAdapter.getSolidObject(0);
        Object data = localShape.getDataByPointer();
        Picture myPic = (Picture) data;
        if (null == myPic) {
            myPic = new Picture(str);
        } else {
            myPic.setImagePath(str);
        }

        myPic.setISheet(tempSheet);


        // With no separator index1 is 0, so "a.png" and "/sd/img/a.png" both give the alias "a";
        // without a dot the whole string is the alias.
        int index1 = str.lastIndexOf(File.separator) + 1;
        int index2 = str.lastIndexOf(".");
        // An alias that is already set is kept.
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
        double x = (double) (screenWidth - width) / 2d;
        double ratio = (double) width / height;
        // Too wide: 40 margin each side and height rescaled by ratio. E.g. 1600x1200 on 1280x720
        // gives x 40, 1200x900, then the height pass gives y 30, 880x660, and x stays 40.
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
        localShape.setBounds((float) x, (float) y, (float) width, (float) height);

        BasicSlide bodySlide = presentation.getSlide();
        UndoEdit2 edit = presentation.addObject(localShape);
        // Inserting a picture moves focus 0, 1 or 3 to view 2 and view 6 to view 5.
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
            // The rotation read from the picture file is applied to the shape.
            int degree = presentation.getMediator().readPictureDegree(str);
            localShape.setViewRotateAngle(degree);
        }

        // Selected before the undo edit is fired.
        presentation.getMediator().select(localShape, true, false);
        presentation.getMediator().fireUndoableEditUpdate(edit, "\u63d2\u5165\u56fe\u7247");
        viewHost.getMediator().synchronizeState(localShape);
        ObjectChangeEvent evt = new ObjectChangeEvent(bodySlide, 200, localShape);
        presentation.fireObjectChangeEvent(evt);
        return edit;
    }

    /**
     * b rejects every type except type 1 with n of 10 or 11; unknown types are false.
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
        // n counts entries across all rows in order; prevLen is the sum of the earlier row
        // lengths, e.g. rows of 3 and 4 put n 5 at row 1, column 2. Only entries with bit 0 clear
        // can match.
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
        BasicSlide slide = presentation.getSlide(index);
        // Only slides that exist return their list.
        if (slide != null) {
            return slide.getList();
        }
        // Null when there is no slide at index.
        return null;
    }

    public void setPageSetup(int width, int height, boolean isTransverse, int firstNumber, int pageStyle) {
        setPageSetupWithOptions(width, height, isTransverse, firstNumber, pageStyle, true);
    }

    public void setPageSetupWithOptions(int width, int height, boolean isTransverse, int firstNumber, int pageStyle, boolean scaleContent) {

        boolean isTransverseOld = presentation.isTransverse();
        int oldWidth = presentation.getSlideWidth();//旧宽度
        int oldHeight = presentation.getSlideHeight();//旧高度

        boolean needUndo = false;//是否需要undo
        ECompoundEdit compoundEdit = new ECompoundEdit();

        PageSetupEdit edit = null;//根据结果判断是否Null
        // Undo is recorded only when width, height or orientation changes.
        if (!(width == oldWidth && height == oldHeight //宽高都没变化
                && isTransverse == isTransverseOld)) {//并且横纵向也没变化，不需要undo
            needUndo = true;
            //改变页面布局
            compoundEdit.addEdit(presentation.changePage(width, height, isTransverse, scaleContent));

            edit = new PageSetupEdit(presentation, oldWidth, oldHeight, isTransverseOld, width, height, isTransverse);

            // The undoing flag is set around the resize and restored to its prior value; the
            // FlagUndoEdit pair on both sides replays the same flag on undo and redo.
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

            // Fired only after content has been resized.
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
        if (firstNumberOld != firstNumber) {
            needUndo2 = true;
            //修改从第n张开始编号
            presentation.changeSlideNumber(firstNumber);

            edit2 = new SlideNumberEdit(presentation, firstNumberOld, firstNumber);
        }
        SlidePageStyleEdit e3 = null;//如果有样式id 编辑的编辑事务
        boolean needUndo3 = false;

        // The page style changes only while showPageStyle is on.
        if (presentation.getShowPageStyle()) {
            final int oldPageStyleId = presentation.getPageStyle();
            if (oldPageStyleId != pageStyle) {
                needUndo3 = true;
                //更改页面样式,若打开样式的开关
                presentation.changeSlidePageStyle(pageStyle);
                e3 = new SlidePageStyleEdit(presentation, oldPageStyleId, pageStyle);
            }
        }

        // Only the first matching branch fires. The style edit joins the combined edit only when
        // size and numbering both changed, and is fired alone only when neither did.
        if (needUndo && needUndo2) {
            ECompoundEdit edit4 = new ECompoundEdit();
            edit4.addEdit(compoundEdit);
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
        setPageSetupWithOptions(width, height, isTransverse, firstNumber, -1, scaleContent);
    }


    public void deleteSelectedMasters() {
        int xnum = presentation.getMainMasterCount();
        MainMaster[] MainMasters = presentation.getSelMasters();
        // Nothing is deleted when nothing is selected or every master is selected.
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
        // At least one slide master must survive.
        if (n >= slideNum) {
            return;
        }

        // Editing stops and the selection clears before masters go away.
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
        // Indices are taken before removal so undo can put each master back in its place.
        int[] indexs = presentation.getMainMasterIndex(masters);
        int count = presentation.getMainMasterCount() - masters.length;

        int index = presentation.getCurMainMasterIndex();
        // Clamped so the current index stays within the masters that remain.
        if (index >= count) index = count - 1;

        MainMaster toSlide = null;
        //找到随后被定位的幻灯片母版
        for (int i = 0; i < presentation.getMainMasterCount(); i++) {
            MainMaster master = presentation.getMainMaster_2(i);
            if (master.isSlideMaster() && !list.contains(master)) {
                toSlide = master;
            }
        }
        // Returns before anything is changed or recorded.
        if (toSlide == null) {
            return;
        }
        for (int i = 0; i < masters.length; i++) {
            MainMaster m = masters[i];

            if (m.isSlideMaster()) {
                Slide[] aSlide = m.getLinkSlides(true);
                if (aSlide != null) {
                    // Each undo edit is added before its slides are moved to the new master.
                    edit.addEdit(new ApplyMasterEdit(presentation, aSlide, toSlide));

                    for (int t = 0; t < aSlide.length; t++) {
                        aSlide[t].applyMaster(toSlide, true);
                    }
                }
            } else {
                // Slides on a deleted master whose pair survives move to that pair.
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
            // A title master's surviving pair has its title style reset.
            if (m.isTitleMaster() && m.getPairMaster() != null && !list.contains(m.getPairMaster())) {
                edit.addEdit(presentation.getPStyle().resetTitleStyle(m.getPairMaster()));
            }
        }

        edit.addEdit(new RemoveMasterEdit(presentation, masters, indexs, index_, index));
        presentation.removeMainMaster(masters);
        presentation.setCurMainMasterIndex(index);
        ModelEvent evt = new ModelEvent(presentation, 109);
        evt.setOldIndexs(indexs);
        evt.setBasicSlides(masters);
        presentation.fireModelChanged(evt);

        // Ended after the model event, then fired as one undo step.
        edit.end();

        presentation.fireUndoableEditUpdate(edit, "\u5220\u9664\u6bcd\u7248");
    }
}
