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
            Element2 element2;
            long l = simpleTextView.getCaret().getFocusOffset();
            if ((element2 = documentEditor.getParagraph(l)) == null) {
                return;
            }
            long l2 = element2.getStartOffset(documentEditor);
            long l3 = element2.getEndOffset(documentEditor);
            long l4 = l3 - l2;
            documentEditor.setParagraphAttributes(l2, l4, eSimpleAttributeSet);
            Document2 documentEditor2 = documentEditor;
            if (l != l3 - 1L) {
                l4 -= 1L;
            }
            documentEditor2.setLeafAttributes(l2, l4, eSimpleAttributeSet);
        } else {
            for (int i = 1; i <= lArray[0]; ++i) {
                int n = i * 2;
                long l = lArray[n];
                long l5 = lArray[n + 1];
                Element2 element2 = documentEditor.getParagraph(l);
                element2.getStartOffset(documentEditor);
                if (l5 <= element2.getEndOffset(documentEditor)) {
                    documentEditor.setLeafAttributes(l, l5 - l, eSimpleAttributeSet);
                    continue;
                }
                documentEditor.setLeafAttributes(l, l5 - l, eSimpleAttributeSet);
                documentEditor.setParagraphAttributes(l, l5 - l, eSimpleAttributeSet);
            }
        }
    }

    private void applyFontSize(SimpleTextView simpleTextView, float f) {
        simpleTextView.initActiveCompoundEdit();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        ESimpleAttributeSet eSimpleAttributeSet = (lArray == null || lArray.length < lArray[0] * 2L + 2L) && !TextControl.isAdjustWidthDisabled(documentEditor.getContentType()) ? (ESimpleAttributeSet)simpleTextView.getInputAttributes() : new ESimpleAttributeSet();
        float f2 = FontColorUtil.roundHalf(f);
        sTAttrStyleManager.setFontSize(eSimpleAttributeSet, f2);
        sTAttrStyleManager.setFontSizeComplexText(eSimpleAttributeSet, f2);
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        this.setLeafAttributes(simpleTextView, simpleTextView.getSelectionArray(), eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate(MenuLabels.fontSize);
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
    }

    public void applyUnderline(SimpleTextView simpleTextView, int n, Color color, int n2, boolean bl) {
        simpleTextView.initActiveCompoundEdit();
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        long[] lArray = simpleTextView.getSelectionArray();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        ESimpleAttributeSet eSimpleAttributeSet = lArray == null ? (TextControl.isAdjustWidthDisabled(documentEditor.getContentType()) ? new ESimpleAttributeSet() : (ESimpleAttributeSet)simpleTextView.getInputAttributes()) : new ESimpleAttributeSet();
        if (lArray == null) {
            if (n2 == 1) {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, n);
            } else if (n2 == 2 || n == -1 && bl) {
                if (sTAttrStyleManager.getUnderlineType(eSimpleAttributeSet) == 0) {
                    sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, 2);
                }
                sTAttrStyleManager.setUnderlineColor(eSimpleAttributeSet, color);
            } else if (sTAttrStyleManager.getUnderlineType(eSimpleAttributeSet) != 0 && sTAttrStyleManager.getUnderlineType(eSimpleAttributeSet) == n) {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, 0);
            } else {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, n);
                sTAttrStyleManager.setUnderlineColor(eSimpleAttributeSet, color);
            }
        } else if (n2 == 1) {
            sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, n);
        } else if (n2 == 2 || n == -1 && bl) {
            boolean bl2 = false;
            for (int i = 1; i <= (int)lArray[0]; ++i) {
                int n3 = i * 2;
                long l = lArray[n3];
                long l2 = lArray[n3 + 1];
                documentEditor.getLeaf(l);
                documentEditor.getParagraph(l);
                do {
                    Element2 element22 = documentEditor.getLeaf(l);
                    Element2 element2 = documentEditor.getParagraph(l);
                    if (element22 == null || element2 == null) break;
                    if (sTAttrStyleManager.getUnderlineType(element22.getAttributes(), element2.getAttributes()) != 0) {
                        bl2 = true;
                        break;
                    }
                    l = documentEditor.getLeafEndOffset(l);
                } while (l < l2);
                if (!bl2) continue;
                break;
            }
            if (!bl2) {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, 2);
            }
            sTAttrStyleManager.setUnderlineColor(eSimpleAttributeSet, color);
        } else {
            long l = simpleTextView.getSelectionStart();
            Element2 element3 = documentEditor.getLeaf(l);
            Element2 element4 = documentEditor.getParagraph(l);
            if (sTAttrStyleManager.getUnderlineType(element3.getAttributes(), element4.getAttributes()) == n || n == -1) {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, 0);
            } else {
                sTAttrStyleManager.setUnderlineType(eSimpleAttributeSet, n);
                sTAttrStyleManager.setUnderlineColor(eSimpleAttributeSet, color);
            }
        }
        this.setLeafAttributes(simpleTextView, lArray, eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate(n2 == 2 ? MenuLabels.underlineColor : MenuLabels.fontUnderline);
        this.actionEnd(simpleTextView, lArray == null ? 4 : 15);
    }

    protected void deleteSelection(SimpleTextView simpleTextView, long[] lArray, boolean bl, boolean bl2, boolean bl3) {
        long l;
        Document2 documentEditor = simpleTextView.getDocument();
        simpleTextView.stopViewEvent();
        if (lArray == null || lArray.length < 4) {
            l = simpleTextView.getCaret().getFocusOffset();
        } else {
            long l2 = lArray[2];
            long l3 = lArray[3];
            l = Math.min(l2, l3);
        }
        long l4 = lArray == null || lArray.length < 4 ? simpleTextView.getCaret().getAnchorOffset() : Math.min(lArray[2], lArray[3]);
        long l5 = documentEditor.getAreaEndOffset(l4);
        long l6 = documentEditor.getAreaStartOffset(l4);
        long l7 = ElementFactory.getAreaType(l);
        if (l7 == 5764607523034234880L) {
            TextObjectEditor textObjectEditor = simpleTextView.getTextObject();
            if (textObjectEditor != null) {
                l6 = textObjectEditor.getInitCaretPosition();
            }
        }
        ESimpleAttributeSet eSimpleAttributeSet2 = null;
        if (lArray == null) {
            long l10 = l5 - 1L;
            boolean bl4;
            ESimpleAttributeSet eSimpleAttributeSet3;
            ESimpleAttributeSet eSimpleAttributeSet4;
            long l13;
            long l9;
            // at an empty last paragraph the preceding paragraph mark is removed instead
            if (l == l10 && l == documentEditor.getParagraph(l).getStartOffset(documentEditor) && simpleTextView.getComponentType() != 12
                    && (l13 = l - 1L) >= l6 && l != documentEditor.getSection(l).getStartOffset(documentEditor)) {
                bl4 = true;
                if (l13 == TextLayout.previousCaretOffset(simpleTextView, l13, false)) {
                    eSimpleAttributeSet2 = new ESimpleAttributeSet(documentEditor.getParagraph(l13).getAttributes().getAttributes(documentEditor));
                    eSimpleAttributeSet3 = new ESimpleAttributeSet(documentEditor.getLeaf(l13).getAttributes(documentEditor));
                    eSimpleAttributeSet4 = new ESimpleAttributeSet();
                    l9 = l13;
                } else {
                    eSimpleAttributeSet4 = null;
                    eSimpleAttributeSet3 = null;
                    l9 = -1L;
                }
            } else {
                l13 = l;
                bl4 = false;
                eSimpleAttributeSet4 = null;
                eSimpleAttributeSet3 = null;
                l9 = -1L;
            }
            if (l13 == l10) {
                simpleTextView.startViewEvent();
                return;
            }
            if (l13 >= l10) {
                simpleTextView.startViewEvent();
                return;
            }
            Element2 element2 = documentEditor.getParagraph(l13);
            if (l13 + 1L == element2.getEndOffset(documentEditor) && l13 != element2.getStartOffset(documentEditor)) {
                eSimpleAttributeSet2 = new ESimpleAttributeSet(documentEditor.getParagraph(l13).getAttributes().getAttributes(documentEditor));
                if (bl4 && eSimpleAttributeSet3 == null) {
                    eSimpleAttributeSet3 = new ESimpleAttributeSet(documentEditor.getLeaf(l13).getAttributes(documentEditor));
                }
                eSimpleAttributeSet4 = new ESimpleAttributeSet();
                l9 = l13;
            }
            if (simpleTextView.checkRemove(l13, 1L) == 1) {
                return;
            }
            simpleTextView.remove(l13, 1L, true, false, false);
            if (eSimpleAttributeSet2 != null && eSimpleAttributeSet4 != null && l9 != -1L) {
                ESimpleAttributeSet eSimpleAttributeSet5 = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                documentEditor.setParagraphAttributes(l9, 1L, eSimpleAttributeSet5);
                documentEditor.setParagraphAttributes(l9, 1L, eSimpleAttributeSet4);
                documentEditor.setParagraphAttributes(l9, 1L, eSimpleAttributeSet2);
                Element2 element3 = documentEditor.getParagraph(l9);
                if (eSimpleAttributeSet3 != null && element3 != null && element3.getEndOffset(documentEditor) > 0L) {
                    documentEditor.setLeafAttributes(element3.getEndOffset(documentEditor) - 1L, 1L, eSimpleAttributeSet3);
                }
            }
            simpleTextView.startViewEvent();
            simpleTextView.getCaret().setBlockSelect(false);
            simpleTextView.getCaret().moveCaret(l13);
            simpleTextView.getCaret().setBlockSelect(true);
            if (!bl) return;
        } else {
            long l17 = documentEditor.getAreaEndOffset(l);
            int n2 = documentEditor.getPM2().addPosition(l, true);
            int n3 = documentEditor.getPM2().addPosition(l7 == l17 ? l7 - 1L : l7, true);
            boolean bl5 = false;
            boolean bl6 = false;
            for (int n = (int)lArray[0]; n > 0; --n) {
                int n4 = n * 2;
                long l16 = lArray[n4];
                long l19 = lArray[n4 + 1];
                long l20 = documentEditor.getAreaEndOffset(l16);
                l6 = documentEditor.getAreaStartOffset(l16);
                ElementFactory.getAreaType(l16);
                ESimpleAttributeSet eSimpleAttributeSet6;
                ESimpleAttributeSet eSimpleAttributeSet7;
                ESimpleAttributeSet eSimpleAttributeSet8;
                long l21;
                restore: {
                    if (l19 != l20) {
                        long l22 = l16 + 1L;
                        long l23;
                        if (l22 != l19 && (l23 = l19 - 1L) > l6
                                && l19 == documentEditor.getParagraph(l23).getEndOffset(documentEditor)
                                && l16 != documentEditor.getParagraph(l16).getStartOffset(documentEditor)) {
                            Element2 element3 = documentEditor.getParagraph(l16);
                            if (element3 != documentEditor.getParagraph(l23)
                                    || element3.getAttrsID() != documentEditor.getParagraph(l19).getAttrsID()) {
                                l19 = l23;
                            }
                        } else if (l22 == l19 && l16 != documentEditor.getSection(l16).getStartOffset(documentEditor)) {
                            Element2 element3 = documentEditor.getParagraph(l16);
                            if (l19 == element3.getEndOffset(documentEditor) && l16 != element3.getStartOffset(documentEditor)) {
                                eSimpleAttributeSet6 = new ESimpleAttributeSet(documentEditor.getParagraph(l16).getAttributes().getAttributes(documentEditor));
                                l21 = l16;
                                eSimpleAttributeSet7 = null;
                                eSimpleAttributeSet8 = null;
                                break restore;
                            }
                        }
                        eSimpleAttributeSet6 = null;
                        eSimpleAttributeSet7 = null;
                        eSimpleAttributeSet8 = null;
                        l21 = -1L;
                    } else {
                        l19 -= 1L;
                        if (l16 <= documentEditor.getParagraph(l19).getStartOffset(documentEditor)
                                && l16 != documentEditor.getSection(l16).getStartOffset(documentEditor)
                                && (l21 = l16 - 1L) >= l6) {
                            Element2 element3 = documentEditor.getParagraph(l21);
                            eSimpleAttributeSet6 = new ESimpleAttributeSet(element3.getAttributes().getAttributes(documentEditor));
                            eSimpleAttributeSet8 = l16 == documentEditor.getParagraph(l19).getStartOffset(documentEditor)
                                    ? new ESimpleAttributeSet(documentEditor.getLeaf(l21).getAttributes(documentEditor)) : null;
                            eSimpleAttributeSet7 = new ESimpleAttributeSet();
                            if (l16 == documentEditor.getParagraph(l16).getStartOffset(documentEditor)) {
                                l16 = l21;
                            }
                            bl6 = true;
                        } else {
                            eSimpleAttributeSet6 = null;
                            eSimpleAttributeSet7 = null;
                            l21 = -1L;
                            bl6 = true;
                            eSimpleAttributeSet8 = null;
                        }
                    }
                }
                long l24 = l19 - l16;
                if (simpleTextView.checkRemove(l16, l24) == 1) continue;
                simpleTextView.remove(l16, l24, true, false, false);
                if (eSimpleAttributeSet6 != null && eSimpleAttributeSet7 != null && l21 != -1L) {
                    ESimpleAttributeSet eSimpleAttributeSet9 = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                    documentEditor.setParagraphAttributes(l21, 1L, eSimpleAttributeSet9);
                    documentEditor.setParagraphAttributes(l21, 1L, eSimpleAttributeSet7);
                    documentEditor.setParagraphAttributes(l21, 1L, eSimpleAttributeSet6);
                    Element2 element4 = documentEditor.getParagraph(l21);
                    if (eSimpleAttributeSet8 != null && element4 != null && element4.getEndOffset(documentEditor) > 0L) {
                        documentEditor.setLeafAttributes(element4.getEndOffset(documentEditor) - 1L, 1L, eSimpleAttributeSet8);
                    }
                }
                bl5 = true;
            }
            if (!bl5 || bl2) {
                documentEditor.getPM2().removePosition(n2);
                documentEditor.getPM2().removePosition(n3);
                simpleTextView.startViewEvent();
                return;
            }
            long l15 = documentEditor.getPM2().getPosition(n2);
            if (l15 == l6 && documentEditor.getAreaEndOffset(l15) == l6 + 1L && bl6 && simpleTextView.getComponentType() != 7) {
                ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                documentEditor.setParagraphAttributes(l15, 1L, eSimpleAttributeSet);
                documentEditor.setLeafAttributes(l15, 1L, eSimpleAttributeSet);
            }
            documentEditor.getPM2().removePosition(n2);
            documentEditor.getPM2().removePosition(n3);
            simpleTextView.startViewEvent();
            simpleTextView.getCaret().setBlockSelect(false);
            simpleTextView.getCaret().moveCaret(l15);
            simpleTextView.getCaret().setBlockSelect(true);
            if (!bl) return;
        }
        simpleTextView.fireUndoableEditUpdate(MenuLabels.clear);
    }

    public void copySelection(SimpleTextView simpleTextView, long[] lArray) {
        if (lArray == null) {
            return;
        }
        long[] lArray2 = new long[2 * (int)lArray[0]];
        for (int i = 0; i < 2L * lArray[0]; ++i) {
            lArray2[i] = lArray[i + 2];
        }
        Document2 documentEditor = simpleTextView.getDocument();
        long l = lArray2[0];
        long l2 = lArray2[1];
        if (l == l2) {
            return;
        }
        ClipItem clipItem = new ClipItem(true);
        clipItem.setAssistant(documentEditor.copy(l, l2 - l, clipItem.getDataBinder()));
        if (clipItem.getSourceObjectType() == -1) {
            String string = documentEditor.getTextString(l, l2 - l);
            clipItem.setData("Unicode String", string);
            ClipData.Item item = new ClipData.Item(string, null, null);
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
        long[] lArray2 = new long[2 * (int)lArray[0]];
        for (int i = 0; i < 2L * lArray[0]; ++i) {
            lArray2[i] = lArray[i + 2];
        }
        long l = lArray2[0];
        long l2 = lArray2[1];
        if (l2 > l) {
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
        AttributeSet2 attributeSet2 = simpleTextView.getInputAttrManager().getAttributesAt(l);
        simpleTextView.getDocument().insertString(l, stringBuffer.toString(), attributeSet2);
        simpleTextView.getCaret().moveCaret(l + (long)stringBuffer.length());
        simpleTextView.startViewEvent();
    }

    protected boolean pasteSelected(SimpleTextView simpleTextView, EditorController editorController, Vector vector) {
        return false;
    }

    public void selectArea(SimpleTextView simpleTextView, long l) {
        this.actionBegin(simpleTextView, 1022);
        Document2 documentEditor = simpleTextView.getDocument();
        simpleTextView.stopViewEvent();
        long l2 = documentEditor.getAreaEndOffset(l);
        long l3 = documentEditor.getAreaStartOffset(l);
        SelectionHandler selectionHandler = simpleTextView.getCaret();
        selectionHandler.refresh();
        selectionHandler.updateSelection(l3, false, false, false, false);
        selectionHandler.unmarkOffset(l2);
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
    public void barChangeFontSize(SimpleTextView simpleTextView, boolean bl) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        simpleTextView.initActiveCompoundEdit();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        if (lArray == null || lArray.length < lArray[0] * 2L + 2L) {
            long l;
            ESimpleAttributeSet eSimpleAttributeSet = (ESimpleAttributeSet)simpleTextView.getInputAttributes();
            float f = !AttributeUtil.hasAttribute(eSimpleAttributeSet, -304) ? sTAttrStyleManager.getFontSize(documentEditor.getLeaf(l = simpleTextView.getCaret().getFocusOffset()).getAttributes(), ParagraphUtil.computeParagraph(documentEditor, l).getAttributes()) : sTAttrStyleManager.getFontSize(eSimpleAttributeSet);
            float f2 = bl ? f + 1.0f : f - 1.0f;
            if (f2 < 1.0f || f2 > 1638.0f) {
                return;
            }
            sTAttrStyleManager.setFontSize(eSimpleAttributeSet, f2);
            simpleTextView.setInputAttrbutes(eSimpleAttributeSet);
            long l2 = simpleTextView.getSelectionStart();
            if (documentEditor.getParagraph(l2).getEndOffset(documentEditor) == 1L + l2) {
                TextControl.applyToParagraphEnd(simpleTextView, l2, 1L, eSimpleAttributeSet);
            }
        } else {
            for (int i = 1; i <= (int)lArray[0]; ++i) {
                int n = i * 2;
                long l = lArray[n];
                long l3 = lArray[n + 1];
                TextControl.stepFontSize(documentEditor, l, l3, bl);
            }
        }
        simpleTextView.fireUndoableEditUpdate(bl ? "\u5c06\u5b57\u4f53\u589e\u5927 1 \u78c5" : "\u5c06\u5b57\u4f53\u7f29\u5c0f 1 \u78c5");
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        long l = simpleTextView.getSelectionStart();
        sTAttrStyleManager.setFontSize(eSimpleAttributeSet, sTAttrStyleManager.getFontSize(documentEditor.getLeaf(l).getAttributes(), documentEditor.getParagraph(l).getAttributes()));
    }

    @Override
    public void barChangeFontSizeByList(SimpleTextView simpleTextView, boolean bl) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        simpleTextView.initActiveCompoundEdit();
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        long[] lArray = simpleTextView.getSelectionArray();
        if (lArray == null || lArray.length < lArray[0] * 2L + 2L) {
            long l;
            ESimpleAttributeSet eSimpleAttributeSet = (ESimpleAttributeSet)simpleTextView.getInputAttributes();
            float f = !AttributeUtil.hasAttribute(eSimpleAttributeSet, -304) ? sTAttrStyleManager.getFontSize(documentEditor.getLeaf(l = simpleTextView.getCaret().getFocusOffset()).getAttributes(), ParagraphUtil.computeParagraph(documentEditor, l).getAttributes()) : sTAttrStyleManager.getFontSize(eSimpleAttributeSet);
            if (f < 1.0f || f > 1638.0f) {
                return;
            }
            float f2 = TextControl.nextFontSize(f, TextControl.getFontSizeList(), bl);
            if (f2 < 1.0f) {
                f2 = 1.0f;
            }
            if (f2 > 1638.0f) {
                f2 = 1638.0f;
            }
            sTAttrStyleManager.setFontSize(eSimpleAttributeSet, f2);
            simpleTextView.setInputAttrbutes(eSimpleAttributeSet);
        } else {
            for (int i = 1; i <= (int)lArray[0]; ++i) {
                int n = i * 2;
                long l = lArray[n];
                long l4 = lArray[n + 1];
                TextControl.stepFontSizeByList(documentEditor, l, l4, bl);
            }
        }
        simpleTextView.fireUndoableEditUpdate(bl ? "\u589e\u5927\u5b57\u4f53" : "\u7f29\u5c0f\u5b57\u4f53");
        EditorActions editorActions = simpleTextView.getActionManager();
        editorActions.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        long l = simpleTextView.getSelectionStart();
        sTAttrStyleManager.setFontSize(eSimpleAttributeSet, sTAttrStyleManager.getFontSize(documentEditor.getLeaf(l).getAttributes(), documentEditor.getParagraph(l).getAttributes()));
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
    public void barInsertSymbol(SimpleTextView simpleTextView, String string) {
        if (!this.actionBegin(simpleTextView, 1023)) {
            return;
        }
        long l = simpleTextView.getSelectionStart();
        long l2 = simpleTextView.getSelectionEnd();
        long l3 = l2 - l;
        if (!simpleTextView.checkInsert(l, l3)) {
            return;
        }
        FontNameHelper.reserved(true);
        Document2 documentEditor = simpleTextView.getDocument();
        STAttrStyleManager sTAttrStyleManager = documentEditor.getAttributeStyleManager();
        AttributeSet2 attributeSet2 = simpleTextView.getInputAttributes();
        boolean bl = sTAttrStyleManager.getTextBidiJoint(attributeSet2) == 1;
        String string2 = FontNameHelper.toPunctuationPair(string, bl);
        simpleTextView.initActiveCompoundEdit();
        simpleTextView.stopViewEvent();
        if (l != l2 && simpleTextView.checkRemove(l, l3) == 0) {
            simpleTextView.remove(l, l3);
        }
        if (bl) {
            sTAttrStyleManager.setTextBidiJoint((ESimpleAttributeSet)attributeSet2, 1);
        } else {
            ((ESimpleAttributeSet)attributeSet2).removeAttribute(-145);
        }
        if (TextControl.isAdjustWidthDisabled(documentEditor.getContentType())) {
            sTAttrStyleManager.setFarEastScript((ESimpleAttributeSet)attributeSet2, false);
        } else {
            sTAttrStyleManager.setFarEastScript((ESimpleAttributeSet)attributeSet2, FontUtil.farEastDefault);
        }
        simpleTextView.insertString(l, string2, attributeSet2);
        simpleTextView.startViewEvent();
        simpleTextView.getCaret().moveCaret(l + 1L);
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
    public void barUnderLine(SimpleTextView simpleTextView, int n, Color color, int n2) {
        this.applyUnderline(simpleTextView, n, color, n2, false);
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
    public void delete(SimpleTextView simpleTextView, long[] lArray, boolean bl, boolean bl2) {
        this.deleteSelection(simpleTextView, lArray, bl, bl2, false);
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
        long l3 = simpleTextView.getSelectionStart();
        long l4 = simpleTextView.getSelectionEnd();
        WPStyleManager wPStyleManager = (WPStyleManager)documentEditor.getAttributeStyleManager();
        if (l3 < l4) {
            long l5 = l4 - 1L;
            if (l4 == documentEditor.getParagraph(l5).getEndOffset(documentEditor)) {
                l5 = l4 - 2L;
            }
            l4 = l5 < l3 ? l3 : l5;
        } else if (l3 == l4) {
            Element2 element2 = documentEditor.getLeaf(l3);
            long l = documentEditor.getParagraph(l3).getStartOffset(documentEditor);
            if (wPStyleManager.getHyperLink(element2) == null
                    && wPStyleManager.getClickActionInfo(element2) == null
                    && wPStyleManager.getMoveActionInfo(element2) == null && l3 > l) {
                l3 -= 1L;
            }
        }
        long l6 = PUtilities.getHyperlinkstart(simpleTextView, l3);
        long l7 = PUtilities.getHyperlinkend(simpleTextView, l3 != l4 ? l4 - 1L : l3);
        long l8 = l6 != -1L && l7 == -1L && l4 > documentEditor.getLeafEndOffset(l6)
                ? PUtilities.getHyperlinkend(simpleTextView, documentEditor.getLeafEndOffset(l6) - 1L) : l7;
        boolean bl = false;
        if (l6 != -1L && l8 != -1L) {
            ActionInfo actionInfo = wPStyleManager.getClickActionInfo(documentEditor.getLeaf(l6).getAttributes());
            if (actionInfo != null) {
                actionInfo.setClick(true);
                HyperLink hyperLink = actionInfo.getHyperLink();
                if (hyperLink != null) {
                    hyperLink.setClick(true);
                    if (hyperLink.getHyperlinkIndex() >= 0) {
                        bl = true;
                    }
                }
            }
        }
        return bl;
    }

    @Override
    public boolean openWpHyperlink(SimpleTextView simpleTextView, MotionEvent motionEvent) {
        long l2 = ((HyperlinkHandler)simpleTextView.getDocument().getHandler(18)).getAreaHyperlinkStart(simpleTextView.getCaret().getAnchorOffset(), simpleTextView.getCaret().getFocusOffset());
        if (l2 >= 0L) {
            Element2 element2 = simpleTextView.getDocument().getLeaf(l2);
            if (simpleTextView.getDocument().getAttributeStyleManager().getHyperLink(element2.getAttributes()) != null) {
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
    public void setFontEffect(SimpleTextView simpleTextView, int n, boolean bl) {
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
        switch (n) {
            case 10: {
                sTAttrStyleManager.setCapsType(eSimpleAttributeSet, bl ? 1 : 0);
                break;
            }
            case 11: {
                sTAttrStyleManager.setCapsType(eSimpleAttributeSet, bl ? 2 : 0);
                break;
            }
            case 4: {
                sTAttrStyleManager.setStrikeType(eSimpleAttributeSet, bl ? 2 : 0);
                String string = MenuLabels.strikethrough;
                break;
            }
            case 5: {
                sTAttrStyleManager.setScriptType(eSimpleAttributeSet, bl ? 1 : 0);
                break;
            }
            case 6: {
                sTAttrStyleManager.setScriptType(eSimpleAttributeSet, bl ? 2 : 0);
                break;
            }
            case 7: {
                sTAttrStyleManager.setShadow(eSimpleAttributeSet, bl);
                break;
            }
            case 8: {
                int n2 = bl ? 4 : 0;
                if (bl) {
                    sTAttrStyleManager.setFontColor(eSimpleAttributeSet, Theme.highlightText);
                }
                sTAttrStyleManager.setDecorateType(eSimpleAttributeSet, n2);
                break;
            }
            case 9: {
                int n3 = bl ? 8 : 0;
                Color color = bl ? Theme.highlightText : null;
                sTAttrStyleManager.setFontColor(eSimpleAttributeSet, color);
                sTAttrStyleManager.setDecorateType(eSimpleAttributeSet, n3);
                break;
            }
            case 1: {
                sTAttrStyleManager.setHollow(eSimpleAttributeSet, bl);
                break;
            }
        }
        // superscript and subscript change the line height, so repaint a wider area around the caret
        if (n == 5 || n == 6) {
            Rectangle rectangle = selectionHandler.getBounds();
            int n4 = rectangle.x;
            int n5 = rectangle.width;
            rectangle.x = n4 - n5;
            int n6 = rectangle.y;
            int n7 = rectangle.height;
            rectangle.y = n6 - n7;
            rectangle.width = n5 + n5 * 2;
            rectangle.height = n7 + n7 * 2;
            simpleTextView.repaint(rectangle);
        }
        this.setLeafAttributes(simpleTextView, lArray, eSimpleAttributeSet, false);
        simpleTextView.fireUndoableEditUpdate("\u8bbe\u7f6e\u5b57\u4f53\u683c\u5f0f");
        this.actionEnd(simpleTextView, lArray == null || lArray.length < lArray[0] * 2L + 2L ? 4 : 15);
    }

    @Override
    public void setLeafAttributes(SimpleTextView simpleTextView, long[] lArray, AttributeSet2 attributeSet2, boolean bl) {
        simpleTextView.stopViewEvent();
        Document2 documentEditor = simpleTextView.getDocument();
        if (lArray == null || lArray.length < lArray[0] * 2L + 2L) {
            long l = simpleTextView.getSelectionStart();
            ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet(simpleTextView.getInputAttributes().getAttributes(documentEditor));
            AttributeUtil.mergeAttributes(eSimpleAttributeSet, attributeSet2, documentEditor);
            simpleTextView.setInputAttrbutes(eSimpleAttributeSet);
            if (documentEditor.getParagraph(l).getEndOffset(documentEditor) == l + 1L) {
                TextControl.applyToParagraphEnd(simpleTextView, l, 1L, attributeSet2);
            }
            simpleTextView.startViewEvent();
            return;
        }
        if (lArray[0] != 1L || lArray[2] != lArray[3]) {
            long[][] lArrayArray = TextControl.splitRanges(simpleTextView, attributeSet2, lArray);
            long[] lArray2 = null;
            if (lArrayArray != null && lArrayArray[0].length > 0) {
                lArray = lArrayArray[0];
                lArray2 = lArrayArray[1];
            }
            ESimpleAttributeSet eSimpleAttributeSet = TextControl.toSimpleAttributes(documentEditor, attributeSet2);
            ESimpleAttributeSet eSimpleAttributeSet2 = eSimpleAttributeSet.copyAttributes();
            eSimpleAttributeSet.removeAttribute(107);
            eSimpleAttributeSet2.removeAttribute(106);
            eSimpleAttributeSet2.removeAttribute(-58);
            long l = lArray[2];
            long l2 = lArray[2 * (int)lArray[0] + 1];
            for (int n = (int)lArray[0]; n > 0; --n) {
                long l3 = lArray[2 * n];
                long l4 = lArray[2 * n + 1];
                // a range covering a whole paragraph also takes its paragraph mark
                if (!bl && l4 < documentEditor.getAreaEndOffset(l3)) {
                    Element2 element2 = documentEditor.getParagraph(l4 - 1L);
                    if (l3 == element2.getStartOffset(documentEditor) && l4 == element2.getEndOffset(documentEditor) - 1L) {
                        ++l4;
                    }
                }
                if (lArray2 != null) {
                    if (lArray2[n - 1] != 0L) {
                        if (lArray2[n - 1] == 1L) {
                            documentEditor.setLeafAttributes(l3, l4 - l3, eSimpleAttributeSet);
                        } else if (lArray2[n - 1] == 2L) {
                            documentEditor.setLeafAttributes(l3, l4 - l3, eSimpleAttributeSet2);
                        }
                    } else {
                        documentEditor.setLeafAttributes(l3, l4 - l3, attributeSet2);
                    }
                } else {
                    documentEditor.setLeafAttributes(l3, l4 - l3, attributeSet2);
                }
            }
            long l5 = documentEditor.getAreaEndOffset(l) - 1L;
            int n2 = l2 < l5 ? -1 : l2 == l5 ? 0 : 1;
            simpleTextView.startViewEvent();
            return;
        }
        long l = lArray[2];
        simpleTextView.setInputAttrbutes((ESimpleAttributeSet)attributeSet2);
        if (documentEditor.getParagraph(l).getEndOffset(documentEditor) == l + 1L) {
            TextControl.applyToParagraphEnd(simpleTextView, l, 1L, attributeSet2);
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
