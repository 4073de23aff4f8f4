package app.layout;

import layout.view.LayoutView;
import layout.view.TextLayoutView;
import emo.commonkit.ViewConstants;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.ViewSpan;

/**
 * A text row that lays out its children, spreads extra space across its left and right insets by
 * shape type, and places its text run either above or below its own y.
 */
public class LineLayoutView extends BaseView implements ViewConstants, RowView, TextAnimationPainter {

	/**	是否可用*/
	protected boolean enabled = true;
    protected float accAnimYCenter;
    protected byte alignMode;
    private float extraSpace;

    /**
     * Float.MAX_VALUE marks "no baseline recorded"; adjustInsets then uses the plain proportional
     * split.
     */
    private float minBaseline = Float.MAX_VALUE;

    /**
     * 按形状类型和方向调整本行及文本段的左右间距.
     */
    private void adjustInsets(ViewSpan vs, TextRunView runView, float action, float s, short direction) {
        switch (vs.shapeType) {
            case 0:
                if (direction == 0) {// 增加右间距.
                    setRightInset(getRightInset() + s);
                    if (runView != null) {
                        runView.setRightInset(runView.getRightInset() + s);
                    }
                } else {
                    // x moves with the left inset so the content shifts right instead of the row
                    // growing leftward.
                    setX(getX() + s);
                    setLeftInset(getLeftInset() + s);
                    if (runView != null) {
                        runView.setX(runView.getX() + s);
                        runView.setLeftInset(runView.getLeftInset() + s);
                    }
                }
                break;
            case 1: // 左右各加一半
                // Even split, e.g. s = 10 gives 5 on each side.
                s /= 2;
                setX(getX() + s);
                setLeftInset(getLeftInset() + s);
                setRightInset(getRightInset() + s);
                if (runView != null) {
                    runView.setX(runView.getX() + s);
                    runView.setLeftInset(runView.getLeftInset() + s);
                    runView.setRightInset(runView.getRightInset() + s);
                }
                break;
            case 3:
                if (direction == 0) {// 增加左间距
                    setX(getX() + s);
                    setLeftInset(getLeftInset() + s);
                    if (runView != null) {
                        runView.setX(runView.getX() + s);
                        runView.setLeftInset(runView.getLeftInset() + s);
                    }
                } else {// 增加右间距.
                    setRightInset(getRightInset() + s);
                    if (runView != null) {
                        runView.setRightInset(runView.getRightInset() + s);
                    }
                }
                break;
            case 2:
            case 4: {
                // 按比例把间距分到左右两侧
                float shift;
                if (minBaseline == Float.MAX_VALUE) {
                    // action is a float divisor, so zero gives an infinite or NaN shift rather
                    // than an exception.
                    shift = accAnimYCenter * s / action;
                } else {
                    if (s < 0) {
                        minBaseline = -minBaseline;
                    }
                    // The sign of minBaseline is made to follow s before the weighted split; a
                    // positive s adds another tenth of action.
                    shift = (s - minBaseline) * accAnimYCenter / action + 0.4F * minBaseline;
                    if (s > 0) {
                        shift += action * 0.1F;
                    }
                }
                // Left gets shift and right gets s - shift, so the two insets always grow by
                // exactly s in total.
                if (direction == 0) {
                    setX(getX() + shift);
                    setLeftInset(getLeftInset() + shift);
                    setRightInset(getRightInset() + s - shift);
                    if (runView != null) {
                        runView.setX(runView.getX() + shift);
                        runView.setLeftInset(runView.getLeftInset() + shift);
                        runView.setRightInset(runView.getRightInset() + s - shift);
                    }
                } else {
                    setX(getX() + s - shift);
                    setLeftInset(getLeftInset() + s - shift);
                    setRightInset(getRightInset() + shift);
                    if (runView != null) {
                        runView.setX(runView.getX() + s - shift);
                        runView.setLeftInset(runView.getLeftInset() + s - shift);
                        runView.setRightInset(runView.getRightInset() + shift);
                    }
                }
                break;
            }
        }
    }

    /**
     * @param runView 可能为null.
     */
    protected void layoutVertically(DocAttrs docAttrs, LayoutState state, ViewSpan vSpan,
                                    TextRunView runView, float width, short align) {
        // Saved before justifyLine so the final top inset is how much width changed during this
        // call.
        float oldWidth = this.width;
        TextLayoutView txt = justifyLine(docAttrs, state, vSpan, width);
        if (txt != null) {
            // 向上查找类型为 3 的祖先视图, 其上层为类型 29 时不处理
            LayoutView p = getParent();
            while (p != null) {
                int pType = p.getType();
                if (pType == 3) {
                    p = p.getParent();
                    if (p.getType() == 29) {
                        p = null;
                    } else {
                        // The walk restarts and ends on the same nearest type-3 ancestor.
                        p = getParent();
                        while (p != null) {
                            if (p.getType() == 3) {
                                break;
                            }
                            p = p.getParent();
                        }
                    }
                    break;
                }
                p = p.getParent();
            }
            if (p != null) {
                LayoutView root = p;
                boolean floor = align == 1 ? vSpan.alignment == 1 : vSpan.alignment == 0;
                float w = this.width;
                if (root.getType() == 2) {
                    w += root.getY();
                    root = root.getParent();
                }

                float limit = root.getHeight() - 8;
                if (!floor) {
                    // Space left below the line, e.g. root height 108 gives limit 100; width 30
                    // and lineMargin 5 give 65.
                    w = limit - w - lineMargin;
                }
                // Negative remaining space is clamped to 0.
                txt.setLineSpacing(w > 0 ? w : 0);
            }
        }

        if (runView != null) {
            byte attr = vSpan.alignment;
            float offset;
            if (align == 1 ? attr != 0 : attr == 0) {
                offset = lineMargin + runView.getTopInset();
            } else {
                // A negative span puts the run above this row's y.
                offset = -runView.getLayoutSpan((byte) 1);
            }
            runView.setY(offset + getY());
        }
        if (align == 0) {
            LayoutView v = getChildView();
            float y = getHeight();
            float ys = 0;
            // Children stack upward from the bottom, e.g. height 50 with spans 20 and 10 gives y
            // 30 and 20 plus each top inset.
            while (v != null) {
                ys += v.getLayoutSpan((byte) 1);
                v.setY(y - ys + v.getTopInset());
                v = v.getNextView();
            }
        }

        setTopInset(this.width - oldWidth);
    }

    public void release() {
        // Only a disabled view is recycled; enabled is then reset so a pooled instance starts
        // usable.
        if (!enabled) {
            ViewPool.pool.recycle(this);
            enabled = true;
        }
    }

}
