/*
 * Builds MainActivity through Robolectric and stands in for its Dart side. Messages sent to Dart
 * are kept as text in received. Calls go through the engine's messenger and are answered
 * synchronously by draining the main looper.
 */
package com.talvetro.buff;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the Dart side of the app for the example and the tests: starts MainActivity and talks to its channels. */
public class DartHost implements BinaryMessenger.DartSide {
  public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
  public final MainActivity activity = controller.get();
  /** What Android sent to the Dart side, "channel method arguments" each. */
  public final List<String> received = new ArrayList<>();

  public DartHost() {
    // The engine exists once create has run, so the Dart side is attached here, before start and
    // resume send their traffic.
    controller.create();
    messenger().dartSide = this;
    controller.start().postCreate(null).resume().visible();
    // Drops the start-up messages, such as the first onResume report, so a test sees only what it
    // caused.
    received.clear();
  }

  public BinaryMessenger messenger() {
    return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
  }

  @Override
  public void receive(String channel, String method, Object arguments) {
    received.add(channel + " " + method + " " + arguments);
  }

  /** The view of that id name in the windows shown (the floating window among them), or null. */
  public View windowView(String idName) {
    int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    // WindowManagerGlobal lists every window view, including the floating overlay, not just the
    // activity's.
    for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
      if (window.findViewById(id) != null) {
        return window.findViewById(id);
      }
    }
    return null;
  }

  /** Calls a method as the Dart side would and gives the reply as text. */
  public String call(String channel, String method, Object arguments) {
    // A one-element array lets the anonymous Result write back a reply that the method then
    // returns.
    String[] reply = {"no reply"};
    messenger().callFromDart(channel, method, arguments, new MethodChannel.Result() {
      @Override
      public void success(Object result) {
        reply[0] = "success " + result;
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        reply[0] = "error " + errorCode + " " + errorMessage + " " + errorDetails;
      }

      @Override
      public void notImplemented() {
        reply[0] = "notImplemented";
      }
    });
    // Drains the main looper so a reply posted there arrives before returning; a handler that
    // never answers leaves "no reply".
    shadowOf(Looper.getMainLooper()).idle();
    return reply[0];
  }
}
