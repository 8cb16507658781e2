/*
 * Holds the selected color in its own field and keeps alpha apart from the other channels.
 * setSelectedColor copies only red, green and blue and keeps the current alpha, while setAlpha
 * changes only the alpha. Each setter fires a change event only when it accepts and stores a new
 * color.
 */
package lt.selmera.beans;

import java.awt.Color;

import javax.swing.colorchooser.DefaultColorSelectionModel;

class DefaultColorSelectionModelEx extends DefaultColorSelectionModel {
    private Color color;

    public DefaultColorSelectionModelEx() {
        this.color = Color.white;
    }

    public DefaultColorSelectionModelEx(Color c) {
        this.color = c;
    }

    public Color getSelectedColor() {
        return this.color;
    }

    public void setSelectedColor(Color color) {
        // Null is ignored. The stored alpha is kept, so setting (255,0,0,128) over an alpha of 255
        // stores opaque red.
        if(color != null && !this.color.equals(color)) { 
            this.color = new Color(color.getRed(),
                                   color.getGreen(),
                                   color.getBlue(),
                                   getSelectedColor().getAlpha());

            fireStateChanged();
        }
    }
    
    /** Helper method for setting the alpha for the color model. */
    public void setAlpha(int alpha) { 
        // Values outside 0..255 are ignored silently instead of reaching the Color constructor.
        if (alpha >= 0 && alpha <= 255 && alpha != this.color.getAlpha()) {
            this.color = new Color(this.color.getRed(),
                                   this.color.getGreen(),
                                   this.color.getBlue(),
                                   alpha);

            fireStateChanged();
        }
    }
}
