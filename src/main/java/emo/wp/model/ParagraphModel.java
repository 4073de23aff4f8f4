/*
 * Holds the settings of a paragraph's frame as plain fields behind getters and setters, with no
 * checks between them. copy gives a separate duplicate through Object.clone.
 */
package emo.wp.model;

/**
 * The frame of a framed paragraph (a text frame): its size and how it is sized (rules), where it
 * is placed (positions in hundredths of a point, relative to margin, page or paragraph), the
 * distance kept from the text around it, how that text wraps, and the locks.
 */
public class ParagraphModel implements Cloneable {

    private int frameX;
    private int frameY;
    private float width;
    private float height;
    private int widthRule;
    private int heightRule;
    private int horizontalPosition;
    private int verticalPosition;
    private int horizontalRelative;
    private int verticalRelative;
    private float horizontalDistance;
    private float verticalDistance;
    private int wrapType;
    /**
     * No setter in this class reads anchorLock or positionLocked, so a locked frame's position
     * fields can still be changed through them.
     */
    private boolean anchorLock;
    private boolean positionLocked;

    public ParagraphModel copy() {
        try {
            // Every field is a primitive, so the field-by-field clone shares no state with the
            // original, and changing the copy leaves this object unchanged.
            return (ParagraphModel) clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here and this branch
            // is not reached.
            return this;
        }
    }

    public int getFrameX() { return frameX; }
    public void setFrameX(int x) { frameX = x; }
    public int getFrameY() { return frameY; }
    public void setFrameY(int y) { frameY = y; }
    public float getFrameWidth() { return width; }
    public void setFrameWidth(float w) { width = w; }
    public float getFrameHeight() { return height; }
    public void setFrameHeight(float h) { height = h; }
    /**
     * Writes the same height field as setFrameHeight, widening the int to float; for example,
     * setHeight(720) makes getFrameHeight return 720.0.
     */
    public void setHeight(int h) { height = h; }
    public int getWidthRule() { return widthRule; }
    public void setWidthRule(int rule) { widthRule = rule; }
    public int getHeightRule() { return heightRule; }
    public void setHeightRule(int rule) { heightRule = rule; }
    public int getHorizontalPosition() { return horizontalPosition; }
    public void setHorizontalPosition(int p) { horizontalPosition = p; }
    public int getVerticalPosition() { return verticalPosition; }
    public void setVerticalPosition(int p) { verticalPosition = p; }
    public int getHorizontalRelative() { return horizontalRelative; }
    public void setHorizontalRelative(int r) { horizontalRelative = r; }
    /**
     * A byte argument selects this overload, which widens into the same int field, so a negative
     * byte stays negative: (byte) -1 is stored as -1.
     */
    public void setHorizontalRelative(byte r) { horizontalRelative = r; }
    public int getVerticalRelative() { return verticalRelative; }
    public void setVerticalRelative(int r) { verticalRelative = r; }
    /**
     * Same widening as setHorizontalRelative(byte), for the vertical field.
     */
    public void setVerticalRelative(byte r) { verticalRelative = r; }
    public float getHorizontalDistance() { return horizontalDistance; }
    public void setHorizontalDistance(float d) { horizontalDistance = d; }
    public float getVerticalDistance() { return verticalDistance; }
    public void setVerticalDistance(float d) { verticalDistance = d; }
    public int getWrapType() { return wrapType; }
    public void setWrapType(int t) { wrapType = t; }
    public boolean isAnchorLock() { return anchorLock; }
    public void setAnchorLock(boolean l) { anchorLock = l; }
    public boolean isPositionLocked() { return positionLocked; }
    public void setPositionLocked(boolean l) { positionLocked = l; }
}
