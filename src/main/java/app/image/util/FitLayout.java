package app.image.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays every child over the whole inside of its container.
 */
public class FitLayout implements LayoutManager {
   @Override
   public void addLayoutComponent(String name, Component component) {
   }

   @Override
   public void removeLayoutComponent(Component component) {
   }

   @Override
   public Dimension preferredLayoutSize(Container parent) {
      return size(parent, true);
   }

   @Override
   public Dimension minimumLayoutSize(Container parent) {
      return size(parent, false);
   }

   /**
    * A container with no room inside (a frame not yet packed) leaves its children as they are, so
    * that pack still finds their sizes.
    */
   @Override
   public void layoutContainer(Container parent) {
      Insets insets = parent.getInsets();
      int width = parent.getWidth() - insets.left - insets.right;
      int height = parent.getHeight() - insets.top - insets.bottom;
      if(width <= 0 || height <= 0) {
         return;
      }
      for(Component child : parent.getComponents()) {
         child.setBounds(insets.left, insets.top, width, height);
      }
   }

   /** The largest child's size plus the insets. */
   private static Dimension size(Container parent, boolean preferred) {
      Dimension size = new Dimension();
      for(Component child : parent.getComponents()) {
         Dimension d = preferred ? child.getPreferredSize() : child.getMinimumSize();
         size.width = Math.max(size.width, d.width);
         size.height = Math.max(size.height, d.height);
      }
      Insets insets = parent.getInsets();
      size.width += insets.left + insets.right;
      size.height += insets.top + insets.bottom;
      return size;
   }
}
