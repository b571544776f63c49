package app.image.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal message (one label per line) with an OK button; shown by the constructor, which
 * returns once it has closed.
 */
public class MessageDialog extends Dialog implements ActionListener {
   /** The label of the button that closed the dialog, or null when its window was closed. */
   protected String pressed;

   public MessageDialog(Frame owner, String title, String message) {
      this(owner, title, message, "OK");
   }

   protected MessageDialog(Frame owner, String title, String message, String... buttons) {
      super(owner, title, true);
      Panel lines = new Panel(new GridLayout(0, 1));
      for(String line : message.split("\n")) {
         lines.add(new Label(line));
      }
      layOut(this, lines, this, buttons);
      setVisible(true);
   }

   /**
    * Lays a dialog out: the content over a row of buttons that report to the listener, centred on
    * its owner; closing its window disposes it.
    */
   public static void layOut(Dialog dialog, Component content, ActionListener listener, String... buttons) {
      Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));
      for(String name : buttons) {
         Button button = new Button(name);
         button.addActionListener(listener);
         buttonPanel.add(button);
      }
      dialog.add(content, BorderLayout.CENTER);
      dialog.add(buttonPanel, BorderLayout.SOUTH);
      dialog.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            dialog.dispose();
         }
      });
      dialog.pack();
      dialog.setLocationRelativeTo(dialog.getOwner());
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      this.pressed = e.getActionCommand();
      dispose();
   }
}
