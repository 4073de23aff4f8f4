/*
 * Describes a range-selection change in one of two forms. NORMAL carries the selected RangeAddress
 * array with its text, and REPLACE carries text plus the start and length of the replaced old
 * string.
 */
package emo.ss.model.event;

import emo.commonobj.RangeAddress;

import java.util.EventObject;

public class ERangeEvent extends EventObject
{
    public static int NORMAL = 0;
    
    public static int REPLACE = 1;
    
    private RangeAddress[] address = null;
    
    private String string;
    
    private int type;
    /**
     * Set only by the REPLACE constructor; they stay 0 for NORMAL events.
     */
    private int start, length;
    
    public ERangeEvent(Object source,RangeAddress[] address,String string)
    {
        super(source);
        this.address = address;
        this.string = string;
        type = NORMAL;
    }
    
    /**
     * Leaves address null, so getSelectRange returns null for REPLACE events.
     */
    public ERangeEvent(Object source,String string,int start,int length) {
        super(source);
        this.string = string;
        type = REPLACE;
        this.start = start;
        this.length = length;
    }
    
    public int getOldStringLength() {
    	return length;
    }
    
    public int getOldStringPosition() {
    	return start;
    }
    
    public RangeAddress[] getSelectRange()
    {
        return address;
    }
    
    public String getSelectRangeString()
    {
        return string;
    }
    
    public int getType() {
    	return type;
    }
}
