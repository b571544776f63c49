package app.image;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * While the menu bar is hidden, the popup trigger (a right click) on the canvas opens the menus.
 */
final class CanvasMouseListener extends MouseAdapter {
   private final MainFrame frame;

   CanvasMouseListener(MainFrame frame) {
      this.frame = frame;
   }

   @Override
   public void mousePressed(MouseEvent e) {
      showMenu(e);
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      showMenu(e);
   }

   private void showMenu(MouseEvent e) {
      if(e.isPopupTrigger() && this.frame.getMenuBar() == null) {
         this.frame.contextMenu.show(e.getComponent(), e.getX(), e.getY());
      }
   }
}
