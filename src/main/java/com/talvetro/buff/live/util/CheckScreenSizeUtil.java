/*
 * Polls the display size each second and raises an overlay alert through FloatUtil when the size
 * changed while the given floating window shows.
 */
package com.talvetro.buff.live.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.lzf.easyfloat.EasyFloat;
import com.talvetro.buff.R;

import java.util.Timer;
import java.util.TimerTask;

public class CheckScreenSizeUtil {
  /**
   * Public so that outside code can cancel it; this class never cancels it.
   */
  public static Timer mCheckScreenSizeTimer;
  private static int lastWidth;
  private static int lastHeight;

  /** Every second, on the main thread, raises an alert when the screen size changed while the window tag shows. */
  public static void startCheckScreenSize(Context context, String tag) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    lastWidth = metrics.widthPixels;
    lastHeight = metrics.heightPixels;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mCheckScreenSizeTimer = new Timer();
    mCheckScreenSizeTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Timer ticks arrive on a worker thread, and posting to the main looper keeps the dialog
        // and the last-size fields on the main thread.
        mainHandler.post(() -> {
          DisplayMetrics now = context.getResources().getDisplayMetrics();
          if ((now.widthPixels != lastWidth || now.heightPixels != lastHeight) && EasyFloat.isShow(tag)) {
            FloatUtil.showAlertDialog(context, R.string.screen_size_changed);
          }
          // The size is recorded on every tick, so one change alerts only once, and a change made
          // while the window is hidden never alerts later.
          lastWidth = now.widthPixels;
          lastHeight = now.heightPixels;
        });
      }
    }, 1000, 1000);
  }
}
