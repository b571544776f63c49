package app.image;

import java.awt.EventQueue;

/**
 * Starts the viewer: java -jar viewer.jar [image]
 */
public final class Main {
   private Main() {
   }

   /** Builds the window and opens the image on the event thread, where every later command runs too. */
   public static void main(String[] args) {
      EventQueue.invokeLater(() -> {
         MainFrame frame = new MainFrame();
         frame.setVisible(true);
         if(args.length > 0) {
            frame.openFile(args[0]);
         }
      });
   }
}
