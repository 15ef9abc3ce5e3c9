package br.com.renrivo.redepampa;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.renrivo.redepampa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "redepampa";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.2.6";
}
