/*
 * Extends Swing's color selection model contract with a selected font, so one model object carries
 * both font and color.
 */
package lt.selmera.beans.fontchooser;

import java.awt.Font;

import javax.swing.colorchooser.ColorSelectionModel;

public interface FontSelectionModel extends ColorSelectionModel {

    public Font getSelectedFont();

    public void setSelectedFont(Font font);

}
