// Stand-in for Flutter's DartExecutor (the Flutter engine is a host program that is not rebuilt here):
// no Dart code runs; it holds the messenger through which the Dart side (the host) talks to the plugins.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Not itself a BinaryMessenger in this stub, unlike Flutter's DartExecutor.
 */
public class DartExecutor {
  private final BinaryMessenger binaryMessenger = new BinaryMessenger();

  public BinaryMessenger getBinaryMessenger() {
    return binaryMessenger;
  }
}
