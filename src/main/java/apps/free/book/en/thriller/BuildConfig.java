package apps.free.book.en.thriller;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
