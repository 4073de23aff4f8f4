package app.layout;

import layout.view.LayoutView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.AttrFilter;

/**
 * Layout strategy contract: measures children, adjusts offsets and binds to a text container.
 */
public interface LayoutHelper {

    int getLayoutMode();

    float adjustOffset(float offset);

    void setModel(AttrFilter elementSpan);

    void attachView(LayoutView view);

    float measureChild(LayoutView child, int index);

    boolean checkContainer(SimpleTextView tView);
}
