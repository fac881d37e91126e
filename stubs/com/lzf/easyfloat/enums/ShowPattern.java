// Stand-in for the EasyFloat floating-window library (served by no registry reached here): when a window shows.
package com.lzf.easyfloat.enums;

/**
 * Only ALL_TIME here; EasyFloat also has CURRENT_ACTIVITY, FOREGROUND and BACKGROUND.
 */
public enum ShowPattern {
  /** Shown until dismissed, in the app and outside it. */
  ALL_TIME
}
