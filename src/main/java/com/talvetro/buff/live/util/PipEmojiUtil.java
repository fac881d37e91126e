/*
 * Looks up mipmap resource ids by name, using reflection over R.mipmap.
 */
package com.talvetro.buff.live.util;

import com.talvetro.buff.R;

public class PipEmojiUtil {
  /** The mipmap named by an img tag's src, else the placeholder emoji. */
  public static int getResourceId(String source) {
    try {
      // An unknown name throws NoSuchFieldException, which is caught below.
      return R.mipmap.class.getField(source).getInt(null);
    } catch (ReflectiveOperationException e) {
      return R.mipmap.emoji_placeholder;
    }
  }
}
