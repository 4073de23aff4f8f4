package emo.pg.view;

import android.text.TextUtils;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.UndoManager;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SSUndoManager;
import emo.commonobj.Picture;
import emo.commonobj.TrackedState;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.ViewChange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.EUndoManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.CompositeObject;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.pg.ptext.PgFindReplace;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.undo.AnimationInfoEdit;
import emo.pg.undo.InsertContentEdit;
import emo.pg.undo.TextRecalcEdit;
import emo.wp.control.TextObject;
import java.util.List;
import java.util.Vector;

/**
 * Edits the current slide's animation entries, background fill, picture data and shape text. Each
 * change ends by passing an undoable edit to the presentation or to an undo manager.
 */
public final class SlideEditor {
    private SlideAnimationHelper animationList;
    private AnimationItem animationItem;
    private PresentationView viewHost;
    private GraphicsMediator mediator;
    private PgFindReplace findReplace;
    private Presentation presentation;
    private ShapeObject currentShape;
    /**
     * Computed once, when the class loads, as the size_100_dp dimension in pixels divided by 10.
     * If that resolves to 200 px, dpScale is 20. The application context must already exist when
     * this class is first used.
     */
    public static final float dpScale = (YozoApplication.getInstance().getContext().getResources()
            .getDimension(R.dimen.size_100_dp) / 10.0f);

    /**
     * Changes the effect of every entry on objects[0] whose effect type already equals
     * newEffectType. Only the first object is read. At least one entry must match, because the
     * first matching index is read unconditionally after the loop.
     */
    private void changeEffect(ShapeObject[] objects, int newEffectType, int newEffectIndex) {
        ShapeObject obj = objects[0];
        BasicSlide slide = presentation.getSlide();
        animationList = slide.getAnimationList();
        animationItem = animationList.getAnimationItem();
        Vector<AnimationInfo> infoVector = animationItem.getAllInfo();
        Vector index_Vec = new Vector();
        int id = obj.getObjectID();
        // Positions are collected instead of entries because each entry is looked up again by
        // index after its edit is applied.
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
        // A single match registers one plain edit. Several matches are grouped so that one undo
        // step reverts all of them.
        if (c > 1) {
            compoundEdit = new ECompoundEdit();
        }

        for (int i = 0; i < c; i++) {
            int ii = (Integer) index_Vec.get(i);
            AnimationInfo info = animationItem.getAnimation(ii);
            int effectType = info.getEffectType();
            int effectIndex = info.getEffectIndex();
            infoEdit = new AnimationInfoEdit(slide, info, presentation, 3);
            // The old others array is cloned so that the edit keeps a snapshot that later changes
            // to the entry cannot alter.
            infoEdit.addOldOthers((short[]) info.getOthers().clone());
            if (effectType == 3) {
                // For effect type 3, the entry's animation path is also stored in the edit so that
                // undo can restore it.
                infoEdit.add(presentation.getSlide().getObjectByID(animationItem.getShapeID(ii)).getAnimationPath(info.getPathID()));
            }
            infoEdit.changed(effectType, effectIndex, newEffectType, newEffectIndex, ii > 0xffff);
            // Fetched again after changed(). A null here ends the method before any edit is
            // registered.
            info = animationItem.getAnimation(ii);
            if (info == null)
                return;
            // The text style is recalculated, and beforeModify runs, only when the effect actually
            // differs. Both happen before setEffectInfo overwrites the old values.
            if (info.getEffectType() != newEffectType || info.getEffectIndex() != newEffectIndex) {
                info.getEffectStyle();
                //设置该动画效果是文本动还是段落动
                setTextStyleForEffect(info, newEffectType, newEffectIndex);
                info.beforeModify();
            }
            obj = presentation.getSlide().getObjectByID(animationList.getAnimationItem().getShapeID(ii));
            info.setEffectInfo(newEffectType, newEffectIndex);

            // Effect index 32 under types 0 and 2 always ends with text style 2, whatever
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
        resetPlaceholderAnimation(animationItem, (Integer) index_Vec.get(0));
        // A compound edit must be ended before it is fired.
        if (compoundEdit == null)
            presentation.fireUndoableEditUpdate(infoEdit, "\u52a8\u753b\u8bbe\u7f6e");
        else if (compoundEdit != null) {
            compoundEdit.end();
            presentation.fireUndoableEditUpdate(compoundEdit, "\u52a8\u753b\u8bbe\u7f6e");
        }
    }

    /**
     * For types 0 to 2, sets text style 2 only for the listed indexes and otherwise leaves the
     * style unchanged. Any other type resets the style to 0. Type 0 accepts 23 where type 2
     * accepts 24.
     */
    private void setTextStyleForEffect(AnimationInfo info, int effectType, int effectIndex) {
        switch (effectType) {
            case 0:
                if ((effectIndex != 20) && (effectIndex != 23) && (effectIndex != 33)
                        && (effectIndex != 41) && (effectIndex != 42)
                        && (effectIndex != 43))
                    return;
                else
                    info.setTextStyle(2);
                break;
            // Type 1 takes style 2 for indexes 13, 20, 21, 22, 25, 27 and 28.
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
     * Appends new entries for each object. Whole-shape placeholders get one entry. Text
     * placeholders get one entry per paragraph, plus a whole-text entry in some cases. Other
     * shapes get one entry. When paragraphs are selected, only those paragraphs get entries. The
     * undo edit snapshots the shape IDs and entry collection before and after the loop.
     */
    private void applyAnimation(ShapeObject[] objects, int effectType, int effectIndex) {
        PresentationMediator presentationMediator = presentation.getMediator();
        BasicSlide slide = presentation.getSlide();
        DoorsSheet sheet = presentation.getSlide().getSheet();
        // With no slide, animationList and animationItem keep the values from an earlier call.
        if (slide != null) {
            animationList = slide.getAnimationList();
            animationItem = animationList.getAnimationItem();
        }
        AnimationInfoEdit infoEdit = new AnimationInfoEdit(
                animationList, presentation, 1);
        infoEdit.addOld(animationList.getAnimationItem().getShapeIDs(),
                animationList.getAnimationItem().getAnimationInfoCol());
        Vector vector = new Vector<>();

        for (int i = 0; i < objects.length; i++) {
            ShapeObject object = objects[i];
            int[] paraIndex2 = presentationMediator.getSelectedParagraphIndexes();

            // A whole-shape placeholder is always animated as one unit, even when paragraphs are
            // selected.
            if (paraIndex2 == null || PgModelUtil.isWholeShapePlaceHolder(object.getPlaceHolderType())) {
                if (PgModelUtil.isWholeShapePlaceHolder(object.getPlaceHolderType())) {
                    List list = vector;
                    int ii = list.size();
                    AnimationInfo animationInfo = new AnimationInfo(sheet);
                    animationInfo.setComplexTextStyle(0);
                    animationInfo.setParagraphIndex(-1);
                    animationInfo.setEffectInfo(effectType, effectIndex);
                    animationInfo.setShapeID(objects[i].getObjectID());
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
                    addAnimationInfo(object, effectType, effectIndex, animationInfo);
                    // Adding an animation to a placeholder drops a slide animation scheme above 1
                    // back to scheme 1.
                    if (presentation.getSlide().getAnimationSchemeType() > 1) {
                        presentation.getSlide().setAnimationScheme(1, -1);
                    }
                    continue;
                } else if (PgModelUtil.isTextPlaceHolder(object.getPlaceHolderType())) {
                    List list = vector;
                    int ii = list.size();

                    SharedAttrLib sheet2D;
                    int fillAttrIndex;

                    // Gradient fills and type 1 indexes 1 and 2 get a whole-text entry. This entry
                    // is added before the paragraph entries for every type except 2, which adds it
                    // after them further down.
                    if (effectType != 2
                            && !isInCharTable(effectType, effectIndex, true)) {
                        sheet2D = object.getShareAttLib();
                        fillAttrIndex = object.getFillAttRow();
                        if (FillPaintKit.isGradientFill(sheet2D, fillAttrIndex, object.getFillAttLib())
                                || FillPaintKit.isGradientFill(sheet2D, fillAttrIndex, object.getLineOtherLib())
                                || ((effectType == 1) && ((effectIndex == 2) || (effectIndex == 1)))
                        ) {
                            AnimationInfo animationInfo = new AnimationInfo(sheet);
                            //整体动画
                            animationInfo.setParagraphIndex(-1);
                            addAnimationInfo(object, effectType, effectIndex, animationInfo);
                            // These setters run after addAnimationInfo and override what it set,
                            // except for the start condition.
                            animationInfo.setComplexTextStyle(-1);
                            animationInfo.setEffectInfo(effectType, effectIndex);
                            animationInfo.setShapeID(objects[i].getObjectID());
                            animationInfo.setLetterDelay(10.0F);
                            setTextStyleForEffect(animationInfo, effectType, effectIndex);
                        }
                    }
                    int countPara = TextAnimUtilities.getParaCount(object);
                    // Type 1 indexes 1 and 2 produce only the whole-text entry and no
                    // per-paragraph entries.
                    if (!(((effectType == 1) && ((effectIndex == 1) || (effectIndex == 2)))
                    )) {
                        for (int kk = 0; kk < countPara; kk++) {
                            AnimationInfo animationInfo = new AnimationInfo(sheet);
                            //段落
                            String pText = animationList.getObjectText(object);
                            if (pText != null && pText.trim().length() == 0) {
                                pText.charAt(0);
                            }
                            pText = TextAnimUtilities.getParaText(object, kk);
                            // A paragraph of one character is skipped when the shape has content.
                            // A null paragraph is always skipped.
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
                            // Nested paragraphs (level above 1) get start condition 1. This must
                            // follow addAnimationInfo, which resets the start condition to 0.
                            if (TextAnimUtilities.getParalevel(object, kk) > 1) {
                                animationInfo.setStartCondition(1);
                            }
                        }
                    }

                    //为渐变 或者 片中添加效果 添加整体动画
                    if ((effectType == 2) && !isInCharTable(effectType, effectIndex, true)) {
                        sheet2D = object.getShareAttLib();
                        fillAttrIndex = object.getFillAttRow();
                        if (FillPaintKit.isGradientFill(sheet2D, fillAttrIndex, object.getFillAttLib())
                                || FillPaintKit.isGradientFill(sheet2D, fillAttrIndex, object.getLineOtherLib())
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

                    // Text-bearing shapes other than free tables get complex text style 0. For
                    // effect index 32, style 2 is forced only when the shape has content.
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
                int countPara = paraIndex2.length;
                int[] index_Vec = new int[countPara];
                for (int j = 0; j < countPara; ++j) {
                    int ii = vector.size();
                    index_Vec[j] = ii;
                    String paraText = TextAnimUtilities.getParaText(object, paraIndex2[j]);
                    // A selected paragraph of one character is skipped when the shape has content,
                    // and a bare "\r" paragraph is always skipped.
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
        if (viewHost.getNormalView().getOutlineView() != null)
            viewHost.getNormalView().getOutlineView().invalidate();

        // The new snapshot must be taken after all entries are added so that undo and redo swap
        // complete collections.
        infoEdit.addNew(animationList.getAnimationItem().getShapeIDs(),
                animationList.getAnimationItem().getAnimationInfoCol());
        presentation.fireUndoableEditUpdate(infoEdit, "\u52a8\u753b\u8bbe\u7f6e");
        presentation.fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), objects, true));
    }
    

    //添加动画
    private void addAnimationInfo(ShapeObject selObject, int effectType, int effectIndex, AnimationInfo animationInfo) {
        // Always resets the start condition to 0, so a caller that needs another condition must
        // set it after this call.
        animationInfo.setEffectInfo(effectType, effectIndex);
        animationInfo.setStartCondition(0);
        animationItem.addAnimation(selObject.getObjectID(), animationInfo);
    }

    /**
     * An Object[] holds the colour or image path in slot 0 and a non-null Boolean visibility flag
     * in slot 1. Any other value clears the background fill. White (0xFFFFFF) clears the fill flag
     * instead of storing a colour.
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
        // The row flag is cleared before the fill edits and set again after them, so it brackets
        // every change to this slide's fill row.
        sheet.setRowFlag(268435479,
                row, false);
        if (colorORimageFile instanceof Integer) {
            Integer back_color = (Integer) colorORimageFile;
            if (back_color == 0xFFFFFF) {
                index = FillPaintKit.setFlagInt(sheet, 268435479,
                        row, false);
            } else {
                index = FillPaintKit.setFillColor(sheet,
                        268435479, row,
                        ColorUtil.toColor(back_color));
            }
        } else if (colorORimageFile instanceof String) {
            String path = (String) colorORimageFile;
            // With an empty path, index stays -1.
            if (!TextUtils.isEmpty(path)) {
                index = FillPaintKit.buildImageFill(sheet, 268435479, row, path, 3, 0);
                Rectangle bounds = new Rectangle(0, 0, presentation.getSlideScreenWidth(),
                        presentation.getSlideScreenHeight());
                Rectangle imgFillRect = new Rectangle(0, 0, bounds.width, bounds.height);
                FillPaintKit.fitRectToImage(imgFillRect, FillPaintKit.loadImageAlt(
                        FillPaintKit.getFileObject(sheet, 268435479, index),
                        FillPaintKit.getPathString(sheet, 268435479, index), false));
                // Centres the fitted image with equal margins given in percent. With bounds of
                // 1000x750 and a fitted size of 1000x600, v = (150 / 2) / 750 * 100 = 10, so 10%
                // is applied on each side. A mismatch of up to 2 px counts as equal.
                if (Math.abs(bounds.width - imgFillRect.width) <= 2) {
                    float v = ((bounds.height - imgFillRect.height) / 2.0f) / bounds.height * 100f;
                    index = FillPaintKit.setFillFloatEta(sheet, 268435479,
                            index, v);
                    index = FillPaintKit.setFillFloatDelta(sheet, 268435479,
                            index, v);
                } else if (Math.abs(bounds.height - imgFillRect.height) <= 2) {
                    float v = ((bounds.width - imgFillRect.width) / 2.0f) / bounds.width * 100f;
                    index = FillPaintKit.setFillFloatEpsilon(sheet, 268435479,
                            index, v);
                    index = FillPaintKit.setFillFloatZeta(sheet, 268435479,
                            index, v);
                }
            }
        } else if (isSetBackground) {
            index = FillPaintKit.setFlagInt(sheet, 268435479,
                    row, false);
        } else if (isVisible && colorORimageFile == null) {
            index = row;
        }
        sheet.setRowFlag(268435479,
                row, true);

        TrackedState trackedState = new TrackedState();
        trackedState.setValue(index);
        trackedState.setChanged(true);
        trackedState.setVisible(isVisible);
        applyBackground(trackedState);
    }

    /**
     * A null path only clears currentShape. The shape is selected, and the edit is built, before
     * the picture data is replaced.
     */
    private void insertPicture(String string, ShapeObject object) {
        if (string != null) {
            ShapeObject shape = object;
            PresentationMediator mediator = presentation.getMediator();
            mediator.select(shape, true, false);
            InsertContentEdit insertContentEdit = new InsertContentEdit(object, string);
            // The shape's data must be a Picture or null. A null value gets a new Picture on the
            // shape's sheet.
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
     * Applies text attributes to every text object in obj and then recalculates each text box. A
     * null array returns null. A non-empty array is required, because obj[0] alone supplies the
     * sheet, the presentation and the undo flag for all shapes.
     */
    public static UndoEdit2 recalcText(EditHandler eh, ShapeObject obj[], AttributeSet2 myset, int style, UndoManager undomuti, String sheetid) {
        if (obj == null) {
            return null;
        }
        DoorsSheet doorsSheet = obj[0].getCellObjectSheet();
        Presentation p =
                (Presentation) PGRenderUtils.getPresentationOf(doorsSheet);
        String mainSheetID = doorsSheet.getParent().getBookId().intern();
        // The flag is the main sheet's ID, taken as a char, followed by the book ID, and is
        // interned.
        String sheetFlag = ((char) doorsSheet.getMainSheet().getID()
                + mainSheetID).intern();
        String[] bookSheet = {SSUndoManager.normalEdit + sheetFlag};
        TextRecalcEdit textRecalcEdit = null;
        textRecalcEdit = new TextRecalcEdit(p, obj);
        textRecalcEdit.setBookSheetFlag(bookSheet);
        // undomuti may be null. When it is set, it must be an EUndoManager, because it is cast to
        // one at the end.
        if (undomuti != null) {
            undomuti.initActiveEdit(textRecalcEdit);
        }

        int c = obj.length;
        for (int i = 0; i < c; ++i) {
            if (obj[i].isComposite()) {
                CompositeObject object = (CompositeObject) obj[i];
                // For a composite, only its selected children are processed, or all of its
                // children when none are selected. Children are not passed through dolayout,
                // unlike top-level text objects.
                ShapeObject[] s = object.getSelectedObjects();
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
                    text.dolayout();
                    ViewChange.recalcTextBox(obj[i], eh, 1);
                }
            }
        }
        // A null sheetid skips the state event and the synchronisation, and is still passed to
        // fireUndoActionName.
        if (sheetid != null) {
            if (p != null) {
                p.fireStateChangeEvent(ShapeChangeEvent.getEvent(
                        p.getMediator().getView(), obj, true));
            }
            eh.getMediator().setNeedChangePanel(false);
            eh.getMediator().synchronizeState(obj);
        }
        if (undomuti != null) {
            undomuti.fireUndoActionName(sheetid);
            MainApp.getInstance().updateUndo((EUndoManager) undomuti);
        }
        return textRecalcEdit;
    }

}
