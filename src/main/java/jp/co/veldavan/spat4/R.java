package jp.co.veldavan.spat4;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;

    public static final int ic_launcher_background = 0x7f05006e;

    public static final int purple_200 = 0x7f05024b;

    public static final int purple_500 = 0x7f05024c;

    public static final int purple_700 = 0x7f05024d;

    public static final int teal_200 = 0x7f05025b;

    public static final int teal_700 = 0x7f05025c;

    public static final int white = 0x7f050262;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_launcher_background = 0x7f07007c;

    public static final int ic_launcher_foreground = 0x7f07007d;

    public static final int ic_stat_name = 0x7f070085;
  }

  public static final class id {
    private id() {}

    public static final int customViewContainer = 0x7f080091;

    public static final int customViewContainerBack = 0x7f080092;

    public static final int customViewContainerBackModal = 0x7f080093;

    public static final int customViewContainerModal = 0x7f080094;

    public static final int modalWebview = 0x7f080115;

    public static final int modalWebviewHeader = 0x7f080116;

    public static final int swipelayout = 0x7f0801a5;

    public static final int swipelayout2 = 0x7f0801a6;

    public static final int swipelayout3 = 0x7f0801a7;

    public static final int swipelayout4 = 0x7f0801a8;

    public static final int swipelayout5 = 0x7f0801a9;

    public static final int webview = 0x7f0801e9;

    public static final int webview2 = 0x7f0801ea;

    public static final int webview3 = 0x7f0801eb;

    public static final int webview4 = 0x7f0801ec;

    public static final int webview5 = 0x7f0801ed;

    public static final int webviewHeader = 0x7f0801ee;

    public static final int webviewMenu = 0x7f0801ef;

    public static final int webview_start = 0x7f0801f0;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0b001c;

    public static final int activity_modal = 0x7f0b001d;

    public static final int activity_start = 0x7f0b001e;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;

    public static final int ic_launcher_foreground = 0x7f0d0001;

    public static final int ic_launcher_round = 0x7f0d0002;
  }

  public static final class raw {
    private raw() {}

    public static final int sound_1 = 0x7f0f0001;

    public static final int sound_2 = 0x7f0f0002;

    public static final int sound_3 = 0x7f0f0003;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f10001c;

    public static final int default_notification_channel_id = 0x7f100037;

    public static final int default_notification_channel_id1 = 0x7f100038;

    public static final int default_notification_channel_id2 = 0x7f100039;

    public static final int default_notification_channel_id3 = 0x7f10003a;

    public static final int default_web_client_id = 0x7f10003b;

    public static final int gcm_defaultSenderId = 0x7f100041;

    public static final int google_api_key = 0x7f100042;

    public static final int google_app_id = 0x7f100043;

    public static final int google_crash_reporting_api_key = 0x7f100044;

    public static final int google_storage_bucket = 0x7f100045;

    public static final int project_id = 0x7f10009f;
  }

  public static final class style {
    private style() {}

    public static final int Theme_SPAT4 = 0x7f11023d;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f130001;

    public static final int data_extraction_rules = 0x7f130002;
  }
}
