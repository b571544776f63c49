package app.image;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;

/**
 * The mouse wheel zooms: turned away from the user 拡大, towards the user 縮小.
 */
final class WheelZoomListener extends MouseAdapter {
   private final MainFrame frame;

   WheelZoomListener(MainFrame frame) {
      this.frame = frame;
   }

   @Override
   public void mouseWheelMoved(MouseWheelEvent e) {
      if(e.getWheelRotation() < 0) {
         this.frame.handleCommand("拡大");
      } else if(e.getWheelRotation() > 0) {
         this.frame.handleCommand("縮小");
      }
   }
}
