/*
 * Builds a dialog that puts a given font chooser in the center and OK and Cancel buttons below it,
 * then sizes it and places it next to the source component. Each button carries the caller's
 * optional listener and a listener that hides the dialog, so callers can read the chooser's font
 * from their own listener. Two nested adapters dispose a window when it is hidden and hide it when
 * its close box is used. While the chart's controlFlag is set, the constructor also raises the
 * package's shared modeFlag.
 */
package lt.selmera.beans;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import lt.selmera.chart.AbstractChartObject;

class FontChooserDialog extends JDialog {

   private JFontChooser fontChooser;

   public FontChooserDialog(Component sourceComponent, String title, 
                            boolean modal, JFontChooser fontChooser, 
                            ActionListener okListener,
                            ActionListener cancelListener) {
      
      // The owner is the frame that contains the source component, as found through JOptionPane.
      super(JOptionPane.getFrameForComponent(sourceComponent), title, modal);
      int                      mode = JColorComboBox.modeFlag;
      JButton                  button;
      JPanel                   buttonPanel;
      Container                contentPane;

      this.fontChooser    = fontChooser;
      contentPane = this.getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(fontChooser, BorderLayout.CENTER);

      // OK, cancel buttons
      buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      button = new JButton("OK");
      


      // Making OK the root pane's default button lets Enter act as OK.
      this.getRootPane().setDefaultButton(button);
      button.setActionCommand("OK");
      if (okListener != null)
         button.addActionListener(okListener);
      button.addActionListener(
            new ActionListener() {
               public void actionPerformed(ActionEvent e) {

                  // Close dialog.
                  FontChooserDialog.this.hide();
               }
            });
      buttonPanel.add(button);
      button = new JButton("Cancel");
      button.setActionCommand("cancel");
      if (cancelListener != null)
         button.addActionListener(cancelListener);
      button.addActionListener(
            new ActionListener() {
               public void actionPerformed(ActionEvent e) {

                  // Close dialog.
                  FontChooserDialog.this.hide();
               }
            });
      buttonPanel.add(button);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
      // pack comes before setLocationRelativeTo because positioning uses the packed size.
      this.pack();
      this.setLocationRelativeTo(sourceComponent);
      // Each construction while controlFlag is set raises modeFlag by one, e.g. from 0 to 1.
      if (AbstractChartObject.controlFlag) {
         mode++;
         JColorComboBox.modeFlag = mode;
      }

   }

   static class DisposeOnClose extends ComponentAdapter {

      public void componentHidden(ComponentEvent e) {

         Window window;

         window = (Window) e.getComponent();
         window.dispose();
      }
   }

   /**
    * Closing only hides the window; it is disposed only if a DisposeOnClose is also registered on
    * it.
    */
   static class Closer extends WindowAdapter {

      public void windowClosing(WindowEvent e) {

         Window window;

         window = e.getWindow();
         window.hide();
      }
   }


}
