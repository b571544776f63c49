package app.image;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * While the menu bar is hidden, a menu shortcut runs the enabled item of the context menu that has
 * it (a menu bar runs its shortcuts itself).
 */
final class KeyShortcutListener extends KeyAdapter {
   private final MainFrame frame;

   KeyShortcutListener(MainFrame frame) {
      this.frame = frame;
   }

   @Override
   public void keyPressed(KeyEvent e) {
      if(this.frame.getMenuBar() != null || this.frame.contextMenu == null
            || (e.getModifiersEx() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) == 0) {
         return;
      }
      MenuItem item = find(this.frame.contextMenu, new MenuShortcut(e.getKeyCode(), e.isShiftDown()));
      if(item != null) {
         this.frame.handleCommand(item.getLabel());
      }
   }

   private static MenuItem find(Menu menu, MenuShortcut shortcut) {
      if(!menu.isEnabled()) {
         return null;
      }
      for(int i = 0; i < menu.getItemCount(); ++i) {
         MenuItem item = menu.getItem(i);
         MenuItem found = item instanceof Menu ? find((Menu)item, shortcut) : shortcut.equals(item.getShortcut()) && item.isEnabled() ? item : null;
         if(found != null) {
            return found;
         }
      }
      return null;
   }
}
