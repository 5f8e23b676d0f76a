package uz.tezkortaxi.driver;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "uz.tezkortaxi.driver";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  // Field from default config.
  public static final String BASE_URL = "https://driver-portal.example/native/api/driver_native_api.php";
}
