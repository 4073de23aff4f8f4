/*
 * Builds the drawables a gear seekbar uses and provides small helpers around them. The
 * createCustomSeekBarDrawable overloads and createCustomSeekBarDrawable1 put together a
 * LayerDrawable whose layers carry the background, progress and secondaryProgress ids. Their fill
 * layers are wrapped in ScaleDrawable so each fill's width follows the level the seekbar sets, and
 * the color-based builders make their shapes with createGradientDrawable. The thumb selectors wrap
 * thumbs in a StateListDrawable, and the setVec methods load a themed vector through
 * setVecColorCompat and change one named path. The other helpers reach classes by name through
 * reflection, and no method keeps state between calls.
 */
package com.torviria.widget.vgearseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.vectordrawable.graphics.drawable.VVectorDrawableCompatInternal;

import com.torviria.widget.drawable.VLogUtils;

import java.lang.reflect.Method;

/**
 * 可拖动分档Seekbar
 */
public class VSeekbarUtil {

    /**
     * Rounds by adding 0.5 before the int cast: with density 2.75, 3 dp gives 8.25 + 0.5 = 8.75,
     * truncated to 8 px.
     */
    public static int dp2px(Context context, int dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * density + 0.5f);
    }

    public static LayerDrawable createCustomSeekBarDrawable(Context context, @ColorInt int seekBarBgColor, @ColorInt int onColor, @ColorInt int secondProgColor){
       // Passes the seekbar_gear_width dimension as the layer height.
       return createCustomSeekBarDrawable(context, seekBarBgColor, onColor, secondProgColor,context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width));
    }

    public static LayerDrawable createCustomSeekBarDrawable(Context context, @ColorInt int seekBarBgColor, @ColorInt int onColor, @ColorInt int secondProgColor,int height){
        // A height of zero or less falls back to the seekbar_gear_width dimension, so callers can
        // pass 0 or -1 to get the default.
        if(height<=0){
            height = context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
        }
        GradientDrawable bgGradientDrawable = createGradientDrawable(-1,-1,seekBarBgColor,true,0);
        GradientDrawable secondProgGradientDrawable = createGradientDrawable(-1,-1,secondProgColor ,true,0);
        // With a width scale of 1 and no height scaling, the drawn width follows the level the
        // seekbar sets on this layer: level 5000 of 10000 draws half the width, and level 0 draws
        // nothing.
        ScaleDrawable scaleSecondProgressDrawable = new ScaleDrawable(secondProgGradientDrawable,Gravity.LEFT,1,-1);
        // The ClipDrawable also clips the wrapped layer from the left in proportion to the same
        // level.
        ClipDrawable clipSecondProgressDrawable = new ClipDrawable(scaleSecondProgressDrawable,Gravity.LEFT,ClipDrawable.HORIZONTAL);
        GradientDrawable progressGradientDrawable = createGradientDrawable(-1,-1,onColor,true,0);
        // When the view is disabled, the progress fill uses 40% of onColor's alpha. The disabled
        // state comes first because ColorStateList takes the first state set that matches.
        progressGradientDrawable.setColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                new int[]{getDisableColor(onColor,0.4f), onColor}));
        ScaleDrawable scaleProgressDrawable = new ScaleDrawable(progressGradientDrawable,Gravity.LEFT,1,-1);
        ClipDrawable clipProgressDrawable = new ClipDrawable(scaleProgressDrawable,Gravity.LEFT,ClipDrawable.HORIZONTAL);
        // Layers draw in array order: background, then secondary, then progress on top.
        Drawable[] drawables = new Drawable[]{bgGradientDrawable,clipSecondProgressDrawable,clipProgressDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // ProgressBar finds these layers by id to set their levels, so each id must stay with its
        // layer.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1,android.R.id.secondaryProgress);
        layerDrawable.setId(2,android.R.id.progress);
        // setLayerGravity and setLayerHeight exist only from API 23, and below that every layer
        // fills the full bounds. Only the background gets the fixed centred height; the fill
        // layers keep the full bounds height.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            layerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerHeight(0, height);
        }
        return layerDrawable;
    }

    public static LayerDrawable createCustomSeekBarDrawable(Context context, Drawable bgDrawable, Drawable progressDrawable, Drawable secondProgDrawable){
        return createCustomSeekBarDrawable(context,bgDrawable,progressDrawable,secondProgDrawable,context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width));
    }
    public static LayerDrawable createCustomSeekBarDrawable(Context context, Drawable bgDrawable, Drawable progressDrawable, Drawable secondProgDrawable, int height){
        // Returns null if the background or progress drawable is missing. A missing secondary
        // drawable is replaced with a transparent one below.
        if(bgDrawable == null || progressDrawable == null){
            return null;
        }
        if(height<=0){
            height = context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
        }
        ScaleDrawable scaleProgressDrawable = new ScaleDrawable(progressDrawable,Gravity.LEFT,1,-1);
        // Without a secondary drawable, the secondary layer draws nothing.
        if(secondProgDrawable == null){
            secondProgDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        ScaleDrawable scaleSecondProgDrawable = new ScaleDrawable(secondProgDrawable,Gravity.LEFT,1,-1);
        // In this overload the secondaryProgress layer is drawn last, above the progress layer.
        Drawable[] drawables = new Drawable[]{bgDrawable,scaleProgressDrawable,scaleSecondProgDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0,android.R.id.background);
        layerDrawable.setId(1,android.R.id.progress);
        layerDrawable.setId(2,android.R.id.secondaryProgress);
        // From API 23, all three layers get the same height, centred vertically.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            layerDrawable.setLayerGravity(0,Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerGravity(1,Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerGravity(2,Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerHeight(0, height);
            layerDrawable.setLayerHeight(1, height);
            layerDrawable.setLayerHeight(2, height);
        }
        return layerDrawable;
    }

    public static LayerDrawable createCustomSeekBarDrawable1(Context context){
        return createCustomSeekBarDrawable1(context,context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width));
    }

    public static LayerDrawable createCustomSeekBarDrawable1(Context context,int height){
        if(height<=0){
            height = context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
        }
        // Colors come from this library's color resources rather than from parameters.
        GradientDrawable bgGradientDrawable = createGradientDrawable(-1,-1,context.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5),true,0);
        GradientDrawable progGradientDrawable = createGradientDrawable(-1,-1, context.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5) ,true,0);
        ScaleDrawable scaleProgressDrawable = new ScaleDrawable(progGradientDrawable,Gravity.LEFT,1,-1);
        GradientDrawable infinityGradientDrawable = createGradientDrawable(-1,-1,context.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5),true,0);
        // Both states map to the same color, so this layer looks the same whether the view is
        // enabled or disabled.
        infinityGradientDrawable.setColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                new int[]{context.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5), context.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5)}));
        ScaleDrawable scaleInfinityDrawable = new ScaleDrawable(infinityGradientDrawable,Gravity.LEFT,1,-1);
        // Layer 1 gets the secondaryProgress id and layer 2 the progress id, matching the
        // color-based overload's order.
        Drawable[] drawables = new Drawable[]{bgGradientDrawable,scaleProgressDrawable,scaleInfinityDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1,android.R.id.secondaryProgress);
        layerDrawable.setId(2,android.R.id.progress);
        // Only the background and secondaryProgress layers are centred and given the height. The
        // progress layer keeps the full bounds height.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            layerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerGravity(1, Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerHeight(0, height);
            layerDrawable.setLayerHeight(1, height);
        }
        return layerDrawable;
    }


    /**
     * A width or height of -1 skips setSize, leaving the shape with no intrinsic size so it fills
     * whatever bounds it is given. setSize runs only when both values are set.
     */
    public static GradientDrawable createGradientDrawable(int width, int high, int color, boolean isRect, float radius){
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (width != -1 && high != -1) {
            gradientDrawable.setSize(width, high);
        }
        // The radius applies only to rectangles; ovals ignore it.
        if (isRect) {
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(radius);
        } else {
            gradientDrawable.setShape(GradientDrawable.OVAL);
        }
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    public static int getDisableColor(int color, float transparentVal){
        // Scales only the alpha byte and keeps RGB. For 0xFF3366CC at 0.4, alpha 255 × 0.4
        // truncates to 102 (0x66), giving 0x663366CC.
        return ((int) (Color.alpha(color) * transparentVal)) << 24 | (color & 0x00ffffff);
    }

    /**
     * No layer here is wrapped in a ScaleDrawable or ClipDrawable. ColorDrawable ignores level, so
     * each layer covers the bounds it is given.
     */
    public static LayerDrawable createLayerDrawable(int bgColor, int progColor, int secondProgColor){
        ColorDrawable bgColorDrawable = new ColorDrawable(bgColor);
        ColorDrawable secondProgressDrawable = new ColorDrawable(secondProgColor);
        ColorDrawable progColorDrawable = new ColorDrawable(progColor);
        Drawable[] drawables = new Drawable[]{bgColorDrawable,secondProgressDrawable,progColorDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1,android.R.id.secondaryProgress);
        layerDrawable.setId(2,android.R.id.progress);
        return layerDrawable;
    }

    public static StateListDrawable createThumbSelector(Context context, Drawable normalThumb, Drawable disableThumb){
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the disabled thumb must be
        // added before the empty set, which matches every state.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},disableThumb);
        stateListDrawable.addState(new int[]{},normalThumb);
        return stateListDrawable;
    }

    public static StateListDrawable createThumbSelector(Drawable normalThumb, Drawable pressThumb, Drawable focusThumb){
        // Without a normal thumb there is no fallback state, so null is returned.
        if(normalThumb == null ){
            return null;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed is added before selected, so a thumb that is both pressed and selected shows
        // pressThumb. Null press or focus thumbs are simply left out.
        if(pressThumb != null)
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressThumb);
        if(focusThumb != null)
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},focusThumb);
        stateListDrawable.addState(new int[]{},normalThumb);
        return stateListDrawable;
    }

    @SuppressLint("PrivateApi")
    public static String getSystemPropString(String propName, String defaultString) {
        String newValue = defaultString;
        try {
            // Calls android.os.SystemProperties.get(String, String) through reflection. Any
            // exception, such as a missing class or refused access, leaves defaultString as the
            // result.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getString = clz.getMethod("get", String.class, String.class);
            newValue = (String) getString.invoke(null, propName, defaultString);
        } catch (Exception e) {
        }
        return newValue;
    }

    public static void setNightMode(String nightModeCls, Object object, int mode) {
        Class<?> nightClass;
        Method methodModel = null;
        try {
            // If the class or method can't be found, methodModel stays null and nothing is logged.
            // getMethod finds only public methods, including inherited ones.
            nightClass = Class.forName(nightModeCls);
            methodModel = nightClass.getMethod("setNightMode", int.class);
            methodModel.setAccessible(true);
        } catch (Exception e) {
        }
        if (methodModel != null) {
            try {
                // object must be an instance of the named class; an invoke failure is logged
                // rather than thrown.
                methodModel.invoke(object, mode);
            } catch (Exception e) {
                VLogUtils.e(e.toString());
            }
        }
    }

    public static Drawable setVecFillAlpha(Context context, @DrawableRes int drawableId, String targetName, float fillAlpha) {
        // Uses themeId 0, which the setVecColorCompat Javadoc describes as following the system.
        VVectorDrawableCompatInternal compatVec = setVecColorCompat(context,0,drawableId);
        Drawable wrapDrawable;
        if (compatVec != null && compatVec instanceof VVectorDrawableCompatInternal) {
            wrapDrawable = compatVec;
            Object targetObject = compatVec.getTargetByName(targetName);
            // Only a VFullPath target is changed. Any other or missing target leaves the drawable
            // as loaded, and it is still returned.
            if(targetObject instanceof VVectorDrawableCompatInternal.VFullPath){
                ((VVectorDrawableCompatInternal.VFullPath)targetObject).setFillAlpha(fillAlpha);
            }
        }else{
            // Null means the vector resource could not be created.
            wrapDrawable = null;
        }
        return wrapDrawable;
    }
    public static Drawable setVecFillColor(Context context, @DrawableRes int drawableId, String targetName, @ColorInt int fillColor) {
        // Loads and looks up the target the same way as setVecFillAlpha, but sets the fill color.
        VVectorDrawableCompatInternal compatVec = setVecColorCompat(context,0,drawableId);
        Drawable wrapDrawable;
        if (compatVec != null && compatVec instanceof VVectorDrawableCompatInternal) {
            wrapDrawable = compatVec;
            Object targetObject = compatVec.getTargetByName(targetName);
            if(targetObject instanceof VVectorDrawableCompatInternal.VFullPath){
                ((VVectorDrawableCompatInternal.VFullPath)targetObject).setFillColor(fillColor);
            }
        }else{
            wrapDrawable = null;
        }
        return wrapDrawable;
    }
    public static Drawable setVecStrokeColor(Context context, @DrawableRes int drawableId, String targetName, @ColorInt int fillColor) {
        VVectorDrawableCompatInternal compatVec = setVecColorCompat(context,0,drawableId);
        Drawable wrapDrawable;
        if (compatVec != null && compatVec instanceof VVectorDrawableCompatInternal) {
            wrapDrawable = compatVec;
            Object targetObject = compatVec.getTargetByName(targetName);
            // The fillColor parameter is passed to setStrokeColor.
            if(targetObject instanceof VVectorDrawableCompatInternal.VFullPath){
                ((VVectorDrawableCompatInternal.VFullPath)targetObject).setStrokeColor(fillColor);
            }
        }else{
            wrapDrawable = null;
        }
        return wrapDrawable;
    }

    /**
     * 获取矢量图资源
     * @param context
     * @param themeId 指定强制主题，0使用跟随系统
     * @param resId  deawable res id
     * @return Drawable
     */
    public static VVectorDrawableCompatInternal setVecColorCompat(Context context,int themeId, @DrawableRes int resId) {
        // The theme comes from the wrapper, while the resources come from the original context.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, themeId);
        Drawable vec = VVectorDrawableCompatInternal.create(context.getResources(),
                resId,ctw.getTheme());
        // A null result from create is passed through. Otherwise the mutated instance is returned,
        // so the setVec methods change that instance.
        return vec == null ? null : (VVectorDrawableCompatInternal) vec.mutate();
    }

}
