package com.torviria.widget.tipspopupwindow;

public final class R {
  private R() {}
  
  public static final class color {
    public static final int torviria_vtipspopupwindow_background_color_dark_rom13_5 = 2131100107;
    
    public static final int torviria_vtipspopupwindow_background_color_rom13_5 = 2131100108;
    
    public static final int torviria_vtipspopupwindow_help_background_color_rom14_0 = 2131100109;
    
    public static final int torviria_vtipspopupwindow_help_btn_color_rom14_0 = 2131100110;
    
    public static final int torviria_vtipspopupwindow_help_close_color_rom14_0 = 2131100111;
    
    public static final int torviria_vtipspopupwindow_help_stroke_color_rom_14_0 = 2131100112;
    
    public static final int torviria_vtipspopupwindow_help_text_color_rom14_0 = 2131100113;
    
    public static final int torviria_vtipspopupwindow_text_color_rom13_5 = 2131100114;
    
    public static final int torviria_vtipspopupwindow_tool_background_color_rom14_0 = 2131100115;
    
    public static final int torviria_vtipspopupwindow_tool_close_color_rom14_0 = 2131100116;
    
    public static final int torviria_vtipspopupwindow_tool_shadow_color_rom_14_0 = 2131100117;
    
    public static final int torviria_vtipspopupwindow_tool_text_color_rom14_0 = 2131100118;
    
    private color() {}
  }
  
  public static final class dimen {
    public static final int torviria_vtipspopupwindow_arrow_height_rom13_5 = 2131165822;
    
    public static final int torviria_vtipspopupwindow_arrow_width_rom13_5 = 2131165823;
    
    public static final int torviria_vtipspopupwindow_elevation_rom14_0 = 2131165824;
    
    public static final int torviria_vtipspopupwindow_image_height_rom14_0 = 2131165825;
    
    public static final int torviria_vtipspopupwindow_image_width_rom14_0 = 2131165826;
    
    public static final int torviria_vtipspopupwindow_text_size_rom13_5 = 2131165827;
    
    private dimen() {}
  }
  
  public static final class drawable {
    public static final int torviria_tipspopupwindow_background_rom13_5 = 2131232206;
    
    public static final int torviria_vtipspopupwindow_exit_rom13_5 = 2131232261;
    
    public static final int torviria_vtipspopupwindow_help_exit_rom14_0 = 2131232262;
    
    public static final int torviria_vtipspopupwindow_tool_exit_rom14_0 = 2131232263;
    
    private drawable() {}
  }
  
  public static final class id {
    public static final int button_layout = 2131362013;
    
    public static final int content_tip = 2131362125;
    
    public static final int iv_vimg = 2131362445;
    
    public static final int main_button = 2131362556;
    
    public static final int secondary_button = 2131362957;
    
    public static final int tips_close = 2131363148;
    
    public static final int tips_content = 2131363149;
    
    public static final int tips_img = 2131363150;
    
    public static final int tips_root = 2131363151;
    
    public static final int tips_text = 2131363152;
    
    public static final int tv_vtip = 2131363252;
    
    private id() {}
  }
  
  public static final class layout {
    public static final int torviria_tipspopupwindow_button_text_rom13_5 = 2131558578;
    
    public static final int torviria_tipspopupwindow_content_text_rom13_5 = 2131558579;
    
    public static final int torviria_tipspopupwindow_help_text_button_rom14_0 = 2131558580;
    
    public static final int torviria_tipspopupwindow_help_text_image_rom14_0 = 2131558581;
    
    public static final int torviria_tipspopupwindow_layout_rom13_5 = 2131558582;
    
    public static final int torviria_tipspopupwindow_text_rom14_0 = 2131558583;
    
    private layout() {}
  }
  
  public static final class string {
    public static final int torviria_vtipspopupwindow_dismiss_action_rom14_0 = 2131823041;
    
    private string() {}
  }
}
