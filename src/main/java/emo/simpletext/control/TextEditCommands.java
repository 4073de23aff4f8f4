package emo.simpletext.control;

import emo.simpletext.model.ElementFactory;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;

import app.editor2.EditorActions;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import app.ui.labels2.MenuLabels;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;
import app.commonobj.style.FontColorUtil;
import app.commonobj.style.ItemInfo;
import app.commonobj.style.TextAttribute2;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEditor;
import doc.model.api.Element2;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontNameHelper;
import emo.commonkit.font.FontUtil;
import emo.commonobj.TableDefaults;
import emo.commonobj.pg.ActionInfo;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.interfaces.ss.SheetTableView;
import emo.pg.ptext.PUtilities;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.view.TextLayout;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;
import emo.wp.control.CommentEditor;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.model.WPStyleManager;

import java.util.Vector;

public class TextEditCommands
implements EditorActions {
    private void applyAttributesToRanges(SimpleTextView simpleTextView, long[] lArray, ESimpleAttributeSet eSimpleAttributeSet) {
        Document2 documentEditor = simpleTextView.getDocument();
        if (lArray == null) {
            Element2 paragraph;
            long caretOffset = simpleTextView.getCaret().getFocusOffset();
            if ((paragraph = documentEditor.getParagraph(caretOffset)) == null) {
                return;
            }
            long start = paragraph.getStartOffset(documentEditor);
            long end = paragraph.getEndOffset(documentEditor);
            long length = end - start;
            documentEditor.setParagraphAttributes(start, length, eSimpleAttributeSet);
            if (caretOffset != end - 1L) {
                length -= 1L;
            }
            documentEditor.setLeafAttributes(start, length, eSimpleAttributeSet);
        } else {
            for (int i = 1; i <= lArray[0]; ++i) {
                int n = i * 2;
                long start = lArray[n];
                long end = lArray[n + 1];
                Element2 paragraph = documentEditor.getParagraph(start);
                paragraph.getStartOffset(documentEditor);
                if (end <= paragraph.getEndOffset(documentEditor)) {
                    documentEditor.setLeafAttributes(start, end - start, eSimpleAttributeSet);
                    continue;
                }
                documentEditor.setLeafAttributes(start, end - start, eSimpleAttributeSet);
                documentEditor.setParagraphAttributes(start, end - start, eSimpleAttributeSet);
            }
        }
    }

    private void applyFontSize(SimpleTextView simpleTextView, float fontSize) {
        simpleTextView.initActiveCompoundEdit();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        ESimpleAttributeSet eSimpleAttributeSet = (lArray == null || lArray.length < lArray[0] * 2L + 2L) && !TextControl.isAdjustWidthDisabled(documentEditor.getContentType()) ? (ESimpleAttributeSet)simpleTextView.getInputAttributes() : new ESimpleAttributeSet();
        float roundedSize = FontColorUtil.roundHalf(fontSize);
        sTAttrStyleManager.setFontSize(eSimpleAttributeSet, roundedSize);
        sTAttrStyleManager.setFontSizeComplexText(eSimpleAttributeSet, roundedSize);
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        this.setLeafAttributes(simpleTextView, simpleTextView.getSelectionArray(), eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate(MenuLabels.fontSize);
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
    }

    public void applyUnderline(SimpleTextView simpleTextView, int underlineType, Color color, int mode, boolean applyColor) {
        simpleTextView.initActiveCompoundEdit();
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        long[] lArray = simpleTextView.getSelectionArray();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        ESimpleAttributeSet eSimpleAttributeSet = lArray == null ? (TextControl.isAdjustWidthDisabled(documentEditor.getContentType()) ? new ESimpleAttributeSet() : (ESimpleAttributeSet)simpleTextView.getInputAttributes()) : new ESimpleAttributeSet();
        if (lArray == null) {
            if (mode == 1) {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, underlineType);
            } else if (mode == 2 || underlineType == -1 && applyColor) {
                if (sTAttrStyleManager.getUnderlineType(eSimpleAttributeSet) == 0) {
                    sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, 2);
                }
                sTAttrStyleManager.setUnderlineColor(eSimpleAttributeSet, color);
            } else if (sTAttrStyleManager.getUnderlineType(eSimpleAttributeSet) != 0 && sTAttrStyleManager.getUnderlineType(eSimpleAttributeSet) == underlineType) {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, 0);
            } else {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, underlineType);
                sTAttrStyleManager.setUnderlineColor(eSimpleAttributeSet, color);
            }
        } else if (mode == 1) {
            sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, underlineType);
        } else if (mode == 2 || underlineType == -1 && applyColor) {
            boolean underlined = false;
            for (int i = 1; i <= (int)lArray[0]; ++i) {
                int index = i * 2;
                long start = lArray[index];
                long end = lArray[index + 1];
                documentEditor.getLeaf(start);
                documentEditor.getParagraph(start);
                do {
                    Element2 leaf = documentEditor.getLeaf(start);
                    Element2 paragraph = documentEditor.getParagraph(start);
                    if (leaf == null || paragraph == null) break;
                    if (sTAttrStyleManager.getUnderlineType(leaf.getAttributes(), paragraph.getAttributes()) != 0) {
                        underlined = true;
                        break;
                    }
                    start = documentEditor.getLeafEndOffset(start);
                } while (start < end);
                if (!underlined) continue;
                break;
            }
            if (!underlined) {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, 2);
            }
            sTAttrStyleManager.setUnderlineColor(eSimpleAttributeSet, color);
        } else {
            long start = simpleTextView.getSelectionStart();
            Element2 leaf = documentEditor.getLeaf(start);
            Element2 paragraph = documentEditor.getParagraph(start);
            if (sTAttrStyleManager.getUnderlineType(leaf.getAttributes(), paragraph.getAttributes()) == underlineType || underlineType == -1) {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, 0);
            } else {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, underlineType);
                sTAttrStyleManager.setUnderlineColor(eSimpleAttributeSet, color);
            }
        }
        this.setLeafAttributes(simpleTextView, lArray, eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate(mode == 2 ? MenuLabels.underlineColor : MenuLabels.fontUnderline);
        this.actionEnd(simpleTextView, lArray == null ? 4 : 15);
    }

    protected void deleteSelection(SimpleTextView simpleTextView, long[] lArray, boolean recordEdit, boolean bl2, boolean bl3) {
        long start;
        Document2 documentEditor = simpleTextView.getDocument();
        simpleTextView.stopViewEvent();
        if (lArray == null || lArray.length < 4) {
            start = simpleTextView.getCaret().getFocusOffset();
        } else {
            start = Math.min(lArray[2], lArray[3]);
        }
        long anchor = lArray == null || lArray.length < 4 ? simpleTextView.getCaret().getAnchorOffset() : Math.min(lArray[2], lArray[3]);
        long areaEnd = documentEditor.getAreaEndOffset(anchor);
        long areaStart = documentEditor.getAreaStartOffset(anchor);
        long areaType = ElementFactory.getAreaType(start);
        if (areaType == 5764607523034234880L) {
            TextObjectEditor textObjectEditor = simpleTextView.getTextObject();
            if (textObjectEditor != null) {
                areaStart = textObjectEditor.getInitCaretPosition();
            }
        }
        ESimpleAttributeSet paragraphAttributes = null;
        if (lArray == null) {
            long lastOffset = areaEnd - 1L;
            boolean joinsPreviousParagraph;
            ESimpleAttributeSet leafAttributes;
            ESimpleAttributeSet emptyAttributes;
            long removeOffset;
            long restoreOffset;
            // at an empty last paragraph the preceding paragraph mark is removed instead
            if (start == lastOffset && start == documentEditor.getParagraph(start).getStartOffset(documentEditor) && simpleTextView.getComponentType() != 12
                    && (removeOffset = start - 1L) >= areaStart && start != documentEditor.getSection(start).getStartOffset(documentEditor)) {
                joinsPreviousParagraph = true;
                if (removeOffset == TextLayout.previousCaretOffset(simpleTextView, removeOffset, false)) {
                    paragraphAttributes = new ESimpleAttributeSet(documentEditor.getParagraph(removeOffset).getAttributes().getAttributes(documentEditor));
                    leafAttributes = new ESimpleAttributeSet(documentEditor.getLeaf(removeOffset).getAttributes(documentEditor));
                    emptyAttributes = new ESimpleAttributeSet();
                    restoreOffset = removeOffset;
                } else {
                    emptyAttributes = null;
                    leafAttributes = null;
                    restoreOffset = -1L;
                }
            } else {
                removeOffset = start;
                joinsPreviousParagraph = false;
                emptyAttributes = null;
                leafAttributes = null;
                restoreOffset = -1L;
            }
            if (removeOffset == lastOffset) {
                simpleTextView.startViewEvent();
                return;
            }
            if (removeOffset >= lastOffset) {
                simpleTextView.startViewEvent();
                return;
            }
            Element2 paragraph = documentEditor.getParagraph(removeOffset);
            if (removeOffset + 1L == paragraph.getEndOffset(documentEditor) && removeOffset != paragraph.getStartOffset(documentEditor)) {
                paragraphAttributes = new ESimpleAttributeSet(documentEditor.getParagraph(removeOffset).getAttributes().getAttributes(documentEditor));
                if (joinsPreviousParagraph && leafAttributes == null) {
                    leafAttributes = new ESimpleAttributeSet(documentEditor.getLeaf(removeOffset).getAttributes(documentEditor));
                }
                emptyAttributes = new ESimpleAttributeSet();
                restoreOffset = removeOffset;
            }
            if (simpleTextView.checkRemove(removeOffset, 1L) == 1) {
                return;
            }
            simpleTextView.remove(removeOffset, 1L, true, false, false);
            if (paragraphAttributes != null && emptyAttributes != null && restoreOffset != -1L) {
                ESimpleAttributeSet resetAttributes = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                documentEditor.setParagraphAttributes(restoreOffset, 1L, resetAttributes);
                documentEditor.setParagraphAttributes(restoreOffset, 1L, emptyAttributes);
                documentEditor.setParagraphAttributes(restoreOffset, 1L, paragraphAttributes);
                Element2 restoredParagraph = documentEditor.getParagraph(restoreOffset);
                if (leafAttributes != null && restoredParagraph != null && restoredParagraph.getEndOffset(documentEditor) > 0L) {
                    documentEditor.setLeafAttributes(restoredParagraph.getEndOffset(documentEditor) - 1L, 1L, leafAttributes);
                }
            }
            simpleTextView.startViewEvent();
            simpleTextView.getCaret().setBlockSelect(false);
            simpleTextView.getCaret().moveCaret(removeOffset);
            simpleTextView.getCaret().setBlockSelect(true);
            if (!recordEdit) return;
        } else {
            long startAreaEnd = documentEditor.getAreaEndOffset(start);
            int startPosition = documentEditor.getPM2().addPosition(start, true);
            int endPosition = documentEditor.getPM2().addPosition(areaType == startAreaEnd ? areaType - 1L : areaType, true);
            boolean removed = false;
            boolean reachedAreaEnd = false;
            for (int n = (int)lArray[0]; n > 0; --n) {
                int index = n * 2;
                long rangeStart = lArray[index];
                long rangeEnd = lArray[index + 1];
                long rangeAreaEnd = documentEditor.getAreaEndOffset(rangeStart);
                areaStart = documentEditor.getAreaStartOffset(rangeStart);
                ElementFactory.getAreaType(rangeStart);
                ESimpleAttributeSet rangeParagraphAttributes;
                ESimpleAttributeSet emptyAttributes;
                ESimpleAttributeSet leafAttributes;
                long restoreOffset;
                restore: {
                    if (rangeEnd != rangeAreaEnd) {
                        long afterStart = rangeStart + 1L;
                        long beforeEnd;
                        if (afterStart != rangeEnd && (beforeEnd = rangeEnd - 1L) > areaStart
                                && rangeEnd == documentEditor.getParagraph(beforeEnd).getEndOffset(documentEditor)
                                && rangeStart != documentEditor.getParagraph(rangeStart).getStartOffset(documentEditor)) {
                            Element2 paragraph = documentEditor.getParagraph(rangeStart);
                            if (paragraph != documentEditor.getParagraph(beforeEnd)
                                    || paragraph.getAttrsID() != documentEditor.getParagraph(rangeEnd).getAttrsID()) {
                                rangeEnd = beforeEnd;
                            }
                        } else if (afterStart == rangeEnd && rangeStart != documentEditor.getSection(rangeStart).getStartOffset(documentEditor)) {
                            Element2 paragraph = documentEditor.getParagraph(rangeStart);
                            if (rangeEnd == paragraph.getEndOffset(documentEditor) && rangeStart != paragraph.getStartOffset(documentEditor)) {
                                rangeParagraphAttributes = new ESimpleAttributeSet(documentEditor.getParagraph(rangeStart).getAttributes().getAttributes(documentEditor));
                                restoreOffset = rangeStart;
                                emptyAttributes = null;
                                leafAttributes = null;
                                break restore;
                            }
                        }
                        rangeParagraphAttributes = null;
                        emptyAttributes = null;
                        leafAttributes = null;
                        restoreOffset = -1L;
                    } else {
                        rangeEnd -= 1L;
                        if (rangeStart <= documentEditor.getParagraph(rangeEnd).getStartOffset(documentEditor)
                                && rangeStart != documentEditor.getSection(rangeStart).getStartOffset(documentEditor)
                                && (restoreOffset = rangeStart - 1L) >= areaStart) {
                            Element2 paragraph = documentEditor.getParagraph(restoreOffset);
                            rangeParagraphAttributes = new ESimpleAttributeSet(paragraph.getAttributes().getAttributes(documentEditor));
                            leafAttributes = rangeStart == documentEditor.getParagraph(rangeEnd).getStartOffset(documentEditor)
                                    ? new ESimpleAttributeSet(documentEditor.getLeaf(restoreOffset).getAttributes(documentEditor)) : null;
                            emptyAttributes = new ESimpleAttributeSet();
                            if (rangeStart == documentEditor.getParagraph(rangeStart).getStartOffset(documentEditor)) {
                                rangeStart = restoreOffset;
                            }
                            reachedAreaEnd = true;
                        } else {
                            rangeParagraphAttributes = null;
                            emptyAttributes = null;
                            restoreOffset = -1L;
                            reachedAreaEnd = true;
                            leafAttributes = null;
                        }
                    }
                }
                long length = rangeEnd - rangeStart;
                if (simpleTextView.checkRemove(rangeStart, length) == 1) continue;
                simpleTextView.remove(rangeStart, length, true, false, false);
                if (rangeParagraphAttributes != null && emptyAttributes != null && restoreOffset != -1L) {
                    ESimpleAttributeSet resetAttributes = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                    documentEditor.setParagraphAttributes(restoreOffset, 1L, resetAttributes);
                    documentEditor.setParagraphAttributes(restoreOffset, 1L, emptyAttributes);
                    documentEditor.setParagraphAttributes(restoreOffset, 1L, rangeParagraphAttributes);
                    Element2 restoredParagraph = documentEditor.getParagraph(restoreOffset);
                    if (leafAttributes != null && restoredParagraph != null && restoredParagraph.getEndOffset(documentEditor) > 0L) {
                        documentEditor.setLeafAttributes(restoredParagraph.getEndOffset(documentEditor) - 1L, 1L, leafAttributes);
                    }
                }
                removed = true;
            }
            if (!removed || bl2) {
                documentEditor.getPM2().removePosition(startPosition);
                documentEditor.getPM2().removePosition(endPosition);
                simpleTextView.startViewEvent();
                return;
            }
            long caretOffset = documentEditor.getPM2().getPosition(startPosition);
            if (caretOffset == areaStart && documentEditor.getAreaEndOffset(caretOffset) == areaStart + 1L && reachedAreaEnd && simpleTextView.getComponentType() != 7) {
                ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                documentEditor.setParagraphAttributes(caretOffset, 1L, eSimpleAttributeSet);
                documentEditor.setLeafAttributes(caretOffset, 1L, eSimpleAttributeSet);
            }
            documentEditor.getPM2().removePosition(startPosition);
            documentEditor.getPM2().removePosition(endPosition);
            simpleTextView.startViewEvent();
            simpleTextView.getCaret().setBlockSelect(false);
            simpleTextView.getCaret().moveCaret(caretOffset);
            simpleTextView.getCaret().setBlockSelect(true);
            if (!recordEdit) return;
        }
        simpleTextView.fireUndoableEditUpdate(MenuLabels.clear);
    }

    public void copySelection(SimpleTextView simpleTextView, long[] lArray) {
        if (lArray == null) {
            return;
        }
        long[] offsets = new long[2 * (int)lArray[0]];
        for (int i = 0; i < 2L * lArray[0]; ++i) {
            offsets[i] = lArray[i + 2];
        }
        Document2 documentEditor = simpleTextView.getDocument();
        long start = offsets[0];
        long end = offsets[1];
        if (start == end) {
            return;
        }
        ClipItem clipItem = new ClipItem(true);
        clipItem.setAssistant(documentEditor.copy(start, end - start, clipItem.getDataBinder()));
        if (clipItem.getSourceObjectType() == -1) {
            String text = documentEditor.getTextString(start, end - start);
            clipItem.setData("Unicode String", text);
            ClipData.Item item = new ClipData.Item(text, null, null);
            String[] stringArray = new String[]{"text/plain"};
            ClipData clipData = new ClipData(null, stringArray, item);
            ((ClipboardManager)simpleTextView.getContext().getSystemService("clipboard")).setPrimaryClip(clipData);
        }
        clipItem.setDelayFlag(true);
        ClipboardHelper.onItemReady(clipItem);
    }

    public void cutSelection(SimpleTextView simpleTextView, long[] lArray) {
        if (lArray == null) {
            return;
        }
        this.copySelection(simpleTextView, lArray);
        simpleTextView.initActiveCompoundEdit();
        this.deleteSelection(simpleTextView, lArray, false, false, true);
        simpleTextView.fireUndoableEditUpdate(MenuLabels.cut);
    }

    protected void pasteFromClipboard(SimpleTextView simpleTextView, int n) {
        if (n == -1) {
            n = 0;
        }
        ClipItem clipItem = TextControl.isSheetType(simpleTextView.getComponentType()) ? ClipboardHelper.getCachedItem(n) : ClipboardHelper.getItemForPaste(n);
        this.pasteClipItem(simpleTextView, clipItem);
    }

    protected void pasteClipItem(SimpleTextView simpleTextView, ClipItem clipItem) {
        long[] lArray = simpleTextView.getSelectionArray2();
        this.pasteText(simpleTextView, clipItem, lArray);
    }

    public void pasteText(SimpleTextView simpleTextView, ClipItem clipItem, long[] lArray) {
        if (lArray == null || clipItem == null) {
            return;
        }
        long[] offsets = new long[2 * (int)lArray[0]];
        for (int i = 0; i < 2L * lArray[0]; ++i) {
            offsets[i] = lArray[i + 2];
        }
        long start = offsets[0];
        long end = offsets[1];
        if (end > start) {
            this.deleteSelection(simpleTextView, lArray, false, false, true);
        }
        String string = clipItem.toString();
        if (string == null || string.length() == 0) {
            return;
        }
        char[] cArray = string.toCharArray();
        StringBuffer stringBuffer = new StringBuffer(cArray.length);
        for (int i = 0; i < cArray.length; ++i) {
            switch (cArray[i]) {
                case '\u0001': 
                case '\u0005': 
                case '\u0006': 
                case '\b': {
                    break;
                }
                case '\u0002': {
                    stringBuffer.append(' ');
                    break;
                }
                case '\n': 
                case '\u000b': 
                case '\f': 
                case '\r': 
                case '\u000e': 
                case '\u000f': {
                    stringBuffer.append('\r');
                    break;
                }
                default: {
                    stringBuffer.append(cArray[i]);
                }
            }
        }
        if (stringBuffer.length() <= 0) {
            return;
        }
        int n = stringBuffer.indexOf(String.valueOf('\r'));
        if (n == stringBuffer.length() - 1) {
            stringBuffer.deleteCharAt(n);
        }
        AttributeSet2 attributeSet2 = simpleTextView.getInputAttrManager().getAttributesAt(start);
        simpleTextView.getDocument().insertString(start, stringBuffer.toString(), attributeSet2);
        simpleTextView.getCaret().moveCaret(start + (long)stringBuffer.length());
        simpleTextView.startViewEvent();
    }

    protected boolean pasteSelected(SimpleTextView simpleTextView, EditorController editorController, Vector vector) {
        return false;
    }

    public void selectArea(SimpleTextView simpleTextView, long offset) {
        this.actionBegin(simpleTextView, 1022);
        Document2 documentEditor = simpleTextView.getDocument();
        simpleTextView.stopViewEvent();
        long areaEnd = documentEditor.getAreaEndOffset(offset);
        long areaStart = documentEditor.getAreaStartOffset(offset);
        SelectionHandler selectionHandler = simpleTextView.getCaret();
        selectionHandler.refresh();
        selectionHandler.updateSelection(areaStart, false, false, false, false);
        selectionHandler.unmarkOffset(areaEnd);
        this.actionEnd(simpleTextView, 15);
        simpleTextView.startViewEvent();
    }

    public void applyStrikeThrough(SimpleTextView simpleTextView, boolean bl) {
        ESimpleAttributeSet eSimpleAttributeSet;
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        if (lArray != null && lArray.length >= lArray[0] * 2L + 2L) {
            eSimpleAttributeSet = new ESimpleAttributeSet();
            sTAttrStyleManager.setStrikeType(eSimpleAttributeSet, bl ? 1 : 0);
        } else {
            eSimpleAttributeSet = (ESimpleAttributeSet)simpleTextView.getInputAttributes();
            sTAttrStyleManager.setStrikeType(eSimpleAttributeSet, bl ? 1 : 0);
        }
        simpleTextView.initActiveCompoundEdit();
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        this.setLeafAttributes(simpleTextView, simpleTextView.getSelectionArray(), eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate("\u5220\u9664\u7ebf");
        CommentEditor.beginUpdate(simpleTextView);
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
        CommentEditor.endUpdate(simpleTextView);
    }

    @Override
    public boolean actionBegin(SimpleTextView simpleTextView, int n) {
        return true;
    }

    @Override
    public void actionEnd(SimpleTextView simpleTextView, int n) {
        if (!simpleTextView.isActive()) {
            return;
        }
        if ((n & 8) == 8) {
            simpleTextView.getInputAttrManager().refresh();
        }
        if ((n & 4) == 4) {
            simpleTextView.fireStatusEvent();
        }
    }

    @Override
    public void barAcceptAll(SimpleTextView simpleTextView) {
    }

    @Override
    public void barAcceptTrack(SimpleTextView simpleTextView) {
    }

    @Override
    public void barAlignment(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void barBold(SimpleTextView simpleTextView, boolean bl) {
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        ESimpleAttributeSet eSimpleAttributeSet = (lArray == null || lArray.length < lArray[0] * 2L + 2L) && !TextControl.isAdjustWidthDisabled(documentEditor.getContentType()) ? (ESimpleAttributeSet)simpleTextView.getInputAttributes() : new ESimpleAttributeSet();
        sTAttrStyleManager.setBold(eSimpleAttributeSet, bl);
        sTAttrStyleManager.setBoldComplexText(eSimpleAttributeSet, bl);
        simpleTextView.initActiveCompoundEdit();
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        this.setLeafAttributes(simpleTextView, simpleTextView.getSelectionArray(), eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate(MenuLabels.fontBold);
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
    }

    @Override
    public void barChangeFontSize(SimpleTextView simpleTextView, boolean increase) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        simpleTextView.initActiveCompoundEdit();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        if (lArray == null || lArray.length < lArray[0] * 2L + 2L) {
            long offset;
            ESimpleAttributeSet eSimpleAttributeSet = (ESimpleAttributeSet)simpleTextView.getInputAttributes();
            float fontSize = !AttributeUtil.hasAttribute(eSimpleAttributeSet, -304) ? sTAttrStyleManager.getFontSize(documentEditor.getLeaf(offset = simpleTextView.getCaret().getFocusOffset()).getAttributes(), ParagraphUtil.computeParagraph(documentEditor, offset).getAttributes()) : sTAttrStyleManager.getFontSize(eSimpleAttributeSet);
            float newSize = increase ? fontSize + 1.0f : fontSize - 1.0f;
            if (newSize < 1.0f || newSize > 1638.0f) {
                return;
            }
            sTAttrStyleManager.setFontSize(eSimpleAttributeSet, newSize);
            simpleTextView.setInputAttrbutes(eSimpleAttributeSet);
            long selectionStart = simpleTextView.getSelectionStart();
            if (documentEditor.getParagraph(selectionStart).getEndOffset(documentEditor) == 1L + selectionStart) {
                TextControl.applyToParagraphEnd(simpleTextView, selectionStart, 1L, eSimpleAttributeSet);
            }
        } else {
            for (int i = 1; i <= (int)lArray[0]; ++i) {
                int n = i * 2;
                long start = lArray[n];
                long end = lArray[n + 1];
                TextControl.stepFontSize(documentEditor, start, end, increase);
            }
        }
        simpleTextView.fireUndoableEditUpdate(increase ? "\u5c06\u5b57\u4f53\u589e\u5927 1 \u78c5" : "\u5c06\u5b57\u4f53\u7f29\u5c0f 1 \u78c5");
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        long offset = simpleTextView.getSelectionStart();
        sTAttrStyleManager.setFontSize(eSimpleAttributeSet, sTAttrStyleManager.getFontSize(documentEditor.getLeaf(offset).getAttributes(), documentEditor.getParagraph(offset).getAttributes()));
    }

    @Override
    public void barChangeFontSizeByList(SimpleTextView simpleTextView, boolean increase) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        simpleTextView.initActiveCompoundEdit();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        if (lArray == null || lArray.length < lArray[0] * 2L + 2L) {
            long offset;
            ESimpleAttributeSet eSimpleAttributeSet = (ESimpleAttributeSet)simpleTextView.getInputAttributes();
            float fontSize = !AttributeUtil.hasAttribute(eSimpleAttributeSet, -304) ? sTAttrStyleManager.getFontSize(documentEditor.getLeaf(offset = simpleTextView.getCaret().getFocusOffset()).getAttributes(), ParagraphUtil.computeParagraph(documentEditor, offset).getAttributes()) : sTAttrStyleManager.getFontSize(eSimpleAttributeSet);
            if (fontSize < 1.0f || fontSize > 1638.0f) {
                return;
            }
            float newSize = TextControl.nextFontSize(fontSize, TextControl.getFontSizeList(), increase);
            if (newSize < 1.0f) {
                newSize = 1.0f;
            }
            if (newSize > 1638.0f) {
                newSize = 1638.0f;
            }
            sTAttrStyleManager.setFontSize(eSimpleAttributeSet, newSize);
            simpleTextView.setInputAttrbutes(eSimpleAttributeSet);
        } else {
            for (int i = 1; i <= (int)lArray[0]; ++i) {
                int n = i * 2;
                long start = lArray[n];
                long end = lArray[n + 1];
                TextControl.stepFontSizeByList(documentEditor, start, end, increase);
            }
        }
        simpleTextView.fireUndoableEditUpdate(increase ? "\u589e\u5927\u5b57\u4f53" : "\u7f29\u5c0f\u5b57\u4f53");
        EditorActions editorActions = simpleTextView.getActionManager();
        editorActions.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        long offset = simpleTextView.getSelectionStart();
        sTAttrStyleManager.setFontSize(eSimpleAttributeSet, sTAttrStyleManager.getFontSize(documentEditor.getLeaf(offset).getAttributes(), documentEditor.getParagraph(offset).getAttributes()));
    }

    @Override
    public void barCollapse(SimpleTextView simpleTextView) {
    }

    @Override
    public void barCollapseAll(SimpleTextView simpleTextView) {
    }

    @Override
    public void barDeleteComment(SimpleTextView simpleTextView) {
    }

    @Override
    public void barDeomote(SimpleTextView simpleTextView) {
    }

    @Override
    public void barEditComment(SimpleTextView simpleTextView) {
    }

    @Override
    public void barExpand(SimpleTextView simpleTextView) {
    }

    @Override
    public void barExpandAll(SimpleTextView simpleTextView) {
    }

    @Override
    public void barFactualPage(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void barFontColor(SimpleTextView simpleTextView, Color color) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        simpleTextView.initActiveCompoundEdit();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        ESimpleAttributeSet eSimpleAttributeSet = lArray == null || lArray.length < lArray[0] * 2L + 2L ? (ESimpleAttributeSet)simpleTextView.getInputAttributes() : new ESimpleAttributeSet();
        sTAttrStyleManager.setFontColor(eSimpleAttributeSet, color);
        if (!this.actionBegin(simpleTextView, 322)) {
            return;
        }
        this.setLeafAttributes(simpleTextView, lArray, eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate(MenuLabels.fontColor);
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
    }

    @Override
    public void barFontName(SimpleTextView simpleTextView, Object object) {
        this.applyFontName(simpleTextView, object, true);
    }

    @Override
    public void barFontSize(SimpleTextView simpleTextView, String string) {
        float f = TextControl.parseFontSize(string);
        if (!(f < 1.0f) && !(f > 1638.0f)) {
            this.applyFontSize(simpleTextView, f);
        }
    }

    @Override
    public void barFormatBrush(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void barForwardComment(SimpleTextView simpleTextView) {
    }

    @Override
    public void barHFInsertPageNumber(SimpleTextView simpleTextView) {
    }

    @Override
    public void barHighLight(SimpleTextView simpleTextView, Color color, boolean bl) {
    }

    @Override
    public void barInsertSymbol(SimpleTextView simpleTextView, String symbol) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        long start = simpleTextView.getSelectionStart();
        long end = simpleTextView.getSelectionEnd();
        long length = end - start;
        if (!simpleTextView.checkInsert(start, length)) {
            return;
        }
        FontNameHelper.reserved(true);
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        AttributeSet2 attributeSet2 = simpleTextView.getInputAttributes();
        boolean bidiJoint = sTAttrStyleManager.getTextBidiJoint(attributeSet2) == 1;
        String text = FontNameHelper.toPunctuationPair(symbol, bidiJoint);
        simpleTextView.initActiveCompoundEdit();
        simpleTextView.stopViewEvent();
        if (start != end && simpleTextView.checkRemove(start, length) == 0) {
            simpleTextView.remove(start, length);
        }
        if (bidiJoint) {
            sTAttrStyleManager.setTextBidiJoint((ESimpleAttributeSet)attributeSet2, 1);
        } else {
            ((ESimpleAttributeSet)attributeSet2).removeAttribute(-145);
        }
        if (TextControl.isAdjustWidthDisabled(documentEditor.getContentType())) {
            sTAttrStyleManager.setFarEastScript((ESimpleAttributeSet)attributeSet2, false);
        } else {
            sTAttrStyleManager.setFarEastScript((ESimpleAttributeSet)attributeSet2, FontUtil.farEastDefault);
        }
        simpleTextView.insertString(start, text, attributeSet2);
        simpleTextView.startViewEvent();
        simpleTextView.getCaret().moveCaret(start + 1L);
        simpleTextView.fireUndoableEditUpdate("\u7b26\u53f7");
        this.actionEnd(simpleTextView, 14);
    }

    @Override
    public void barItalic(SimpleTextView simpleTextView, boolean bl) {
        simpleTextView.initActiveCompoundEdit();
        simpleTextView.repaint(simpleTextView.getCaret().getBounds());
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        ESimpleAttributeSet eSimpleAttributeSet = (lArray == null || lArray.length < lArray[0] * 2L + 2L) && !TextControl.isAdjustWidthDisabled(documentEditor.getContentType()) ? (ESimpleAttributeSet)simpleTextView.getInputAttributes() : new ESimpleAttributeSet();
        sTAttrStyleManager.setItalic(eSimpleAttributeSet, bl);
        sTAttrStyleManager.setItalicComplexText(eSimpleAttributeSet, bl);
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        this.setLeafAttributes(simpleTextView, simpleTextView.getSelectionArray(), eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate(MenuLabels.fontItalic);
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
    }

    @Override
    public void barLineSpace(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void barMoveDown(SimpleTextView simpleTextView) {
    }

    @Override
    public void barMoveUp(SimpleTextView simpleTextView) {
    }

    @Override
    public void barNextComment(SimpleTextView simpleTextView) {
    }

    @Override
    public void barPasteFountain(SimpleTextView simpleTextView, int n, int n2) {
    }

    @Override
    public void barPasteGoal(SimpleTextView simpleTextView, int n, int n2) {
    }

    @Override
    public void barPasteText(SimpleTextView simpleTextView, int n, int n2) {
    }

    @Override
    public void barPromote(SimpleTextView simpleTextView) {
    }

    @Override
    public void barRefuseAll(SimpleTextView simpleTextView) {
    }

    @Override
    public void barRefuseTrack(SimpleTextView simpleTextView) {
        this.setTrackMode(simpleTextView, false);
    }

    @Override
    public void barShowEditSign(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void barSortFTTable(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void barTrackChange(SimpleTextView simpleTextView) {
    }

    @Override
    public void barTrackChange(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void barUnderLine(SimpleTextView simpleTextView, int underlineType, Color color, int mode) {
        this.applyUnderline(simpleTextView, underlineType, color, mode, false);
    }

    @Override
    public void barUnderLine(SimpleTextView simpleTextView, int n, Color color, boolean bl) {
        this.applyUnderline(simpleTextView, n, color, 0, bl);
    }

    @Override
    public void barZoom(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void barZoomOrder(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void changeListLevel(SimpleTextView simpleTextView, long[] lArray, byte by) {
    }

    @Override
    public boolean changeOptionField(SimpleTextView simpleTextView, long l, long l2) {
        return false;
    }

    @Override
    public void clearFontFormat(SimpleTextView simpleTextView, long[] lArray) {
    }

    @Override
    public void clearParagraphFormat(SimpleTextView simpleTextView, long[] lArray) {
    }

    @Override
    public void contentManager(SimpleTextView simpleTextView, String string) {
    }

    @Override
    public void delete(SimpleTextView simpleTextView, long[] lArray) {
        this.deleteSelection(simpleTextView, lArray, true, false, true);
    }

    @Override
    public void delete(SimpleTextView simpleTextView, long[] lArray, boolean bl) {
        this.delete(simpleTextView, lArray, bl, false);
    }

    @Override
    public void delete(SimpleTextView simpleTextView, long[] lArray, boolean recordEdit, boolean bl2) {
        this.deleteSelection(simpleTextView, lArray, recordEdit, bl2, false);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void editClearContent(SimpleTextView simpleTextView) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        simpleTextView.initActiveCompoundEdit();
        this.delete(simpleTextView, simpleTextView.getSelectionArray());
        this.actionEnd(simpleTextView, 15);
    }

    @Override
    public void editClearFormat(SimpleTextView simpleTextView) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        simpleTextView.stopViewEvent();
        simpleTextView.initActiveCompoundEdit();
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet(new short[]{-9, 0, 0});
        this.applyAttributesToRanges(simpleTextView, simpleTextView.getSelectionArray(), eSimpleAttributeSet);
        simpleTextView.startViewEvent();
        simpleTextView.fireUndoableEditUpdate("\u6e05\u9664\u683c\u5f0f");
        this.actionEnd(simpleTextView, 15);
    }

    @Override
    public void editClearTableContent(SimpleTextView simpleTextView) {
    }

    @Override
    public void editCopy(SimpleTextView simpleTextView) {
        this.copySelection(simpleTextView, simpleTextView.getSelectionArray());
    }

    @Override
    public void editCut(SimpleTextView simpleTextView) {
        this.cutSelection(simpleTextView, simpleTextView.getSelectionArray());
    }

    @Override
    public void editHyperlink(SimpleTextView simpleTextView) {
    }

    @Override
    public void editLink(SimpleTextView simpleTextView) {
    }

    @Override
    public void editPaste(SimpleTextView simpleTextView, int n) {
        this.actionBegin(simpleTextView, 1023);
        simpleTextView.initActiveCompoundEdit();
        this.pasteFromClipboard(simpleTextView, n);
        simpleTextView.fireUndoableEditUpdate(MenuLabels.paste);
        this.actionEnd(simpleTextView, 15);
    }

    @Override
    public void editPaste(SimpleTextView simpleTextView, ClipItem clipItem, long[] lArray) {
        simpleTextView.initActiveCompoundEdit();
        this.pasteText(simpleTextView, clipItem, lArray);
        simpleTextView.fireUndoableEditUpdate(MenuLabels.paste);
        this.actionEnd(simpleTextView, 15);
    }

    @Override
    public void editPasteLink(SimpleTextView simpleTextView, EditorController editorController) {
    }

    @Override
    public void editPasteReference(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void editRedo(SimpleTextView simpleTextView) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        if (simpleTextView.getUndoManager() != null) {
            simpleTextView.getUndoManager().redo();
        }
        this.actionEnd(simpleTextView, 15);
    }

    @Override
    public void editSelectAll(SimpleTextView simpleTextView) {
        long l = simpleTextView.getSelectionStart();
        this.selectArea(simpleTextView, l);
    }

    @Override
    public void editSelectedPaste(SimpleTextView simpleTextView, EditorController editorController, Object object) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        Vector vector = (Vector)object;
        int n = (Integer)vector.get(0);
        simpleTextView.initActiveCompoundEdit();
        if (this.pasteSelected(simpleTextView, editorController, vector)) {
            simpleTextView.fireUndoableEditUpdate("\u9009\u62e9\u6027\u7c98\u8d34");
        }
        this.actionEnd(simpleTextView, 15);
    }

    @Override
    public void editUndo(SimpleTextView simpleTextView) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        if (simpleTextView.getUndoManager() != null) {
            simpleTextView.getUndoManager().undo();
        }
        this.actionEnd(simpleTextView, 15);
    }

    @Override
    public void editUndo(SimpleTextView simpleTextView, int n) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        if (simpleTextView.getUndoManager() != null) {
            simpleTextView.getUndoManager().compoundUndo(n);
        }
        this.actionEnd(simpleTextView, 15);
    }

    @Override
    public void fileMargine(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void formatAdjustWidth(SimpleTextView simpleTextView, Object object, boolean bl) {
    }

    @Override
    public void formatBackground(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void formatBoderAndShading(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void formatChangeCase(int n, SimpleTextView simpleTextView, EditorController editorController) {
    }

    @Override
    public void formatCircledChar(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void formatColumnBreak(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void formatDropCap(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void formatFont(SimpleTextView simpleTextView, EditorController editorController, Object object) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        simpleTextView.stopViewEvent();
        simpleTextView.initActiveCompoundEdit();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        TextAttribute2 textAttribute2 = (TextAttribute2)object;
        TextControl.applyCharFormat(sTAttrStyleManager, eSimpleAttributeSet, textAttribute2);
        if (eSimpleAttributeSet.getAttributes(simpleTextView.getDocument()).length > 0) {
            FontNameHelper.setFontNames(textAttribute2.getLatinName(), simpleTextView, eSimpleAttributeSet, simpleTextView.getSelectionArray());
            this.setLeafAttributes(simpleTextView, simpleTextView.getSelectionArray(), eSimpleAttributeSet, false);
        }
        simpleTextView.fireUndoableEditUpdate("\u8bbe\u7f6e\u5b57\u4f53\u683c\u5f0f");
        simpleTextView.startViewEvent();
        if (simpleTextView.getSelectionArray() != null && textAttribute2.isSpaceFactorSet() && textAttribute2.getLineIndent() == 2) {
            long l;
            if (simpleTextView.getCaret().getFocusOffset() > simpleTextView.getCaret().getAnchorOffset()) {
                l = simpleTextView.getCaret().getAnchorOffset();
            } else {
                l = simpleTextView.getCaret().getFocusOffset();
            }
            simpleTextView.initActiveCompoundEdit();
            if (TextControl.shouldMoveBack(simpleTextView, l, true)) {
                --l;
            }
            simpleTextView.getCaret().moveCaret(l);
        }
        this.actionEnd(simpleTextView, simpleTextView.getSelectionStart() != simpleTextView.getSelectionEnd() ? 15 : 4);
    }

    @Override
    public void formatLeftRight(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void formatLinkRange(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void formatList(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void formatPara(SimpleTextView simpleTextView, EditorController editorController, Object object) {
    }

    @Override
    public void formatTab(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void formatTextDirect(SimpleTextView simpleTextView, int n, ShapeObject shapeObject) {
    }

    @Override
    public UndoEdit2 formatTextDirectForSolidObjectLink(SimpleTextView simpleTextView, int n, ShapeObject[] shapeObjectArray, boolean bl) {
        return null;
    }

    @Override
    public void formatWatermark(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public EditorController getMeditor(SimpleTextView simpleTextView) {
        return null;
    }

    @Override
    public void increaseIndent(SimpleTextView simpleTextView, long[] lArray, boolean bl, boolean bl2) {
    }

    @Override
    public void insertBookmarkForFormField(SimpleTextView simpleTextView, ItemInfo itemInfo) {
    }

    @Override
    public void insertBreakSign(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void insertCaption(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void insertChart(SimpleTextView simpleTextView, int[] nArray) {
    }

    @Override
    public void insertDateAndTime(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void insertFTCell(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void insertFTColumn(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void insertFTRow(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void insertFTTable(SimpleTextView simpleTextView, TableDefaults tableDefaults, boolean bl) {
    }

    @Override
    public Field insertField(SimpleTextView simpleTextView, long l, long l2, int n, String string, boolean bl) {
        return null;
    }

    @Override
    public void insertHyperlink(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void insertNumMode(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public SheetTableView insertSSTable(SimpleTextView simpleTextView, Object object) {
        return null;
    }

    @Override
    public void insertXE(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void jumpToNote(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void lockFields(SimpleTextView simpleTextView, long l, long l2, boolean bl) {
    }

    @Override
    public void mergeFTCell(SimpleTextView simpleTextView) {
    }

    @Override
    public void openHyperlink(SimpleTextView simpleTextView) {
    }

    @Override
    public boolean openPGHyperlink(SimpleTextView simpleTextView) {
        Document2 documentEditor = simpleTextView.getDocument();
        long start = simpleTextView.getSelectionStart();
        long end = simpleTextView.getSelectionEnd();
        WPStyleManager wPStyleManager = (WPStyleManager)documentEditor.getAttributeStyleManager();
        if (start < end) {
            long last = end - 1L;
            if (end == documentEditor.getParagraph(last).getEndOffset(documentEditor)) {
                last = end - 2L;
            }
            end = last < start ? start : last;
        } else if (start == end) {
            Element2 leaf = documentEditor.getLeaf(start);
            long paragraphStart = documentEditor.getParagraph(start).getStartOffset(documentEditor);
            if (wPStyleManager.getHyperLink(leaf) == null
                    && wPStyleManager.getClickActionInfo(leaf) == null
                    && wPStyleManager.getMoveActionInfo(leaf) == null && start > paragraphStart) {
                start -= 1L;
            }
        }
        long linkStart = PUtilities.getHyperlinkstart(simpleTextView, start);
        long linkEnd = PUtilities.getHyperlinkend(simpleTextView, start != end ? end - 1L : start);
        long resolvedLinkEnd = linkStart != -1L && linkEnd == -1L && end > documentEditor.getLeafEndOffset(linkStart)
                ? PUtilities.getHyperlinkend(simpleTextView, documentEditor.getLeafEndOffset(linkStart) - 1L) : linkEnd;
        boolean hasLink = false;
        if (linkStart != -1L && resolvedLinkEnd != -1L) {
            ActionInfo actionInfo = wPStyleManager.getClickActionInfo(documentEditor.getLeaf(linkStart).getAttributes());
            if (actionInfo != null) {
                actionInfo.setClick(true);
                HyperLink hyperLink = actionInfo.getHyperLink();
                if (hyperLink != null) {
                    hyperLink.setClick(true);
                    if (hyperLink.getHyperlinkIndex() >= 0) {
                        hasLink = true;
                    }
                }
            }
        }
        return hasLink;
    }

    @Override
    public boolean openWpHyperlink(SimpleTextView simpleTextView, MotionEvent motionEvent) {
        long linkStart = ((HyperlinkHandler)simpleTextView.getDocument().getHandler(18)).getAreaHyperlinkStart(simpleTextView.getCaret().getAnchorOffset(), simpleTextView.getCaret().getFocusOffset());
        if (linkStart >= 0L) {
            Element2 leaf = simpleTextView.getDocument().getLeaf(linkStart);
            if (simpleTextView.getDocument().getAttributeStyleManager().getHyperLink(leaf.getAttributes()) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void promoteDeomote(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void reduceIndent(SimpleTextView simpleTextView, long[] lArray, boolean bl, boolean bl2) {
    }

    @Override
    public void rejustCellsWidth(SimpleTextView simpleTextView, Table table, TableCell[] tableCellArray, float f, boolean bl, boolean bl2) {
    }

    @Override
    public void rejustColumnWidth(SimpleTextView simpleTextView, TableCell tableCell, float f, boolean bl, boolean bl2) {
    }

    @Override
    public void rejustRowHeight(SimpleTextView simpleTextView, TableRow tableRow, float f) {
    }

    @Override
    public void rejustTableSize(SimpleTextView simpleTextView, float f, float f2, float[] fArray, float[] fArray2, Table table) {
    }

    @Override
    public void removeFTCell(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void removeFTColumn(SimpleTextView simpleTextView) {
    }

    @Override
    public void removeFTRow(SimpleTextView simpleTextView) {
    }

    @Override
    public void removeFTTable(SimpleTextView simpleTextView) {
    }

    @Override
    public void removeHyperlink(SimpleTextView simpleTextView) {
    }

    @Override
    public void replaceWordOrSentence(SimpleTextView simpleTextView, String string, int n) {
    }

    @Override
    public void selectFTTable(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void setExpandCollapse(SimpleTextView simpleTextView, long[] lArray, boolean bl) {
    }

    @Override
    public void setFontEffect(SimpleTextView simpleTextView, int effect, boolean on) {
        ESimpleAttributeSet eSimpleAttributeSet;
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        simpleTextView.initActiveCompoundEdit();
        STAttrStyleManager sTAttrStyleManager = simpleTextView.getDocument().getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        if (lArray == null || lArray.length < lArray[0] * 2L + 2L) {
            eSimpleAttributeSet = (ESimpleAttributeSet)simpleTextView.getInputAttributes();
        } else {
            eSimpleAttributeSet = new ESimpleAttributeSet();
        }
        SelectionHandler selectionHandler = simpleTextView.getCaret();
        switch (effect) {
            case 10: {
                sTAttrStyleManager.setCapsType(eSimpleAttributeSet, on ? 1 : 0);
                break;
            }
            case 11: {
                sTAttrStyleManager.setCapsType(eSimpleAttributeSet, on ? 2 : 0);
                break;
            }
            case 4: {
                sTAttrStyleManager.setStrikeType(eSimpleAttributeSet, on ? 2 : 0);
                String string = MenuLabels.strikethrough;
                break;
            }
            case 5: {
                sTAttrStyleManager.setScriptType(eSimpleAttributeSet, on ? 1 : 0);
                break;
            }
            case 6: {
                sTAttrStyleManager.setScriptType(eSimpleAttributeSet, on ? 2 : 0);
                break;
            }
            case 7: {
                sTAttrStyleManager.setShadow(eSimpleAttributeSet, on);
                break;
            }
            case 8: {
                int decorateType = on ? 4 : 0;
                if (on) {
                    sTAttrStyleManager.setFontColor(eSimpleAttributeSet, Theme.highlightText);
                }
                sTAttrStyleManager.setDecorateType(eSimpleAttributeSet, decorateType);
                break;
            }
            case 9: {
                int decorateType = on ? 8 : 0;
                Color color = on ? Theme.highlightText : null;
                sTAttrStyleManager.setFontColor(eSimpleAttributeSet, color);
                sTAttrStyleManager.setDecorateType(eSimpleAttributeSet, decorateType);
                break;
            }
            case 1: {
                sTAttrStyleManager.setHollow(eSimpleAttributeSet, on);
                break;
            }
        }
        // superscript and subscript change the line height, so repaint a wider area around the caret
        if (effect == 5 || effect == 6) {
            Rectangle rectangle = selectionHandler.getBounds();
            int x = rectangle.x;
            int width = rectangle.width;
            rectangle.x = x - width;
            int y = rectangle.y;
            int height = rectangle.height;
            rectangle.y = y - height;
            rectangle.width = width + width * 2;
            rectangle.height = height + height * 2;
            simpleTextView.repaint(rectangle);
        }
        this.setLeafAttributes(simpleTextView, lArray, eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate("\u8bbe\u7f6e\u5b57\u4f53\u683c\u5f0f");
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
    }

    @Override
    public void setLeafAttributes(SimpleTextView simpleTextView, long[] lArray, AttributeSet2 attributeSet2, boolean exactRanges) {
        simpleTextView.stopViewEvent();
        Document2 documentEditor = simpleTextView.getDocument();
        if (lArray == null || lArray.length < lArray[0] * 2L + 2L) {
            long selectionStart = simpleTextView.getSelectionStart();
            ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet(simpleTextView.getInputAttributes().getAttributes(documentEditor));
            AttributeUtil.mergeAttributes(eSimpleAttributeSet, attributeSet2, documentEditor);
            simpleTextView.setInputAttrbutes(eSimpleAttributeSet);
            if (documentEditor.getParagraph(selectionStart).getEndOffset(documentEditor) == selectionStart + 1L) {
                TextControl.applyToParagraphEnd(simpleTextView, selectionStart, 1L, attributeSet2);
            }
            simpleTextView.startViewEvent();
            return;
        }
        if (lArray[0] != 1L || lArray[2] != lArray[3]) {
            long[][] lArrayArray = TextControl.splitRanges(simpleTextView, attributeSet2, lArray);
            long[] rangeKinds = null;
            if (lArrayArray != null && lArrayArray[0].length > 0) {
                lArray = lArrayArray[0];
                rangeKinds = lArrayArray[1];
            }
            ESimpleAttributeSet eSimpleAttributeSet = TextControl.toSimpleAttributes(documentEditor, attributeSet2);
            ESimpleAttributeSet eSimpleAttributeSet2 = eSimpleAttributeSet.copyAttributes();
            eSimpleAttributeSet.removeAttribute(107);
            eSimpleAttributeSet2.removeAttribute(106);
            eSimpleAttributeSet2.removeAttribute(-58);
            long firstStart = lArray[2];
            long lastEnd = lArray[2 * (int)lArray[0] + 1];
            for (int n = (int)lArray[0]; n > 0; --n) {
                long start = lArray[2 * n];
                long end = lArray[2 * n + 1];
                // a range covering a whole paragraph also takes its paragraph mark
                if (!exactRanges && end < documentEditor.getAreaEndOffset(start)) {
                    Element2 paragraph = documentEditor.getParagraph(end - 1L);
                    if (start == paragraph.getStartOffset(documentEditor) && end == paragraph.getEndOffset(documentEditor) - 1L) {
                        ++end;
                    }
                }
                if (rangeKinds != null) {
                    if (rangeKinds[n - 1] != 0L) {
                        if (rangeKinds[n - 1] == 1L) {
                            documentEditor.setLeafAttributes(start, end - start, eSimpleAttributeSet);
                        } else if (rangeKinds[n - 1] == 2L) {
                            documentEditor.setLeafAttributes(start, end - start, eSimpleAttributeSet2);
                        }
                    } else {
                        documentEditor.setLeafAttributes(start, end - start, attributeSet2);
                    }
                } else {
                    documentEditor.setLeafAttributes(start, end - start, attributeSet2);
                }
            }
            long lastOffset = documentEditor.getAreaEndOffset(firstStart) - 1L;
            int comparison = lastEnd < lastOffset ? -1 : lastEnd == lastOffset ? 0 : 1;
            simpleTextView.startViewEvent();
            return;
        }
        long start = lArray[2];
        simpleTextView.setInputAttrbutes((ESimpleAttributeSet)attributeSet2);
        if (documentEditor.getParagraph(start).getEndOffset(documentEditor) == start + 1L) {
            TextControl.applyToParagraphEnd(simpleTextView, start, 1L, attributeSet2);
        }
        simpleTextView.startViewEvent();
    }

    @Override
    public void setParagraphAttributes(SimpleTextView simpleTextView, long[] lArray, AttributeSet2 attributeSet2) {
    }

    @Override
    public void setSelectTextObject(View view, ShapeObject[] shapeObjectArray, AttributeSet2 attributeSet2, int n) {
    }

    @Override
    public void showBall(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void showLevel(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void showReviewStat(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void splitFTCell(SimpleTextView simpleTextView, int n, int n2, boolean bl) {
    }

    @Override
    public void splitFTTable(SimpleTextView simpleTextView, boolean bl) {
    }

    @Override
    public void switchView(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void tableProtity(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void tableToText(SimpleTextView simpleTextView, Object object) {
    }

    @Override
    public void titleRepeatForFT(SimpleTextView simpleTextView) {
    }

    @Override
    public void unlinkFields(SimpleTextView simpleTextView, long l, long l2) {
    }

    @Override
    public void viewPageHeaderAndFooter(SimpleTextView simpleTextView, int n) {
    }

    @Override
    public void viewPageHeaderAndFooter(SimpleTextView simpleTextView, boolean bl) {
    }

    public void applyFontName(SimpleTextView simpleTextView, Object object, boolean bl) {
        if (object instanceof String) {
            String string = (String)object;
            if (string != null) {
                long[] lArray;
                simpleTextView.initActiveCompoundEdit();
                ESimpleAttributeSet eSimpleAttributeSet = ((lArray = simpleTextView.getSelectionArray()) == null || lArray.length < lArray[0] * 2L + 2L) && !TextControl.isAdjustWidthDisabled(simpleTextView.getDocument().getContentType()) ? (ESimpleAttributeSet)simpleTextView.getInputAttributes() : new ESimpleAttributeSet();
                if (!this.actionBegin(simpleTextView, 1023)) {
                    return;
                }
                STAttrStyleManager sTAttrStyleManager = simpleTextView.getDocument().getAttributeStyleManager();
                sTAttrStyleManager.setAsiaName(eSimpleAttributeSet, string);
                sTAttrStyleManager.setLatinName(eSimpleAttributeSet, string);
                sTAttrStyleManager.setFarEastScript(eSimpleAttributeSet, true);
                this.setLeafAttributes(simpleTextView, lArray, eSimpleAttributeSet, false);
                simpleTextView.fireUndoableEditUpdate(MenuLabels.fontName);
                this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
            }
        }
    }

    public void setTrackMode(SimpleTextView simpleTextView, boolean bl) {
    }
}
