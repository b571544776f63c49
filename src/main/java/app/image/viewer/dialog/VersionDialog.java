package app.image.viewer.dialog;

import app.image.MainFrame;
import app.image.util.MessageDialog;

/**
 * バージョン情報: the viewer's name and version, and the Java it runs on.
 */
public final class VersionDialog extends MessageDialog {
   public VersionDialog(MainFrame frame, String title) {
      super(frame, title, "オレンジビューア\nバージョン 1.0\nJava " + System.getProperty("java.version"));
   }
}
