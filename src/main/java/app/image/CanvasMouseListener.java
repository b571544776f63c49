package app.image;

import java.awt.event.MouseAdapter;

final class CanvasMouseListener extends MouseAdapter {
   CanvasMouseListener(MainFrame frame) {
   }
}
