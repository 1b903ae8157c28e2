package com.pellanix.playchat;

/**
 * A convenience class to access generated constants.
 */
public class BR {
  /**
   * Zero stands for every bindable property; model is id 1.
   */
  public static final int _all = 0;

  public static final int model = 1;
}
