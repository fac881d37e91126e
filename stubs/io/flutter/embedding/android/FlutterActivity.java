// Stand-in for Flutter's FlutterActivity (the Flutter engine is a host program that is not rebuilt here):
// an Activity that makes its FlutterEngine in onCreate and hands it to configureFlutterEngine; it shows no Flutter UI.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    configureFlutterEngine(flutterEngine);
  }

  /**
   * Empty in this stub; Flutter's default registers the app's generated plugins on the engine.
   */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
