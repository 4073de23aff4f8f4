package com.torviria.widget.selection;

public final class R {
  private R() {}
  
  public static final class attr {
    public static final int VCheckBox_Background = 2130968581;
    
    public static final int VCheckBox_Frame = 2130968582;
    
    public static final int VCheckBox_Tick = 2130968583;
    
    public static final int VRadioButton_Background = 2130968589;
    
    public static final int VRadioButton_Frame = 2130968590;
    
    public static final int checkbox_compat_type = 2130968753;
    
    public static final int checkbox_follow_sys_color = 2130968754;
    
    public static final int radio_compat_type = 2130969518;
    
    public static final int radio_follow_sys_color = 2130969519;
    
    public static final int type_id = 2130969884;
    
    private attr() {}
  }
  
  public static final class color {
    public static final int torviria_selection_checkbox_background_color_rom13_5 = 2131100036;
    
    public static final int torviria_selection_checkbox_frame_color_rom13_5 = 2131100037;
    
    public static final int torviria_selection_checkbox_tick_color_night_rom14_0 = 2131100038;
    
    public static final int torviria_selection_checkbox_tick_color_rom13_5 = 2131100039;
    
    public static final int torviria_selection_disable_text_color_rom13_5 = 2131100040;
    
    public static final int torviria_selection_radio_background_color_rom13_5 = 2131100041;
    
    public static final int torviria_selection_radio_frame_color_rom13_5 = 2131100042;
    
    public static final int torviria_selection_text_color_rom13_5 = 2131100043;
    
    public static final int torviria_selection_text_color_select_rom13_5 = 2131100044;
    
    private color() {}
  }
  
  public static final class drawable {
    public static final int torviria_vcheckbox_all_none_anim_off_light_rom13_5 = 2131232207;
    
    public static final int torviria_vcheckbox_all_none_anim_on_light_rom13_5 = 2131232208;
    
    public static final int torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5 = 2131232209;
    
    public static final int torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5 = 2131232210;
    
    public static final int torviria_vcheckbox_all_none_dialog_off_normal_light_rom13_5 = 2131232211;
    
    public static final int torviria_vcheckbox_all_none_dialog_on_normal_light_rom13_5 = 2131232212;
    
    public static final int torviria_vcheckbox_all_none_off_normal_light_rom13_5 = 2131232213;
    
    public static final int torviria_vcheckbox_all_none_on_normal_light_rom13_5 = 2131232214;
    
    public static final int torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5 = 2131232215;
    
    public static final int torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5 = 2131232216;
    
    public static final int torviria_vcheckbox_all_none_picture_off_normal_light_rom13_5 = 2131232217;
    
    public static final int torviria_vcheckbox_all_none_picture_on_normal_light_rom13_5 = 2131232218;
    
    public static final int torviria_vcheckbox_all_part_anim_off_light_rom13_5 = 2131232219;
    
    public static final int torviria_vcheckbox_all_part_anim_on_light_rom13_5 = 2131232220;
    
    public static final int torviria_vcheckbox_all_part_off_normal_light_rom13_5 = 2131232221;
    
    public static final int torviria_vcheckbox_all_part_on_normal_light_rom13_5 = 2131232222;
    
    public static final int torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5 = 2131232223;
    
    public static final int torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5 = 2131232224;
    
    public static final int torviria_vcheckbox_all_part_picture_off_normal_light_rom13_5 = 2131232225;
    
    public static final int torviria_vcheckbox_all_part_picture_on_normal_light_rom13_5 = 2131232226;
    
    public static final int torviria_vcheckbox_part_none_anim_off_light_rom13_5 = 2131232227;
    
    public static final int torviria_vcheckbox_part_none_anim_on_light_rom13_5 = 2131232228;
    
    public static final int torviria_vcheckbox_part_none_off_normal_light_rom13_5 = 2131232229;
    
    public static final int torviria_vcheckbox_part_none_on_normal_light_rom13_5 = 2131232230;
    
    public static final int torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5 = 2131232231;
    
    public static final int torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5 = 2131232232;
    
    public static final int torviria_vcheckbox_part_none_picture_off_normal_light_rom13_5 = 2131232233;
    
    public static final int torviria_vcheckbox_part_none_picture_on_normal_light_rom13_5 = 2131232234;
    
    public static final int torviria_vradiobutton_light_anim_off_rom13_5 = 2131232257;
    
    public static final int torviria_vradiobutton_light_anim_on_rom13_5 = 2131232258;
    
    public static final int torviria_vradiobutton_off_normal_light_rom13_5 = 2131232259;
    
    public static final int torviria_vradiobutton_on_normal_light_rom13_5 = 2131232260;
    
    private drawable() {}
  }
  
  public static final class id {
    public static final int compat_latest = 2131362103;
    
    public static final int compat_rom11 = 2131362104;
    
    public static final int type_all_none = 2131363256;
    
    public static final int type_all_none_dialog = 2131363257;
    
    public static final int type_all_none_picture = 2131363258;
    
    public static final int type_all_part = 2131363259;
    
    public static final int type_all_part_picture = 2131363260;
    
    public static final int type_part_none = 2131363261;
    
    public static final int type_part_none_picture = 2131363262;
    
    private id() {}
  }
  
  public static final class string {
    public static final int torviria_selection_select_action = 2131823033;
    
    public static final int torviria_selection_select_state = 2131823034;
    
    public static final int torviria_selection_unselect_action = 2131823035;
    
    public static final int torviria_selection_unselect_state = 2131823036;
    
    private string() {}
  }
  
  public static final class style {
    public static final int VCheckBox_Default = 2131886675;
    
    public static final int VRadioButton_Default = 2131886698;
    
    private style() {}
  }
  
  public static final class styleable {
    public static final int[] VCheckBox_Style = new int[] { 
        2130968581, 2130968582, 2130968583, 2130968753, 2130968754, 2130969884
      };
    
    public static final int VCheckBox_Style_VCheckBox_Background = 0;
    
    public static final int VCheckBox_Style_VCheckBox_Frame = 1;
    
    public static final int VCheckBox_Style_VCheckBox_Tick = 2;
    
    public static final int VCheckBox_Style_checkbox_compat_type = 3;
    
    public static final int VCheckBox_Style_checkbox_follow_sys_color = 4;
    
    public static final int VCheckBox_Style_type_id = 5;
    
    public static final int[] VRadioButton_Style = new int[] { 2130968589, 2130968590, 2130969518, 2130969519 };
    
    public static final int VRadioButton_Style_VRadioButton_Background = 0;
    
    public static final int VRadioButton_Style_VRadioButton_Frame = 1;
    
    public static final int VRadioButton_Style_radio_compat_type = 2;
    
    public static final int VRadioButton_Style_radio_follow_sys_color = 3;
    
    private styleable() {}
  }
}
