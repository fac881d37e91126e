/*
 * Robolectric tests of the Kuaishou calls on the fb_content_share channel, made through
 * DartHost.call, whose results come back as strings such as "success true". install puts a package
 * with a chosen version code into the shadow PackageManager, and file writes a file into the
 * activity's cache folder. publish always calls registerKS before publishContentToKS. Each share
 * request is read back with started as the Intent that KwaiOpenAPI.sendReq starts, and answer
 * plays the app's reply as an ACTION_RESPONSE broadcast. The XHS and Douyin tests import SHARE,
 * install, file and started from here.
 */
package com.talvetro.fb_content_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.talvetro.buff.DartHost;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentShareKSApiTest {
  /**
   * The channel name, which also heads each entry of dart.received, as in "fb_content_share
   * ksPublishResult true".
   */
  static final String SHARE = "fb_content_share";
  /**
   * JUnit builds a new test instance for each test method, so every test gets its own DartHost and
   * nothing in dart carries over between tests.
   */
  private final DartHost dart = new DartHost();

  /** FileProvider keeps each authority's folders for the process; every test has its own data folder. */
  @Before
  public void forgetFileProviderFolders() throws Exception {
    // sCache is a private static field, so it is read reflectively with null as the target; if the
    // name differs, getDeclaredField throws NoSuchFieldException and every test fails before it
    // runs.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  /**
   * Installing the same package name again replaces its version code; publishChoosesTheShareType
   * relies on this to move com.smile.gifmaker across MIN_MULTI_PICTURE_VERSION.
   */
  static void install(DartHost dart, String packageName, long versionCode) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.setLongVersionCode(versionCode);
    shadowOf(dart.activity.getPackageManager()).installPackage(info);
  }

  /**
   * The single byte only makes the file exist, because a path that doesn't exist is refused (see
   * badArgumentsAreRefused); the returned absolute path lies under the cache folder that the
   * asserted content URIs map to "cache".
   */
  static String file(DartHost dart, String name) throws Exception {
    File file = new File(dart.activity.getCacheDir(), name);
    Files.write(file.toPath(), new byte[] {1});
    return file.getPath();
  }

  /**
   * Removes and returns the next recorded activity start, or null where none is left; each
   * successful publish is read exactly once, so a later check sees its own Intent.
   */
  static Intent started() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /**
   * registerKS runs before every publish because an accepted answer from the app ends the
   * registration: after one, publishContentToKS reports the register failure until registerKS is
   * called again (see theAppsAnswerReachesDart).
   */
  private String publish(List<String> assets, List<Integer> types, String cover) {
    dart.call(SHARE, "registerKS", null);
    // A mutable HashMap because Map.of can't take the later put; without a cover the coverAsset
    // key is absent rather than null.
    Map<String, Object> args = new HashMap<>(Map.of("assets", new ArrayList<>(assets), "assetTypes", new ArrayList<>(types)));
    if (cover != null) {
      args.put("coverAsset", cover);
    }
    return dart.call(SHARE, "publishContentToKS", args);
  }

  /** The Kuaishou app answers the request. */
  private void answer(Intent request, int errorCode) {
    // The session id is copied from the request so that KwaiOpenAPI's receiver, which drops any
    // other session, hands the answer to its listeners.
    Intent answer = new Intent(KwaiOpenAPI.ACTION_RESPONSE).putExtra("sessionId", request.getStringExtra("sessionId")).putExtra("errorCode", errorCode);
    dart.activity.sendBroadcast(answer);
    // The broadcast is delivered on the main looper; idling it runs the receiver before the caller
    // checks dart.received.
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  @Test
  public void isKSInstalled() {
    // With no Kuaishou package the answer is false; installing com.kuaishou.nebula alone is enough
    // for true.
    assertEquals("success false", dart.call(SHARE, "isKSInstalled", null));
    install(dart, "com.kuaishou.nebula", 1);
    assertEquals("success true", dart.call(SHARE, "isKSInstalled", null));
    assertEquals("notImplemented", dart.call(SHARE, "shareToKS", null));
  }

  @Test
  public void publishChoosesTheShareType() throws Exception {
    // With no registerKS call yet and null arguments, the call fails with the register message.
    assertEquals("error ks publishContent register failed or context null", dart.call(SHARE, "publishContentToKS", null));
    // Version code MIN_MULTI_PICTURE_VERSION - 1 (10999 against 11000) still takes a single
    // picture or video, but not several pictures.
    install(dart, "com.smile.gifmaker", KwaiOpenAPI.MIN_MULTI_PICTURE_VERSION - 1);
    String picture = file(dart, "a.png");
    String video = file(dart, "v.mp4");

    assertEquals("success true", publish(List.of(picture), List.of(0), null));
    Intent intent = started();
    assertEquals("com.smile.gifmaker", intent.getPackage());
    assertEquals("SinglePicturePublish", intent.getStringExtra("transaction"));
    assertEquals(List.of("content://com.talvetro.buff.fileprovider/cache/a.png"), intent.getStringArrayListExtra("mediaAssets"));

    // One video with a cover gives SingleVideoPublish, and the cover path is turned into a content
    // URI the same way.
    assertEquals("success true", publish(List.of(video), List.of(1), picture));
    intent = started();
    assertEquals("SingleVideoPublish", intent.getStringExtra("transaction"));
    assertEquals("content://com.talvetro.buff.fileprovider/cache/a.png", intent.getStringExtra("cover"));

    // Two pictures at version 10999 are refused with the message that this Kuaishou version can't
    // edit several pictures.
    assertEquals("error ks publishContent 快手版本不支持多图编辑，请更新快手", publish(List.of(picture, picture), List.of(0, 0), null));
    // At exactly MIN_MULTI_PICTURE_VERSION the same two pictures go through as MultiPictureEdit.
    install(dart, "com.smile.gifmaker", KwaiOpenAPI.MIN_MULTI_PICTURE_VERSION);
    assertEquals("success true", publish(List.of(picture, picture), List.of(0, 0), null));
    assertEquals("MultiPictureEdit", started().getStringExtra("transaction"));

    // A picture mixed with a video gives MultiMediaClip; KwaiOpenAPI puts "cover" only for
    // SingleVideoPublish requests, so the cover given here doesn't reach the Intent.
    assertEquals("success true", publish(List.of(picture, video), List.of(0, 1), picture));
    intent = started();
    assertEquals("MultiMediaClip", intent.getStringExtra("transaction"));
    assertNull(intent.getStringExtra("cover"));
  }

  @Test
  public void badArgumentsAreRefused() throws Exception {
    String picture = file(dart, "a.png");
    // Asset and type lists of different lengths, or two empty lists, give the arguments error; no
    // Kuaishou app is installed in this test, so these refusals need none.
    assertEquals("error ks publishContent arguments error", publish(List.of(picture), List.of(0, 1), null));
    assertEquals("error ks publishContent arguments error", publish(List.of(), List.of(), null));
    // A path to a file that doesn't exist gives the message that the media can't be empty.
    assertEquals("error ks publishContent 媒体资源不能为空", publish(List.of("/nowhere/a.png"), List.of(0), null));
  }

  @Test
  public void theAppsAnswerReachesDart() throws Exception {
    install(dart, "com.kuaishou.nebula", 1);
    String picture = file(dart, "a.png");
    assertEquals("success true", publish(List.of(picture), List.of(0), null));
    Intent request = started();
    // Error code 1 sends nothing to Dart and leaves the registration in place, since the next
    // answer for the same session still gets through.
    answer(request, 1);
    assertEquals(List.of(), dart.received);
    // Code 100 reaches Dart as true and ends the registration, so a call with null arguments now
    // fails on registering.
    answer(request, 100);
    assertEquals(List.of(SHARE + " ksPublishResult true"), dart.received);
    assertEquals("error ks publishContent register failed or context null", dart.call(SHARE, "publishContentToKS", null));

    // publish registers again, and code -1 is passed on as false after the earlier true.
    publish(List.of(picture), List.of(0), null);
    answer(started(), -1);
    assertEquals(List.of(SHARE + " ksPublishResult true", SHARE + " ksPublishResult false"), dart.received);
  }
}
