/*
 * Supplies the default parts of a text view's editing support and installs them. Each getter
 * returns the part the view already has or builds a default one. The control handler, status
 * control, status manager and table manager are also stored in the view's function table under
 * fixed keys, so later calls share one instance per view. installDefault installs the parts in a
 * set order, installDefaultState adds the view state, and subclasses supply dispose.
 */
package emo.wp.control;

import com.android.java.awt.Point;
import com.syrotro.office.base.R;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.table.control.TableEditHost;
import app.editor2.HighlightPainter;
import app.editor2.SelectionHandler;
import app.editor2.ToolHandler;
import layout.view.FloatRectangle;
import doc.model.api.AttributeSet2;
import emo.interfacekit.table.TableFactory;
import emo.simpletext.control.InputAttrManager;
import emo.simpletext.control.TextInputConnection;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.STWordMouseManager;
import emo.simpletext.control.WordViewState;
import emo.wp.funcs.wpshape.WPShapeView;

import java.util.Hashtable;

public abstract class WordControlBase implements ToolHandler {
    /**
     * The text view every getter reads from and installs into.
     */
    private SimpleTextView word;

    // 是否是富文本文档。需要计算光标处的初始字符和段落属性。
    private boolean isComplex = true;

    /**
     * 临时矩形
     */
    protected FloatRectangle TEMP_RECT = new FloatRectangle();

    public WordControlBase(SimpleTextView textView) {
        this.word = textView;
    }

    @Override
    public EditHandler creatShapeView(SimpleTextView shape, EditorController controller) {
        return new WPShapeView(shape, controller);
    }

    @Override
    public abstract void dispose();

    public SelectionHandler getCaret() {
        // A new caret gets the caret colour resource and selection mode 530 but is not installed
        // here; installDefault installs it.
        if (word.getCaret() == null) {
            SimpleTextCaret caret = new WPCaretHandler(word);
            caret.setCaretStyle(word.getResources().getColor(R.color.yozo_ui_caret_color));
            caret.setSelectionMode(530);
            return caret;
        } else {
            return word.getCaret();
        }
    }

    public WPSelectionHelper getControlHandler() {
        // The first call creates and stores the handler; later calls return the stored one.
        Hashtable funcTable = word.getFuncTable();
        Object controlHandler = funcTable.get("controlHandler");
        if (controlHandler == null) {
            WPSelectionHelper handler = new WPSelectionHelper();
            funcTable.put("controlHandler", handler);
            return handler;
        }
        return (WPSelectionHelper) controlHandler;
    }

    public HighlightPainter getHighlight() {
        // Unlike the function-table getters, these build a fresh default on each call while the
        // view has none, so only the instance that gets installed stays in use.
        return word.getHighlighter() == null ? new WPHighlightControl(word) : word.getHighlighter();
    }

    public TextInputConnection getInput() {
        TextInputConnection input = word.getInput();
        return input == null ? new TextInputConnection(word, true) : input;
    }

    public InputAttrManager getInputAttrManager() {
        return word.getInputAttrManager() == null ? new WPAttributeControl(word) : word.getInputAttrManager();
    }

    @Override
    public AttributeSet2 getInputAttributes() {
        // Calls the view's installed input attribute manager directly, so one must already be
        // installed, as installDefault does.
        return word.getInputAttrManager().getInputAttributes();
    }

    public STWordMouseManager getMouseManager() {
        return word.getMouseManager() == null ? new WpTouchMouseManager(word) : word.getMouseManager();
    }

    /**
     * Returns the same as getMouseManager.
     */
    public STWordMouseManager getPhoneReadTouchManager() {
        return word.getMouseManager() == null ? new WpTouchMouseManager(word) : word.getMouseManager();
    }

    public WordViewState getState() {
        return word.getState() == null ? new WpEditSelectionHandler() : word.getState();
    }

    protected WpStatusControl getStatusControl() {
        Hashtable funcTable = word.getFuncTable();
        Object statusControl = funcTable.get("WPStatusControl");
        if (statusControl == null) {
            WpStatusControl control = new WpStatusControl();
            funcTable.put("WPStatusControl", control);
            return control;
        }
        return (WpStatusControl) statusControl;
    }

    /**
     * 获取状态控制器
     */
    public WPStatusManager getStatusManager() {
        Hashtable funcTable = word.getFuncTable();
        Object statusControl = funcTable.get("WPStatusManager");
        if (statusControl == null) {
            WPStatusManager manager = new WPStatusManager(word);
            funcTable.put("WPStatusManager", manager);
            return manager;
        }
        return (WPStatusManager) statusControl;
    }

    public TableEditHost getTableManager() {
        Hashtable funcTable = word.getFuncTable();
        Object tableManager = funcTable.get("tabManager");
        if (tableManager == null) {
            // TableFactory builds the manager on the first request; later requests reuse it.
            TableEditHost manager = TableFactory.createTableManager(word);
            funcTable.put("tabManager", manager);
            return manager;
        }
        return (TableEditHost) tableManager;
    }

    public void installDefault() {
        // Every part comes from the getters above, so a part the view already has is installed
        // again rather than replaced.
        word.installStatusControl(getStatusControl());
        word.installControlHandler(getControlHandler());
        // the highlighter before the caret: installing the caret on a view that has the focus (the
        // document's EWord takes it when made) shows it, which reads the selection from the highlighter
        word.installHighlighter(getHighlight());
        word.installCaret(getCaret());
        word.installInputAttrManager(getInputAttrManager());
        word.installMouseManager(getMouseManager());
        word.installInput(getInput());
    }

    public void installDefaultState() {
        word.installState(getState());
    }

    public boolean isComplexInputAttrFlag() {
        return isComplex;
    }

    public void setComplexInputAttrFlag(boolean isComplex) {
        this.isComplex = isComplex;
    }

    @Override
    public void setMouseTypeInfo(Point point) {

    }

}
