/*
 * Holds one font alongside the color kept by Swing's DefaultColorSelectionModel, so a single model
 * serves both, and font changes notify the same change listeners as color changes. A font change
 * fires an event only when the new font differs from the stored one.
 */
package lt.selmera.beans.fontchooser;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

import javax.swing.colorchooser.DefaultColorSelectionModel;

public class DefaultFontSelectionModel extends DefaultColorSelectionModel implements FontSelectionModel, Serializable {
    private Font selectedFont;

    public DefaultFontSelectionModel() {
        super();
        // Default font, used when no initial font is given.
        selectedFont = new Font("Dialog", Font.PLAIN, 10);
    }

    public DefaultFontSelectionModel(Font initialFont, Color initialColor) {
        super(initialColor);
        this.selectedFont = initialFont;
    }

    /* (non-Javadoc)
    * @see lt.selmera.beans.fontchooser.FontSelectionModel#setSelectedFont(java.awt.Font)
    */
    public void setSelectedFont(Font newFont) {
        // A null font is ignored, and a font equal to the current one, by Font.equals, fires no
        // event.
        if (!(newFont == null || selectedFont.equals(newFont))) {
            selectedFont = newFont;
            fireStateChanged();
        }
    }

    /* (non-Javadoc)
    * @see lt.selmera.beans.fontchooser.FontSelectionModel#getSelectedFont()
    */
    public Font getSelectedFont() {
        return selectedFont;
    }
}
