/*
 * Holds a count and a value plus locked, changed and visible flags; value, changed and visible
 * have setters, count and locked only getters, and clone gives a field-by-field copy.
 */
package emo.commonobj;

public class TrackedState implements Cloneable
{

	private int count;

	private boolean locked;

	private boolean changed;

	private boolean visible;

	private int value;

    
    public int getValue()
    {
        return value;
    }

    public int getCount()
    {
        return count;
    }

    public boolean isLocked()
    {
        return locked;
    }

    
    @Override
    public Object clone()
    {
        try
        {
            // The class implements Cloneable, so Object.clone copies every primitive field and
            // does not throw, leaving the null return unreached.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {}
        return null;
    }

    
    public boolean isVisible()
    {
        return visible;
    }

    
    public void setValue(int newValue)
    {
        if (value != newValue)
            value = newValue;
    }

    
    public void setChanged(boolean newChange)
    {
        if (changed != newChange)
            changed = newChange;
    }

    
    public void setVisible(boolean newVisible)
    {
        if (visible != newVisible)
            visible = newVisible;
    }

    
    public boolean isChanged()
    {
        return changed;
    }
}
