/*
 * Drives the main window through its commands, menu checkboxes, a drop, a wheel event and a key
 * event, and checks the results on the inherited view and the frame's document fields. Each test
 * queues its dialog answers through answerFile and answer before the command that shows the
 * dialog, then calls handleCommand directly. The helpers at the end read a shown message through a
 * global AWT window listener, and they find checkbox items by label under menu 1. One test starts
 * a second JVM that runs this class's main to change settings and close a window, then builds a
 * fresh MainFrame to read those settings back.
 */
package app.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The ファイル, 表示 and 回転/反転 jobs of the main window, and its settings across a restart.
 */
class MainFrameTest extends ViewerTest {
   @Test
   void opensTheChosenFile() throws Exception {
      // The assertions show picture() as 40 x 30, so a height of 30 shows the chosen file was
      // read.
      answerFile(save("photo.png", picture()));
      this.frame.handleCommand("開く...");
      assertTrue(this.view.getFilePath().endsWith("photo.png"));
      assertEquals(30, this.view.getImageHeight());
   }

   @Test
   void anUnreadableFileIsReported() throws Exception {
      // Plain text under a .png name cannot be decoded, so opening it must fail; the message comes
      // back as its label lines, each ended by a newline.
      Files.writeString(this.dir.resolve("bad.png"), "no picture");
      answerFile(this.dir.resolve("bad.png").toString());
      assertEquals("読み込みができませんでした。\n", message("開く..."));
      assertFalse(this.view.hasImage());
   }

   @Test
   void opensTheFileGivenOnTheCommandLine() throws Exception {
      Main.main(new String[]{save("start.png", picture())});
      // An empty invokeAndWait returns only after the event-queue work already posted by main has
      // run, so the new frame exists before getFrames is searched.
      java.awt.EventQueue.invokeAndWait(() -> {
      });
      // The frame is found by a title that starts with the file name; get() throws if none
      // matches, which fails the test.
      MainFrame started = (MainFrame)Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().startsWith("start.png")).findFirst().get();
      assertArrayEquals(pixels(picture()), pixels(started.getView().getCurrentImage()));
      // This frame is not the shared this.frame, so the test disposes of it itself.
      started.dispose();
   }

   @Test
   void savesPngWithAlphaAndJpegAtTheChosenQuality() throws Exception {
      open();
      answerFile(this.dir.resolve("copy.png").toString());
      this.frame.handleCommand("名前を付けて保存...");
      assertArrayEquals(pixels(), pixels(ImageIO.read(this.dir.resolve("copy.png").toFile())));
      // Only the .jpg saves get an extra answer queued: the OK button and the typed quality.
      for(String quality : new String[]{"5", "100"}) {
         answerFile(this.dir.resolve(quality + ".jpg").toString());
         answer("OK", quality);
         this.frame.handleCommand("名前を付けて保存...");
      }
      assertTrue(this.view.getFilePath().endsWith("100.jpg"));
      // A lower quality must give a smaller file, so the quality 5 file must be shorter than the
      // quality 100 one.
      assertTrue(new File(this.dir.toFile(), "5.jpg").length() < new File(this.dir.toFile(), "100.jpg").length());
   }

   @Test
   void greyPngsKeepTheirLevelsWhenOpenedAndSavedAgain() throws Exception {
      // 8-bit and 16-bit grey, each level i * 4 stored at row i.
      for(int type : new int[]{BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_USHORT_GRAY}) {
         BufferedImage grey = new BufferedImage(3, 64, type);
         int[] expected = new int[3 * 64];
         for(int i = 0; i < expected.length; ++i) {
            // The image is 3 wide, so i / 3 is the row and i % 3 the column, and the levels run 0,
            // 4, ... 252 down the 64 rows. For 16-bit the sample is level * 257, for example 252
            // -> 64764, so scaling back to 8 bits gives exactly the level. The expected pixel is
            // opaque, with that level in each of red, green and blue.
            int level = i / 3 * 4;
            grey.getRaster().setSample(i % 3, i / 3, 0, type == BufferedImage.TYPE_BYTE_GRAY ? level : level * 257);
            expected[i] = 0xFF000000 | level * 0x010101;
         }
         this.frame.openFile(save("grey" + type + ".png", grey));
         answerFile(this.dir.resolve("resaved" + type + ".png").toString());
         this.frame.handleCommand("名前を付けて保存...");
         assertArrayEquals(expected, pixels(ImageIO.read(this.dir.resolve("resaved" + type + ".png").toFile())));
      }
   }

   @Test
   void opensTheDroppedFileWhenTheFileListIsNotTheFirstFlavorOffered() throws Exception {
      File file = new File(save("dropped.png", picture()));
      // The file list is offered second, after a string flavor, so the drop has to look past the
      // first flavor offered.
      DataFlavor[] offered = {DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor};
      Transferable files = new Transferable() {
         public DataFlavor[] getTransferDataFlavors() {
            return offered;
         }

         public boolean isDataFlavorSupported(DataFlavor flavor) {
            return Arrays.asList(offered).contains(flavor);
         }

         public Object getTransferData(DataFlavor flavor) {
            return flavor.equals(DataFlavor.javaFileListFlavor) ? List.of(file) : file.toURI().toString();
         }
      };
      // The anonymous event hands over the transferable and flavors directly, and its empty
      // acceptDrop lets the drop run without a real drag session.
      this.frame.drop(new DropTargetDropEvent(this.frame.getDropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
         public Transferable getTransferable() {
            return files;
         }

         public DataFlavor[] getCurrentDataFlavors() {
            return offered;
         }

         public void acceptDrop(int action) {
         }
      });
      assertTrue(this.view.getFilePath().endsWith("dropped.png"));
   }

   @Test
   void nextAndPreviousGoRoundTheFolder() throws Exception {
      for(String name : new String[]{"a.png", "b.png", "c.png"}) {
         save(name, picture());
      }
      this.frame.openFile(this.dir.resolve("a.png").toString());
      Set<String> seen = new HashSet<String>();
      // Three presses from a.png must reach three different paths and end on a.png again, so the
      // last file leads back to the first.
      for(int i = 0; i < 3; ++i) {
         this.frame.handleCommand("次のイメージ");
         seen.add(this.view.getFilePath());
      }
      assertEquals(3, seen.size());
      assertTrue(this.view.getFilePath().endsWith("a.png"));
      // Previous and then next must return to the same file.
      this.frame.handleCommand("前のイメージ");
      this.frame.handleCommand("次のイメージ");
      assertTrue(this.view.getFilePath().endsWith("a.png"));
   }

   @Test
   void pastesTheCopiedImage() throws Exception {
      open();
      int[] copied = pixels();
      this.frame.handleCommand("クリップボードへ転送");
      // A blank 5 x 5 image replaces the picture, so equal pixels afterwards can only come from
      // the paste.
      this.frame.openFile(save("other.png", new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB)));
      this.frame.handleCommand("クリップボードから開く");
      assertArrayEquals(copied, pixels());
   }

   @Test
   void propertiesAndVersionAreShown() throws Exception {
      open();
      String text = message("プロパティ\uff0d");
      // The message is the failure text, so a failed check shows what was displayed.
      assertTrue(text.contains(this.view.getFilePath()) && text.contains("40 x 30") && text.contains("レイヤー数: 1"), text);
      assertTrue(message("バージョン情報").contains("バージョン"));
   }

   @Test
   void zoomsByMenuAndWheel() throws Exception {
      open();
      // Each 拡大 or 縮小 step doubles or halves the zoom: 1 -> 2, then 2 -> 1 -> 0.5.
      this.frame.handleCommand("拡大");
      assertEquals(2.0, this.view.getZoom());
      this.frame.handleCommand("縮小");
      this.frame.handleCommand("縮小");
      assertEquals(0.5, this.view.getZoom());
      this.frame.handleCommand("原寸大");
      // After 原寸大 the zoom is 1.0; one wheel step with rotation -1 (the last argument, scroll
      // amount 3) at (9, 9) gives 2.0, as 拡大 does.
      this.frame.dispatchEvent(new MouseWheelEvent(this.frame, MouseEvent.MOUSE_WHEEL, 0, 0, 9, 9, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
      assertEquals(2.0, this.view.getZoom());
   }

   @Test
   void viewCheckboxesChangeTheViewAndShortcutsWorkWithoutMenuBar() throws Exception {
      open();
      toggle(this.frame, "スムージング");
      toggle(this.frame, "境界線");
      toggle(this.frame, "ウィンドウに合わせる");
      toggle(this.frame, "常に最上面に表示");
      toggle(this.frame, "切替時の変更確認");
      // Each toggle flips the default, so these values show smoothing, border, fitting and the
      // change prompt start on, and always-on-top starts off.
      assertEquals(0, this.view.getScaleQuality());
      assertFalse(this.view.isBorderVisible());
      assertEquals(0, this.view.getDisplayMode());
      assertTrue(this.frame.isAlwaysOnTop());
      assertEquals(0, this.frame.document.askClear);
      // With 拡大率を維持する on, the 2.0 zoom survives the move to the next image.
      toggle(this.frame, "拡大率を維持する");
      this.frame.handleCommand("拡大");
      this.frame.handleCommand("次のイメージ");
      assertEquals(2.0, this.view.getZoom());
      toggle(this.frame, "メニューバー");
      // With the menu bar gone, a Ctrl+Z key press on the view must still undo the flip.
      assertNull(this.frame.getMenuBar());
      int[] before = pixels();
      this.frame.handleCommand("左右反転");
      this.view.dispatchEvent(new KeyEvent(this.view, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, 'z'));
      assertArrayEquals(before, pixels());
   }

   @Test
   void backgroundsAreExclusiveAndTheSettingsPaintTheOriginal() throws Exception {
      String[] names = {"チェック(明)", "チェック(暗)", "白", "黒", "オリジナル"};
      // The expected frame background for each item, in the same order as names.
      int[] colors = {0xFFFFFF, 0, 0xFFFFFF, 0, 0xFFFFFF};
      for(int i = 0; i < 5; ++i) {
         toggle(this.frame, names[i]);
         assertEquals(new Color(colors[i]), this.frame.getBackground());
         for(String name : names) {
            // The == compare is between elements of the same array, so exactly one item, the one
            // just toggled, may be checked.
            assertEquals(name == names[i], item(this.frame, name).getState());
         }
      }
      // The OK button, then four field values. The checks below show that the first value becomes
      // the frame background and the third becomes borderColor.
      answer("OK", "123456", "123456", "FF0000", "8");
      this.frame.handleCommand("背景設定...");
      assertEquals(new Color(0x123456), this.frame.getBackground());
      assertEquals(0, this.frame.document.backgroundType);
      assertEquals(0xFF0000, this.frame.document.borderColor);
   }

   @Test
   void rotationsAndFlipsMoveEveryPixelAndUndoRedo() throws Exception {
      open();
      // Not fitted and zoomed past the window, the view takes the turned image's size.
      toggle(this.frame, "ウィンドウに合わせる");
      // Fitting is off and the zoom is set far past the window, so the view's size follows the
      // turned image.
      this.frame.document.zoomSize = 4000;
      this.frame.applyZoom();
      int[] p = pixels();
      String[] commands = {"右へ90度回転", "左へ90度回転", "上下回転", "左右反転", "上下反転"};
      // For each command, the index in the 40 x 30 original of the pixel that lands on (x, y).
      IntBinaryOperator[] source = {(x, y) -> (29 - x) * 40 + y, (x, y) -> x * 40 + 39 - y, (x, y) -> (29 - y) * 40 + 39 - x,
            (x, y) -> y * 40 + 39 - x, (x, y) -> (29 - y) * 40 + x};
      for(int i = 0; i < 5; ++i) {
         this.frame.handleCommand(commands[i]);
         // The view's bounds must match its preferred size again after each turn.
         assertEquals(this.view.getPreferredSize(), this.view.getBounds().getSize(), commands[i]);
         int width = this.view.getImageWidth();
         int[] expected = new int[p.length];
         for(int k = 0; k < p.length; ++k) {
            // k is split using the width after the command, which is 30 for the quarter turns and
            // 40 otherwise.
            expected[k] = p[source[i].applyAsInt(k % width, k / width)];
         }
         assertArrayEquals(expected, pixels(), commands[i]);
         // Undo, redo and undo again, so that every command starts from the original p.
         this.frame.handleCommand("元に戻す");
         assertArrayEquals(p, pixels());
         this.frame.handleCommand("やり直し");
         assertArrayEquals(expected, pixels());
         this.frame.handleCommand("元に戻す");
      }
   }

   @Test
   void alphaChannelIsSavedAsGreyAndReadBack() throws Exception {
      open();
      answerFile(this.dir.resolve("alpha.png").toString());
      this.frame.handleCommand("ファイルへ保存する...");
      BufferedImage alpha = ImageIO.read(this.dir.resolve("alpha.png").toFile());
      // In the grey PNG, the level at each pixel is the picture's alpha there: 128 at the corner
      // (0, 0) and 255 at (39, 29).
      assertEquals(128, alpha.getRaster().getSample(0, 0, 0));
      assertEquals(255, alpha.getRaster().getSample(39, 29, 0));
      answerFile(this.dir.resolve("alpha.jpg").toString());
      answer("OK", "90");
      this.frame.handleCommand("ファイルへ保存する...");
      // The written JPEG is no longer held open.
      for(File fd : new File("/proc/self/fd").listFiles()) {
         assertFalse(fd.getCanonicalFile().equals(this.dir.resolve("alpha.jpg").toFile().getCanonicalFile()));
      }
      BufferedImage grey = new BufferedImage(40, 30, BufferedImage.TYPE_USHORT_GRAY);
      // The 16-bit level 77 * 257 must load as alpha 77 at (3, 4), which is index 4 * 40 + 3 =
      // 163, and the unset pixels must load as alpha 0.
      grey.getRaster().setSample(3, 4, 0, 77 * 257);
      answerFile(save("grey.png", grey));
      this.frame.handleCommand("ファイルから読み込む...");
      assertEquals(77, pixels()[4 * 40 + 3] >>> 24);
      assertEquals(0, pixels()[0] >>> 24);
   }

   @Test
   void quitAsksBeforeDroppingAnEdit() throws Exception {
      open();
      this.frame.handleCommand("左右反転");
      // Cancelling the prompt leaves the window displayable, and no ov.ini is created in the
      // folder.
      answer("キャンセル");
      this.frame.handleCommand("終了");
      assertTrue(this.frame.isDisplayable());
      assertFalse(Files.exists(this.dir.resolve("ov.ini")));
   }

   @Test
   void closingSavesWindowAndViewSettingsForTheNextStart() throws Exception {
      String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
      // The child JVM has the same class path, runs main below in this.dir and shares this
      // process's output; it must exit with 0.
      Process quit = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName())
            .directory(this.dir.toFile()).inheritIO().start();
      assertEquals(0, quit.waitFor());
      MainFrame next = new MainFrame();
      // The expected bounds are the ones main set before it closed its window.
      assertEquals(new Rectangle(70, 80, 500, 400), next.getBounds());
      for(String name : new String[]{"スムージング", "境界線", "ウィンドウに合わせる", "切替時の変更確認"}) {
         assertFalse(item(next, name).getState(), name);
      }
      // 黒 and 拡大率を維持する were toggled on, and 200 is the zoomSize read back after the single 拡大.
      assertTrue(item(next, "黒").getState() && item(next, "拡大率を維持する").getState());
      assertEquals(200, next.document.zoomSize);
      next.dispose();
   }

   /**
    * The separate run of closingSavesWindowAndViewSettingsForTheNextStart: changes settings, then closes the window.
    * The bounds are set before the window is shown and the X server's reports are awaited, so a late report of the
    * first position cannot undo them.
    */
   public static void main(String[] args) throws Exception {
      MainFrame frame = new MainFrame();
      frame.setBounds(70, 80, 500, 400);
      frame.setVisible(true);
      new Robot().waitForIdle();
      frame.validate();
      for(String name : new String[]{"スムージング", "境界線", "ウィンドウに合わせる", "切替時の変更確認", "黒", "拡大率を維持する"}) {
         toggle(frame, name);
      }
      frame.handleCommand("拡大");
      // The closing event is dispatched straight to the frame, so no window manager is needed to
      // close it.
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
   }

   /** Runs the command, answers the message it shows with OK, and returns the message's lines. */
   private String message(String command) {
      StringBuilder text = new StringBuilder();
      AWTEventListener reader = e -> {
         if(e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog) {
            // The dialog's first component is a container whose children must all be Labels, one
            // per line; any other child fails the cast.
            for(Component line : ((Container)((Container)e.getSource()).getComponent(0)).getComponents()) {
               text.append(((Label)line).getText()).append('\n');
            }
         }
      };
      Toolkit.getDefaultToolkit().addAWTEventListener(reader, AWTEvent.WINDOW_EVENT_MASK);
      answer("OK");
      this.frame.handleCommand(command);
      // The listener is removed so that dialogs from later commands add nothing to this text.
      Toolkit.getDefaultToolkit().removeAWTEventListener(reader);
      return text.toString();
   }

   /** Clicks the 表示 menu's checkbox: its state flips and the frame hears of it. */
   private static void toggle(MainFrame frame, String label) {
      // CheckboxMenuItem.setState fires no item event, so the ItemEvent carrying the new state is
      // built and passed to the frame by hand.
      CheckboxMenuItem item = item(frame, label);
      item.setState(!item.getState());
      frame.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, label, item.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
   }

   private static CheckboxMenuItem item(MainFrame frame, String label) {
      // Menu 1 is searched including its submenus. The result is null if no item has the label,
      // and the cast fails if the label belongs to a plain MenuItem.
      return find(frame.getMenuBar().getMenu(1), label);
   }

   private static CheckboxMenuItem find(Menu menu, String label) {
      CheckboxMenuItem found = null;
      for(int i = 0; i < menu.getItemCount() && found == null; ++i) {
         MenuItem item = menu.getItem(i);
         // Submenus are searched depth first, and the loop stops at the first match.
         found = item instanceof Menu ? find((Menu)item, label) : item.getLabel().equals(label) ? (CheckboxMenuItem)item : null;
      }
      return found;
   }
}
