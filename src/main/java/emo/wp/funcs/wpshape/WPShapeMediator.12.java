package emo.wp.funcs.wpshape;

import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.table.model.TableElement;
import app.editor2.SelectionHandler;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import app.util.ErrorDialog;
import app.layout.BorderUtil;
import emo.wp.funcs.wpshape.LayoutAttrHelper;
import app.layout.PageContainerView;

import emo.commonkit.TextAttrUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.CommentEditor;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkRefresher;
import java.util.Comparator;

/**
 * 图形调停者
 */
public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator {


    /**
     * 将当前选中的文字转换为文本框
     */
    @Override
    public boolean text2TextBox() {
        // Turns the view's current selection into a text box that holds the selected content.
        // Returns true only when the shape has been added, filled and selected. Every refusal
        // returns false, and once the caret has been made visible, each exit hides it again.
        SimpleTextView txtView = getWord();
        if (txtView == null) return false;
        txtView.initActiveCompoundEdit();
        Document2 doc = txtView.getDocument();
        WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        SelectionHandler sh;
        long[] selInfo = txtView.getSelectionArray2();
        ((WPDocument) doc).setInstantsaveValid();
        // selInfo[0] must be 1. Entries 2 and 3 are the start and end offsets, with the end
        // exclusive.
        if (selInfo == null || selInfo[0] != 1) {
            return false;
        }
        //起始位置类型为5时不处理
        long start = selInfo[2];
        if (TextControl.getKind(start) == 5) {
            txtView.getCaret().refresh();
            return false;
        }
        long len = selInfo[3] - selInfo[2];
        /*1.如果没有选中任何文字则不处理*/
        if (len == 0) return false;
        long end = selInfo[3];
        //选区最后一个字符的位置
        long last = selInfo[3] - 1;
        String last1 = doc.getTextString(last, 1);
        //选区到达区域末尾时为true
        boolean needPara;
        // Selection types 2, 3, 4, 8 and 9, and ranges that wrap an LR, are refused below.
        int type = TableCellUtil.getSelectionType(txtView);

        /*2.选择区域选中表格,不处理*/
        if (LinkRangeUtil.hasWrapLRInRange(doc, start, len) || type == 2 || type == 8
                || type == 9 || type == 3 || type == 4) {
            return false;
        }

        /*3.不能转换为文本框时不处理*/
        if (!canText2Box(doc, start, len)) return false;

        /*4.处理选取到结尾段落时的情况*/
        if (start + len >= CommentEditor.getAreaEnd(doc, start)) {
            // The range reaches the end of its area, so its last character is left out of the box.
            // With the area ending at 15, a selection from 10 to 15 becomes length 4, ending at
            // 14. A one-character selection trims to zero and is refused.
            len = len - 1;
            if (len == 0) {
                return false;
            }
            needPara = true;
            end = last;
        } else {  /*5.处理表格开始位置上一段落再选中的情况*/
            TableElement table = TableUtils.findTableAt(end, doc);
            // When the selection ends exactly where a table starts and does not begin inside a
            // table, the character before the table is dropped in the same way. needPara stays
            // false here, so a trailing line break is later removed from the box.
            if (!TableUtils.hasTableAt(doc, start) && table != null && table.getStartOffset() == end) {
                len = len - 1;
                if (len == 0) {
                    return false;
                }
                end = last;
            }
            needPara = false;
        }
        /*6.包含批注、脚注或尾注时提示*/
        txtView.getCaret().setVisibleFlag(true);
        // Comments, footnotes or endnotes in the range raise prompt c21030, and answer 2 cancels.
        // The table prompt q21009 is asked only in this case, and any answer but 0 cancels.
        if (((CommentHandler) doc.getHandler(3)).hasComment(start, end) || TextUtils2.getFootNotes(doc, start, len).length > 0 || TextUtils2.getEndNotes(doc, start, len).length > 0) {
            if (ErrorDialog.showErrorKey("c21030") == 2) {
                txtView.getCaret().setVisibleFlag(false);
                return false;
            }
            /*7.包含表格且确定不对表格进行处理则不处理*/
            long endOffset = start + len;
            if ((TableUtils.intersectsTable(doc, start, endOffset) || TableUtils.hasTableInRange(doc, start, endOffset)) && ErrorDialog.showErrorKey("q21009") != 0) {
                sh = txtView.getCaret();
                sh.setVisibleFlag(false);
                return false;
            }
        }
        // Protected ranges are not converted. The range is reselected with insert mode off, and
        // sel1 and sel2 are read back from the view rather than reused from start and end.
        if (!SelectionOps.isProtected(txtView, start, end)) {
            sh = txtView.getCaret();
            sh.setInsertMode(false);
            sh.moveCaret(Math.min(start, end));
            sh.expandTo(Math.max(start, end), true);
            sh.setInsertMode(true);
            long sel1 = txtView.getSelectionStart();
            long sel2 = txtView.getSelectionEnd();
            // When textToTextFrame returns true, no shape is made here: the caret is hidden and
            // false is returned.
            if (!TextFrameUtil.textToTextFrame(txtView, sel1, sel2)) {
                /**
                 * 首先将选择区内容存入图形对象文字的控制中
                  */
                PageContainerView pageBean = BorderUtil.findContainerAt(txtView, sel2, false);
                // Without a page container at sel2, nothing is inserted and false is returned.
                if (pageBean != null) {
                    // View events stay stopped until the box is finished and selected. They are
                    // restarted just before returning true.
                    txtView.stopViewEvent();
                    //当前页索引
                    long offset = pageBean.getStartOffset(doc);
                    int index = doc.getPM2().locate(offset, false);
                    // Paragraph and leaf attributes are read before the shape is added or any text
                    // is pasted, while sel1 and sel2 still point at the selected text.
                    ESimpleAttributeSet paFirstAttr = new ESimpleAttributeSet(doc.getParagraph(sel1).getAttributes(), doc);//第一个段落属性
                    ESimpleAttributeSet paLastAttr = new ESimpleAttributeSet(doc.getParagraph(sel2 - 1).getAttributes(), doc);//最后一个段落属性
                    // Cloned so the edits below change only this copy, which is then applied to
                    // the last character of the box.
                    ESimpleAttributeSet leafAttr = (ESimpleAttributeSet) new ESimpleAttributeSet(doc.getLeaf(sel2 - 1).getAttributes(), doc).clone();
                    // The paste-link initialized flag stays true across the copy and the paste,
                    // and is cleared once the paste is done.
                    PasteLinkFlags.setInitialized(true);
                    deSelectAll();
                    ShapeObject shapeObj = getSolidObject(7);
                    ClipItem item = WPClipManager.instance.copyClipItem(txtView, null);
                    txtView.getCaret().refresh();
                    /**
                     * 重设shapeobj 
                     */
                    int pIndex = index;
                    // The page index becomes that page's start offset and is released straight
                    // away.
                    long insPosition = doc.getPM2().toPageOffset(pIndex);
                    doc.getPM2().releaseIndex(pIndex);
                    insPosition = WPShapeUtil.adjustOffset(doc, insPosition);
                    // Steps the anchor back until it lies before the end of the area holding
                    // start. An anchor at 122 in an area ending at 120 becomes 119.
                    while (insPosition >= doc.getAreaEndOffset(start)) {
                        insPosition--;
                    }
                    TextObject textObject = (TextObject) shapeObj.getDataByPointer();
                    //获得节的文字排列方向
                    int dir = styleManager.getTextDirection(doc.getSection(start));
                    // Direction 1 or 3 places a 192 by 192 box at x -192. Direction 0 or 4
                    // rebuilds the text attributes, lays out, and uses 168 by 168 at the origin.
                    // Any other value puts a 192 by 192 box at the bottom of the page container,
                    // so a height of 800 gives y 608.
                    if (dir == 1 || dir == 3) {
                        shapeObj.setSize(192, 192);
                        shapeObj.setXY(-192, 0);
                    }
                    else if (dir == 0 || dir == 4) {
                        shapeObj.setTextAttLib(TextAttrUtil.mergeShareAttLib(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib(), false));
                        shapeObj.setTextAttLib(TextAttrUtil.buildTextAttLib(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib(), true));
                        textObject.dolayout();
                        shapeObj.setXY(0f, 0f);
                        shapeObj.setSize(168, 168);
                    } else {
                        float h = pageBean.getHeight();
                        shapeObj.setSize(192, 192);
                        shapeObj.setXY(0, h - 192);
                    }

                    shapeObj.setApplicationType(1);
                    shapeObj.setLayoutType((byte) 0);
                    WPShapeModel model = (WPShapeModel) getModel();
                    // Adding the shape yields an undo edit, which is posted at once. The link
                    // group gets its own edit after the paste.
                    UndoEdit2 undo = model.addObjectToModel(shapeObj, insPosition, false);
                    shapeObj.setCoordinateState((byte) 1);
                    doc.fireUndoableEditUpdate(undo);
                    // 开始编辑
                    view.beginEdit(shapeObj);
                    /**
                     * 关闭修订模式
                     */
                    boolean isTrackRevisions = doc.isTrackRevisions();
                    // Revision tracking is switched off so that the paste and the attribute
                    // changes below are not recorded as revisions. The saved value is put back
                    // once the leaf attributes are set.
                    if (isTrackRevisions) {
                        doc.setTrackRevisions(false);
                    }

                    long textBoxAreaStart = textObject.getRange().getStartOffset(doc);
                    // The finally block clears the pasting flag even if the paste throws. The clip
                    // item is disposed only after pasteItem returns.
                    try {
                        WPClipManager.instance.pasting = true;
                        WPClipManager.instance.pasteItem(txtView, item, new long[]{textBoxAreaStart, textBoxAreaStart});
                        if (item != null) {
                            item.dispose();
                        }
                    } finally {
                        WPClipManager.instance.pasting = false;
                    }
                    PasteLinkFlags.setInitialized(false);
                    doc.fireUndoableEditUpdate(PasteLinkUtils.createGroupLinkEdit(new ShapeObject[]{shapeObj}));
                    if (!needPara) {	//用户没有选取到结尾,原文字末尾删除\n
                        if (last1 != null && last1.endsWith("\n")) {
                            // A one-character selection whose box starts in an LR paragraph keeps
                            // its line break.
                            if (sel2 - sel1 == 1 && LinkRangeUtil.isLRPara(doc, textBoxAreaStart)) {
                                //do nothing
                            } else {
                                PasteLinkRefresher.setVerbose(true);
                                // The pasted text starts at textBoxAreaStart, so its last
                                // character sits at textBoxAreaStart + len - 1. A box starting at
                                // 500 with len 4 gives 503. That character is removed only when it
                                // is not in an LR paragraph.
                                long lastTextOffset = textBoxAreaStart + len - 1;
                                if (!LinkRangeUtil.isLRPara(doc, lastTextOffset)) {
                                    txtView.remove(lastTextOffset, 1);
                                }
                                PasteLinkRefresher.setVerbose(false);
                            }
                        }
                    }
                    //恢复文本框外段落属性
                    if (styleManager.getParaSpecialType(paFirstAttr) != -48
                            && styleManager.getParaSpecialType(paFirstAttr) != 1) {
                        // Paragraph types -48 and 1 are left as pasted. Any other type gets the
                        // first paragraph's attributes back at the box start.
                        doc.setParagraphAttributes(textBoxAreaStart, 1, paFirstAttr);
                    }
                    if (styleManager.getParaSpecialType(paLastAttr) != -48
                            && styleManager.getParaSpecialType(paLastAttr) != 1) {
                        // The last paragraph's attributes go to the character just before the
                        // box's area end.
                        doc.setParagraphAttributes(doc.getAreaEndOffset(textBoxAreaStart) - 1, 1, paLastAttr);
                    }
                    // The last selected character's leaf attributes are reused for the box's final
                    // character. Autoshape, field, revision, link, target, pinyin, bold, circled,
                    // united, comment and note properties are reset first so they do not carry
                    // into the box.
                    styleManager.setAutoshape(leafAttr, -1);
                    styleManager.setFieldHidden(leafAttr, false);
                    styleManager.setIsField(leafAttr, false);
                    styleManager.setRevision(leafAttr, null);
                    styleManager.setHyperLink(leafAttr, null);
                    styleManager.setTarget(leafAttr, 0);
                    styleManager.setPinYin(leafAttr, null);
                    styleManager.setBold(leafAttr, false);
                    //将文本框内文字加圈属性去掉
                    if (styleManager.getCircledCharStyle(leafAttr) > 0) {
                        leafAttr.removeAttribute(-282);
                        leafAttr.removeAttribute(-292);
                    }
                    //把文本框中的合并字符去掉
                    if (styleManager.isUnitedChar(leafAttr)) {
                        leafAttr.removeAttribute(-277);
                        leafAttr.removeAttribute(111);
                        leafAttr.removeAttribute(110);
                        leafAttr.removeAttribute(-276);
                    }
                    //将插入进来的批注标记去掉
                    if (styleManager.isCommentHidden(leafAttr)) {
                        leafAttr.removeAttribute(-141);
                    }
                    //将内容中存在的脚注，尾注和相关下标去掉
                    if (styleManager.getNoteType(leafAttr) > 0 || styleManager.getNoteTextType(leafAttr) > 0) {
                        styleManager.setNoteTextType(leafAttr, 0);
                        styleManager.setNoteType(leafAttr, 0);
                        styleManager.setScriptType(leafAttr, 0);
                    }
                    styleManager.setTextAdjustWidth(leafAttr, (short) 0);
                    LayoutAttrHelper.getInstance().applyTo(leafAttr, doc);
                    doc.setLeafAttributes(textObject.getRange().getEndOffset(doc) - 1, 1, leafAttr);
                    doc.setTrackRevisions(isTrackRevisions);
                    // Layout is redone after the attribute changes so the text boxes can be
                    // recalculated and resized from the shape's position and size at the view's
                    // zoom.
                    textObject.dolayout();
                    ShapeHandleUtil.recalcTextBoxes(shapeObj, view);
                    textObject.resetSize((int) shapeObj.getX(), (int) shapeObj.getY(), (int) shapeObj.getWidth(), (int) shapeObj.getHeight(), txtView.getZoom());
                    select(shapeObj, true);
                    synchronizeState(new ShapeObject[]{shapeObj});
                    ShapeChangeEvent changeEvent = ShapeChangeEvent.getEvent(view, shapeObj);
                    fireStateChangeEvent(changeEvent);
                    // Posted under the name 插入文本框, meaning "insert text box".
                    txtView.fireUndoableEditUpdate("插入文本框");
                    txtView.startViewEvent();
                    txtView.getCaret().setVisibleFlag(false);
                    CommentEditor.refreshEditor(txtView);
                    return true;
                }
            }
            sh = txtView.getCaret();
            sh.setVisibleFlag(false);
        }
        return false;
    }

    /**
     * 将指定范围内的文字转换为文本框
     *
     * @param word  文本视图
     * @param start 起始位置
     * @param end   结束位置
     * @return 是否已转换为文本框
     */
    public boolean text2TextBox(SimpleTextView word, long start, long end) {
        // Converts the range from start to end in the given view into a text box, with the same
        // steps and results as text2TextBox(). A null view, an empty range or a start of kind 5
        // returns false.
        if (word == null) return false;
        if (start == end) return false;
        if (TextControl.getKind(start) == 5) {
            word.getCaret().refresh();
            return false;
        }
        word.initActiveCompoundEdit();
        Document2 doc = word.getDocument();
        WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        SelectionHandler sh;
        ((WPDocument) doc).setInstantsaveValid();
        // end is exclusive: start 10 and end 15 give len 5 and last 14.
        long len = end - start;
        //选区最后一个字符的位置
        long last = end - 1;
        String last1 = doc.getTextString(last, 1);
        //选区到达区域末尾时为true
        boolean needPara;
        int type = TableCellUtil.getSelectionType(word);

        /*2.选择区域选中表格,不处理*/
        if (LinkRangeUtil.hasWrapLRInRange(doc, start, len) || type == 2 || type == 8
                || type == 9 || type == 3 || type == 4) {
            return false;
        }

        /*3.不能转换为文本框时不处理*/
        if (!canText2Box(doc, start, len)) return false;

        /*4.处理选取到结尾段落时的情况*/
        if (start + len >= CommentEditor.getAreaEnd(doc, start)) {
            // Same trimming as above: reaching the area end drops the last character, and a
            // one-character range is refused.
            len = len - 1;
            if (len == 0) {
                return false;
            }
            needPara = true;
            end = last;
        } else {  /*5.处理表格开始位置上一段落再选中的情况*/
            TableElement table = TableUtils.findTableAt(end, doc);
            // A range ending exactly at a table start, and not starting in a table, drops its last
            // character as well.
            if (!TableUtils.hasTableAt(doc, start) && table != null && table.getStartOffset() == end) {
                len = len - 1;
                if (len == 0) {
                    return false;
                }
                end = last;
            }
            needPara = false;
        }
        /*6.包含批注、脚注或尾注时提示*/
        word.getCaret().setVisibleFlag(true);
        if (((CommentHandler) doc.getHandler(3)).hasComment(start, end) || TextUtils2.getFootNotes(doc, start, len).length > 0 || TextUtils2.getEndNotes(doc, start, len).length > 0) {
            if (ErrorDialog.showErrorKey("c21030") == 2) {
                word.getCaret().setVisibleFlag(false);
                return false;
            }
            /*7.包含表格且确定不对表格进行处理则不处理*/
            long endOffset = start + len;
            if ((TableUtils.intersectsTable(doc, start, endOffset) || TableUtils.hasTableInRange(doc, start, endOffset)) && ErrorDialog.showErrorKey("q21009") != 0) {
                sh = word.getCaret();
                sh.setVisibleFlag(false);
                return false;
            }
        }
        // Protected ranges are left alone. The range is reselected, and the view's own bounds are
        // used from here on.
        if (!SelectionOps.isProtected(word, start, end)) {
            sh = word.getCaret();
            sh.setInsertMode(false);
            sh.moveCaret(Math.min(start, end));
            sh.expandTo(Math.max(start, end), true);
            sh.setInsertMode(true);
            long sel1 = word.getSelectionStart();
            long sel2 = word.getSelectionEnd();
            if (!TextFrameUtil.textToTextFrame(word, sel1, sel2)) {
                /**
                 * 首先将选择区内容存入图形对象文字的控制中
                 */
                PageContainerView pageBean = BorderUtil.findContainerAt(word, sel2, false);
                if (pageBean != null) {
                    word.stopViewEvent();
                    //当前页索引
                    long offset = pageBean.getStartOffset(doc);
                    int index = doc.getPM2().locate(offset, false);
                    ESimpleAttributeSet paFirstAttr = new ESimpleAttributeSet(doc.getParagraph(sel1).getAttributes(), doc);//第一个段落属性
                    ESimpleAttributeSet paLastAttr = new ESimpleAttributeSet(doc.getParagraph(sel2 - 1).getAttributes(), doc);//最后一个段落属性
                    ESimpleAttributeSet leafAttr = (ESimpleAttributeSet) new ESimpleAttributeSet(doc.getLeaf(sel2 - 1).getAttributes(), doc).clone();
                    PasteLinkFlags.setInitialized(true);
                    deSelectAll();
                    ShapeObject shapeObj = getSolidObject(7);
                    ClipItem item = WPClipManager.instance.copyClipItem(word, null);
                    word.getCaret().refresh();
                    /**
                     * 重设shapeobj
                     */
                    int pIndex = index;
                    long insPosition = doc.getPM2().toPageOffset(pIndex);
                    doc.getPM2().releaseIndex(pIndex);
                    insPosition = WPShapeUtil.adjustOffset(doc, insPosition);
                    // Keeps the anchor before the end of the area holding start, for example 122
                    // becomes 119 when the area ends at 120.
                    while (insPosition >= doc.getAreaEndOffset(start)) {
                        insPosition--;
                    }
                    TextObject textObject = (TextObject) shapeObj.getDataByPointer();
                    //获得节的文字排列方向
                    int dir = styleManager.getTextDirection(doc.getSection(start));
                    if (dir == 1 || dir == 3) {
                        shapeObj.setSize(192, 192);
                        shapeObj.setXY(-192, 0);
                    }
                    else if (dir == 0 || dir == 4) {
                        shapeObj.setTextAttLib(TextAttrUtil.mergeShareAttLib(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib(), false));
                        shapeObj.setTextAttLib(TextAttrUtil.buildTextAttLib(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib(), true));
                        textObject.dolayout();
                        shapeObj.setXY(0f, 0f);
                        shapeObj.setSize(168, 168);
                    } else {
                        float h = pageBean.getHeight();
                        shapeObj.setSize(192, 192);
                        shapeObj.setXY(0, h - 192);
                    }

                    shapeObj.setApplicationType(1);
                    shapeObj.setLayoutType((byte) 0);
                    WPShapeModel model = (WPShapeModel) getModel();
                    UndoEdit2 undo = model.addObjectToModel(shapeObj, insPosition, false);
                    shapeObj.setCoordinateState((byte) 1);
                    doc.fireUndoableEditUpdate(undo);
                    // 开始编辑
                    view.beginEdit(shapeObj);
                    /**
                     * 关闭修订模式
                     */
                    boolean isTrackRevisions = doc.isTrackRevisions();
                    // Revisions stay off during the paste and the attribute edits, and the saved
                    // value is restored afterwards.
                    if (isTrackRevisions) {
                        doc.setTrackRevisions(false);
                    }

                    long textBoxAreaStart = textObject.getRange().getStartOffset(doc);
                    try {
                        WPClipManager.instance.pasting = true;
                        WPClipManager.instance.pasteItem(word, item, new long[]{textBoxAreaStart, textBoxAreaStart});
                        if (item != null) {
                            item.dispose();
                        }
                    } finally {
                        WPClipManager.instance.pasting = false;
                    }
                    PasteLinkFlags.setInitialized(false);
                    doc.fireUndoableEditUpdate(PasteLinkUtils.createGroupLinkEdit(new ShapeObject[]{shapeObj}));
                    if (!needPara) {	//用户没有选取到结尾,原文字末尾删除\n
                        if (last1 != null && last1.endsWith("\n")) {
                            if (sel2 - sel1 == 1 && LinkRangeUtil.isLRPara(doc, textBoxAreaStart)) {
                                //do nothing
                            } else {
                                PasteLinkRefresher.setVerbose(true);
                                // Same offset rule: a box starting at 500 with len 4 removes
                                // offset 503.
                                long lastTextOffset = textBoxAreaStart + len - 1;
                                if (!LinkRangeUtil.isLRPara(doc, lastTextOffset)) {
                                    word.remove(lastTextOffset, 1);
                                }
                                PasteLinkRefresher.setVerbose(false);
                            }
                        }
                    }
                    //恢复文本框外段落属性
                    if (styleManager.getParaSpecialType(paFirstAttr) != -48
                            && styleManager.getParaSpecialType(paFirstAttr) != 1) {
                        doc.setParagraphAttributes(textBoxAreaStart, 1, paFirstAttr);
                    }
                    if (styleManager.getParaSpecialType(paLastAttr) != -48
                            && styleManager.getParaSpecialType(paLastAttr) != 1) {
                        doc.setParagraphAttributes(doc.getAreaEndOffset(textBoxAreaStart) - 1, 1, paLastAttr);
                    }
                    styleManager.setAutoshape(leafAttr, -1);
                    styleManager.setFieldHidden(leafAttr, false);
                    styleManager.setRevision(leafAttr, null);
                    styleManager.setHyperLink(leafAttr, null);
                    styleManager.setTarget(leafAttr, 0);
                    styleManager.setPinYin(leafAttr, null);
                    styleManager.setBold(leafAttr, false);
                    //将文本框内文字加圈属性去掉
                    if (styleManager.getCircledCharStyle(leafAttr) > 0) {
                        leafAttr.removeAttribute(-282);
                        leafAttr.removeAttribute(-292);
                    }
                    //把文本框中的合并字符去掉
                    if (styleManager.isUnitedChar(leafAttr)) {
                        leafAttr.removeAttribute(-277);
                        leafAttr.removeAttribute(111);
                        leafAttr.removeAttribute(110);
                        leafAttr.removeAttribute(-276);
                    }
                    //将插入进来的批注标记去掉
                    if (styleManager.isCommentHidden(leafAttr)) {
                        leafAttr.removeAttribute(-141);
                    }
                    //将内容中存在的脚注，尾注和相关下标去掉
                    if (styleManager.getNoteType(leafAttr) > 0 || styleManager.getNoteTextType(leafAttr) > 0) {
                        styleManager.setNoteTextType(leafAttr, 0);
                        styleManager.setNoteType(leafAttr, 0);
                        styleManager.setScriptType(leafAttr, 0);
                    }
                    styleManager.setTextAdjustWidth(leafAttr, (short) 0);
                    LayoutAttrHelper.getInstance().applyTo(leafAttr, doc);
                    doc.setLeafAttributes(textObject.getRange().getEndOffset(doc) - 1, 1, leafAttr);
                    doc.setTrackRevisions(isTrackRevisions);
                    textObject.dolayout();
                    ShapeHandleUtil.recalcTextBoxes(shapeObj, view);
                    textObject.resetSize((int) shapeObj.getX(), (int) shapeObj.getY(), (int) shapeObj.getWidth(), (int) shapeObj.getHeight(), word.getZoom());
                    select(shapeObj, true);
                    synchronizeState(new ShapeObject[]{shapeObj});
                    ShapeChangeEvent changeEvent = ShapeChangeEvent.getEvent(view, shapeObj);
                    fireStateChangeEvent(changeEvent);
                    word.fireUndoableEditUpdate("插入文本框");
                    word.startViewEvent();
                    word.getCaret().setVisibleFlag(false);
                    CommentEditor.refreshEditor(word);
                    return true;
                }
            }
            sh = word.getCaret();
            sh.setVisibleFlag(false);
        }
        return false;
    }

    /**
     * Shapes on a canvas ungroup through the parent mediator. Otherwise the WP model does the
     * ungrouping.
     */
    @Override
    protected UndoEdit2 ungroup(ObjectManager model, ShapeObject shapeObject, int op, ShapeObject[] resultIds) {
        if (getCurrentCanvas() != null) {
            return super.ungroup(model, shapeObject, op, resultIds);
        }
        return ((WPShapeModel) model).ungroup(model, shapeObject, op, resultIds);
    }
}
