// Stand-in for Flutter's BinaryMessenger (the Flutter engine is a host program that is not rebuilt here).
// It joins the plugins' channels and the Dart side by channel name, with no codec in between.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class in this stub; Flutter's BinaryMessenger is an interface that sends ByteBuffer messages
 * with no notion of methods.
 */
public class BinaryMessenger {
  /** The Dart side: gets each method call that Android sends, and each event (method "event"). */
  public interface DartSide {
    void receive(String channel, String method, Object arguments);
  }

  public DartSide dartSide;
  final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
  final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

  /** The Dart side calls a method on a channel; the reply comes through result. */
  public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(new MethodCall(method, arguments), result);
    }
  }

  /** The Dart side listens to an event channel. */
  public void listenFromDart(String channel, Object arguments) {
    streamHandlers.get(channel).onListen(arguments, event -> sendToDart(channel, "event", event));
  }

  void sendToDart(String channel, String method, Object arguments) {
    if (dartSide != null) {
      dartSide.receive(channel, method, arguments);
    }
  }
}
