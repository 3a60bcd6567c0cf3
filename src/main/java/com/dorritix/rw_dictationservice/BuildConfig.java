package com.dorritix.rw_dictationservice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.dorritix.rw_dictationservice";
  public static final int VERSION_CODE = 10049786;
  public static final String VERSION_NAME = "1.2.1.49786";
}
