/*
 * Callback that fills a caller-supplied array with section track colors.
 */
package com.syrotro.ui.discreteseekbar;

import androidx.annotation.ColorInt;

public interface ColorCollector {


    /**
     * 获取颜色集
     *
     * @param destArr 颜色数组
     */
    boolean collectSectionTrackColor(@ColorInt int[] destArr);


}
