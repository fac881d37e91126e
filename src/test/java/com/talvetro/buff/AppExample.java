/*
 * Reads a calls file line by line, skipping blanks and # comments. Each line acts for a host or
 * calls GifSynthesizer directly. After each line the main looper is drained. Then every message
 * that reached Dart, every activity started and any new alert are printed. A sessionId seen on a
 * started activity is kept for later broadcasts.
 */
package com.talvetro.buff;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sangcomz.fishbun.util.GifSynthesizer;
import com.talvetro.buff.live.PipPlugin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app's start: runs MainActivity and plays the hosts' part (the Dart side, the user, the other
 * apps) from a calls file, a line each (see README). Run with -Dtest=AppExample -Dcalls=FILE; plain
 * "mvn test" does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
  @Test
  public void main() throws Exception {
    DartHost dart = new DartHost();
    // Subscribes to PipPlugin's event stream up front, so taps on the floating window are
    // forwarded and printed like any other message to Dart.
    dart.messenger().listenFromDart(PipPlugin.STREAM, null);
    String lastSessionId = null;
    AlertDialog lastAlert = null;
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      // The line is split into at most three words, so the third keeps its spaces; $CACHE stands
      // for the cache folder path.
      String[] words = line.trim().replace("$CACHE", dart.activity.getCacheDir().getPath()).split(" ", 3);
      // Copy, install and gif lines keep their third word raw; on every other line it is parsed as
      // JSON and converted the way Flutter's codec would deliver it.
      Object json = words.length > 2 && !Set.of("copy", "install", "gif").contains(words[0]) ? fromJson(new JSONTokener(words[2]).nextValue()) : null;
      switch (words[0]) {
        case "pause":
          dart.controller.pause();
          break;
        case "resume":
          dart.controller.resume();
          break;
        case "overlay":
          ShadowSettings.setCanDrawOverlays(words[1].equals("on"));
          break;
        case "tap":
          dart.windowView(words[1]).performClick();
          break;
        case "show":
          View view = dart.windowView(words[1]);
          System.out.println("  " + (view == null ? "no such view shown" : (view.getVisibility() == View.VISIBLE ? "visible" : "hidden")
              + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")));
          break;
        case "turn":
          RuntimeEnvironment.setQualifiers(words[1]);
          // The sleep outlasts CheckScreenSizeUtil's one-second timer, and the check it posts then
          // runs when the looper is drained below.
          Thread.sleep(1500);
          break;
        case "copy":
          Files.copy(Paths.get(words[1]), Paths.get(words[2]), StandardCopyOption.REPLACE_EXISTING);
          break;
        case "install":
          PackageInfo info = new PackageInfo();
          info.packageName = words[1];
          // Registers a package with that version code in Robolectric's package manager, so checks
          // for installed apps see it.
          info.setLongVersionCode(Long.parseLong(words[2]));
          shadowOf(dart.activity.getPackageManager()).installPackage(info);
          break;
        case "broadcast":
          Intent broadcast = withExtras(new Intent(words[1]), json);
          // A broadcast without its own sessionId reuses the one last seen on a started activity.
          if (lastSessionId != null && !broadcast.hasExtra("sessionId")) {
            broadcast.putExtra("sessionId", lastSessionId);
          }
          dart.activity.sendBroadcast(broadcast);
          break;
        case "start":
          Intent intent = withExtras(new Intent().setClassName(dart.activity, words[1]), json);
          Class<?> activityClass = Class.forName(words[1]);
          // Builds and sets up the named activity with that intent, then reports whether it
          // finished itself at once.
          System.out.println("  finished: " + Robolectric.buildActivity(activityClass.asSubclass(android.app.Activity.class), intent).setup().get().isFinishing());
          break;
        case "gif":
          // The line is rejoined and split on every space, so a[1] to a[7] are the source path,
          // mark path, the two sizes, scale, frame limit and an optional extension.
          String[] a = String.join(" ", words).split(" ");
          System.out.println("  " + GifSynthesizer.INSTANCE.addText(dart.activity, a[1], a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]),
              Double.parseDouble(a[5]), Integer.parseInt(a[6]), a.length > 7 ? a[7] : null));
          break;
        default:
          // Any other first word is a channel name, followed by the method and an optional JSON
          // argument.
          System.out.println("  reply: " + dart.call(words[0], words[1], json));
      }
      // Runs everything the line posted to the main thread before the results are read.
      shadowOf(Looper.getMainLooper()).idle();
      for (String message : dart.received) {
        System.out.println("  to Dart: " + message);
      }
      dart.received.clear();
      LinkedList<Intent> started = new LinkedList<>();
      // Robolectric hands back the newest start first, so addFirst restores the order in which
      // they were started.
      for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
        started.addFirst(next);
      }
      for (Intent intent : started) {
        System.out.println("  started: " + intent + " " + intent.getExtras());
        lastSessionId = intent.hasExtra("sessionId") ? intent.getStringExtra("sessionId") : lastSessionId;
      }
      // Compared by identity, so each alert is printed once, when it first appears.
      if (ShadowAlertDialog.getLatestAlertDialog() != lastAlert) {
        lastAlert = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  alert: " + shadowOf(lastAlert).getMessage());
      }
    }
  }

  /** JSON as Flutter's codec hands it over: objects as HashMap, arrays as ArrayList, whole numbers as Integer. */
  static Object fromJson(Object value) throws Exception {
    // Recurses into nested values. JSONObject.NULL becomes a real null, and other numbers keep the
    // boxed type JSONTokener gave them.
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      HashMap<String, Object> map = new HashMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, fromJson(object.get(key)));
      }
      return map;
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      ArrayList<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.get(i)));
      }
      return list;
    }
    return value == JSONObject.NULL ? null : value;
  }

  /** The intent with the JSON object's entries as extras: whole numbers as int, the rest as strings. */
  static Intent withExtras(Intent intent, Object extras) {
    if (extras != null) {
      for (Map.Entry<?, ?> extra : ((Map<?, ?>) extras).entrySet()) {
        if (extra.getValue() instanceof Integer) {
          // Integers become int extras so getIntExtra finds them. Anything else, such as a
          // boolean, a double or a nested map, goes in as its String.valueOf text, so true arrives
          // as "true".
          intent.putExtra((String) extra.getKey(), (int) extra.getValue());
        } else {
          intent.putExtra((String) extra.getKey(), String.valueOf(extra.getValue()));
        }
      }
    }
    return intent;
  }
}
