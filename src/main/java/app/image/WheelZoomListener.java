package app.image;

import java.awt.event.MouseAdapter;

final class WheelZoomListener extends MouseAdapter {
   WheelZoomListener(MainFrame frame) {
   }
}
