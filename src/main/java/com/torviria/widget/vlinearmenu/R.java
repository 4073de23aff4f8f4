package com.torviria.widget.vlinearmenu;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int torviria_vlinearmenu_anim_layout_touch_down_interpolator_rom13_5 = 2132017229;
        public static final int torviria_vlinearmenu_anim_layout_touch_up_interpolator_rom13_5 = 2132017230;

        private anim() {
        }
    }

    public static final class attr {
        public static final int alpahEnd = 2130968643;
        public static final int animLayoutType = 2130968647;
        public static final int canSelect = 2130968739;
        public static final int cornerFillet = 2130968867;
        public static final int cornerRadius = 2130968868;
        public static final int durationDown = 2130968984;
        public static final int durationUp = 2130968985;
        public static final int enableAnim = 2130968993;
        public static final int filletEnable = 2130969045;
        public static final int icon_only_itemLayout = 2130969139;
        public static final int iconmore = 2130969143;
        public static final int interpolatorDown = 2130969154;
        public static final int interpolatorUp = 2130969155;
        public static final int itemSpace = 2130969218;
        public static final int maxFontLevel = 2130969382;
        public static final int menuChoiceMode = 2130969395;
        public static final int menuItemIconTint = 2130969397;
        public static final int menuItemTitleTint = 2130969398;
        public static final int paddingEnd = 2130969455;
        public static final int paddingStart = 2130969458;
        public static final int pop_Background = 2130969483;
        public static final int pop_horizontalOffset = 2130969484;
        public static final int pop_itemTextAppearance = 2130969485;
        public static final int pop_maxPopWidth = 2130969486;
        public static final int pop_minPopWidth = 2130969487;
        public static final int pop_verticalOffset = 2130969488;
        public static final int scaleX = 2130969580;
        public static final int scaleY = 2130969581;
        public static final int shadowColorEnd = 2130969600;
        public static final int strokeAnimEnable = 2130969720;
        public static final int strokeColor = 2130969721;
        public static final int strokeEnable = 2130969722;
        public static final int strokeEndWidth = 2130969723;
        public static final int strokeWidth = 2130969725;
        public static final int title_buttom_itemLayout = 2130969848;
        public static final int title_right_itemLayout = 2130969849;
        public static final int vLinearMenuType = 2130969890;

        private attr() {
        }
    }

    public static final class color {
        public static final int torviria_vlinearmenu_animbutton_background_rom13_5 = 2131100062;
        public static final int torviria_vlinearmenu_background_color_rom13_5 = 2131100063;
        public static final int torviria_vlinearmenu_background_color_style_black28_rom13_5 = 2131100064;
        public static final int torviria_vlinearmenu_background_stroke_rom13_5 = 2131100065;
        public static final int torviria_vlinearmenu_background_stroke_style_black28_rom13_5 = 2131100066;
        public static final int torviria_vlinearmenu_color_button_background_rom13_5 = 2131100067;
        public static final int torviria_vlinearmenu_divider_color_rom13_5 = 2131100068;
        public static final int torviria_vlinearmenu_end_tint_color_rom13_5 = 2131100069;
        public static final int torviria_vlinearmenu_hightlight_background_color_rom13_5 = 2131100070;
        public static final int torviria_vlinearmenu_icon_color_select_rom13_5 = 2131100071;
        public static final int torviria_vlinearmenu_icon_normal_rom13_5 = 2131100072;
        public static final int torviria_vlinearmenu_icon_normal_style_black28_rom13_5 = 2131100073;
        public static final int torviria_vlinearmenu_icon_selected_rom13_5 = 2131100074;
        public static final int torviria_vlinearmenu_icon_selected_style_black28_rom13_5 = 2131100075;
        public static final int torviria_vlinearmenu_icon_spot_shadow_navgationbar_rom13_5 = 2131100076;
        public static final int torviria_vlinearmenu_icon_spot_shadow_rom13_5 = 2131100077;
        public static final int torviria_vlinearmenu_shadow_color_end_rom13_5 = 2131100078;
        public static final int torviria_vlinearmenu_solidColor_rom13_5 = 2131100079;
        public static final int torviria_vlinearmenu_strokeColor_rom13_5 = 2131100080;
        public static final int torviria_vlinearmenu_stroke_color_rom13_5 = 2131100081;
        public static final int torviria_vlinearmenu_text_normal_rom13_5 = 2131100082;
        public static final int torviria_vlinearmenu_text_normal_style_black28_rom13_5 = 2131100083;
        public static final int torviria_vlinearmenu_text_selected_rom13_5 = 2131100084;
        public static final int torviria_vlinearmenu_text_selected_style_black28_rom13_5 = 2131100085;
        public static final int torviria_vlinearmenu_title_color_select_rom13_5 = 2131100086;

        private color() {
        }
    }

    public static final class dimen {
        public static final int torviria_vlinearmenu_blurViewCorner_rom13_5 = 2131165781;
        public static final int torviria_vlinearmenu_blurViewRadius_rom13_5 = 2131165782;
        public static final int torviria_vlinearmenu_corner_radius_leve0_rom13_5 = 2131165783;
        public static final int torviria_vlinearmenu_corner_radius_leve1_rom13_5 = 2131165784;
        public static final int torviria_vlinearmenu_corner_radius_leve2_rom13_5 = 2131165785;
        public static final int torviria_vlinearmenu_corner_radius_leve3_rom13_5 = 2131165786;
        public static final int torviria_vlinearmenu_divider_height_rom13_5 = 2131165787;
        public static final int torviria_vlinearmenu_elevation_navgationbar_rom13_5 = 2131165788;
        public static final int torviria_vlinearmenu_elevation_rom13_5 = 2131165789;
        public static final int torviria_vlinearmenu_height_immesive_rom13_5 = 2131165790;
        public static final int torviria_vlinearmenu_height_rom13_5 = 2131165791;
        public static final int torviria_vlinearmenu_item_bottom_margin_immersive_rom13_5 = 2131165792;
        public static final int torviria_vlinearmenu_item_bottom_margin_rom13_5 = 2131165793;
        public static final int torviria_vlinearmenu_item_end_padding_end_rom13_5 = 2131165794;
        public static final int torviria_vlinearmenu_item_first_padding_start_rom13_5 = 2131165795;
        public static final int torviria_vlinearmenu_item_icon_size_immersive_rom13_5 = 2131165796;
        public static final int torviria_vlinearmenu_item_icon_size_rom13_5 = 2131165797;
        public static final int torviria_vlinearmenu_item_right_type_button_minsize_rom13_5 = 2131165798;
        public static final int torviria_vlinearmenu_item_right_type_title_right_padding_rom13_5 = 2131165799;
        public static final int torviria_vlinearmenu_item_space_rom13_5 = 2131165800;
        public static final int torviria_vlinearmenu_item_text_size_rom13_5 = 2131165801;
        public static final int torviria_vlinearmenu_item_title_buttom_padding_immersive_rom13_5 = 2131165802;
        public static final int torviria_vlinearmenu_item_title_buttom_padding_rom13_5 = 2131165803;
        public static final int torviria_vlinearmenu_item_top_margin_float_rom13_5 = 2131165804;
        public static final int torviria_vlinearmenu_item_top_margin_immersive_rom13_5 = 2131165805;
        public static final int torviria_vlinearmenu_margin_bottom_rom13_5 = 2131165806;
        public static final int torviria_vlinearmenu_margin_left_rom13_5 = 2131165807;
        public static final int torviria_vlinearmenu_margin_right_rom13_5 = 2131165808;
        public static final int torviria_vlinearmenu_menuitem_height_immersive_rom13_5 = 2131165809;
        public static final int torviria_vlinearmenu_menuitem_height_rom13_5 = 2131165810;
        public static final int torviria_vlinearmenu_menuitem_paddingstartend_rom13_5 = 2131165811;
        public static final int torviria_vlinearmenu_menuitem_width_rom13_5 = 2131165812;
        public static final int torviria_vlinearmenu_pop_horizontalOffset_rom13_5 = 2131165813;
        public static final int torviria_vlinearmenu_pop_item_icon_size_rom13_5 = 2131165814;
        public static final int torviria_vlinearmenu_pop_item_maxWidth_rom13_5 = 2131165815;
        public static final int torviria_vlinearmenu_pop_item_minWidth_rom13_5 = 2131165816;
        public static final int torviria_vlinearmenu_pop_verticalOffset_rom13_5 = 2131165817;
        public static final int torviria_vlinearmenu_stroke_corner_fillet_rom13_5 = 2131165818;
        public static final int torviria_vlinearmenu_stroke_corner_radius_rom13_5 = 2131165819;
        public static final int torviria_vlinearmenu_width_immesive_rom13_5 = 2131165820;
        public static final int torviria_vlinearmenu_width_rom13_5 = 2131165821;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int torviria_vlinearmenu_background_rom13_5 = 2131232235;
        public static final int torviria_vlinearmenu_icon_more_rom13_5 = 2131232236;

        private drawable() {
        }
    }

    public static final class id {
        public static final int icon = 2131362357;
        public static final int item_root = 2131362420;
        public static final int multipleChoice = 2131362691;
        public static final int none = 2131362710;
        public static final int singleChoice = 2131363006;
        public static final int title = 2131363153;
        public static final int typeFloat = 2131363254;
        public static final int typeImmersive = 2131363255;
        public static final int vlinearmenuview_recyclerview = 2131363370;

        private id() {
        }
    }

    public static final class integer {
        public static final int torviria_vlinearmenu_down_duration_rom13_5 = 2131427358;
        public static final int torviria_vlinearmenu_item_text_weight_rom14_0 = 2131427359;
        public static final int torviria_vlinearmenu_up_duration_rom13_5 = 2131427360;

        private integer() {
        }
    }

    public static final class layout {
        public static final int torviria_vlinearmenu_container_recyclerview_rom13_5 = 2131558584;
        public static final int torviria_vlinearmenu_icon_only_item_rom13_5 = 2131558585;
        public static final int torviria_vlinearmenu_title_bottom_item_float_rom13_5 = 2131558586;
        public static final int torviria_vlinearmenu_title_bottom_item_immersive_rom13_5 = 2131558587;
        public static final int torviria_vlinearmenu_title_right_item_rom13_5 = 2131558588;

        private layout() {
        }
    }

    public static final class style {
        public static final int VAnimLayout = 2131886649;
        public static final int VAnimLayout_Alpha = 2131886650;
        public static final int VAnimLayout_Alpha_Stroke = 2131886651;
        public static final int VAnimLayout_Scale = 2131886652;
        public static final int VAnimLayout_Scale_Shadow = 2131886653;
        public static final int VAnimLayout_Scale_Small = 2131886654;
        public static final int VAnimLayout_Scale_Stroke = 2131886655;
        public static final int VAnimLayout_Scale_Stroke_Text = 2131886656;
        public static final int VAnimLayout_Shadow = 2131886657;
        public static final int VAnimLayout_Small = 2131886658;
        public static final int VLinearMenu_Pop_Title = 2131886692;
        public static final int VLinearMenu_Widget = 2131886693;
        public static final int VLinearMenu_item_Title = 2131886694;
        public static final int VLinearMenu_item_Title_Right = 2131886695;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AnimLinearLayout_alpahEnd = 0;
        public static final int AnimLinearLayout_animLayoutType = 1;
        public static final int AnimLinearLayout_cornerFillet = 2;
        public static final int AnimLinearLayout_cornerRadius = 3;
        public static final int AnimLinearLayout_durationDown = 4;
        public static final int AnimLinearLayout_durationUp = 5;
        public static final int AnimLinearLayout_enableAnim = 6;
        public static final int AnimLinearLayout_filletEnable = 7;
        public static final int AnimLinearLayout_interpolatorDown = 8;
        public static final int AnimLinearLayout_interpolatorUp = 9;
        public static final int AnimLinearLayout_scaleX = 10;
        public static final int AnimLinearLayout_scaleY = 11;
        public static final int AnimLinearLayout_shadowColorEnd = 12;
        public static final int AnimLinearLayout_strokeAnimEnable = 13;
        public static final int AnimLinearLayout_strokeColor = 14;
        public static final int AnimLinearLayout_strokeEnable = 15;
        public static final int AnimLinearLayout_strokeEndWidth = 16;
        public static final int AnimLinearLayout_strokeWidth = 17;
        public static final int VLinearMenuView_canSelect = 0;
        public static final int VLinearMenuView_cornerRadius = 1;
        public static final int VLinearMenuView_filletEnable = 2;
        public static final int VLinearMenuView_icon_only_itemLayout = 3;
        public static final int VLinearMenuView_iconmore = 4;
        public static final int VLinearMenuView_itemSpace = 5;
        public static final int VLinearMenuView_maxFontLevel = 6;
        public static final int VLinearMenuView_menuChoiceMode = 7;
        public static final int VLinearMenuView_menuItemIconTint = 8;
        public static final int VLinearMenuView_menuItemTitleTint = 9;
        public static final int VLinearMenuView_paddingEnd = 10;
        public static final int VLinearMenuView_paddingStart = 11;
        public static final int VLinearMenuView_pop_Background = 12;
        public static final int VLinearMenuView_pop_horizontalOffset = 13;
        public static final int VLinearMenuView_pop_itemTextAppearance = 14;
        public static final int VLinearMenuView_pop_maxPopWidth = 15;
        public static final int VLinearMenuView_pop_minPopWidth = 16;
        public static final int VLinearMenuView_pop_verticalOffset = 17;
        public static final int VLinearMenuView_title_buttom_itemLayout = 18;
        public static final int VLinearMenuView_title_right_itemLayout = 19;
        public static final int VLinearMenuView_vLinearMenuType = 20;
        public static final int[] AnimLinearLayout = {R.attr.alpahEnd, R.attr.animLayoutType, R.attr.cornerFillet, R.attr.cornerRadius, R.attr.durationDown, R.attr.durationUp, R.attr.enableAnim, R.attr.filletEnable, R.attr.interpolatorDown, R.attr.interpolatorUp, R.attr.scaleX, R.attr.scaleY, R.attr.shadowColorEnd, R.attr.strokeAnimEnable, R.attr.strokeColor, R.attr.strokeEnable, R.attr.strokeEndWidth, R.attr.strokeWidth};
        public static final int[] VLinearMenuView = {R.attr.canSelect, R.attr.cornerRadius, R.attr.filletEnable, R.attr.icon_only_itemLayout, R.attr.iconmore, R.attr.itemSpace, R.attr.maxFontLevel, R.attr.menuChoiceMode, R.attr.menuItemIconTint, R.attr.menuItemTitleTint, R.attr.paddingEnd, R.attr.paddingStart, R.attr.pop_Background, R.attr.pop_horizontalOffset, R.attr.pop_itemTextAppearance, R.attr.pop_maxPopWidth, R.attr.pop_minPopWidth, R.attr.pop_verticalOffset, R.attr.title_buttom_itemLayout, R.attr.title_right_itemLayout, R.attr.vLinearMenuType};

        private styleable() {
        }
    }
}
