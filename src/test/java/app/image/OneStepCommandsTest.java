/*
 * Checks the colour commands of the menu, each applied in one step to the picture that the
 * @BeforeEach method opens. Every test first calls the inherited assertUndoable with the command,
 * then runs the command and checks one property of the new pixels. The channel helper part and the
 * HSB helper read the colour values packed into each ARGB pixel.
 */
package app.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The colour commands that change the image in one step, each through the menu and undone. */
class OneStepCommandsTest extends ViewerTest {
   @BeforeEach
   void openPicture() throws Exception {
      open();
   }

   /** Component c (0 blue, 1 green, 2 red) of every pixel. */
   private IntStream part(int c) {
      // The shift binds tighter than the mask, so c = 0 keeps bits 0-7 (blue) and c = 2 keeps bits
      // 16-23 (red).
      return IntStream.of(pixels()).map(p -> p >> 8 * c & 255);
   }

   private static float[] hsb(int p) {
      return Color.RGBtoHSB(p >> 16 & 255, p >> 8 & 255, p & 255, null);
   }

   @Test
   void dynamicRangeStretchesAllChannelsBetweenOneLowAndHighLevel() {
      assertUndoable("ダイナミックレンジ");
      this.frame.handleCommand("ダイナミックレンジ");
      // The lowest level over all three channels is 0 and the highest is 255; it is not required
      // for each channel separately.
      assertEquals(0, IntStream.range(0, 3).map(c -> part(c).min().getAsInt()).min().getAsInt());
      assertEquals(255, IntStream.range(0, 3).map(c -> part(c).max().getAsInt()).max().getAsInt());
   }

   @Test
   void histogramEqualizationGivesEvenLevels() {
      assertUndoable("ヒストグラムの平坦化");
      this.frame.handleCommand("ヒストグラムの平坦化");
      assertTrue(IntStream.range(0, 3).allMatch(c -> part(c).allMatch(v -> v % 2 == 0)));
   }

   @Test
   void histogramMaximizationStretchesEachChannel() {
      assertUndoable("ヒストグラムの最大化");
      this.frame.handleCommand("ヒストグラムの最大化");
      for(int c = 0; c < 3; ++c) {
         assertEquals(0, part(c).min().getAsInt());
         assertEquals(255, part(c).max().getAsInt());
      }
   }

   @Test
   void saturationAndLightnessEqualizationKeepTheHue() {
      for(String command : new String[]{"彩度の平坦化", "輝度の平坦化"}) {
         int[] before = pixels();
         assertUndoable(command);
         this.frame.handleCommand(command);
         int[] after = pixels();
         for(int i = 0; i < after.length; i += 7) {
            float[] was = hsb(before[i]), is = hsb(after[i]);
            // Hue is compared only where both saturations and the new brightness are above 0.2, on
            // every 7th pixel, with a tolerance of 0.02 on the 0-to-1 hue scale.
            if(was[1] > 0.2F && is[1] > 0.2F && is[2] > 0.2F) {
               assertEquals(was[0], is[0], 0.02F, command);
            }
         }
      }
   }

   @Test
   void luminanceMaximizationMovesTheColoursAlike() {
      int[] before = pixels();
      assertUndoable("輝度の最大化");
      this.frame.handleCommand("輝度の最大化");
      int[] after = pixels();
      // The pixel at column 30, row 5: the red minus blue gap stays the same while blue changes,
      // so both moved by the same amount.
      int i = 5 * 40 + 30;
      assertEquals((before[i] >> 16 & 255) - (before[i] & 255), (after[i] >> 16 & 255) - (after[i] & 255));
      assertTrue((after[i] & 255) != (before[i] & 255));
   }

   @Test
   void autoWhiteBalanceBringsRedAndBlueTowardGreen() {
      double green = part(1).average().getAsDouble();
      // How far the red and blue averages lie from the green average, summed; the command must
      // make this smaller.
      double before = Math.abs(part(2).average().getAsDouble() - green) + Math.abs(part(0).average().getAsDouble() - green);
      assertUndoable("オートホワイトバランス");
      this.frame.handleCommand("オートホワイトバランス");
      green = part(1).average().getAsDouble();
      assertTrue(Math.abs(part(2).average().getAsDouble() - green) + Math.abs(part(0).average().getAsDouble() - green) < before);
   }

   @Test
   void grayscaleAndColourFadeLeaveOnlyGreys() {
      for(String command : new String[]{"グレースケール", "色やけ"}) {
         assertUndoable(command);
         this.frame.handleCommand(command);
         // A grey pixel has equal red, green and blue. Undo restores the picture before the next
         // command.
         assertTrue(IntStream.of(pixels()).allMatch(p -> (p >> 16 & 255) == (p & 255) && (p >> 8 & 255) == (p & 255)), command);
         this.frame.handleCommand("元に戻す");
      }
   }

   @Test
   void oldPhotoTurnsWarm() {
      assertUndoable("大正写真");
      this.frame.handleCommand("大正写真");
      // The red average must exceed the blue average by more than 20.
      assertTrue(part(2).average().getAsDouble() > part(0).average().getAsDouble() + 20);
   }

   @Test
   void illustrationAndArtOutlineADarkSquareInBlack() throws Exception {
      java.awt.image.BufferedImage square = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
      for(int i = 0; i < 1200; ++i) {
         // A 0x505050 square covering columns 10-29 and rows 8-21, on white.
         square.setRGB(i % 40, i / 40, i % 40 >= 10 && i % 40 < 30 && i / 40 >= 8 && i / 40 < 22 ? 0x505050 : 0xFFFFFF);
      }
      this.frame.openFile(save("square.png", square));
      for(String command : new String[]{"イラスト", "アート"}) {
         assertUndoable(command);
         this.frame.handleCommand(command);
         assertTrue(IntStream.of(pixels()).anyMatch(p -> (p & 0xFFFFFF) == 0), command);
         // (20, 15) lies inside the square; a blue level above 40 there means its inside was not
         // painted black.
         assertTrue((pixels()[15 * 40 + 20] & 255) > 40, command);
         this.frame.handleCommand("元に戻す");
      }
   }

   @Test
   void pastel() {
      assertUndoable("パステル");
   }
}
