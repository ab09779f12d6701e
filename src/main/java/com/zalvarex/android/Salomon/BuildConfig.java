package com.zalvarex.android.Salomon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvarex.android.Salomon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "4.1.5";
  public static final String POWDER_API_ENDPOINT = "http://api.example/v3";
  public static final String API_URL = "http://api.example";
  public static final String POWDER_API_VERSION = "/v3";
}
