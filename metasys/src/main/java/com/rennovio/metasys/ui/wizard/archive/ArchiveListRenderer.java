/*
 * Paints each archive list row with one reused label. An ArchiveData row shows its name, the user
 * holding it and its version, with a locked or unlocked icon; any other value shows its toString
 * text with no icon. Because the same label paints every row, each call sets the text, icon and
 * both colors so nothing carries over from the row before. The colors follow the list's selection
 * colors.
 */
package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.domain.retrieveArchiveNames.ArchiveData;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * listbox for the archive wizards
 */
public class ArchiveListRenderer extends JLabel implements ListCellRenderer {
  public ArchiveListRenderer() {
    setOpaque(true);
    setHorizontalAlignment(JLabel.LEFT);
    setVerticalAlignment(JLabel.CENTER);
  }
  public Component getListCellRendererComponent(
    JList list,
    Object value,
    int index,
    boolean isSelected,
    boolean cellHasFocus) {

    // Resolve the name from the object.
    String strToDisplay = null;
    ImageIcon icon = null;

    // If not ArchiveData, just use toString
    if (!(value instanceof ArchiveData)) {
      strToDisplay = value.toString();
      setText(strToDisplay);
      setIcon(icon);
      setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
      setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
      return this;
    }
    ArchiveData data = (ArchiveData)value;
    strToDisplay = data.getName();

    // Concat userName
    if (data.getUserName() != null) {
      String inUseBy = LangStringResources.getString("Archive.inUseBy");
      // With name N, user U and version 2.5 the text becomes "N (<inUseBy text> U)  - <Version
      // text> 2.5"; a missing user or version drops that part.
      strToDisplay = strToDisplay + " (" +inUseBy + " " + data.getUserName() + ")";
    }

    // Concat version
    if (data.getVersion() != null) {
      String version = data.getVersion().toString();
      strToDisplay = strToDisplay + "  - " + LangStringResources.getString("ArchiveWizard.Version") + " " + version;
    }

    // Update the label text
    setText(strToDisplay);
    Object icNull = null;
    // Resolve the icon
    if (data.getInUse() != null && data.getInUse() == true) {
      icon = IconResources.getIcon("common.locked");
    } else {
      icon  = IconResources.getIcon("common.unlocked");
    }

    setIcon(icon);
    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    return this;
  }
}
