/*
 * Holds a flat table of named int identifiers, one public static final field per name, which other
 * code reads by name. Most fields are constant variables that the Java compiler copies as literals
 * into each class that reads them. The ten moveboolbutton fields are blank finals set in the
 * static initializer at the end, so reads of those go through this class at run time and trigger
 * its initialization. In declaration order the values rise strictly, so no two names share an id,
 * though the steps between them are not always one. Nothing here holds state beyond these fixed
 * values.
 */
package com.vivo.vivoblurview;

/**
 * Final, with only static members, so callers read fields as DimenIds.name and never need an
 * instance.
 */
public final class DimenIds {
    /**
     * Names are listed alphabetically and the values follow the same order: this field is
     * 2131165199 and the next is 2131165200, one higher. Because this is a constant variable, a
     * caller compiled against it holds the literal, so changing the number here has no effect on
     * that caller until it is recompiled as well.
     */
    public static final int abc_action_bar_content_inset_material = 2131165199;
    public static final int abc_action_bar_content_inset_with_nav = 2131165200;
    public static final int abc_action_bar_default_height_material = 2131165201;
    public static final int abc_action_bar_default_padding_end_material = 2131165202;
    public static final int abc_action_bar_default_padding_start_material = 2131165203;
    public static final int abc_action_bar_elevation_material = 2131165204;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165205;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165206;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165207;
    public static final int abc_action_bar_stacked_max_height = 2131165208;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165209;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165210;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165211;
    public static final int abc_action_button_min_height_material = 2131165212;
    public static final int abc_action_button_min_width_material = 2131165213;
    public static final int abc_action_button_min_width_overflow_material = 2131165214;
    public static final int abc_alert_dialog_button_bar_height = 2131165215;
    public static final int abc_alert_dialog_button_dimen = 2131165216;
    public static final int abc_button_inset_horizontal_material = 2131165217;
    public static final int abc_button_inset_vertical_material = 2131165218;
    public static final int abc_button_padding_horizontal_material = 2131165219;
    public static final int abc_button_padding_vertical_material = 2131165220;
    public static final int abc_cascading_menus_min_smallest_width = 2131165221;
    /**
     * The camelCase part of names such as this one is kept as it stands; references use the exact
     * identifier, so renaming any field breaks every caller at compile time.
     */
    public static final int abc_config_prefDialogWidth = 2131165222;
    public static final int abc_control_corner_material = 2131165223;
    public static final int abc_control_inset_material = 2131165224;
    public static final int abc_control_padding_material = 2131165225;
    public static final int abc_dialog_corner_radius_material = 2131165226;
    public static final int abc_dialog_fixed_height_major = 2131165227;
    public static final int abc_dialog_fixed_height_minor = 2131165228;
    public static final int abc_dialog_fixed_width_major = 2131165229;
    public static final int abc_dialog_fixed_width_minor = 2131165230;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165231;
    public static final int abc_dialog_list_padding_top_no_title = 2131165232;
    public static final int abc_dialog_min_width_major = 2131165233;
    public static final int abc_dialog_min_width_minor = 2131165234;
    public static final int abc_dialog_padding_material = 2131165235;
    public static final int abc_dialog_padding_top_material = 2131165236;
    public static final int abc_dialog_title_divider_material = 2131165237;
    /**
     * Names ending in material_dark and material_light come in pairs with adjacent ids, 2131165238
     * and 2131165239 here; the pairing exists only by name and order, and nothing in this class
     * ties the two together.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165238;
    public static final int abc_disabled_alpha_material_light = 2131165239;
    public static final int abc_dropdownitem_icon_width = 2131165240;
    public static final int abc_dropdownitem_text_padding_left = 2131165241;
    public static final int abc_dropdownitem_text_padding_right = 2131165242;
    public static final int abc_edit_text_inset_bottom_material = 2131165243;
    public static final int abc_edit_text_inset_horizontal_material = 2131165244;
    public static final int abc_edit_text_inset_top_material = 2131165245;
    public static final int abc_floating_window_z = 2131165246;
    /**
     * The value jumps by four from the previous field's 2131165246 to 2131165250 here, so an id
     * cannot be derived from a neighbour by adding an offset; reference the field itself.
     */
    public static final int abc_list_item_padding_horizontal_material = 2131165250;
    public static final int abc_panel_menu_list_width = 2131165251;
    public static final int abc_progress_bar_height_material = 2131165252;
    public static final int abc_search_view_preferred_height = 2131165253;
    public static final int abc_search_view_preferred_width = 2131165254;
    public static final int abc_seekbar_track_background_height_material = 2131165255;
    public static final int abc_seekbar_track_progress_height_material = 2131165256;
    public static final int abc_select_dialog_padding_start_material = 2131165257;
    public static final int abc_switch_padding = 2131165258;
    /**
     * The abc_text_size run from body_1 to title_material_toolbar is contiguous, 2131165259
     * through 2131165276, eighteen values for eighteen names.
     */
    public static final int abc_text_size_body_1_material = 2131165259;
    public static final int abc_text_size_body_2_material = 2131165260;
    public static final int abc_text_size_button_material = 2131165261;
    public static final int abc_text_size_caption_material = 2131165262;
    public static final int abc_text_size_display_1_material = 2131165263;
    public static final int abc_text_size_display_2_material = 2131165264;
    public static final int abc_text_size_display_3_material = 2131165265;
    public static final int abc_text_size_display_4_material = 2131165266;
    public static final int abc_text_size_headline_material = 2131165267;
    public static final int abc_text_size_large_material = 2131165268;
    public static final int abc_text_size_medium_material = 2131165269;
    public static final int abc_text_size_menu_header_material = 2131165270;
    public static final int abc_text_size_menu_material = 2131165271;
    public static final int abc_text_size_small_material = 2131165272;
    public static final int abc_text_size_subhead_material = 2131165273;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165274;
    public static final int abc_text_size_title_material = 2131165275;
    public static final int abc_text_size_title_material_toolbar = 2131165276;
    /**
     * These two names break the snake_case pattern around them and hold adjacent ids, 2131165281
     * and 2131165282; as constant variables they can serve as case labels in a switch over an int.
     */
    public static final int blurViewCorner = 2131165281;
    public static final int blurViewRadius = 2131165282;
    /**
     * Spelled buttomlinetexttab as it stands; any reference must use this exact spelling.
     */
    public static final int buttomlinetexttab_item_minheight = 2131165283;
    public static final int buttomlinetexttab_item_minwidth = 2131165284;
    /**
     * Ordering follows the names: cardview comes after buttomlinetexttab and before compat, and
     * its values 2131165288 to 2131165290 fall between 2131165284 and 2131165293, so the ascending
     * order holds across all three groups.
     */
    public static final int cardview_compat_inset_shadow = 2131165288;
    public static final int cardview_default_elevation = 2131165289;
    public static final int cardview_default_radius = 2131165290;
    /**
     * The compat_ entries 2131165293 to 2131165299 are consecutive; they share suffixes with the
     * abc_button entries above but carry their own ids, so the two sets are not interchangeable.
     */
    public static final int compat_button_inset_horizontal_material = 2131165293;
    public static final int compat_button_inset_vertical_material = 2131165294;
    public static final int compat_button_padding_horizontal_material = 2131165295;
    public static final int compat_button_padding_vertical_material = 2131165296;
    public static final int compat_control_corner_material = 2131165297;
    public static final int compat_notification_large_icon_max_height = 2131165298;
    public static final int compat_notification_large_icon_max_width = 2131165299;
    /**
     * The design_ group runs from 2131165302 to 2131165348 with skipped values, such as 2131165310
     * to 2131165312 and 2131165314 to 2131165316, so the number of names does not give the width
     * of the span.
     */
    public static final int design_appbar_elevation = 2131165302;
    public static final int design_bottom_navigation_active_item_max_width = 2131165303;
    public static final int design_bottom_navigation_active_item_min_width = 2131165304;
    public static final int design_bottom_navigation_active_text_size = 2131165305;
    public static final int design_bottom_navigation_elevation = 2131165306;
    public static final int design_bottom_navigation_height = 2131165307;
    public static final int design_bottom_navigation_icon_size = 2131165308;
    public static final int design_bottom_navigation_item_max_width = 2131165309;
    public static final int design_bottom_navigation_item_min_width = 2131165310;
    public static final int design_bottom_navigation_margin = 2131165312;
    public static final int design_bottom_navigation_shadow_height = 2131165313;
    public static final int design_bottom_navigation_text_size = 2131165314;
    public static final int design_bottom_sheet_modal_elevation = 2131165316;
    public static final int design_bottom_sheet_peek_height_min = 2131165317;
    public static final int design_fab_border_width = 2131165318;
    public static final int design_fab_elevation = 2131165319;
    public static final int design_fab_image_size = 2131165320;
    public static final int design_fab_size_mini = 2131165321;
    public static final int design_fab_size_normal = 2131165322;
    public static final int design_fab_translation_z_hovered_focused = 2131165323;
    public static final int design_fab_translation_z_pressed = 2131165324;
    public static final int design_navigation_elevation = 2131165325;
    public static final int design_navigation_icon_padding = 2131165326;
    public static final int design_navigation_icon_size = 2131165327;
    public static final int design_navigation_item_horizontal_padding = 2131165328;
    public static final int design_navigation_item_icon_padding = 2131165329;
    public static final int design_navigation_max_width = 2131165330;
    public static final int design_navigation_padding_bottom = 2131165331;
    public static final int design_navigation_separator_vertical_padding = 2131165332;
    /**
     * Here the sequence skips one value, going from 2131165333 to 2131165335.
     */
    public static final int design_snackbar_action_inline_max_width = 2131165333;
    public static final int design_snackbar_background_corner_radius = 2131165335;
    public static final int design_snackbar_elevation = 2131165336;
    public static final int design_snackbar_extra_spacing_horizontal = 2131165337;
    public static final int design_snackbar_max_width = 2131165338;
    public static final int design_snackbar_min_width = 2131165339;
    public static final int design_snackbar_padding_horizontal = 2131165340;
    public static final int design_snackbar_padding_vertical = 2131165341;
    public static final int design_snackbar_padding_vertical_2lines = 2131165342;
    public static final int design_snackbar_text_size = 2131165343;
    public static final int design_tab_max_width = 2131165344;
    public static final int design_tab_scrollable_min_width = 2131165345;
    public static final int design_tab_text_size = 2131165346;
    public static final int design_tab_text_size_2line = 2131165347;
    public static final int design_textinput_caption_translate_y = 2131165348;
    /**
     * Every field is an int, even where a name mentions alpha; nothing in this class converts the
     * stored number into any other form.
     */
    public static final int disabled_alpha_material_dark = 2131165352;
    public static final int disabled_alpha_material_light = 2131165353;
    /**
     * The fastscroll values 2131165364 to 2131165366 are consecutive: three names for three ids.
     */
    public static final int fastscroll_default_thickness = 2131165364;
    public static final int fastscroll_margin = 2131165365;
    public static final int fastscroll_minimum_range = 2131165366;
    public static final int highlight_alpha_material_colored = 2131165369;
    public static final int highlight_alpha_material_dark = 2131165370;
    public static final int highlight_alpha_material_light = 2131165371;
    public static final int hint_alpha_material_dark = 2131165372;
    public static final int hint_alpha_material_light = 2131165373;
    public static final int hint_pressed_alpha_material_dark = 2131165374;
    public static final int hint_pressed_alpha_material_light = 2131165375;
    /**
     * The item_touch_helper ids 2131165381 to 2131165383 step by one; a unit suggested by a name
     * such as velocity is not held anywhere in this class.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165381;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165382;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165383;
    /**
     * Within linearmenuview the ids skip repeatedly, 2131165388 to 2131165390 and 2131165394 to
     * 2131165400 among them, while the pop_item fields from 2131165404 to 2131165413 step by one.
     */
    public static final int linearmenuview_icon_size = 2131165388;
    public static final int linearmenuview_item_button_minsize = 2131165390;
    public static final int linearmenuview_item_space = 2131165391;
    public static final int linearmenuview_item_title_buttom_padding = 2131165393;
    public static final int linearmenuview_item_title_right_padding = 2131165394;
    public static final int linearmenuview_padding_end = 2131165400;
    public static final int linearmenuview_padding_start = 2131165401;
    public static final int linearmenuview_pop_horizontalOffset = 2131165403;
    public static final int linearmenuview_pop_item_icon_paddingend = 2131165404;
    public static final int linearmenuview_pop_item_icon_size = 2131165405;
    public static final int linearmenuview_pop_item_maxWidth = 2131165406;
    public static final int linearmenuview_pop_item_minHeight = 2131165407;
    public static final int linearmenuview_pop_item_minWidth = 2131165408;
    public static final int linearmenuview_pop_item_padding_buttom = 2131165409;
    public static final int linearmenuview_pop_item_padding_end = 2131165410;
    public static final int linearmenuview_pop_item_padding_start = 2131165411;
    public static final int linearmenuview_pop_item_padding_top = 2131165412;
    public static final int linearmenuview_pop_item_text_paddingstart = 2131165413;
    public static final int linearmenuview_pop_verticalOffset = 2131165414;
    /**
     * These ten fields are declared final without an initializer, so each must be assigned exactly
     * once in the static block below or compilation fails. Unlike the initialized fields they are
     * not constant variables: the compiler does not inline them, each read loads the field from
     * this class, and the first such read triggers class initialization. For the same reason they
     * cannot appear as switch case labels or annotation arguments; a case label on
     * moveboolbutton_thumb_maxR does not compile, while one on abc_switch_padding does.
     */
    public static final int moveboolbutton_bg_off_height;
    public static final int moveboolbutton_bg_off_width;
    public static final int moveboolbutton_bg_on_height;
    public static final int moveboolbutton_radius_beginX;
    public static final int moveboolbutton_radius_endX;
    public static final int moveboolbutton_ring_size_outer;
    public static final int moveboolbutton_thumb_maxR;
    public static final int moveboolbutton_thumb_minR;
    public static final int moveboolbutton_thumb_off_feedback_radius;
    public static final int moveboolbutton_thumb_on_feedback_radius;
    /**
     * Constant-initialized fields resume here; 2131165501 lies above the static-block values,
     * which end at 2131165474, so ascending order holds with the moveboolbutton names placed by
     * their assigned values.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165501;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165503;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165504;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165505;
    public static final int mtrl_bottomappbar_height = 2131165506;
    public static final int mtrl_btn_corner_radius = 2131165507;
    public static final int mtrl_btn_dialog_btn_min_width = 2131165508;
    public static final int mtrl_btn_disabled_elevation = 2131165509;
    public static final int mtrl_btn_disabled_z = 2131165510;
    public static final int mtrl_btn_elevation = 2131165511;
    public static final int mtrl_btn_focused_z = 2131165512;
    public static final int mtrl_btn_hovered_z = 2131165513;
    public static final int mtrl_btn_icon_btn_padding_left = 2131165514;
    public static final int mtrl_btn_icon_padding = 2131165515;
    public static final int mtrl_btn_inset = 2131165516;
    public static final int mtrl_btn_letter_spacing = 2131165517;
    public static final int mtrl_btn_padding_bottom = 2131165519;
    public static final int mtrl_btn_padding_left = 2131165520;
    public static final int mtrl_btn_padding_right = 2131165521;
    public static final int mtrl_btn_padding_top = 2131165522;
    public static final int mtrl_btn_pressed_z = 2131165523;
    public static final int mtrl_btn_stroke_size = 2131165525;
    public static final int mtrl_btn_text_btn_icon_padding = 2131165526;
    public static final int mtrl_btn_text_btn_padding_left = 2131165527;
    public static final int mtrl_btn_text_btn_padding_right = 2131165528;
    public static final int mtrl_btn_text_size = 2131165529;
    public static final int mtrl_btn_z = 2131165530;
    /**
     * mtrl_card begins at 2131165577, after mtrl_btn_z at 2131165530, a jump of 47.
     */
    public static final int mtrl_card_elevation = 2131165577;
    public static final int mtrl_card_spacing = 2131165578;
    public static final int mtrl_chip_pressed_translation_z = 2131165579;
    public static final int mtrl_chip_text_size = 2131165580;
    public static final int mtrl_fab_elevation = 2131165602;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131165604;
    public static final int mtrl_fab_translation_z_pressed = 2131165605;
    public static final int mtrl_navigation_elevation = 2131165618;
    public static final int mtrl_navigation_item_horizontal_padding = 2131165619;
    public static final int mtrl_navigation_item_icon_padding = 2131165620;
    /**
     * The mtrl_snackbar and mtrl_textinput fields skip values at several points, 2131165661 to
     * 2131165663 and 2131165671 to 2131165674 among them.
     */
    public static final int mtrl_snackbar_background_corner_radius = 2131165661;
    public static final int mtrl_snackbar_margin = 2131165663;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131165667;
    public static final int mtrl_textinput_box_corner_radius_small = 2131165668;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131165669;
    public static final int mtrl_textinput_box_stroke_width_default = 2131165670;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131165671;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131165674;
    public static final int mtrl_toolbar_default_height = 2131165676;
    /**
     * The notification_ run from 2131165685 to 2131165699 is contiguous: fifteen names, fifteen
     * ids.
     */
    public static final int notification_action_icon_size = 2131165685;
    public static final int notification_action_text_size = 2131165686;
    public static final int notification_big_circle_margin = 2131165687;
    public static final int notification_content_margin_start = 2131165688;
    public static final int notification_large_icon_height = 2131165689;
    public static final int notification_large_icon_width = 2131165690;
    public static final int notification_main_column_padding_top = 2131165691;
    public static final int notification_media_narrow_margin = 2131165692;
    public static final int notification_right_icon_size = 2131165693;
    public static final int notification_right_side_padding_top = 2131165694;
    public static final int notification_small_icon_background_padding = 2131165695;
    public static final int notification_small_icon_size_as_large = 2131165696;
    public static final int notification_subtext_size = 2131165697;
    public static final int notification_top_pad = 2131165698;
    public static final int notification_top_pad_large_text = 2131165699;
    /**
     * 2131165940 follows 2131165699, a jump of 241 and the largest gap between neighbouring values
     * in the table.
     */
    public static final int tooltip_corner_radius = 2131165940;
    public static final int tooltip_horizontal_padding = 2131165941;
    public static final int tooltip_margin = 2131165942;
    public static final int tooltip_precise_anchor_extra_offset = 2131165943;
    public static final int tooltip_precise_anchor_threshold = 2131165944;
    public static final int tooltip_vertical_padding = 2131165945;
    public static final int tooltip_y_offset_non_touch = 2131165946;
    public static final int tooltip_y_offset_touch = 2131165947;
    /**
     * The last two fields hold the highest values, 2131165948 and 2131165949; a name sorting after
     * them keeps the ascending order only if it gets a larger id.
     */
    public static final int touch_area_min_height = 2131165948;
    public static final int touch_area_min_width = 2131165949;

    static {
        // Runs once, when the class is first initialized, and assigns the blank finals in
        // declaration order, 2131165465 through 2131165474 in steps of one. Until it finishes
        // these fields read as 0, which only a read made from within a circular initialization
        // could observe.
        moveboolbutton_bg_off_height = 2131165465;
        moveboolbutton_bg_off_width = 2131165466;
        moveboolbutton_bg_on_height = 2131165467;
        moveboolbutton_radius_beginX = 2131165468;
        moveboolbutton_radius_endX = 2131165469;
        moveboolbutton_ring_size_outer = 2131165470;
        moveboolbutton_thumb_maxR = 2131165471;
        moveboolbutton_thumb_minR = 2131165472;
        moveboolbutton_thumb_off_feedback_radius = 2131165473;
        // Last assignment; the compiler checks that each of the ten blank finals is set exactly
        // once, and none of them can change afterwards.
        moveboolbutton_thumb_on_feedback_radius = 2131165474;
    }
}
