/*
 * Recolors drawables in two ways. One way loads vector and animated vector drawables under a theme
 * overlay built from a style. The other reaches hidden framework fields and methods through
 * reflection to change the fill colors of named paths or the end values of fillColor animators.
 * The reflective methods change the given instance in place and return that same instance whether
 * or not they succeed, and any failure is only logged under TAG. The other methods return a newly
 * built, mutated drawable, so a tint, alpha or theme set on it stays off other drawables built
 * from the same resource.
 */
package com.torviria.core.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.torviria.widget.drawable.VLogUtils;

/**
 * @description: 操作资源color的类，目前包括设置动画嵌套color、图层嵌套color以及group嵌套color的操作方式
 * 该类方法返回的为drawable类型ui
 */
public class VSvgColorUtils {
    private static final String TAG = "SvgColorUtil";


    /**
     * 返回drawable类型UI
     * 将该pathName（Stack_1）的填充色设置为R.color.xx
     */
    public static Drawable getAnimVectorDrawableAfterFillColorByPathName(Drawable drawable, HashMap<String, Integer> map) {
        // Walks from the animated drawable to its inner VectorDrawable through the private
        // mAnimatedVectorState field and that object's mVectorDrawable field. For each map entry
        // it then looks up the named target with the hidden getTargetByName and passes the entry's
        // value unchanged to that target's setFillColor.
        String msg;
        if (drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
            try {
                Field animatedVectorState = AnimatedVectorDrawable.class.getDeclaredField("mAnimatedVectorState");
                animatedVectorState.setAccessible(true);
                Object object = animatedVectorState.get(animatedVectorDrawable);

                Field drawableField = object.getClass().getDeclaredField("mVectorDrawable");
                drawableField.setAccessible(true);
                VectorDrawable vectorDrawable = (VectorDrawable) drawableField.get(object);

                Method getTargetByName = VectorDrawable.class.getDeclaredMethod("getTargetByName", String.class);
                getTargetByName.setAccessible(true);
                // Entries are applied one at a time in HashMap order. If any lookup or invocation
                // throws, the catch ends the loop, and entries already applied keep their new
                // color, so the iteration order decides which ones those are.
                Set<Map.Entry<String, Integer>> entries = map.entrySet();
                for (Map.Entry<String, Integer> entry : entries) {
                    Object target = getTargetByName.invoke(vectorDrawable, entry.getKey());
                    Method fillColor = target.getClass().getDeclaredMethod("setFillColor", int.class);
                    fillColor.setAccessible(true);
                    fillColor.invoke(target, entry.getValue());
                }
                return drawable;
            } catch (Exception e) {
                msg = "getAnimVectorDrawableAfterFillColor:"+e.getMessage();
            }
        } else {
            msg = "not AnimatedVectorDrawable";
        }
        // This line is reached for a drawable that is not animated or after an exception. The
        // input is returned as it is, so the return value does not tell success from failure.
        VLogUtils.e(TAG, msg);
        return drawable;
    }

    /**
     * 返回drawable类型UI
     * 将该targetName（第一个targetName）的填充色设置为R.color.xx
     *
     * @param drawable              drawable图片
     * @param targetNameEndValueMap key为targetName,value.first为原背景色，value.second为当前主题色
     */
    public static Drawable getAnimVectorDrawableAfterFillColorByTargetName(
            Drawable drawable, HashMap<String, Pair<Integer, Integer>> targetNameEndValueMap) {
        // Reads the private mTargetNameMap, which maps each Animator to its target name. Every
        // animator bound to a key of targetNameEndValueMap gets its fillColor animation rewritten
        // to run from pair.first to pair.second. The animators are changed in place, so the new
        // colors apply whenever they run.
        String msg;
        if (drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
            try {
                Field animatedVectorState = AnimatedVectorDrawable.class.getDeclaredField("mAnimatedVectorState");
                animatedVectorState.setAccessible(true);
                Object object = animatedVectorState.get(animatedVectorDrawable);

                Field drawableField = object.getClass().getDeclaredField("mTargetNameMap");
                drawableField.setAccessible(true);
                ArrayMap<Animator, String> animatorTargetNameMap = (ArrayMap<Animator, String>) drawableField.get(object);

                Set<Map.Entry<Animator, String>> entrySet = animatorTargetNameMap.entrySet();
                Set<Map.Entry<String, Pair<Integer, Integer>>> sets = targetNameEndValueMap.entrySet();
                // Every animator is compared with every key, so the work grows as animators times
                // entries, and a target name bound to several animators updates each of them.
                for (Map.Entry<Animator, String> animatorTarget : entrySet) {
                    for (Map.Entry<String, Pair<Integer, Integer>> set : sets) {
                        String targetName = set.getKey();
                        if (animatorTarget.getValue().equals(targetName)) {
                            Animator animator = animatorTarget.getKey();
                            // The only animator rewritten is an AnimatorSet whose first child is
                            // an ObjectAnimator on fillColor. A bare ObjectAnimator, later
                            // children of the set and other properties are left as they were.
                            if (animator instanceof AnimatorSet) {
                                ArrayList<Animator> animators = ((AnimatorSet) animator).getChildAnimations();
                                if (animators.size() > 0) {
                                    Animator animator1 = animators.get(0);
                                    if (animator1 instanceof ObjectAnimator) {
                                        ObjectAnimator objectAnimator = (ObjectAnimator) animator1;
                                        //fillColor要改变xml的属性值，而不是通过代码改变颜色值
                                        String propertyName = objectAnimator.getPropertyName();
                                        if (propertyName.equals("fillColor")) {
                                            //获取key对应的value
                                            Pair<Integer, Integer> pair = set.getValue();
                                            //将fillColor的值改为value中设置的值
                                            PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofInt(propertyName, pair.first, pair.second);
                                            //初始化ArgbEvaluator
                                            ArgbEvaluator evaluator = new ArgbEvaluator();
                                            // ArgbEvaluator interpolates each color channel on its
                                            // own. Interpolating the packed ARGB int as one number
                                            // would produce in-between frames of unrelated colors.
                                            propertyValuesHolder.setEvaluator(evaluator);
                                            //将新的values赋值到objectAnimator
                                            objectAnimator.setValues(propertyValuesHolder);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return drawable;
            } catch (Exception e) {
                msg = "getAnimVectorDrawableAfterFillColor:"+e.getMessage();
            }
        } else {
            msg = "not AnimatedVectorDrawable";
        }
        VLogUtils.e(TAG, msg);
        return drawable;
    }

    /**
     * 获取PngDrawble
     *
     */
    public static Drawable setPngColor(Context context, int newColorId, int drawableId) {
        // Tints a copy of the resource. Copying through the constant state and then calling mutate
        // keeps the tint off other drawables loaded from the same resource, and the bounds take
        // the original's intrinsic size.
        Drawable drawable = context.getDrawable(drawableId);
        Drawable.ConstantState constantState = drawable.getConstantState();
        Drawable newDrawable = drawable;
        // Without a constant state no copy can be made, so the loaded instance itself is mutated,
        // tinted and returned.
        if (constantState != null) {
            newDrawable = constantState.newDrawable();
        }
        newDrawable = newDrawable.mutate();
        newDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Context.getColor exists only from API 23, so on older releases the copy is returned
        // untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newDrawable.setTint(context.getColor(newColorId));
        }
        return newDrawable;
    }

    /**
     * 获取AnimatedVectorDrawable
     * 改变图标某一属性的值，达到换色目的
     * 仅如果AnimatedVectorDrawable的动画包含需要修改的属性值时才有效，部分动画无需此方法改变颜色值，使用AnimatedVectorDrawable的特性即可
     *
     * @deprecated 使用 {@link #getAnimVectorDrawableByStyle(Context, int, int)}
     */
    @Deprecated
    public static AnimatedVectorDrawable setAnimColor(Context context, int styleId, int drawableId) {
        return getAnimVectorDrawableByStyle(context, styleId, drawableId);
    }

    /**
     * 获取VectorDrawable
     * 改变图标某一属性的值，达到换色目的
     *
     * @deprecated 使用 {@link #getVectorDrawableByStyle(Context, int, int)}
     */
    @Deprecated
    public static VectorDrawable setVecColor(Context context, int styleId, int drawableId) {
        return getVectorDrawableByStyle(context, styleId, drawableId);
    }

    /**
     * 返回的是一个新的drawble,不受缓存影响，改变alpha不会改变原图的alpha值
     */
    public static Drawable copyDrawableAndSetAlpha(Drawable drawable, int alpha) {
        // Requires a drawable that has a constant state. newDrawable builds a second instance and
        // mutate gives it its own state, so setAlpha, for example 128 for half opacity on the 0 to
        // 255 range, does not reach the source.
        Drawable copy = drawable.getConstantState().newDrawable().mutate();
        copy.setAlpha(alpha);
        return copy;
    }

    /**
     * 获取AnimatedVectorDrawable
     * 改变矢量动画图标颜色值
     */
    public static AnimatedVectorDrawable getAnimVectorDrawableByStyle(Context context, int widgetStyleId, int drawableId) {
        // The wrapper layers widgetStyleId over the context's theme. Passing its theme to
        // getDrawable makes theme attribute references inside the drawable resolve against that
        // style, which is how the style picks the colors.
        ContextThemeWrapper attachedContext = new ContextThemeWrapper(context, widgetStyleId);
        // 使用widgetStyleId对应的主题加载drawable
        AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) context.getResources().getDrawable(drawableId, attachedContext.getTheme());
        // The cast above throws ClassCastException for a resource that is not an animated vector.
        // mutate keeps later changes off other instances of this resource.
        drawable = (AnimatedVectorDrawable) drawable.mutate();
        return drawable;
    }

    /**
     * 获取VectorDrawable
     * 改变矢量动画图标颜色值
     */
    public static VectorDrawable getVectorDrawableByStyle(Context context, int widgetStyleId, int drawableId) {
        // Works like getAnimVectorDrawableByStyle but for a static VectorDrawable, and the cast
        // fails the same way for other drawable types.
        ContextThemeWrapper attachedContext = new ContextThemeWrapper(context, widgetStyleId);
        // 使用widgetStyleId对应的主题加载drawable
        VectorDrawable drawable = (VectorDrawable) context.getResources().getDrawable(drawableId, attachedContext.getTheme());
        drawable = (VectorDrawable) drawable.mutate();
        return drawable;
    }

    /**
     * 获取VectorDrawable
     * 通过填充色的参数名称进行换色-替换填充色
     */
    public static Drawable getVectorDrawableAfterFillColor( Drawable drawable, HashMap<String, Integer> pathNameMap) {
        // Applies the reflective recoloring of getAnimVectorDrawableAfterFillColorByPathName
        // directly to a VectorDrawable. It stops at the first exception and returns the input
        // instance in every case.
        String msg;
        if (drawable instanceof VectorDrawable) {
            VectorDrawable vectorDrawable = (VectorDrawable) drawable;
            try {
                Method getTargetByName = VectorDrawable.class.getDeclaredMethod("getTargetByName", String.class);
                getTargetByName.setAccessible(true);
                Set<Map.Entry<String, Integer>> entries = pathNameMap.entrySet();
                for (Map.Entry<String, Integer> entry : entries) {
                    Object target = getTargetByName.invoke(vectorDrawable, entry.getKey());
                    Method fillColor = target.getClass().getDeclaredMethod("setFillColor", int.class);
                    fillColor.setAccessible(true);
                    fillColor.invoke(target, entry.getValue());
                }
                return drawable;
            } catch (Exception e) {
                msg = "getSvgAfterFillColor:"+e.getMessage();
            }
        } else {
            msg = "not VectorDrawable";
        }
        VLogUtils.e(TAG, msg);
        return drawable;
    }
}
