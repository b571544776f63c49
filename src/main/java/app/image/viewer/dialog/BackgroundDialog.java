/*
 * Shows itself modally from the constructor, so the caller reads isAccepted and the getters once
 * it returns. OK parses the four fields into values; a bad field reports a message and keeps the
 * dialog open for correction, while キャンセル or closing the window leaves accepted false.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;
import app.image.util.MessageDialog;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 背景設定: the colours (hexadecimal RRGGBB) and checker size of the オリジナル background. Equal
 * base and second colours give a plain background.
 */
public final class BackgroundDialog extends Dialog implements ActionListener {
   private final MainFrame frame;
   private final TextField[] fields = new TextField[4];
   private final int[] values = new int[4];
   private boolean accepted;

   public BackgroundDialog(MainFrame frame, String title, int baseColor, int secondColor, int borderColor, int latticeSize) {
      super(frame, title, true);
      this.frame = frame;
      String[] labels = {"基本色", "第2色", "境界線の色", "格子の大きさ"};
      String[] texts = {hex(baseColor), hex(secondColor), hex(borderColor), String.valueOf(latticeSize)};
      Panel controls = new Panel(new GridLayout(0, 2, 6, 4));
      for(int i = 0; i < 4; ++i) {
         this.fields[i] = new TextField(texts[i], 8);
         controls.add(new Label(labels[i]));
         controls.add(this.fields[i]);
      }
      MessageDialog.layOut(this, controls, this, "OK", "キャンセル");
      setVisible(true);
   }

   private static String hex(int color) {
      // The mask drops the alpha byte, so an ARGB colour still shows as six digits: 0xFF336699
      // gives 336699.
      return String.format("%06X", color & 0xFFFFFF);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if(e.getActionCommand().equals("OK")) {
         try {
            for(int i = 0; i < 4; ++i) {
               String text = this.fields[i].getText().trim();
               // The first three fields are colours read as hexadecimal, the fourth a decimal
               // size; "ff0000" gives 16711680.
               this.values[i] = i < 3 ? Integer.parseInt(text, 16) : Integer.parseInt(text);
               // Colours must lie in 0..0xFFFFFF and the size in 1..100; a value out of range
               // takes the same path as unparsable text.
               if(this.values[i] < (i < 3 ? 0 : 1) || this.values[i] > (i < 3 ? 0xFFFFFF : 100)) {
                  throw new NumberFormatException();
               }
            }
         } catch (NumberFormatException refused) {
            new MessageDialog(this.frame, getTitle(), "色には000000からFFFFFFまでの16進数を、格子の大きさには1から100までの数値を入力してください。");
            return;
         }
         // Reached only after every field has passed, so the getters are meaningful only when
         // isAccepted is true.
         this.accepted = true;
      }
      dispose();
   }

   public boolean isAccepted() { return this.accepted; }
   public int getBaseColor() { return this.values[0]; }
   public int getSecondColor() { return this.values[1]; }
   public int getBorderColor() { return this.values[2]; }
   public int getLatticeSize() { return this.values[3]; }
}
