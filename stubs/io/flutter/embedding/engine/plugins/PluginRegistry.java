// Stand-in for Flutter's PluginRegistry (the Flutter engine is a host program that is not rebuilt here).
package io.flutter.embedding.engine.plugins;

/**
 * Flutter's registry can also check for, get and remove plugins.
 */
public interface PluginRegistry {
  /** Attaches the plugin to the engine. */
  void add(FlutterPlugin plugin);
}
