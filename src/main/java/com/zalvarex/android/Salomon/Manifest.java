package com.zalvarex.android.Salomon;

/**
 * Keeps the custom permission name as a constant so code can refer to it without repeating the
 * literal.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to use the C2D messaging service for push notifications
     */
    public static final String C2D_MESSAGE="com.zalvarex.android.Salomon.permission.C2D_MESSAGE";
  }
}
