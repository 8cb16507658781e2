/*
 * Closes the open archive database after the user confirms. startWizard reads the open archive
 * name from MetasysProperties. With none open it shows an error; otherwise it asks, and on yes it
 * sends the close request. A successful close clears the stored archive name and refreshes the
 * archive menus.
 */
package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.CloseArchiveDatabaseDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Frame;

import org.apache.log4j.Logger;

/**
 * a Closing ARchive Wizard
 */
public class CloseArchiveWizard {
  private static final Logger cat = Logger.getLogger(CloseArchiveWizard.class);
  private Frame parent = null;

  public CloseArchiveWizard(){
  }

  public void startWizard(Frame parent) {
    this.parent = parent;

    if (cat.isInfoEnabled())
      cat.info("startWizard: " + this);

    String archiveName = MetasysProperties.getArchiveName();

    if (!archiveName.equals("")) {
      int answer = WizardUtil.displayQuestionBox(parent, LangStringResources.getString("CloseDatabase.ConfirmCloseText"),
                                      LangStringResources.getString("CloseArchiveDatabase.ConfirmCloseTitle"));

      // 0 is the "yes" answer
      if (answer == 0) {
        sendCloseArchive(archiveName);
      }
    }
    else {
      WizardUtil.displayErrorBox(parent, LangStringResources.getString("CloseArchiveDatabse.NoArchiveOpen"));
    }
  }

  /**
   * A null status throws a RuntimeException without showing a box. A non-empty status is shown as
   * an error. An empty status means success, so the stored name is cleared first and then the
   * archive menus are refreshed.
   */
  private void sendCloseArchive(String archiveName) {
    CloseArchiveDatabaseDirectable archive =
                         MetasysComponentFactory.instance().createCloseArchiveDatabaseDirectable();
    archive.setArchiveName(archiveName);
    archive.closeArchiveDatabase();
    // Pull back results as error string
    String status = archive.getErrorString();

    if (status == null) {
      throw new RuntimeException (LangStringResources.getString("Wizard.OpenArchiveFailed"));
    }
    // Display CloseArchiveDatabase errors
    else if (!status.equals("")) {
      WizardUtil.displayErrorBox(parent, status);
    }
    else {
      MetasysProperties.setArchiveName("");
      AbstractArchiveWizard.setArchiveMenusEnablement();
    }
  }
}
