package app.image;

import java.awt.event.FocusAdapter;

final class FocusRefreshListener extends FocusAdapter {
   FocusRefreshListener(MainFrame frame) {
   }
}
