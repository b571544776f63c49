/*
 * Clipboard payload for one image: only DataFlavor.imageFlavor is offered, and a request for it
 * returns the held image object itself.
 */
package app.io;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * An image on the clipboard, as DataFlavor.imageFlavor.
 */
public class ImageTransferable implements Transferable {
   private final BufferedImage image;

   public ImageTransferable(BufferedImage image) {
      this.image = image;
   }

   public DataFlavor[] getTransferDataFlavors() {
      // A fresh array is built on each call, so a caller that changes it does not change later
      // answers.
      return new DataFlavor[]{DataFlavor.imageFlavor};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return DataFlavor.imageFlavor.equals(flavor);
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      // The check reuses isDataFlavorSupported, so the offered and accepted flavours stay the
      // same.
      if(!isDataFlavorSupported(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      }
      return this.image;
   }
}
