package app.image;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * When the main window gets the focus, the paste item follows what the clipboard now holds.
 */
final class FocusRefreshListener extends FocusAdapter {
   private final MainFrame frame;

   FocusRefreshListener(MainFrame frame) {
      this.frame = frame;
   }

   @Override
   public void focusGained(FocusEvent e) {
      this.frame.updatePasteState();
   }
}
