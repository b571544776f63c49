/*
 * Holds a 256-bin histogram of the document for the selected channel and recomputes it whenever
 * the choice changes. It draws one vertical bar per level, scaled to the tallest bin.
 */
package app.image.viewer.dialog;

import app.viewer.EditableImage;
import app.viewer.ImageEffects;

import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The small histogram of the channel chosen in a dialog's channel choice, shown by LevelDialog and
 * ToneCurveDialog; it follows the choice.
 */
final class HistogramCanvas extends Canvas implements ItemListener {
   private final EditableImage document;
   private final Choice channel;
   private int[] histogram;

   HistogramCanvas(EditableImage document, Choice channel) {
      this.document = document;
      this.channel = channel;
      channel.addItemListener(this);
      setSize(256, 80);
      // Fills the histogram before the first paint, which reads it without a null check.
      itemStateChanged(null);
   }

   @Override
   public void itemStateChanged(ItemEvent e) {
      this.histogram = ImageEffects.getHistogram(this.document, this.channel.getSelectedIndex());
      repaint();
   }

   @Override
   public void paint(Graphics g) {
      // Starting at 1 keeps an all-zero histogram from dividing by zero.
      int max = 1;
      for(int count : this.histogram) {
         max = Math.max(max, count);
      }
      int height = getHeight();
      for(int i = 0; i < 256; ++i) {
         // The long product stops count * height overflowing; a bin of 500 with max 1000 and
         // height 80 gives a bar 40 pixels tall.
         g.drawLine(i, height, i, height - (int)((long)this.histogram[i] * height / max));
      }
   }
}
