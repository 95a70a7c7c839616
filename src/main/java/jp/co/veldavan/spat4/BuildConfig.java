package jp.co.veldavan.spat4;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "jp.co.veldavan.spat4";
  public static final String USER_AGENT = "spat4app";
  public static final String HOST_URL = "service.example";
  public static final String NANKAN_URL = "www.racing.example";
  public static final String POINT_SITE_URL = "www.points.example";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.0";
}
