package app.image;

import java.awt.event.KeyAdapter;

final class KeyShortcutListener extends KeyAdapter {
   KeyShortcutListener(MainFrame frame) {
   }
}
