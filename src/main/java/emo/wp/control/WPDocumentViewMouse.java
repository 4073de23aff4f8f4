/*
 * Sizes and releases the Word view controller's layout and painter for a SimpleTextView.
 * createRootView and createPainter each build their object once, a ContainerView and a
 * WPEventDispatcher, and then reuse it. getPreferredSize reads the view's insets, size and zoom;
 * in autofit mode it lays the ContainerView out inside the insets while holding the document read
 * lock. setCursorVisible releases both objects and clears the view, so the next create calls build
 * fresh ones.
 */
package emo.wp.control;

import android.view.View;

import app.editor2.ChangeAwareEditor;
import doc.model.api.Document2;
import emo.simpletext.view.ContainerView;

import com.android.java.awt.Dimension;
import com.android.java.awt.Insets;

/**
 * Word移动端视图控制器
 *
 */

public class WPDocumentViewMouse extends emo.simpletext.control.TextViewController {

    /**
     * Both branches end the same way: the layout is nulled, the painter is disposed and the view
     * is cleared. When hidden, same-word views are dropped first and the layout is always closed.
     * When shown, the layout is closed only if the manager no longer lists it as an existing view.
     */
    @Override
    public void setCursorVisible(boolean visible) {
        if (!visible) {
            emo.simpletext.control.TextControl.getManager().disposeSameWordView(this.view, this.layout);
        }
        if (this.layout != null) {
            if (!visible) {
                this.layout.close();
            } else if (!emo.simpletext.control.TextControl.getManager().isExistView(this.layout)) {
                this.layout.close();
            }

            this.layout = null;
        }
        if (this.painter != null) {
            this.painter.dispose();
            this.painter = null;
        }
        this.view = null;

    }

    @Override
    public Dimension getPreferredSize(View editor) {

        // Until a layout exists, the editor is cast to SimpleTextView and stored as the view, and
        // its plain size is returned.
        if (view == null || layout == null) {
            return (view = (emo.simpletext.control.SimpleTextView) editor).getSize();
        }

        float zoom;
        Document2 doc = view.getDocument();
        Insets insets = view.getInsets();
        Dimension size = view.getSize();
        zoom = view.getZoom();
        layout.setLeftInset(insets.left);
        layout.setTopInset(insets.top);
        if (view.isAutofit()) {
            doc.readLock();
            try {
                if (size.width > (insets.left + insets.right) && size.height > (insets.top + insets.bottom)) {
                    layout.setSize(size.width - insets.left - insets.right, size.height - insets.top - insets.bottom);
                } else if (size.width == 0 && size.height == 0) {
                    // When both sides are zero, the layout gets roughly 2^31 units on each axis,
                    // so it measures without a bound.
                    layout.setSize(2.1474836E09F, 2.1474836E09F);
                }
                float a = layout.getLayoutWidth() + insets.left + insets.right;
                // Clamping comes before the int cast below. For example, a layout width of 200
                // with insets 10 and 10 gives 220; at zoom 1.25 that is 220 * 1.25 + 0.5 = 275.5,
                // stored as 275.
                a = a > Integer.MAX_VALUE ? Integer.MAX_VALUE : a;
                float b = layout.getLayoutHeight() + insets.top + insets.bottom;
                b = b > Integer.MAX_VALUE ? Integer.MAX_VALUE : b;
                size.width = (int) (a * zoom + 0.5D);
                size.height = (int) (b * zoom + 0.5D);
                return size;
            } finally {
                doc.readUnlock();
            }
        }

        // Without autofit, the current size is scaled by zoom and truncated rather than rounded.
        size.setSize((int) (size.width * zoom), (int) (size.height * zoom));
        return size;

    }

    @Override
    protected emo.simpletext.view.ContainerView createRootView(emo.simpletext.control.SimpleTextView editor) {
        if (layout == null) {
            // The layout is created lazily and kept until setCursorVisible nulls it.
            layout = new ContainerView(editor);
        }
        return layout;
    }

    @Override
    protected void applyDefaultColors() {

    }

    @Override
    protected ChangeAwareEditor createPainter(emo.simpletext.control.SimpleTextView editor) {
        if (painter == null) {
            painter = new WPEventDispatcher(editor, 0);
        }
        return painter;
    }

}
