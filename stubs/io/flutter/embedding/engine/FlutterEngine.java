// Stand-in for Flutter's FlutterEngine (the Flutter engine is a host program that is not rebuilt here):
// it runs no Dart VM and renders nothing; it attaches the plugins added to it to its messenger.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final Context applicationContext;

  public FlutterEngine(Context context) {
    applicationContext = context.getApplicationContext();
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public PluginRegistry getPlugins() {
    // Unlike Flutter's registry, this one keeps no plugins: every add attaches, duplicates too,
    // and nothing is detached later.
    return plugin -> plugin.onAttachedToEngine(
        new FlutterPlugin.FlutterPluginBinding(applicationContext, dartExecutor.getBinaryMessenger()));
  }
}
