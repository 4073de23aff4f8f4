package app.layout;

import doc.model.api.Element2;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.SolidBlock;

/**
 * An area of a page that holds paragraph views (a section's body, a header or footer, the notes):
 * it is saved in the page cache as a solid block with its bounds, insets and direction.
 */
public class BlockHolderView extends BaseView {

    public BlockHolderView() {
    }

    public BlockHolderView(Element2 element) {
        super(element);
    }

    /** The page cache record of the area. */
    public SolidBlock toSolidBlock() {
        SolidBlock block = new SolidBlock();
        block.setBounds(getX(), getY(), getWidth(), getHeight());
        block.setInset(getLeftInset(), getRightInset(), getTopInset(), getBottomInset());
        block.setDirection(getDirection());
        block.setType((short) getType());
        return block;
    }
}
