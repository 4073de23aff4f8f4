/*
 * Offers a render hook taking an ImageLib that does nothing here.
 */
package emo.commonobj;

import emo.commonkit.image.ImageLib;

public class ImageRenderer2 {

    /**
     * 默认实现不做任何处理
     */
    public void render(ImageLib imageLib) {

    }
}
