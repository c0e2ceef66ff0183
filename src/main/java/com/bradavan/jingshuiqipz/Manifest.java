/*
 * Declares the custom permission string used for JPush message delivery.
 */
package com.bradavan.jingshuiqipz;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.bradavan.jingshuiqipz.permission.JPUSH_MESSAGE";
  }
}
