package com.example.vidsrc;

/**
 * Wrapper class for Android resources (see res/ directory)
 */
public final class R {
  private R() {}

  public static final class drawable {
    public static int banner = 2130837504;

    private drawable() {}
  }

  public static final class style {
    public static int AppTheme = 2131099648;
    public static int PlayerTheme = 2131099649;

    private style() {}
  }

  public static final class string {
    public static int app_name = 2131034112;

    private string() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2130968576;
    public static int ic_launcher_foreground = 2130968577;

    private mipmap() {}
  }

  public static final class id {
    public static int radio_movie = 2130903040;
    public static int radio_tv = 2130903041;

    private id() {}
  }

  public static final class color {
    public static int ic_launcher_background = 2130771968;

    private color() {}
  }
}
