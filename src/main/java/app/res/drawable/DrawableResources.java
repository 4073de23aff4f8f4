/*
 * Maps fixed names to integer identifiers, one public static final int field per name, with no
 * methods or instance state. Most fields are compile-time constants, so their values are copied
 * into referencing code when it compiles. The last two are assigned in a static initializer
 * instead, so each read fetches the value at run time. Every value is distinct, and the values
 * rise strictly in declaration order.
 */
package app.res.drawable;

/**
 * The class is final and holds only static fields, so callers read values as
 * DrawableResources.name and never need an instance. Any added field needs a value different from
 * every existing one, because the whole class relies on each name having its own number.
 */
public final class DrawableResources {

    /**
     * A static final int with a constant initializer is a constant variable. The compiler inlines
     * 2131231703 into every class that reads it, so changing a value here only affects callers
     * once they are recompiled. Constants like this one are also valid as switch case labels.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231703;
    /**
     * The first values rise by exactly one (2131231703, then 2131231704, then 2131231705). Later
     * stretches skip numbers, so code should not work out one identifier from another by adding an
     * offset.
     */
    public static final int abc_action_bar_item_background_material = 2131231704;
    public static final int abc_btn_borderless_material = 2131231705;
    public static final int abc_btn_check_material = 2131231706;
    public static final int abc_btn_check_material_anim = 2131231707;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231708;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231709;
    public static final int abc_btn_colored_material = 2131231710;
    public static final int abc_btn_default_mtrl_shape = 2131231711;
    public static final int abc_btn_radio_material = 2131231712;
    public static final int abc_btn_radio_material_anim = 2131231713;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231714;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231715;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231716;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231717;
    public static final int abc_cab_background_internal_bg = 2131231718;
    public static final int abc_cab_background_top_material = 2131231719;
    public static final int abc_cab_background_top_mtrl_alpha = 2131231720;
    public static final int abc_control_background_material = 2131231721;
    public static final int abc_dialog_material_background = 2131231722;
    public static final int abc_edit_text_material = 2131231723;
    public static final int abc_ic_ab_back_material = 2131231724;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231725;
    public static final int abc_ic_clear_material = 2131231726;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231727;
    public static final int abc_ic_go_search_api_material = 2131231728;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231729;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231730;
    public static final int abc_ic_menu_overflow_material = 2131231731;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231732;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231733;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231734;
    public static final int abc_ic_search_api_material = 2131231735;
    public static final int abc_ic_star_black_16dp = 2131231736;
    public static final int abc_ic_star_black_36dp = 2131231737;
    public static final int abc_ic_star_black_48dp = 2131231738;
    public static final int abc_ic_star_half_black_16dp = 2131231739;
    public static final int abc_ic_star_half_black_36dp = 2131231740;
    public static final int abc_ic_star_half_black_48dp = 2131231741;
    public static final int abc_ic_voice_search_api_material = 2131231742;
    public static final int abc_item_background_holo_dark = 2131231743;
    public static final int abc_item_background_holo_light = 2131231744;
    public static final int abc_list_divider_material = 2131231745;
    public static final int abc_list_divider_mtrl_alpha = 2131231746;
    public static final int abc_list_focused_holo = 2131231747;
    public static final int abc_list_longpressed_holo = 2131231748;
    public static final int abc_list_pressed_holo_dark = 2131231749;
    public static final int abc_list_pressed_holo_light = 2131231750;
    public static final int abc_list_selector_background_transition_holo_dark = 2131231751;
    public static final int abc_list_selector_background_transition_holo_light = 2131231752;
    public static final int abc_list_selector_disabled_holo_dark = 2131231753;
    public static final int abc_list_selector_disabled_holo_light = 2131231754;
    public static final int abc_list_selector_holo_dark = 2131231755;
    public static final int abc_list_selector_holo_light = 2131231756;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231757;
    public static final int abc_popup_background_mtrl_mult = 2131231758;
    public static final int abc_ratingbar_indicator_material = 2131231759;
    public static final int abc_ratingbar_material = 2131231760;
    public static final int abc_ratingbar_small_material = 2131231761;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231762;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231763;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231764;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231765;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231766;
    public static final int abc_seekbar_thumb_material = 2131231767;
    public static final int abc_seekbar_tick_mark_material = 2131231768;
    public static final int abc_seekbar_track_material = 2131231769;
    public static final int abc_spinner_mtrl_am_alpha = 2131231770;
    public static final int abc_spinner_textfield_background_material = 2131231771;
    public static final int abc_switch_thumb_material = 2131231772;
    public static final int abc_switch_track_mtrl_alpha = 2131231773;
    public static final int abc_tab_indicator_material = 2131231774;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231775;
    public static final int abc_text_cursor_material = 2131231776;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131231777;
    public static final int abc_text_select_handle_left_mtrl_light = 2131231778;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131231779;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131231780;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131231781;
    public static final int abc_text_select_handle_right_mtrl_light = 2131231782;
    public static final int abc_textfield_activated_mtrl_alpha = 2131231783;
    public static final int abc_textfield_default_mtrl_alpha = 2131231784;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231785;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231786;
    public static final int abc_textfield_search_material = 2131231787;
    public static final int abc_vector_test = 2131231788;
    /**
     * This value is 2131231790, two above the preceding 2131231788. The ascending order holds
     * here, but the step of one does not.
     */
    public static final int avd_hide_password = 2131231790;
    public static final int avd_show_password = 2131231791;
    public static final int btn_checkbox_checked_mtrl = 2131231802;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231803;
    public static final int btn_checkbox_unchecked_mtrl = 2131231804;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231805;
    public static final int btn_radio_off_mtrl = 2131231806;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231807;
    public static final int btn_radio_on_mtrl = 2131231808;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231809;
    /**
     * The numbers jump from 2131231809 on the line above to 2131231832 here, a gap of 23. New
     * entries keep the file's ascending order only if their value falls between those of their
     * neighbours.
     */
    public static final int design_fab_background = 2131231832;
    public static final int design_ic_visibility = 2131231833;
    public static final int design_ic_visibility_off = 2131231834;
    public static final int design_password_eye = 2131231835;
    public static final int design_snackbar_background = 2131231836;
    /**
     * The gap grows to 85 here, from 2131231836 to 2131231921. The next line jumps again, to
     * 2131231972, so nearby values say nothing about how many numbers lie between them.
     */
    public static final int ic_clock_black_24dp = 2131231921;
    public static final int ic_keyboard_black_24dp = 2131231972;
    public static final int ic_mtrl_checked_circle = 2131231976;
    public static final int ic_mtrl_chip_checked_black = 2131231977;
    public static final int ic_mtrl_chip_checked_circle = 2131231978;
    public static final int ic_mtrl_chip_close_circle = 2131231979;
    /**
     * This value is 2131232133, and the run continues by ones through 2131232142 at the arrow-up
     * entry below.
     */
    public static final int material_cursor_drawable = 2131232133;
    public static final int material_ic_calendar_black_24dp = 2131232134;
    public static final int material_ic_clear_black_24dp = 2131232135;
    public static final int material_ic_edit_black_24dp = 2131232136;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131232137;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131232138;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131232139;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131232140;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131232141;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131232142;
    /**
     * The numbers resume at 2131232150, eight above the previous 2131232142. They then run by ones
     * to 2131232157, before skipping 2131232158.
     */
    public static final int mtrl_dialog_background = 2131232150;
    public static final int mtrl_dropdown_arrow = 2131232151;
    public static final int mtrl_ic_arrow_drop_down = 2131232152;
    public static final int mtrl_ic_arrow_drop_up = 2131232153;
    public static final int mtrl_ic_cancel = 2131232154;
    public static final int mtrl_ic_error = 2131232155;
    public static final int mtrl_navigation_bar_item_background = 2131232156;
    public static final int mtrl_popupmenu_background = 2131232157;
    public static final int mtrl_tabs_default_indicator = 2131232159;
    public static final int navigation_empty_icon = 2131232163;
    /**
     * This starts a consecutive run from 2131232169 to 2131232180, with each of the twelve fields
     * one above the previous.
     */
    public static final int notification_action_background = 2131232169;
    public static final int notification_bg = 2131232170;
    public static final int notification_bg_low = 2131232171;
    public static final int notification_bg_low_normal = 2131232172;
    public static final int notification_bg_low_pressed = 2131232173;
    public static final int notification_bg_normal = 2131232174;
    public static final int notification_bg_normal_pressed = 2131232175;
    public static final int notification_icon_background = 2131232176;
    public static final int notification_template_icon_bg = 2131232177;
    public static final int notification_template_icon_low_bg = 2131232178;
    public static final int notification_tile_bg = 2131232179;
    public static final int notify_panel_notification_icon_bg = 2131232180;
    /**
     * This value is 2131232325, 145 above 2131232180 on the line above. The two fields after it
     * take 2131232327 and 2131232328, skipping 2131232326.
     */
    public static final int test_custom_background = 2131232325;
    public static final int tooltip_frame_dark = 2131232327;
    public static final int tooltip_frame_light = 2131232328;
    /**
     * Declared without an initializer, this is a blank final. Java requires it to be assigned
     * exactly once in a static initializer, and removing that assignment fails compilation.
     * Because it is not a constant variable, readers fetch the value at run time rather than
     * inlining it. It cannot serve as a switch case label, and the first read triggers
     * initialization of this class.
     */
    public static final int vigour_list_selector;
    /**
     * Like the field above, this is a blank final whose value exists only after the static block
     * runs. Code compiled against this class picks up a changed value without being recompiled.
     */
    public static final int vigour_popup_background;

    static {
        // The static initializer assigns 2131232421 here and 2131232422 on the next line. Both are
        // above the largest inline value, 2131232328, so declaration order and numeric order still
        // agree. Each blank final must be assigned exactly once on every path through this block.
        // A second assignment or a missing one is a compile error.
        vigour_list_selector = 2131232421;
        // This is one above the value assigned on the previous line. Keeping the two distinct
        // keeps the uniqueness that the inline constants already have.
        vigour_popup_background = 2131232422;
    }
}
