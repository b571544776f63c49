package app.image.viewer.dialog;

import app.image.ImageCanvas;
import app.image.MainFrame;
import app.image.util.MessageDialog;
import app.viewer.ImageEffects;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Base of the modal effect dialogs: a column of labelled controls over the buttons プレビュー, OK
 * and キャンセル. A subclass adds its controls and calls open(), which returns once the dialog has
 * closed; run(true) previews on the canvas and run(false) applies as one undo step. A value that
 * run refuses is reported with the dialog's message and changes nothing.
 */
abstract class EffectDialog extends Dialog implements ActionListener {
   protected final MainFrame frame;
   protected final ImageCanvas view;
   private final Panel controls = new Panel(new GridLayout(0, 2, 6, 4));

   EffectDialog(MainFrame frame, String title) {
      super(frame, title, true);
      this.frame = frame;
      this.view = frame.getView();
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            close();
         }
      });
   }

   /** Reads the controls and previews or applies the effect; refuses a bad value with IllegalArgumentException. */
   protected abstract void run(boolean preview);

   protected final <T extends Component> T addControl(String label, T control) {
      control.setName(label);
      this.controls.add(new Label(label));
      this.controls.add(control);
      return control;
   }

   protected final TextField addField(String label, Object value) {
      return addControl(label, new TextField(String.valueOf(value), 8));
   }

   protected final Choice addChoice(String label, String[] items, int selected) {
      Choice choice = new Choice();
      for(String item : items) {
         choice.add(item);
      }
      choice.select(selected);
      return addControl(label, choice);
   }

   /** The channels of ImageEffects.getChannelNames. */
   protected final Choice addChannelChoice() {
      return addChoice("チャンネル", ImageEffects.getChannelNames(), 0);
   }

   protected final Checkbox addCheckbox(String label, boolean state) {
      return addControl(label, new Checkbox("", state));
   }

   /** Lays the dialog out and shows it; returns when it has closed. */
   protected final void open() {
      MessageDialog.layOut(this, this.controls, this, "プレビュー", "OK", "キャンセル");
      setVisible(true);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      if(command.equals("キャンセル")) {
         close();
         return;
      }
      try {
         run(command.equals("プレビュー"));
      } catch (IllegalArgumentException refused) {
         new MessageDialog(this.frame, getTitle(), refused.getMessage());
         return;
      }
      if(command.equals("OK")) {
         close();
      }
   }

   /** Drops the preview, closes, and refreshes the frame's menus and zoom. */
   private void close() {
      this.view.clearPreview();
      this.view.repaint();
      dispose();
      this.frame.updateMenuState();
      this.frame.applyZoom();
   }

   /** The field's whole number, refused unless it lies in min..max. */
   protected final int intValue(TextField field, int min, int max) {
      return (int)number(field, min, max, true);
   }

   /** The field's number, refused unless it lies in min..max. */
   protected final double doubleValue(TextField field, double min, double max) {
      return number(field, min, max, false);
   }

   private static double number(TextField field, double min, double max, boolean whole) {
      try {
         String text = field.getText().trim();
         double value = whole ? Integer.parseInt(text) : Double.parseDouble(text);
         if(value >= min && value <= max) {
            return value;
         }
      } catch (NumberFormatException e) {
      }
      throw new IllegalArgumentException(field.getName() + "には" + format(min) + "から" + format(max) + "までの数値を入力してください。");
   }

   private static String format(double value) {
      return value == Math.rint(value) ? String.valueOf((long)value) : String.valueOf(value);
   }
}
