/*
 * Both logging flags follow the build type, so they are off in release builds.
 */
package com.zalbevan.android.app.sportsnews;

/**
 * Logging switches, taken from the build type.
 */
public final class Config {
  public static final boolean DEBUG = BuildConfig.DEBUG;
  public static final boolean INFO = BuildConfig.DEBUG;
}
