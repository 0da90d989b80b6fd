package net.cylalix.app.eyu;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "net.cylalix.app.eyu.xiling";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "rline";
  public static final int VERSION_CODE = 425;
  public static final String VERSION_NAME = "4.2.5";
  public static final int ENVIRONMENT = 1;
}
