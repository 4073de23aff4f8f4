package emo.commonkit;

/**
 * The border state of a laid-out paragraph that page layout needs to merge the borders of two
 * paragraphs: its spacing before and after, its border flag (0 = no top border), whether its
 * bottom border is merged with the next paragraph, and the height its bottom border takes.
 */
public class LineInfo {

    public float spaceBefore;
    public float spaceAfter;
    public int borderFlag;
    public boolean borderMerged;
    /** Height of the bottom border with its distance from the text. */
    public float borderSpan;
    private boolean borderVisible = true;

    /** The height the bottom border takes; 0 while it is hidden by a merge. */
    public float getBorderSpan() {
        return borderVisible ? borderSpan : 0F;
    }

    public void setBorderVisible(boolean visible) {
        this.borderVisible = visible;
    }
}
