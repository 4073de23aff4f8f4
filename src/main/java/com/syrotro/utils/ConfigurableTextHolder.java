/*
 * Scales TextView sizes with the system font scale while capping how far each view may grow. Built
 * before the activity's super.onCreate, it installs a Factory2 so inflated views are passed to
 * addView(View, AttributeSet). Each registered TextView gets an int[] tag of {max level, overload
 * mode, base dp × 1000} and a weak entry in texts. Sizes are recomputed when a view attaches and
 * when its tag changes. After applyNewConfiguration reports a font or density change, all live
 * views are resized in one main-thread pass that also drops collected entries.
 */
package com.syrotro.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.LayoutInflaterCompat;

import com.syrotro.ui.device.DensityResources;

import com.syrotro.AppFrameViewFactory;
import com.syrotro.office.home.ui.R;

import emo.utils.UiUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 字体跟随系统字体缩放工具类.
 * <p>
 * 使用方法：
 * <p>
 * 1.在Activity.onCreate() 调用super.onCreate()方法之前实例化本类的对象实例holder，以注册Factory2自动管理布局中的TextView
 * <p>
 * 2.重写onConfigurationChanged()方法，在方法中调用 holder.applyNewConfiguration(newConfiguration)
 * <p>
 * 3.xml布局文件中的TextView可以添加两个属性：
 * app:sizeOverload 字体缩放的覆盖方式（取值参考本类中的SIZE_OVERLOAD_*常量）
 * app:maxScaleLevel TextView的最大字体缩放等级（取值参考本类中的SCALE_LV*常量）
 * 如果在程序中动态设置，可以调用 addView() 方法
 */
public class ConfigurableTextHolder {

    /**
     * 不使用覆盖的值进行字体缩放，默认值
     */
    public static final int SIZE_OVERLOAD_NONE = 0;
    /**
     * 最大等级的字体倍率除以密度缩放比例
     */
    public static final int SIZE_OVERLOAD_LIMIT_VALUE = 1;
    /**
     * 字体减少一个等级乘以倍率
     */
    public static final int SIZE_OVERLOAD_REDUCE_LEVEL = 2;
    /**
     * 默认支持7级字体调整
     */

    public static final int SCALE_LV1 = 0;

    public static final int SCALE_LV2 = 1;

    public static final int SCALE_LV3 = 2;

    public static final int SCALE_LV4 = 3;

    public static final int SCALE_LV5 = 4;

    public static final int SCALE_LV6 = 5;

    public static final int SCALE_LV7 = 6;

    /**
     * Scale caps indexed by the SCALE_LV constants. Index 3 (1.12) is used for views added in
     * code, and index 6 (1.88) for inflated views without maxScaleLevel.
     */
    private static final float[] DEFAULT_LEVEL = {0.8f, 0.9f, 1f, 1.12f, 1.25f, 1.54f, 1.88f};

    /**
     * Attributes are read from the res-auto namespace, which layouts write with the app: prefix.
     */
    private static final String NAMESPACE_RES = "http://schemas.android.com/apk/res-auto";
    private static final String MAX_SCALE_LEVEL = "maxScaleLevel";
    private static final String SIZE_OVERLOAD = "sizeOverload";

    /**
     * View tag key under which the int[] size info is stored.
     */
    private static final int TAG_ID = R.id.yozo_ui_set_text_scaled_size_tag_id;

    private final AppCompatActivity activity;
    /**
     * Batch updates are posted to the main looper because TextView sizes must change on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<WeakReference<TextView>> texts = new LinkedList<>();
    /**
     * Reads fontScale and the density scale once, then resizes each live registered view.
     * References whose view was garbage-collected are removed in the same pass.
     */
    private final Runnable updateAll = new Runnable() {
        @Override
        public void run() {
            final float fontScale = ConfigurableTextHolder.this.fontScale;
            final float densityScale = getDensityScale(activity);
            final Iterator<WeakReference<TextView>> iterator = texts.iterator();
            while (iterator.hasNext()) {
                TextView textView = null;
                final WeakReference<TextView> ref = iterator.next();
                if (ref != null) {
                    textView = ref.get();
                }
                if (textView != null) {
                    setTextSize(textView, fontScale, densityScale);
                } else {
                    iterator.remove();
                }
            }
        }
    };

    /**
     * Last seen configuration values; applyNewConfiguration compares against them to decide
     * whether to refresh.
     */
    private float fontScale;
    private int densityDpi;

    public ConfigurableTextHolder(AppCompatActivity activity) {
        this.activity = activity;
        final Configuration configuration = activity.getResources().getConfiguration();
        fontScale = configuration.fontScale;
        densityDpi = configuration.densityDpi;
        // 需在调用super.onCreate之前构造，才能注册Factory2
        try {
            // setFactory2 throws if the inflater already has a factory, which is the case after
            // super.onCreate. In that case only a log line is written and inflated views are not
            // registered automatically.
            handleTextViewCreated(activity);
        } catch (Exception e) {
            Log.i("ConfigurableTextHolder", "请确保这个方法在调用super.onCreate()方法前执行。", e);
        }
    }

    /**
     * Returns the density_scale fraction resource, or 1 while the activity is in multi-window
     * mode.
     */
    public static float getDensityScale(Activity activity) {
        float densityScale = 1f;

        if (!UiUtil.isInMultiWindow(activity)) {
            densityScale = activity.getResources()
                    .getFraction(DensityResources.density_scale, 1, 1);
        }
        return densityScale;
    }

    private static float getMaxScaleValue(int Level) {
        // Clamps the level into 0..6 before indexing, so -1 gives 0.8 and 9 gives 1.88.
        int level = Math.max(Math.min(Level, DEFAULT_LEVEL.length - 1), 0);
        return DEFAULT_LEVEL[level];
    }

    /**
     * Stores sizes as thousandths in the int[] tag, so 14.5 dp becomes 14500; truncation drops
     * finer digits.
     */
    private static int packSize(float size) {
        return (int) (size * 1000);
    }

    private static float unpackSize(int size) {
        return size / 1000f;
    }

    private static void setTextSize(TextView textView, float fontScale, float densityScale) {
        if (textView != null) {
            final Object tag = textView.getTag(TAG_ID);
            if (tag != null) {
                setTextSize(textView, (int[]) tag, fontScale, densityScale);
            }
        }
    }

    private static void setTextSize(TextView textView, int[] sizeInfo, float fontScale,
                                    float densityScale) {
        // The cap on fontScale depends on the level and overload mode, and the size is set in dip
        // as base × min(fontScale, cap). With densityScale ≤ 1 the cap is the level's value. Above
        // 1, LIMIT_VALUE divides the level value by densityScale and REDUCE_LEVEL uses the level
        // below. The result is also held under 1.88 / densityScale. Example: level 6, NONE,
        // densityScale 1.25, fontScale 2.0 gives cap min(1.88, 1.504) = 1.504, so 14 dp becomes
        // 21.056 dp.
        int size = sizeInfo[0];
        int sizeOverload = sizeInfo[1];
        if (densityScale > 1.0f) {
            float temp;
            switch (sizeOverload) {
                case SIZE_OVERLOAD_LIMIT_VALUE:
                    temp = getMaxScaleValue(size) / densityScale;
                    break;
                case SIZE_OVERLOAD_REDUCE_LEVEL:
                    temp = getMaxScaleValue(size - 1);
                    break;
                case SIZE_OVERLOAD_NONE:
                default:
                    temp = getMaxScaleValue(size);
            }
            // From here densityScale holds the cap, not the display scale.
            densityScale = Math.min(temp, getMaxScaleValue(SCALE_LV7) / densityScale);
        } else {
            densityScale = getMaxScaleValue(size);
        }
        fontScale = Math.min(fontScale, densityScale);
        // The base size comes from the tag rather than getTextSize, so repeated calls never
        // compound the scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unpackSize(sizeInfo[2]) * fontScale);
    }

    /**
     * Handle textView's creation when inflated from layout xml.
     */
    private void handleTextViewCreated(AppCompatActivity activity) {
        // Hands the delegate to AppFrameViewFactory for both factory slots, with a callback that
        // registers each produced view with its attributes. If the delegate is not a Factory2,
        // nothing is installed.
        AppCompatDelegate delegate = activity.getDelegate();
        if (delegate instanceof LayoutInflater.Factory2) {
            AppFrameViewFactory viewFactory = new AppFrameViewFactory(
                    (LayoutInflater.Factory2) delegate,
                    (LayoutInflater.Factory2) delegate, (parent, name, context, attrs, view) -> {
                addView(view, attrs);
            });
            LayoutInflaterCompat.setFactory2(LayoutInflater.from(activity), viewFactory);
        }
    }

    private boolean contains(TextView target) {
        // Identity match over the weak references, skipping cleared ones; the cost grows with the
        // number of registered views.
        for (WeakReference<TextView> ref : texts) {
            if (ref.get() != null && ref.get() == target) {
                return true;
            }
        }
        return false;
    }

    private boolean change(TextView textView, Integer maxScaleLevel, Integer sizeOverload,
                           Float targetSize) {
        // Updates tag fields in place and reports whether any of them differed. A null argument
        // leaves its field alone, and an untagged view is never changed. Sizes are compared after
        // packing, so 14.0001 and 14.0 count as equal.
        if (textView == null || (maxScaleLevel == null && sizeOverload == null
                && targetSize == null)) {
            return false;
        }
        final int[] sizeInfo = (int[]) textView.getTag(TAG_ID);
        if (sizeInfo == null) {
            return false;
        }
        boolean hasChanged = false;
        // 只要和原始数据，有任何一个位置数值不匹配则视为数据有变化
        if (maxScaleLevel != null && sizeInfo[0] != maxScaleLevel) {
            sizeInfo[0] = maxScaleLevel;
            hasChanged = true;
        }
        if (sizeOverload != null && sizeInfo[1] != sizeOverload) {
            sizeInfo[1] = sizeOverload;
            hasChanged = true;
        }
        if (targetSize != null) {
            final int originSize = sizeInfo[2];
            final int resultSize = packSize(targetSize);
            if (originSize != resultSize) {
                sizeInfo[2] = resultSize;
                hasChanged = true;
            }
        }

        return hasChanged;
    }

    private void register(TextView textView, int maxScaleLevel, int sizeOverload,
                          float targetSize) {
        // First registration tags the view, tracks it weakly, and adds a listener that resizes it
        // on every attach. Later calls for the same view resize it only when change reports a
        // difference.
        if (!contains(textView)) {
            textView.setTag(TAG_ID,
                    new int[]{maxScaleLevel, sizeOverload, packSize(targetSize)});
            texts.add(new WeakReference<>(textView));
            textView.addOnAttachStateChangeListener(
                    new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            if (v instanceof TextView) {
                                setTextSize((TextView) v);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            //do nothing
                        }
                    });
        } else if (change(textView, maxScaleLevel, sizeOverload, targetSize)) {
            setTextSize(textView);
        }
    }


    private void setTextSize(TextView textView) {
        setTextSize(textView, fontScale, getDensityScale(activity));
    }

    private void updateTextSize() {
        // Skips posting when nothing is registered; each post runs one full pass.
        if (!texts.isEmpty()) {
            handler.post(updateAll);
        }
    }

    /**
     * 对创建出来的TextView进行管理
     *
     * @param textView      控件
     * @param maxScaleLevel 最大缩放等级
     * @param sizeOverload  缩放覆盖方式
     * @param targetSize    目标大小
     */
    public void addView(TextView textView, int maxScaleLevel, int sizeOverload,
                              float targetSize) {
        register(textView, maxScaleLevel, sizeOverload, targetSize);
    }

    /**
     * 对创建出来的TextView进行管理
     *
     * @param textView 控件
     * @return 是否为TextView并已注册
     */
    public boolean addView(View textView) {
        // Recovers base dp by dividing the pixel size by fontScale and density; 42 px at fontScale
        // 1.5 and density 2 gives 14 dp. The cap is level 4 (1.12).
        if (textView instanceof TextView) {
            final TextView target = (TextView) textView;
            Resources resources = target.getResources();
            float scaledDensityScale = resources.getConfiguration().fontScale;
            float displayDensity = resources.getDisplayMetrics().density;
            register(target, SCALE_LV4, SIZE_OVERLOAD_NONE,
                    target.getTextSize() / scaledDensityScale / displayDensity);

            return true;
        }
        return false;
    }

    /**
     * 对创建出来的TextView进行管理
     *
     * @param textView 控件
     * @param attrs    属性
     * @return 是否为TextView并已注册
     */
    public boolean addView(View textView, AttributeSet attrs) {
        if (textView instanceof TextView) {
            // Defaults to the highest level (1.88) and no overload when the layout omits these
            // attributes.
            final int maxScaleLevel = attrs
                    .getAttributeIntValue(NAMESPACE_RES, MAX_SCALE_LEVEL,
                            DEFAULT_LEVEL.length - 1);
            final int sizeOverloadEnum = attrs.getAttributeIntValue(NAMESPACE_RES,
                    SIZE_OVERLOAD, SIZE_OVERLOAD_NONE);
            final TextView target = (TextView) textView;
            Resources resources = target.getResources();
            float scaledDensityScale = resources.getConfiguration().fontScale;
            float displayDensity = resources.getDisplayMetrics().density;
            register(target, maxScaleLevel, sizeOverloadEnum,
                    target.getTextSize() / scaledDensityScale / displayDensity);

            return true;
        }
        return false;
    }

    public int applyNewConfiguration(Configuration newConfig) {
        // Returns ActivityInfo config bits for what changed: font scale, density, both, or 0 for
        // neither. All views are refreshed only when the result is nonzero.
        int returnInt = 0;
        final float fontScale = newConfig.fontScale;
        if (this.fontScale != fontScale) {
            this.fontScale = fontScale;
            returnInt |= ActivityInfo.CONFIG_FONT_SCALE;
        }
        // density dpi 变化时也需重新计算字体大小
        if (this.densityDpi != newConfig.densityDpi) {
            this.densityDpi = newConfig.densityDpi;
            returnInt |= ActivityInfo.CONFIG_DENSITY;
        }

        if (returnInt != 0) {
            updateTextSize();
        }
        return returnInt;
    }

    public boolean changeTextSize(TextView view, float size) {
        // Sets a new base dp size for a registered view and applies it at once. Returns false for
        // an untracked view or an unchanged size.
        boolean change = change(view, null, null, size);
        if (change) {
            setTextSize(view);
            return true;
        }
        return false;
    }
}
