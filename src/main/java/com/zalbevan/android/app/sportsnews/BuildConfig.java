package com.zalbevan.android.app.sportsnews;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zalbevan.android.app.nfl.seahawksnews";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nflSeahawks";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "4.1.1";
}
