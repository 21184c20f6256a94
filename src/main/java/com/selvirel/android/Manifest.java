/*
 * Exposes one permission name as a compile-time String constant.
 */
package com.selvirel.android;

public final class Manifest {
  public static final class permission {
    public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
  }
}
