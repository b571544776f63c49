/*
 * Tests each colour command by queuing an OK answer with the dialog's values, running the command,
 * and comparing the edited pixels with pixels the test computes from PICTURE. apply also takes the
 * edit back with 元に戻す, so every test checks undo as well. levels builds the expected pixels
 * channel by channel and keeps alpha; level rounds and clamps each result. The last test runs the
 * command on its own thread so that it can check the preview, the refusal and the cancel while the
 * dialog stays open.
 */
package app.image.viewer.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.image.ViewerTest;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Set;
import java.util.function.IntBinaryOperator;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The dialogs of the 色 menu, each through its menu command, and once the behaviour they share. */
class ColorDialogsTest extends ViewerTest {
   /**
    * Computed once for the class. open() writes the same picture before each test, so this array
    * is both the source of the expected values and the state that undo must restore.
    */
   private static final int[] PICTURE = pixels(picture());

   @BeforeEach
   void load() throws Exception {
      open();
   }

   /** Answers the command's dialog with OK, checks that 元に戻す takes the edit back, and returns the edited pixels. */
   private int[] apply(String command, Object... values) {
      // The answer must be queued first, because handleCommand does not return until the modal
      // dialog is closed by the answer thread.
      answer("OK", values);
      this.frame.handleCommand(command);
      // Read after handleCommand returns, when the dialog has closed and the edit is committed.
      int[] edited = pixels();
      this.frame.handleCommand("元に戻す");
      assertArrayEquals(PICTURE, pixels());
      return edited;
   }

   /** The picture with each level v of colour channel c (0 red, 1 green, 2 blue) mapped to f(c, v). */
   private static int[] levels(IntBinaryOperator f) {
      // The alpha byte is kept as it is, and f gets each channel's level with its channel number;
      // f must return 0..255, or the result would spill into the next byte.
      return Arrays.stream(PICTURE).map(p -> p & 0xFF000000 | f.applyAsInt(0, p >> 16 & 255) << 16 | f.applyAsInt(1, p >> 8 & 255) << 8 | f.applyAsInt(2, p & 255)).toArray();
   }

   /**
    * Clamps to 0..255 and then rounds: level(300) gives 255, level(-3) gives 0, and level(127.5)
    * gives 128.
    */
   private static int level(double v) {
      return (int)Math.round(Math.max(0, Math.min(255, v)));
   }

   /**
    * Drops alpha, so pixels that differ only in transparency count as one colour.
    */
   private static Set<Integer> colours(int[] pixels) {
      return Arrays.stream(pixels).map(p -> p & 0xFFFFFF).boxed().collect(Collectors.toSet());
   }

   @Test
   void contrastCutsTheEnds() {
      // With amount 20, levels 20..235 are stretched to 0..255: v 20 gives 0, v 235 gives 255, and
      // v 100 gives 80 * 255 / 215 = 94.9, which rounds to 95.
      assertArrayEquals(levels((c, v) -> level((v - 20) * 255 / 215.0)), apply("コントラスト...", 0, "20"));
   }

   @Test
   void gamma() {
      // Gamma 2 is expected as 255 * sqrt(v / 255): v 64 gives 127.7, which rounds to 128.
      assertArrayEquals(levels((c, v) -> level(255 * Math.sqrt(v / 255.0))), apply("ガンマ補正...", 0, "2"));
   }

   @Test
   void exposureOneStopDoubles() {
      assertArrayEquals(levels((c, v) -> level(v * 2)), apply("露光量...", 0, "1"));
   }

   @Test
   void whiteBalanceAddsOffsets() {
      // The three fields are offsets for red, green and blue (+10, 0, -10), which matches 10 - 10
      // * c for c = 0, 1 and 2.
      assertArrayEquals(levels((c, v) -> level(v + 10 - 10 * c)), apply("ホワイトバランス...", "10", "0", "-10"));
   }

   /**
    * Choice index 3, two controls left as they are, and the checkbox set. Green and blue are
    * expected unchanged. For red, v 32 gives 0, v 196 gives 255, and v 114 gives 127.5, which
    * rounds to 128.
    */
   @Test
   void autoLevelStretchesRedToTheFullRange() {
      // Red runs from 32 (the dark square) to 196.
      assertArrayEquals(levels((c, v) -> c == 0 ? level((v - 32) * 255 / 164.0) : v), apply("レベル補正...", 3, null, null, true));
   }

   @Test
   void toneCurveFollowsThePointsInAnyOrder() {
      // The points are given out of order, but the curve runs through (0,0), (100,200) and
      // (255,255). So v 50 gives 100, and v 200 gives 200 + 100 * 55 / 155 = 235.5, which becomes
      // 235.
      assertArrayEquals(levels((c, v) -> level(v <= 100 ? v * 2 : 200 + (v - 100) * 55 / 155.0)), apply("トーンカーブ...", 0, "255,255 0,0 100,200"));
   }

   @Test
   void invertBlue() {
      assertArrayEquals(levels((c, v) -> c == 2 ? 255 - v : v), apply("色の反転...", 5));
   }

   @Test
   void hue120TurnsRedToGreen() {
      // A turn of 120 is expected to move each channel one place: old red becomes green, old green
      // becomes blue, and old blue becomes red. For example 0xFF112233 becomes 0xFF331122.
      int[] expected = Arrays.stream(PICTURE).map(p -> p & 0xFF000000 | (p & 255) << 16 | p >> 8 & 0xFFFF).toArray();
      assertArrayEquals(expected, apply("色相彩度明度...", "120", "0", "0"));
   }

   @Test
   void sbContrastFlattensLightness() {
      // The test only checks that each pixel's max + min channel lies within 2 of 256, a lightness
      // near the middle.
      for(int p : apply("SBコントラスト...", "-128", "0")) {
         int[] rgb = {p >> 16 & 255, p >> 8 & 255, p & 255};
         assertEquals(256, Arrays.stream(rgb).max().getAsInt() + Arrays.stream(rgb).min().getAsInt(), 2);
      }
   }

   @Test
   void replaceColor() {
      // Tolerance 0, so only the dark square's exact colour becomes red.
      assertArrayEquals(Arrays.stream(PICTURE).map(p -> p == 0xFF202830 ? 0xFFFF0000 : p).toArray(), apply("色の置き換え...", "202830", "FF0000", "0"));
   }

   @Test
   void magnificationMultiplies() {
      assertArrayEquals(levels((c, v) -> level(v * (2 - c))), apply("倍率...", "2", "1", "0", "1"));
   }

   @Test
   void proportionKeepsOnlyTheRatio() {
      // 4:2:0 is expected to give the same result as 2:1:0 in the test above.
      assertArrayEquals(levels((c, v) -> level(v * (2 - c))), apply("比率...", "4", "2", "0", "1"));
   }

   @Test
   void binaryLeavesBlackAndWhite() {
      assertEquals(Set.of(0, 0xFFFFFF), colours(apply("二値化...", "128")));
   }

   @Test
   void grayLeavesFourGreys() {
      Set<Integer> colours = colours(apply("階調化...", "4"));
      // p == (p & 255) * 0x010101 holds only when all three bytes are equal, for example 0x555555.
      // So the result must be between two and four greys.
      assertTrue(colours.size() > 1 && colours.size() <= 4 && colours.stream().allMatch(p -> p == (p & 255) * 0x010101), colours::toString);
   }

   @Test
   void posterizeRedToTwoLevels() {
      int[] edited = apply("ポスタリゼーション...", 3, "2");
      // Masking with 0xFF00FFFF removes red, so alpha, green and blue must be unchanged.
      assertArrayEquals(Arrays.stream(PICTURE).map(p -> p & 0xFF00FFFF).toArray(), Arrays.stream(edited).map(p -> p & 0xFF00FFFF).toArray());
      // Red is left with only the two levels 0 and 255.
      assertEquals(Set.of(0, 255), Arrays.stream(edited).map(p -> p >> 16 & 255).boxed().collect(Collectors.toSet()));
   }

   @Test
   void medianCutToFourColours() {
      int count = colours(apply("メディアンカット...", "4")).size();
      assertTrue(count > 1 && count <= 4);
   }

   @Test
   void backgroundPaintFillsTransparency() {
      int[] edited = apply("背景の塗り潰し...", "0", "0", "255");
      for(int i = 0; i < edited.length; ++i) {
         // Every pixel must end up opaque, and only pixels that were partly transparent may
         // change.
         assertTrue(edited[i] >>> 24 == 255 && (PICTURE[i] >>> 24 < 255 || edited[i] == PICTURE[i]));
      }
      // The half-transparent corner (40, 60, 200) over blue.
      assertEquals(227, edited[0] & 255, 1);
   }

   @Test
   void transparencyClearsTheColour() {
      // 32, 40 and 48 are the bytes of 0x202830, the dark square's colour.
      int[] edited = apply("指定色の透明化...", "32", "40", "48");
      for(int i = 0; i < edited.length; ++i) {
         // Only the dark square becomes fully transparent; every other pixel stays exactly as it
         // was.
         assertTrue(PICTURE[i] == 0xFF202830 ? edited[i] >>> 24 == 0 : edited[i] == PICTURE[i]);
      }
   }

   /** EffectDialog: a preview shows without committing, a bad value is refused with a message, cancel drops the preview. */
   @Test
   void previewRefusalAndCancelLeaveTheImage() throws Exception {
      // Captures what the canvas paints before the preview, so the preview can be detected as a
      // change on screen.
      int[] shown = pixels(shown());
      // handleCommand stays inside the dialog through several answers, so it runs on its own
      // thread while the test checks the preview.
      Thread command = new Thread(() -> this.frame.handleCommand("コントラスト..."));
      answer("プレビュー", 0, "100");
      command.start();
      // Polls for about 10 seconds (100 times 100 ms) until the painted canvas differs.
      for(int i = 0; Arrays.equals(shown, pixels(shown())); ++i) {
         assertTrue(i < 100, "no preview shown");
         Thread.sleep(100);
      }
      // The preview changes only what is painted; the committed image still equals PICTURE.
      assertArrayEquals(PICTURE, pixels());
      answer("OK", null, "");
      // The message box is the next unanswered Dialog. After it closes, next falls back to the
      // effect dialog that is still showing, and キャンセル is pressed there.
      answer("OK"); // the refusal's message
      answer("キャンセル");
      // Waits for handleCommand to return after the cancel.
      command.join();
      assertArrayEquals(PICTURE, pixels());
      assertArrayEquals(shown, pixels(shown()));
   }

   /** What the canvas shows. */
   private BufferedImage shown() throws Exception {
      BufferedImage shot = new BufferedImage(this.view.getWidth(), this.view.getHeight(), BufferedImage.TYPE_INT_RGB);
      // paint runs on the event thread, where the canvas's state is drawn.
      EventQueue.invokeAndWait(() -> this.view.paint(shot.getGraphics()));
      return shot;
   }
}
