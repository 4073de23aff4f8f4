package emo.pg.ptext;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import app.editor2.EditorActions;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.util.AwManager;
import emo.simpletext.model.ElementUtil;
import app.ui.labels2.MenuLabels;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.event.ActionEvent;

import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.info.SheetOptions;
import emo.graphics.function.GraphicsMediator;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.MainApp;
import emo.pg.dialog.SlideTextSearcher;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.pastelink.PGPaste;
import emo.pg.undo.InsertSectionEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.pg.undo.TextFocusUndo;
import emo.pg.view.PresentationMediator;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.TextObject;
import emo.wp.control.CommentEditor;
import emo.wp.control.SelectionOps;
import emo.wp.control.WPCaretHandler;
import emo.wp.control.TextStyleControl;
import emo.simpletext.control.KeyActionHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import emo.wp.funcs.autotext.AutoTextHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.model.undo.SectionAttrUndo;
import emo.wp.pastelink.PasteLinkHandler;
import emo.wp.pastelink.PasteLinkRefresher;

import java.util.Vector;

public final class PAction extends KeyActionHandler {
    public PAction(int index_in, int argStart_in) {
        super(index_in, argStart_in);
    }

    public PAction(int index_in, int argStart_in, SimpleTextView view) {
        super(index_in, argStart_in, view);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PgTextUtils.skipMasterCheck = true;
        super.actionPerformed(e);
        PgTextUtils.skipMasterCheck = false;
    }

    @Override
    protected void altShiftAction(ActionEvent e, SimpleTextView control) {
        Document2 doc = control.getDocument();
        Presentation p;
        switch (this.index) {
            case 49:
                p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
                PModelUtil.altShiftA(p);
                break;
            case 57:
                p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
                PModelUtil.altShiftA(p);
                break;
            case 65:
                p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
                PModelUtil.altShiftA(p);
                break;
            case 61:
                p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
                PModelUtil.altShiftAdd(p, 1);
                break;
            case 107:
                p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
                PModelUtil.altShiftAdd(p, 1);
                break;
            case 109:
                p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
                PModelUtil.altShiftAdd(p, 0);
                break;
            case 45:
                p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
                PModelUtil.altShiftAdd(p, 0);
                break;
            case 37:
                control.getActionManager().barPromote(control);
                break;
            case 39:
                control.getActionManager().barDeomote(control);
                break;
            default:
                super.altShiftAction(e, control);
        }
    }

    @Override
    protected void popupMenu(SimpleTextView control) {
        long pos = control.getSelectionStart();
        try {
            Rectangle r = control.getUI().getCaretRect(pos, false);
            if (r != null) {
                int x = r.x;
                int y = r.y;
                Rectangle rect = control.getVisibleRect();
                int vy = rect.y;
                int vx = rect.x;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void singleKeyAction(ActionEvent e, SimpleTextView control) {

        Document2 doc = control.getDocument();
        Presentation p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
        int oldType;
        switch (this.index) {
            case 61:
                control.stopViewEvent();
                long spos = control.getSelectionStart();
                long epos = control.getSelectionEnd();
                if (doc.getContentType() == 8) {
                    if (spos < doc.getParagraph(0L).getEndOffset(doc)) {
                        return;
                    }
                    control.initActiveCompoundEdit();
                    PModelUtil2.promoteDemoteOutline(doc, spos, epos, 1, false);
                    control.startViewEvent();
                    control.fireUndoableEditUpdate("降级");
                    control.select(spos, epos);
                    return;
                }
                if (TableCellUtil.isInTable(doc, spos)) {
                    long[] array = ((WPCaretHandler) control.getCaret()).getSelectedOffsets();
                    processPGTab(spos, control, array);
                    break;
                } else {
                    boolean runTab = false;
                    runTab = tabChangeLevel(doc, spos, epos);
                    control.initActiveCompoundEdit();
                    if (runTab) {
                        PModelUtil2.promoteDemoteText(doc, spos, epos, 1, false);
                        control.fireUndoableEditUpdate("降级");
                    } else {
                        SelectionOps.insertText("\t", control, true, true);
                        control.fireUndoableEditUpdate("插入制表符");
                    }
                    control.startViewEvent();
                }
                break;
            case 4:
                backSpace(control, p);
                break;
            case 66:
                enter(control, p);
                break;
            case 67:
                control.getActionManager().delete(control, control.getSelectionArray(), true);
                break;
            case 124:
                if (SheetOptions.isShowRuler()) {
                    PGPaste.getPGPaste().paste(p, -1, -1, -1);
                } else {
                    PUtilities.setInsertKeyState(p, !p.getPresentationView().getOutlinePane().isOverwrite());
                }
                break;
            case 92:
                oldType = doc.getContentType();
                if (oldType == 8) {
                    SelectionHandler caret = control.getCaret();
                    long pos = control.getSelectionStart();
                    int idx = PgTextUtils.getOutlineIndex(doc, pos);
                    if (idx == 0) {
                        break;
                    }
                    long[] range = new long[2];
                    PgTextUtils.getSectionBounds(doc, idx - 1, range);
                    caret.selectAt(range[0], false);
                    break;
                }
                if (oldType != 11) {
                    PresentationView presentationView = p.getPresentationView();
                    if (presentationView.getCurrentFocusView() == 5) {
                        if (presentationView.getPresentation().getCurMainMasterIndex() > 0) {
                            presentationView.getPresentation().fireModelChanged(new ModelEvent(presentationView.getPresentation(), 110));
                        }
                        break;
                    }

                    int curIndex = p.getCurrentSlideIndex();
                    if (curIndex > 0) {
                        p.getMediator().deSelectAll();
                        PUtilities.changeSlideNo(p, curIndex - 1);
                    }
                    break;
                }
                super.singleKeyAction(e, control);
                break;
            case 93:
                oldType = doc.getContentType();
                if (oldType == 8) {
                    SelectionHandler cara = control.getCaret();
                    long poss = control.getSelectionStart();
                    int idxx = PgTextUtils.getOutlineIndex(doc, poss);
                    if (idxx == PgTextUtils.countTopLevelParagraphs(doc) - 1) {
                        break;
                    }
                    long[] rangee = new long[2];
                    PgTextUtils.getSectionBounds(doc, idxx + 1, rangee);
                    cara.selectAt(rangee[0], false);
                    break;
                }
                if (oldType != 11) {
                    PresentationView presentationView = p.getPresentationView();
                    if (presentationView.getCurrentFocusView() == 5) {
                        if (presentationView.getPresentation().getCurMainMasterIndex() < presentationView.getPresentation().getMainMasterCount() - 1) {
                            presentationView.getPresentation().fireModelChanged(new ModelEvent(presentationView.getPresentation(), 110));
                        }
                        break;
                    }

                    int curIndex = p.getCurrentSlideIndex();
                    if (curIndex < p.getSlideCount() - 1) {
                        p.getMediator().deSelectAll();
                        PUtilities.changeSlideNo(p, curIndex + 1);
                    }
                    break;
                }
                super.singleKeyAction(e, control);
                break;
            case 132:
                oldType = doc.getContentType();
                EditorController mediator = PGRenderUtils.getPresentationFromSheet(doc).getMediator();
                int _state = 1023;
                control.getActionManager().actionBegin(control, _state);
                if (oldType == 10 || oldType == 14) {
                    mediator.escAction();
                }
                break;
            case 111:
                oldType = doc.getContentType();
                EditorController med = PGRenderUtils.getPresentationFromSheet(doc).getMediator();
                _state = 1023;
                control.getActionManager().actionBegin(control, _state);
                TextStyleControl.setAttributeSets(null);
                if (oldType == 10 || oldType == 14) {
                    if (TableUtils.hasTables(doc) && TableCellUtil.isTableObject(control.getMouseManager().getTouchState().getHitInfo().getObject())) {
                        TableCellUtil.exitTableEdit(control);
                    }
                    med.escAction();
                    MainApp mainApp = MainApp.getInstance();
                    if (mainApp.getMainControl().formulaBar != null && mainApp.getMainControl().formulaBar.isVisible()) {
                        mainApp.getMainControl().formulaBar.setAddress("");
                        mainApp.getMainControl().formulaBar.setFormula("");
                    }
                } else {
                    med.resetCursor();
                }
                break;
            case 525:
                popupMenu(control);
                break;
            default:
                super.singleKeyAction(e, control);
        }

    }

    private void backSpace(SimpleTextView control, Presentation presentation) {
        Document2 document = control.getDocument();
        control.getInputAttrManager().save();
        control.stopViewEvent();
        if (CommentEditor.imeComposing) {
            control.getUndoManager().compoundUndo(1);
            control.getInputAttrManager().restore();
            control.getInputAttrManager().clearState();
            CommentEditor.imeComposing = false;
            return;
        }
        long[] selectionArray = control.getSelectionArray();
        long focus = control.getCaret().getFocusOffset();
        long anchor = control.getCaret().getAnchorOffset();
        long min = Math.min(focus, anchor);
        long max = Math.max(focus, anchor);
        PresentationMediator mediator = presentation.getMediator();
        if (document.getContentType() == 14) {
            ShapeObject editObject = mediator.getView().getEditObject();
            if (editObject.getObjectType() == 23) {
                long initCaretPosition = ((TextObject) editObject.getDataByPointer()).getInitCaretPosition();
                if (min == max && min <= initCaretPosition) {
                    return;
                }
            }
        }
        long start = TextControl.adjustOffset(control, min, min);
        long end = TextControl.adjustOffset(control, start, max);
        if (selectionArray == null) {
            Element2 paragraph = document.getParagraph(start);
            if (start == paragraph.getStartOffset(document)) {
                STAttrStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
                if (styleManager.getBNIndex(paragraph.getAttributes()) >= 0
                        && !styleManager.isHideBulletNumber(paragraph.getAttributes())) {
                    control.fireActiveCompoundEdit(TextFocusUndo.getInstance(control));
                    ListHandler.removeListNode(document, start, end);
                    control.fireUndoableEditUpdate(MenuLabels.autoFormat);
                    presentation.getMediator().setPaintSuspended(true);
                    control.startViewEvent();
                    presentation.getMediator().setPaintSuspended(false);
                    control.getInputAttrManager().restore();
                    control.fireStatusEvent();
                    return;
                }
            }
            if (start == document.getAreaStartOffset(start)) {
                control.getInputAttrManager().restore();
                return;
            }
            long previous = start - 1L;
            if (control.checkRemove(previous, 1L) == 1) {
                if (FUtilities.hasField(control.getDocument(), start)) {
                    Field outsideField = ((FieldHandler) document.getHandler(4)).getOutsideField(previous);
                    if (outsideField != null) {
                        control.getCaret().moveCaret(outsideField.getStartOffset(document));
                        control.getCaret().jumpTo(outsideField.getEndOffset(document));
                    }
                }
                control.getInputAttrManager().restore();
                return;
            }
            if (((WPStyleManager) document.getAttributeStyleManager()).isCommentHidden(document.getLeaf(previous).getAttributes())) {
                control.startViewEvent();
                long leafStartOffset = document.getLeafStartOffset(previous);
                long leafEndOffset = document.getLeafEndOffset(previous);
                ShapeObject[] wordComments = ((CommentHandler) document.getHandler(3))
                        .getWordComments(leafStartOffset, leafEndOffset);
                boolean emptyComment = false;
                if (wordComments != null) {
                    if (control.getComponentType() == 10
                            && leafStartOffset == document.getSection(leafStartOffset).getStartOffset(document)) {
                        control.getInputAttrManager().restore();
                        return;
                    }
                    for (int i = 0; i < wordComments.length; i++) {
                        ShapeObject comment = wordComments[i];
                        long position = document.getPosition(comment.getWpCommentStart());
                        if (position + 1L == document.getPosition(comment.getWpCommentEnd())
                                && document.getChar(position) == '\u0007') {
                            emptyComment = true;
                        }
                    }
                }
                if (emptyComment) {
                    if ((control.getComponentType() != 8
                            || leafStartOffset != document.getSection(leafStartOffset).getStartOffset(document))
                            && (control.getComponentType() != 14
                            || leafStartOffset != document.getAreaStartOffset(leafStartOffset))) {
                        control.getCaret().moveCaret(leafStartOffset - 1L);
                    }
                    control.getCaret().jumpTo(leafEndOffset + 1L);
                    control.getInputAttrManager().restore();
                    control.getInputAttrManager().clearState();
                    control.fireStatusEvent();
                    return;
                }
                if (wordComments != null && wordComments.length > 0
                        && leafStartOffset != document.getAreaStartOffset(start)) {
                    start = document.getLeafStartOffset(previous);
                }
            }
            long before = start - 1L;
            AttributeSet2 attributes = document.getLeaf(before).getAttributes();
            STAttrStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
            if (styleManager.isUnitedChar(attributes)
                    || styleManager.getCircledCharStyle(attributes) > 0) {
                control.getCaret().moveCaret(document.getLeafStartOffset(before));
                control.getCaret().jumpTo(document.getLeafEndOffset(before));
                return;
            }
            if (styleManager.getPinYin(attributes) != null) {
                control.getCaret().moveCaret(document.getLeafStartOffset(before));
                control.getCaret().jumpTo(document.getLeafEndOffset(before));
                return;
            }
            long caretOffset = control.getCaret().getFocusOffset();
            long hyperlinkStart;
            long hyperlinkEnd;
            if (caretOffset > document.getAreaStartOffset(caretOffset)) {
                long linkOffset = caretOffset - 1L;
                hyperlinkStart = PUtilities.getHyperlinkstart(control, linkOffset);
                hyperlinkEnd = PUtilities.getHyperlinkend(control, linkOffset);
            } else {
                hyperlinkEnd = -1L;
                hyperlinkStart = -1L;
            }
            if (hyperlinkStart != -1L && hyperlinkEnd != -1L && caretOffset == hyperlinkEnd) {
                control.initActiveCompoundEdit();
                control.stopViewEvent();
                WPStyleManager linkStyleManager = (WPStyleManager) document.getAttributeStyleManager();
                ESimpleAttributeSet set = new ESimpleAttributeSet();
                linkStyleManager.setHyperLink(set, null);
                linkStyleManager.setClickActionInfo(set, null);
                linkStyleManager.setMoveActionInfo(set, null);
                document.setLeafAttributes(hyperlinkStart, hyperlinkEnd - hyperlinkStart, set);
                control.startViewEvent();
                control.getInputAttrManager().restore();
                control.getInputAttrManager().clearState();
                control.fireUndoableEditUpdate("删除超链接");
                return;
            }
            Table table = TableUtils.findTableAt(start, document);
            if (table != null) {
                if (TableUtils.isMergedAt(table, start, document)) {
                    AwManager.showErrorKey("w10069");
                    return;
                }
                if (TableUtils.isCellStartAt(table, start, document)) {
                    return;
                }
            } else if (TableUtils.isTableBoundary(document, before)) {
                return;
            }
            Element2 leaf = document.getLeaf(before);
            int nodeType = styleManager.getNodeType(leaf);
            if (nodeType > 0) {
                if (nodeType == 10006) {
                    long earlier = before - 1L;
                    leaf = document.getLeaf(earlier);
                    nodeType = styleManager.getNodeType(leaf);
                    if (nodeType == 10001) {
                        control.getInputAttrManager().restore();
                        control.select(earlier, before + 1L);
                        return;
                    }
                    start = before;
                }
                if (leaf != null && nodeType == 10001) {
                    long position = document.getPosition(styleManager.getEndPosition(leaf));
                    control.getInputAttrManager().restore();
                    control.select(start - 1L, position);
                    return;
                }
            }
            control.fireActiveCompoundEdit(TextFocusUndo.getInstance(control));
            long caretTarget = start - 1L;
            if (control.getComponentType() == 8) {
                Element2 section = document.getSection(caretTarget);
                Element2 targetParagraph = document.getParagraph(caretTarget);
                if (start == section.getEndOffset(document) && styleManager.getParaLevel(targetParagraph) > 0
                        && caretTarget == targetParagraph.getStartOffset(document)
                        && caretTarget > section.getStartOffset(document)) {
                    start = caretTarget;
                }
            }
            control.remove(start - 1L, 1L, true, false, false);
            presentation.getMediator().setPaintSuspended(true);
            control.startViewEvent();
            presentation.getMediator().setPaintSuspended(false);
            SelectionHandler caret = control.getCaret();
            long lineStart = ElementUtil.getViewLineStart(control, caretTarget);
            caret.setRepaint(true); // true suspends the caret's repaint until the selection is set
            if (caretTarget == lineStart) {
                caret.selectAt(caretTarget, false);
            } else {
                caret.selectAt(caretTarget, true);
            }
            caret.setRepaint(false);
            TextObjectEditor textObject = control.getTextObject();
            if (textObject != null) {
                ShapeObject solidObject = textObject.getSolidObject();
                if (solidObject != null && presentation != null) {
                    Vector<ShapeObject> vector = new Vector<>();
                    vector.add(solidObject);
                    mediator.removeParagraphAnimations(presentation.getSlide(), vector);
                }
            }
            control.fireUndoableEditUpdate(MenuLabels.clear);
            control.getInputAttrManager().restore();
        } else {
            if (control.getComponentType() == 8) {
                Element2 section = document.getSection(start);
                Element2 paragraph = document.getParagraph(start);
                int paraLevel = ((WPStyleManager) document.getAttributeStyleManager()).getParaLevel(paragraph.getAttributes());
                if (end == section.getEndOffset(document)) {
                    if (paraLevel > 0) {
                        if (end - start <= 1L) {
                            if (start == paragraph.getStartOffset(document) && start > section.getStartOffset(document)) {
                                start -= 1L;
                                end -= 1L;
                            }
                        } else {
                            end -= 1L;
                        }
                    } else if (end < document.getAreaEndOffset(start)) {
                        paragraph = document.getParagraph0(end);
                        if (((WPStyleManager) document.getAttributeStyleManager()).getParaLevel(paragraph) > 0 && end - start > 1L) {
                            end -= 1L;
                        }
                    }
                } else if (((WPStyleManager) document.getAttributeStyleManager()).getParaLevel(paragraph) > 0
                        && start == paragraph.getStartOffset(document) && start > section.getStartOffset(document)) {
                    paragraph = document.getParagraph(end - 1L);
                    if (end != paragraph.getEndOffset(document)
                            && ((WPStyleManager) document.getAttributeStyleManager()).getParaLevel(paragraph) == 0) {
                        long startOffset = paragraph.getStartOffset(document);
                        selectionArray = new long[]{2L, 0L, start - 1L, startOffset - 1L, startOffset, end};
                    }
                }
                if (end == document.getLength(0L) && start > paragraph.getStartOffset(document)) {
                    end -= 1L;
                }
            } else if (end == document.getAreaEndOffset(start)) {
                end -= 1L;
            }
            long length = end - start;
            if (control.checkRemove(start, length) == 1) {
                control.getInputAttrManager().restore();
                return;
            }
            control.initActiveCompoundEdit();
            if (selectionArray[0] == 1L) {
                control.remove(start, length, true, false, false);
            } else {
                for (int i = (int) selectionArray[0]; i > 0; i--) {
                    int slot = i * 2;
                    start = selectionArray[slot];
                    control.remove(start, selectionArray[slot + 1] - start, true, false, false);
                }
            }
            presentation.getMediator().setPaintSuspended(true);
            control.startViewEvent();
            presentation.getMediator().setPaintSuspended(false);
            if (start == document.getAreaEndOffset(start)) {
                control.getCaret().selectAt(start - 1L, false);
            } else {
                boolean bias = true;
                if (start == ElementUtil.getViewLineEnd(control, start)) {
                    start -= 1L;
                } else if (start == ElementUtil.getViewLineStart(control, start)) {
                    bias = false;
                }
                control.getCaret().selectAt(start, bias);
            }
            control.fireUndoableEditUpdate(MenuLabels.clear);
            control.getInputAttrManager().restore();
            control.getInputAttrManager().clearState();
        }
        control.fireStatusEvent();
    }

    private void ctrlCorrect(SimpleTextView control, boolean skipParagraphStart) {
        if (control.isNeedAutoCorrect()) {
            long offset = control.getCaret().getFocusOffset();
            control.initActiveCompoundEdit();
            AutoCorrectHandler handler = (AutoCorrectHandler) control.getDocument().getHandler(10);
            handler.autoFormat(control, offset, '\u000b');
            if (handler.isAutoFormatted()) {
                control.getCaret().selectAt(control.getCaret().getFocusOffset(), false);
                handler.setBackSpaceBool(false);
                control.fireUndoableEditUpdate(MenuLabels.autoFormat);
            }
            if (handler.isNeedCorrect()) {
                long correctOffset = control.getCaret().getFocusOffset();
                if (skipParagraphStart) {
                    Document2 document = control.getDocument();
                    Element2 paragraph = document.getParagraph(correctOffset);
                    if (paragraph == null) {
                        return;
                    }
                    if (paragraph.getStartOffset(document) == correctOffset) {
                        correctOffset += 1L;
                    }
                }
                control.initActiveCompoundEdit();
                handler.autoCorrectWord(control, correctOffset, '\u000b');
                if (AutoCorrectHandler.isAutoCorrect()) {
                    if (AutoCorrectHandler.isNeedSetDot()) {
                        control.getCaret().moveCaret(control.getCaret().getFocusOffset() + 1L);
                    }
                    handler.setIsAutoCorrect(false);
                    control.fireUndoableEditUpdate("自动更正");
                }
            }
        }
    }

    private void ctrlEnter(SimpleTextView control, boolean checkCollapse) {
        Document2 document = control.getDocument();
        Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(document);
        int contentType = document.getContentType();
        if (contentType != 8) {
            if (contentType == 10) {
                if (((WPStyleManager) document.getAttributeStyleManager())
                        .getParaLevel(document.getParagraph(control.getSelectionStart()).getAttributes()) == 0) {
                    GraphicsMediator mediator = presentation.getMediator();
                    Slide currentSlide = presentation.getCurrentSlide();
                    if (currentSlide != null) {
                        ShapeObject text = currentSlide.getText();
                        if (text != null) {
                            ctrlCorrect(control, true);
                            EditHandler view = mediator.getView();
                            view.stopEdit();
                            mediator.select(text, true);
                            view.beginEdit(text);
                            SimpleTextView editor = (SimpleTextView) view.getEditor();
                            editor.getActionManager().editSelectAll(editor);
                            return;
                        }
                    }
                }
                if (((WPStyleManager) document.getAttributeStyleManager())
                        .getParaBodyIndex(document.getSection(control.getSelectionStart()).getAttributes()) == 1) {
                    Slide currentSlide = presentation.getCurrentSlide();
                    if (currentSlide != null) {
                        GraphicsMediator mediator = presentation.getMediator();
                        ShapeObject secondText = currentSlide.getSecondText();
                        if (secondText != null) {
                            EditHandler view = mediator.getView();
                            view.stopEdit();
                            mediator.select(secondText, true);
                            view.beginEdit(secondText);
                            SimpleTextView editor = (SimpleTextView) view.getEditor();
                            editor.getActionManager().editSelectAll(editor);
                            return;
                        }
                    }
                }
            } else {
                if (contentType != 14) {
                    return;
                }
                int viewIndex = presentation.getViewIndex();
                if (viewIndex != 0 && viewIndex != 9) {
                    return;
                }
            }
            ctrlCorrect(control, true);
            presentation.getPresentationView().getManager().applyPageStyle(0, false);
        } else {
            if (presentation.getSlideCount() == 0) {
                control.initActiveCompoundEdit();
                PModelUtil.insertOneSlide(presentation, 0, false);
                control.fireUndoableEditUpdate("新幻灯片");
                return;
            }
            long selectionEnd = control.getSelectionEnd();
            if (selectionEnd == document.getLength(0L) || control.getSelectionStart() != selectionEnd
                    && selectionEnd == document.getParagraph(selectionEnd).getStartOffset(document)) {
                selectionEnd -= 1L;
            }
            int slideIndex = PgTextUtils.getOutlineIndex(document, selectionEnd);
            Element2 paragraph = document.getParagraph(selectionEnd);
            AttributeSet2 attributes = paragraph.getAttributes();
            Slide slide = presentation.getSlide(slideIndex);
            STAttrStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
            Element2 titleParagraph;
            if (checkCollapse && styleManager.getParaLevel(attributes) != 0) {
                long titlePosition = PUtilities.getCaretPositionBySlideIndex(slideIndex, document);
                titleParagraph = document.getParagraph(titlePosition);
                if (styleManager.isParaCollapse(titleParagraph)) {
                    attributes = titleParagraph.getAttributes();
                    selectionEnd = titlePosition;
                } else {
                    titleParagraph = paragraph;
                }
            } else {
                titleParagraph = paragraph;
            }
            int paraLevel = styleManager.getParaLevel(attributes);
            if (paraLevel == 0) {
                Element2 nextParagraph = document.getParagraph(titleParagraph.getEndOffset(document));
                boolean nextIsBody = nextParagraph != null
                        && styleManager.getParaBodyIndex(document.getSection(nextParagraph.getStartOffset(document))
                        .getAttributes()) == 2;
                if (nextParagraph != null && styleManager.getParaLevel(nextParagraph.getAttributes()) != 0 && !nextIsBody) {
                    if (((WPStyleManager) document.getAttributeStyleManager()).isParaCollapse(attributes)) {
                        long[] bounds = new long[2];
                        PgTextUtils.getSectionBounds(document, slideIndex, bounds);
                        PModelUtil.setSlideExpand(presentation, slideIndex, 1);
                        WPDocument wpDocument = (WPDocument) document;
                        wpDocument.fireChangedUpdate(wpDocument.createSpecialEvent(document, bounds[0], bounds[1], 32, 0));
                        control.startViewEvent();
                    }
                } else {
                    control.stopViewEvent();
                    PgTextUtils.unlinkOutlineSync(presentation);
                    control.initActiveCompoundEdit();
                    if (((WPStyleManager) document.getAttributeStyleManager()).isParaCollapse(attributes)) {
                        PModelUtil.setSlideExpand(presentation, slideIndex, 1);
                    }
                    ShapeObject text = slide.getText();
                    ComposeElement range;
                    if (text != null) {
                        range = ((TextObject) text.getDataByPointer()).getRange();
                    } else {
                        range = null;
                    }
                    AttributeSet2 inputAttributes = control.getInputAttributes();
                    AttributeSet2 paraAttributes = range != null
                            ? ElementUtil.getElement(presentation.getAuxSheet(), range.getStartParaRow(document), 1).getAttributes()
                            : inputAttributes;
                    long endOffset = titleParagraph.getEndOffset(document);
                    document.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, slideIndex, true));
                    PasteLinkRefresher.setVerbose(true);
                    WPDocument wpDocument = (WPDocument) document;
                    wpDocument.minsertString(endOffset, "\r", paraAttributes);
                    PasteLinkRefresher.setVerbose(false);
                    String styleName = (slide.getMasterType() == 1 ? "TITLE" : "SLIDE") + String.valueOf(1);
                    ESimpleAttributeSet set;
                    if (range != null) {
                        set = new ESimpleAttributeSet(ElementUtil.getElement(presentation.getAuxSheet(),
                                range.getStartParaRow(document), 0).getAttributes(), document);
                    } else {
                        set = new ESimpleAttributeSet();
                        styleManager.setBasedStyle(set,
                                presentation.getPStyle().getStyleIndex(styleName, slide.getMaster()));
                    }
                    PModelUtil.setParaAttributeReplace(document, titleParagraph.getEndOffset(document), 1L, set);
                    ComposeElement section = (ComposeElement) document.getSection(endOffset);
                    InsertSectionEdit edit;
                    ComposeElement element;
                    if (nextIsBody) {
                        int startParaRow = section.getStartParaRow(document);
                        int nextRow = startParaRow + 1;
                        section.setStartParaRow(nextRow);
                        element = ElementFactory.createRangeElement(document, null, startParaRow, nextRow);
                        int column = PModelUtil.getElemIndex(presentation, slideIndex) + 1;
                        ElementUtil.replaceElements(document, document.getSysSheet(), presentation.getOutlineRow(), column, 0,
                                new Element2[]{element});
                        edit = new InsertSectionEdit(presentation, element, column);
                    } else if (section.getEndOffset(document) - 1L == endOffset) {
                        int endParaRow = section.getEndParaRow(document);
                        int lastRow = endParaRow - 1;
                        section.setEndParaRow(lastRow);
                        element = ElementFactory.createRangeElement(document, null, lastRow, endParaRow);
                        int column = PModelUtil.getElemIndex(presentation, slideIndex) + 1;
                        ElementUtil.replaceElements(document, document.getSysSheet(), presentation.getOutlineRow(), column, 0,
                                new Element2[]{element});
                        edit = new InsertSectionEdit(presentation, element, column);
                    } else {
                        int startParaRow = section.getStartParaRow(document);
                        int nextRow = startParaRow + 1;
                        section.setStartParaRow(nextRow);
                        element = ElementFactory.createRangeElement(document, null, startParaRow, nextRow);
                        int column = PModelUtil.getElemIndex(presentation, slideIndex) + 1;
                        ElementUtil.replaceElements(document, document.getSysSheet(), presentation.getOutlineRow(), column, 0,
                                new Element2[]{element});
                        edit = new InsertSectionEdit(presentation, element, column);
                    }
                    document.fireUndoableEditUpdate(edit);
                    if (range != null) {
                        element.setAttrsID(range.getAttrsID(), document);
                        document.fireUndoableEditUpdate(SectionAttrUndo.obtain(document,
                                element.getStartOffset(document), 1L, element.getAttributes()));
                    }
                    PModelUtil.adjustSlideDoc(slideIndex, presentation);
                    document.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, slideIndex, false));
                    control.startViewEvent();
                    PgTextUtils.linkOutlineSync(presentation);
                    long newEndOffset = titleParagraph.getEndOffset(document);
                    wpDocument.fireChangedUpdate(wpDocument.createSpecialEvent(document, newEndOffset, 1L, 8, 0));
                    control.startViewEvent();
                    control.getCaret().moveCaret(newEndOffset);
                    control.fireUndoableEditUpdate("键入");
                }
                ctrlCorrect(control, false);
                control.getCaret().moveCaret(titleParagraph.getEndOffset(document));
            } else {
                if (styleManager.getParaBodyIndex(document.getSection(selectionEnd).getAttributes()) == 1) {
                    ShapeObject secondText = slide.getSecondText();
                    if (secondText != null) {
                        TextObject textObject = (TextObject) secondText.getDataByPointer();
                        if (textObject.getEditorType() == 10) {
                            long startOffset = textObject.getRange().getStartOffset(document);
                            control.getCaret().moveCaret(startOffset);
                        } else {
                            ComposeElement range = textObject.getRange();
                            control.stopViewEvent();
                            PgTextUtils.unlinkOutlineSync(presentation);
                            control.initActiveCompoundEdit();
                            if (((WPStyleManager) document.getAttributeStyleManager()).isParaCollapse(attributes)) {
                                PModelUtil.setSlideExpand(presentation, slideIndex, 1);
                            }
                            document.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, slideIndex, true));
                            Element2 section = document.getSection(selectionEnd);
                            long endOffset = section.getEndOffset(document);
                            boolean atDocumentEnd = endOffset == document.getLength(endOffset);
                            AttributeSet2 inputAttributes = control.getInputAttributes();
                            AttributeSet2 paraAttributes = range != null
                                    ? ElementUtil.getElement(presentation.getAuxSheet(), range.getStartParaRow(document), 1)
                                    .getAttributes() : inputAttributes;
                            ((WPDocument) document).minsertString(endOffset, "\r", paraAttributes);
                            ESimpleAttributeSet set;
                            if (range != null) {
                                set = new ESimpleAttributeSet(ElementUtil.getElement(presentation.getAuxSheet(),
                                        range.getStartParaRow(document), 0).getAttributes(), document);
                            } else {
                                String styleName = "SLIDE" + String.valueOf(1);
                                set = new ESimpleAttributeSet();
                                styleManager.setBasedStyle(set,
                                        presentation.getPStyle().getStyleIndex(styleName, slide.getMaster()));
                            }
                            PModelUtil.setParaAttributeReplace(document, endOffset, 1L, set);
                            ComposeElement newSection = (ComposeElement) document.getSection(endOffset);
                            ComposeElement element;
                            if (atDocumentEnd) {
                                int endParaRow = newSection.getEndParaRow(document);
                                int lastRow = endParaRow - 1;
                                newSection.setEndParaRow(lastRow);
                                element = ElementFactory.createRangeElement(document, null, lastRow, endParaRow);
                                int column = ElementUtil.getColumnCount(document.getSysSheet(), presentation.getOutlineRow());
                                ElementUtil.replaceElements(document, document.getSysSheet(), presentation.getOutlineRow(), column, 0,
                                        new Element2[]{element});
                                document.fireUndoableEditUpdate(new InsertSectionEdit(presentation, element, column));
                            } else {
                                int startParaRow = newSection.getStartParaRow(document);
                                int nextRow = startParaRow + 1;
                                newSection.setStartParaRow(nextRow);
                                int elemCol = PModelUtil.getElemCol(presentation, newSection);
                                element = ElementFactory.createRangeElement(document, null, startParaRow, nextRow);
                                ElementUtil.replaceElements(document, document.getSysSheet(), presentation.getOutlineRow(), elemCol, 0,
                                        new Element2[]{element});
                                document.fireUndoableEditUpdate(new InsertSectionEdit(presentation, element, elemCol));
                            }
                            if (range != null) {
                                element.setAttrsID(range.getAttrsID(), document);
                            }
                            PModelUtil.adjustSlideDoc(slideIndex, presentation);
                            document.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, slideIndex, false));
                            control.startViewEvent();
                            PgTextUtils.linkOutlineSync(presentation);
                            control.getCaret().moveCaret(section.getEndOffset(document));
                            control.fireUndoableEditUpdate("键入");
                        }
                        return;
                    }
                }
                control.stopViewEvent();
                PgTextUtils.unlinkOutlineSync(presentation);
                control.initActiveCompoundEdit();
                if (checkCollapse && ((WPStyleManager) document.getAttributeStyleManager()).isParaCollapse(attributes)) {
                    PModelUtil.setSlideExpand(presentation, slideIndex, 1);
                }
                Element2 section = document.getSection(selectionEnd);
                long endOffset = section.getEndOffset(document);
                ((WPDocument) document).minsertString(endOffset, "\r", null);
                String styleName = "SLIDE" + String.valueOf(0);
                ESimpleAttributeSet set = new ESimpleAttributeSet();
                styleManager.setBasedStyle(set, presentation.getPStyle().getStyleIndex(styleName, slide.getMaster()));
                PModelUtil.setParaAttributeReplace(document, endOffset, 1L, set);
                ComposeElement newSection = (ComposeElement) document.getSection(endOffset);
                InsertSectionEdit edit;
                if (endOffset == newSection.getEndOffset(document) - 1L) {
                    int endParaRow = newSection.getEndParaRow(document);
                    int lastRow = endParaRow - 1;
                    newSection.setEndParaRow(lastRow);
                    ComposeElement element = ElementFactory.createRangeElement(document, null, lastRow, endParaRow);
                    int column = ElementUtil.getColumnCount(document.getSysSheet(), presentation.getOutlineRow());
                    ElementUtil.replaceElements(document, document.getSysSheet(), presentation.getOutlineRow(), column, 0,
                            new Element2[]{element});
                    edit = new InsertSectionEdit(presentation, element, column);
                } else {
                    int elemCol = PModelUtil.getElemCol(presentation, newSection);
                    int startParaRow = newSection.getStartParaRow(document);
                    int nextRow = startParaRow + 1;
                    newSection.setStartParaRow(nextRow);
                    ComposeElement element = ElementFactory.createRangeElement(document, null, startParaRow, nextRow);
                    ElementUtil.replaceElements(document, document.getSysSheet(), presentation.getOutlineRow(), elemCol, 0,
                            new Element2[]{element});
                    edit = new InsertSectionEdit(presentation, element, elemCol);
                }
                document.fireUndoableEditUpdate(edit);
                int newSlideIndex = slideIndex + 1;
                PModelUtil.insertOneSlide(presentation, newSlideIndex, false);
                document.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(presentation, new int[]{slideIndex, newSlideIndex}, false));
                PUtilities.changeSlideNo(presentation, newSlideIndex);
                control.startViewEvent();
                PgTextUtils.linkOutlineSync(presentation);
                control.getCaret().moveCaret(section.getEndOffset(document));
                control.fireUndoableEditUpdate("键入");
                ctrlCorrect(control, false);
            }
        }
    }

    private void enter(SimpleTextView control, Presentation p) {
        Document2 doc = control.getDocument();
        if (control.getComponentType() == 14 && p.getMediator().getView().getEditObject().isPGFreeTable() && TableUtils.isMergedCellAt(control.getSelectionStart(), doc)) {
            TableCellUtil.processEnter(control);
            return;
        }
        if (doc.getContentType() == 8) {
            if (p.getSlideCount() == 0) {
                control.initActiveCompoundEdit();
                PModelUtil.insertOneSlide(p, 0, false);
                control.fireStatusEvent();
                control.fireUndoableEditUpdate("新幻灯片");
                return;
            }
        }
        if (SheetOptions.isAutoComplete() && CommentEditor.autoTextTipShown
                && (AutoTextHandler.isAutoTextEntry(control, false) || AutoTextHandler.isListTextEntry(control, false))) {
            processAutoTextToolTip(control);
            CommentEditor.hideAutoTextTip();
            control.fireStatusEvent();
            return;
        }
        STAttrStyleManager sman = (WPStyleManager) doc.getAttributeStyleManager();

        long selectionStart = control.getSelectionStart();
        long selectionEnd = control.getSelectionEnd();

        // 换行也需要先清除冲突属性
        control.getInputAttrManager().resetConflict(false);

        boolean insertBreak = false;
        if (!insertBreak && control.getComponentType() == 10 && sman.getParaLevel(doc.getParagraph(selectionStart).getAttributes()) == 0) {
            insertBreak = true;
        }
        if (!insertBreak && control.getComponentType() == 8) {
            PasteLinkHandler h = (PasteLinkHandler) doc.getHandler(1);
            if (h.isInsideRange(selectionEnd) && sman.getParaLevel(doc.getParagraph(selectionEnd).getAttributes()) == 0) {
                insertBreak = true;
            }
        }

        if (insertBreak) {
            control.stopViewEvent();
            control.initActiveCompoundEdit();
            boolean removed = false;
            if (selectionStart != selectionEnd) {
                removed = control.remove(selectionStart, selectionEnd - selectionStart, true, true);
            }
            AttributeSet2 attr = control.getInputAttributes();
            doc.insertBreak(selectionStart, attr, 2, -1);
            control.startViewEvent();
            control.getCaret().selectAt(selectionStart + 1, false);
            control.fireUndoableEditUpdate("", "", selectionStart, removed);
            if (control.isNeedAutoCorrect()) {
                long pos = control.getCaret().getFocusOffset();
                control.initActiveCompoundEdit();
                AutoCorrectHandler handler = (AutoCorrectHandler) control.getDocument().getHandler(10);
                handler.autoFormat(control, pos, '\u000b');
                if (handler.isAutoFormatted()) {
                    pos = control.getCaret().getFocusOffset();
                    control.getCaret().moveCaret(pos);
                    handler.setBackSpaceBool(false);
                    control.fireUndoableEditUpdate(MenuLabels.autoFormat);
                }
                if (!handler.isNeedCorrect()) {
                    return;
                }
                pos = control.getCaret().getFocusOffset();
                control.initActiveCompoundEdit();
                handler.autoCorrectWord(control, pos, '\u000b');
                if (AutoCorrectHandler.isAutoCorrect()) {
                    if (AutoCorrectHandler.isNeedSetDot()) {
                        pos = control.getCaret().getFocusOffset();
                        control.getCaret().moveCaret(pos + 1);
                    }
                    handler.setIsAutoCorrect(false);
                    control.fireUndoableEditUpdate("自动更正");
                }
            }
        } else if (PgTextUtils.isNoteComponent(control) || selectionStart == selectionEnd
                || doc.getParagraph(selectionEnd - 1).getEndOffset(doc) != selectionEnd) {
            if (PgTextUtils.isNoteComponent(control) && selectionStart == selectionEnd) {
                Element2 vp = doc.getParagraph(selectionStart);
                if (selectionStart == vp.getEndOffset(doc) - 1 && sman.getParaLevel(vp) == 0 && sman.isParaCollapse(vp) && (vp.getEndOffset(doc) < doc.getLength(selectionStart))
                        && sman.getParaLevel(doc.getParagraph(vp.getEndOffset(doc))) > 0) {
                    insertBreak = true;
                }
            }
            if (insertBreak) {//如果是备注区的情况
                long localStart = selectionStart;
                long[] ranges = PgTextUtils.getSectionBoundsAt(doc, localStart);
                long position = ranges[1] - 1;// 获得应该移动到的位置
                control.getCaret().updateSelection(position, false, false, false, false);
                ctrlEnter(control, false);
            } else {
                String newInsert = "\r";
                SelectionOps.insertText(newInsert, control, true, true);
            }
        } else {
            control.stopViewEvent();
            control.initActiveCompoundEdit();

            long newLength = selectionEnd - selectionStart - 1;
            control.remove(selectionStart, newLength, false, true, false);

            control.startViewEvent();
            control.getCaret().selectAt(selectionStart, false);
            control.fireUndoableEditUpdate("键入");
        }
        control.fireStatusEvent();
    }

    private void processPGShiftTab(long position, SimpleTextView control, long[] arr) {
        Document2 doc = control.getDocument();
        Table leadTable = TableUtils.findTableAt(position, doc);
        TableCell cell = leadTable.getCell(position, doc);

        if (arr == null || (arr.length == 2 && cell.getEndOffset() >= arr[1])) {
            processShiftTab(control, leadTable, cell);
        } else {
            control.getCaret().moveCaret(cell.getStartOffset());
            control.getCaret().jumpTo(cell.getEndOffset() - 1);
        }
    }

    private void processPGTab(long position, SimpleTextView control, long[] arr) {
        Document2 doc = control.getDocument();
        Table leadTable = TableUtils.findTableAt(position, doc);
        TableCell cell = leadTable.getCell(position, doc);

        if (arr == null || (arr.length == 2 && cell.getEndOffset() >= arr[1])) {
            control.initActiveCompoundEdit();
            processSingleTab(control, leadTable, cell);
        } else {
            control.getCaret().moveCaret(cell.getStartOffset());
            control.getCaret().jumpTo(cell.getEndOffset() - 1);
        }
    }

    /**
     * Enter while the auto-text tip shows: the word typed before the caret (the start of the entry
     * the tip offers, or a date; AutoTextHandler.getWordString reads it as the tip does) is
     * selected and replaced by that entry through the action manager's insertAutoText, which turns
     * entry names into their fields.
     */
    private void processAutoTextToolTip(SimpleTextView control) {
        String word = AutoTextHandler.getWordString(control, false);
        String entry = AutoTextHandler.getAutoTextToolTip(control, false);
        if (word == null || entry == null) {
            return;
        }
        long end = control.getCaret().getDotOffset();
        control.select(end - word.length(), end);
        ((PGActionManager) control.getActionManager()).insertAutoText(control, entry);
    }

    /**
     * Shift+Tab in a table: selects the content of the cell before cell (the one that ends where
     * it starts), as processPGShiftTab selects a cell; nothing happens in the first cell.
     */
    private void processShiftTab(SimpleTextView control, Table table, TableCell cell) {
        long start = cell.getStartOffset();
        TableCell previous = start > table.getStartOffset() ? table.getCell(start - 1, control.getDocument()) : null;
        if (previous == null || previous == cell) {
            return;
        }
        control.getCaret().moveCaret(previous.getStartOffset());
        control.getCaret().jumpTo(previous.getEndOffset() - 1);
    }

    /**
     * Tab in a table: selects the content of the next cell; after the last cell a row is appended
     * (the table manager's appendRow, as the word processor's Tab in the last cell does, with its
     * own undo step) and its first cell is taken. The view events stopped by the Tab action go on
     * again.
     */
    private void processSingleTab(SimpleTextView control, Table table, TableCell cell) {
        Document2 doc = control.getDocument();
        long end = cell.getEndOffset();
        TableCell next = end < table.getEndOffset() ? table.getCell(end, doc) : null;
        if (next == null || next == cell) {
            int rows = table.getRowCount();
            control.getTableManager().getTableActionManager().appendRow(control);
            next = table.getRowCount() > rows ? table.getCell(table.getRow(table.getEndRow()).getStartOffset(), doc) : null;
        }
        if (next != null) {
            control.getCaret().moveCaret(next.getStartOffset());
            control.getCaret().jumpTo(next.getEndOffset() - 1);
        }
        control.startViewEvent();
    }

    private boolean tabChangeLevel(Document2 doc, long spos, long epos) {
        STAttrStyleManager sman = (WPStyleManager) doc.getAttributeStyleManager();
        boolean runTab = false;
        Element2 range = doc.getParagraph(spos);
        int level = sman.getParaLevel(range);
        int bulletIndex = sman.getBNIndex(range);
        if (level > 0 && ((bulletIndex >= 0 && !sman.isHideBulletNumber(range) && spos == range.getStartOffset(doc))
                || (spos == range.getStartOffset(doc) && spos != epos
                && range.getEndOffset(doc) - 1 <= epos))) {
            runTab = true;
        }
        return runTab;

    }

    @Override
    public void ctrlAction(ActionEvent e, SimpleTextView control) {
        Document2 doc = control.getDocument();
        switch (this.index) {
            case 8:
            case 9:
            case 12:
                EditorActions actionManager = control.getActionManager();
                int spacing;
                if (this.index == 8) {
                    spacing = 0;
                } else if (this.index != 9) {
                    spacing = 1;
                } else {
                    spacing = 2;
                }
                actionManager.barLineSpace(control, spacing);
                return;
            case 10:
                ctrlEnter(control, true);
                return;
            case 38:
                if (doc.getContentType() == 8) {
                    SimpleTextCaret caret = (WPCaretHandler) control.getCaret();
                    long pos = caret.getFocusOffset();
                    int idx = PgTextUtils.findOutlineIndex(doc, pos, pos > caret.getAnchorOffset());
                    long[] range = new long[2];
                    PgTextUtils.getSectionBounds(doc, idx, range);
                    long target;
                    if (pos == range[0] && idx > 0) {
                        idx--;
                        long[] previousRange = new long[2];
                        PgTextUtils.getSectionBounds(doc, idx, previousRange);
                        target = previousRange[0];
                    } else {
                        target = range[0];
                    }
                    caret.selectAt(target, false);
                    return;
                }
                break;
            case 40:
                if (doc.getContentType() == 8) {
                    WPCaretHandler caret = (WPCaretHandler) control.getCaret();
                    long pos = caret.getFocusOffset();
                    int idx = PgTextUtils.findOutlineIndex(doc, pos, pos > caret.getAnchorOffset());
                    if (idx < PGRenderUtils.getPresentationFromSheet(doc).getSlideCount() - 1) {
                        long[] range = new long[2];
                        PgTextUtils.getSectionBounds(doc, idx + 1, range);
                        caret.selectAt(range[0], false);
                    } else {
                        long[] range = new long[2];
                        PgTextUtils.getSectionBounds(doc, idx, range);
                        caret.moveCaret(range[1]);
                    }
                    return;
                }
                break;
            case 61:
                control.initActiveCompoundEdit();
                processCtrlTab(control);
                break;
            case 67:
                if (control.getSelectionStart() != control.getSelectionEnd()) {
                    control.getActionManager().delete(control, control.getSelectionArray(), true);
                    return;
                }
                break;
            case 92:
                if (doc.getContentType() == 8) {
                    Rectangle visible = new Rectangle();
                    control.computeVisibleRect(visible);
                    float top = visible.y;
                    if (top <= 0.0F) {
                        return;
                    }
                    SelectionHandler caret = control.getCaret();
                    long pos = caret.getFocusOffset();
                    Rectangle caretRect = control.getUI().getCaretRect(pos, false);
                    float caretOffset = caretRect.y - visible.y;
                    if (caretOffset < 0.0F) {
                        caretOffset = 0.0F;
                    }
                    float newTop = 0.0F;
                    float candidate = top - (float) visible.getHeight();
                    if (!(candidate <= 0.0F)) {
                        newTop = candidate;
                    }
                    control.scrollRectToVisible(new Rectangle(0, (int) newTop, (int) visible.getWidth(),
                            (int) visible.getHeight()));
                    caret.moveCaret(control.viewToModel(caretRect.x, (int) (newTop + caretOffset)));
                    return;
                }
                break;
            case 93:
                if (doc.getContentType() == 8) {
                    Rectangle visible = new Rectangle();
                    control.computeVisibleRect(visible);
                    float bottom = visible.y + visible.height;
                    if (bottom >= control.getHeight()) {
                        return;
                    }
                    SelectionHandler caret = control.getCaret();
                    long pos = caret.getFocusOffset();
                    Rectangle caretRect = control.getUI().getCaretRect(pos, false);
                    float caretOffset = caretRect.y - visible.y;
                    float offset = !(caretOffset < 0.0F) ? caretOffset : 0.0F;
                    float remaining = control.getHeight() - bottom;
                    Rectangle next = new Rectangle(0, (int) bottom, (int) visible.getWidth(), (int) remaining);
                    control.scrollRectToVisible(next);
                    caret.moveCaret(control.viewToModel(caretRect.x, (int) (next.y + offset)));
                    return;
                }
                break;
            default:
                break;
        }
        super.ctrlAction(e, control);
    }

    @Override
    public void ctrlShiftAction(ActionEvent e, SimpleTextView control) {
        WPDocument doc = (WPDocument) control.getDocument();

        Presentation p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
        switch (this.index) {
            case 40:
                if (doc.getContentType() == 8) {
                    SimpleTextCaret caret = (WPCaretHandler) control.getCaret();
                    long pos = caret.getFocusOffset();
                    int idx = PgTextUtils.getOutlineIndex(doc, pos);
                    long[] range = new long[2];
                    PgTextUtils.getSectionBounds(doc, idx, range);
                    int slideCount = p.getSlideCount();
                    if (pos == range[1] && idx < slideCount - 1) {
                        PgTextUtils.getSectionBounds(doc, idx + 1, range);
                    }
                    caret.jumpTo(range[1]);
                    return;
                }
                super.ctrlShiftAction(e, control);
                break;
            case 38:
                if (doc.getContentType() == 8) {
                    SimpleTextCaret carett = (WPCaretHandler) control.getCaret();
                    long posi = carett.getFocusOffset();
                    int idE = PgTextUtils.getOutlineIndex(doc, posi);
                    long[] rang = new long[2];
                    PgTextUtils.getSectionBounds(doc, idE, rang);
                    if (posi == rang[0] && idE > 0) {
                        PgTextUtils.getSectionBounds(doc, idE - 1, rang);
                    }
                    carett.jumpTo(rang[0]);
                    return;
                }
                super.ctrlShiftAction(e, control);
                break;
            case 67:
                control.stopViewEvent();
                TextStyleControl.setAttributeSets(PModelUtil.getDocFormatPainter(control,
                        control.getSelectionStart(), control.getSelectionEnd()));
                if (control.getWordInfo().getPainterMode() > 0) {
                    control.getWordInfo().setPainterMode(0);
                }
                control.startViewEvent();
                return;
            case 86:
                control.stopViewEvent();
                control.fireActiveCompoundEdit(TextFocusUndo.getInstance(control));
                long[] array = control.getSelectionArray();
                if (array != null && array[0] > 1) {
                    for (int i = 0; i < array[0]; i++) {
                        ESimpleAttributeSet[][] attrSets = TextStyleControl.getAttributeSets();
                        PModelUtil.setDocFormatPainter(control, attrSets, array[i * 2 + 2], array[i * 2 + 3]);
                    }
                } else {
                    long s = control.getSelectionStart();
                    long end = control.getSelectionEnd();
                    if (s == end) {
                        s = PgTextUtils.previousWordBoundary(control.getDocument(), s);
                        end = PgTextUtils.nextWordBoundary(control.getDocument(), end);
                    }
                    // 当格式刷拖入的区域为单个域时需要对域求交。
                    if (s == end && (doc.getAreaStartOffset(s) == s) && doc.getAreaEndOffset(s) == s + 1) {
                        end = end + 1;
                    }
                    PModelUtil.setDocFormatPainter(control, TextStyleControl.getAttributeSets(), s, end);
                    control.getDocument().getUpdatemanager().isSelectable(s, end, 2);
                }
                if (control.getWordInfo().getPainterMode() == 1) {
                    control.getWordInfo().setPainterMode(0);
                    TextStyleControl.setAttributeSets(null);
                }
                control.startViewEvent();
                control.fireUndoableEditUpdate("应用文本样式");
                if (p != null && p.getMediator() != null && p.getMediator().getView() != null) {
                    p.getMediator().getView().changeEditorBackground();
                }
                break;
            case 34:
                long abslute = control.getSelectionStart();
                if (doc.getParagraph(abslute).getStartOffset(doc) == abslute) {
                    SelectionOps.insertText("“", control, true, true);
                    break;
                }
                long gope = (abslute > 0) ? abslute - 1 : 0;
                char lastOne = control.getDocument().getText(gope, 1).first();
                if ((lastOne == ' ') || (lastOne == '　') || (lastOne == '\t')) {
                    SelectionOps.insertText("“", control, true, true);
                } else {
                    SelectionOps.insertText("”", control, true, true);
                }
                break;
            case 35:
                SelectionHandler endCaret = control.getCaret();
                long start = control.getSelectionStart();
                if (doc.getContentType() == 8) {
                    if (((WPStyleManager) doc.getAttributeStyleManager()).getParaLevel(doc.getParagraph(start)) == 0) {
                        long sec = CommentEditor.getEditArea(control, start, false).getStartOffset(doc);
                        endCaret.markOffset(sec);
                    }
                }
                long end = doc.getAreaEndOffset(start);
                endCaret.expandTo(end, true);
                break;
            case 36:
                SelectionHandler homeCaret = control.getCaret();
                homeCaret.expandTo(doc.getAreaStartOffset(homeCaret.getFocusOffset()), false);
                break;
            case 33:
                SelectionOps.insertText("!", control, true, true);
                break;
            default:
                super.ctrlShiftAction(e, control);
        }
    }

    @Override
    public void shiftAction(ActionEvent e, SimpleTextView control) {
        Document2 doc = control.getDocument();
        STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        boolean isWeb = false;
        switch (this.index) {
            case 9:
                int oldType = doc.getContentType();
                long spos = control.getSelectionStart();
                long epos = control.getSelectionEnd();
                if (TableCellUtil.isInTable(doc, spos)) {
                    long[] array = ((WPCaretHandler) control.getCaret()).getSelectedOffsets();
                    processPGShiftTab(spos, control, array);
                    break;
                } else {
                    boolean runShiftTab = false;
                    runShiftTab = oldType != 8 && !tabChangeLevel(doc, spos, epos);

                    if (runShiftTab) {
                        control.initActiveCompoundEdit();
                        SelectionOps.insertText("\t", control, true, true);
                        control.fireUndoableEditUpdate("插入制表符");
                        control.startViewEvent();
                        break;
                    }

                    int sIndex = doc.getParagraphIndex0(spos);
                    int eIndex = doc.getParagraphIndex0(epos > spos ? epos - 1 : epos);

                    long offset = spos;
                    Element2 pe = null;
                    for (int i = 0; i <= eIndex - sIndex; i++) {
                        pe = doc.getParagraph(offset);
                        int level = styleManager.getParaLevel(pe.getAttributes());
                        if (level == 0 || ((oldType != 8 && level == 1))) {
                            isWeb = true;
                            break;
                        }
                        offset = pe.getEndOffset(doc);
                    }

                    if (isWeb) {
                        return;
                    }

                    control.initActiveCompoundEdit();
                    control.stopViewEvent();
                    if (oldType == 8) {
                        PModelUtil2.promoteDemoteOutline(doc, spos, epos, 1, true);
                    } else {
                        PModelUtil2.promoteDemoteText(doc, spos, epos, 1, true);
                    }

                    control.fireUndoableEditUpdate("设置段落格式");
                    control.startViewEvent();
                    control.select(spos, epos);
                }
                break;

            case 92:
            case 93:
                singleKeyAction(e, control);
                break;
            case 121:
                popupMenu(control);
                break;
            case 134:
                Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
                new SlideTextSearcher(presentation.getPresentationView()).advance(0);
                break;
            case 36: {
                SelectionHandler caret = control.getCaret();
                long pos = caret.getFocusOffset();
                long nPos = pos;
                if (control.getComponentType() == 8) {
                    nPos = ElementUtil.getHomeOffset(control, pos, caret.isSelecting());
                    if (pos == nPos) {
                        nPos = ElementUtil.getHomeOffset(control, pos, true);
                    }
                } else {
                    nPos = ElementUtil.getHomeOffset(control, pos, caret.isSelecting());
                    if (pos == nPos) {
                        nPos = ElementUtil.getHomeOffset(control, pos, true);
                    }
                }
                caret.expandTo(nPos, false);
                Rectangle r = control.getUI().getCaretRect(caret.getFocusOffset(), caret.isSelecting());
                if (r != null) {
                    caret.setCaretPoint(new Point(r.x, r.y));
                }
            }
            break;

            case 35: {
                SelectionHandler caret = control.getCaret();
                long pos = caret.getFocusOffset();
                long nPos = pos;
                if (control.getComponentType() == 8) {
                    nPos = ElementUtil.getEndKeyOffset(control, pos, caret.isSelecting());
                    if (pos == nPos) {
                        nPos = ElementUtil.getEndKeyOffset(control, pos, false);
                    }
                } else {
                    nPos = ElementUtil.getEndKeyOffset(control, pos, caret.isSelecting());
                    if (pos == nPos) {
                        nPos = ElementUtil.getEndKeyOffset(control, pos, false);
                    }
                }
                caret.expandTo(nPos, true);
                Rectangle r = control.getUI().getCaretRect(caret.getFocusOffset(), caret.isSelecting());
                if (r != null) {
                    caret.setCaretPoint(new Point(r.x, r.y));
                }
            }
            break;

            case 19:
                SimpleTextCaret caret = null;
                caret = (WPCaretHandler) control.getCaret();
                long pos = caret.getFocusOffset();
                caret.setFocused(false);
                if (control.getComponentType() == 8) {
                    caret.setFocused(true);
                }

                boolean[] selflag = new boolean[2];
                long gope = control.getUI().getOffsetAtPoint(pos, caret.isSelecting(), selflag, (byte) 0, caret.getCaretPoint().x, caret.getCaretPoint().y, caret.isSelectionEmpty(), true);
                long cpos = Math.min(caret.getFocusOffset(), caret.getAnchorOffset());
                long end = CommentEditor.getAreaStart(doc, cpos);
                if (pos == gope && ElementUtil.getHomeOffset(control, cpos, true) == end) {
                    gope = WPShapeUtil.adjustOffset(doc, end);
                    selflag[0] = false;
                    selflag[1] = true;
                }

                TableCellUtil.extendSelection(control, caret, gope, selflag, caret.getSelectedOffsets(), 19);
                SelectionOps.refreshSelection(control);
                if (selflag[1]) {
                    Rectangle r = control.getUI().getCaretRect(gope, caret.isSelecting());
                    if (r != null) {
                        caret.setCaretPoint(new Point(r.x, r.y));
                    }
                }

                CommentEditor.updateSelectionState(control);

                caret.setFocused(true);
                break;

            case 22:
                caret = (WPCaretHandler) control.getCaret();
                caret.setFocused(false);
                long[] ff = caret.getSelectedOffsets();
                pos = caret.getFocusOffset();

                selflag = new boolean[2];
                gope = control.getUI().getOffsetAtPoint(pos, caret.isSelecting(), selflag, (byte) 1, caret.getCaretPoint().x, caret.getCaretPoint().y, caret.isSelectionEmpty(), true);

                if (FUtilities.hasField(doc)) {
                    FieldHandler handler = (FieldHandler) control.getDocument().getHandler(4);
                    gope = handler.getShiftDot(control, gope);
                }

                STAttrStyleManager StyleM = (WPStyleManager) doc.getAttributeStyleManager();
                long cpos1 = (control.getCaret().getAnchorOffset() < gope) ? control.getCaret().getAnchorOffset() : gope;
                Element2 leaf = doc.getParagraph(cpos1);
                int paraLevel = StyleM.getParaLevel(leaf.getAttributes());
                long end1 = (control.getCaret().getAnchorOffset() < gope) ? gope : control.getCaret().getAnchorOffset();
                if (control.getComponentType() == 8 && paraLevel == 0 && leaf.getEndOffset(doc) <= end1
                        && control.getCaret().getFocusOffset() < gope
                        && control.getCaret().getFocusOffset() == leaf.getStartOffset(doc)) {
                    gope = leaf.getEndOffset(doc);
                }

                TableCellUtil.extendSelection(control, caret, gope, selflag, ff, 22);

                if (selflag[1]) {
                    Rectangle rr = control.getUI().getCaretRect(caret.getFocusOffset(), caret.isSelecting());
                    if (rr != null) {
                        caret.setCaretPoint(new Point(rr.x, rr.y));
                    }
                }

                if (control.getComponentType() == 10 && gope > 1 && gope == doc.getSection(gope - 1).getEndOffset(doc)) {
                    caret.setMultiSelect(true);
                }

                CommentEditor.updateSelectionState(control);

                caret.setFocused(true);
                break;
            default:
                super.shiftAction(e, control);
                break;
        }
    }
}
