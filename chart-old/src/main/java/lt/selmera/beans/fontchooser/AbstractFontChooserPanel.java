/*
 * Provides the base class for font chooser panels. It attaches a panel to a JFontChooser,
 * refreshes the panel from the chooser's selection model, and keeps it in step with model changes.
 * If the panel is hidden when the model changes, the refresh is postponed until the next paint.
 */
package lt.selmera.beans.fontchooser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lt.selmera.beans.JFontChooser;

public abstract class AbstractFontChooserPanel extends JPanel {

   private JFontChooser fontChooser;
   private ChangeListener modelListener;
   private boolean updatePending = true;

   public static int updateDepth;

   public abstract void updateChooser();

   protected abstract void buildChooser();

   public abstract String getDisplayName();

   public abstract Icon getSmallDisplayIcon();

   public abstract Icon getLargeDisplayIcon();

   public abstract void setSelectedFont (Font font);

   public abstract void setSelectedColor (Color color);


   /**
    * Throws if the panel is already attached. The chooser is stored first because the model
    * accessors go through it; the controls are then built and filled before the panel starts
    * listening for model changes.
    */
   public void installChooserPanel (JFontChooser fontChooser) {
      if (this.fontChooser != null) {
	 throw new RuntimeException ("This chooser panel is already installed");
      }

      this.fontChooser = fontChooser;
      buildChooser();
      updateChooser ();
      modelListener = new ModelListener();
      getFontSelectionModel().addChangeListener(modelListener);
   }

   public void uninstallChooserPanel(JColorChooser chooser) {
      getFontSelectionModel().removeChangeListener(modelListener);
      fontChooser = null;
   }

   public FontSelectionModel getFontSelectionModel() {
      return fontChooser.getSelectionModel();
   }

   protected Color getColorFromModel() {
      return getFontSelectionModel().getSelectedColor();
   }

   protected Font getFontFromModel() {
      return getFontSelectionModel().getSelectedFont();
   }

   /**
    * A refresh deferred while the panel was hidden runs here, before painting, so the panel never
    * draws stale values.
    */
   public void paint(Graphics g) {
      if (updatePending) {
	 updateChooser();
      	 updatePending = false;
      }
      super.paint(g);
   }

   /**
    * A listener for changes to the selection model.
    */
   class ModelListener implements ChangeListener, Serializable {
      /**
       * Refreshes immediately while the panel is on screen; otherwise it only flags the change for
       * paint to handle.
       */
      public void stateChanged (ChangeEvent e) {
	 if (isShowing()) {
	    updateChooser ();
	    updatePending = false;
	 }
	 else {
	    updatePending = true;
	 }
      }
   }

}
