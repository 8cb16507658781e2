/*
 * Shows the archives returned by a retrieve-archive-names request in a single-selection list and
 * keeps the selection within rules set by its owner. populateList fills the list. Each selection
 * change, and each double-click on the selected row, runs handleListValueChanged. That method
 * checks the value against the lock and version rules, puts a rejected value back to the last
 * accepted one, and otherwise notifies the ChildListener given to the constructor. The lookup
 * methods read names from the list model and accept both String and ArchiveData entries. The rule
 * setters take effect at the next selection check, and cleanUp must be the last call because it
 * nulls the list.
 */
package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.domain.retrieveArchiveNames.ArchiveData;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.RetrieveArchiveNamesDirectable;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * The main listbox in an archive panel
 */
public class ArchiveListPanel extends JPanel implements IDisposable {

  private static final Logger cat = Logger.getLogger(ArchiveListPanel.class);

  private BorderLayout theMainLayout = new BorderLayout();
  private JScrollPane theScroll = new JScrollPane();
  private JList namesList = new JList();

  /**
   * Receives updateValidation whenever an accepted selection changes or is double-clicked.
   */
  private ChildListener owner = null;
  /**
   * True only while a double-click is being handled, so the owner can read it through
   * isDoubleClicked inside updateValidation.
   */
  private boolean selectionDoubleClicked = false;
  private boolean useBackupFiles = false;
  private boolean allowLockedSelection = true;
  private boolean ignoreVersion = true;
  /**
   * The last value that passed isValidSelection; a rejected selection is put back to this value.
   */
  private Object lastSelection = null;

  public ArchiveListPanel(ChildListener caller) {
    owner = caller;

    setLayout(theMainLayout);
    namesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    namesList.setCellRenderer(new ArchiveListRenderer());
    namesList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        namesList_valueChanged();
      }
    });
    // Only a double-click that lands on the row already selected counts; the selection listener
    // has already handled the first click of the pair.
    namesList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() >= 2) {
          int index = namesList.locationToIndex(e.getPoint());
          if (namesList.getSelectedIndex() == index) {
            listDoubleClicked();
          }
        }
      }
    });
    add(theScroll, BorderLayout.CENTER);
    theScroll.getViewport().add(namesList);
  }
  public void populateList(boolean showNoArchives) {
    sendRetrieveArchiveNames(showNoArchives);
  }
  public void allowLockedSelection(boolean allowIt) {
    allowLockedSelection = allowIt;
  }
  public void ignoreVersion(boolean ignore) {
    ignoreVersion = ignore;
  }
  public void setUseBackupFiles(boolean use) {
    useBackupFiles = use;
  }

  /**
   * A null error string means the request gave no status, so an error box is shown and a
   * RuntimeException is thrown, which leaves populateList and any constructor calling it. A
   * non-empty string is an error message and is shown as it is. An empty string means success. If
   * no archives come back, the NoArchives message appears only when showNoArchives is true, and
   * the list model is left as it was.
   */
  private void sendRetrieveArchiveNames(boolean showNoArchives) {
    RetrieveArchiveNamesDirectable tmp =
        MetasysComponentFactory.instance().createRetrieveArchiveNamesDirectable();
    tmp.setIsBackupNames(useBackupFiles);
    tmp.retrieveArchiveNames();
    String result = tmp.getErrorString();
    if (result == null) {
      WizardUtil.displayErrorBox(this, LangStringResources.getString("Wizard.RetrieveArchiveNamesFailed"));
      throw new RuntimeException(LangStringResources.getString("Wizard.RetrieveArchiveNamesFailed"));
    } else if (!result.equals("")) {
      WizardUtil.displayErrorBox(this, result);
    } else {
      Collection c = tmp.getReturnedArchiveData();
      if ((c == null) || (c.size() == 0)) {
        if (showNoArchives) {
          WizardUtil.displayErrorBox(this, LangStringResources.getString("ArchiveWizard.NoArchives"));
        }
      } else {
        // setListData replaces the model with the returned archives, in the collection's iteration
        // order.
        Vector v = new Vector(c);
        namesList.setListData(v);
      }
    }
  }
  /** Get the archive names in the list
  *
  * @return the List.
  */
  public List<String> getArchiveNamesList() {
    // Entries that are neither String nor ArchiveData are logged and skipped, so the result can be
    // shorter than getListCount.
    List<String> l = new ArrayList<String>();
    for (int i=0; i < namesList.getModel().getSize(); i++) {
      Object tmp = namesList.getModel().getElementAt(i);
      if (tmp instanceof String) {
        l.add((String)tmp);
      } else if (tmp instanceof ArchiveData) {
        l.add(((ArchiveData)tmp).getName());
      } else {
        cat.error("Invalid object in archive list");
      }
    }
    return l;
  }

  /**
   * Returns null both when nothing is selected and when the selected entry is a plain String.
   */
  public ArchiveData getSelectedArchive() {
    Object o = namesList.getSelectedValue();
    if (o == null) { return null; }

    if (o instanceof ArchiveData) {
      return (ArchiveData)o;
    }

    // Shouldn't get here
    cat.error("Invalid object in archive list");
    return null;
  }
  public String  getSelectedArchiveName() {
    Object selVal = namesList.getSelectedValue();
    if (selVal == null) {
      return null;
    } else if (selVal instanceof String) {
      return (String)selVal;
    } else if (selVal instanceof ArchiveData) {
      return ((ArchiveData)selVal).getName();
    } else { // Shouldn't get here
      cat.error("Invalid object in archive list");
      return null;
    }
  }
  /**
   * Matches the name exactly, with case, and selects the first matching row; with no match the
   * selection is unchanged. Selecting fires the selection listener, so the value goes through
   * isValidSelection and may notify the owner or be put back.
   */
  public void setSelectedArchiveName(String name) {
    int size = namesList.getModel().getSize();
    for (int i=0; i<size; i++) {
      Object o = namesList.getModel().getElementAt(i);
      if (o instanceof String) {
        if (((String)o).equals(name)) {
          namesList.setSelectedIndex(i);
          return;
        }
      } else if (o instanceof ArchiveData) {
        if (((ArchiveData)o).getName().equals(name)) {
          namesList.setSelectedIndex(i);
          return;
        }
      }
    }
  }
  /**
   * Compares ignoring case, unlike setSelectedArchiveName; entries of other types compare as an
   * empty name. ArchiveNamePage uses this to check that a name is unique.
   */
  public boolean isChild(String str) {
    int size = namesList.getModel().getSize();
    for (int i=0; i<size; i++) {
      String iStr = "";
      Object o = namesList.getModel().getElementAt(i);
      if (o instanceof ArchiveData) {
        iStr = ((ArchiveData)o).getName();
      } else if (o instanceof String) {
        iStr = (String)o;
      }
      if (str.equalsIgnoreCase(iStr)) {
        return true;
      }
    }
    return false;
  }
  public int getListCount() {
    return namesList.getModel().getSize();
  }

  // Listener when double clicked
  private void listDoubleClicked() { // Double clicked
    selectionDoubleClicked = true;
    handleListValueChanged();
  }

  // Listener when value changed
  private void namesList_valueChanged() { // Something selected
    // A plain selection change clears the flag so that an earlier double-click does not carry
    // over.
    selectionDoubleClicked = false;
    handleListValueChanged();
  }
  private void handleListValueChanged() {
    // Validate the selection
    if (!isValidSelection()) {
      // Putting the selection back fires valueChanged again, so this method runs again with the
      // restored value.
      if (lastSelection == null) {
        namesList.clearSelection();
      } else {
        namesList.setSelectedValue(lastSelection, false);
      }
    } else if ((lastSelection == null) ||
               (!lastSelection.equals(namesList.getSelectedValue())) ||
                (isDoubleClicked())) {

      // The owner is notified only for the first accepted value, for a value that differs from the
      // last one, or on a double-click, so a single click on the row already selected stays
      // silent.
      lastSelection = namesList.getSelectedValue();
      owner.updateValidation();
    }
  }
  public boolean isDoubleClicked() {
    return selectionDoubleClicked;
  }

  /**
   * A missing selection is always valid; an ArchiveData value must pass the lock rule and then the
   * version rule.
   */
  private boolean isValidSelection() {
    Object selVal = namesList.getSelectedValue();

    if (selVal == null) { return true; } // No selection.  Always valid.

    if (selVal instanceof ArchiveData) {
      // Validate lock against user
      if (allowLockedSelection == false) {
        Boolean inUse = ((ArchiveData)selVal).getInUse();
        if (inUse != null && inUse.booleanValue() == true) {
          if (((ArchiveData)selVal).getUserName().compareToIgnoreCase(FrameworkProperties.userName) != 0) {
            return false;
          }
        }
      }
      // With version checking on, an archive whose action needed is NONE is rejected when
      // WizardUtil.matchBuildVersion fails for its version; an archive with any other action
      // needed passes whatever its version.
      if (ignoreVersion == false) {
        Float bVer = ((ArchiveData)selVal).getVersion();
        if (((ArchiveData)selVal).getActionNeeded().equalsIgnoreCase(AbstractArchiveWizard.ActionNeeded.NONE.name())
            && (!WizardUtil.matchBuildVersion(bVer))) {
          return false;
        }
      }
      return true;
    } else { // Shouldn't get here
      cat.error("Invalid object in archive list");
      return false;
    }
  }

  /**
   * Afterwards namesList and owner are null, so later calls to populate or look up names throw
   * NullPointerException.
   */
  public void cleanUp() {
    if (theScroll != null)  {
      theScroll.removeAll();
      theScroll = null;
    }
    if (namesList != null)  {
      namesList.removeAll();
      namesList = null;
    }
    lastSelection = null;
    owner = null;
    removeAll();
  }
}
