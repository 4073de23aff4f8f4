/*
 * Palette object that holds a color table; it reports type code 2, and selecting it changes
 * nothing.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;

public class GdiPalette implements GdiObject {
    private int[] paletteArray;
    
    /**
     * Shallow clone: the copy shares the same color array.
     */
    @Override
    public GdiPalette clone(){
        try {
            return (GdiPalette)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    
    /**
     * Copies the table only when count matches its length; otherwise paletteArray stays null.
     */
    public GdiPalette(int count,int[] clrtbl){
        if (count == clrtbl.length){
            paletteArray = clrtbl.clone();
        }
    }

    public GdiPalette() {
	}
    
    @Override
	public int getGdiType() {
        return 2;
    }

    @Override
    public void selectObject(Graphics2D g2d, IDCEnvironment dc) {}

    public int[] getPaletteArray() {
        return paletteArray;
    }
}
