/*
 * Copies a chosen archive to a new name in a modal dialog, then switches the open archive to the
 * copy. The panel wraps an ArchiveNamePage whose list is filled with version checks on and starts
 * with the open archive selected. Each validation from that page enables Copy only for a valid
 * target name with a source selected, and bases the suggested target name on the selected source.
 * Copy asks to close any open archive, then copies, closes the old archive and opens the new one,
 * stopping at the first step that fails. startWizard must run before Copy is pressed, because the
 * copy handler uses the dialog it stores.
 */
package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * the Copy Function of the ARchive System
 */
public class CopyArchiveWizard extends JPanel implements ChildListener, IDisposable {
  private static final Logger cat = Logger.getLogger(CopyArchiveWizard.class);

  /**
   * Set by startWizard; Cancel and a successful copy dispose it and set it to null.
   */
  private JDialog myDialog = null;
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private JButton cancelButton = BaseComponentFactorySingleton.instance().createJciButton();
  private JButton copyButton = BaseComponentFactorySingleton.instance().createJciButton();

  private ArchiveNamePage name = null;

  public CopyArchiveWizard() {
    setLayout(mainLayout);

    cancelButton.setText(LangStringResources.getString("DMSC.Cancel"));
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    copyButton.setText(LangStringResources.getString("Wizard.CopyButton"));
    // Stays disabled until updateValidation approves the current input.
    copyButton.setEnabled(false);
    copyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyButton_actionPerformed(e);
      }
    });

    buttonPanel.add(copyButton, null);
    buttonPanel.add(cancelButton, null);

    add(buttonPanel, BorderLayout.SOUTH);

    // Passing true makes an empty result show the no-archives message; turning the version check
    // on makes outdated archives unselectable.
    name = new ArchiveNamePage(this, true);
    name.ignoreVersion(false);

    String archiveName = MetasysProperties.getArchiveName();
    // Selecting here fires the list's selection listener, so updateValidation runs during
    // construction and may already enable Copy and set the suggested name.
    if (archiveName != null && !archiveName.equals("")) {
      name.setSelectedArchiveName(archiveName);
    }

    add(name, BorderLayout.CENTER);
  }

  public JDialog startWizard(Frame parent, String title) {
    if (cat.isInfoEnabled())
      cat.info("startWizard: " + this + " : " + title);

    // The dialog is modal, so setVisible blocks and startWizard returns only after the dialog is
    // hidden by Cancel, a successful copy or closing the window.
    JDialog dlg = new JDialog(parent, title, true);
    dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dlg.setResizable(true);
    dlg.getContentPane().add(this);

    dlg.setSize(600,475);
    myDialog = dlg;

    if (parent != null) {
      dlg.setLocationRelativeTo(parent);
    }

    dlg.setVisible(true);
    return dlg;
  }

  public void updateValidation() {
    boolean okayToStart = validateItem();
    copyButton.setEnabled(okayToStart);

    if (okayToStart && name != null) {
      String newBase = name.getSelectedArchiveName();
      String oldBase = name.getBaseName();

      // Selecting source S while the list holds S and S1 sets the name field to S2. The base is
      // changed only when the selected name differs from it, so a typed target name survives
      // repeated validation with the same source.
      if (newBase == null || oldBase == null || !newBase.equals(oldBase)) {
        name.setBaseName(newBase);
      }
    }
  }

  /**
   * A null page (after cleanUp) counts as valid; otherwise a non-empty source must also be
   * selected.
   */
  public boolean validateItem() {
    if (name == null)
      return true;

    if (!name.validateItem())
      return false;

    if (name.getSelectedArchiveName() == null)
      return false;

    if (name.getSelectedArchiveName().equals(""))
      return false;

    return true;
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    if (myDialog == null)
      return;

    myDialog.setVisible(false);
    myDialog.dispose();
    myDialog = null;
  }

  void copyButton_actionPerformed(ActionEvent e) {
    String toName = name.getArchiveName();
    String currentName = MetasysProperties.getArchiveName();
    String copyFrom = name.getSelectedArchiveName();

    // If open database, confirm close and close it
    if (!currentName.equals("")) {
      // 0 is the yes answer; any other answer leaves without changing anything.
      int answer =
          WizardUtil.displayQuestionBox(this, LangStringResources.getString("CloseDatabase.ConfirmCloseText"),
                              LangStringResources.getString("CloseArchiveDatabase.ConfirmCloseTitle"));

      // 0 is the "yes" answer
      if (answer != 0) {
        return;
      }
    }

    // Each step returns false to stop, and the finally block resets the cursor on these early
    // returns and on exceptions. After a failed step the dialog stays open.
    try {
      myDialog.setCursor(Cursor.getPredefinedCursor
                         (Cursor.WAIT_CURSOR));
      if (!AbstractArchiveWizard.sendCopyArchive(copyFrom, toName)){
        return;
      }
      if (!AbstractArchiveWizard.sendCloseArchive(currentName)){
        return;
      }
      if (!AbstractArchiveWizard.sendOpenArchive(toName)) {
        return;
      }
    } finally {
      myDialog.setCursor(Cursor.getPredefinedCursor
                         (Cursor.DEFAULT_CURSOR));
    }

    // Reached only when the copy, close and open steps all succeed.
    myDialog.setVisible(false);
    myDialog.dispose();
    myDialog = null;
  }

  public void cleanUp() {
    // Disposes the dialog if it is still open and releases the child page.
    if (myDialog != null)  { myDialog.dispose(); myDialog = null; }
    if (buttonPanel != null) { buttonPanel.removeAll(); buttonPanel = null; }
    if (name != null ) { name.cleanUp(); name = null; }
    removeAll();
  }
}
