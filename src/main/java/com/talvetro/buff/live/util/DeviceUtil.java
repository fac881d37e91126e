/*
 * Sends the user to the system overlay-permission screen for this app; PipPluginTest sees openPip
 * do this when the permission is missing.
 */
package com.talvetro.buff.live.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class DeviceUtil {
  /** Opens the screen where the user grants this app the overlay permission. */
  public static void jumpToSetting(Activity activity) {
    activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:" + activity.getPackageName())));
  }
}
