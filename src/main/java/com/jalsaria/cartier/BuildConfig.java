package com.jalsaria.cartier;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalsaria.cartier";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wandoujia";
  public static final String CHANNEL = "wandoujia";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "";
}
