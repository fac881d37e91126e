/*
 * Swaps a packed ARGB colour's top byte: 0xFF336699 with alpha 0x80 gives 0x80336699.
 */
package com.talvetro.buff.live.util;

public class ColorUtils {
  /** The colour with its alpha replaced by alpha (0 to 255). */
  public static int setAlphaComponent(int color, int alpha) {
    return (color & 0x00FFFFFF) | (alpha << 24);
  }
}
