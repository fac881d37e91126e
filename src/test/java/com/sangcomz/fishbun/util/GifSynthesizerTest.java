/*
 * Runs GifSynthesizer.addText under Robolectric on fixture pictures, always onto a 100 by 100
 * canvas with mark.png. The tests check the reply map, the pixels written and the format chosen by
 * the extension argument. They also check how a GIF is thinned to a frame limit and retimed, and
 * that missing or unreadable inputs give null.
 */
package com.sangcomz.fishbun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.talvetro.buff.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifSynthesizerTest {
  private static final String DIR = new File("src/test/resources/watermark").getAbsolutePath() + "/";
  private static final int RED = 0xFFFF0000;
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  private Map<String, Object> addText(String picture, double gifScale, int maxFrames, String ext) {
    return GifSynthesizer.INSTANCE.addText(activity, DIR + picture, DIR + "mark.png", 100, 100, gifScale, maxFrames, ext);
  }

  /** The pictures' blue (#2040C0), give or take the filtering. */
  private static boolean isBlue(int colour) {
    return Color.alpha(colour) == 255 && Color.blue(colour) > 0xB0 && Color.red(colour) < 0x40;
  }

  @Test
  public void pictureIsFittedAndCentredUnderTheMark() throws Exception {
    Map<String, Object> result = addText("photo.png", 0.8, 10, ".PNG");
    // The output lands in the cache folder under the MD5 of the full source path, as DIR builds
    // it.
    String path = activity.getCacheDir() + "/multi_image_pick/thumb/" + com.talvetro.fanbook.common.utils.Util.INSTANCE.md5(DIR + "photo.png") + ".png";
    assertEquals(Map.of("width", 100, "height", 100, "filePath", path, "fileType", "image/png"), result);
    // 80x40 at 0.8 of a 100x100 canvas: 80x40 at (10, 30), the mark's 20x20 in the middle.
    Bitmap out = BitmapFactory.decodeFile(path);
    assertEquals(100, out.getWidth());
    // The 80x40 picture spans x 10 to 89 and y 30 to 69, and the mark spans x and y 40 to 59. So
    // (5, 50), left of the picture, and (50, 25), above it, are transparent. (15, 35) is picture
    // and (50, 50) is mark.
    assertEquals(0, out.getPixel(5, 50));
    assertTrue(isBlue(out.getPixel(15, 35)));
    assertEquals(RED, out.getPixel(50, 50));
    assertEquals(0, out.getPixel(50, 25));
    assertEquals("image/png", addText("photo.png", 0.8, 10, null).get("fileType"));
    // A missing source gives null rather than throwing.
    assertNull(addText("missing.png", 0.8, 10, null));
    // A jpg or a webp is written in that format.
    byte[] jpg = Files.readAllBytes(Path.of((String) addText("photo.png", 0.8, 10, ".JPG").get("filePath")));
    // Byte 0 fills the low eight bits and byte 1 the high eight, so this holds for a file opening
    // FF D8, the JPEG start marker.
    assertEquals(0xD8FF, (jpg[0] & 0xFF) | (jpg[1] & 0xFF) << 8);
    byte[] webp = Files.readAllBytes(Path.of((String) addText("photo.png", 0.8, 10, "webp").get("filePath")));
    // WebP files are RIFF containers with WEBP at bytes 8 to 11; the extension works without its
    // dot.
    assertEquals("WEBP", new String(webp, 8, 4, StandardCharsets.US_ASCII));
  }

  @Test
  public void sourceThatFitsTheCanvasAtTheClampedScaleIsNotScaled() {
    // 50 / clamp(0.2) = 100: drawn as it is, 50x50 at (25, 25).
    Bitmap kept = BitmapFactory.decodeFile((String) addText("square50.png", 0.2, 10, null).get("filePath"));
    // (30, 30) lies inside 25 to 74, the unscaled square.
    assertTrue(isBlue(kept.getPixel(30, 30)));
    // 40 / 0.5 = 80: scaled to 0.2 of the canvas, 20x20 at (40, 40).
    Bitmap scaled = BitmapFactory.decodeFile((String) addText("square40.png", 0.2, 10, null).get("filePath"));
    // (30, 30) lies outside 40 to 59, so nothing was drawn there.
    assertEquals(0, scaled.getPixel(30, 30));
  }

  @Test
  public void gifFramesAreSteppedAndMarked() throws Exception {
    Map<String, Object> result = addText("anim.gif", 0.8, 3, null);
    assertEquals("image/gif", result.get("fileType"));
    ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
    reader.setInput(ImageIO.createImageInputStream(new File((String) result.get("filePath"))));
    // 5 frames of 200 ms cut to 3 (frames 0, 1 and 3) at 5 * 200 / 3 = 333 ms each.
    assertEquals(3, reader.getNumImages(true));
    int[] colours = {0x00A000, 0x0000A0, 0xA0A000};
    for (int i = 0; i < 3; i++) {
      java.awt.image.BufferedImage frame = reader.read(i);
      assertEquals(100, frame.getWidth());
      // Alpha is masked off to compare RGB alone: (20, 20) shows the kept source frame's colour
      // and (50, 50) shows the red mark.
      assertEquals(colours[i], frame.getRGB(20, 20) & 0xFFFFFF);
      assertEquals(0xFF0000, frame.getRGB(50, 50) & 0xFFFFFF);
      IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
      // GIF delays count hundredths of a second, so 333 ms is stored as 33.
      assertEquals("33", ((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
    }
    // A missing GIF and a missing mark both give null.
    assertNull(addText("missing.gif", 0.8, 3, null));
    assertNull(GifSynthesizer.INSTANCE.addText(activity, DIR + "anim.gif", DIR + "missing.png", 100, 100, 0.8, 3, null));
    // A GIF with no frames, and one whose frame has no colour table, give null too.
    byte[] noColours = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
    for (byte[] gif : new byte[][] {"not a gif".getBytes(StandardCharsets.US_ASCII), noColours}) {
      File file = new File(activity.getCacheDir(), "bad.gif");
      Files.write(file.toPath(), gif);
      assertNull(GifSynthesizer.INSTANCE.addText(activity, file.getPath(), DIR + "mark.png", 100, 100, 0.8, 3, null));
    }
  }
}
