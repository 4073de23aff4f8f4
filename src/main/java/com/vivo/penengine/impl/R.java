package com.vivo.penengine.impl;

public final class R {

    public static final class color {
        public static final int common_color_black = 2131099746;
        public static final int common_color_black_night = 2131099747;
        public static final int common_color_blue = 2131099748;
        public static final int common_color_green = 2131099749;
        public static final int common_color_orange = 2131099750;
        public static final int common_color_red = 2131099751;

        private color() {
        }
    }

    private R() {
    }
}
