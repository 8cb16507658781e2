package com.rennovio.metasys.ui.wizard.database;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.JCITextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * The database import wizard's page that picks the exported archive file to import. The page is valid
 * while an existing file is chosen.
 */
public class DatabaseImportFileChooserWizardPage extends JPanel implements ChildListener, IDisposable
{
    private static final long serialVersionUID = 1L;

    private final ChildListener owner;
    private final HeaderPanel headerPanel = new HeaderPanel();
    private final JFileChooser chooser = new JFileChooser();
    private final JCITextArea errorText = new JCITextArea();
    private String objectName;

    public DatabaseImportFileChooserWizardPage(ChildListener owner)
    {
        this.owner = owner;
        setLayout(new BorderLayout());
        headerPanel.setHeaderText(LangStringResources.getString("DBImport.SelectFile"));
        add(headerPanel, BorderLayout.NORTH);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // the wizard's buttons go on: the chooser's own are hidden and its selection is taken as it changes
        chooser.setControlButtonsAreShown(false);
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                File file = (File) evt.getNewValue();
                objectName = file == null ? null : file.getAbsolutePath();
                updateValidation();
            }
        });
        add(chooser, BorderLayout.CENTER);
        errorText.setForeground(Color.RED);
        add(errorText, BorderLayout.SOUTH);
    }

    /** @return the path of the file chosen, or null */
    public String getObjectName()
    {
        return objectName;
    }

    public boolean validateItem()
    {
        boolean valid = objectName != null && new File(objectName).isFile();
        errorText.setText(valid ? "" : LangStringResources.getString("DBImport.NoFile"));
        return valid;
    }

    public void updateValidation()
    {
        validateItem();
        owner.updateValidation();
    }

    public void cleanUp()
    {
        removeAll();
    }
}
