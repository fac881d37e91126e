/*
 * Shared, mutable tap status that stays empty until something sets it, so by default a tap sends
 * just "click;".
 */
package com.talvetro.buff.live;

/**
 * Holds the status that PipPlugin sends with each tap on the floating window ("click;" + status).
 */
public class FloatPlugin {
  public static String status = "";
}
