/*
 * Stores the chooser's selected font whenever an action event arrives. getFont returns the font
 * from the latest action, or null if no action has arrived.
 */
package lt.selmera.beans;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontTracker implements ActionListener {

   private JFontChooser fontChooser;
   private Font   font;

   public FontTracker(JFontChooser fontChooser) {

      super();
      this.fontChooser = fontChooser;
   }

   public void actionPerformed(ActionEvent e) {
      font = fontChooser.getSelectedFont();
   }

   public Font getFont() {

      return font;
   }
}
