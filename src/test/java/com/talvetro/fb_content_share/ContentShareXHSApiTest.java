/*
 * Robolectric tests of the Xiaohongshu calls on the same channel, reusing SHARE and the install,
 * file and started helpers of ContentShareKSApiTest. publish builds the argument map from
 * alternating keys and values. Each note the plugin sends is read back as the started Intent, with
 * extras such as images, video, cover, title and content. answer replies to a note with an
 * XhsShareSdk.ACTION_SHARE_RESULT broadcast carrying the note's sessionId, and idles the main
 * looper so the result is in dart.received before the check.
 */
package com.talvetro.fb_content_share;

import static com.talvetro.fb_content_share.ContentShareKSApiTest.SHARE;
import static com.talvetro.fb_content_share.ContentShareKSApiTest.file;
import static com.talvetro.fb_content_share.ContentShareKSApiTest.install;
import static com.talvetro.fb_content_share.ContentShareKSApiTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talvetro.buff.DartHost;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentShareXHSApiTest {
  private final DartHost dart = new DartHost();

  /**
   * Entries alternate key and value, so publish("mediaType", 0, "title", "T") gives {mediaType=0,
   * title=T}, and an odd count throws ArrayIndexOutOfBoundsException. Lists are copied into
   * ArrayLists; other values go in as given.
   */
  private String publish(Object... entries) {
    HashMap<String, Object> args = new HashMap<>();
    for (int i = 0; i < entries.length; i += 2) {
      args.put((String) entries[i], entries[i + 1] instanceof List ? new ArrayList<>((List<?>) entries[i + 1]) : entries[i + 1]);
    }
    return dart.call(SHARE, "publishContentToXHS", args);
  }

  /**
   * Without errorCode only the sessionId travels, which reaches Dart as true; with one, errorCode
   * and the errorMessage "failed" are added, which reaches Dart as false (see
   * theAppsAnswerReachesDartOnce).
   */
  private void answer(Intent note, Integer errorCode) {
    Intent answer = new Intent(XhsShareSdk.ACTION_SHARE_RESULT).putExtra("sessionId", note.getStringExtra("sessionId"));
    if (errorCode != null) {
      answer.putExtra("errorCode", errorCode).putExtra("errorMessage", "failed");
    }
    dart.activity.sendBroadcast(answer);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void registerAndInstalled() {
    // isXHSInstalled looks for XhsShareSdkTools.PACKAGE_NAME at any version: version code 1 is
    // enough.
    assertEquals("success false", dart.call(SHARE, "isXHSInstalled", null));
    install(dart, XhsShareSdkTools.PACKAGE_NAME, 1);
    assertEquals("success true", dart.call(SHARE, "isXHSInstalled", null));
    // registerXHS wants appKey as a String: a missing key and the integer 5 both give the same
    // arguments error.
    assertEquals("success true", dart.call(SHARE, "registerXHS", new HashMap<>(java.util.Map.of("appKey", "key"))));
    assertEquals("error xhs registerXHS arguments error or context null", dart.call(SHARE, "registerXHS", new HashMap<>()));
    assertEquals("error xhs registerXHS arguments error or context null", dart.call(SHARE, "registerXHS", new HashMap<>(java.util.Map.of("appKey", 5))));
  }

  @Test
  public void notesNeedTheAppInARecentVersion() {
    // These calls carry no media at all, yet fail on the app being missing and then one version
    // below MIN_SHARE_NOTE_VERSION, so the app is checked before the note's content.
    assertEquals("error xhs publishContentToXHS 小红书未安装", publish("mediaType", 0));
    install(dart, XhsShareSdkTools.PACKAGE_NAME, XhsShareSdkTools.MIN_SHARE_NOTE_VERSION - 1);
    assertEquals("error xhs publishContentToXHS 小红书版本号不满足要求", publish("mediaType", 0));
  }

  @Test
  public void imageAndVideoNotes() throws Exception {
    install(dart, XhsShareSdkTools.PACKAGE_NAME, XhsShareSdkTools.MIN_SHARE_NOTE_VERSION);
    String picture = file(dart, "a.png");
    String video = file(dart, "v.mp4");
    // Existing local images come first, then URLs: "/nowhere.png" is dropped as a missing file and
    // the ftp URL is dropped too, leaving [picture, https URL]. Local files go out as plain paths,
    // not as content URIs as for Kuaishou, and desc arrives as the "content" extra.
    assertEquals("success true", publish("mediaType", 0, "imageAssets", List.of(picture, "/nowhere.png"),
        "imageUrls", List.of("https://x.org/b.jpg", "ftp://x.org/c.jpg"), "title", "T", "desc", "D"));
    Intent note = started();
    assertEquals("com.xingin.xhs", note.getPackage());
    assertEquals(List.of(picture, "https://x.org/b.jpg"), note.getStringArrayListExtra("images"));
    assertEquals("T", note.getStringExtra("title"));
    assertEquals("D", note.getStringExtra("content"));
    // A scheme-less path given as a URL is not kept, so no image is left and the note is refused.
    assertEquals("error xhs publishContentToXHS 图文笔记中图片资源为空", publish("mediaType", 0, "imageUrls", List.of("/nowhere.png")));

    // An existing videoAsset wins over videoUrl and goes out as its path; videoCoverUrl becomes
    // "cover".
    assertEquals("success true", publish("mediaType", 1, "videoAsset", video, "videoUrl", "https://x.org/v.mp4", "videoCoverUrl", "https://x.org/c.jpg"));
    note = started();
    assertEquals(video, note.getStringExtra("video"));
    assertEquals("https://x.org/c.jpg", note.getStringExtra("cover"));
    // A videoAsset that doesn't exist falls back to videoUrl.
    assertEquals("success true", publish("mediaType", 1, "videoAsset", "/nowhere.mp4", "videoUrl", "https://x.org/v.mp4"));
    assertEquals("https://x.org/v.mp4", started().getStringExtra("video"));
    // With neither video source the video note is refused, and mediaType 2 is refused even with a
    // valid image URL.
    assertEquals("error xhs publishContentToXHS 视频笔记中视频资源为空", publish("mediaType", 1));
    assertEquals("error xhs publishContentToXHS 不支持的笔记类型", publish("mediaType", 2, "imageUrls", List.of("https://x.org/b.jpg")));
  }

  @Test
  public void theAppsAnswerReachesDartOnce() {
    install(dart, XhsShareSdkTools.PACKAGE_NAME, XhsShareSdkTools.MIN_SHARE_NOTE_VERSION);
    publish("mediaType", 0, "imageUrls", List.of("https://x.org/b.jpg"));
    Intent note = started();
    // The same note answered twice reaches Dart only once, as true when no errorCode is given; a
    // later note answered with -20 gives false.
    answer(note, null);
    answer(note, null);
    assertEquals(List.of(SHARE + " xhsPublishResult true"), dart.received);
    publish("mediaType", 0, "imageUrls", List.of("https://x.org/b.jpg"));
    answer(started(), -20);
    assertEquals(List.of(SHARE + " xhsPublishResult true", SHARE + " xhsPublishResult false"), dart.received);
  }
}
