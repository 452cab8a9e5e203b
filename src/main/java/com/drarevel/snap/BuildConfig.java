package com.drarevel.snap;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarevel.snap";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 195;
  public static final String VERSION_NAME = "25.19.1";
}
