/*
 * Tests FilterBuilder's tables and EditableImage's pixel operations directly, without the window,
 * on tiny images whose results can be worked by hand. image wraps a row-by-row ARGB array in an
 * EditableImage, and pixels reads it back the same way. Each test pins the exact numbers that the
 * dialog tests check only loosely.
 */
package app.viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The rules of FilterBuilder and EditableImage that the effects rest on. */
class EngineTest {
   /** A w x h image of the ARGB pixels, row by row. */
   private static EditableImage image(int w, int h, int... argb) {
      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      // The scan width is w, so argb must hold w * h values.
      image.setRGB(0, 0, w, h, argb, 0, w);
      EditableImage editable = new EditableImage();
      editable.setImage(image);
      return editable;
   }

   private static int[] pixels(EditableImage image) {
      return image.getImage().getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
   }

   @Test
   void tables() {
      int[] table = new int[256];
      FilterBuilder.adjustCurve(table, 0);
      assertArrayEquals(FilterBuilder.identity(), table);
      // -256 reverses the table, and -128 flattens it so that both ends meet.
      FilterBuilder.adjustCurve(table, -256);
      assertEquals(255, table[0]);
      assertEquals(0, table[255]);
      FilterBuilder.adjustCurve(table, -128);
      assertEquals(table[0], table[255]);
      // Amount 64 clips: level 42 is expected to give 0 and level 213 to give 255.
      FilterBuilder.adjustCurve(table, 64);
      assertEquals(0, table[42]);
      assertEquals(255, table[213]);
      // applyRangeCurve's four points: amount 20 cuts 20 levels off each end.
      int[] curve = FilterBuilder.buildCurve(new int[][]{{0, 0}, {20, 0}, {235, 255}, {255, 255}}, 0);
      // Between (20, 0) and (235, 255), level 128 gives 108 * 255 / 215 = 128.1, which becomes
      // 128.
      assertEquals(0, curve[20]);
      assertEquals(128, curve[128]);
      assertEquals(255, curve[235]);
      // Stretches 50..100 to the full range: level 75 gives 25 * 255 / 50 = 127.5, which becomes
      // 128, and levels outside the range clamp.
      FilterBuilder.buildStretchTable(table, 50, 100);
      assertEquals(0, table[40]);
      assertEquals(128, table[75]);
      assertEquals(255, table[120]);
      // 45.0 gives the diagonal, and 30.0 bends the curve below it.
      FilterBuilder.buildCurve(table, 45.0D);
      assertArrayEquals(FilterBuilder.identity(), table);
      FilterBuilder.buildCurve(table, 30.0D);
      assertTrue(table[128] < 100);
      // Gamma 2 gives 255 * sqrt(127 / 255) = 179.96, which becomes 180.
      FilterBuilder.fillGammaCurve(table, 2.0D);
      assertEquals(180, table[127]);
      // Power 1 doubles the level: 100 gives 200, and 200 gives 400, which clamps to 255.
      FilterBuilder.fillPowerCurve(table, 1.0D);
      assertEquals(200, table[100]);
      assertEquals(255, table[200]);
   }

   @Test
   void rangeCurveChangesOnlyTheChosenChannel() {
      EditableImage image = image(2, 1, 0xFF406080, 0xFFC0A080);
      // Only red changes, over the range 40..215: 0x40 (64) gives 24 * 255 / 175 = 35 (0x23), and
      // 0xC0 (192) gives 221 (0xDD).
      ImageEffects.applyRangeCurve(image, 40, 3);
      assertArrayEquals(new int[]{0xFF236080, 0xFFDDA080}, pixels(image));
   }

   @Test
   void histograms() {
      EditableImage image = image(2, 1, 0xFF0A141E, 0x80FFFFFF);
      FilterBuilder filter = new FilterBuilder();
      filter.selectAllChannels();
      image.computeHistogram(filter);
      // Two pixels times three colour channels make six counts.
      assertEquals(6, java.util.Arrays.stream(filter.getHistogram()).sum());
      filter.selectAlpha();
      image.computeHistogram(filter);
      assertEquals(1, filter.getHistogram()[128]);
      filter.selectRed();
      image.computeHistogram(filter);
      // The red mean is (0x0A + 0xFF) / 2 = 132.5.
      assertEquals(132.5D, filter.getMean(), 1e-9);
      int[] half = new int[256];
      java.util.Arrays.fill(half, 128);
      // Mapping every level to 128 through the table is expected to move the whole histogram, so
      // the mean becomes 128.
      filter.applyTable(half);
      assertEquals(128.0D, filter.getMean(), 1e-9);
      // 50000 samples give a threshold of 50: the bound is the first level whose running count passes it.
      int[] counts = new int[256];
      counts[3] = 50;
      counts[4] = 1;
      counts[250] = 49949;
      // Level 3 only reaches 50; at level 4 the running count of 51 passes it. From the top, level
      // 250 passes it at once.
      assertEquals(4, ImageEffects.findLowIndex(counts));
      assertEquals(250, ImageEffects.findHighIndex(counts));
   }

   @Test
   void rankFilterPicksTheMinimumMedianOrMaximum() {
      // A 5 x 5 black image with one white pixel in the middle.
      int[] dot = new int[25];
      java.util.Arrays.fill(dot, 0xFF000000);
      dot[12] = 0xFFFFFFFF;
      FilterBuilder square = new FilterBuilder();
      square.setEdgeEnhance(1.0D, 1);
      EditableImage image = image(5, 5, dot);
      // Rank 4 of the 3 x 3 square is its median, which is black at the middle. Rank 8 is the
      // maximum, which turns (1, 1), index 6, white.
      image.applyKernel(square, 4);
      assertEquals(0xFF000000, pixels(image)[12]);
      image = image(5, 5, dot);
      image.applyKernel(square, 8);
      assertEquals(0xFFFFFFFF, pixels(image)[6]);
      FilterBuilder cross = new FilterBuilder();
      cross.setEdgeEnhance(1.0D, 0);
      image = image(5, 5, dot);
      image.applyKernel(cross, 8);
      // Index 6 is diagonal to the middle and outside the cross, so it stays black; index 7, just
      // above the middle, turns white.
      assertEquals(0xFF000000, pixels(image)[6]);
      assertEquals(0xFFFFFFFF, pixels(image)[7]);
   }

   @Test
   void kernels() {
      // A 4 x 4 image whose left two columns are black and right two columns white.
      int[] step = new int[16];
      for(int i = 0; i < 16; ++i) {
         step[i] = i % 4 < 2 ? 0xFF000000 : 0xFFFFFFFF;
      }
      FilterBuilder filter = new FilterBuilder();
      filter.setSobelKernel(0);
      filter.setBias(10);
      EditableImage image = image(4, 4, step);
      image.convolve(filter);
      int[] edges = pixels(image);
      // Flat areas give only the bias of 10 (0x0A), while column 1, next to the step, saturates to
      // white.
      assertEquals(0xFF0A0A0A, edges[0]);
      assertEquals(0xFFFFFFFF, edges[1]);
      assertEquals(0xFF0A0A0A, edges[3]);
      filter.setBlur(2, 2.0D);
      image = image(4, 4, step);
      image.convolve(filter);
      int middle = pixels(image)[5] & 255;
      assertTrue(middle > 0 && middle < 128);
   }

   @Test
   void marginsAndShiftWrapOrLeaveClear() {
      FilterBuilder filter = new FilterBuilder();
      filter.setLeft(1);
      filter.setBottom(1);
      EditableImage image = image(2, 1, 0xFF111111, 0xFF222222);
      image.applyMargins(filter, false);
      // Left 1 and bottom 1 grow 2 x 1 to 3 x 2, and the margins stay transparent.
      assertArrayEquals(new int[]{0, 0xFF111111, 0xFF222222, 0, 0, 0}, pixels(image));
      image = image(2, 1, 0xFF111111, 0xFF222222);
      image.applyMargins(filter, true);
      // With wrapping on, each margin is filled from the opposite side of the image.
      assertArrayEquals(new int[]{0xFF222222, 0xFF111111, 0xFF222222, 0xFF222222, 0xFF111111, 0xFF222222}, pixels(image));
      image = image(3, 1, 0xFF111111, 0xFF222222, 0xFF333333);
      // A shift of 1 with wrapping gives 3,1,2. Without wrapping the next shift gives 0,3,1,
      // clearing the column that comes in.
      image.offset(1, 0, 1);
      assertArrayEquals(new int[]{0xFF333333, 0xFF111111, 0xFF222222}, pixels(image));
      image.offset(1, 0, 0);
      assertArrayEquals(new int[]{0, 0xFF333333, 0xFF111111}, pixels(image));
   }

   @Test
   void dropShadowFallsAlongTheOffsetWithASoftEdge() {
      // -1 is opaque white.
      EditableImage image = image(2, 2, -1, -1, -1, -1);
      ImageEffects.applyDropShadow(image, 2, 2, 0, 100);
      int[] out = pixels(image);
      assertEquals(6, image.getWidth());
      // Index 0 stays clear, (1, 1) at index 7 keeps the white image, and (4, 4) at index 28 is
      // solid black shadow.
      assertArrayEquals(new int[]{0, -1, 0xFF000000}, new int[]{out[0], out[7], out[28]});
      image = image(3, 1, 0, -1, 0);
      FilterBuilder blur = new FilterBuilder();
      blur.setAreaKernel(3);
      image.convolve(blur);
      // Alpha is averaged with the kernel too: (0 + 255 + 0) / 3 = 85.
      assertEquals(85, pixels(image)[0] >>> 24);
   }

   @Test
   void hueTurnsAndIdentityPassesKeepThePixels() {
      EditableImage image = image(2, 1, 0xFF8D6B16, 0x40123456);
      FilterBuilder filter = new FilterBuilder();
      filter.resetHls();
      image.applyHlsFilter(filter);
      filter.resetHsv();
      image.applyHsvFilter(filter);
      // The reset filters leave both pixels as they were, alpha 0x40 included.
      assertArrayEquals(new int[]{0xFF8D6B16, 0x40123456}, pixels(image));
      filter.setHue(120);
      image.applyHsvFilter(filter);
      // A turn of 120 rotates the channels: 8D,6B,16 becomes 16,8D,6B.
      assertEquals(0xFF168D6B, pixels(image)[0]);
   }

   @Test
   void distortionsOnlyMovePixels() {
      int[] two = new int[64];
      for(int i = 0; i < 64; ++i) {
         two[i] = i % 3 == 0 ? 0xFFFF0000 : 0xFF0000FF;
      }
      EditableImage image = image(8, 8, two);
      ImageEffects.applyDiffusion(image, 3.0D, 3.0D, 0.0D, true, false);
      // Moving pixels cannot create a new colour, so each pixel must still be one of the two.
      assertTrue(java.util.Arrays.stream(pixels(image)).allMatch(p -> p == 0xFFFF0000 || p == 0xFF0000FF));
      image = image(8, 8, two);
      ImageEffects.applyLineGlass(image, 30.0D, 4.0D, 0.0D, false);
      assertTrue(java.util.Arrays.stream(pixels(image)).allMatch(p -> p == 0xFFFF0000 || p == 0xFF0000FF));
   }
}
