package app.image;

import java.awt.event.WindowAdapter;

final class WindowCloseListener extends WindowAdapter {
   WindowCloseListener(MainFrame frame) {
   }
}
