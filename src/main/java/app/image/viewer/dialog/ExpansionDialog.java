/*
 * Collects which figures to grow and which neighbourhood counts as touching, then hands both
 * indices to the view's preview or apply call. The field initializers add the controls after the
 * superclass constructor and before open().
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;

/**
 * 膨張: grows the white or the black figures of a drawing by one pixel.
 */
public final class ExpansionDialog extends EffectDialog {
   private final Choice order = addChoice("膨張する図形", new String[]{"白", "黒"}, 1);
   private final Choice kind = addChoice("近傍", new String[]{"4近傍", "8近傍"}, 0);

   public ExpansionDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Order 0 is white and 1, the default, is black; kind 0 is 4-neighbour and 1 is 8-neighbour.
      int order = this.order.getSelectedIndex();
      int kind = this.kind.getSelectedIndex();
      if(preview) {
         this.view.previewExpansion(order, kind);
      } else {
         this.view.applyExpansion(order, kind);
      }
   }
}
