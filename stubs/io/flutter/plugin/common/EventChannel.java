// Stand-in for Flutter's EventChannel (the Flutter engine is a host program that is not rebuilt here).
package io.flutter.plugin.common;

public class EventChannel {
  /**
   * Only success in this stub; Flutter's sink also has error and endOfStream.
   */
  public interface EventSink {
    void success(Object event);
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    messenger.streamHandlers.put(name, handler);
  }
}
