/*
 * Starts the Flutter UI and registers the app's native plugins with its engine. It also reports
 * each pause and resume of this screen to the Dart side through ZeinAndroidUtilPlugin's static
 * hook.
 */
package com.talvetro.buff;

import com.talvetro.buff.live.PipPlugin;
import com.talvetro.buff.live.ZeinAndroidUtilPlugin;
import com.talvetro.fb_content_share.FbContentSharePlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's start: adds the app's plugins to the Flutter engine and reports pause and resume.
 */
public class MainActivity extends FlutterActivity {
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new ZeinAndroidUtilPlugin(this));
    flutterEngine.getPlugins().add(new PipPlugin(this, flutterEngine));
    flutterEngine.getPlugins().add(new FbContentSharePlugin(this));
  }

  @Override
  protected void onPause() {
    super.onPause();
    // This runs after super, so the report follows the real pause. MainActivityTest sees it arrive
    // as mainActivityStateChange onPause, and isOutsideApp then answers true.
    ZeinAndroidUtilPlugin.onMainActivityStateChange("onPause");
  }

  @Override
  protected void onResume() {
    super.onResume();
    ZeinAndroidUtilPlugin.onMainActivityStateChange("onResume");
  }
}
