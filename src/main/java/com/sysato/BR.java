/*
 * Data-binding property id table holding only the catch-all id, zero.
 */
package com.sysato;

public class BR {
  public static final int _all = 0;
}
