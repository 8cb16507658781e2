/*
 * A wizard page that embeds a directory-only file chooser and records the canonical path of the
 * folder the user picks. Each selection change updates the stored path and forwards a validation
 * request to the owning page, whose validateItem check passes once a path has been captured.
 */
package com.rennovio.metasys.ui.wizard.deviceDebugFilesWizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.HeaderPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Provide a folder browsing tree for selecting a directory 
 *
 */
public class DeviceDebugBrowsePage extends JPanel implements ChildListener, IDisposable 
{
    
	private static final Logger logger = Logger.getLogger(DeviceDebugBrowsePage.class);
    HeaderPanel titlePanel = new HeaderPanel();
    ChildListener owner;   
    /**
     * Stays null until a directory is chosen, or after canonicalization fails; validateItem treats
     * null as incomplete.
     */
    String path = null;

    public DeviceDebugBrowsePage(ChildListener owner) {
        this.owner = owner;
        initUI();
    }
    
    private void initUI() {
        
        setLayout(new BorderLayout());
        removeAll();

        //Set the theme for this panel
        titlePanel.setBackground(UIManager.getColor("JCI.background"));
        titlePanel.setForeground(UIManager.getColor("JCI.foreground"));
        titlePanel.setHeaderText(LangStringResources.getString("devicediagnostics.debugfiles.wizard.browse.header"));
        add(titlePanel, BorderLayout.NORTH);
        
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The chooser's own approve and cancel buttons are hidden, so the listener below is the
        // only route by which a choice reaches this page.
        fc.setControlButtonsAreShown(false);
        fc.setFileFilter(null);
        fc.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener() {
            
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                   
                File file = (File)evt.getNewValue();
                // A null or non-directory selection leaves the previously stored path unchanged,
                // yet validation is still re-run below.
                if(file != null && file.isDirectory()) {
                    try {
                        // getCanonicalPath resolves relative segments and links and may throw
                        // IOException, in which case the path is cleared so the page reads as
                        // incomplete.
                        path = file.getCanonicalPath();
                    } catch (IOException e) {
                        path = null;
                        logger.error("Unable to get the canonical path of the directory selected.");
                    }
                }
                updateValidation();
            }
        });
        add(fc, BorderLayout.CENTER);
    }

    public String getPath(){
        return path;
    }
    
    @Override
    public void cleanUp() {        
    }
    
    @Override
    public void updateValidation() {
        // Always forwards to the owner, even when the result of validateItem has not changed.
        owner.updateValidation();
    }
    
    @Override
    public boolean validateItem() {
        return (path != null);
    }
}
