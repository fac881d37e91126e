// Stand-in for the EasyFloat floating-window library (served by no registry reached here), written from
// PipPlugin's calls: show() adds the layout as an overlay window of the application context's WindowManager;
// while dragging is enabled a touch moves it, and RESULT_HORIZONTAL settles it at the nearer side edge.
// Animators are not played.
package com.lzf.easyfloat;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {
  private static final Map<String, Builder> windows = new HashMap<>();

  public static Builder with(Activity activity) {
    return new Builder(activity);
  }

  public static boolean isShow(String tag) {
    return windows.containsKey(tag);
  }

  public static void dismiss(String tag) {
    Builder window = windows.remove(tag);
    if (window != null) {
      window.windowManager.removeView(window.frame);
      if (window.callbacks != null) {
        window.callbacks.dismiss();
      }
    }
  }

  public static void dragEnable(boolean enable, String tag) {
    Builder window = windows.get(tag);
    if (window != null) {
      window.dragEnable = enable;
    }
  }

  public static class Builder {
    private final Activity activity;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
    private int layoutId;
    private SidePattern sidePattern;
    private boolean dragEnable = true;
    private OnFloatCallbacks callbacks;
    private String tag;
    private View view;
    private FrameLayout frame;

    Builder(Activity activity) {
      this.activity = activity;
      windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public Builder setLayout(int layoutId) {
      this.layoutId = layoutId;
      return this;
    }

    /**
     * The pattern is ignored in this stub; EasyFloat uses it to decide when the window shows, such
     * as only over the current activity or only while the app is in the foreground.
     */
    public Builder setShowPattern(ShowPattern showPattern) {
      return this;
    }

    public Builder setSidePattern(SidePattern sidePattern) {
      this.sidePattern = sidePattern;
      return this;
    }

    public Builder setDragEnable(boolean dragEnable) {
      this.dragEnable = dragEnable;
      return this;
    }

    /** Without an edit text the window takes no key focus. */
    public Builder hasEditText(boolean hasEditText) {
      params.flags = hasEditText ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      return this;
    }

    public Builder setGravity(int gravity, int offsetX, int offsetY) {
      params.gravity = gravity;
      params.x = offsetX;
      params.y = offsetY;
      return this;
    }

    /**
     * Ignored in this stub; EasyFloat uses this gravity to keep the window in place when its
     * layout changes size.
     */
    public Builder setLayoutChangedGravity(int gravity) {
      return this;
    }

    public Builder setAnimator(Object animator) {
      return this;
    }

    public Builder registerCallbacks(OnFloatCallbacks callbacks) {
      this.callbacks = callbacks;
      return this;
    }

    public Builder setTag(String tag) {
      this.tag = tag;
      return this;
    }

    /**
     * This stub adds the overlay window without checking the overlay permission; EasyFloat checks
     * it first for windows shown beyond the current activity and asks for it when it is missing.
     */
    public void show() {
      frame = new FrameLayout(activity) {
        private float lastX;
        private float lastY;
        private boolean moved;

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
          boolean handled = super.dispatchTouchEvent(event);
          if (callbacks != null) {
            callbacks.touchEvent(view, event);
          }
          if (!dragEnable) {
            return handled;
          }
          switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
              moved = false;
              break;
            case MotionEvent.ACTION_MOVE:
              moved = true;
              params.x += (int) (event.getRawX() - lastX);
              params.y += (int) (event.getRawY() - lastY);
              windowManager.updateViewLayout(this, params);
              if (callbacks != null) {
                callbacks.drag(view, event);
              }
              break;
            case MotionEvent.ACTION_UP:
              if (!moved) {
                break;
              }
              if (sidePattern == SidePattern.RESULT_HORIZONTAL) {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                params.x = params.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                windowManager.updateViewLayout(this, params);
              }
              if (callbacks != null) {
                callbacks.dragEnd(view);
              }
              break;
          }
          lastX = event.getRawX();
          lastY = event.getRawY();
          return true;
        }
      };
      view = LayoutInflater.from(activity).inflate(layoutId, frame, false);
      frame.addView(view);
      windowManager.addView(frame, params);
      windows.put(tag, this);
      if (callbacks != null) {
        callbacks.createdResult(true, null, view);
      }
    }
  }
}
