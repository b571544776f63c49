/*
 * Tests the filter commands on small pictures whose results can be measured rather than computed
 * exactly. A noisy two-level grey is used for smoothing and sharpening, a black cross for the
 * shape filters, and the colour picture for the rest. run answers OK and checks that the command
 * changes the image and that undo restores it. It then redoes the command, so the returned pixels
 * are the edited ones. Most measurements read the green byte.
 */
package app.image.viewer.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.image.ViewerTest;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.function.IntUnaryOperator;

import org.junit.jupiter.api.Test;

/** Each command of the フィルタ menu's dialogs, mostly with its defaults, on grey pictures, the picture or a drawing. */
class FilterDialogsTest extends ViewerTest {
   /** Opens a 40 x 30 grey picture with the level of each pixel index. */
   private void openGrey(IntUnaryOperator level) throws Exception {
      BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
      for(int i = 0; i < 1200; ++i) {
         // 0x10101 copies the level into all three bytes, so level 60 gives 0x3C3C3C.
         image.setRGB(i % 40, i / 40, 0x10101 * level.applyAsInt(i));
      }
      this.frame.openFile(save("grey.png", image));
   }

   /** Grey 60 on the left half and 190 on the right, each pixel 30 up or down at random. */
   private void openNoisy() throws Exception {
      // The fixed seed gives the same noise on every run.
      Random random = new Random(5);
      // The left half holds levels 30 or 90 and the right half 160 or 220, so the halves differ by
      // 130 between columns 19 and 20.
      openGrey(i -> (i % 40 < 20 ? 60 : 190) + (random.nextBoolean() ? 30 : -30));
   }

   /** A black cross, six pixels thick, on white: 300 black pixels. */
   private void openDrawing() throws Exception {
      BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
      Graphics g = image.getGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, 40, 30);
      g.setColor(Color.BLACK);
      // The 32 x 6 bar and the 6 x 24 bar overlap in a 6 x 6 square: 192 + 144 - 36 = 300 black
      // pixels.
      g.fillRect(4, 12, 32, 6);
      g.fillRect(17, 3, 6, 24);
      this.frame.openFile(save("drawing.png", image));
   }

   /** Runs the command with the values, checks that it changed the image and undoes, then redoes it. */
   private int[] run(String command, Object... values) {
      answer("OK", values);
      assertUndoable(command);
      // assertUndoable ends on the undone image, so やり直し brings the edit back.
      this.frame.handleCommand("やり直し");
      return pixels();
   }

   private static int green(int[] p, int x, int y) {
      return p[y * 40 + x] >> 8 & 255;
   }

   /** The sum of the green differences between neighbours across. */
   private static int roughness(int[] p) {
      int sum = 0;
      // Pairs starting at column 39 are skipped, so no pair wraps into the next row.
      for(int i = 0; i < 1199; ++i) {
         sum += i % 40 == 39 ? 0 : Math.abs(green(p, i % 40 + 1, i / 40) - green(p, i % 40, i / 40));
      }
      return sum;
   }

   /** The command halves the noise; an edge-keeping one keeps most of the step between the halves. */
   private void smooths(String command, boolean keepsEdge, Object... values) throws Exception {
      openNoisy();
      int before = roughness(pixels());
      int[] after = run(command, values);
      // Sums the step from column 19 to column 20 over all 30 rows.
      int step = 0;
      for(int y = 0; y < 30; ++y) {
         step += green(after, 20, y) - green(after, 19, y);
      }
      assertTrue(roughness(after) < before / 2, command);
      // Without noise the step is 130 per row. An edge-keeping filter must keep more than 70 per
      // row, over 2100 in all.
      assertTrue(!keepsEdge || step > 70 * 30, command);
   }

   private static int count(int[] p, int rgb) {
      int n = 0;
      for(int v : p) {
         n += (v & 0xFFFFFF) == rgb ? 1 : 0;
      }
      return n;
   }

   /** Runs the command on the drawing; unless greys are wanted, checks that only black and white remain. */
   private int[] drawn(String command, boolean greys, Object... values) throws Exception {
      openDrawing();
      int[] after = run(command, values);
      // The right side is true when every pixel is pure black or white. A command expected to add
      // greys must therefore leave at least one other colour.
      assertEquals(!greys, after.length == count(after, 0) + count(after, 0xFFFFFF), command);
      return after;
   }

   @Test
   void gaussianBlur() throws Exception {
      smooths("ガウシアンブラー...", false);
   }

   @Test
   void bokeh() throws Exception {
      smooths("ボケ...", false);
   }

   @Test
   void localAverage() throws Exception {
      smooths("局所平均値...", false);
   }

   @Test
   void areaAverage() throws Exception {
      smooths("大域平均値...", false);
   }

   @Test
   void kuwahara() throws Exception {
      smooths("クワハラ...", true);
   }

   @Test
   void localColorAverage() throws Exception {
      // null leaves the first control as the dialog offers it.
      smooths("エッジ保持...", true, null, "80");
   }

   @Test
   void modeFilter() throws Exception {
      smooths("最頻値...", true);
   }

   @Test
   void medianFilter() throws Exception {
      smooths("中央値...", true);
   }

   @Test
   void bilateral() throws Exception {
      smooths("バイラテラル...", true, null, "100");
   }

   @Test
   void outlineBlur() throws Exception {
      smooths("輪郭以外をぼかす...", true, null, null, "0.2");
   }

   @Test
   void sharpen() throws Exception {
      openNoisy();
      int before = roughness(pixels());
      assertTrue(roughness(run("シャープ...")) > before * 3 / 2);
   }

   @Test
   void unsharpMask() throws Exception {
      openNoisy();
      int before = roughness(pixels());
      assertTrue(roughness(run("アンシャープ...")) > before * 3 / 2);
   }

   @Test
   void warpsharpNarrowsASoftEdge() throws Exception {
      // A ramp 13 * x - 122 clamped to 60..190. Columns 16 to 22 (86 to 164) lie between 80 and
      // 170, seven in all, and fewer than four may remain.
      openGrey(i -> Math.max(60, Math.min(190, i % 40 * 13 - 122)));
      int[] after = run("ワープシャープ...", "40");
      int middle = 0;
      for(int x = 0; x < 40; ++x) {
         middle += green(after, x, 15) > 80 && green(after, x, 15) < 170 ? 1 : 0;
      }
      assertTrue(middle < 4, "" + middle);
   }

   @Test
   void glowOnlyBrightens() throws Exception {
      open();
      int[] before = pixels();
      int[] after = run("グロー...", "150");
      // i / 3 picks the pixel and i % 3 * 8 picks its blue, green or red byte; no byte may drop.
      for(int i = 0; i < before.length * 3; ++i) {
         assertTrue((after[i / 3] >> i % 3 * 8 & 255) >= (before[i / 3] >> i % 3 * 8 & 255));
      }
   }

   @Test
   void dropShadowGrowsTheCanvasAndCastsAShadow() throws Exception {
      open();
      int[] after = run("ドロップシャドウ...");
      // The defaults grow the 40 x 30 picture to 56 x 46.
      assertEquals(56 * 46, after.length);
      int shadow = 0;
      for(int p : after) {
         // Shadow pixels are counted as black with partial alpha.
         shadow += (p & 0xFFFFFF) == 0 && p >>> 24 > 0 && p >>> 24 < 255 ? 1 : 0;
      }
      assertTrue(shadow > 200);
   }

   @Test
   void outlineDrawsTheSquaresEdgeDarkOnWhite() throws Exception {
      open();
      int[] after = run("輪郭抽出...");
      // (15, 15) lies inside the dark square and (10, 15) on its left edge.
      assertTrue(green(after, 15, 15) > 200 && green(after, 10, 15) < 128);
   }

   @Test
   void diffusionScattersTheDrawing() throws Exception {
      int[] after = drawn("拡散...", false);
      // Reopens the unedited drawing so its roughness can be compared.
      openDrawing();
      assertTrue(roughness(after) > roughness(pixels()) * 2);
   }

   @Test
   void lineGlassRepeatsAcrossItsStrips() throws Exception {
      open();
      int[] after = run("ラインガラス...", "0", "10");
      for(int x = 0; x < 30; ++x) {
         // Red rises by 4 per column in the picture, so a difference of 40 means that pixels ten
         // columns apart still come from places ten columns apart.
         assertEquals(40, (after[5 * 40 + x + 10] >> 16 & 255) - (after[5 * 40 + x] >> 16 & 255));
      }
   }

   @Test
   void thinningLeavesLinesOnePixelWide() throws Exception {
      int[] after = drawn("細線化...", false);
      int black = count(after, 0);
      assertTrue(black > 20 && black < 80, "black " + black);
      for(int i = 0; i < after.length - 41; ++i) {
         // The OR of four opaque pixels equals 0xFF000000 only when all four are black. Column 39
         // is skipped because i + 1 would wrap, and the loop bound keeps i + 41 in range.
         assertTrue(i % 40 == 39 || (after[i] | after[i + 1] | after[i + 40] | after[i + 41]) != 0xFF000000, "2x2 at " + i);
      }
   }

   @Test
   void outlinePursuitClearsTheInside() throws Exception {
      int[] after = drawn("輪郭追跡...", false);
      // Row 12 is the bar's top edge and stays black; row 14 lies inside the bar and must turn
      // white.
      assertEquals(0, after[12 * 40 + 10] & 0xFFFFFF);
      assertEquals(0xFFFFFF, after[14 * 40 + 10] & 0xFFFFFF);
   }

   @Test
   void reductionShrinksTheBlack() throws Exception {
      assertTrue(count(drawn("縮小...", false), 0) < 300);
   }

   @Test
   void expansionGrowsTheBlack() throws Exception {
      assertTrue(count(drawn("膨張...", false), 0) > 300);
   }

   @Test
   void densityLineOutlinesTheLevels() throws Exception {
      int[] after = drawn("等濃度線...", false);
      // Row 11, just above the bar, must be black, and row 14 inside the bar white.
      assertEquals(0, after[11 * 40 + 10] & 0xFFFFFF);
      assertEquals(0xFFFFFF, after[14 * 40 + 10] & 0xFFFFFF);
   }

   @Test
   void antiAliasingGreysTheEdgesOnly() throws Exception {
      int[] after = drawn("アンチジャギ...", true);
      // The middle of the bar stays black and the far corner stays white, while greys appear
      // elsewhere.
      assertEquals(0, after[14 * 40 + 10] & 0xFFFFFF);
      assertEquals(0xFFFFFF, after[5 * 40 + 5] & 0xFFFFFF);
   }
}
