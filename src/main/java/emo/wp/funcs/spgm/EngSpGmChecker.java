/*
 * Runs a low-priority background thread that checks a document's English text for spelling (type
 * 1) and grammar (type 2) errors, stores the results per region through SpGmHelper, and draws wavy
 * underlines under the stored errors. run() waits on this object's monitor until resumeCheck
 * clears finished and sets playable. It then calls checkSpGm, which finds unchecked blocks (state
 * triples whose level is -1). doCheck and stepCheck split each block into sentences, checkSentence
 * and verifyToolsResult produce validated start/length/level triples, and resetSpGmAttribute
 * writes them back. The volatile flags dead, finished, playable and snooze are shared between the
 * caller's thread and this thread. suspendCheck clears playable and then polls until snooze is
 * true again, which happens when the running pass ends and releases the document read lock.
 */
package emo.wp.funcs.spgm;
import emo.doors.info.SheetOptions;
import emo.simpletext.control.SimpleTextView;

import android.graphics.Canvas;

import app.editor2.CheckerController;
import emo.wp.funcs.spgm.CheckEngine;
import app.editor2.RulerController;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;

import doc.model.api.Document2;
import doc.model.api.Element2;

import layout.view.LayoutView;
import layout.view.TextLayoutView;
import layout.view.FloatRectangle;

import emo.commonkit.i18n.BreakIterator;
import emo.doors.DoorsSheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ESegment;
import emo.system.link.ClipItem;
import emo.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.TextUtils2;
import app.layout.PageViewFactory;
import app.layout.BorderUtil;

import com.syrotro.util.StringUtils;
import emo.wp.funcs.spgm.SpellingUtil;

import emo.commonkit.font.FontUtil;

import emo.wp.funcs.adjustWidth.DocumentSettings;

import app.editor.ShapeObject;

/**
 * 英文拼写/语法错误检查类。
 */
public class EngSpGmChecker extends Thread implements CheckerController {
    /**
     * Status codes that fireStateChange passes to RulerController.setUnit; CHECKER_OVER_ERROE is
     * also reported while a pass is pending but paused.
     */
    public static final int CHECKER_NOT_BEGIN = -1;

    public static final int CHECKER_OVER_RIGHT = 0;
    public static final int CHECKER_OVER_ERROE = 1;
    public static final int CHECKER_PROCESSING = 2;

    protected static BreakIterator grammarBoundary;//语法检查边界
    protected static BreakIterator spellingBoundary;//拼写检查边界
    protected static BreakIterator grammarBoundary0;//语法检查边界
    protected static BreakIterator spellingBoundary0;//拼写检查边界

    /**
     * Set by dispose, or by doCheck when checking throws; ends run's outer loop and makes
     * fireStateChange report CHECKER_NOT_BEGIN.
     */
    private volatile boolean dead = false;
    /**
     * Starts true, so run keeps waiting until resumeCheck or turnOnChecker clears it; checkSpGm
     * returns early once it is true again.
     */
    private volatile boolean finished = true;
    /**
     * True between resumeCheck and suspendCheck; when it is false, resetSpGmAttribute sets snooze
     * so that the sentence loop and the pass stop.
     */
    private volatile boolean playable = false;
    /**
     * True whenever no checkSpGm pass holds the read lock; suspendCheck polls it, and stepCheck
     * leaves its sentence loop as soon as it is set.
     */
    private volatile boolean snooze = true;
    private SimpleTextView editor;
    private WPDocument doc;
    private CheckEngine spellingEngine;
    private CheckEngine grammarEngine;
    /**
     * Position and length of the latest edit or painted range; checkSpGm looks for unchecked text
     * there before scanning the whole document.
     */
    private long hintPos;
    private long hintLength;
    /**
     * Reused three-value buffer; stepCheck overwrites it for each sentence that has no valid tool
     * result, marking the whole sentence with level 0.
     */
    private transient int[] EMPTY = new int[3];
    /**
     * Forces spelling checking and painting on even when the spelling option in SheetOptions is
     * off.
     */
    private boolean openSpFlag = false;
    /**
     * -1 when no region has results, 0 when results exist but none has a level above 0, 1 when
     * some triple has a level above 0; set by isDocumentSpGmError and read by fireStateChange.
     */
    transient byte found_error = -1;

    /**
     * Set by checkEditForSpGmFlag after an edit; resetChecker restarts checking only while it is
     * true.
     */
    boolean checkFlag = false;

    /**
     * Last type given to turnOnChecker or setCheckFlag; paintError draws nothing while it is 0.
     */
    private byte checkType;

    static {
        // The spelling and grammar fields share one sentence iterator, and the "0" pair shares a
        // second, separate instance that getEngSpGmChecherIterator hands out; doCheck creates a
        // fresh iterator for every call instead.
        grammarBoundary = spellingBoundary = BreakIterator.getSentenceInstance();

        grammarBoundary0 = spellingBoundary0 = BreakIterator.getSentenceInstance();
    }

    /**
     * 判断元素是否不需标识拼写/语法错误（域、隐藏、图片、自选图形、注释、超链接、拼音及换行等）。
     */
    private boolean isSpecial(Element2 element) {
        STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        String text = element.getText();
        // Hyperlinks are skipped only while the option to ignore internet addresses is on, and
        // pinyin only when the element has at least one character; an element whose text is a lone
        // CR or LF is also skipped.
        if (attrManager.isField(element) || attrManager.isFieldSpecialHidden(element) || attrManager.isFieldHidden(element)
                || element.getType(doc) == 19 || attrManager.getAutoshape(element)>=0 || attrManager.getNoteType(element) > 0
                || DocumentSettings.isIgnoreInternetAddresses() && attrManager.getHyperLink(element) != null || attrManager.getInputUnderlineType(element) == 0 ||
                (attrManager.getPinYin(element) != null && element.getLength(doc) >= 1)
                || text != null && (text.equals("\r") || text.equals("\n"))) {
            return true;
        }
        return false;
    }

    /**
     * 构造检查线程。
     */
    public EngSpGmChecker(SimpleTextView editor) {
        // The thread runs at minimum priority and is not started here; startChecker starts it. doc
        // is taken once from the editor given here.
        super();

        this.editor = editor;
        this.setName("English Speling & Grammar checker");
        this.setPriority(Thread.MIN_PRIORITY);
        doc = (WPDocument) this.editor.getDocument();
    }

    /**
     * 调用拼写(1)或语法(2)工具检查句子，并校验返回结果。
     */
    private int[] checkSentence(String words, int type) {
        // Any type other than 1 or 2 leaves ret null, so verifyToolsResult returns null and
        // stepCheck treats the sentence as error-free.
        int[] ret = null;
        switch (type) {
            case 1:
                ret = SpellingUtil.checkSpelling(words);
                break;
            case 2:
                ret = SpellingUtil.checkGrammar(words);
                break;
        }
        return verifyToolsResult(words, type, ret);

    }

    /**
     * 进行全文拼写/语法检查
     *
     * @param type <code>1</code>为拼写检查，<code>2</code>为语法检查。
     */
    private void checkSpGm(int type) {
        // The local copy keeps the locked object even if dispose sets doc to null during the pass,
        // so the finally block unlocks the same document it locked.
        final WPDocument lockedDoc = doc;
        lockedDoc.readLock();

        try {
            // Clearing snooze tells suspendCheck that a pass holds the read lock; the finally
            // block sets it back on every exit path.
            snooze = false;

            long pos = this.hintPos;
            // The unchecked block around the hint is tried first, so the recently edited or
            // painted text is checked before anything else.
            long[] stateArea = getVisibleAreaUncheckRange(pos, this.hintLength, type);
            ShapeObject[] textBoxes = WPShapeUtil.getEditAreaTextBox(doc);

            long nextPos;
            if (stateArea == null) {
                // With no unchecked block at the hint, the bound starts one past the end of the
                // hint's area and the search moves to the document areas and text boxes.
                nextPos = doc.getAreaStartOffset(pos) + doc.getLength(pos) + 1;
                stateArea = locateUncheckState(type, textBoxes);

                if (stateArea != null && stateArea.length > 2) {
                    // The bound is then recomputed as the end of the area that holds the located
                    // block (area start plus that area's length).
                    nextPos = doc.getAreaStartOffset(stateArea[0]) + doc.getLength(stateArea[0]);
                }
            } else {
                // The bound here is the hint area's start plus the length of the area that holds
                // the block's start.
                nextPos = doc.getAreaStartOffset(pos) + doc.getLength(stateArea[0]);
            }

            // Blocks are checked only while they end at or before the bound; for example, with an
            // area 0–500 and a block at 120 of length 30, 500 ≥ 150, so the block is checked. A
            // block that reaches past the bound ends the pass.
            while (stateArea != null && nextPos>= stateArea[1] + stateArea[0]) {
                // finished can be set from outside through setCheckerFinshed, and snooze by
                // resetSpGmAttribute after a suspend; either one ends the pass here.
                if (finished || snooze) {
                    return;
                }

                doCheck(stateArea[0], stateArea[1], type);
                // After each block, the search for the next unchecked block starts again from the
                // document areas and text boxes.
                stateArea = locateUncheckState(type, textBoxes);

                if (stateArea != null) {
                    nextPos = doc.getAreaStartOffset(stateArea[0]) + doc.getLength(stateArea[0]);
                }
            }
        } catch (Exception e) {
        } finally {
            snooze = true;

            lockedDoc.readUnlock();
        }
    }

    /**
     * 进行一部分文档的拼写/语法检查
     */
    private void doCheck(long startPos, long length, int type) {
        try {
            // Spelling runs only when its option or openSpFlag is on, and grammar only when its
            // option is on, so a pass for a type that is switched off does nothing.
            if (type == 1 && (SheetOptions.isCheckSpelling() || openSpFlag)) {
                stepCheck(startPos, length, BreakIterator.getSentenceInstance(), 1);
            }

            if (type == 2 && DocumentSettings.isCheckGrammar()) {
                stepCheck(startPos, length, BreakIterator.getSentenceInstance(), 2);
            }
        } catch (Exception e) {
            // Any failure stops the checker for good: dead ends run's loop, and no later
            // resumeCheck restarts it.
            playable = false;
            finished = true;
            dead = true;
        }
    }

    /**
     * 检查状态发生变化时，通知控制器更新相应按钮状态。
     */
    private void fireStateChange() {
        // Priority is dead, then finished (decided by found_error), then running and playable; a
        // pass that is pending but paused reports CHECKER_OVER_ERROE.
        if (editor != null && doc != null) {
            RulerController rsManager = editor.getRSManager();
            if(rsManager == null) return;
            if (dead) {
                rsManager.setUnit(CHECKER_NOT_BEGIN);
            } else if (finished) {
                if (found_error == 1) {
                    DoorsSheet cs = doc.getAuxSheet();
                    // For found_error 1, every region's stored states are scanned again. Any array
                    // other than a single triple {0, region length, -1} reports
                    // CHECKER_OVER_ERROE; otherwise CHECKER_OVER_RIGHT is reported.
                    int count = ElementUtil.getColumnCount(cs, 67);
                    int[] result;
                    for (int i = 0; i < count; i++) {
                        result = (int[]) ElementUtil.getObject(cs, 67, i);
                        if (result != null && (result.length > 3 || result[0] != 0 ||
                                result[1] != doc.getLength(SpGmHelper.getRegionStart(i)) || result[2] != -1)) {
                            rsManager.setUnit(CHECKER_OVER_ERROE);
                            return;
                        }
                    }
                    rsManager.setUnit(CHECKER_OVER_RIGHT);
                } else if (found_error == 0) {
                    rsManager.setUnit(CHECKER_OVER_RIGHT);
                } else
                    rsManager.setUnit(CHECKER_NOT_BEGIN);
            } else {
                if (!finished && playable) {
                    rsManager.setUnit(CHECKER_PROCESSING);
                } else {
                    rsManager.setUnit(CHECKER_OVER_ERROE);
                }
            }
        }
    }

    /**
     * 取当前控制器
     */
    private SimpleTextView getEditor() {
        // The view is looked up through TextControl by the current doc rather than taken from the
        // editor field.
        return TextControl.getInstance().getEWord(doc);
    }

    /**
     * 取拼写/语法检查的边界迭代器
     */
    public static BreakIterator getEngSpGmChecherIterator(int type) {
        // Any type other than 1 or 2 falls back to the spelling iterator.
        if (type == 1) {
            return spellingBoundary0;
        } else if (type == 2) {
            return grammarBoundary0;
        } else {
            return spellingBoundary0;//default
        }
    }


    /**
     * 取文档中指定位置处的未被拼写/语法检查的块。
     *
     * @return 未检查块索引信息。
     */
    private long[] getUnCheckState(int type, long pos) {
        // States are flat triples (start relative to pos, length, level), and they are created
        // when missing. The first triple with level -1 is returned with an absolute start: pos 0
        // and states {0,40,0, 40,25,-1} give {40,25,-1}.
        int[] states = SpGmHelper.getStates(doc, pos, type);
        if (states == null)
            states = SpGmHelper.createStates(doc, pos, type);
        if (states != null) {
            int length = states.length;
            for (int i = 0; i < length; i++) {
                if (i % 3 == 2 && states[i] == -1) {
                    return new long[]{pos + states[i - 2], states[i - 1], -1};
                }
            }
        }

        return null;
    }

    /**
     * 取当前控件可视区域中第一个对应pos位置的文字中未检查的块。
     */
    private long[] getVisibleAreaUncheckRange(long pos, long length, int type) {
        // Makes sure states exist at pos, then asks getStateRange for the block covering
        // pos..pos+length; only a block still marked -1 is used.
        int[] flag = SpGmHelper.getStates(doc, pos, type);
        if (flag == null)
            flag = SpGmHelper.createStates(doc, pos, type);
        if (flag != null) {
            long[] sta1 = SpGmHelper.getStateRange(doc, pos, length, type);
            if (sta1 != null && sta1.length >= 3 && sta1[2] == -1) {
                long start;
                // Because sta1[2] is -1 here, the first branch applies and start is the block's
                // own start, so the span is the block length: {100,50,-1} gives {100,50,-1}.
                if ((sta1[2] > 0 || sta1[2] == -1))
                    start = sta1[0];
                else
                    start = Math.max(pos, sta1[0]);
                long span = sta1[0] + sta1[1] - start;

                if (span <= 0)
                    return null;

                return new long[]{start, span, -1};
            }
        }
        return null;
    }

    /**
     * 由选项判断是否隐藏校对效果。
     */
    public static boolean isHideSpellingError(int kind) {
        // Kind 1 reads the spelling option; every other kind reads the grammar option.
        if (kind == 1)
            return DocumentSettings.isHideSpellingErrors();
        else
            return DocumentSettings.isHideGrammarErrors();
    }

    /**
     * Returns the first unchecked block found, looking first at the five area starts, which are
     * multiples of one fixed offset, and then at the range start of each edit-area text box;
     * returns null when nothing is left to check.
     */
    private long[] locateUncheckState(int kind, ShapeObject[] textBoxes) {
        // 依次查找文档各区域起始位置处的未检查块
        for (int i = 0; i < 5; i++) {
            long[] state = getUnCheckState(kind, i * 1152921504606846976L);

            if (state != null) {
                return state;
            }
        }

        if (textBoxes != null) {
            for (ShapeObject textBox : textBoxes) {
                // Each text box's pointer data is cast to TextObject, and its range start is
                // measured in the document of that object's view.
                TextObject textObj = (TextObject) (textBox.getDataByPointer());
                ComposeElement area = textObj.getRange();
                Document2 document = textObj.getEWord().getDocument();

                if (area != null && document != null) {
                    long[] state = getUnCheckState(kind, area.getStartOffset(document));

                    if (state != null) {
                        return state;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 更新指定拼写/语法区域的属性，有需标识的结果时刷新编辑器。
     *
     * @param result 拼写/语法检查结果，每三个元素一组：起始位置、长度、错误级别。
     */
    private void resetSpGmAttribute(final int[] result, final long pos, int type) {
        // Results are stored before the playable test, so a sentence checked just before a suspend
        // is still kept.
        SpGmHelper.setStates(doc, pos, result, type, true);
        if (!playable) {
            // Setting snooze here is what lets stepCheck's loop and checkSpGm stop after a
            // suspend.
            snooze = true;
            return;
        }

        if (!isHideSpellingError(type)) {
            final int checkFlag = result.length;
            boolean able = false;
            // A triple with a level of 0 or more triggers the repaint, so even the level-0 padding
            // triples from verifyToolsResult and EMPTY do.
            for (int i = 0; i < checkFlag; i += 3) {
                if (result[i + 2] >= 0) {
                    able = true;
                    break;
                }
            }

            if (able) {
                editor.repaint2();
            }
        }
    }

    private void stepCheck(long s, long bound, BreakIterator iter, int type) {
        // Nothing is done for a block that has no stored states; stepCheck never creates them
        // itself.
        int[] points = SpGmHelper.getStates(doc, s, type);
        if (points == null) {
            return;
        }

        // Offsets within pText are relative to s, and bound is used both as the text length and as
        // the limit on where a sentence may start.
        final String pText = TextUtils2.getPlainText(editor, s, bound);

        iter.setText(pText);

        int position = (int) bound;
        int idx1 = iter.first();

        while (true) {
            int idx0 = idx1;
            idx1 = iter.next();
            // 到达文本末尾、超出检查范围或被暂停时结束
            if (idx1 == -1 || idx0 >= position || snooze) {
                return;
            }

            String word = pText.substring(idx0, idx1);

            int[] result = checkSentence(word, type);

            if (result != null && result.length >= 3) {
                int loop = result.length / 3;
                for (int j = 0; j < loop; j++) {
                    // Only the start of each triple is shifted, from sentence-relative to document
                    // offset: with s = 1000, idx0 = 12 and a tool start of 3, the stored start is
                    // 1015.
                    result[3 * j] += idx0 + (int) s;
                }
            } else {
                // When there is no valid result, the whole sentence is stored as one level-0 range
                // in the shared EMPTY buffer.
                result = EMPTY;
                result[0] = idx0 + (int) s;
                result[1] = idx1 - idx0;
                result[2] = 0;
            }
            // s, the block start, is passed as the position whose states are updated, not the
            // sentence start.
            resetSpGmAttribute(result, s, type);
        }

    }

    /**
     * 检查语法工具返回的校对结果，修正区域属性范围，并将正确的语句标识为正确属性。
     */
    private int[] verifyToolsResult(String word, int type, int[] result) {
        // A result is rejected (null) when it is empty, when its length is not a multiple of
        // three, when starts go backwards, when a range is empty or runs past the sentence, or
        // when a level is negative.
        if (result == null) {
            return null;
        }

        final int len = result.length;
        if (len <= 0) {
            return null;
        }

        if (result.length % 3 != 0) {//格式错误
            return null;
        }

        int wordLen = word.length();
        int preStart = 0;
        int preEnd = -1;

        for (int i = 0; i < len / 3; i++) {
            int start = result[3 * i];
            int end = start + result[3 * i + 1];
            int level = result[3 * i + 2];

            /** 结果顺序混乱或范围无效时视为无效结果。 */
            if (start < preStart || end == start || end > wordLen || level < 0) {
                return null;
            }
            preStart = start;
            preEnd = end;
        }

        // Padding triples with level 0 cover the text before the first range and after the last
        // one; gaps between ranges are not filled. For a 20-character sentence and {5,3,2},
        // {0,5,0} is passed for index 0 and {8,12,0} for the end.
        int l = result[0];
        if (result != null && l > 0) {
            int[] ret1 = new int[]{0, l, 0};
            result = OffsetUtil.l0(0, 0, ret1, result);
        }

        if (preEnd < wordLen) {
            int[] ret2 = new int[]{preEnd, wordLen - preEnd, 0};
            result = OffsetUtil.l0(result.length, 0, ret2, result);
        }
        return result;
    }

    /**
     * 文档更新时，重置影响区域的拼写/语法检查标志
     */
    public void checkEditForSpGmFlag(long pos, long len, String editWord, ClipItem clipData) {
        // Decides whether an edit should make resetChecker restart checking; checkFlag is the
        // result, and the hint records where the edit happened.
        if (editor.getChecker() == null) {
            return;
        }
       /** 更新文档拼写/语法状态 */
        if (!DocumentSettings.isCheckGrammar() && !SheetOptions.isCheckSpelling() && !openSpFlag) {
            return;
        }
        hintPos = pos;
        hintLength = len;
        // Pasted content always sets the flag, whatever its length.
        if (clipData != null) {//编辑内容来自剪贴板，直接更新文档拼写/语法检查
            checkFlag = true;
            return;
        }

        if (editWord != null && editWord.length() >= 1) {
            char last = editWord.charAt(editWord.length() - 1);
            // Typed text that ends in a space or line break finishes a word, so the flag is set.
            if (last == ' ' || last == '\n' || last == '\r') {
                checkFlag = true;
                return;
            }
        }
        if (editWord == null) {
            ESegment ts = doc.getText(pos, len);
            // An empty segment returns without changing checkFlag.
            if (ts.length() <= 0) {// 取得的文本为空
                return;
            }
            char last = ts.last();
            if (last == ' ' || last == '\n' || last == '\r') {
                checkFlag = true;
                ESegment.releaseSegment(ts);
                return;
            }
            ESegment.releaseSegment(ts);
        }
       /** 当前输入单词结束后，重新更新单词拼写错误信息 */
        if (isSpellingCheckerOpen() && len == 1) {
            long[] sta = SpGmHelper.getStateRange(doc, pos, len, 1);

            if (sta != null && sta.length >= 3 && sta[2] > 0)
                checkFlag = true;
            else
                checkFlag = false;

            if (checkFlag)
                return;
            // When that block starts exactly at pos, the block just before it is tested too, since
            // the edit may extend the previous word.
            if (sta != null && sta.length >= 3 && sta[0] == (int) pos && (int) pos > 0) {//再检查前一位置所在的块
                sta = SpGmHelper.getStateRange(doc, pos - 1, len, 1);
                if (sta != null && sta.length >= 3 && sta[2] > 0)
                    checkFlag = true;
                else
                    checkFlag = false;
                if (checkFlag)
                    return;
            }
        }
        // The same two-step test is repeated for grammar blocks.
        if (isGrammarCheckerOpen() && len == 1) {
            long[] sta = SpGmHelper.getStateRange(doc, pos, len, 2);

            if (sta != null && sta.length >= 3 && sta[2] > 0)
                checkFlag = true;
            else
                checkFlag = false;

            if (checkFlag)
                return;
            if (sta != null && sta.length >= 3 && sta[0] == (int) pos && (int) pos > 0) {//再检查前一位置所在的块
                sta = SpGmHelper.getStateRange(doc, pos - 1, len, 2);
                if (sta != null && sta.length >= 3 && sta[2] > 0)
                    checkFlag = true;
                else
                    checkFlag = false;
                if (checkFlag)
                    return;
            }
        }
/**单个字符更新，单词未完成，无需更新文档拼写/语法状态 */
        if (len > 1) {//非单字符编辑时保留当前标志
            // Edits longer than one character keep whatever flag was set before; only
            // single-character edits that mark no error reach the reset below.
            return;
        }
        checkFlag = false;
    }

    /**
     * 重载Checker方法，关闭时通知状态变化。
     */
    @Override
    public void closeChecker() {
        // Only reports the current state; the thread keeps running.
        fireStateChange();
    }


    /**
     * 重载Checker方法，销毁时终结所有数据结构的引用。
     */
    @Override
    public void dispose() {
        // Marks the thread dead, drops the document and view references, and wakes run so that its
        // wait loop sees dead and the thread exits.
        dead = true;

        doc = null;
        // With editor null, run's final fireStateChange reports nothing.
        editor = null;
        openSpFlag = false;

        synchronized (this) {
            notifyAll();
        }
    }

    public void installEngine(CheckEngine engine, int checkType) {
    }

    /**
     * 检查器当前是否正在运行中。
     *
     * @return <code>true</code>是正在运行中。
     */
    public boolean isCheckerActive() {
        // True from resume to suspend, whether or not a pass is actually running.
        return playable;
    }

    public boolean isCheckerFinished() {
        return finished;
    }

    public void isDocumentSpGmError() {
        // Sets found_error instead of returning it. Level -1 (unchecked) does not count as an
        // error: {0,10,0, 10,4,2} gives 1, and {0,10,0} gives 0.
        found_error = -1;
        DoorsSheet cs = doc.getAuxSheet();
        int count = ElementUtil.getColumnCount(cs, 67);

        int[] result;

        for (int i = 0; i < count; i++) {
            result = (int[]) ElementUtil.getObject(cs, 67, i);

            if (result != null) {
                found_error = 0;
                int len = result.length;
                for (int j = 0; j < len; j++)
                    if ((j % 3 == 2) && result[j] > 0) {
                        found_error = 1;
                        return;
                    }
            }
        }
    }


    public boolean isGrammarCheckerOpen() {
        // Asks the checker of the view registered for doc, which may be a different object from
        // this one.
        return getEditor() != null && getEditor().getChecker() != null && getEditor().getChecker().isTurnOnChecker(2);
    }

    public boolean isOpenSpGmFlag() {
        return openSpFlag;
    }

    public boolean isSpGmCheckerOpen() {
        if (getEditor() == null)
            return false;

        return getEditor().getChecker() != null;
    }

    public boolean isSpellingCheckerOpen() {
        // openSpFlag alone is enough to count spelling as open.
        return (getEditor() != null && getEditor().getChecker() != null && getEditor().getChecker().isTurnOnChecker(1)) || openSpFlag;
    }

    @Override
    public boolean isTurnOnChecker(int type) {
        // Reads the global options directly; any type other than 1 or 2 is off.
        if (type == 1) {
            return SheetOptions.isCheckSpelling() || openSpFlag;
        } else if (type == 2) {
            return DocumentSettings.isCheckGrammar();
        }
        return false;
    }

    @Override
    public void paintError(Canvas g, Document2 doc, Graphics iG, LayoutView childView, float x, float y, long startPos, long endPos, float scale) {
       /** 检查类型为0时不绘制 */
        if (checkType == 0)
            return;

        if (!isCheckerActive()) {

            // Painting also acts as a trigger: an inactive checker resumes with the painted range
            // as its hint, so visible text is checked first.
            resumeCheck(startPos, endPos - startPos);
        }

        if (DocumentSettings.isCheckGrammar() && !DocumentSettings.isHideGrammarErrors() &&
                SpGmHelper.hasStates(doc, startPos) == true)
            paintSpellingOrGrammarLine(childView, iG, startPos, endPos, x, y, scale, 2);
        // Grammar lines are drawn before spelling lines, and openSpFlag makes spelling lines draw
        // even when spelling errors are hidden.
        if ((SheetOptions.isCheckSpelling() && !DocumentSettings.isHideSpellingErrors() || openSpFlag) &&
                SpGmHelper.hasStates(doc, startPos) == true)
            paintSpellingOrGrammarLine(childView, iG, startPos, endPos, x, y, scale, 1);
    }

    public void paintSpellingOrGrammarLine(LayoutView childView, Graphics iG, long startPos, long endPos, float x, float y, float dScale, int checkType) {
        // errInfo holds triples of absolute start, length and level for the requested range.
        long[] errInfo = SpGmHelper.getErrors(doc, childView.getElement(), startPos, endPos - startPos, checkType);
        if (errInfo == null || errInfo.length == 0) {
            return;
        }

        Color oldColor = iG.getColor();
        iG.setColor(checkType == 1 ? Color.p : Color.y);

        try {
            for (int k = 0, loop = errInfo.length; k < loop; k = k + 3) {
                long vStart = childView.getStartOffset(doc);
                long vEnd = childView.getEndOffset(doc);

                long pos = errInfo[k];

                // Errors outside this view are skipped and the rest are clipped to it: a view
                // 100–180 and an error at 170 of length 20 give 170–180.
                if (pos >= vEnd || pos + errInfo[k + 1] <= vStart)
                    continue;

                long spStart = Math.max(vStart, pos);
                long spEnd = Math.min(pos + errInfo[k + 1], vEnd);
                final String pText = doc.getTextString(errInfo[k], errInfo[k + 1]);

               /** 不标识空格错误 */
                if (StringUtils.isSpace(pText))
                    continue;
               /** 不标识拼写/语法手动定制属性 */
                long level = errInfo[k + 2];
                // Level 0 marks correct text and is never drawn; a spelling level of 3 or more
                // takes the grammar colour.
                if (((level >= 1) && checkType == 1) || (level >= 1 && checkType == 2)) {
                    if (level >= 3 && checkType == 1)
                        iG.setColor(Color.y);
                    else
                        iG.setColor(checkType == 1 ? Color.p : Color.y);

                    LayoutView tmp = childView.getChildView(spStart);
                    // If one child view covers the whole clipped range, only its element is
                    // tested; otherwise every following view that ends within the range is tested,
                    // and any special element skips the error.
                    if (tmp.getStartOffset(doc) <= spStart && tmp.getEndOffset(doc) >= spEnd) {
                        if (isSpecial(tmp.getElement()))
                            continue;
                    } else {
                        boolean isSpecial = false;
                        LayoutView view = tmp;
                        while (view != null && view.getEndOffset(doc) <= spEnd) {
                            isSpecial = isSpecial(view.getElement());
                            if (isSpecial)//存在手动定制拼写/语法自动屏蔽属性
                                break;
                            view = view.getNextView();
                        }
                        if (isSpecial)
                            continue;
                    }

                    if (!DocumentSettings.p0() && FontUtil.e(doc.getTextString(spStart, 1)))
                        continue;

                    FloatRectangle p0 = childView.modelToView(spStart, false, PageViewFactory.getDefault());
                    FloatRectangle p1 = childView.modelToView(spEnd, true, PageViewFactory.getDefault());

                    // Directions 0 and 1 draw along x under the text, direction 2 along increasing
                    // y, and direction 3 along decreasing y.
                    final int direct = childView.getDirection();
                    int type = childView.getRoot().getType();
                    // 10 and 47 are handled as 8 when BorderUtil.getLocation turns view offsets into
                    // coordinates.
                    type = (type == 10 || type == 47) ? 8 : type;
                    float lineY = 0; //波浪线y方向的坐标
                    float lineX = 0; //波浪线x方向的坐标
                    float lineSpan; //波浪线需要的长

                    if (direct == 0 || direct == 1) {
                        // For root type 18 the line is placed from the paint origin x, y; other
                        // types get their origin from BorderUtil.getLocation.
                        if (type == 18) {
                            lineY = y + childView.getY() + tmp.getY()
                                    + tmp.getHeight() - ((TextLayoutView) tmp).getFontMetrics().getDescent()
                                    - 1;
                            lineX = x + p0.x;
                        } else {
                            lineY = BorderUtil.getLocation(tmp, type, 1) + tmp.getY() + tmp.getHeight()
                                    - ((TextLayoutView) tmp).getFontMetrics().getDescent()
                                    - 1;
                            lineX = BorderUtil.getLocation(tmp, type, 0) + p0.x - childView.getX();
                        }
                        lineSpan = p1.x - p0.x;
                        if (lineSpan <= 0)
                            continue;

                        // Coordinates are scaled, with start and end x rounded to the nearest
                        // pixel, so the wave lines up with the zoomed text.
                        int endX = (int) ((lineX + lineSpan) * dScale + 0.5);
                        int startY = (int) (lineY * dScale);
                        int startX = (int) (lineX * dScale + 0.5);
                        // Each 4-pixel step draws a V of two 2-pixel diagonals, and the last step
                        // is cut short so the wave stops at endX: startX 10 and endX 19 give full
                        // Vs at 10 and 14, then i = 18 draws 18→19.
                        for (int i = startX; i < endX; i += 4) {
                            if (i + 1 >= endX)
                                iG.drawLine(i, startY, i + (i + 1 == endX ? 1 : 0), startY + (i + 1 == endX ? 1 : 0));
                            else if (i + 2 >= endX) {
                                iG.drawLine(i, startY, i + (i + 2 == endX ? 2 : 1), startY + (i + 2 == endX ? 2 : 1));
                            } else if (i + 3 >= endX) {
                                iG.drawLine(i, startY, i + 2, startY + 2);
                                iG.drawLine(i, startY, i + (i + 3 == endX ? 1 : 0), startY + (i + 3 == endX ? 1 : 0));
                            } else if (i + 4 > endX) {
                                iG.drawLine(i, startY, i + 2, startY + 2);
                                iG.drawLine(i, startY, i + 1, startY + 1);
                            } else {
                                iG.drawLine(i, startY, i + 2, startY + 2);
                                iG.drawLine(i + 2, startY + 2, i + 4, startY);
                            }
                        }
                    } else if (direct == 2) {
                        if (type == 18) {
                            lineX = x + childView.getX() + tmp.getX()
                                    + tmp.getWidth() - ((TextLayoutView) tmp).getFontMetrics().getAscent()
                                    - 2;

                            lineY = y + p0.y;
                        } else {
                            lineX = BorderUtil.getLocation(tmp, type, 0) + tmp.getX() + tmp.getWidth()
                                    - ((TextLayoutView) tmp).getFontMetrics().getAscent()
                                    - 2;

                            lineY = BorderUtil.getLocation(tmp, type, 1) + p0.y - childView.getY();
                        }

                        lineSpan = p1.y - p0.y;
                        if (lineSpan <= 0)
                            continue;

                        int endY = (int) ((lineY + lineSpan) * dScale + 0.5);
                        int startX = (int) (lineX * dScale);
                        int startY = (int) (lineY * dScale + 0.5);
                        // Same wave turned on its side: it runs down the y axis and swings 2
                        // pixels toward smaller x.
                        for (int i = startY; i < endY; i += 4) {
                            if (i + 1 >= endY)
                                iG.drawLine(startX, i, startX - (i + 1 == endY ? 1 : 0), i + (i + 1 == endY ? 1 : 0));
                            else if (i + 2 >= endY) {
                                iG.drawLine(startX, i, startX - (i + 2 == endY ? 2 : 1), i + (i + 2 == endY ? 2 : 1));
                            } else if (i + 3 >= endY) {
                                iG.drawLine(startX, i, startX - 2, i + 2);
                                iG.drawLine(startX, i, startX - (i + 3 == endY ? 1 : 0), i + (i + 3 == endY ? 1 : 0));
                            } else if (i + 4 > endY) {
                                iG.drawLine(startX, i, startX - 2, i + 2);
                                iG.drawLine(startX, i, startX - 1, i + 1);
                            } else {
                                iG.drawLine(startX, i, startX - 2, i + 2);
                                iG.drawLine(startX - 2, i + 2, startX, i + 4);
                            }
                        }
                    } else if (direct == 3) {
                        if (type == 18) {
                            lineX = x + childView.getX() + tmp.getX() + tmp.getWidth()
                                    - ((TextLayoutView) tmp).getFontMetrics().getDescent();

                            lineY = y + p0.y - tmp.getY();
                        } else {
                            lineX = BorderUtil.getLocation(tmp, type, 0) + tmp.getX() + tmp.getWidth()
                                    - ((TextLayoutView) tmp).getFontMetrics().getDescent();

                            lineY = BorderUtil.getLocation(tmp, type, 1) + p0.y - childView.getY();
                        }

                        // In direction 3, p1 lies above p0, so the span is p0.y − p1.y and the
                        // wave runs from lineY − lineSpan to lineY, swinging toward larger x.
                        lineSpan = p0.y - p1.y;
                        if (lineSpan <= 0)
                            continue;

                        int endY = (int) (lineY * dScale + 0.5);
                        int startX = (int) (lineX * dScale);
                        int startY = (int) ((lineY - lineSpan) * dScale + 0.5);
                        for (int i = startY; i < endY; i += 4) {
                            if (i + 1 >= endY)
                                iG.drawLine(startX, i, startX + (i + 1 == endY ? 1 : 0), i + (i + 1 == endY ? 1 : 0));
                            else if (i + 2 >= endY) {
                                iG.drawLine(startX, i, startX + (i + 2 == endY ? 2 : 1), i + (i + 2 == endY ? 2 : 1));
                            } else if (i + 3 >= endY) {
                                iG.drawLine(startX, i, startX + 2, i + 2);
                                iG.drawLine(startX, i, startX + (i + 3 == endY ? 1 : 0), i + (i + 3 == endY ? 1 : 0));
                            } else if (i + 4 > endY) {
                                iG.drawLine(startX, i, startX + 2, i + 2);
                                iG.drawLine(startX, i, startX + 1, i + 1);
                            } else {
                                iG.drawLine(startX, i, startX + 2, i + 2);
                                iG.drawLine(startX + 2, i + 2, startX, i + 4);
                            }
                        }
                    }
                    p0.dispose();
                    p1.dispose();
                }
            }
        } catch (Exception e) {
        } finally {
            // The caller's colour is restored even when drawing throws; exceptions are swallowed.
            iG.setColor(oldColor);
        }
    }

    /**
     * 检查线程主循环：等待唤醒后进行拼写/语法检查，并通知状态变化。
     */
    @Override
    public void run() {
        while (!dead) {
            try {
                synchronized (this) {
                    /** 暂停或已完成时等待唤醒 */
                    while ((!playable || finished) && !dead) {
                        fireStateChange();
                        wait();
                    }
                }

                if (!dead) {
                    /** 检查满足条件，开始启动检查工具 */
                    fireStateChange();

                    // The grammar pass runs only if the spelling pass was not stopped by finished
                    // or a suspend.
                    if ((SheetOptions.isCheckSpelling() || openSpFlag) && finished == false) {
                        checkSpGm(1);
                    }

                    if (!finished && DocumentSettings.isCheckGrammar() && playable) {
                        checkSpGm(2);
                    }
                    // finished is set even when a suspend cut the pass short; found_error is then
                    // rebuilt from whatever states are stored.
                    finished = true;
                    isDocumentSpGmError();

                    /** 检查满足条件，开始启动检查工具end */
                    fireStateChange();
                }
            } catch (Exception e) {
            }
        }
        fireStateChange();
        // After the loop ends, the flags are reset so that the checker reports as idle.
        playable = false; // reset until someone resumes me
        snooze = true;
        finished = true; // set for the next time the thread is used
    }

    @Override
    public void setCheckFlag(byte checkFlag) {
        // Same field that turnOnChecker sets; paintError draws nothing while it is 0.
        checkType = checkFlag;
    }

    @Override
    public void setCheckerFinshed(boolean b) {
        // Setting it to true makes a running checkSpGm return at its next block.
        finished = b;
    }


    public void setOpenSpGmFlag(boolean openSpFlag) {
        this.openSpFlag = openSpFlag;
    }

    public void setSpGmCheckerFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }

    /**
     * 启动检查器
     */
    public void startChecker() {
        // finished is still true after start, so the new thread waits until resumeCheck; as with
        // any Thread, a second start throws IllegalThreadStateException.
        start();
        playable = true;
    }


    @Override
    public boolean suspendCheck() {
        // Blocks the calling thread, polling every 20 ms until the running pass sets snooze;
        // returns at once when nothing is running.
        if (playable) {
            playable = false;
            while (!snooze) {
                try
                {
                    Thread.sleep(20);
                }
                catch(Exception e)
                {

                }
            }
        }
        return true;
    }

    /**
     * 重载Checker方法，通知检查器更改状态。
     *
     * @see Checker#turnOnChecker(boolean, int)
     */
    @Override
    public void turnOnChecker(boolean on, int type) {
        // Switching a type off suspends checking; checking stays suspended only when both types
        // are now off, and otherwise restarts with hint 0, length 1.
        checkType = (byte) type;

        if (!on) {
            suspendCheck();
            if (!isTurnOnChecker(2) && !isTurnOnChecker(1))
                return;
        }
        finished = false;
        resumeCheck(0, 1);
    }

    @Override
    public synchronized boolean resumeCheck(long hintPos, long hintLength) {// 恢复线程继续检查
        this.hintPos = hintPos;
        this.hintLength = hintLength;
        finished = false;
        if (!playable) {
            playable = true;
        }
        notifyAll();
        return true;
    }

    public void resetChecker() {
        // Restarts only when the last edit set checkFlag, using that edit's hint as the starting
        // point.
        if (checkFlag) {
            finished = false;
            resumeCheck(hintPos, hintLength);
        }
    }
}
