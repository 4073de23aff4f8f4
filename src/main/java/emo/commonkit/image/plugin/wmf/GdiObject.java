package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Painter;

/**
 * 图形设备接口
 *
 */
public interface GdiObject extends Cloneable{

    public void selectObject(Painter g2d,IDCEnvironment dc);
    
    public int getGdiType();

}
