/*
 * Shows a fixed text that describes the frame's current image, built once when the dialog is
 * created.
 */
package app.image.viewer.dialog;

import app.image.ImageCanvas;
import app.image.MainFrame;
import app.image.util.MessageDialog;

/**
 * プロパティ: the image's path, size, layer count and number of colours.
 */
public final class PropertyDialog extends MessageDialog {
   public PropertyDialog(MainFrame frame, String title) {
      super(frame, title, describe(frame.getView()));
   }

   /**
    * Static because it is called in the super(...) argument, before any instance state exists.
    */
   private static String describe(ImageCanvas view) {
      return "ファイル: " + view.getFilePath()
            + "\nサイズ: " + view.getImageWidth() + " x " + view.getImageHeight()
            + "\nレイヤー数: " + view.getLayerCount()
            + "\n色数: " + view.countLevels();
   }
}
