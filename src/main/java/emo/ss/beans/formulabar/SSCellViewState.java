/*
 * Sets up and tears down a SimpleTextView as a spreadsheet cell editor by installing action,
 * mouse, key and check managers into it. The key manager, delete guard and edit actions are kept
 * in the view's function table, so every state object on the same view shares them, and each is
 * created on first use. install runs the full setup only for view type 7 and then the mouse steps
 * for any type, while uninstall undoes the type 7 setup. dispose drops two cached helpers,
 * releases the mouse info and clears the view reference, so it must come last.
 */
package emo.ss.beans.formulabar;

import android.view.MotionEvent;

import doc.model.api.AttributeSet2;

import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.WordViewControl;
import emo.simpletext.control.MouseInputHandler;
import emo.wp.control.WPEditActions;
import emo.wp.control.DeleteGuard;
import emo.wp.control.WpShortcutControl;

import app.sheet.keys.FormulaKeyBinding;

import java.util.Hashtable;
import java.util.Locale;

/**
 * View state for a spreadsheet cell editor on a SimpleTextView. Most installing and uninstalling
 * happens only for view type 7.
 */
public class SSCellViewState extends WordViewControl {

    /**
     * Created on first call to getMVInfo and released and cleared in dispose.
     */
    private MouseInputHandler mvInfo;
    /**
     * Read by install and uninstall when they run, so changing it with setType between them
     * changes which steps are undone.
     */
    private int viewType;
    /**
     * Null after dispose; every method except getType and setType dereferences it.
     */
    private SimpleTextView word;
    /**
     * 快捷键
     */
    public static final int[] SSCELLVIEWDEFAULTSHORTCUTKEY = new int[]{
            0, 27, 0, 113, 0, 114, 0, 116, 0, 118, 0, 120, 0, 122, 0,
            38, 0, 40, 0, 33, 0, 34, 0, 9, 0, 8, 0, 36, 0, 35, 0, 10, 0, 127, 0, 39, 0, 37, 0, 39, 0, 37, 0, 38, 0, 38,
            0, 40, 0, 40, 0, 525, 2, 65, 2, 67, 2, 68, 2, 73, 2, 75, 2, 84, 2, 85, 2, 86, 2, 88, 2, 90, 2, 89, 2, 70, 2,
            71, 2, 72, 2, 113, 2, 114, 2, 9, 2, 32, 2, 127, 2, 37, 2, 39, 2, 38, 2, 38, 2, 40, 2, 40, 2, 36, 2, 35, 2,
            10, 3, 37, 3, 37, 3, 39, 3, 39, 3, 38, 3, 40, 3, 36, 3, 35, 3, 45, 10, 49, 10, 67, 10, 73, 10, 75, 8, 33, 8,
            34, 8, 101, 1, 115, 1, 116, 1, 121, 1, 123, 1, 36, 1, 35, 1, 33, 1, 34, 1, 38, 1, 38, 1, 40, 1, 40, 1, 9, 1,
            10, 1, 37, 1, 37, 1, 39, 1, 39
    };

    /**
     * Keeps its own copies of the view and type besides handing them to the superclass.
     */
    public SSCellViewState(SimpleTextView w, int typ) {
        super(w, typ);
        viewType = typ;
        word = w;
    }

    /**
     * Each helper is cached once per SimpleTextView in its function table under a fixed key and
     * created on first use. dispose removes the same keys.
     */
    private DeleteGuard getSecurityCheck() {
        // The function table is used without a null check here, unlike in removeSecurityCheck and
        // removeKeyManager.
        Hashtable funcTable = word.getFuncTable();
        Object em = funcTable.get("SecurityCheck");
        if (em == null) {
            em = new DeleteGuard(word);
            funcTable.put("SecurityCheck", em);
        }

        return (DeleteGuard) em;
    }

    private WPEditActions getWpActionManager() {
        Hashtable funcTable = word.getFuncTable();
        Object em = funcTable.get("WpActionManager");
        if (em == null) {
            em = new WPEditActions();
            funcTable.put("WpActionManager", em);
        }

        return (WPEditActions) em;
    }

    @Override
    public AttributeSet2 getInputAttributes() {
        return word.getInputAttrManager().getInputAttributes();
    }

    private void initInstall() {
        installDefault();
        installDefaultState();
        // Mark display is switched off only while the app has an active table; otherwise the view
        // keeps its current mark settings.
        if (MainApp.getInstance().getActiveTable() != null)
        {
            word.setShowAllMark(0);
            word.setShowParaMark(0);
            word.setShowSpaceMark(0);
            word.setShowTabMark(0);
        }
        WPEditActions wpActionManager = getWpActionManager();
        word.installActionManager(wpActionManager);

        word.installMouseManager(word.getMouseManager());
        word.installKeyManager(getKeyManager());

        // The key manager read back from the view is the one installed just above, so installing
        // must come before this call.
        word.getKeyManager().setDefaultShortcutKey(SSCELLVIEWDEFAULTSHORTCUTKEY);
        word.setCheckManager(getSecurityCheck());
        word.setNeedAutoCorrect(false);

        word.getCaret().setCaretWidth(1.0F);
    }

    private void initUninstall() {
        word.uninstallRSManager();
        word.uninstallActionManager();
        word.uninstallMouseManager();
        word.uninstallKeyManager();
        WpShortcutControl km = getKeyManager();
        // Only a FormulaKeyBinding gets disposed; any other object stored under the same key is
        // left alone, and the table entry itself stays until removeKeyManager runs.
        if (km instanceof FormulaKeyBinding) {
            ((FormulaKeyBinding) km).dispose();
        }
        word.setCheckManager(null);
        word.uninstallSpGmChecher(Locale.ENGLISH);
    }

    private void installMouseCursor() {
    }

    private void installPopupMenu() {
        // The popup menu is shown with the same mode value 2 used for every mouse registration in
        // this class.
        word.getMouseManager().showPopupMenu((byte) 2);
    }

    private void loadMouse() {
        installMouseHandle();
        installMouseCursor();
        installPopupMenu();
    }

    private void removeSecurityCheck() {
        Hashtable funcTable = word.getFuncTable();
        if (funcTable != null) {
            funcTable.remove("SecurityCheck");
        }
    }

    private void ssCellDeInstall() {
        initUninstall();
    }

    private void ssCellInstall() {
        initInstall();
        // For type 7, install then calls loadMouse, whose installMouseHandle registers the mouse
        // handler a second time.
        word.getMouseManager().registerMouseHandler((byte) 2);
        word.setEnterHighligtDisply(true);
    }

    @Override
    public void dispose() {
        // Only the key manager and security check entries are removed; the edit actions entry
        // stays in the table.
        removeKeyManager();
        removeSecurityCheck();
        if (mvInfo != null) {
            mvInfo.release();
            mvInfo = null;
        }
        // After this, any method that reaches the view throws a NullPointerException.
        word = null;
    }

    public WpShortcutControl getKeyManager() {
        Hashtable funcTable = word.getFuncTable();
        Object em = funcTable.get("EKeyManager");
        if (em == null) {
            em = new FormulaKeyBinding();
            funcTable.put("EKeyManager", em);
        }

        return (WpShortcutControl) em;
    }

    @Override
    public MouseInputHandler getMVInfo() {
        if (mvInfo == null) {
            mvInfo = new MouseInputHandler(word);
        }
        return mvInfo;
    }

    @Override
    public int getType() {
        return viewType;
    }

    @Override
    public void install() {
        // For any other type only loadMouse runs, and its handle step is also type 7 only, so just
        // the empty cursor step and the popup menu remain.
        if (viewType == 7) {
            ssCellInstall();
        }
        loadMouse();
    }

    public void installAutoShapeMouse() {
        word.getMouseManager().registerAutoShapeMouse((byte) 2);
    }

    public void installMouseHandle() {
        // Registers the mouse handler, then unlock, then the auto shape mouse, all with mode 2.
        if (viewType == 7) {
            word.getMouseManager().registerMouseHandler((byte) 2);
            word.getMouseManager().onUnlockEvent((byte) 2);
            word.getMouseManager().registerAutoShapeMouse((byte) 2);

        }
    }

    public void removeKeyManager() {
        Hashtable funcTable = word.getFuncTable();
        if (funcTable != null) {
            funcTable.remove("EKeyManager");
        }
    }

    /**
     * The event is not read; the click count becomes 0 for an editable view and -1 otherwise, and
     * nothing changes when the view has no view state.
     */
    public void setMouseTypeInfo(MotionEvent e) {
        if (word.getViewState() == null) {
            return;
        }
        byte type = (byte) (word.isEditable() ? 0 : -1);
        getMVInfo().setClickCount(type);
    }

    public void setType(int type) {
        viewType = type;
    }

    @Override
    public void uninstall() {
        // Other view types install mouse handling but have nothing uninstalled here.
        if (viewType == 7) {
            ssCellDeInstall();
        }
    }
}
