/*
 * Describes a table handle shape with a position it can be moved to, a width, a height and an
 * angle. It also has float arrays of handles, points, bounds and corners, a byte kind and an int
 * direction.
 */
package app.table.control;

public interface TableRubber {
    float getX();

    float getY();

    void moveTo(float left, float top);

    float[] getHandles();

    int getDirection();

    void setBounds(float[] bounds);

    float[] getPoints();

    float[] getBounds();

    /**
     * Takes a separate length with the points array, while setBounds takes its array alone.
     */
    void setPoints(float[] points, int len);

    float getAngle();

    byte getKind();

    float getWidth();

    float getHeight();

    float[] getCorners();

    void dispose();
}
