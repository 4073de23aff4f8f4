/*
 * Runs a find pass over one slide's text in whichever pane has focus: the outline pane (focus 1),
 * the slide's text shapes (focus 2) or the notes pane (focus 3). The constructor calls initialize,
 * which picks the searchable shapes and the starting editor, range and offset from the caret. Each
 * advance call uses searchFrom to scan paragraphs for the next visible match and selects it, or
 * moves on to the next shape, to the notes or back to the start when a range is used up. A round
 * ends on passing the original selection start or running out of ranges; a result message is shown
 * and the state is reset. gotoSlide changes the shown slide with model notifications off.
 */
package emo.pg.dialog;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.util.AwManager;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import emo.commonkit.ShapeHelper;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.Group;
import emo.interfaces.pg.PlaceholderInterface;
import emo.interfaces.pg.SlideEditorHost;
import emo.main.MainApp;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.wp.control.TextObject;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.find.StringSearch;
import emo.wp.model.WPStyleManager;

import java.util.Vector;

/**
 * offset, matchEnd and selectionStart are absolute document positions in the outline pane, and
 * positions relative to range's start for shape and notes text.
 */
public class SlideTextSearcher implements PlaceholderInterface {

    //--下面操作当前对象--
    /**当前获取TextObjects得到每个TextObject用于查找流程*/
    private ShapeObject[] targetObjects;
    /**标记正操作哪个对象的TextObject，0开始*/
    private int objectIndex;
    /**编辑文本的范围*/
    private ComposeElement range;
    /**光标*/
    private WPCaretHandler caret;
    /**文本编辑对象*/
    private SimpleTextView editor;
    /**当前查找的文档*/
    private Document2 document;
    /**查找开始时的选择起始位置*/
    private long selectionStart;
    /**查找匹配串当前的起始位置*/
    private long offset;
    /**一个匹配字符串的结束位置*/
    private long matchEnd;
    /**匹配后下一次查找位置的移动方式*/
    private int moveMode;
    /**查找对象*/
    private StringSearch searcher;
    /**开始查找的对象序号加1，0表示备注*/
    private int startIndex;
    /**
     * Number shown in the show-all result dialog when a round ends after a match was selected.
     */
    protected int count;

    /**
     * Read only in show-all mode; when true, a round that found nothing shows the plain message
     * key instead of the zero-count dialog.
     */
    private boolean sawPrompt;
    /**
     * In replace-once mode, true makes a round that selected nothing take the second message
     * branch instead of the first; every round end resets it to false.
     */
    private boolean pendingConfirm;
    /**本轮查找尚未找到匹配*/
    private boolean restartSearch;
    /**查找匹配的词汇*/
    private String searchText;
    /**当前焦点视图，决定查找范围，-1为未初始化*/
    private int viewMode = -1;

    /**标记是否在备注框内*/
    private boolean inNotes;
    /**样式管理器*/
    private WPStyleManager attributeManager;
    /**匹配位置所在的叶子元素*/
    private Element2 currentLeaf;
    
    /**本轮查找是否刚开始*/
    public boolean fresh;
    
    /**
     * Supplies focus state, panes and the mediator for every step; set in the constructor and
     * again in initialize.
     */
    private PresentationView view;
    private Presentation presentation;
    
    
    /**初始化文本查找*/
    public SlideTextSearcher(PresentationView view){
        // True until a match is selected, so a round that ends at once reports the no-match case.
        restartSearch = true;
        
        viewMode = -1;
        fresh = true;
        
        this.view = view;
        this.presentation = view.getPresentation();
        
        // Focus values above 3 get no search state: initialize is skipped, viewMode stays -1 and
        // the searcher, editor and document stay null.
        if (view.getCurrentFocusView() > 3) {
            view.getPresentation();
            return;
        }
        new ESimpleAttributeSet();
        initialize(view);
    }

    /**
     * 文本编辑对象被选择的地方，根据跳转的范围，进行查找匹配
     * @return offset：匹配词汇起始位置、-1：匹配词汇不存在
     */
    private long searchFrom(Document2 document) {
        // Outline length is the end of document area 0, an absolute position; other views use the
        // range length, so the loop compares range-relative paragraph starts against it.
        long length;
        if (viewMode == 1) {
            length = document.getAreaEndOffset(0L);
        } else {
            long start = range.getStartOffset(document);
            length = range.getEndOffset(document) - start;
        }

        //段落循环查找匹配字符串
        ElementCursor pos = editor.getDocument().getParagraphPath(viewMode == 1 ? this.offset : range.getStartOffset(document) + this.offset);
        attributeManager = (WPStyleManager) document.getAttributeStyleManager();
        // Follows the latest non-null cursor so it can be passed to ElementCursor.recycle once the
        // walk ends.
        ElementCursor first = pos;
        // The scan stops one short of the end: with length 10, a paragraph whose relative start is
        // 9 or more is not searched.
        while (pos != null && (viewMode == 1 ? pos.getStartOffset3() < length - 1L
                : pos.getStartOffset3() - range.getStartOffset(document) < length - 1L)) {
            //段落的字符串内容
            String tmpString = document.getTextString(pos.getStartOffset3(), pos.getEndOffset() - pos.getStartOffset3());
            long paraStart = pos.getStartOffset3(); //段落的起始位置
            //查找匹配的字符串
            int tmpOffset = searcher.findForwards(tmpString,
                    (int) (viewMode == 1 ? (int) (this.offset - pos.getStartOffset3()) : this.offset + range.getStartOffset(document) - paraStart),
                    tmpString.length());
            // No match here: put offset at this paragraph's end so the next paragraph is searched
            // from its first character.
            if (tmpOffset < 0) {
                //在当前段落没有发现匹配字符
                if (viewMode == 1) {
                    this.offset = pos.getEndOffset();
                } else {
                    this.offset = pos.getEndOffset() - range.getStartOffset(document);
                }
                matchEnd = this.offset + searchText.length();
                pos = pos.next();
                if (pos != null) {
                    first = pos;
                }
                continue;
            }

            //如果找到了字符串，跳过隐藏字符和拼音中的匹配
            long matchStart = tmpOffset + paraStart;
            currentLeaf = editor.getDocument().getLeaf(matchStart);
            Element2 paragraph = document.getParagraph(matchStart);
            // Matches that start in hidden text or in a leaf carrying pinyin are skipped by
            // searching again just past the match; each retry reads the leaf at the new position.
            while (tmpOffset >= 0
                    && (attributeManager.isHiddenForView2(currentLeaf, paragraph, null, false) || attributeManager.getPinYin(currentLeaf) != null)) {
                tmpOffset = searcher.findForwards(tmpString, tmpOffset + searchText.length(), tmpString.length());
                currentLeaf = editor.getDocument().getLeaf(tmpOffset + paraStart);
            }
            //跳过组合字符和带圈字符内部的匹配
            while (tmpOffset >= 0
                    && (attributeManager.isUnitedChar(currentLeaf.getAttributes()) || attributeManager.getCircledCharStyle(currentLeaf.getAttributes()) > 0)) {
                Element2 lastLeaf = editor.getDocument()
                        .getLeaf((searchText.length() == 1 ? (long) tmpOffset : searchText.length() - 1 + tmpOffset) + paraStart);
                if (currentLeaf == lastLeaf || tmpOffset >= tmpString.length()) {
                    break;
                }
                tmpOffset = searcher.findForwards(tmpString, tmpOffset + searchText.length(), tmpString.length());
                currentLeaf = editor.getDocument().getLeaf(tmpOffset + paraStart);
            }

            // Every match in this paragraph was skipped, so go on as if none was found.
            if (tmpOffset < 0) {
                if (viewMode == 1) {
                    this.offset = pos.getEndOffset();
                } else {
                    this.offset = pos.getEndOffset() - range.getStartOffset(document);
                }
                matchEnd = this.offset + searchText.length();
                pos = pos.next();
                if (pos != null) {
                    first = pos;
                }
                continue;
            }
            // Store the accepted match in the view's coordinates; e.g. paragraph start 100, index
            // 12 and range start 100 give offset 12, and a 3-character text gives matchEnd 15.
            if (viewMode == 1) {
                this.offset = tmpOffset + paraStart;
            } else {
                this.offset = tmpOffset + paraStart - range.getStartOffset(document);
            }
            matchEnd = this.offset + searchText.length();
            break;
        }
        // Reaching the end of the paragraph list or the one-before-end limit means no match;
        // offset and matchEnd become -1, which advance reads as the end of this range.
        if (pos == null || (viewMode == 1 ? pos.getStartOffset3() >= length - 1L
                : pos.getStartOffset3() - range.getStartOffset(document) >= length - 1L)) {
            this.offset = -1L;
            matchEnd = -1L;
        }
        ElementCursor.recycle(first);
        return this.offset;
    }

    /**
     * Moves focus to the normal view (2) only when the view has one; otherwise focus stays as it
     * is.
     */
    private void focusNormalView() {
        if (view.getNormalView() != null) {
            view.setCurrentFocusView(2);
            view.setNormalviewHasFocus(2);
        }
    }

    /**
     * Reads the caret rectangles at both ends of the editor's selection and builds points from
     * their top-left corners.
     */
    private void measureSelection() {
        long start = editor.getSelectionStart();
        long end = editor.getSelectionEnd();
        Rectangle startRect = editor.getUI().getCaretRect(start, false);
        Rectangle endRect = editor.getUI().getCaretRect(end, false);
        Point startPoint = new Point(startRect.x, startRect.y);
        Point endPoint = new Point(endRect.x, endRect.y);
        startPoint.getX();
        startPoint.getY();
        endPoint.getX();
        endPoint.getY();
    }

    /**
     * Looks up the presentation's graphics mediator and its view when a mediator exists.
     */
    private void refreshMediator() {
        GraphicsMediator mediator = presentation.getMediator();
        if (mediator != null) {
            mediator.getView();
        }
    }

    private void emptyHook() {
    }

    /**
     * 在编辑对象处显示匹配词
     *
     * @param mode
     */
    public boolean advance(int mode) {
        // Mode 1 is replace-once and mode 2 is show-all; other values do a plain find. Each loop
        // pass searches the current range once and exits after selecting a match or ending the
        // round, and every path returns true.
        boolean replaceOnce = mode == 1;
        boolean showAll = mode == 2;
        boolean done = true;
        while (done) {
            // searchFrom moves offset and matchEnd forward; -1 means the current range has no
            // further match.
            offset = searchFrom(document);
            //是否已经回到查找起点
            boolean showDone = false;
            // Wrap detection: once the round has left its first range (fresh is false), a match at
            // or after the original selection start, or no match at all, ends the round and offset
            // returns to selectionStart. In the outline this covers the whole document.
            if (viewMode == 1) {
                if (!fresh) {
                    if (offset >= 0) {
                        if (offset >= selectionStart) {
                            offset = selectionStart;
                            showDone = true;
                        }
                    } else if (offset == -1) {
                        offset = selectionStart;
                        showDone = true;
                    }
                }
            } else if (viewMode == 3) {
                if (inNotes && !fresh) {
                    if (offset >= 0) {
                        if (offset >= selectionStart && mode != 2) {
                            offset = selectionStart;
                            showDone = true;
                        }
                    } else if (offset == -1) {
                        offset = selectionStart;
                        showDone = true;
                    }
                }
            } else if (viewMode == 2) {
                if (startIndex == 0 && !fresh) {
                    if (inNotes) {
                        if (offset >= 0) {
                            if (offset >= selectionStart) {
                                offset = selectionStart;
                                showDone = true;
                            }
                        } else if (offset == -1) {
                            offset = selectionStart;
                            showDone = true;
                        }
                    }
                } else if (startIndex == objectIndex + 1 && !inNotes && !fresh) {
                    if (offset >= 0) {
                        if (offset >= selectionStart) {
                            offset = selectionStart;
                            showDone = true;
                        }
                    } else if (offset == -1) {
                        offset = selectionStart;
                        showDone = true;
                    }
                }
            }
            if (showDone) {
                //提示查找结果
                if (restartSearch && (!replaceOnce || !pendingConfirm || showAll && !sawPrompt)) {
                    if (!showAll || sawPrompt) {
                        AwManager.showErrorKey(viewMode == 1 ? "w10882" : "c10456");
                    } else {
                        String countText = "0";
                        if (viewMode != 1) {
                            AwManager.showTitledDialog("c10458", countText, "");
                        } else {
                            AwManager.showTitledDialog("w10884", countText, "");
                        }
                    }
                } else if (!showAll) {
                    AwManager.showErrorKey(viewMode == 1 ? "w10883" : "c10457");
                } else {
                    String countText = Integer.toString(count);
                    if (viewMode != 1) {
                        AwManager.showTitledDialog("c10458", countText, "");
                    } else {
                        AwManager.showTitledDialog("w10884", countText, "");
                    }
                }
                // Collapse the outline selection at the start point; other views put the caret at
                // the end of the current range.
                if (editor != null) {
                    if (viewMode == 1) {
                        editor.select(offset, offset);
                    } else {
                        caret = (WPCaretHandler) editor.getCaret();
                        caret.moveCaret(range.getEndOffset(document));
                    }
                    PgModelUtil.setFindFinished(true);
                }
                if (targetObjects != null) {
                    this.refreshMediator();
                    MainApp.getInstance().getActiveMediator().deSelectAll();
                }
                // Reset to a fresh round so the next advance call starts a new one; objectIndex,
                // editor, document and offset are kept.
                attributeManager = null;
                currentLeaf = null;
                pendingConfirm = false;
                restartSearch = true;
                fresh = true;
                inNotes = false;
                return true;
            }
            if (offset >= 0) {
                // Shape text: select the shape, or its group when it has one, and start editing
                // the shape itself before the caret is moved into it.
                if (viewMode != 1 && !inNotes) {
                    if (targetObjects != null) {
                        if (targetObjects[objectIndex].getGroup() == null) {
                            MainApp.getInstance().getActiveMediator().select(targetObjects[objectIndex], true, false);
                            MainApp.getInstance().getActiveMediator().getView().beginEdit(targetObjects[objectIndex]);
                        } else {
                            MainApp.getInstance().getActiveMediator().select((ShapeObject) targetObjects[objectIndex].getGroup(), true, false);
                            MainApp.getInstance().getActiveMediator().getView().beginEdit(targetObjects[objectIndex]);
                        }
                    }
                    caret = (WPCaretHandler) editor.getCaret();
                    // A match starting in a combined-character leaf selects the whole leaf, and
                    // matchEnd becomes offset plus the leaf length, so the next search starts
                    // after it.
                    if (attributeManager.isUnitedChar(currentLeaf.getAttributes())) {
                        caret.moveCaret(editor.getDocument().getLeafStartOffset(range.getStartOffset(document) + offset));
                        caret.jumpTo(editor.getDocument().getLeafEndOffset(range.getStartOffset(document) + offset));
                        Element2 leaf = editor.getDocument().getLeaf(range.getStartOffset(document) + offset);
                        matchEnd = offset + leaf.getLength(editor.getDocument());
                    } else {
                        caret.moveCaret(range.getStartOffset(document) + offset);
                        caret.jumpTo(range.getStartOffset(document) + matchEnd);
                    }
                } else if (viewMode == 1) {
                    //查找，替换
                    if (!showAll) {
                        if (attributeManager.isUnitedChar(currentLeaf.getAttributes())) {
                            caret = (WPCaretHandler) editor.getCaret();
                            caret.moveCaret(document.getLeafStartOffset(offset));
                            caret.jumpTo(document.getLeafEndOffset(offset));
                        } else {
                            editor.select(offset, matchEnd);
                        }
                    }
                } else {
                    // Notes text: focus moves to the notes pane before the match is selected
                    // there.
                    view.setCurrentFocusView(3);
                    emptyHook();

                    caret = (WPCaretHandler) editor.getCaret();
                    if (attributeManager.isUnitedChar(currentLeaf.getAttributes())) {
                        caret.moveCaret(document.getLeafStartOffset(range.getStartOffset(document) + offset));
                        caret.jumpTo(document.getLeafEndOffset(range.getStartOffset(document) + offset));
                        Element2 leaf = editor.getDocument().getLeaf(range.getStartOffset(document) + offset);
                        matchEnd = offset + leaf.getLength(editor.getDocument());
                    } else {
                        caret.moveCaret(range.getStartOffset(document) + offset);
                        caret.jumpTo(range.getStartOffset(document) + matchEnd);
                    }
                }
                // A match was shown, so the end of this round takes the found branch of the
                // message logic.
                restartSearch = false;

                // moveMode picks the next search start: 0 and 1 after the match, 2 on its last
                // character so overlapping matches are found, any other value on the match start.
                switch (moveMode) {
                case 1:
                case 0:
                    this.offset = matchEnd;
                    if (viewMode != 1)
                        range.getStartOffset(document);
                    break;
                case 2:
                    this.offset = matchEnd - 1;
                    break;
                default:
                    break;
                }

                if (!showAll) {
                    measureSelection();
                }

                done = false;
            } else if (offset == -1) {
                //当前范围内没有匹配，切换到下一个查找范围
                boolean keepSearching;
                // Range used up in the normal view: the next text shape is taken if one remains.
                // After the last shape the search stops, unless it is in the notes, from where it
                // goes to the first shape, or with no shapes searches the notes again.
                if (viewMode != 1 && viewMode != 3) {
                    if (targetObjects != null && objectIndex < targetObjects.length - 1) {
                        // Stop editing the finished shape and park its caret where the scan ended,
                        // at range start plus matchEnd; e.g. range start 40 with matchEnd -1 parks
                        // it at 40.
                        MainApp.getInstance().getActiveMediator().getView().stopEdit(targetObjects[objectIndex]);
                        caret = (WPCaretHandler) editor.getCaret();
                        long startOffset = range.getStartOffset(document);
                        long pos_tmp = startOffset + Math.max(matchEnd, 0L);
                        if (pos_tmp <= 0L) {
                            pos_tmp = 0L;
                        }
                        caret.moveCaret(pos_tmp);
                        caret.jumpTo(pos_tmp);
                        objectIndex++;
                        // Only a TextObject editor replaces range, editor and document; any other
                        // kind keeps the previous values.
                        ShapeEditor shapeEditor = targetObjects[objectIndex].getDataByPointer();
                        if (shapeEditor instanceof TextObject) {
                            TextObject textObject = (TextObject) shapeEditor;
                            range = textObject.getRange();
                            editor = textObject.getEWord();
                            document = editor.getDocument();
                        }
                        fresh = false;
                        keepSearching = true;
                    } else if (!inNotes && viewMode == 2) {
                        keepSearching = false;
                    } else {
                        if (targetObjects == null) {
                            inNotes = true;
                            document = editor.getDocument();
                            range = view.getPresentation().getCurrentSlide().getNote();
                            fresh = false;
                            refreshMediator();

                            MainApp.getInstance().getActiveMediator()
                                    .deSelectAll();
                        } else {
                            caret = (WPCaretHandler) editor.getCaret();
                            caret.moveCaret(range.getStartOffset(document));
                            caret.jumpTo(range.getStartOffset(document));

                            inNotes = false;
                            objectIndex = 0;
                            ShapeEditor shapeEditor = targetObjects[0].getDataByPointer();
                            if (shapeEditor instanceof TextObject) {
                                TextObject textObject = (TextObject) shapeEditor;
                                range = textObject.getRange();
                                editor = textObject.getEWord();
                                document = editor.getDocument();
                            }
                            view.setCurrentFocusView(2);
                            fresh = false;
                        }
                        keepSearching = true;
                    }
                } else if (viewMode != 3) {
                    // Outline: search the whole document again from position 0; the wrap check
                    // above ends the round once the start is passed.
                    document = editor.getDocument();
                    fresh = false;
                    keepSearching = true;
                } else {
                    // Notes view: with no text shapes the notes are searched again from the top;
                    // otherwise the notes are followed by the shapes in order, and the search
                    // stops after the last shape.
                    if (targetObjects == null) {
                        objectIndex = 0;
                        document = editor.getDocument();
                        fresh = false;
                        inNotes = true;
                        keepSearching = true;
                    } else if (!inNotes) {
                        if (objectIndex < targetObjects.length - 1) {
                            MainApp.getInstance().getActiveMediator().getView().stopEdit(targetObjects[objectIndex]);
                            objectIndex++;
                            ShapeObject currentObject = targetObjects[objectIndex];
                            editor = ((TextObject) currentObject.getDataByPointer()).getEWord();
                            ShapeEditor shapeEditor = currentObject.getDataByPointer();
                            if (shapeEditor instanceof TextObject) {
                                TextObject textObject = (TextObject) shapeEditor;
                                range = textObject.getRange();
                                editor = textObject.getEWord();
                                document = editor.getDocument();
                            }
                            fresh = false;
                            keepSearching = true;
                        } else {
                            keepSearching = false;
                        }
                    } else {
                        inNotes = false;
                        objectIndex = 0;
                        editor = ((TextObject) targetObjects[0].getDataByPointer()).getEWord();
                        ShapeEditor shapeEditor = targetObjects[objectIndex].getDataByPointer();
                        if (shapeEditor instanceof TextObject) {
                            range = ((TextObject) shapeEditor).getRange();
                            document = editor.getDocument();
                        }
                        view.setCurrentFocusView(2);
                        fresh = false;
                        keepSearching = true;
                    }
                }
                // Each new range is searched from its beginning.
                offset = 0L;
                // Stop with no result message: collapse the selection to its end, reopen the first
                // shape for editing and reset the round flags.
                if (!keepSearching) {
                    if (restartSearch && replaceOnce) {
                        boolean confirmed = pendingConfirm;
                    }
                    if (editor != null) {
                        editor.select(editor.getSelectionEnd(), editor.getSelectionEnd());
                    }
                    if (targetObjects != null) {
                        MainApp.getInstance().getActiveMediator()
                                .getView().beginEdit(targetObjects[0]);
                    }
                    pendingConfirm = false;
                    restartSearch = true;
                    return true;
                }
                // Clear the shape selection before the next range is searched.
                if (targetObjects != null) {
                    refreshMediator();

                    MainApp.getInstance().getActiveMediator()
                            .deSelectAll();
                }
            }
        }
        return true;
    }

    /**
     * 跳转到指定的位置
     *
     * @param host
     * @param slideNo
     * @return
     */
    public boolean gotoSlide(SlideEditorHost host, int slideNo) {
        // A host without a slide is left alone; every path returns true.
        if (host.getSlide() == null)
            return true;

        // Focus 4 skips the switch; focus 1 to 3 first moves focus to the normal view.
        if (view.getCurrentFocusView() != 4) {
            if (view.getCurrentFocusView() <= 3 && view.getCurrentFocusView() >= 1)
                focusNormalView();

            // Notifications stay off while the slide changes. When the index differs, host must be
            // a Presentation or the cast throws ClassCastException.
            PgModelUtil.setNotifyEnabled(false);
            
            GraphicsMediator mediator = presentation.getMediator();
            if (mediator != null) {
                mediator.getView();
            }

            if (slideNo != host.getCurrentSlideIndex()) {
                PUtilities.changeSlideNo((Presentation) host, slideNo);
            }
            PgModelUtil.setNotifyEnabled(true);
        }

        return true;
    }

    /**
     * 存储需要执行查找/替换操作的文本对象
     */
    protected void initialize(PresentationView view) {
        // Clears the shape list, then builds the search state for the focused view; the
        // constructor calls this only for focus 3 or below.
        this.view = view;
        this.targetObjects = null;
        view.getPresentation();

        searcher = new StringSearch(true);

        // Focus 0 is treated as the normal view and written back to the presentation view.
        viewMode = view.getCurrentFocusView();
        if (viewMode == 0) {
            view.setCurrentFocusView(2);
            viewMode = 2;
        }

        if (viewMode > 3)
            return;

        // Collect searchable shapes. Ungrouped shapes need text content, content, a placeholder
        // type neither skipped nor hidden, a TextObject editor and a range of at least 2; group
        // children, one level down, need only the first three checks.
        if (viewMode != 1) {

            ShapeObject objects[] = view.getMediator().getModel().getCurrentObjects();
            Vector vector = new Vector();
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i].isGroup() == false) {
                        int type = objects[i].getPlaceHolderType();
                        if (ShapeHelper.hasTextContent(objects[i]) && objects[i].hasContent()
                                && !PgModelUtil.isSkippedPlaceholder(type) && !PgModelUtil.isHiddenPlaceholder(type)) {
                            ShapeEditor shapeEditor = objects[i].getDataByPointer();
                            if (shapeEditor instanceof TextObject) {
                                TextObject textObject = (TextObject) shapeEditor;
                                document = textObject.getEWord().getDocument();
                                range = textObject.getRange();
                                if (range.getLength(document) >= 2L) {
                                    vector.add(objects[i]);
                                }
                            }
                        }
                    } else {
                        for (ShapeObject child : ((Group) objects[i]).getObjects()) {
                            int type = child.getPlaceHolderType();
                            if (ShapeHelper.hasTextContent(child) && child.hasContent()
                                    && !PgModelUtil.isSkippedPlaceholder(type) && !PgModelUtil.isHiddenPlaceholder(type)) {
                                vector.add(child);
                            }
                        }
                    }
                }
                // targetObjects stays null when nothing qualifies, which later code reads as
                // having no shapes to search.
                if (vector.size() > 0) {
                    targetObjects = new ShapeObject[vector.size()];
                    vector.copyInto(targetObjects);
                }
            }
        } else {
            editor = view.getOutlinePane();
        }

        //判断当前编辑对象是否可用
        document = null;
        if (viewMode == 1) {
            document = editor.getDocument();
        }
        else {
            if (viewMode == 3) {
                editor = view.getNotePane();
                document = editor.getDocument();
                range = view.getPresentation().getCurrentSlide().getNote();
                inNotes = true;
            }

            // Normal view: start in the shape being edited if its range is at least 2; with none
            // being edited, take the first shape. If the chosen shape is shorter than 2 the notes
            // become the start and startIndex is 0, otherwise startIndex is the shape index plus
            // 1.
            if ((document == null || (viewMode == 3 ? range.getLength(document) : document.getLength(0L)) < 2L)
                    && targetObjects != null && viewMode == 2) {
                objectIndex = 0;
                int look_start = 0;
                do {
                    boolean back = false;
                    if (objectIndex < targetObjects.length) {
                        ShapeEditor data = targetObjects[objectIndex].getDataByPointer();

                        if (!(data instanceof TextObject)) {
                            objectIndex++;
                            continue;
                        }

                        TextObject textObject = (TextObject) data;
                        SimpleTextView parent = textObject.getEWord();

                        document = parent.getDocument();

                        if (!textObject.isEditing()) {
                            objectIndex++;
                            continue;
                        }

                        range = textObject.getRange();
                        if (range.getLength(document) >= 2L) {
                            long startOffset = range.getStartOffset(document);
                            offset = (int) (parent.getSelectionStart() - startOffset);
                            editor = parent;
                            back = true;
                        }
                    }
                    if (objectIndex == targetObjects.length) {
                        objectIndex = 0;
                    }

                    if (objectIndex < targetObjects.length && !back) {
                        ShapeEditor data = targetObjects[objectIndex].getDataByPointer();
                        if (data instanceof TextObject) {
                            TextObject textObject = (TextObject) data;
                            range = textObject.getRange();
                            editor = textObject.getEWord();
                            document = ((TextObject) targetObjects[objectIndex].getDataByPointer()).getEWord().getDocument();
                        }
                    }
                    if (range.getLength(document) < 2L) {
                        editor = view.getNotePane();
                        document = editor.getDocument();
                        range = view.getPresentation().getCurrentSlide().getNote();
                        offset = 0L;
                        inNotes = true;
                        look_start = 0;
                        break;
                    }
                    look_start = objectIndex + 1;
                    break;
                } while (true);

                startIndex = look_start;
            }

            // No shape gave a document, so the notes are the starting range.
            if (document == null) {
                editor = view.getNotePane();
                document = editor.getDocument();
                offset = 0L;
                inNotes = true;
                range = view.getPresentation().getCurrentSlide().getNote();
                startIndex = 0;
            }
        }

        //以选择区域的起点作为查找起点
        long caretStart;
        // The search starts at the lower of caret dot and anchor, the selection start, and
        // selectionStart keeps it as the point that ends the round. Shape and notes offsets are
        // relative to the range start, outline offsets absolute; e.g. caret 130 in a range
        // starting at 100 gives 30.
        if (viewMode != 1 && viewMode != 3) {
            if (editor.getCaret().getDotOffset() <= editor.getCaret().getAnchorOffset()) {
                caretStart = editor.getCaret().getDotOffset();
            } else {
                caretStart = editor.getCaret().getAnchorOffset();
            }
            offset = caretStart - range.getStartOffset(document);
            selectionStart = offset;
        } else if (editor == null) {
            selectionStart = 0L;
        } else {
            if (editor.getCaret().getDotOffset() <= editor.getCaret().getAnchorOffset()) {
                caretStart = editor.getCaret().getDotOffset();
            } else {
                caretStart = editor.getCaret().getAnchorOffset();
            }
            offset = viewMode == 3 ? caretStart - range.getStartOffset(document) : caretStart;
            selectionStart = offset;
        }

        // Normal view: comment text objects that are being edited are deselected through the
        // document's comment handler before searching.
        if (viewMode == 2 && document != null) {
            CommentHandler CommentHandler = (CommentHandler) document.getHandler(3);
            if (CommentHandler != null) {
                int commentsNum = CommentHandler.getCommentCount();
                for (int i = 0; i < commentsNum; i++) {
                    ShapeObject commentTextObj = CommentHandler.getWordComment(i);

                    TextObject to = (TextObject) commentTextObj.getDataByPointer();
                    if (to.isEditing()) {
                        view.getMediator().deSelectAll(commentTextObj);
                    }
                }
            }
        }
        // Marks find as running; advance sets it back to true when a round ends with an editor
        // present.
        PgModelUtil.setFindFinished(false);
        restartSearch = true;
    }
}
