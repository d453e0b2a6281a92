package com.midedex.yuantong;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.midedex.yuantong";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yuantongerp";
  public static final int VERSION_CODE = 20201223;
  public static final String VERSION_NAME = "1.6.6";
}
