/*
 * Holds the rule for which chat message types get the name mark.
 */
package com.talvetro.buff.live.util;

public class PipUtil {
  /** Only a user's chat message (type 0) gets the "：" mark after the name; notices don't. */
  public static boolean isAddMark(int type) {
    return type == 0;
  }
}
