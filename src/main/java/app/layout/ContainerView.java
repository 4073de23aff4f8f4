/*
 * Layout root contract: reports flags, exposes a child view, and inserts child views.
 */
package app.layout;

import layout.view.LayoutRoot;
import layout.view.LayoutView;

public interface ContainerView extends LayoutRoot {
    short getFlags();

    LayoutView getChildView();

    void insertChild(LayoutView paragraphView, LayoutView originView);
}
