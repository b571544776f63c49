package app.io;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

public class ImageTransferable implements Transferable {
   public ImageTransferable(BufferedImage image) {
   }

   public DataFlavor[] getTransferDataFlavors() {
      throw new UnsupportedOperationException();
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      throw new UnsupportedOperationException();
   }

   public Object getTransferData(DataFlavor flavor) {
      throw new UnsupportedOperationException();
   }
}
