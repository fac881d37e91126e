/*
 * Checks through DartHost that pausing and resuming MainActivity flips the util plugin's
 * isOutsideApp answer and sends exactly one state report each, and that an unknown method is not
 * implemented.
 */
package com.talvetro.buff;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static final String UTIL = "zein_android_util_plugin";

  @Test
  public void pauseAndResumeAreReportedAndAnswerIsOutsideApp() {
    DartHost dart = new DartHost();
    assertEquals("success false", dart.call(UTIL, "isOutsideApp", null));
    dart.controller.pause();
    assertEquals("success true", dart.call(UTIL, "isOutsideApp", null));
    dart.controller.resume();
    assertEquals("success false", dart.call(UTIL, "isOutsideApp", null));
    // DartHost cleared the start-up reports, so only these two remain.
    assertEquals(List.of(UTIL + " mainActivityStateChange onPause", UTIL + " mainActivityStateChange onResume"), dart.received);
    assertEquals("notImplemented", dart.call(UTIL, "isInsideApp", null));
  }
}
