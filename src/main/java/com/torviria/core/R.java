package com.torviria.core;

public final class R {

  private R() {
  }

  public static final class id {

    private id() {
    }

    public static final int torviria_vcore_badge_drawable_attach_animator_rom14;

    public static final int torviria_vcore_badge_drawable_detach_animator_rom14;

    public static final int torviria_vcore_viewtouchlistener_down_animator_rom14;

    public static final int torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14;

    public static final int torviria_vcore_viewtouchlistener_up_animator_rom14;

    public static final int tag_last_set_fontlevel_curfontlimit;

    public static final int tag_last_set_fontlevel_curtextsize;

    public static final int tag_last_set_fontlevel_curtotextsize;

    static {
      torviria_vcore_badge_drawable_attach_animator_rom14 = 0x7f0a03b0;
      torviria_vcore_badge_drawable_detach_animator_rom14 = 0x7f0a03b1;
      torviria_vcore_viewtouchlistener_down_animator_rom14 = 0x7f0a03b2;
      torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14 = 0x7f0a03b3;
      torviria_vcore_viewtouchlistener_up_animator_rom14 = 0x7f0a03b4;
      tag_last_set_fontlevel_curfontlimit = 0x7f0a050c;
      tag_last_set_fontlevel_curtextsize = 0x7f0a050d;
      tag_last_set_fontlevel_curtotextsize = 0x7f0a050e;
    }
  }
}
