package app.io;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * The committed images of one document, oldest first, with a position for undo and redo. Pushing
 * drops the steps that were undone and, past the depth, the oldest.
 */
public class ImageHistory {
   private final int depth;
   private final List<BufferedImage> images = new ArrayList<BufferedImage>();
   private int current = -1;

   /** depth is the number of steps that can be undone. */
   public ImageHistory(int depth) {
      this.depth = depth;
   }

   public void push(BufferedImage image) {
      while(this.images.size() > this.current + 1) {
         this.images.remove(this.images.size() - 1);
      }
      this.images.add(image);
      if(this.images.size() > this.depth + 1) {
         this.images.remove(0);
      }
      this.current = this.images.size() - 1;
   }

   public BufferedImage getCurrent() {
      return this.current < 0 ? null : this.images.get(this.current);
   }

   public boolean canUndo() {
      return this.current > 0;
   }

   public boolean canRedo() {
      return this.current < this.images.size() - 1;
   }

   public boolean undo() {
      if(!canUndo()) {
         return false;
      }
      --this.current;
      return true;
   }

   public boolean redo() {
      if(!canRedo()) {
         return false;
      }
      ++this.current;
      return true;
   }

   public void clear() {
      this.images.clear();
      this.current = -1;
   }

   public int getWidth() {
      return this.current < 0 ? 0 : getCurrent().getWidth();
   }

   public int getHeight() {
      return this.current < 0 ? 0 : getCurrent().getHeight();
   }
}
