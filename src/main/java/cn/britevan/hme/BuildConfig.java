package cn.britevan.hme;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
