/*
 * Tone-curve dialog: parses the typed control points, turns them into a level table with
 * FilterBuilder.buildCurve, and gives that table with the chosen channel index to the view to
 * preview or apply. A histogram of the chosen channel sits above the fields.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;
import app.viewer.FilterBuilder;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.TextField;
import java.util.Arrays;
import java.util.Comparator;

/**
 * トーンカーブ: the channel's levels follow straight lines through the control points "x,y x,y ...",
 * typed over the channel's histogram.
 */
public final class ToneCurveDialog extends EffectDialog {
   private final Choice channel = addChannelChoice();
   private final TextField points = addField("制御点", "0,0 64,48 192,208 255,255");

   public ToneCurveDialog(MainFrame frame, String title) {
      super(frame, title);
      this.points.setColumns(24);
      // The canvas shares the channel Choice that run reads.
      add(new HistogramCanvas(this.view.getDocument(), this.channel), BorderLayout.NORTH);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Parsing runs before the branch, so bad text throws before the view is touched.
      int[] table = FilterBuilder.buildCurve(points(), 0);
      if(preview) {
         this.view.previewCurve(table, this.channel.getSelectedIndex());
      } else {
         this.view.applyCurve(table, this.channel.getSelectedIndex());
      }
   }

   /** The control points sorted by x, refused unless each is x,y with both in 0..255. */
   private int[][] points() {
      String text = this.points.getText().trim();
      // Each coordinate may have one to three digits, so values up to 999 pass here and are
      // refused below; empty or blank text fails the pattern.
      if(text.matches("\\d{1,3},\\d{1,3}(\\s+\\d{1,3},\\d{1,3})*")) {
         // Points are ordered by x, and equal x values keep their typed order because a sorted
         // sequential stream is stable; "255,255 0,0" becomes {0,0},{255,255}.
         int[][] points = Arrays.stream(text.split("\\s+")).map(p -> Arrays.stream(p.split(",")).mapToInt(Integer::parseInt).toArray())
               .sorted(Comparator.comparingInt(p -> p[0])).toArray(int[][]::new);
         // Checks y as well as x: "128,300" passes the pattern but is refused here.
         if(Arrays.stream(points).flatMapToInt(Arrays::stream).allMatch(v -> v <= 255)) {
            return points;
         }
      }
      throw new IllegalArgumentException("制御点には0から255までのx,yの組を空白で区切って入力してください。");
   }
}
