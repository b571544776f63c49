package app.image.viewer.dialog;

import java.awt.Cursor;
import java.awt.Frame;

/**
 * Shows the wait cursor on the main window while a long edit runs.
 */
public final class EditLock {
   private static Frame frame;

   private EditLock() {
   }

   public static void setFrame(Frame owner) {
      frame = owner;
   }

   public static void lock() {
      if(frame != null) {
         frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }
   }

   public static void unlock() {
      if(frame != null) {
         frame.setCursor(Cursor.getDefaultCursor());
      }
   }
}
