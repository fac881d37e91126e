package com.talvetro.buff;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: runs MainActivity and plays the hosts' part from a calls file, a line each
 * (see README). Run with -Dtest=AppExample -Dcalls=FILE; plain "mvn test" does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
  @Test
  public void main() throws Exception {
    DartHost dart = new DartHost();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      String[] words = line.trim().split(" ", 3);
      switch (words[0]) {
        case "pause":
          dart.controller.pause();
          break;
        case "resume":
          dart.controller.resume();
          break;
        default:
          Object arguments = words.length > 2 ? fromJson(new JSONTokener(words[2]).nextValue()) : null;
          System.out.println("  reply: " + dart.call(words[0], words[1], arguments));
      }
      shadowOf(Looper.getMainLooper()).idle();
      for (String message : dart.received) {
        System.out.println("  to Dart: " + message);
      }
      dart.received.clear();
      Intent started;
      while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
        System.out.println("  started: " + started + (started.getExtras() == null ? "" : " " + started.getExtras().keySet() + " " + started.getExtras()));
      }
    }
  }

  /** JSON as Flutter's codec hands it over: objects as HashMap, arrays as ArrayList, whole numbers as Integer. */
  static Object fromJson(Object value) throws Exception {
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
}
