package com.torviria.widget.edittext;

public final class R {
  private R() {}

  public static final class color {
    public static final int torviria_edittext_edittext_bg_disable_solid_rom13_5=0x7f06015b;

    public static final int torviria_edittext_edittext_bg_disable_stroke_rom13_5=0x7f06015c;

    public static final int torviria_edittext_edittext_bg_normal_solid_rom13_5=0x7f06015d;

    public static final int torviria_edittext_edittext_bg_normal_stroke_rom13_5=0x7f06015e;

    public static final int torviria_edittext_edittext_cursor_color_rom13_5=0x7f06015f;

    public static final int torviria_edittext_edittext_line_color_red_rom13_5=0x7f060160;

    public static final int torviria_edittext_edittext_line_color_rom13_5=0x7f060161;

    public static final int torviria_edittext_edittext_textcolor_hightlight_rom13_5=0x7f060162;

    public static final int torviria_edittext_round_textcolor_hint_disable_rom13_5=0x7f060163;

    public static final int torviria_edittext_round_textcolor_hint_normal_rom13_5=0x7f060164;

    public static final int torviria_edittext_round_textcolor_rom13_5=0x7f060165;

    public static final int torviria_edittext_textfield_bg_light_line_selector_solidcolor_rom13_5=0x7f060166;

    public static final int torviria_edittext_textfield_bg_light_line_selector_strokecolor_rom13_5=0x7f060167;

    public static final int torviria_edittext_textfield_textcolor_hint_selector_solidcolor_rom13_5=0x7f060168;

    private color() {}
  }

  public static final class dimen {
    public static final int torviria_edittext_vigour_edit_text_size_rom13_5=0x7f070254;

    private dimen() {}
  }

  public static final class drawable {
    public static final int torviria_edittext_textfield_bg_light_bottomline_stroke_1dp_red_rom13_5=0x7f0805b9;

    public static final int torviria_edittext_textfield_bg_light_bottomline_stroke_1dp_rom13_5=0x7f0805ba;

    public static final int torviria_edittext_textfield_bg_light_bottomline_stroke_bold_5dp_rom13_5=0x7f0805bb;

    public static final int torviria_edittext_textfield_bg_light_round_stroke_no_rom13_5=0x7f0805bc;

    public static final int torviria_edittext_textfield_bg_light_round_stroke_rom13_5=0x7f0805bd;

    public static final int torviria_edittext_textfield_bg_text_cursor_rom13_5=0x7f0805be;

    private drawable() {}
  }

  public static final class style {
    public static final int VEditText=0x7f12025f;

    public static final int VEditText_Bold=0x7f120260;

    public static final int VEditText_Noline=0x7f120261;

    public static final int VEditText_line_1dp=0x7f120262;

    public static final int VEditText_line_1dp_red=0x7f120263;

    private style() {}
  }
}
