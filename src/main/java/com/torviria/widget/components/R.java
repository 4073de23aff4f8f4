package com.torviria.widget.components;

public final class R {
    private R() {}

    public static final class attr {
        public static final int VProgressBar_Circle = 2130968587;
        public static final int VProgressBar_Point = 2130968588;
        public static final int dividerColor = 2130968960;
        public static final int dividerHeight = 2130968961;

        private attr() {}
    }

    public static final class color {

        public static final int torviria_divider_dark_rom13_0 = 2131099991;
        public static final int torviria_divider_default_rom13_0 = 2131099992;
        public static final int torviria_divider_dialog_rom13_0 = 2131099993;
        public static final int torviria_divider_immerse_rom13_0 = 2131099994;
        public static final int torviria_progressbar_circle_color_rom14_0 = 2131100020;
        public static final int torviria_progressbar_color_internet_center_light_rom12 = 2131100021;
        public static final int torviria_progressbar_color_progressbar_bottom_light_rom12 = 2131100022;
        public static final int torviria_progressbar_horizontal_background_rom13_5 = 2131100023;
        public static final int torviria_progressbar_horizontal_progress_rom13_5 = 2131100024;
        public static final int torviria_progressbar_horizontal_second_color_rom13_5 = 2131100025;
        public static final int torviria_progressbar_point_color_rom14_0 = 2131100026;
        public static final int torviria_vcomponents_moveboolbutton_bg_beginColor_rom13_5 = 2131100045;
        public static final int torviria_vcomponents_moveboolbutton_bg_beginColor_rom14_0 = 2131100046;
        public static final int torviria_vcomponents_moveboolbutton_bg_endColor_rom13_5 = 2131100047;
        public static final int torviria_vcomponents_moveboolbutton_bg_endColor_rom14_0 = 2131100048;
        public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_disable_rom13_5 = 2131100049;
        public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_rom13_5 = 2131100050;
        public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_rom14_0 = 2131100051;
        public static final int torviria_vcomponents_moveboolbutton_ring_endColor_disable_rom13_5 = 2131100052;
        public static final int torviria_vcomponents_moveboolbutton_ring_endColor_rom13_5 = 2131100053;
        public static final int torviria_vcomponents_moveboolbutton_ring_endColor_rom14_0 = 2131100054;
        public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_disable_rom13_5 = 2131100055;
        public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_rom13_5 = 2131100056;
        public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_rom14_0 = 2131100057;
        public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_disable_rom13_5 = 2131100058;
        public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_rom13_5 = 2131100059;
        public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_rom14_0 = 2131100060;
        public static final int torviria_vmoveboolbutton_bg_begin_color_dark_rom13_5 = 2131100089;
        public static final int torviria_vmoveboolbutton_bg_begin_color_rom13_5 = 2131100090;
        public static final int torviria_vmoveboolbutton_bg_end_color_dark_rom13_5 = 2131100091;
        public static final int torviria_vmoveboolbutton_bg_end_color_rom13_5 = 2131100092;
        public static final int torviria_vmoveboolbutton_end_color_dark_rom13_5 = 2131100093;
        public static final int torviria_vmoveboolbutton_globaltheme_loadingColor_rom14_0 = 2131100094;
        public static final int torviria_vmoveboolbutton_ring_begin_color_dark_rom13_5 = 2131100095;
        public static final int torviria_vmoveboolbutton_ring_begin_color_rom13_5 = 2131100096;
        public static final int torviria_vmoveboolbutton_ring_end_color_rom13_5 = 2131100097;
        public static final int torviria_vmoveboolbutton_thumb_begin_color_dark_rom13_5 = 2131100098;
        public static final int torviria_vmoveboolbutton_thumb_begin_color_rom13_5 = 2131100099;
        public static final int torviria_vmoveboolbutton_thumb_end_color_dark_rom13_5 = 2131100100;
        public static final int torviria_vmoveboolbutton_thumb_end_color_rom13_5 = 2131100101;

        private color() {}
    }

    public static final class dimen {

        public static final int globaltheme_moveboolbutton_bottompadding = 2131165367;
        public static final int globaltheme_moveboolbutton_toppadding = 2131165368;
        public static final int moveboolbutton_bg_off_width = 2131165466;
        public static final int moveboolbutton_bg_on_height = 2131165467;
        public static final int moveboolbutton_radius_endX = 2131165469;
        public static final int moveboolbutton_thumb_maxR = 2131165471;
        public static final int moveboolbutton_thumb_minR = 2131165472;
        public static final int moveboolbutton_thumb_off_feedback_radius = 2131165473;
        public static final int moveboolbutton_thumb_on_feedback_radius = 2131165474;
        public static final int vigour_horizontal_divider_height = 2131165971;

        private dimen() {}
    }

    public static final class drawable {

        public static final int torviria_vprogress_horizontal_light_rom13_5 = 2131232250;
        public static final int torviria_vprogress_light_change_color_rom12_0 = 2131232251;
        public static final int torviria_vprogress_light_change_color_rom13_5 = 2131232252;
        public static final int torviria_vprogress_light_rom12_0 = 2131232253;
        public static final int torviria_vprogress_light_rom13_5 = 2131232254;
        public static final int torviria_vprogress_light_v17_change_color_rom13_5 = 2131232255;
        public static final int torviria_vprogress_light_v17_rom13_5 = 2131232256;

        private drawable() {}
    }

    public static final class string {

        public static final int torviria_switch_capital_off = 2131823037;
        public static final int torviria_switch_capital_on = 2131823038;
        public static final int torviria_switch_closed = 2131823039;
        public static final int torviria_switch_opened = 2131823040;

        private string() {}
    }

    public static final class style {

        public static final int TorviRia_VProgressBar_Horizontal_Rom13_5 = 2131886351;
        public static final int VDivider = 2131886681;
        public static final int VDivider_Default = 2131886682;
        public static final int VDivider_Dialog = 2131886683;
        public static final int VDivider_Dialog_Horizontal = 2131886684;
        public static final int VDivider_Dialog_Vertical = 2131886685;
        public static final int VDivider_Immersive = 2131886686;
        public static final int Vigour = 2131886713;
        public static final int Vigour_Widget = 2131886734;
        public static final int Vigour_Widget_VProgressBar = 2131886736;

        private style() {}
    }

    public static final class styleable {
        public static final int[] VDivider;
        public static final int VDivider_android_orientation = 0;
        public static final int VDivider_dividerColor = 1;
        public static final int VDivider_dividerHeight = 2;
        public static final int[] VProgressBar_SvgColor;
        public static final int VProgressBar_SvgColor_VProgressBar_Circle = 0;
        public static final int VProgressBar_SvgColor_VProgressBar_Point = 1;

        static {
            VDivider = new int[] {
                    android.R.attr.orientation, 0x7f040180, 0x7f040181
            };
            VProgressBar_SvgColor = new int[] {
                    0x7f04000b, 0x7f04000c
            };
        }

        private styleable() {}
    }
}
