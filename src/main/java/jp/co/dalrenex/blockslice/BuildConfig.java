package jp.co.dalrenex.blockslice;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
