/*
 * Tests the edit commands by opening the picture, queuing OK with the dialog's field values,
 * running the command, and checking the new size and where a known pixel landed. Most tests then
 * check that 元に戻す restores picture(). assertRefused queues three answers in order: OK with bad
 * values, OK on the message, and キャンセル on the dialog that stayed open.
 */
package app.image.viewer.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.image.ViewerTest;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The 編集 menu's dialogs, driven through the menu on the 40 x 30 picture. */
class EditDialogsTest extends ViewerTest {
   private BufferedImage edited(String command, int width, int height, Object... values) throws Exception {
      open();
      answer("OK", values);
      this.frame.handleCommand(command);
      BufferedImage image = this.view.getCurrentImage();
      // Compared as "WxH" strings, so a failure shows both sizes at once.
      assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
      return image;
   }

   private void assertUndone() {
      this.frame.handleCommand("元に戻す");
      assertArrayEquals(pixels(picture()), pixels());
   }

   /** OK with the values is refused with a message; the dialog is then cancelled and nothing changed. */
   private void assertRefused(String command, Object... values) {
      int[] before = pixels();
      answer("OK", values);
      answer("OK");
      answer("キャンセル");
      this.frame.handleCommand(command);
      assertArrayEquals(before, pixels());
   }

   @Test
   void resizeScalesToThePercentage() throws Exception {
      // 50 percent of 40 x 30 is 20 x 15.
      edited("リサイズ...", 20, 15, "50");
      assertUndone();
   }

   @Test
   void croppingKeepsTheRectangleAndRefusesOneOutsideTheImage() throws Exception {
      // The fields are read as two corners: 25 - 5 = 20 wide and 20 - 6 = 14 high. The new (0, 0)
      // comes from (5, 6).
      assertEquals(picture().getRGB(5, 6), edited("クリッピング...", 20, 14, "5", "6", "25", "20").getRGB(0, 0));
      assertUndone();
      // The right edge 41 lies past the width of 40.
      assertRefused("クリッピング...", "30", "0", "41", "30");
   }

   @Test
   void trimmingCutsEachSide() throws Exception {
      // The order is top 1, left 2, bottom 3, right 4: 40 - 2 - 4 = 34 and 30 - 1 - 3 = 26, and
      // the new (0, 0) is the old (2, 1).
      assertEquals(picture().getRGB(2, 1), edited("トリミング...", 34, 26, "1", "2", "3", "4").getRGB(0, 0));
      assertUndone();
   }

   @Test
   void insertBlankAddsTransparentMargins() throws Exception {
      // The same order as trimming grows 40 x 30 to 46 x 34 and moves (39, 29) to (41, 30). With
      // the checkbox off, the margins stay transparent.
      BufferedImage image = edited("余白挿入...", 46, 34, "1", "2", "3", "4", false);
      assertEquals(picture().getRGB(39, 29), image.getRGB(41, 30));
      assertEquals(0, image.getRGB(0, 0) >>> 24);
      assertUndone();
   }

   @Test
   void scrollMovesThePixelsRound() throws Exception {
      // A shift of (3, 2) with the checkbox on wraps round, so (37, 28) comes back in at (0, 0).
      BufferedImage image = edited("スクロール...", 40, 30, "3", "2", true);
      assertEquals(picture().getRGB(0, 0), image.getRGB(3, 2));
      assertEquals(picture().getRGB(37, 28), image.getRGB(0, 0));
      assertUndone();
   }

   @Test
   void rotateByAngleTurnsTheCanvas() throws Exception {
      edited("角度指定...", 30, 40, "90");
      assertUndone();
   }

   @Test
   void textIsDrawnInItsColourInsideTheBoxAndItsSettingsAreOfferedAgain() throws Exception {
      // Red "W" text, drawn in the box at (5, 5) that is 20 x 20; the other controls follow the
      // dialog's order.
      int[] drawn = pixels(edited("テキスト...", 40, 30, "W", null, 1, "20", false, "0", "0", "FF0000", "5", "5", "20", "20"));
      int[] original = pixels(picture());
      boolean red = false;
      for(int i = 0; i < drawn.length; ++i) {
         int x = i % 40, y = i / 40;
         red |= drawn[i] == 0xFFFF0000;
         // Every changed pixel must lie inside that 20 x 20 box.
         assertTrue(drawn[i] == original[i] || x >= 5 && x < 25 && y >= 5 && y < 25);
      }
      assertTrue(red);
      assertUndone();
      // Only the text and the box are given, and the rest are left null. Identical pixels
      // therefore show that the dialog still offers the earlier settings.
      answer("OK", "W", null, null, null, null, null, null, null, "5", "5", "20", "20");
      this.frame.handleCommand("テキスト...");
      assertArrayEquals(drawn, pixels());
      assertRefused("テキスト...", "");
   }
}
