package fi.obvilio.zombiecatchers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jianyou.zombiecatchers.googleplay";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10200;
  public static final String VERSION_NAME = "1.2.0";
  public static final boolean DEBUG_LOG_ENABLED = false;
}
