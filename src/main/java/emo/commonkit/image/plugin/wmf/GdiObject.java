/*
 * Contract for objects kept in the device context's object table, which are selected by index and
 * identified by a type code.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;

/**
 * 图形设备接口
 *
 */
public interface GdiObject extends Cloneable{

    public void selectObject(Graphics2D g2d,IDCEnvironment dc);
    
    public int getGdiType();

}
