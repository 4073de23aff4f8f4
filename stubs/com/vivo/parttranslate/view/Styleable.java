package com.vivo.parttranslate.view;

import com.syrotro.vivo.office.R;

/**
 * Stand-in for the phone maker's translate plug-in styleable of its flow layout: the
 * application's vivoFlowLayout attributes (fill mode, horizontal and vertical gap).
 */
public final class Styleable {

    public static final int[] vivoFlowLayout = R.styleable.vivoFlowLayout;
    public static final int vivoFlowLayout_fillMode = R.styleable.vivoFlowLayout_fillMode;
    public static final int vivoFlowLayout_horizontalGap = R.styleable.vivoFlowLayout_horizontalGap;
    public static final int vivoFlowLayout_verticalGap = R.styleable.vivoFlowLayout_verticalGap;

    private Styleable() {
    }
}
