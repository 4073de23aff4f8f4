/*
 * Holds a named custom show as an ordered int array of slide ids. Appending, inserting and
 * removing go through ArrayUtils helpers that return a replacement array, which is stored back in
 * slideID. setSlideID(int,int) and slideExchange edit the array in place instead. Position-based
 * reads and writes return -1 or do nothing when the position is out of range.
 */
package emo.commonobj.pg;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.interfaces.pg.Slide2;

import java.util.Vector;

//a named custom show holding a sequence of slide ids
public final class CustomShow extends AbstractDoorsObject
{
    private String name;
    /**
     * This may be null before the first assignment. Only getLength and copy check for null.
     */
    private int[] slideID;
    
    public void add(int slideID) {
        this.slideID = emo.commonpg.ArrayUtils.append(this.slideID, slideID);
    }
    
    public void add(int index, int slideID) {
        this.slideID = emo.commonpg.ArrayUtils.insertAt(this.slideID, index, slideID);
    }
    
    public void add(Slide2 sld) {
        if (sld != null) {
            add(sld.getID());
        }
    }
    
    @Override
    public Object clone() { 
    	try {
    		CustomShow customShow = (CustomShow)super.clone();
    		// Copies the ids into a new array so the clone and this show do not share one; if
    		// slideID is null the resulting exception is caught and null is returned.
    		customShow.slideID = new int[this.slideID.length];
    		for (int i = 0; i < customShow.slideID.length; i++) { 
    			customShow.slideID[i] = this.slideID[i];
    		}
    		return customShow;
    	} catch (Exception e) {
    		return null;
    	} 
    }
    
    /**
     * Ends by storing the caller's array itself, so later changes to that array are visible here.
     */
    public void copy(int[] slideid)
    {
        if (this.slideID == null || this.slideID.length < slideid.length) {
            this.slideID = new int[slideid.length];
        }
        this.slideID = slideid;
    }
    
    @Override
    public int getAttrType() {
        return 0;
    }   
    
    @Override
    public byte[] getBytes(DoorsSheet sheet, int version) { 
    	return null;
    }
    
    public int getDoorsObjectSize(String s) {
        return 0;
    }
    
    @Override
    public int getDoorsObjectType() {
        return 2621440;
    }
    
    @Override
    public int getInternalType() {
        return 2621440;
    }
    
    public int getLength() {
        return (slideID != null) ? slideID.length : 0;
    }
    
    public String getName() {
        return name;
    }
    
    //get the slide id at the position.
    public int getSlideID(int pos) {
        // Example: with ids {4,7}, pos 1 gives 7 and pos 2 gives -1.
        return (pos >= 0 && pos < slideID.length) ? slideID[pos] : -1;
    }
    
    public int[] getSlideID() {
        return slideID;
    }
    
    public void remove(int pos) {
        slideID = emo.commonpg.ArrayUtils.removeAt(slideID, pos);
    }
    
    public void removeSlideID(int slideID) {
        // The length is reread on each pass because remove stores a new array. Passing i and then
        // decrementing makes the loop look at the same position again after a removal.
        for (int i = 0; i < this.slideID.length; i++) { 
        	if (slideID == this.slideID[i]) { 
        		remove(i--);
        	}
        } 
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    //modify the slide id array.
    public void setSlideID(int index, int slide) {
        if (index >= 0 && index < slideID.length) {
            slideID[index] = slide;
        }
    }
    
    /**
     * Builds a fresh array from the vector's values in order.
     */
    public void setSlideID(Vector<Integer> list) {
        int size = list.size();
        slideID = new int[size];
        for (int i = 0; i < size; i++) { 
        	slideID[i] = list.get(i).intValue();
        }
    }
    
    /**
     * Stores the given array without copying, so the caller and this show share it.
     */
    public void setSlideID(int[] slideid) {
        slideID = slideid;
    }
    
    //swap two slide ids.
    public void slideExchange(int index, int index2) {
        // Swaps the two entries in place through a temporary.
        if (index >= 0 && index2 < slideID.length) {
            int temp = slideID[index];
            slideID[index] = slideID[index2];
            slideID[index2] = temp;
        }
    }
}
