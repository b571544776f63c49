package app.image.ui;

import app.image.util.MessageDialog;

import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Asks the JPEG quality (0 to 100) before saving, and which writer to use; the caller shows it.
 */
public class JpegOptionsDialog extends Dialog implements ActionListener {
   private final TextField qualityField = new TextField("90", 8);
   private final Checkbox standardBox = new Checkbox("", false);
   private double quality = -1.0D;

   public JpegOptionsDialog(Frame owner, String title) {
      super(owner, title, true);
      Panel controls = new Panel(new GridLayout(0, 2, 6, 4));
      controls.add(new Label("品質 (0-100)"));
      controls.add(this.qualityField);
      controls.add(new Label("標準の書き出し"));
      controls.add(this.standardBox);
      MessageDialog.layOut(this, controls, this, "OK", "キャンセル");
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if(e.getActionCommand().equals("OK")) {
         try {
            int value = Integer.parseInt(this.qualityField.getText().trim());
            if(value < 0 || value > 100) {
               throw new NumberFormatException();
            }
            this.quality = value / 100.0D;
         } catch (NumberFormatException refused) {
            new MessageDialog((Frame)getOwner(), getTitle(), "品質には0から100までの数値を入力してください。");
            return;
         }
      }
      dispose();
   }

   /** 0.0 to 1.0, or negative when the dialog was cancelled. */
   public double getQuality() {
      return this.quality;
   }

   /** true: ImageCanvas.writeJpeg writes the pixels as they are; false: ImageWriterUtil lays them on white first. */
   public boolean useStandardWriter() {
      return this.standardBox.getState();
   }
}
