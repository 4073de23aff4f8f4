/*
 * Installs and removes a text view's managers and display settings according to a mode type fixed
 * at construction. install first runs the branch for type 13, 19, or 12 and 26; each of these
 * begins with initInstall, and any other type runs initInstall alone. It then always calls
 * loadMouse, which works on the mouse manager that initInstall installs. uninstall removes the RS,
 * action and key managers for the four named types and does nothing for others. dispose releases
 * the lazily built MouseInputHandler and drops the view.
 */
package emo.wp.control;

import doc.model.api.UndoManager;
import emo.commonkit.UndoHelper;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.simpletext.control.MouseInputHandler;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.undo.UndoManagerRegistry;

/**
 * 文字模块的显示模式控制.
 */
public class WPControlMode extends WordControlBase {
    /**
     * Both tables go to the key manager's setDefaultShortcutKey; mode 19 uses the read table,
     * modes 12 and 26 the edit table.
     */
    public final static int[] readModeShortcuts = {0, 67};
    public final static int[] editModeShortcuts = {0, 67};

    /**
     * WORD编辑模式类型
     */
    private int type;

    private SimpleTextView host;

    private MouseInputHandler mvInfo;

    /**
     * 构造函数.
     */
    public WPControlMode(SimpleTextView textView, int type) {
        super(textView);
        this.type = type;
        this.host = textView;
    }

    /**
     * 对应于模式19的卸载.
     */
    private void uninstallMode19() {
        // 移除默认管理器
        initUninstall();
    }

    private void installMode19() {
        // 加载默认管理器
        initInstall();

        host.getCaret().setCaretWidth(1.0F);

        //隐藏全部标记
        host.setShowAllMark(0);
        //隐藏段落标记
        host.setShowParaMark(0);
        //隐藏空格标记
        host.setShowSpaceMark(0);
        //隐藏制表符
        host.setShowTabMark(0);
        host.setNeedAutoCorrect(false);

        // 设置文本区域的快捷键
        host.getKeyManager().setDefaultShortcutKey(readModeShortcuts);
        host.getMouseManager().registerMouseHandler(
                (byte) 2);
    }

    /**
     * 对应于模式12和26的卸载.
     */
    private void uninstallMode12() {

        // 移除默认管理器
        initUninstall();
    }

    /**
     * 对应于模式12和26的安装.
     */
    private void installMode12() {
        // 加载默认管理器
        initInstall();

        host.getCaret().setCaretWidth(1.0F);
        // Type 26 takes its undo manager from application info 2 of the main application pane and
        // installs none when there is no pane; type 12 uses UndoHelper's current manager.
        if (type == 26) {
            ApplicationPane pane = MainApp.getInstance().getApplicationPane();
            if (pane != null) {
                host.installUndoManager((UndoManager) pane.getApplicationInfo(2, null));
            }
        } else {
            host.installUndoManager(UndoHelper.getCurrentUndoManager());
        }

        // 设置文本区域的快捷键
        host.getKeyManager().setDefaultShortcutKey(editModeShortcuts);

        //隐藏全部标记
        host.setShowAllMark(0);
        //隐藏段落标记
        host.setShowParaMark(0);
        //隐藏空格标记
        host.setShowSpaceMark(0);
        //隐藏制表符
        host.setShowTabMark(0);
        host.setEnterHighligtDisply(true);
    }

    /**
     * 对于模式13的卸载.
     */
    private void uninstallMode13() {
        initUninstall();
    }

    /**
     * 加载模式13.
     */
    private void installMode13() {
        // 加载默认管理器
        initInstall();
        // Mode 13 installs the undo manager the registry keeps for this view.
        host.installUndoManager(UndoManagerRegistry.instance.getUndoManager(host));
    }

    /**
     * 加载默认的设置.
     */
    private void initInstall() {
        // installDefault adds the status control, control handler, highlighter, caret, input
        // attribute manager, mouse manager and input; the view state, key manager and action
        // manager follow.
        installDefault();// 安装默认的各个管理器
        //状态控制器
        installDefaultState();

        WPEditActions actionMgr = new WPEditActions();
        //快捷键
        host.installKeyManager(new WpShortcutControl());
        host.installActionManager(actionMgr);
        host.setAutoFireEvent(true);
        host.setNeedAltSelect(false);
        host.setNeedCtrlSelect(true);
        host.setNeedTextClick(false);
        host.setNeedWheelScroll(false);
    }

    // 卸载
    private void initUninstall() {
        // Only these three managers are removed; the parts installDefault added stay on the view.
        host.uninstallRSManager();
        host.uninstallActionManager();
        host.uninstallKeyManager();
    }

    /**
     * 加载鼠标样式.
     */
    private void installCursor() {
        host.getMouseManager().onUnlockEvent(
                (byte) 2);
        host.getMouseManager().registerAutoShapeMouse(
                (byte) 2);
    }

    /**
     * 完成右键光标菜单的设置。
     */
    private void installPopupMenu() {
        // Mode 19 shows popup menu 14; every other type shows menu 2.
        if (type == 19) {
            host.getMouseManager().showPopupMenu((byte) 14);
        } else {
            host.getMouseManager().showPopupMenu((byte) 2);
        }
    }

    private void loadMouse() {
        applyMouseMode();
        installCursor();
        installPopupMenu();
    }

    public void applyMouseMode() {
        // Mouse handler 2 is registered only for types 19, 13, 12 and 26; other types get none.
        switch (type) {

            case 19:
            case 13:
            case 12:
            case 26: {
                host.getMouseManager().registerMouseHandler(
                        (byte) 2);
            }
        }
    }

    @Override
    public void dispose() {
        // Releases the handler built by getMVInfo before dropping both references.
        if (mvInfo != null) {
            mvInfo.release();
            mvInfo = null;
        }
        host = null;
    }

    @Override
    public MouseInputHandler getMVInfo() {
        // Built on first use and kept until dispose.
        if (mvInfo == null) {
            mvInfo = new MouseInputHandler(host);
        }
        return mvInfo;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * 加载模式方法的入口.
     */
    @Override
    public void install() {

        switch (type) {
            case 13: {
                installMode13();
                break;
            }
            case 19:
                installMode19();
                break;
            case 12:
            case 26:
                installMode12();
                break;
            default:
                initInstall();
                break;

        }
        loadMouse();

    }

    /**
     * 卸载模式方法的入口.
     */
    @Override
    public void uninstall() {
        switch (type) {
            case 19: {
                uninstallMode19();
                break;
            }
            case 13: {
                uninstallMode13();
                break;
            }
            case 12:
            case 26:
                uninstallMode12();
                break;

        }
    }

}
