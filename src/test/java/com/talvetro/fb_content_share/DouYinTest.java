/*
 * Robolectric tests of how Douyin's answers reach Dart on the shared channel. answer builds
 * DouYinEntryActivity through setup with an Intent that may carry douyin_resp_type and
 * douyin_sub_error_code, which DouYinOpenApi.handleIntent reads. It returns whether the activity
 * is finishing afterwards. The second test sends plain broadcasts and idles the main looper before
 * reading dart.received.
 */
package com.talvetro.fb_content_share;

import static com.talvetro.fb_content_share.ContentShareKSApiTest.SHARE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talvetro.buff.DartHost;
import com.talvetro.fb_content_share.api.DouYinEntryActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DouYinTest {
  private final DartHost dart = new DartHost();

  /** Douyin starts the entry activity with its answer; whether the activity finished. */
  private boolean answer(String type, int subErrorCode) {
    Intent intent = new Intent(dart.activity, DouYinEntryActivity.class);
    if (type != null) {
      intent.putExtra("douyin_resp_type", type).putExtra("douyin_sub_error_code", subErrorCode);
    }
    return Robolectric.buildActivity(DouYinEntryActivity.class, intent).setup().get().isFinishing();
  }

  @Test
  public void shareAnswersReachDart() {
    // Every answer finishes the activity, including one with no type, which handleIntent hands to
    // onErrorIntent; of the four answers, only three reach Dart.
    assertTrue(answer("share", 20000));
    assertTrue(answer("share", 20013));
    assertTrue(answer("auth", 20000));
    assertTrue(answer(null, 0));
    assertEquals(List.of(SHARE + " dyPublishResult true", SHARE + " dyPublishResult false", SHARE + " dyPublishResult false"), dart.received);
  }

  @Test
  public void stayInBroadcastReachesDart() {
    // Only the broadcast with the stay.in.dy action reaches Dart, as true; the other action is
    // ignored.
    dart.activity.sendBroadcast(new Intent("com.aweme.opensdk.action.stay.in.dy"));
    dart.activity.sendBroadcast(new Intent("com.aweme.opensdk.action.other"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(SHARE + " dyPublishResult true"), dart.received);
  }
}
