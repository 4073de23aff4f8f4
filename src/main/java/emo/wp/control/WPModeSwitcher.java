/*
 * Replaces the view's main control with a new WpViewModeHandler of the requested type, and does
 * nothing when the installed control already has that type.
 */
package emo.wp.control;

import app.editor2.ToolHandler;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.ViewControlManager;

/**
 * 按类型切换视图模式的控制管理器。
 */
public class WPModeSwitcher extends ViewControlManager {
    public WPModeSwitcher(SimpleTextView textView) {
        super(textView);
    }

    @Override
    public void setViewType(int type) {

        if (this.mainControl != null && this.mainControl.getType() == type) {
            return;
        }

        ToolHandler control;
        if (this.mainControl != null && this.mainControl.getType() == type) {
            control = this.mainControl;
        } else {
            // Equal types returned above, so this branch always creates a new handler.
            control = new WpViewModeHandler(this.host, type);
        }

        installControl(control);
        this.mainControl = control;
    }
}
