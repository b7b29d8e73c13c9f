package com.prirovik.deco;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prirovik.deco";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.183.1116";
  public static final int VERSION_CODE = 101;
}
