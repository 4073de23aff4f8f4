/*
 * Reduces an array of shapes to one shared value (lock-ratio state, rotation, height or width) by
 * checking that every object agrees; -1 marks a null array or values that differ.
 */
package emo.graphics.function;

import app.editor.ShapeObject;

/**
 * 图形尺寸
 */
public class ShapeMetrics {
    
    /**
     * 获取选择对象的锁定纵横比
     */
    public static int getLockRatioState(ShapeObject[] objs) {
        if(objs == null) return -1;
        int count = objs.length, s1 = -1, s = 0;
        for(int i = 0; i < count; i++) {
            if(objs[i].getLockRatio() == 1) s++;
        }
        // Counts objects whose getLockRatio is 1: all gives 1, none gives 0 and a mix gives -1; an
        // empty array counts as all and gives 1.
        if(s == count) {
            s1 = 1;
        } else if(s == 0) {
            s1 = 0;
        }
        return s1;
    }
    
    /**
     * 获取组合对象的共同旋转角
     */
    public static int getCommonRotation(ShapeObject[] objs) {
        if(objs == null) return -1;
        // Angles are rounded before comparing, so 30.4 and 29.6 both count as 30.
        int firstVal = Math.round(objs[0].getViewRotateAngle());
        int count = objs.length;
        for(int i = 1; i < count; i++) {
            if(Math.abs(Math.round(objs[i].getViewRotateAngle()) - firstVal) >= 1) return -1;
        }
        return firstVal;
    }
    
    /**
     * 获取组合对象的共同高度
     */
    public static float getCommonHeight(ShapeObject[] objs, boolean round){
        if(objs != null){
            float firstVal = objs[0].getHeight();
            int count = objs.length;
            for(int i = 1; i < count; i++){
                // Heights within 0.001 of the first count as equal.
                if(Math.abs(objs[i].getHeight() - firstVal) >= 0.001f){
                    return -1f;
                }
            }
            
            // Rounding keeps two decimals: 12.3456 becomes 1234.56, rounds to 1235 and returns
            // 12.35.
            return round ? (float)Math.round(firstVal * 100f) / 100f : firstVal;
        } else {
            return -1f;
        }
    }
    
    /**
     * 获取组合对象的共同宽度
     */
    public static float getCommonWidth(ShapeObject[] objs, boolean round){
        if(objs != null){
            float firstVal = objs[0].getWidth();
            int count = objs.length;
            for(int i = 1; i < count; i++){
                if(Math.abs(objs[i].getWidth() - firstVal) >= 0.001f){
                    return -1f;
                }
            }
            // Same tolerance and rounding as getCommonHeight.
            return round ? (float)Math.round(firstVal * 100f) / 100f : firstVal;
        } else {
            return -1f;
        }
    }

}
