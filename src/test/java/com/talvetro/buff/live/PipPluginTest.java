/*
 * Drives PipPlugin's channel through DartHost the way the Dart side does. The tests open the
 * floating window with and without overlay permission and feed it counts and chat messages. They
 * also tap, drag and expand it and turn the screen. After each test, closePip takes the window
 * down again.
 */
package com.talvetro.buff.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.buff.DartHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PipPluginTest {
  private static final String PIP = "channel_pip_plugin";
  private final DartHost dart = new DartHost();

  private DartHost openPip() {
    ShadowSettings.setCanDrawOverlays(true);
    // openPip replies with the string "success", which DartHost prints after its own success
    // prefix.
    assertEquals("success success", dart.call(PIP, "openPip", null));
    return dart;
  }

  private boolean shown(String idName) {
    return dart.windowView(idName).getVisibility() == View.VISIBLE;
  }

  private static HashMap<String, Object> map(Object... entries) {
    HashMap<String, Object> map = new HashMap<>();
    for (int i = 0; i < entries.length; i += 2) {
      map.put((String) entries[i], entries[i + 1]);
    }
    return map;
  }

  @After
  public void closePip() {
    dart.call(PIP, "closePip", null);
  }

  @Test
  public void openPipShowsOneWindow() {
    openPip();
    assertEquals("success true", dart.call(PIP, "isShowPip", null));
    openPip();
    // A second openPip must not add a second window holding float_bg.
    assertEquals(1, WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v.findViewById(com.talvetro.buff.R.id.float_bg) != null).count());
    // With permission granted nothing is started, unlike the settings screen in the next test.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  @Test
  public void openPipWithoutPermissionOpensItsScreen() {
    ShadowSettings.setCanDrawOverlays(false);
    // Without permission, openPip still replies success, but no window appears and the screen from
    // DeviceUtil.jumpToSetting is started.
    assertEquals("success success", dart.call(PIP, "openPip", null));
    assertEquals("success false", dart.call(PIP, "isShowPip", null));
    Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
    assertEquals("package:com.talvetro.buff", settings.getDataString());
  }

  @Test
  public void countsAndMessagesWaitForAWindow() {
    Map<String, Object> counts = map("onlineCountCalcNum", "12", "likeCountCalcNum", "34");
    // With no window yet, the count and message calls reply null instead of success.
    assertEquals("success null", dart.call(PIP, "setLikeAndOnlineCount", counts));
    assertEquals("success null", dart.call(PIP, "setMsg", map("name", "a", "content", "b", "chatList", List.of())));
    openPip();
    assertEquals("success success", dart.call(PIP, "setLikeAndOnlineCount", counts));
    assertEquals("12", ((TextView) dart.windowView("id_online_num")).getText().toString());
    assertEquals("34", ((TextView) dart.windowView("id_like_mum")).getText().toString());
  }

  @Test
  public void setMsgShowsTheMessageAndReplacesTheList() {
    openPip();
    List<Object> chatList = List.of(map("name", "Ann", "content", "hi", "type", 0), map("name", "Sys", "content", "joined", "type", 1));
    assertEquals("success success", dart.call(PIP, "setMsg", map("name", "Ann", "content", "hi <img src=\"smile\">", "chatList", chatList)));
    CharSequence message = ((TextView) dart.windowView("txt_mag_content")).getText();
    // The message shows as name, space and content, with the img tag replaced by one
    // object-replacement character that carries an ImageSpan.
    assertEquals("Ann hi \uFFFC", message.toString());
    assertEquals(1, ((Spanned) message).getSpans(0, message.length(), ImageSpan.class).length);
    // A non-empty chat list hides the empty-list tip.
    assertFalse(shown("no_chat_data_tip"));
    ListView list = (ListView) dart.windowView("chat_list_view");
    assertEquals(2, list.getCount());
    View first = list.getAdapter().getView(0, null, list);
    // Type 0 names end in the full-width mark that PipUtil.isAddMark allows; the type 1 name below
    // gets a space instead.
    assertEquals("Ann：", ((TextView) first.findViewById(com.talvetro.buff.R.id.chat_item_name)).getText().toString());
    assertEquals("hi", ((TextView) first.findViewById(com.talvetro.buff.R.id.chat_item_content)).getText().toString());
    assertEquals("Sys ", ((TextView) list.getAdapter().getView(1, null, list).findViewById(com.talvetro.buff.R.id.chat_item_name)).getText().toString());
    List<Object> longList = new java.util.ArrayList<>();
    for (int i = 0; i < 30; i++) {
      longList.add(map("name", "U" + i, "content", "c", "type", 0));
    }
    dart.call(PIP, "setMsg", map("name", "Bo", "content", "yo", "chatList", longList));
    // The count is 30, not 32, because setMsg replaces the list rather than appending to it.
    assertEquals(30, list.getCount());
    dart.windowView("id_expanded").performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Expanding scrolls to the end: the last of the 30 rows, index 29, is visible and the first no
    // longer is.
    assertEquals(29, list.getLastVisiblePosition());
    assertTrue(list.getFirstVisiblePosition() > 0);
  }

  @Test
  public void tapsOnTheWindow() {
    openPip();
    // Events reach received only once the Dart side listens on the stream.
    dart.messenger().listenFromDart(PipPlugin.STREAM, null);
    dart.windowView("to_app").performClick();
    // FloatPlugin.status is empty, so the event is just "click;".
    assertEquals(List.of(PipPlugin.STREAM + " event click;"), dart.received);
    // Robolectric returns the newest start first; that one is skipped, and the one before it is
    // the launcher intent that FloatUtil.jumpToApp builds.
    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_MAIN, launch.getAction());
    assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    dart.windowView("more_icon").performClick();
    // more_icon toggles ic_right_content: the first tap hides it and the second shows it again.
    assertFalse(shown("ic_right_content"));
    dart.windowView("more_icon").performClick();
    assertTrue(shown("ic_right_content"));

    ImageView arrow = (ImageView) dart.windowView("id_expanded");
    // The arrow's look is compared through one corner pixel of its bitmap, which differs between
    // collapsed and expanded.
    int collapsedArrow = ((BitmapDrawable) arrow.getDrawable()).getBitmap().getPixel(0, 0);
    arrow.performClick();
    // Once expanded, the chat list and center_content2 show in place of center_content1.
    assertTrue(shown("chat_list_container") && shown("center_content2"));
    assertFalse(shown("center_content1"));
    assertNotEquals(collapsedArrow, ((BitmapDrawable) arrow.getDrawable()).getBitmap().getPixel(0, 0));
    arrow.performClick();
    assertFalse(shown("chat_list_container") || shown("center_content2"));
    assertTrue(shown("center_content1"));
    assertEquals(collapsedArrow, ((BitmapDrawable) arrow.getDrawable()).getBitmap().getPixel(0, 0));
  }

  @Test
  public void touchOnTheChatListStopsDraggingTillTheFingerLifts() {
    openPip();
    View list = dart.windowView("chat_list_view");
    View window = list.getRootView();
    // A press on the chat list stops the window following the finger: a 200-pixel move leaves y at
    // its starting 50.
    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 200, 0));
    assertEquals(50, ((WindowManager.LayoutParams) window.getLayoutParams()).y);
    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 200, 0));
    // Once the finger lifts from the list, the same move drags the window: 50 + (200 - 0) = 250.
    assertEquals(250, ((WindowManager.LayoutParams) window.getLayoutParams()).y);
  }

  @Test
  public void screenTurnRaisesAnAlertAndClosePipTakesAllDown() throws Exception {
    openPip();
    // Switching to landscape changes the display size that CheckScreenSizeUtil polls.
    RuntimeEnvironment.setQualifiers("+land");
    // Sleeping 1.5 s lets the one-second timer fire on its own thread, and idle then runs the
    // check it posted.
    Thread.sleep(1500);
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("屏幕尺寸已变化", shadowOf(alert).getMessage().toString());
    assertEquals("success success", dart.call(PIP, "closePip", null));
    // closePip dismisses the size alert as well as the window.
    assertFalse(alert.isShowing());
    assertEquals("success false", dart.call(PIP, "isShowPip", null));
    assertNull(dart.windowView("float_bg"));
    // An unknown method answers notImplemented.
    assertEquals("notImplemented", dart.call(PIP, "resizePip", null));
  }
}
