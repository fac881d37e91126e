// Stand-in for the EasyFloat floating-window library (served by no registry reached here): where a dragged window settles.
package com.lzf.easyfloat.enums;

/**
 * Only RESULT_HORIZONTAL here; EasyFloat has many more, such as DEFAULT and AUTO_HORIZONTAL.
 */
public enum SidePattern {
  /** When the finger lifts, the window settles at the nearer of the left and right edges. */
  RESULT_HORIZONTAL
}
