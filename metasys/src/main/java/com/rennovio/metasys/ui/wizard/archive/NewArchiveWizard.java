package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Creates the panel and dialogs for:
 * <ul>
 * <li> creating a new archive </li>
 * </ul>
 *
 * Usage:
 * <ol>
 * <li>instantiate archive wizard</li>
 * <li>call startWizard</li>
 * <li>user manipulates GUI</li>
 * <li>wizard calls updateValidation on events</li>
 * <li>wizard posts messages on user action</li>
 * <li>dispose dialog and then object from caller</li>
 * </ol>
*/
public class 
NewArchiveWizard extends JPanel
    implements ChildListener, IDisposable
{
    /**
     * The wizard runs its dialog modally: startWizard returns only after the dialog is hidden, and
     * the caller then reads getWasCancelled.
     */
    private static final Logger cat = Logger.getLogger(NewArchiveWizard.class);
    
    /**
     * dialog this props editor is displayed in
     */
    private JDialog myDialog = null;
    /**
     * main panel layout
     */
    private BorderLayout mainLayout = new BorderLayout( );
    /**
     * panel for action buttons: create and cancel
     */
    private JPanel buttonPanel = new JPanel();
    private JButton cancelButton = BaseComponentFactorySingleton.instance().createJciButton();
    private JButton createButton = BaseComponentFactorySingleton.instance().createJciButton();
    /**
     * the archive name panel
     */
    private ArchiveNamePage name = null;
    /**
     * whether or not the wizard was cancelled: if true, the user cancelled or
     * closed the wizard, if false, the wizard created a new archive
     */
    private boolean wasCancelled = true;

    /**
     * create a new archive wizard and initialize its gui
     */
    public
    NewArchiveWizard( )
    {
        // wasCancelled starts true and only a successful create sets it false, so closing the
        // window from its frame also counts as cancelled.
        setLayout( mainLayout );

        // create the cancel button and add it to its panel
        cancelButton.setText(LangStringResources.getString("DMSC.Cancel"));
        cancelButton.addActionListener
        (   new ActionListener()
            {
                public void
                actionPerformed(ActionEvent event)
                {
                    cancelButton_actionPerformed();
                }
            }
        );

        // create the create button and add it to its panel
        createButton.setText(LangStringResources.getString("Wizard.CreateButton"));
        // Create stays disabled until updateValidation finds the name page valid.
        createButton.setEnabled( false );
        createButton.addActionListener
        (   new ActionListener()
            {
                public void
                actionPerformed(ActionEvent event)
                {
                    NewArchiveWizard.this.createButton_actionPerformed(event);
                }
            }
        );
        buttonPanel.add( createButton, null );
        buttonPanel.add( cancelButton, null );
        add( buttonPanel, BorderLayout.SOUTH );

        // create the archive name entry panel
        name = new ArchiveNamePage( this, false );
        add( name, BorderLayout.CENTER );
    }

    /**
     * call to display the wizard
     *
     * @param parent - the parent frame
     * @param title - the title of the properties editor dialog
     *
     * @return the dialog this wizard is displayed in, dispose the dialog
     * after checking wasCancelled
     */
    public JDialog
    startWizard( Frame parent, String title )
    {
    	if(cat.isInfoEnabled())
    		cat.info("startWizard: "+this+" : "+title);

        // A modal dialog makes setVisible below block until one of the button handlers or the
        // window close hides it.
        JDialog dialog = new JDialog(parent, title, true);
        // Closing from the frame disposes the dialog without going through
        // cancelButton_actionPerformed.
        dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        dialog.setResizable( true );
        dialog.getContentPane().add( this );
        dialog.setSize( 600, 475 );
        // myDialog must be stored before setVisible, because that call blocks and the button
        // handlers need the dialog to close it.
        myDialog = dialog;
        if( parent != null )
            dialog.setLocationRelativeTo( parent );
        dialog.setVisible( true );
        return dialog;
    }

    /**
     * UpdateValidation forces the validation of all information in the wizard.
     * It should be called
     * any time a significant change is made.
     *
     */
    public void
    updateValidation( )
    {
        // enable or disable the ok button based on whether everything is good
        boolean complete = validateItem( );
        // Create is enabled exactly when the name page validates.
        createButton.setEnabled( validateItem() );

        // copy the name entered in the top panel down as the base name
        if( complete && name != null )
        {
            String selected = name.getSelectedArchiveName();
            String existing = name.getBaseName();
            // A null on either side counts as a difference, so the base name is set.
            if( (selected == null) || (existing == null) ||
                !selected.equals(existing) )
            {
                // only set the base name when it differs
                name.setBaseName( selected );
            }
        }
    }

    /**
     * Check to see if all required information has been completed.
     * @return true if all required information has been completed
     */
    public boolean
    validateItem( )
    {
    	// With no name page, for example after cleanUp, nothing blocks creation.
    	if( name == null )
            return true;

        if( !name.validateItem() )
            return false;

        return true;
    }

    /**
     * the user has pushed the cancel button, this closes the wizard without saving
     */
    private void cancelButton_actionPerformed() 
    {
        // Once the dialog is closed, later clicks do nothing.
        if (myDialog == null)
        return;
        myDialog.setVisible( false );
        myDialog.dispose();
        myDialog = null;
        wasCancelled = true;
    }

    /**
     * the user has pushed the create button, this causes a new archive to
     * be created and opened.
     */
    private void createButton_actionPerformed(ActionEvent e) 
    {
        // The steps run in a fixed order: check the name, close the open archive, create, then
        // open. Any refusal or failed send returns and leaves the dialog open so the user can
        // retry or cancel.
        String archiveName = name.getArchiveName();
        // An empty string means no archive is open. The value must be non-null, because equals is
        // called on it.
        String openArchive = MetasysProperties.getArchiveName();
        // check if this is a valid name
        if( !isValidArchiveName( archiveName) )
        {
            WizardUtil.displayErrorBox( this, LangStringResources.getString("NewArchive.InvalidName") );
            return;
        }

        // if there is an open archive, close it
        if( !openArchive.equals("") )
        {
            // ask for confirmation
            if(WizardUtil.displayQuestionBox(this,
                    LangStringResources.getString("CloseDatabase.ConfirmCloseText"),
                    LangStringResources.getString("CloseArchiveDatabase.ConfirmCloseTitle")) != 0 )
                return;

            // close the archive
            if( !AbstractArchiveWizard.sendCloseArchive( openArchive ) )
                return;
        }

        // create the archive
        if( !AbstractArchiveWizard.sendCreateArchive( archiveName ) )
            return;

        // open the archive
        if( !AbstractArchiveWizard.sendOpenArchive( archiveName ) )
            return;


        // close the wizard
        wasCancelled = false;
        // wasCancelled is already false before hiding the dialog, because hiding it releases the
        // blocked startWizard call.
        myDialog.setVisible( false );
        myDialog.dispose();
        myDialog = null;
    }

    /**
     * checks to see if wizard was cancelled
     * @return true if cancel was hit or user closed wizard
     */
    public boolean
    getWasCancelled( )
    {
        return wasCancelled;
    }

    /**
     * Validates the archive name
     * @param name archive name
     * @return whether or not the archive name is valid
     */
    public boolean 
    isValidArchiveName( String name )
    {
        // Only the first character is checked. "1abc" is rejected, while "a-b" passes. name must
        // be non-null.
        if( name.length() > 0 )
            return( Character.isLetter( name.charAt(0) ) );

        return( false );
    }

    /**
     * This can be called repeatedly. Each part is nulled after release, so a second call skips it.
     */
    public void cleanUp ()
    {
    	if( myDialog != null )
    	{
    		myDialog.dispose();
    		myDialog = null;
    	}
    	
        if( buttonPanel != null )
        {
            buttonPanel.removeAll();
            buttonPanel = null;
        }
        
        if( name != null )
        {
        	name.cleanUp();
        	name = null;
        }
        
    	removeAll();
    }
}
