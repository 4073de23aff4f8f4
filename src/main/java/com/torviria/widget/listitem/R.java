package com.torviria.widget.listitem;

public final class R {
  private R() {}

  public static final class attr {
    public static final int color=0x7f0400e8;

    public static final int contentWidgetType=0x7f04011a;

    public static final int headWidgetType=0x7f040210;

    public static final int icon=0x7f040226;

    public static final int icon_size=0x7f040234;

    public static final int showBadge=0x7f040414;

    public static final int showItemSelector=0x7f040417;

    public static final int showItemSelectorColor=0x7f040418;

    public static final int showLoading=0x7f040419;

    public static final int subtitle=0x7f040480;

    public static final int summary=0x7f040489;

    public static final int textWidgetStr=0x7f0404d0;

    public static final int title=0x7f0404e8;

    public static final int widgetLayout=0x7f04057a;

    private attr() {}
  }

  public static final class color {
    public static final int torviria_list_badge_color_rom13_0=0x7f06016a;

    public static final int torviria_list_content_title_color_rom13_0=0x7f06016b;

    public static final int torviria_list_content_title_color_rom14_0=0x7f06016c;

    public static final int torviria_list_heading_title_color_rom13_0=0x7f06016d;

    public static final int torviria_list_item_selector_background=0x7f06016e;

    public static final int torviria_list_subtitle_color_rom13_0=0x7f06016f;

    public static final int torviria_list_summary_color_rom13_0=0x7f060170;

    public static final int torviria_list_text_type_color_normal_rom13_0=0x7f060171;

    public static final int torviria_list_text_type_color_pressed_rom13_0=0x7f060172;

    public static final int torviria_vlist_text_type_color_rom13_0=0x7f0601b7;

    private color() {}
  }

  public static final class drawable {
    public static final int torviria_vlist_badge_background_rom13_0=0x7f0805ed;

    public static final int torviria_vlist_icon_arrow_disable_rom13_0=0x7f0805ee;

    public static final int torviria_vlist_icon_arrow_down_normal_rom13_5=0x7f0805ef;

    public static final int torviria_vlist_icon_arrow_down_pressed_rom13_5=0x7f0805f0;

    public static final int torviria_vlist_icon_arrow_down_rom13_5=0x7f0805f1;

    public static final int torviria_vlist_icon_arrow_normal_rom13_0=0x7f0805f2;

    public static final int torviria_vlist_icon_arrow_right_blue_normal_rom13_5=0x7f0805f3;

    public static final int torviria_vlist_icon_arrow_right_blue_pressed_rom13_5=0x7f0805f4;

    public static final int torviria_vlist_icon_arrow_right_blue_rom13_5=0x7f0805f5;

    public static final int torviria_vlist_icon_arrow_rom13_0=0x7f0805f6;

    public static final int torviria_vlist_icon_arrow_up_normal_rom13_5=0x7f0805f7;

    public static final int torviria_vlist_icon_arrow_up_pressed_rom13_5=0x7f0805f8;

    public static final int torviria_vlist_icon_arrow_up_rom13_5=0x7f0805f9;

    private drawable() {}
  }

  public static final class id {
    public static final int arrow=0x7f0a008c;

    public static final int arrow_blue_type=0x7f0a0091;

    public static final int arrow_down_type=0x7f0a0092;

    public static final int arrow_right_type=0x7f0a0093;

    public static final int arrow_up_type=0x7f0a0094;

    public static final int badge=0x7f0a00ae;

    public static final int custom_type=0x7f0a016e;

    public static final int guideline=0x7f0a022a;

    public static final int icon=0x7f0a0235;

    public static final int icon_size_24=0x7f0a023f;

    public static final int icon_size_30=0x7f0a0240;

    public static final int icon_size_36=0x7f0a0241;

    public static final int icon_size_48=0x7f0a0242;

    public static final int icon_size_64=0x7f0a0243;

    public static final int left_barrier=0x7f0a02a5;

    public static final int loading=0x7f0a02e9;

    public static final int none_type=0x7f0a0397;

    public static final int right_barrier=0x7f0a0441;

    public static final int subtitle=0x7f0a04fc;

    public static final int summary=0x7f0a04fd;

    public static final int switch_btn=0x7f0a0503;

    public static final int switch_type=0x7f0a0504;

    public static final int text_type=0x7f0a053e;

    public static final int title=0x7f0a0551;

    public static final int widget=0x7f0a062c;

    private id() {}
  }

  public static final class styleable {
    public static final int[] ColorDrawable=new int[] {
    0x7f0400d5,
    0x7f0400e8
    };

    public static final int ColorDrawable_click_color=0;

    public static final int ColorDrawable_color=1;

    public static final int[] VListContent=new int[] {
    0x7f04011a,
    0x7f040226,
    0x7f040234,
    0x7f040414,
    0x7f040417,
    0x7f040418,
    0x7f040480,
    0x7f040489,
    0x7f0404e8,
    0x7f04057a
    };

    public static final int VListContent_contentWidgetType=0;

    public static final int VListContent_icon=1;

    public static final int VListContent_icon_size=2;

    public static final int VListContent_showBadge=3;

    public static final int VListContent_showItemSelector=4;

    public static final int VListContent_showItemSelectorColor=5;

    public static final int VListContent_subtitle=6;

    public static final int VListContent_summary=7;

    public static final int VListContent_title=8;

    public static final int VListContent_widgetLayout=9;

    public static final int[] VListHeading=new int[] {
    0x7f040210,
    0x7f040419,
    0x7f040489,
    0x7f0404d0,
    0x7f0404e8,
    0x7f04057a
    };

    public static final int VListHeading_headWidgetType=0;

    public static final int VListHeading_showLoading=1;

    public static final int VListHeading_summary=2;

    public static final int VListHeading_textWidgetStr=3;

    public static final int VListHeading_title=4;

    public static final int VListHeading_widgetLayout=5;

    private styleable() {}
  }
}
