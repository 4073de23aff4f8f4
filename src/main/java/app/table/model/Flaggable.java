/*
 * Holds an int flag, type, level, step and scale, plus enabled, visible, read-only, dirty and page
 * break states. setVisible and setStep have no matching getter, and isDirty and isReadOnly have no
 * setter.
 */
package app.table.model;

public interface Flaggable {
    int getType();

    int getFlag();

    boolean isDirty();

    void setLevel(int level);

    void dispose();

    void setEnabled(boolean flag);

    void setVisible(boolean flag);

    void setFlag(int flag);

    void setScale(float v);

    void setStep(int level);

    float getScale();

    int getLevel();

    boolean isReadOnly();

    boolean isEnabled();

    /** True when a manual page break stands before the row. */
    boolean hasPageBreak();

    void setPageBreak(boolean flag);
}
