/*
 * Installs the editing parts of a text view for one of four view types, 15, 16, 17 and 18, chosen
 * in install. Each install routine first runs initInstall, which installs caret, highlighter,
 * input attribute manager, mouse manager, input, state, key and action managers and switches off a
 * set of view features. It then registers mouse handlers, builds a SectionView as child 6 of the
 * root view and installs an undo manager. The getters reuse whatever the view already holds and
 * create a new part only when it is absent; the control handler and status calculator are shared
 * through the view's function table. uninstall removes the managers, and dispose leaves the object
 * unusable.
 */
package emo.simpletext.control;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor2.HighlightPainter;
import app.editor2.SelectionHandler;
import app.editor2.ToolHandler;
import layout.view.FloatRectangle;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Point;
import com.syrotro.office.base.R;
import emo.commonkit.Units;
import emo.commonkit.font.FontNameHelper;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextUndoManager;
import emo.simpletext.view.SectionView;
import emo.simpletext.view.ViewFactory;
import emo.ss.plugins.editor.control.SSTextController;
import emo.wp.control.SelectionOps;
import emo.wp.control.WPHighlightControl;

import java.util.Hashtable;

/**
 * <p>WordViewControl 为单行文字框、多行文字框、文本面板和密码框安装
 * 光标、高亮、鼠标、键盘及输入管理器。</p>
 */
public class WordViewControl implements ToolHandler {

    protected FloatRectangle TEMP_RECT = new FloatRectangle();
    /**
     * 各类型文字框处理的按键，每两项为一组：修饰码、键码。
     */
    public int[] textFieldKey = new int[]{0, 8, 0, 36, 0, 35, 0, 127,
            0, 39, 0, 37, 0, 39, 0, 37, 2, 65, 2, 67, 2, 8, 2, 86, 2, 88, 2,
            37, 2, 37, 2, 39, 2, 39, 2, 36, 2, 35, 2, 90, 2, 89, 2, 127,
            3, 37, 3, 37, 3, 39, 3, 39, 3, 36, 3, 35, 1, 36, 1, 35, 1, 38, 1, 38, 1, 9
            , 1, 37, 1, 37, 1, 39, 1, 39};

    /**
     * Uses the same modifier and key code pairs as textFieldKey; textPaneKey holds exactly the
     * same values as this table.
     */
    public int[] textAreaKey = new int[]{0, 8, 0, 9, 0, 10, 0, 33, 0, 34, 0, 35, 0, 36, 0, 37, 0, 37, 0, 38, 0, 38, 0, 39, 0, 39, 0, 40, 0, 40,
            0, 127, 1, 33, 1, 34, 1, 35, 1, 36, 1, 37, 1, 37, 1, 38, 1, 38, 1, 39, 1, 39, 1, 40, 1, 40, 2, 8, 2, 35, 2, 36, 2, 37, 2, 37,
            2, 38, 2, 38, 2, 39, 2, 39, 2, 40, 2, 40,
            2, 65, 2, 67, 2, 86, 2, 88, 2, 90, 2, 89,
            2, 127,
            3, 33, 3, 34, 3, 36, 3, 35, 3, 37, 3, 37, 3, 38, 3, 38, 3, 39, 3, 39, 3, 40, 3, 40};
    public int[] textPaneKey = new int[]{0, 8, 0, 9, 0, 10, 0, 33, 0, 34, 0, 35, 0, 36, 0, 37, 0, 37, 0, 38, 0, 38, 0, 39, 0, 39, 0, 40, 0, 40,
            0, 127, 1, 33, 1, 34, 1, 35, 1, 36, 1, 37, 1, 37, 1, 38, 1, 38, 1, 39, 1, 39, 1, 40, 1, 40, 2, 8, 2, 35, 2, 36, 2, 37, 2, 37,
            2, 38, 2, 38, 2, 39, 2, 39, 2, 40, 2, 40,
            2, 65, 2, 67, 2, 86, 2, 88, 2, 90, 2, 89,
            2, 127,
            3, 33, 3, 34, 3, 36, 3, 35, 3, 37, 3, 37, 3, 38, 3, 38, 3, 39, 3, 39, 3, 40, 3, 40};
    /**
     * Same pair layout as the other tables; dispose sets all four tables to null.
     */
    public int[] passwordFieldKey = new int[]{0, 8, 0, 36, 0, 35, 0, 127,
            0, 39, 0, 37, 0, 39, 0, 37, 2, 86, 2, 8, 2, 65, 2, 37, 2, 37, 2, 39, 2, 39, 2, 36, 2, 35, 2, 127,
            3, 37, 3, 37, 3, 39, 3, 39, 3, 36, 3, 35,
            1, 36, 1, 35, 1, 38, 1, 38, 1, 37, 1, 37, 1, 39, 1, 39};
    private SimpleTextView word;
    private int viewType;
    private ESimpleAttributeSet inputAttrs;
    /**
     * When true, getInputAttributes takes the attributes from the view's input attribute manager
     * instead of building them from the view font.
     */
    private boolean isComplex;
    /**
     * Created on first use by getMVInfo and released in dispose.
     */
    private MouseInputHandler mvInfo;

    public WordViewControl(SimpleTextView word, int type) {
        super();
        this.viewType = type;
        this.word = word;
    }

    /**
     * 安装默认控制。
     */
    private void initInstall() {
        // installDefault must run before the lines below, which use the caret and managers it
        // installs, such as the caret width call.
        this.installDefault();
        this.installDefaultState();
        this.word.installKeyManager(new emo.wp.control.WpShortcutControl());
        this.word.installActionManager(new TextEditCommands());

        // These features are switched off for all four view types, and all mark display is set to
        // 0.
        this.word.setAutofit(false);
        this.word.setAutoFireEvent(false);
        this.word.setNeedInputTimerStar(false);
        this.word.setNeedAltSelect(false);
        this.word.setNeedCtrlSelect(false);
        this.word.setNeedTextClick(false);
        this.word.setNeedWheelScroll(false);
        this.word.setNeedAutoCorrect(false);
        this.word.getCaret().setCaretWidth(1.0F);
        this.word.setEnterHighligtDisply(false);
        this.word.setShowAllMark(0);
        this.word.setShowParaMark(0);
        this.word.setShowSpaceMark(0);
        this.word.setShowTabMark(0);
    }

    /**
     * 卸载所有的控制器。
     */
    private void initUninstall() {
        // Removes the managers and input installed by initInstall; the caret, highlighter, state
        // and undo manager stay on the view.
        this.word.uninstallInputAttrManager();
        this.word.uninstallMouseManager();
        this.word.uninstallKeyManager();
        this.word.uninstallActionManager();
        this.word.uninstallInput();
    }


    /**
     * 改变当前的鼠标、光标操作以便为密码框服务。
     */
    private void installPasswordField() {
        this.initInstall();
        // Relies on initInstall having installed a mouse manager on the view; getMouseManager on
        // the view is used directly here.
        this.word.getMouseManager().registerMouseHandler((byte) 2);

        // The echo flag and '*' apply only to type 17.
        this.word.setEchoCharIsSet(true);
        this.word.setEchoChar('*');

        Document2 doc = this.word.getDocument();

        int contentType = doc.getContentType();
        // Content type 7 starts from a fixed section ID, any other from section 0; the same choice
        // is repeated in each install routine.
        long startSectID = contentType == 7 ? 5764607523034234880L : 0L;
        // The last two short arguments differ per type: (1, 2) here, (0, 2) for types 16 and 18,
        // and (1, 0) for type 15.
        SectionView view = new SectionView(doc, doc.getSection(startSectID), this.word.getUI().getView(), new ViewFactory(), contentType, true, (short) 1, (short) 2);

        // Replaces the root view's child in slot 6, so each install swaps in a new section view.
        this.word.getUI().getView().setChildView((byte) 6, view);

        this.loadMouse();

        // Each install creates a new TextUndoManager with 300 and installs it on the view.
        TextUndoManager tum = new TextUndoManager(300);
        this.word.installUndoManager(tum);
    }

    /**
     * 改变当前的鼠标、光标操作以便为多行文字框服务。
     */
    private void installTextArea() {
        this.initInstall();
        this.word.getMouseManager().registerMouseHandler((byte) 2);

        Document2 doc = this.word.getDocument();
        int contentType = doc.getContentType();
        long startSectID = contentType == 7 ? 5764607523034234880L : 0L;
        SectionView view = new SectionView(doc, doc.getSection(startSectID), this.word.getUI().getView(), new ViewFactory(), contentType, true, (short) 0, (short) 2);
        this.word.getUI().getView().setChildView((byte) 6, view);

        this.loadMouse();

        TextUndoManager tum = new TextUndoManager(300);
        this.word.installUndoManager(tum);
    }

    /**
     * 改变当前的鼠标、光标操作以便为单行文字框服务。
     */
    private void installTextField() {
        this.initInstall();

        Document2 doc = this.word.getDocument();
        STAttrStyleManager asm = doc.getAttributeStyleManager();

        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        // Section alignment type 1 is written to the section attributes over offsets 0 to 1 before
        // the section view is built, and only for type 15.
        asm.setSectionAlignType(attr, 1);
        doc.setSectionAttributes(0, 1, attr);

        this.word.getMouseManager().registerMouseHandler((byte) 2);

        int contentType = doc.getContentType();
        long startSectID = contentType == 7 ? 5764607523034234880L : 0L;
        SectionView view = new SectionView(doc, doc.getSection(startSectID), this.word.getUI().getView(), new ViewFactory(), contentType, true, (short) 1, (short) 0);
        this.word.getUI().getView().setChildView((byte) 6, view);

        this.loadMouse();

        TextUndoManager tum = new TextUndoManager(300);
        this.word.installUndoManager(tum);
    }

    /**
     * 改变当前的鼠标、光标操作以便为文本面板服务。
     */
    private void installTextPane() {
        this.initInstall();
        this.word.getMouseManager().registerMouseHandler((byte) 2);

        Document2 doc = this.word.getDocument();
        int contentType = doc.getContentType();
        long startSectID = contentType == 7 ? 5764607523034234880L : 0L;
        SectionView view = new SectionView(doc, doc.getSection(startSectID), this.word.getUI().getView(), new ViewFactory(), contentType, true, (short) 0, (short) 2);
        this.word.getUI().getView().setChildView((byte) 6, view);

        this.loadMouse();

        TextUndoManager tum = new TextUndoManager(300);
        this.word.installUndoManager(tum);
    }

    /**
     * 载入鼠标处理。
     */
    private void loadMouse() {
        // Handler 9 is registered for every type; the popup menu is shown only when the view
        // reports isFEtextComType.
        this.word.getMouseManager().registerMouseHandler((byte) 9);
        if (word.isFEtextComType())
            this.word.getMouseManager().showPopupMenu((byte) 9);
    }

    private void uninstallPasswordField() {
        this.initUninstall();
    }

    private void uninstallTextArea() {
        this.initUninstall();
    }

    private void uninstallTextField() {
        this.initUninstall();
    }

    private void uninstallTextPane() {
        this.initUninstall();
    }

    @Override
    public EditHandler creatShapeView(SimpleTextView host, EditorController editorKit) {
        // No shape view is created for these view types.
        return null;
    }

    /**
     * 释放鼠标信息、按键表和输入属性。
     */
    @Override
    public void dispose() {
        if (mvInfo != null) {
            // word is also set to null, so any later install, uninstall or getter call on this
            // object fails.
            mvInfo.release();
            mvInfo = null;
        }
        word = null;

        if (textAreaKey != null)
            textAreaKey = null;
        if (textFieldKey != null)
            textFieldKey = null;
        if (textPaneKey != null)
            textPaneKey = null;
        if (passwordFieldKey != null)
            passwordFieldKey = null;

        if (inputAttrs != null) {
            inputAttrs.dispose();
            inputAttrs = null;
        }
    }

    /**
     * 生成光标。
     */
    public SelectionHandler getCaret() {
        // A caret is created only when the view has none: type 7 gets an SSTextController, all
        // others a SimpleTextCaret. Caret style and selection mode 530 are set only on a new
        // caret; an existing one is returned unchanged.
        if (this.word.getCaret() == null) {
            SelectionHandler sc;
            if (viewType == 7)
                sc = new SSTextController(word);
            else {
                sc = new SimpleTextCaret(this.word);
            }
            sc.setCaretStyle(word.getResources().getColor(R.color.yozo_ui_caret_color));
            sc.setSelectionMode(530);
            return sc;
        }
        return this.word.getCaret();
    }

    public EmptyViewListener getControlHandler() {
        // Stored under a fixed key in the view's function table, so every control for the same
        // view shares one handler.
        Hashtable funcTable = this.word.getFuncTable();
        Object obj = funcTable.get("controlHandler");
        if (obj == null) {
            EmptyViewListener handler = new EmptyViewListener();
            funcTable.put("controlHandler", handler);
            return handler;
        } else {
            return (EmptyViewListener) obj;
        }
    }

    /**
     * 生成高亮选择。
     */

    public HighlightPainter getHighlight() {
        return this.word.getHighlighter() == null ? new WPHighlightControl(this.word) : this.word.getHighlighter();
    }

    /**
     * 生成输入。
     */

    public TextInputConnection getInput() {
        TextInputConnection input = this.word.getInput();
        if (input == null)
            input = new TextInputConnection(this.word, true);
        return input;
    }

    /**
     * 生成输入属性管理器。
     */
    public InputAttrManager getInputAttrManager() {
        return this.word.getInputAttrManager() == null ? new InputAttrManager(this.word) : this.word.getInputAttrManager();
    }

    /**
     * 获取输入属性。
     */

    @Override
    public AttributeSet2 getInputAttributes() {
        // The complex path requires an input attribute manager on the view, which initInstall
        // installs.
        if (this.isComplexInputAttrFlag()) {
            return this.word.getInputAttrManager().getInputAttributes();
        } else {
            // The simple path keeps one attribute set and overwrites it from the view font on each
            // call, so every caller receives the same object.
            if (this.inputAttrs == null)
                this.inputAttrs = new ESimpleAttributeSet();
            Document2 doc = this.word.getDocument();
            // Without a document or font the set is returned as the last call left it, which is
            // empty on the first call.
            if (doc == null)
                return this.inputAttrs;
            Font font = this.word.getFont();
            if (font == null)
                return this.inputAttrs;

            String fontName = font.getName();
            int fontSize = font.getSize();
            int fontStyle = font.getStyle();
            Color fontShade = this.word.getViewForeground();

            STAttrStyleManager sft = doc.getAttributeStyleManager();
            FontNameHelper.setAllFontNames(sft, this.inputAttrs, fontName);
            sft.setBoldItalicType(this.inputAttrs, fontStyle);
            // The font size is divided by Units.fontScale and raised by 0.01, and that value is
            // written as both the normal and the complex-text size.
            sft.setFontSize(this.inputAttrs, fontSize / Units.fontScale + .01f);
            sft.setFontSizeComplexText(this.inputAttrs, fontSize / Units.fontScale + .01f);
            // With no foreground color the color from an earlier call remains in the set.
            if (fontShade != null)
                sft.setFontColor(this.inputAttrs, fontShade);
        }
        return this.inputAttrs;
    }

    @Override
    public MouseInputHandler getMVInfo() {
        if (this.mvInfo == null) {
            this.mvInfo = new MouseInputHandler(this.word);
        }

        return this.mvInfo;
    }

    public STWordMouseManager getMouseManager() {
        // Like the other getters, this returns the view's own manager when present and otherwise a
        // new one that is not yet installed.
        return this.word.getMouseManager() == null ? new STWordMouseManager(this.word) : this.word.getMouseManager();
    }


    public WordViewState getState() {
        return this.word.getState() == null ? new WordViewState() : this.word.getState();
    }

    protected WordStatusCalculator getStatusControl() {
        Hashtable funcTable = this.word.getFuncTable();
        Object obj = funcTable.get("statusControl");
        if (obj == null) {
            WordStatusCalculator calc = new WordStatusCalculator();
            funcTable.put("statusControl", calc);
            return calc;
        } else {
            return (WordStatusCalculator) obj;
        }
    }

    @Override
    public int getType() {

        return this.viewType;
    }

    /**
     * 同reinstall.
     */
    @Override
    public void install() {
        // Any other type installs nothing, so the view keeps whatever parts it had.
        if (this.viewType == 15) {
            this.installTextField();
        } else if (this.viewType == 16) {
            this.installTextArea();
        } else if (this.viewType == 18) {
            this.installTextPane();
        } else if (this.viewType == 17) {
            this.installPasswordField();
        }
    }

    public void installAutoShapeMouse() {

    }

    /**
     * 安装默认的管理器。
     */
    public void installDefault() {
        // Each getter returns the part already on the view when one exists, so reinstalling does
        // not replace an existing caret, highlighter, manager or input.
        this.word.installCaret(this.getCaret());
        this.word.installHighlighter(this.getHighlight());
        this.word.installInputAttrManager(this.getInputAttrManager());
        this.word.installMouseManager(this.getMouseManager());
        this.word.installInput(this.getInput());
    }

    /**
     * 默认的状态。
     */

    public void installDefaultState() {
        this.word.installState(this.getState());
    }

    public boolean isComplexInputAttrFlag() {
        return this.isComplex;
    }

    /**
     * 重新安装。
     */
    public void reinstall() {
        this.install();
    }

    public void setComplexInputAttrFlag(boolean isComplex) {
        this.isComplex = isComplex;
    }

    @Override
    public void setMouseTypeInfo(Point mousePoint) {
        if (word.getViewState() == null)
            return;
        MouseInputHandler mvInfo = this.getMVInfo();

        // A negative result means no valid offset is under the pointer, and nothing else is
        // changed.
        long isValidMouseOffset = mvInfo.selectAtPoint(false);
        if (isValidMouseOffset < 0)
            return;

        // A view that cannot be edited gets click count -1 and is not hit-tested.
        if (!word.isEditable()) {
            mvInfo.setClickCount(-1);
            return;
        }

        // Only word-type components are hit-tested; a positive result ends the touch with true
        // before the click count is reset.
        if (TextControl.isWordType(word.getComponentType())
                && SelectionOps.hitTest(word, isValidMouseOffset, mousePoint, 0, false, mvInfo.isPressed()) > 0) {
            mvInfo.onTouchEnd(true);
        }

        // Every editable path that reaches here resets the click count to 0.
        mvInfo.setClickCount(0);
    }

    /**
     * Only the field changes, and nothing is reinstalled; uninstall dispatches on the current
     * value, so changing it while installed makes uninstall take the branch of the new type.
     */
    public void setType(int type) {
        this.viewType = type;
    }

    @Override
    public void uninstall() {
        // As in install, any other type removes nothing.
        if (this.viewType == 15) {
            this.uninstallTextField();
        } else if (this.viewType == 16) {
            this.uninstallTextArea();
        } else if (this.viewType == 18) {
            this.uninstallTextPane();
        } else if (this.viewType == 17) {
            this.uninstallPasswordField();
        }
    }
}
