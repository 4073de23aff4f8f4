/*
 * Abstract callback with a single onClick for subclasses to implement.
 */
package emo.pg.animatic;

public abstract class FoldClickListener {
    public abstract void onClick();
}
