/*
 * Keeps a static cache of SimpleTextView editors keyed by a sheet's auxiliary sheet and a mode,
 * plus helpers that apply an attribute set to document elements. getWord checks a one-entry fast
 * path (lastKey, lastWord), then the Hashtable, and builds an editor for some modes. removeWord
 * and clearCache dispose entries and reset the fast path. The apply methods register attributes
 * with the document's style manager, set the returned ID on each element, then reset the manager's
 * attribute memory.
 */
package emo.simpletext.control;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.ToolHandler;

import emo.commonkit.ClassFactory;
import emo.doors.DoorsSheet;
import emo.main.MainTool;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.wp.model.WPDocument;
import emo.ss.plugins.editor.control.SheetEditorControl;

import java.util.Enumeration;
import java.util.Hashtable;

public class WordManager {
    /**
     * -1 means the one-entry fast path in getWord is empty.
     */
    private static long lastKey = -1;
    /**key 由辅助表的 hashCode 与模式组成, value-SimpleTextView*/
    public static transient Hashtable<Long, SimpleTextView> wordCache;
    private static SimpleTextView lastWord;

    /**
     * Mode 3 gives 19 whatever the sheet; otherwise app types 0 and 23 give 12, types 1 and 26
     * give 13, and all others give 14.
     */
    public static int getAppCode(DoorsSheet sheet, int mode) {
        if (mode == 3) {
            return 19;
        }
        switch (sheet.getAppType()) {
            case 0:
            case 23:
                return 12;
            case 1:
            case 26:
                return 13;
            default:
                return 14;
        }
    }

    /**
     * Disposes each cached editor, then drops the table itself; the next getWord creates a fresh
     * table.
     */
    public static void clearCache() {
        if (null != wordCache) {
            SimpleTextView word;
            for (Enumeration<SimpleTextView> e = wordCache.elements(); e.hasMoreElements(); ) {
                word = e.nextElement();
                if (null != word) {
                    word.dispose(false);
                }
            }
            wordCache.clear();
            wordCache = null;
        }
        lastWord = null;
        lastKey = -1;
    }

    public static void removeWord(DoorsSheet sheet, int mode) {
        if (wordCache != null) {
            DoorsSheet doorsSheet = sheet.getAuxSheet();
            // With no aux sheet no key can be formed, so only the fast path is reset and lastWord
            // is not disposed.
            if (doorsSheet == null) {
                lastWord = null;
                lastKey = -1;
                return;
            }

            long key = makeKey(doorsSheet.hashCode(), mode);
            SimpleTextView word = null;
            if (wordCache.get(key) != null) {
                word = wordCache.remove(key);
                if (word != null) {
                    word.dispose(false);
                }
            }
        }
        if(null != lastWord) {
            lastWord.dispose(false);
            lastWord = null;
        }
        lastKey = -1;
    }

    /**
     * The mode fills the high 32 bits and the hash is added: mode 7 with hash 5 gives 30064771072
     * + 5 = 30064771077. A negative hash borrows from the mode bits but never reaches another
     * mode's range.
     */
    protected static long makeKey(int hashCode, int mode) {
        return ((long) mode << 32) + hashCode;
    }

    public static SimpleTextView getWord(DoorsSheet sheet, int mode) {
        if (null == wordCache) {
            wordCache = new Hashtable<Long, SimpleTextView>();
        }

        SimpleTextView word = null;
        DoorsSheet doorsSheet = sheet.getAuxSheet();
        if (doorsSheet == null) {
            lastKey = -1;
        } else {
            long key = makeKey(doorsSheet.hashCode(), mode);
            // The last editor is reused only while its document and that document's sys sheet
            // still exist.
            if (key == lastKey && null != lastWord && lastWord.getDocument() != null &&
                    lastWord.getDocument().getSysSheet() != null) {
                return lastWord;
            }

            word = wordCache.get(key);
            // An entry whose document or sys sheet is gone is removed from the table without
            // dispose, and may be rebuilt below.
            if (word != null &&(word.getDocument() == null || word.getDocument() != null &&
                    word.getDocument().getSysSheet() == null)) {
                wordCache.remove(key);
                word = null;
            }

            if (word != null) {
                return word;
            }

            // Only modes 7 and 24 build a new editor, both with kind 7; other modes leave word
            // null, which is returned and stored in lastWord.
            if (mode == 7 || mode == 24) {
                WPDocument value = new WPDocument(doorsSheet, 7);
                word = new SheetEditorControl(MainTool.getContext(), value, 7);
                ToolHandler viewState = (ToolHandler)ClassFactory.newInstance(
                        "emo.ss.beans.formulabar.SSCellViewState",
                        word,
                        7
                );
                word.setViewState(viewState);
            }
            if (word != null) {
                wordCache.put(key, word);
            }
            // lastKey is set even when word is null; the fast path still fails then because
            // lastWord is null.
            lastKey = key;
        }
        lastWord = word;
        return word;
    }

    /**
     * Rows run from the start row up to, but not including, the end row. Columns start at 1,
     * leaving column 0 to applyFirstColumnAttrs. For rows 2 to 5 this touches rows 2, 3 and 4.
     */
    public static void applyRowAttrs(Document2 document, ComposeElement element, AttributeSet2 attrSet) {
        if (document == null || element == null) {
            return;
        }

        int rowS = element.getStartParaRow(null);
        int rowE = element.getEndParaRow(null);
        for (int i = rowS; i < rowE; i++) {
            int count = element.getSheet(document).getColumnCount(i);
            for (int j = 1; j < count; j++) {
                Element2 e = ElementUtil.getElement(element.getSheet(document), i, j);
                if (e != null) {
                    e.setAttrsID(document.getAttributeStyleManager().addAttrToElement(e, null, attrSet), document);
                }
            }
        }
        // Attribute memory is reset once, after all elements are updated.
        document.getAttributeStyleManager().resetAttrMemory();
    }

    public static void applyFirstColumnAttrs(Document2 document, ComposeElement element, AttributeSet2 attrSet) {
        if (document == null || element == null) {
            return;
        }

        int rowS = element.getStartParaRow(null);
        int rowE = element.getEndParaRow(null);
        for (int i = rowS; i < rowE; i++) {
            Element2 e = ElementUtil.getElement(element.getSheet(document), i, 0);
            if (e != null) {
                e.setAttrsID(document.getAttributeStyleManager().addAttrToElement(e, null, attrSet), document);
            }
        }
        document.getAttributeStyleManager().resetAttrMemory();
    }

    public static void applyElementAttrs(Document2 document, ComposeElement element, AttributeSet2 attrSet) {
        applyElementAttrsAndSave(document, element, attrSet, false);
    }

    public static void applyElementAttrsAndSave(Document2 document, ComposeElement element, AttributeSet2 attrSet, boolean doSave) {
        if (document == null || element == null) {
            return;
        }

        int id = document.getAttributeStyleManager().addAttrToElement(element, null, attrSet);
        // The new attribute ID is logged with the sys sheet's ID in the edit recorder before it is
        // set on the element.
        ElementUtil.getEditRecorder(document).record(-1, -1, -1, 268435468, id, document.getSysSheet().getID());
        element.setAttrsID(id, document);
        document.getAttributeStyleManager().resetAttrMemory();
        
        // doSave sets both save flags on the sys sheet; a missing sys sheet skips this.
        if (doSave) {
            if (document.getSysSheet() != null) {
				document.getSysSheet().mustSave(true);
				document.getSysSheet().mSMustSave(true);
            }
        }
    }


}
