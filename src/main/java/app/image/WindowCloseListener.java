/*
 * Handing windowClosing to the frame's quit leaves whether and how the window actually closes up
 * to that method.
 */
package app.image;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the main window runs 終了.
 */
final class WindowCloseListener extends WindowAdapter {
   private final MainFrame frame;

   WindowCloseListener(MainFrame frame) {
      this.frame = frame;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      this.frame.quit();
   }
}
