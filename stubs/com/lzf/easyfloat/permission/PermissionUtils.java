// Stand-in for the EasyFloat floating-window library (served by no registry reached here): the overlay permission.
package com.lzf.easyfloat.permission;

import android.content.Context;
import android.provider.Settings;

public class PermissionUtils {
  public static boolean checkPermission(Context context) {
    return Settings.canDrawOverlays(context);
  }
}
