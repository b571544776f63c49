/*
 * Builds small ARGB pictures pixel by pixel, runs one ImageEffects method on each, and checks
 * chosen pixels, rows or sizes against worked values. The image helper fills a BufferedImage from
 * a function of x and y and wraps it in an EditableImage. The at and row helpers read results back
 * through getImage, so each check sees whatever image the effect left installed.
 */
package app.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;

import org.junit.jupiter.api.Test;

/**
 * The rules the new ImageEffects methods rest on, tried on small pictures made here.
 */
class NewEffectsTest {
   /**
    * Opaque black and white as packed ARGB ints, the form getRGB returns.
    */
   static final int BLACK = 0xFF000000, WHITE = 0xFFFFFFFF;

   static EditableImage image(int width, int height, IntBinaryOperator argb) {
      BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      // A single index walks all pixels: i % width is the column and i / width the row, so width
      // 40 and i 41 give (1, 1).
      for(int i = 0; i < width * height; ++i) {
         b.setRGB(i % width, i / width, argb.applyAsInt(i % width, i / width));
      }
      EditableImage image = new EditableImage();
      image.setImage(b);
      return image;
   }

   static int at(EditableImage image, int x, int y) {
      return image.getImage().getRGB(x, y);
   }

   static int[] row(EditableImage image, int y) {
      // Reads one full scan line with scansize equal to width, so the array has exactly width
      // entries.
      return image.getImage().getRGB(0, y, image.getWidth(), 1, null, 0, image.getWidth());
   }

   static int grey(int v) {
      // Multiplying by 0x010101 copies v into red, green and blue, so grey(128) is 0xFF808080; v
      // above 255 would spill into the next channel.
      return 0xFF000000 | v * 0x010101;
   }

   @Test
   void thresholdIsBlackBelowAndWhiteFromIt() {
      // Levels 99 and 100 straddle the threshold, which pins down the side where a level equal to
      // it falls.
      EditableImage image = image(2, 1, (x, y) -> grey(99 + x));
      ImageEffects.applyThreshold(image, 100);
      assertEquals(BLACK, at(image, 0, 0));
      assertEquals(WHITE, at(image, 1, 0));
   }

   @Test
   void rotationGrowsTheCanvas() {
      EditableImage image = image(40, 30, (x, y) -> x == 0 && y == 0 ? 0xFFFF0000 : WHITE);
      ImageEffects.applyRotation(image, 90);
      assertEquals(30, image.getWidth());
      assertEquals(40, image.getHeight());
      // After a quarter turn, the red top-left corner is expected at the top right, column 29 of
      // the 30-wide canvas.
      assertEquals(0xFFFF0000, at(image, 29, 0));
      ImageEffects.applyRotation(image, 45);
      // The turned 30 by 40 box spans 30·cos45 + 40·sin45 ≈ 49.5 each way, which the test expects
      // as 50.
      assertEquals(50, image.getWidth());
      assertEquals(50, image.getHeight());
      // A canvas corner outside the turned picture is expected to have zero alpha.
      assertEquals(0, at(image, 0, 0) >>> 24);
   }

   @Test
   void medianAndModeTakeTheMajority() {
      EditableImage median = image(5, 5, (x, y) -> x == 2 && y == 2 ? WHITE : BLACK);
      ImageEffects.applyMedian(median, 3);
      assertEquals(BLACK, at(median, 2, 2));
      // Five red, three green, the blue centre: red wins; all different colours stay.
      EditableImage mode = image(3, 3, (x, y) -> x == 1 && y == 1 ? 0xFF0000FF : x == 2 ? 0xFF00FF00 : 0xFFFF0000);
      ImageEffects.applyModeFilter(mode, 1);
      assertEquals(0xFFFF0000, at(mode, 1, 1));
      // Nine distinct levels give no majority, so the centre is expected to keep its own grey(4).
      EditableImage distinct = image(3, 3, (x, y) -> grey(x * 3 + y));
      ImageEffects.applyModeFilter(distinct, 1);
      assertEquals(grey(4), at(distinct, 1, 1));
   }

   @Test
   void kuwaharaAndBilateralKeepAnEdge() {
      EditableImage oil = image(10, 10, (x, y) -> x < 5 ? BLACK : WHITE);
      ImageEffects.applyOilPaint(oil, 2, 2);
      assertEquals(BLACK, at(oil, 4, 5));
      assertEquals(WHITE, at(oil, 5, 5));
      // Noise of 20 on a dark and a light half.
      EditableImage bilateral = image(10, 10, (x, y) -> grey((x < 5 ? 40 : 200) + (x + y) % 2 * 20));
      ImageEffects.applyBilateral(bilateral, 2, 30);
      for(int x = 0; x < 10; ++x) {
         int v = at(bilateral, x, 5) & 255;
         assertTrue(x < 5 ? v > 44 && v < 56 : v > 204 && v < 216, x + ": " + v);
      }
   }

   @Test
   void medianCutLeavesAtMostTheColours() {
      // All 256 pixels differ, so five distinct colours afterwards means exactly five palette
      // entries.
      EditableImage image = image(16, 16, (x, y) -> 0xFF000000 | x * 16 << 16 | y * 16 << 8 | (x + y) * 8);
      ImageEffects.applyMedianCut(image, 5);
      int[] pixels = image.getImage().getRGB(0, 0, 16, 16, null, 0, 16);
      assertEquals(5, Arrays.stream(pixels).distinct().count());
   }

   @Test
   void replaceColourWithinTolerance() {
      // The first pixel is off by at most 10 per channel and is expected to match. The second is
      // off by 11 in red and is not. The 0x80 alpha is expected to survive.
      EditableImage image = image(2, 1, (x, y) -> x == 0 ? 0x808A8076 : 0x808B8080);
      ImageEffects.applyReplaceColor(image, 0x808080, 0x00FF00, 10);
      assertEquals(0x8000FF00, at(image, 0, 0));
      assertEquals(0x808B8080, at(image, 1, 0));
   }

   @Test
   void densityLinesAtLevelBoundaries() {
      // Levels run 0 to 252 in steps of 4. Two levels meet between x 31 (124) and x 32 (128), so
      // only column 31 is expected black.
      EditableImage image = image(64, 2, (x, y) -> grey(x * 4));
      ImageEffects.applyDensityLine(image, 2);
      int[] expected = new int[64];
      Arrays.fill(expected, WHITE);
      expected[31] = BLACK;
      assertEquals(Arrays.toString(expected), Arrays.toString(row(image, 0)));
   }

   @Test
   void markRegionDrawsOnlyTheOutline() {
      EditableImage image = image(10, 10, (x, y) -> grey(128));
      // Column 8 staying grey makes the end coordinate exclusive. The band is expected to be two
      // wide, reaching column 7 but not the grey interior at (4, 4).
      ImageEffects.markRegion(image, 2, 2, 8, 8, 2);
      int[] outline = row(image, 2);
      assertEquals(grey(128), outline[1]);
      assertEquals(grey(128), outline[8]);
      assertEquals(BLACK, outline[2]);
      assertEquals(WHITE, outline[4]);
      assertEquals(grey(128), at(image, 4, 4));
      assertEquals(WHITE, at(image, 7, 4));
   }
}
