package com.pelreza.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelreza.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13269;
  public static final String VERSION_NAME = "1.32.25";
}
