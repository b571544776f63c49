/*
 * Reads the figure colour and the neighbourhood as indices and sends them to the view's preview or
 * apply call.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;

/**
 * 輪郭追跡: keeps the contours of the figures of a black-and-white drawing and clears their insides.
 */
public final class OutlinePursuitDialog extends EffectDialog {
   private final Choice color = addChoice("図形", new String[]{"白地に黒", "黒地に白"}, 0);
   private final Choice mode = addChoice("近傍", new String[]{"4近傍", "8近傍"}, 1);

   public OutlinePursuitDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Color 0 is black figures on white and 1 is white on black; mode 1, the default, is
      // 8-neighbour.
      int color = this.color.getSelectedIndex();
      int mode = this.mode.getSelectedIndex();
      if(preview) {
         this.view.previewOutlinePursuit(color, mode);
      } else {
         this.view.applyOutlinePursuit(color, mode);
      }
   }
}
