package ru.velrefen;

/** Written by the build from maven/app/pom.xml, as Android's build writes it. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.velrefen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "${app.flavor}";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  /** The router's address: the build's setting router.endpoint, or the same system property at run time. */
  public static final String[] ROUTER_ENDPOINT = { System.getProperty("router.endpoint", "${router.endpoint}") };
}
