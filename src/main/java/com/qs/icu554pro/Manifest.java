/*
 * Holds permission name constants: the app's own cloud-to-device message permission and the
 * flashlight permission.
 */
package com.qs.icu554pro;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.qs.icu554pro.permission.C2D_MESSAGE";
    public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
  }
}
