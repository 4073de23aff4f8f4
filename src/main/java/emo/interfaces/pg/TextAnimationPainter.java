/*
 * Paints text animation into a GraphicsContext at an x, y position and scale, using an
 * ESimpleAttributeSet. One overload also takes a start and an end long.
 */
package emo.interfaces.pg;

import emo.commonkit.font.GraphicsContext;
import emo.simpletext.model.ESimpleAttributeSet;

public interface TextAnimationPainter {


    /**
     * 绘制动画
     * @param g
     * @param as
     */
    public void paintTextAnimation(GraphicsContext g, float x, float y, float scale, long start, long end, ESimpleAttributeSet as);

    public void paintTextAnimation(GraphicsContext g, float x, float y, float scale, ESimpleAttributeSet as);
}
