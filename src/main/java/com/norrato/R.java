package com.norrato;

/**
 *  Wrapper class for R.
 */
public final class R {

  private R() {}

  /**
   *  Class for accessing R.drawable.
   */
  public static final class drawable {

    private drawable() {}

    public static int floating_bg = 2131099648;

    public static int ic_launcher_background = 2131099655;

    public static int ic_launcher_foreground = 2131099656;

    public static int ic_notification = 2131099657;
  }

  /**
   *  Class for accessing R.id.
   */
  public static final class id {

    private id() {}

    public static int floating_container = 2131165230;

    public static int tv_main_time = 2131165270;

    public static int tv_millis = 2131165271;

    public static int tv_source_label = 2131165272;
  }

  /**
   *  Class for accessing R.layout.
   */
  public static final class layout {

    private layout() {}

    public static int floating_window = 2131296257;
  }

  /**
   *  Class for accessing R.mipmap.
   */
  public static final class mipmap {

    private mipmap() {}

    public static int ic_launcher = 2131361792;

    public static int ic_launcher_round = 2131361793;
  }

  /**
   *  Class for accessing R.string.
   */
  public static final class string {

    private string() {}

    public static int action_close_floating_window = 2131427328;

    public static int action_open_floating_window = 2131427329;

    public static int action_settings = 2131427330;

    public static int action_sync_now = 2131427331;

    public static int app_name = 2131427333;

    public static int permission_floating_window_message = 2131427391;

    public static int permission_floating_window_title = 2131427392;

    public static int permission_notification_message = 2131427393;

    public static int permission_notification_title = 2131427394;

    public static int settings_auto_start = 2131427399;

    public static int settings_floating_window = 2131427400;

    public static int settings_sync_interval = 2131427401;

    public static int settings_time_source = 2131427402;

    public static int settings_title = 2131427403;

    public static int status_failed = 2131427406;

    public static int status_offline = 2131427407;

    public static int status_synced = 2131427408;

    public static int status_syncing = 2131427409;

    public static int time_source_beijing = 2131427426;

    public static int time_source_jd = 2131427427;

    public static int time_source_taobao = 2131427428;
  }

  /**
   *  Class for accessing R.style.
   */
  public static final class style {

    private style() {}

    public static int Theme_NorraTo = 2131492872;
  }
}
