package jp.co.sydatra.ebook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.sydatra.ebook";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2000;
  public static final String VERSION_NAME = "3.15.4.5ada305";
}
