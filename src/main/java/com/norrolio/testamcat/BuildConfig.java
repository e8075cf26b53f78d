package com.norrolio.testamcat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norrolio.amcat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enX";
  public static final int VERSION_CODE = 231;
  public static final String VERSION_NAME = "3.0.1";
  public static final boolean IS_RELEASE = true;
  public static final String FLAVOR_INDIA = "en";
  public static final String FLAVOR_CHINA = "x";
}
