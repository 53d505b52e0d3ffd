package com.bravinix.app.activity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
