/*
 * Builds a 256-entry lookup table from a low and a high level and has the view preview or apply it
 * to the selected channel. A histogram canvas added in the constructor follows the same channel
 * choice.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;
import app.viewer.FilterBuilder;
import app.viewer.ImageEffects;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.TextField;

/**
 * レベル補正: stretches the channel's levels low..high to 0..255, over the channel's histogram;
 * 自動 takes low and high from the histogram.
 */
public final class LevelDialog extends EffectDialog {
   private final Choice channel = addChannelChoice();
   private final TextField low = addField("下限", 16);
   private final TextField high = addField("上限", 240);
   private final Checkbox auto = addCheckbox("自動", false);

   public LevelDialog(MainFrame frame, String title) {
      super(frame, title);
      add(new HistogramCanvas(this.view.getDocument(), this.channel), BorderLayout.NORTH);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Auto writes the histogram's low and high indices back into the fields, so they are checked
      // below like typed values and stay visible to the user.
      if(this.auto.getState()) {
         int[] histogram = ImageEffects.getHistogram(this.view.getDocument(), this.channel.getSelectedIndex());
         this.low.setText(String.valueOf(ImageEffects.findLowIndex(histogram)));
         this.high.setText(String.valueOf(ImageEffects.findHighIndex(histogram)));
      }
      int lowValue = intValue(this.low, 0, 254);
      int[] table = new int[256];
      // High is bounded below by low + 1, so the range is never empty or inverted; a low of 254
      // forces a high of 255.
      FilterBuilder.buildStretchTable(table, lowValue, intValue(this.high, lowValue + 1, 255));
      if(preview) {
         this.view.previewCurve(table, this.channel.getSelectedIndex());
      } else {
         this.view.applyCurve(table, this.channel.getSelectedIndex());
      }
   }
}
