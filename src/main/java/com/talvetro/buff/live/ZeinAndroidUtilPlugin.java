/*
 * Reports to Dart whether the host app's main activity is in the background. The activity calls
 * the static onMainActivityStateChange, which forwards the state string on the static channel and
 * records a flag that the isOutsideApp method call returns.
 */
package com.talvetro.buff.live;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ZeinAndroidUtilPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  public static MethodChannel channel;
  public static String CHANNEL = "zein_android_util_plugin";
  private Context context;

  private Activity activity;

  /**
   * True only after the most recent state was exactly "onPause"; any other state string resets it
   * to false.
   */
  public static boolean isOutsideAppValue = false;

  private MethodChannel.Result _result;

  public ZeinAndroidUtilPlugin(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    Log.d(CHANNEL, "onAttachedToEngine");
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);

    context = flutterPluginBinding.getApplicationContext();
    channel.setMethodCallHandler(this);
  }


  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    Log.d(CHANNEL, "onDetachedFromEngine");
    channel.setMethodCallHandler(null);
    channel = null;
  }

  /**
   * Needs the plugin attached, since it calls the static channel before updating the flag.
   */
  public static void onMainActivityStateChange(String state) {
    channel.invokeMethod("mainActivityStateChange", state);
    isOutsideAppValue = state.equals("onPause");
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    Log.d(CHANNEL, "onMethodCall:::" + call.method);

    this._result = result;
    switch (call.method) {
      case "isOutsideApp":
        result.success(isOutsideAppValue);
        break;
      default:
        result.notImplemented();
    }
  }
}
