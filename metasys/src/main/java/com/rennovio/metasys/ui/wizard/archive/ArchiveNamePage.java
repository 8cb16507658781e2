/*
 * Combines an ArchiveListPanel of existing archives with a NamePanel for typing a new archive
 * name, and checks that name against the list. Selection changes in the list reach this page
 * through updateValidation and are passed on to its own ChildListener. The name field starts at
 * getValidDefault, which is the base name followed by the lowest unused number, and setBaseName
 * works it out again.
 */
package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.NamePanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Base panel for archive panels that contain a list of names at left
 * and selected name at right
 */
public class ArchiveNamePage extends JPanel implements ChildListener, IDisposable {

  private static final Logger cat = Logger.getLogger(ArchiveNamePage.class);

  private BorderLayout mainLayout = new BorderLayout();
  private ArchiveListPanel parent = null;
  private NamePanel name = null;

  private String baseName = LangStringResources.getString("Wizard.DefaultArchiveName");
  private ChildListener owner = null;

  /**
   * populateList only decides whether an empty result shows the no-archives message, since the
   * names are always retrieved. The list is filled before the default name is worked out, so the
   * default skips existing names.
   */
  public ArchiveNamePage(ChildListener item, boolean populateList) {
    owner = item;

    // Set up the layout
    setLayout(mainLayout);

    parent = new ArchiveListPanel(this);
    parent.populateList(populateList);

    add(parent, BorderLayout.CENTER);

    // Add the name list panel
    name = new NamePanel(this);
    name.overrideAsArchiveName();
    name.SetDescription(LangStringResources.getString("Wizard.NameWarning"));
    name.SetValue(getValidDefault());

    add(name, BorderLayout.EAST);
  }

  public void updateValidation() {
    owner.updateValidation();
  }

  /**
   * Checks run in order and the first failure sets its error text: NamePanel's own check, then
   * empty, then length (120 characters fail, 119 pass), then uniqueness ignoring case, so x1
   * clashes with an existing X1.
   */
  public boolean validateItem() {
    if (cat.isInfoEnabled()) cat.info(new StringBuffer().append("validateItem").toString());
    if (!name.validateItem()) {
      return false;
    }

    String str = name.GetValue();
    if (str.length() == 0) {
      name.setErrorText(LangStringResources.getString("Wizard.NoEmptyStringNames"));
      return false;
    }

    if (str.length() > 119) {
      name.setErrorText(LangStringResources.getString("Wizard.NameTooLong"));
      return false;
    }

    if (parent.isChild(str)) {
      name.setErrorText(LangStringResources.getString("Wizard.NameNotUnique"));
      return false;
    }
    name.setErrorText("");
    return true;
  }

  public int getListCount() {
    return parent.getListCount();
  }
  /**
   * With base B and a list holding B1 and B2, indx stops at 3 and the result is B3; names are
   * compared ignoring case.
   */
  public String getValidDefault() {
    int indx = 1;
    String ret = baseName;
    while (parent.isChild(ret+Integer.toString(indx))) {
      indx++;
    }
    return ret+Integer.toString(indx);
  }
  /**
   * A null base is ignored; otherwise the name field is replaced with the new default, and any
   * typed text is lost.
   */
  public void setBaseName(String base) {
    if (base == null) {
      return;
    }
    baseName = base;
    name.SetValue(getValidDefault());
  }
  public void ignoreVersion(boolean ignore) {
    parent.ignoreVersion(ignore);
  }

  /**
   * Get/Set accessors
   */
  public String getBaseName() {
    return baseName;
  }
  public String getArchiveName() {
    return name.GetValue();
  }
  public String getSelectedArchiveName() {
    return parent.getSelectedArchiveName();
  }

  public void setSelectedArchiveName(String newName) {
    parent.setSelectedArchiveName(newName);
  }

  /**
   * After this, parent and name are null, so the accessors throw NullPointerException.
   */
  public void cleanUp() {
    if (parent != null)  { parent.cleanUp(); parent = null; }
    if (name != null)  { name.cleanUp(); name = null;}
    owner = null;
    removeAll();
  }
}
