/*
 * Assigns fixed integer ids, 0 through 8, to bindable property names so binding code can refer to
 * properties by number.
 */
package com.syrotro.office.home.ui;

public class BR {
  public static final int _all = 0;

  public static final int click = 1;

  public static final int info = 2;

  public static final int onclick = 3;

  public static final int path = 4;

  public static final int proxy = 5;

  public static final int radioChoose = 6;

  public static final int titlebar = 7;

  public static final int vm = 8;
}
