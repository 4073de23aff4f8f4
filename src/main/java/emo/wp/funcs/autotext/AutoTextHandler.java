/*
 * Detects auto-text triggers in a text view and inserts canned header and footer content made of
 * literal text, tab separators and document fields. The word before the caret is read and stored,
 * then matched against auto-text dictionary entries or against the start of today's date to decide
 * whether a tooltip applies. The caret offset, the stored word and the cached date strings are
 * static, so they are shared by every instance and every view. getWordString must run, directly or
 * through isAutoTextEntry or isListTextEntry, before the tooltip methods read the stored word.
 * Each static insert* helper pauses view events, writes a fixed sequence at an offset, moves the
 * offset past each piece, then resumes events.
 */
package emo.wp.funcs.autotext;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEditor;

import app.solid.SolidLinkUtils;
import emo.wp.funcs.autocorrect.AutoTextDict;

import app.calc.function.DateFunctions;
import emo.commonpg.PgTextUtils;
import emo.resource.object.insert.FieldConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.AttrDialogUtil;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPStyleManager;
import emo.wp.model.TextUtils2;

import java.util.Vector;

public class AutoTextHandler extends AbstractHandler {

    /**
     * Message inserted in bold by precessError when autoTextResult yields an empty string.
     */
    private static final String AUTOTEXTERRORINFOR = "\u9519\u8bef\uff01\u672a\u6307\u5b9a\u201c\u81ea\u52a8\u56fe\u6587\u96c6\u201d\u8bcd\u6761\u3002";
    /**
     * Message inserted in bold by precessError when the text resolves but FieldUtility reports no
     * entry index for it (-1).
     */
    private static final String AUTOTEXTERRORINFOR1 = "\u9519\u8bef\uff01\u672a\u5b9a\u4e49\u201c\u81ea\u52a8\u56fe\u6587\u96c6\u201d\u8bcd\u6761\u3002";
    /**
     * Caret dot offset recorded by the last getWordString call, or -1 before any call; isNextCaret
     * compares the current caret against it.
     */
    private static long lastCaretOffset = -1l;
    /**
     * Word found before the caret by the last getWordString call, possibly shortened later by
     * isListTextEntry; starts empty, so isContainWordString returns false until a word is read.
     */
    private static String lastWordString = "";
    /**
     * Last field created by insert or precessError; its end offset places the text written after
     * it.
     */
    private Field field;
    private FieldHandler fieldHandler;
    private String formatedDate;
    private String formatedTime;
    private Document2 doc;
    private long offset;
    /**
     * Page field that some insert layouts create first, so text can then be placed before its
     * start and after its end.
     */
    private Field pageField;
    private SimpleTextView word;

    private static Vector<String> content;
    /**
     * Short-form date and long-form date, each computed on first use by isDefaultDate or isCurDate
     * and reused after that.
     */
    private static String nowDate;
    private static String nowDetailDate;


	/**
	 * Separator written between the pieces of every header and footer layout; offsets move forward
	 * by space.length() after each separator is inserted.
	 */
	private static String space="\t";

    /**
     * init reads the field handler from the document and the active view, so both must be
     * available when the handler is built.
     */
    public AutoTextHandler(Document2 doc) {
        this.doc = doc;
        init();
    }

    /**
     * Trims the text, looks up its custom text with argument 64 and a format index, then applies
     * that format; precessError treats an empty result as an unknown entry.
     */
    public static String autoTextResult(String text){
    	String result=FieldUtility.getCustomText(text.trim(), 64);
    	int index=FieldUtility.getTextFormat(text.trim());
    	return FieldUtility.getFormatedText(index, result);
    }

    /**
     * Checks the stored word, not the view argument: a 5-character match with the long-form date
     * returns that date, a 4-character match with the short form returns the short date. Otherwise
     * it returns the first dictionary entry that begins with the word. For example, a stored word
     * "Conf" returns an entry "Confidential" if that entry comes first among the matches; with no
     * match the result is null.
     */
    public static String getAutoTextToolTip(SimpleTextView word, boolean needOpt) {
        String text = lastWordString;
        if (isDefaultDate(text, true)) {
            return getNowDate(true);
        } else if (isDefaultDate(text, false)) {
            return getNowDate(false);
        } else {
            Vector entries = AutoTextDict.getEntries(false);
            int len = entries.size();
            String str = null;
            for (int i = 0; i < len; i++) {
                // The length check comes before substring, so entries shorter than the word are
                // skipped instead of throwing.
                if (entries.get(i).toString().length() >= text.length()
                        && text.equals(entries.get(i).toString().substring(0,
                                text.length()))) {
                    str = entries.get(i).toString();
                    break;
                }
            }
            if (str == null) {
                return null;
            }
            return str;
        }
    }

    private static Vector<String> getEncodeContent(){
    	return null;
    }

    /**
     * Collects every content entry that begins with the stored word, unlike getAutoTextToolTip,
     * which stops at the first; returns null when there is no content source.
     */
    public static Vector getListAutoTextToolTip(){
    	String text = lastWordString;
    	Vector Vector= new Vector();
    	Vector entries = getEncodeContent();
        if(entries==null){
            return null;
        }
        int len = entries.size();
        for (int i = 0; i < len; i++) {
            if (entries.get(i).toString().length() >= text.length()
                    && text.equals(entries.get(i).toString().substring(0,
                            text.length()))) {
                Vector.add(entries.get(i).toString());
            }
        }
    	return Vector;
    }

    /**
     * needOpt selects entry 10 of the date-time format table in place of yyyy-MM-dd; the current
     * date comes from nowSerial(false) as a serial number, which SolidLinkUtils formats with that
     * pattern.
     */
    private static String getNowDate(boolean needOpt) {
        String sdf = "yyyy-MM-dd";
        if (needOpt) {
            sdf = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT[10];
        }
        return SolidLinkUtils.formatNumber(DateFunctions.nowSerial(false),sdf);
    }

    /**
     * Records the caret offset, finds the previous word boundary and prefers the 5-character span
     * from isYearInChinse over the plain text between the boundary and the caret. On any exception
     * it returns null; lastWordString is unchanged, but lastCaretOffset may already hold the new
     * caret.
     */
    public static String getWordString(SimpleTextView word, boolean needOpt) {
        if (word == null) {
            return null;
        }
        try {

            long caretPos = word.getCaret().getDotOffset();
            lastCaretOffset = caretPos;
            long start = PgTextUtils.previousWordBoundary(word.getDocument(), caretPos);
            String text = isYearInChinse(word, start, caretPos);
            if (text == null) {
                text = word.getText(start, caretPos - start);
            }
            lastWordString = text;
            return lastWordString;
        } catch (Exception ex) {
        }
        return null;
    }

    private void init() {
        // The document's handler registered under 4 is cast to FieldHandler; the view is the one
        // active at construction, and the instance methods keep using it.
        this.fieldHandler = (FieldHandler) doc.getHandler(4);
        this.word = TextControl.getActiveView();
    }

    /**
     * Writes a separator and the created-by label, an author field (type 88), a space, a date
     * field using dialog format 7, a separator and the page block.
     */
    public static void insertAuthor_Date_Page(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        String createby=space+app.common.strings.LetterStrings.createdByText+": ";
        doc.insertString(offset, createby, new ESimpleAttributeSet());
        // The offset moves forward by the label length, so the field lands directly after the
        // label.
        offset += createby.length();
        Field field = fieldHandler.insertField(offset, 88, FieldUtility.getFieldName(88),new ESimpleAttributeSet());
        // The field's end offset is read back from the document, because the length of its
        // displayed result is not known here.
        offset = field.getEndOffset(doc);
        doc.insertString(offset, " ", new ESimpleAttributeSet());
        // The +1 steps over the single space written just before, whose length was not added to
        // the offset.
        field = fieldHandler.insertField(offset+1, 76, "DATE \\@ "+ AttrDialogUtil.getDialogStringArray(-1)[7],new ESimpleAttributeSet());
        offset = field.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        insertPage(doc,fieldHandler,offset);
        text.startViewEvent();
    }

    /**
     * Writes the author field, a separator, the page block, a separator and a date field; the page
     * block's returned offset places the second separator after its suffix.
     */
    public static void insertAuthor_Page_Date(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        Field field = fieldHandler.insertField(offset, 88, FieldUtility.getFieldName(88),new ESimpleAttributeSet());
        offset = field.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        offset=insertPage(doc,fieldHandler,offset);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        field = fieldHandler.insertField(offset, 76, "DATE \\@ "+AttrDialogUtil.getDialogStringArray(-1)[7],new ESimpleAttributeSet());
        field.getEndOffset(doc);
        text.startViewEvent();
    }

    /**
     * Writes a bold company DOCPROPERTY field (type 90), a bold literal plus separator, a date
     * field, a separator and the page block. Separate bold attribute sets are built for the field
     * and for the literal.
     */
    public static void insertCompany_Date_Page(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        ESimpleAttributeSet attr1 = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setBold(attr1, true);
        Field field = fieldHandler.insertField(offset, 90, "DOCPROPERTY \"Company\"",attr1);
        offset = field.getEndOffset(doc);

        ESimpleAttributeSet attr2 = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setBold(attr2, true);
        String secret = " 机密  ";
        doc.insertString(offset, secret+space, attr2);
        // Moves forward by the combined length of the literal and the separator, because both were
        // inserted in one call.
        offset += (secret+space).length();

        field = fieldHandler.insertField(offset, 76, "DATE \\@ "+AttrDialogUtil.getDialogStringArray(-1)[7],new ESimpleAttributeSet());
        offset = field.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();

        insertPage(doc,fieldHandler,offset);
        text.startViewEvent();
    }

    /**
     * Wraps a FileName field (type 91) in separators; the closing separator is not added to the
     * offset because nothing follows it.
     */
    public static void insertFileName(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        Field field1 = fieldHandler.insertField(offset, 91, "FileName",new ESimpleAttributeSet());
        offset = field1.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        text.startViewEvent();
    }

    /**
     * Writes a FilePath field (type 46) and a FileName field back to back, with a separator on
     * each side.
     */
    public static void insertFilePath(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        Field field1 = fieldHandler.insertField(offset, 46, "FilePath",new ESimpleAttributeSet());
        offset = field1.getEndOffset(doc);
        Field field2 = fieldHandler.insertField(offset, 91, "FileName",new ESimpleAttributeSet());
        offset = field2.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        text.startViewEvent();
    }

    /**
     * Same path-and-name pair, followed by a separator, the "Page " literal and a field of type
     * 55.
     */
    public static void insertFilePath_Page(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        Field field1 = fieldHandler.insertField(offset, 46, "FilePath",new ESimpleAttributeSet());
        offset = field1.getEndOffset(doc);
        Field field2 = fieldHandler.insertField(offset, 91, "FileName",new ESimpleAttributeSet());
        offset = field2.getEndOffset(doc);
        doc.insertString(offset, space+"Page ", new ESimpleAttributeSet());
        // The 5 is the length of "Page ", so the offset lands right after the literal.
        offset += (space.length()+5);
        fieldHandler.insertField(offset, 55, FieldUtility.getFieldName(55),new ESimpleAttributeSet());
        text.startViewEvent();
    }

    /**
     * Writes the page prefix, a PAGE field (type 55) and the suffix, and returns the offset just
     * past the suffix so callers can chain more content. Example: at offset 10 the 2-character
     * prefix moves the field to 12; if the field ends at 13, the 3-character suffix makes the
     * result 16.
     */
    private static long insertPage(Document2 doc,FieldHandler fieldHandler,long offset){
    	 String pagePre = "第 ";
         String pagePost = " 页 ";
         doc.insertString(offset, pagePre, new ESimpleAttributeSet());
         offset += pagePre.length();
         Field field1 = fieldHandler.insertField(offset, 55, "PAGE",new ESimpleAttributeSet());
         offset = field1.getEndOffset(doc);
         doc.insertString(offset, pagePost, new ESimpleAttributeSet());
         offset += pagePost.length();
         return offset;
    }

    /**
     * Public overload that wraps the page block in separators while view events are paused.
     */
    public static void insertPage(SimpleTextView text, FieldHandler pageFieldHandler,long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        offset=insertPage(text.getDocument(), pageFieldHandler, offset);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        text.startViewEvent();
    }

    /**
     * Writes a separator, "Page ", a page field, a separator, then the FilePath and FileName
     * fields.
     */
    public static void insertPage_FilePath(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        String pagePre = space+"Page ";
        doc.insertString(offset, pagePre, new ESimpleAttributeSet());
        offset += pagePre.length();
        Field field1 = fieldHandler.insertField(offset, 55, FieldUtility.getFieldName(55),new ESimpleAttributeSet());
        offset = field1.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        Field field2 = fieldHandler.insertField(offset, 46, "FilePath",new ESimpleAttributeSet());
        offset = field2.getEndOffset(doc);
        Field field3 = fieldHandler.insertField(offset, 91, "FileName",new ESimpleAttributeSet());
        offset = field3.getEndOffset(doc);
        text.startViewEvent();
    }

    /**
     * Writes a separator, the page block, a literal, a field of type 98 and a closing literal
     * ending in a separator.
     */
    public static void insertPage_Pages(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        offset=insertPage(doc,fieldHandler,offset);
        String pageX = ", 共 ";
        doc.insertString(offset, pageX, new ESimpleAttributeSet());
        offset += pageX.length();
        Field field1 = fieldHandler.insertField(offset, 98, FieldUtility.getFieldName(98),new ESimpleAttributeSet());
        offset = field1.getEndOffset(doc);
        String pageY = " 页 "+space;
        doc.insertString(offset, pageY, new ESimpleAttributeSet());
        text.startViewEvent();
    }

    /**
     * Writes a separator, the page block, a separator and a FileName field.
     */
    public static void insertPage_WorkBookName(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        offset=insertPage(doc,fieldHandler,offset);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        Field field1 = fieldHandler.insertField(offset, 91, "FileName",new ESimpleAttributeSet());
        offset = field1.getEndOffset(doc);
        text.startViewEvent();
    }

    /**
     * Writes a separator, the page block, a separator and a WorksheetName field (type 49).
     */
    public static void insertPage_sheetName(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        offset=insertPage(doc,fieldHandler, offset);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        fieldHandler.insertField(offset, 49, "WorksheetName",new ESimpleAttributeSet());
        text.startViewEvent();
    }

    /**
     * Wraps a WorksheetName field in separators.
     */
    public static void insertSheetName(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        Field field1 = fieldHandler.insertField(offset, 49, "WorksheetName",new ESimpleAttributeSet());
        offset = field1.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        text.startViewEvent();
    }

    /**
     * Writes a WorksheetName field, a separator, the bold company field, the bold literal with a
     * separator, and the page block.
     */
    public static void insertSheetName_Company_Page(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        Field field = fieldHandler.insertField(offset, 49, "WorksheetName",new ESimpleAttributeSet());
        offset = field.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        ESimpleAttributeSet attr1 = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setBold(attr1, true);
        field = fieldHandler.insertField(offset, 90, "DOCPROPERTY \"Company\"",attr1);
        offset = field.getEndOffset(doc);

        ESimpleAttributeSet attr2 = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setBold(attr2, true);
        String secret = " 机密  ";
        doc.insertString(offset, secret+space, attr2);
        offset += (secret+space).length();
        insertPage(doc,fieldHandler,offset);
        text.startViewEvent();
    }

    /**
     * Writes a separator, a WorksheetName field, a separator and the page block.
     */
    public static void insertSheetName_Page(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        Field field = fieldHandler.insertField(offset, 49, "WorksheetName",new ESimpleAttributeSet());
        offset = field.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        insertPage(doc,fieldHandler,offset);
        text.startViewEvent();
    }

    /**
     * Writes a separator, a FileName field, a separator and the page block.
     */
    public static void insertWorkBookName_Page(SimpleTextView text,
            FieldHandler fieldHandler, long offset) {
        text.stopViewEvent();
        Document2 doc = text.getDocument();
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        Field field1 = fieldHandler.insertField(offset, 91, "FileName",new ESimpleAttributeSet());
        offset = field1.getEndOffset(doc);
        doc.insertString(offset, space, new ESimpleAttributeSet());
        offset += space.length();
        insertPage(doc,fieldHandler,offset);
        text.startViewEvent();
    }

    /**
     * Refreshes the stored word, then requires at least 4 characters if it starts with an ASCII or
     * full-width digit or letter, and at least 2 otherwise. A date prefix returns true. Otherwise
     * it returns true when a dictionary entry other than the page-number entry begins with the
     * word and is at least two characters longer. Any exception returns false.
     */
    public static boolean isAutoTextEntry(SimpleTextView word, boolean needUC) {
        try {
            if (word == null) {
                return false;
            }
            String text = getWordString(word, needUC);
            if (text == null) {
                return false;
            }
            boolean isEn = false;
            // An empty word makes charAt throw; the catch turns this into false.
            char cha = text.charAt(0);
            isEn = isDigit(cha) || isLetter(cha);
            if (isEn && text.length() < 4) {
                return false;
            }
            if (!isEn && text.length() < 2) {
                return false;
            }

            if (isDefaultDate(text, true)) {
                return true;
            }
            if (isDefaultDate(text, false)) {
                return true;
            }

            Vector str = AutoTextDict.getEntries(false);
            int len = str.size();
            String entry = null;
            for (int j = 0; j < len; j++) {
                entry = (String) str.get(j);
                //不是页码
                if ((entry.length() < text.length())
                        || entry.equals(app.common.strings.LetterStrings.pageNumberText)) {
                    continue;
                }
                // Requires the entry to be at least two characters longer than the word. For
                // example, a 5-character word against a 6-character entry fails (5 < 5 is false),
                // so a word one character short of its entry gets no tooltip.
                if (text.equals(entry.substring(0, text.length()))
                        && text.length() < entry.length() - 1) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Caches the short date, then compares the string with the first min(4, length) characters of
     * that date. A 2-character string therefore matches when it equals the first two characters of
     * the date.
     */
    private boolean isCurDate(String str) {
        if (nowDate == null) {
            nowDate = getNowDate(false);
        }
        if ((nowDate != null) && (nowDate.length() >= 4)
                && str.equals(nowDate.substring(0, Math.min(4, str.length())))) {
            return true;
        }
        return false;
    }

    /**
     * Compares the text exactly with the first 5 characters of the long-form date when needUC is
     * set, otherwise with the first 4 characters of the short form; both dates are computed once
     * and cached.
     */
    private static boolean isDefaultDate(String text, boolean needUC) {
        if (nowDate == null) {
            nowDate = getNowDate(false);
        }
        if (needUC && nowDetailDate == null) {
            nowDetailDate = getNowDate(true);
        }
        String date = needUC ? nowDetailDate : nowDate;
        if (date == null) {
            return false;
        }
        if (text.equals(date.substring(0, needUC ? 5 : 4))) {
            return true;
        }
        return false;
    }

    /**
     * Counts both ASCII digits and full-width digits.
     */
    private static boolean isDigit(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= '０' && ch <= '９');
    }

    /**
     * Counts ASCII and full-width Latin letters in both cases.
     */
    private static boolean isLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                || (ch >= 'ａ' && ch <= 'ｚ') || (ch >= 'Ａ' && ch <= 'Ｚ');
    }

    /**
     * Needs a non-empty content list and a stored word of at least 2 characters, then uses the
     * same at-least-two-characters-longer prefix rule as isAutoTextEntry. isEn is decided once
     * from the original first character. A non-alphanumeric word keeps losing its first character,
     * and updating lastWordString, until an entry matches or it is down to one character.
     */
    public static boolean isListTextEntry(SimpleTextView word, boolean needUC) {
        try {
            if (word == null) {
                return false;
            }
        	Vector str = getEncodeContent();
            if(str==null){
                return false;
            }
        	if(str.size()<=0){
        		return false;
        	}
            String text = getWordString(word, needUC);
            if (text == null) {
                return false;
            }
            boolean isEn = false;
            char cha = text.charAt(0);
            isEn = isDigit(cha) || isLetter(cha);
            if (isEn && text.length() < 2) {
                return false;
            }
            if (!isEn && text.length() < 2) {
                return false;
            }
            int i = 0;
            int len = str.size();
            String entry = null;
            boolean isOk = false;
            while (true) {
                if (text == null) {
                    break;
                }
                for (i = 0; i < len; i++) {
                    entry = (String) str.get(i);
                    if ((entry.length() >= text.length()
                            && text.equals(entry.substring(0, text.length())))
                            && text.length() < entry.length() - 1) {
                        isOk = true;
                        break;
                    }
                }
                // non-alphanumeric words are retried without their first character
                if (isEn || isOk) {
                    break;
                }
                if (!isEn && text.length() > 1) {
                    text = text.substring(1);
                    lastWordString = text;
                } else {
                    text = null;
                }
            }
            return isOk;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Handles a word boundary that leaves only one character before the caret. If the previous
     * word starts exactly 4 characters earlier, the 5 characters from there are returned when they
     * equal the start of the long-form date. A null root or range, fewer than 4 characters since
     * the area start, or any exception gives null.
     */
    protected static String isYearInChinse(SimpleTextView word, long start, long end){
        try{
            Document2 doc = word.getDocument();
            if (end - start != 1) {
                return null;
            }

            if (doc.getRoot(start) == null || doc.getRange(start) == null
                    || start - doc.getAreaStartOffset(start) < 4) {
                return null;
            }
            long staBnd = TextUtils2.getPreviousWordStart(word, start);
            if (start - staBnd == 4) {
                String str = word.getText(staBnd, 5);
                if (isDefaultDate(str, true)) {
                    return str;
                }
            }
        }catch(Exception e){

        }
        return null;
    }

    /**
     * Puts the first tooltip match, plus a fixed hint suffix, into the tip view; with no match the
     * tip view is left as it was.
     */
    public static void putToolTipToTipWord(SimpleTextView word, long caretPos, SimpleTextView tipWord) {
        String text = getAutoTextToolTip(word, false);
        if (text == null) {
            return;
        }
        text += "  (按 Enter 插入)";
        Document2 doc = tipWord.getDocument();
        // Clears the tip document from offset 0 before inserting, so no earlier tip remains.
        doc.remove(0, doc.getLength(0));
        tipWord.insert(text, 0);
    }

    @Override
    public void dispose() {
        formatedDate = null;
        formatedTime = null;
        doc = null;
        word = null;
        fieldHandler = null;
        field = null;
        pageField = null;
    }

    @Override
    public Document2 getDocument() {
        return null;
    }

    @Override
    public int getHandlerType() {
        return 11;
    }

    public long getLastCaretOffset() {
        return lastCaretOffset;
    }

    public String getLastWordString() {
        return lastWordString;
    }

    /**
     * Maps a chosen entry name to a field layout; any name that matches no case is inserted as
     * plain text. Returns the offset after the last piece written. Inside an adjust-width area,
     * the edit is wrapped in that handler's pre-edit and after-paste calls.
     */
    public long insert(long offset, String text, AttributeSet2 attr2) {
        boolean inAdjustWidth = true;
        AWHandler adjustWidthHandler = (AWHandler) this.doc.getHandler(21);
        // A result of zero or less from isInAdjustWidthLeaf means the offset is outside any
        // adjust-width area.
        if (adjustWidthHandler.isInAdjustWidthLeaf(offset) <= 0) {
            inAdjustWidth = false;
        }
        if (inAdjustWidth) {
            adjustWidthHandler.recordPreEidtingInfo(this.word, this.doc, offset,
                    0);
            // Removes attribute 16428 from the caller's own attribute set before it is copied
            // below.
            if (attr2 instanceof ESimpleAttributeSet) {
                ((ESimpleAttributeSet) attr2)
                        .removeAttribute(16428);
            }
        }

        // A header at the offset takes precedence over a footer. When its sheet ID is 265537, set
        // gets a two-stop tab set at 207.65 and 415.35; only the author and confidential branches
        // apply set.
        ComposeElement header = (ComposeElement) doc.getHeader(offset);
        ComposeElement footer = (ComposeElement) doc.getFooter(offset);
        WPStyleManager currentStyle=(WPStyleManager) doc.getAttributeStyleManager();
        // Inserted text uses a copy, so later changes to the caller's attributes do not reach the
        // document.
        ESimpleAttributeSet set2=((ESimpleAttributeSet) attr2).copyAttributes();
        ESimpleAttributeSet set=new ESimpleAttributeSet();
        if (header != null) {
            if (header.getSheet().getID() == 265537) {
                currentStyle.setTabset(set, WPAttributeUtil.addTab(WPAttributeUtil.createTab(207.65F, 1, 0), 415.35F, 2, 0));
            }
        } else if (footer != null) {
            if (footer.getSheet().getID() == 265537) {
                currentStyle.setTabset(set, WPAttributeUtil.addTab(WPAttributeUtil.createTab(207.65F, 1, 0), 415.35F, 2, 0));
            }

        }
        // The field is inserted first; "- " goes before its start, then its end is read again
        // because that insert shifted it. Example: a field at 100 of length 1 moves to 102–103, "
        // -" goes at 103 and 105 is returned.
        if (text.equalsIgnoreCase(app.common.strings.LetterStrings.pageNumberText)) {
            field = this.fieldHandler.insertField(offset, 55,
                    FieldUtility.getFieldName(55));
            offset = field.getStartOffset(this.doc);
            doc.insertString(offset, "- ", set2);
            offset = this.field.getEndOffset(this.doc);
            doc.insertString(offset, " -", set2);
            offset += 2;
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.authorText)) {
            // The page field is placed first, and the author field is inserted at its start, which
            // pushes the page field to the right.
            pageField = this.fieldHandler.insertField(offset, 55,
                    FieldUtility.getFieldName(55));
            offset=pageField.getStartOffset(this.doc);

            field = this.fieldHandler.insertField(offset, 88,
                    FieldUtility.getFieldName(88));
            offset = this.field.getEndOffset(this.doc);
            doc.insertString(offset, "\t", set2);
            offset += "\t".length();

            doc.insertString(offset, "第 ", set2);
            // 2 is the length of the prefix just inserted; the following space is inserted without
            // advancing, then pageField's end is read again.
            offset += 2;
            doc.insertString(offset, " ", set2);
            offset = pageField.getEndOffset(doc);
            doc.insertString(offset, " ", set2);
            offset += 1;
            doc.insertString(offset, " 页 ", set2);
            offset += " 页 ".length();

            // Applies the header or footer tab set (empty when the sheet ID did not match) to the
            // paragraph at the offset, before the separator and the date field.
            doc.setParagraphAttributes(offset, 1, set);
            doc.insertString(offset, "\t", set2);
            offset += "\t".length();
            field = this.fieldHandler.insertField(offset, 76,
                    "DATE \\@ " + TextControl.getDateTimeFormat(false));
            offset = this.field.getEndOffset(this.doc);
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.confidentialText)) {
            // Same approach as the author branch: the page field comes first, and a literal and
            // separator are inserted at its start.
            this.pageField= this.fieldHandler.insertField(offset, 55,
                    FieldUtility.getFieldName(55));

            offset=pageField.getStartOffset(doc);
            doc.insertString(offset, "机密  ", set2);
            offset+="机密  ".length();
            doc.insertString(offset, "\t", set2);
            offset += "\t".length();

            // The prefix is inserted at the offset and pageField's end is read back, which already
            // includes that insertion.
            doc.insertString(offset, "第 " + " ", set2);
            offset=pageField.getEndOffset(doc);
            doc.insertString(offset, " " + " 页 ", set2);
            offset += (" " + " 页 ").length();

            doc.setParagraphAttributes(offset, 1, set);
            doc.insertString(offset, "\t", set2);
            offset += "\t".length();
            field = this.fieldHandler.insertField(offset, 76,
                    "DATE \\@ " + TextControl.getDateTimeFormat(false));
            offset = this.field.getEndOffset(this.doc);
            doc.setParagraphAttributes(offset, 1, set);
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.createdByText)) {
             // The label gets a colon and a trailing space; the offset moves forward by the label
             // length plus one for the space.
             text=app.common.strings.LetterStrings.createdByText+":";
            doc.insertString(offset, text+" ", set2);
            offset += text.length();
            offset += 1;
            field = this.fieldHandler.insertField(offset, 88,
                    FieldUtility.getFieldName(88));
            offset = this.field.getEndOffset(this.doc);
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.createdOnText)) {
            // Writes a label, then a CREATEDATE field (type 75) whose quoted format comes from
            // getDateTimeFormat(true).
            text=app.common.strings.LetterStrings.createdOnText+":";
            doc.insertString(offset, text+" ", set2);
            offset += text.length();
            offset += 1;
            field = this.fieldHandler.insertField(offset, 75,
                    "CREATEDATE \\@ \"" + TextControl.getDateTimeFormat(true) + "\"");
            offset = this.field.getEndOffset(this.doc);
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.fileNameText)) {

            // Writes a single field of type 91.
            field = this.fieldHandler.insertField(offset, 91,
                    FieldUtility.getFieldName(91));
            offset = this.field.getEndOffset(this.doc);
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.fileAndPageText)) {

            // Writes a single field of type 92.
            field = this.fieldHandler.insertField(offset, 92,
                    FieldUtility.getFieldName(92));
            offset = this.field.getEndOffset(this.doc);
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.lastPageText)) {
            // Writes a label, then a PRINTDATE field (type 78) with a quoted format.
            text=app.common.strings.LetterStrings.lastPageText+":";
            doc.insertString(offset, text+" ", set2);
            offset += text.length();
            offset += 1;
            field = this.fieldHandler.insertField(offset, 78,
                    "PRINTDATE \\@ \"" + TextControl.getDateTimeFormat(true) + "\"");
            offset = this.field.getEndOffset(this.doc);
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.lastSheetText)) {
            // Writes a label, then a field of type 96.
            text=app.common.strings.LetterStrings.lastSheetText+":";
            doc.insertString(offset,  text+" ", set2);
            offset +=text.length() ;
            offset += 1;
            field = this.fieldHandler.insertField(offset, 96,
                    FieldUtility.getFieldName(96));
            offset = this.field.getEndOffset(this.doc);
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.pageXofYText)) {
        	// Page field first, prefix at its start, middle literal after its end, a field of type
        	// 98, then the closing literal.
        	pageField = this.fieldHandler.insertField(offset, 55,
                    FieldUtility.getFieldName(55));
            offset=pageField.getStartOffset(doc);
            doc.insertString(offset, "第 " + " ", set2);
            offset=pageField.getEndOffset(doc);
            doc.insertString(offset, " " + " 页 " + " " + " 共 " + " ", set2);
            offset += (" " + " 页 " + " " + " 共 " + " ").length();
            field = this.fieldHandler.insertField(offset, 98,
                    FieldUtility.getFieldName(98));
            offset = this.field.getEndOffset(this.doc);
            doc.insertString(offset, " " + " 页 ", set2);
            offset += (" " + " 页 ").length();
        } else if (text.equalsIgnoreCase(app.common.strings.LetterStrings.sheetNameText)) {
            // Writes a single WorksheetName field of type 49.
            field = this.fieldHandler.insertField(offset, 49,
                    "WorksheetName");
            offset = this.field.getEndOffset(this.doc);
        } else {
            // Plain text, including the error messages from precessError, is written with the
            // copied attributes.
            doc.insertString(offset, text, set2);
            offset += text.length();
        }
        if (inAdjustWidth) {
            // Lets the adjust-width handler reflow the area after the insertion, matching
            // recordPreEidtingInfo above.
            adjustWidthHandler.handlerAfterPaste(this.word, 0);
        }
        return offset;
    }

    /**
     * The selection, if any, is removed from its lower end, and the date field is inserted there.
     * The removal and the insertion are grouped in one compound edit, so they undo together under
     * the date-field label. The format comes from getDateTimeFormat(false) and is kept in
     * formatedDate.
     */
    public void insertHFDate() {
        long start = this.word.getCaret().getSelStart();
        long end = this.word.getCaret().getDotOffset();
        this.word.initActiveCompoundEdit();
        this.word.stopViewEvent();
        if (start != end) {
            this.doc.remove(Math.min(start, end), Math.abs(end - start));
            start = Math.min(start, end);
        }
        this.formatedDate = TextControl.getDateTimeFormat(false);
        this.fieldHandler.insertField(start, 76, "DATE \\@ " + this.formatedDate);
        this.word.startViewEvent();
        this.word.fireUndoableEditUpdate(app.ui.labels2.MenuLabels.dataField);
    }

    /**
     * Same selection-replacing pattern, inserting a field of type 55 with one undo step.
     */
    public void insertHFPage() {
        long start = this.word.getCaret().getSelStart();
        long end = this.word.getCaret().getDotOffset();
        this.word.initActiveCompoundEdit();
        this.word.stopViewEvent();
        if (start != end) {
            this.doc.remove(Math.min(start, end), Math.abs(end - start));
            start = Math.min(start, end);
        }
        this.fieldHandler.insertField(start, 55, FieldUtility.getFieldName(55));
        this.word.startViewEvent();
        this.word.fireUndoableEditUpdate(app.ui.labels2.MenuLabels.insertPageNumber);
    }

    /**
     * Same selection-replacing pattern, inserting a field of type 98.
     */
    public void insertHFPages() {
        long start = this.word.getCaret().getSelStart();
        long end = this.word.getCaret().getDotOffset();
        this.word.initActiveCompoundEdit();
        this.word.stopViewEvent();
        if (start != end) {
            this.doc.remove(Math.min(start, end), Math.abs(end - start));
            start = Math.min(start, end);
        }
        this.fieldHandler.insertField(start, 98, FieldUtility.getFieldName(98));
        this.word.startViewEvent();
        this.word.fireUndoableEditUpdate(app.ui.labels2.MenuLabels.insertPagesNumber);
    }

    /**
     * Same selection-replacing pattern, inserting a TIME field (type 80) with a fixed
     * hour-and-minute format.
     */
    public void insertHFTime() {
        long start = this.word.getCaret().getSelStart();
        long end = this.word.getCaret().getDotOffset();
        this.word.initActiveCompoundEdit();
        this.word.stopViewEvent();
        if (start != end) {
            this.doc.remove(Math.min(start, end), Math.abs(end - start));
            start = Math.min(start, end);
        }
        this.formatedTime = "HH:mm";
        this.fieldHandler.insertField(start, 80, "TIME \\@ " + this.formatedTime);
        this.word.startViewEvent();
        this.word.fireUndoableEditUpdate(app.ui.labels2.MenuLabels.timeField);
    }

    /**
     * Looser test than isAutoTextEntry: there is no minimum length, an entry of equal length
     * counts, and the page-number entry is not skipped. A match with isCurDate also returns true.
     */
    public boolean isContainWordString(SimpleTextView word) {
        String text = lastWordString;
        if (text.equals("")) {
            return false;
        }
        if (isCurDate(text)) {
            return true;
        }
        Vector entries = AutoTextDict.getEntries(false);
        int len = entries.size();
        for (int i = 0; i < len; i++) {
            String entry = (String) entries.get(i);
            if ((entry.length() >= text.length()) && entry.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the caret sits exactly one position after the offset recorded by
     * getWordString.
     */
    public boolean isNextCaret(SimpleTextView word) {
        if (word.getCaret().getDotOffset() - 1 == lastCaretOffset) {
            return true;
        }
        return false;
    }

    /**
     * An empty autoTextResult selects the first error message, and a missing entry index (-1)
     * selects the second; both set the caller's attributes to bold, so attr must be an
     * ESimpleAttributeSet. The text is inserted at the field's middle offset through a new
     * handler, which reads the field handler and active view again.
     */
    public void precessError(String str,AttributeSet2 attr,Field field) {
        String s="";
    	s=AutoTextHandler.autoTextResult(str);
    	if(s.equals("")){
    		this.doc.getAttributeStyleManager().setBold((ESimpleAttributeSet)attr, true);
    		s=AUTOTEXTERRORINFOR;
    	}else{
    		if(FieldUtility.getAutoTextEntryIndex(str)==-1){
    			this.doc.getAttributeStyleManager().setBold((ESimpleAttributeSet)attr, true);
    			s=AUTOTEXTERRORINFOR1;
    		}
    	}
    	offset=field.getMiddleOffset(doc);
        AutoTextHandler autotextHandler = new AutoTextHandler(doc);
        autotextHandler.insert(offset, s, attr);
    }

    /**
     * Writes the static field, so the value is seen by every handler instance.
     */
    public void setLastCaretOffset(long lastCaretOffset) {
        this.lastCaretOffset = lastCaretOffset;
    }

    /**
     * Writes the static stored word that the tooltip and matching methods read.
     */
    public void setLastWordString(String lastWordString) {
        this.lastWordString = lastWordString;
    }
}
