package app.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the viewer as Main does, on pictures made here, and answers its modal dialogs as a user
 * would: the answers are queued before the command that opens the dialog, and run in order.
 */
public abstract class ViewerTest {
   static {
      System.setProperty("sun.awt.disableGtkFileDialogs", "true");
   }

   private static final ExecutorService answers = Executors.newSingleThreadExecutor();
   private static final Set<Window> answered = java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<Window>());
   private static final List<Throwable> failures = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();

   @TempDir
   protected Path dir;
   protected MainFrame frame;
   protected ImageCanvas view;

   @BeforeEach
   void start() {
      // ov.ini is read from and written to user.dir.
      System.setProperty("user.dir", this.dir.toString());
      this.frame = new MainFrame();
      this.frame.setVisible(true);
      this.view = this.frame.getView();
   }

   @AfterEach
   void stop() throws Exception {
      this.frame.dispose();
      // An answer that found no dialog, or no such button, fails the test that queued it.
      answers.submit(() -> null).get();
      List<Throwable> failed = new ArrayList<Throwable>(failures);
      failures.clear();
      assertTrue(failed.isEmpty(), failed.toString());
   }

   /** A 40 x 30 photo-like picture: colour gradients, a dark square and a half-transparent corner. */
   protected static BufferedImage picture() {
      BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
      for(int y = 0; y < 30; ++y) {
         for(int x = 0; x < 40; ++x) {
            int alpha = x < 5 && y < 5 ? 128 : 255;
            int rgb = x >= 10 && x < 20 && y >= 10 && y < 20 ? 0x202830 : (40 + x * 4) << 16 | (60 + y * 5) << 8 | 200 - x * 2 - y;
            image.setRGB(x, y, alpha << 24 | rgb);
         }
      }
      return image;
   }

   /** Writes the image into the test's folder in the format of the name's extension. */
   protected String save(String name, BufferedImage image) throws Exception {
      File file = this.dir.resolve(name).toFile();
      ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
      return file.getPath();
   }

   /** Opens the picture as the command line does. */
   protected void open() throws Exception {
      this.frame.openFile(save("picture.png", picture()));
   }

   /** The committed image's ARGB pixels. */
   protected int[] pixels() {
      return pixels(this.view.getCurrentImage());
   }

   protected static int[] pixels(BufferedImage image) {
      return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
   }

   /** Runs the menu command, checks that it changed the image, and that 元に戻す takes it back. */
   protected void assertUndoable(String command) {
      int[] before = pixels();
      this.frame.handleCommand(command);
      assertFalse(java.util.Arrays.equals(before, pixels()), command + " changed nothing");
      this.frame.handleCommand("元に戻す");
      assertArrayEquals(before, pixels());
   }

   /**
    * Queues an answer to the next modal dialog: its controls are filled in order (a String for a
    * text field, an Integer index for a choice, a Boolean for a checkbox, null leaves one as it is),
    * then the button with the label is pressed.
    */
   protected static void answer(String button, Object... values) {
      queue(() -> {
         Dialog dialog = next(Dialog.class);
         EventQueue.invokeAndWait(() -> fill(dialog, values));
         Button pressed = find(dialog, Button.class).stream().filter(b -> b.getLabel().equals(button)).findFirst().get();
         EventQueue.invokeLater(() -> pressed.dispatchEvent(new ActionEvent(pressed, ActionEvent.ACTION_PERFORMED, pressed.getActionCommand())));
      });
   }

   /** Queues an answer to the next file dialog: the path, in the test's folder where the dialog opens, is chosen, or null cancels. */
   protected static void answerFile(String path) {
      queue(() -> {
         FileDialog dialog = next(FileDialog.class);
         EventQueue.invokeAndWait(() -> {
            if(path != null) {
               dialog.setDirectory(new File(path).getParent() + File.separator);
               dialog.setFile(new File(path).getName());
            } else {
               dialog.setFile(null);
            }
            dialog.setVisible(false);
         });
      });
   }

   private interface Answer {
      void run() throws Exception;
   }

   private static void queue(Answer answer) {
      answers.submit(() -> {
         try {
            answer.run();
         } catch (Throwable failure) {
            failures.add(failure);
         }
      });
   }

   /**
    * Waits up to 20 seconds for a showing window of the type that has not been answered yet; after
    * a second without one, the last answered that still shows (a dialog that refused its values).
    */
   private static <T extends Window> T next(Class<T> type) throws InterruptedException {
      for(int i = 0; i < 400; ++i) {
         for(Window window : Window.getWindows()) {
            if(type.isInstance(window) && window.isShowing() && answered.add(window)) {
               Thread.sleep(100);
               return type.cast(window);
            }
         }
         Window last = null;
         for(Window window : answered.toArray(new Window[0])) {
            last = type.isInstance(window) && window.isShowing() ? window : last;
         }
         if(i >= 20 && last != null) {
            return type.cast(last);
         }
         Thread.sleep(50);
      }
      throw new IllegalStateException("no " + type.getSimpleName() + " opened");
   }

   private static void fill(Container dialog, Object[] values) {
      List<Component> inputs = find(dialog, Component.class);
      inputs.removeIf(c -> !(c instanceof TextField || c instanceof Choice || c instanceof Checkbox));
      for(int i = 0; i < values.length; ++i) {
         Component input = inputs.get(i);
         if(values[i] == null) {
            continue;
         } else if(input instanceof TextField) {
            ((TextField)input).setText((String)values[i]);
         } else if(input instanceof Choice) {
            ((Choice)input).select((Integer)values[i]);
         } else {
            ((Checkbox)input).setState((Boolean)values[i]);
         }
      }
   }

   private static <T extends Component> List<T> find(Container container, Class<T> type) {
      List<T> found = new ArrayList<T>();
      for(Component child : container.getComponents()) {
         if(type.isInstance(child)) {
            found.add(type.cast(child));
         }
         if(child instanceof Container) {
            found.addAll(find((Container)child, type));
         }
      }
      return found;
   }
}
