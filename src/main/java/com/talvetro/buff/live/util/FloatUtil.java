/*
 * Helpers for the floating window: they check whether the app is in front and bring it back. They
 * also keep one overlay alert in a static field. showAlertDialog replaces that alert and
 * cancelAlertDialog clears it.
 */
package com.talvetro.buff.live.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.WindowManager;

public class FloatUtil {
  private static AlertDialog alertDialog;

  /** Whether this app's process is in the foreground. */
  public static boolean isAppRunningForeground(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Scans the running processes for this one's pid; if the pid is not listed, the answer is
    // false.
    for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
      if (process.pid == Process.myPid()) {
        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
      }
    }
    return false;
  }

  /** Brings the app's task to the front, as the launcher does. */
  public static void jumpToApp(Activity activity) {
    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    // With FLAG_ACTIVITY_NEW_TASK, the launcher intent brings the app's existing task forward;
    // PipPluginTest finds it started with ACTION_MAIN after a tap.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  /** Brings activity itself to the front, over any other screen of the app. */
  public static void checkIsLaunch(Activity activity) {
    // REORDER_TO_FRONT moves an existing instance of this activity's class to the top instead of
    // stacking a new one.
    activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
  }

  /** Shows message in an overlay alert, in place of any alert shown before. */
  static void showAlertDialog(Context context, int message) {
    cancelAlertDialog();
    alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .create();
    // The overlay window type lets the alert appear over other apps from a non-activity context,
    // given the overlay permission; it has to be set before show().
    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    alertDialog.show();
  }

  public static void cancelAlertDialog() {
    if (alertDialog != null && alertDialog.isShowing()) {
      alertDialog.dismiss();
    }
    alertDialog = null;
  }
}
