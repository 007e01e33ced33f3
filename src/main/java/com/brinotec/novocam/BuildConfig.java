package com.brinotec.novocam;

public final class BuildConfig
{
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.quadeto.recording";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "quadeto";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "0.51";
}
