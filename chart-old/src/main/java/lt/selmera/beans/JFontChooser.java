/*
 * Provides a Swing component for picking a font and colour, with a static helper that shows it in
 * a modal dialog and returns the chosen font. A FontSelectionModel holds the current font and
 * colour. The constructor registers the preview panel as a listener on that model and installs the
 * chooser panel, which builds its controls from the model and then listens to it as well. Changes
 * made through setFont and setColor go to both the model and the chooser panel. The panels are
 * stacked vertically in a GridBagLayout, with the chooser above the preview.
 */
package lt.selmera.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

import lt.selmera.beans.fontchooser.AbstractFontChooserPanel;
import lt.selmera.beans.fontchooser.DefaultChooserPanel;
import lt.selmera.beans.fontchooser.DefaultFontSelectionModel;
import lt.selmera.beans.fontchooser.DefaultPreviewPanel;
import lt.selmera.beans.fontchooser.FontSelectionModel;

public class JFontChooser extends JComponent {

   private FontSelectionModel selectionModel;
   public static final String SELECTION_MODEL_PROPERTY = "selectionModel";

   public static final String PREVIEW_PANEL_PROPERTY = "previewPanel";

   public static final String CHOOSER_PANEL_PROPERTY = "chooserPanel";

   private JComponent previewPanel;
   private AbstractFontChooserPanel chooserPanel;

   /**
    * Builds a fresh chooser, wraps it in a modal dialog with a FontTracker as the OK listener, and
    * shows it. Because the dialog is modal, show() blocks until the dialog closes, so the return
    * value is whatever the tracker holds at that point.
    */
   public static Font showDialog (Component component, String title) {
      JFontChooser chooser = new JFontChooser();
      FontTracker ok = new FontTracker (chooser);
      JDialog dialog = createDialog (component, title, true, chooser,
                                     ok, null);
      dialog.addWindowListener (new FontChooserDialog.Closer());
      dialog.addComponentListener (new FontChooserDialog.DisposeOnClose());
      dialog.show();

      return ok.getFont();
   }

   /**
    * Same as the overload above, except the chooser starts from the given font and colour.
    */
   public static Font showDialog (Component component, String title, Font font, Color color) {
      JFontChooser chooser = new JFontChooser (font, color);
      FontTracker ok = new FontTracker (chooser);
      JDialog dialog = createDialog (component, title, true, chooser,
                                     ok, null);
      dialog.addWindowListener (new FontChooserDialog.Closer());
      dialog.addComponentListener (new FontChooserDialog.DisposeOnClose());
      dialog.show();

      return ok.getFont();
   }

   public static JDialog createDialog(Component c,
                                      String title,
                                      boolean modal,
                                      JFontChooser chooserPane,
                                      ActionListener okListener,
                                      ActionListener cancelListener) {
      return new FontChooserDialog (c, title, modal, chooserPane,
                                    okListener, cancelListener);
   }

   /**
    * Starts from a plain 10-point font in black; the null family name makes Font fall back to its
    * default family.
    */
   public JFontChooser() {
      this(new Font (null, Font.PLAIN,  10), Color.black);
   }

   public JFontChooser(Font font, Color color) {
      this(new DefaultFontSelectionModel(font, color));
   }

   /**
    * The order of steps matters. The model must be set before installChooserPanel, because
    * installation reads it through getSelectionModel. The layout manager must exist before
    * layoutComponents adds both panels with GridBag constraints.
    */
   public JFontChooser(FontSelectionModel model) {
      selectionModel = model;

      initLayout();

      previewPanel = new DefaultPreviewPanel();
      // The cast requires the preview panel to implement ChangeListener; otherwise construction
      // fails with a ClassCastException.
      getSelectionModel().addChangeListener((ChangeListener)previewPanel);

      chooserPanel = new DefaultChooserPanel();
      chooserPanel.installChooserPanel(this);

      layoutComponents();
   }

   public Font getSelectedFont() {
      return selectionModel.getSelectedFont();
   }

   public Color getSelectedColor() {
      return selectionModel.getSelectedColor();
   }

   /**
    * Pushes the colour to the model and also straight to the chooser panel, so its controls match
    * without waiting for a model event.
    */
   public void setColor(Color color) {
      selectionModel.setSelectedColor(color);
      chooserPanel.setSelectedColor(color);
   }

   public void setFont(Font font) {
      selectionModel.setSelectedFont(font);
      chooserPanel.setSelectedFont(font);
   }

   /**
    * Fires the property change only when a different panel is passed in.
    */
   public void setPreviewPanel(JComponent p) {
      if (previewPanel != p) {
	 JComponent oldPreview = previewPanel;
	 previewPanel = p;
	 firePropertyChange(PREVIEW_PANEL_PROPERTY, oldPreview, p);
      }
   }

   public JComponent getPreviewPanel() {
      return previewPanel;
   }


   public void setChooserPanel(AbstractFontChooserPanel p) {
      AbstractFontChooserPanel oldPanel = chooserPanel;
      chooserPanel = p;
      firePropertyChange(CHOOSER_PANEL_PROPERTY, oldPanel, p);
   }

   public AbstractFontChooserPanel getChooserPanel() {
      return chooserPanel;
   }

   public FontSelectionModel getSelectionModel () {
      return selectionModel;
   }

   /**
    * Only swaps the reference and reports the old and new models through a property change.
    */
   public void setSelectionModel(FontSelectionModel newModel) {
      FontSelectionModel oldModel = selectionModel;
      selectionModel = newModel;
      firePropertyChange(SELECTION_MODEL_PROPERTY, oldModel, newModel);
   }

   /**
    * Extra vertical space is shared by weight, 1 to 0.45. For example, 145 spare pixels give about
    * 100 to the chooser and 45 to the preview. Both panels fill their cells in both directions.
    */
   private void layoutComponents() {
      chooserPanel.setPreferredSize(new Dimension (510, 220));
      GridBagConstraints c = new GridBagConstraints ();
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets (0, 0, 0, 0);
      c.weightx = 1;
      c.weighty = 1;
      add (chooserPanel, c);

      previewPanel.setForeground(java.awt.Color.white);
      previewPanel.setPreferredSize(new Dimension (400, 70));
      c = new GridBagConstraints();
      c.gridy = 1;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets (0, 0, 0, 0);
      c.weightx = 1;
      c.weighty = .45;
      add (previewPanel, c);
   }

   private void initLayout() {
      setLayout (new GridBagLayout());
   }

   /**
    * Stand-alone demo frame that exits the JVM when closed. If the Windows look and feel cannot be
    * set, the stack trace is printed and the default look stays.
    */
   public static void main(String[] args) {
      JFrame test = new JFrame ("Font chooser test");
      test.addWindowListener (new WindowAdapter() {
	    public void windowClosing(WindowEvent event) {
	       System.exit(0);
	    }
	 });
      try {
	 UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      }
      catch(Exception e) {
	 e.printStackTrace();
      }
      test.setSize (400, 300);

      JFontChooser jfc = new JFontChooser (new Font (null, Font.PLAIN,  10), Color.black);
      test.getContentPane().add (jfc);
      test.pack();
      test.show();
   }

}
