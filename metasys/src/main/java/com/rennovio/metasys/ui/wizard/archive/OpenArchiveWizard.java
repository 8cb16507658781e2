package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.domain.retrieveArchiveNames.ArchiveData;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Deals with the GUI for opening archives.
 * Changes Wizard to conform to a GUI based on archive status.
 * If the status is okay, the ActionButton goes through standard open.
 * If it is incorrect, the GUI asks the user to take an action on it.
 */

public class
OpenArchiveWizard extends AbstractArchiveWizard
{
    /**
     * The button labels below are read once, when the wizard is constructed.
     */
    private static final Logger logger = Logger.getLogger(OpenArchiveWizard.class);

    private final String openButtonLabel = LangStringResources.getString("Wizard.OpenButton");
    private final String cancelButtonLabel = LangStringResources.getString("DMSC.Cancel");
    private final String upgradeButtonLabel = LangStringResources.getString("Wizard.OpenButton.Upgrade");
    private final String upgradeArchiveButtonLabel = LangStringResources.getString("Wizard.OpenButton.UpgradeArchive");
    private final String updateButtonLabel = LangStringResources.getString("Wizard.OpenButton.Update");
    private final String recoverButtonLabel = LangStringResources.getString("Wizard.OpenButton.Recover");
    private final String InvalidNameTitle = LangStringResources.getString("Wizard.OpenArchive.InvalidArchiveName.Title");
    private final String  InvalidNameQuestion = LangStringResources.getString("Wizard.OpenArchive.InvalidArchiveName");

    /**
     * Set by validateItem and read later by the deferred prompt and by actionButtonPressed. It
     * keeps the value from the most recent validation.
     */
    private ActionNeeded actionNeeded = ActionNeeded.NONE;
    private boolean completedSuccessfully = false;
    private String newArchiveName;

    public
    OpenArchiveWizard()
    {
        super( true ); // yes, the list is needed

        setActionButtonLabel( openButtonLabel );
        setDescription(LangStringResources.getString("Wizard.SelectOpenArchive"));
        ignoreVersion( false );
    }

    /**
     * if item is not okay for higher level to proceed, adjust button text and wait for user to agree.
     */
    @Override
    public boolean
    validateItem()
    {
    	// Any selection validates as true, even one that needs an upgrade, update or recovery. The
    	// user is asked about that action afterwards, in a deferred prompt.
    	if( logger.isInfoEnabled() )
    		logger.info(new StringBuffer("validateItem").toString());

        ArchiveData selected = theList.getSelectedArchive();

        if( selected == null )
        {// no selection
            setErrorText(LangStringResources.getString("Wizard.NoArchiveSelected") );
            return false;
        }

        // find out what the selected archive needs before it can be opened
        actionNeeded = ActionNeeded.getActionNeeded(selected.getActionNeeded());

        switch( actionNeeded )
        {
            case UPGRADE:
            	setErrorText( LangStringResources.getString("Wizard.OpenArchive.UpgradeNeeded"));
            	setActionButtonLabel( upgradeButtonLabel );
                break;

            // The main button uses the plain upgrade label here, while the prompt offers
            // upgradeArchiveButtonLabel.
            case UPGRADE_WITH_OPTIONS:
                // Notify User that needs to decide
                setErrorText( LangStringResources.getString("Wizard.OpenArchive.UpgradeArchiveNeeded"));
                setActionButtonLabel( upgradeButtonLabel );                
                break;

            case UPDATE:
                setErrorText( LangStringResources.getString("Wizard.OpenArchive.UpdateNeeded"));
                setActionButtonLabel( updateButtonLabel );                
                break;

            case RECOVER:
            	setErrorText( LangStringResources.getString("Wizard.OpenArchive.RecoverNeeded"));
            	setActionButtonLabel( recoverButtonLabel );                
            	break;

            // Restores the Open label and clears the message, since label and text from a
            // previously selected archive would otherwise remain.
            default:                
                setActionButtonLabel(LangStringResources.getString("Wizard.OpenButton"));
                setErrorText("");
                break;
        }

        // get necessary user confirmation
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    displayActionNeededDlg();
                }
            }
        );

        // The prompt queued above runs after this returns, and it is queued again on every
        // successful validation.
        return true;
    }

    /**
     *  if intermediate dialog displayed, run it here
     */
    private void
    displayActionNeededDlg()
    {
        // NONE shows no prompt.
        String message = "";
        String title = "";
        Object[] options = null;

        switch( actionNeeded )
        {
            case UPGRADE:
                message = LangStringResources.getString("Wizard.OpenArchive.UpgradeNeeded");
                title = LangStringResources.getString("Wizard.OpenArchive.UpgradeNeeded.Title");
                options = new Object[]{upgradeButtonLabel, cancelButtonLabel};
                break;

            case UPGRADE_WITH_OPTIONS:
                message = LangStringResources.getString("Wizard.OpenArchive.UpgradeArchiveNeeded");
                title = LangStringResources.getString("Wizard.OpenArchive.UpgradeNeeded.Title");
                options = new Object[]{upgradeArchiveButtonLabel, cancelButtonLabel};
                break;

            case UPDATE:
                message = LangStringResources.getString("Wizard.OpenArchive.UpdateNeeded");
                title = LangStringResources.getString("Wizard.OpenArchive.UpdateNeeded.Title");
                options = new Object[]{updateButtonLabel, cancelButtonLabel};
                break;

            case RECOVER:
                message = LangStringResources.getString("Wizard.OpenArchive.RecoverNeeded");
                title = LangStringResources.getString("Wizard.OpenArchive.RecoverNeeded.Title");
                options = new Object[]{recoverButtonLabel, cancelButtonLabel};
                break;

            default:
                return;
        }

        // get necessary user confirmation
        if(WizardUtil.displayQuestionBox(this, message, title,
                options) != 0)
            return;

        // Only option 0, the action label, goes ahead. Cancel or any other result leaves the
        // wizard open.
        actionButtonPressed();
    }

    /**
     * Performs the action the selected archive needs (upgrade, update, recover or open).
     */
    void
    actionButtonPressed()
    {
        // The selected name must be non-null. If it is the archive already open, every action is
        // skipped and the wizard just closes.
        String archiveName = theList.getSelectedArchiveName();
        String openedArchive = MetasysProperties.getArchiveName();

        // Reset so displayActionQ reflects only this attempt.
        completedSuccessfully = false;

        // nothing to do if the selected archive is already open
        if( !archiveName.equals(openedArchive) )
        {
            switch( actionNeeded )
            {
                case UPGRADE:
                    // verifyArchiveName assigns newArchiveName only for an invalid name. Otherwise
                    // the field is null.
                    if( !(verifyArchiveName(archiveName) && sendUpgradeArchiveAndDevices( archiveName, newArchiveName)) )
                        return;

                    completedSuccessfully = true;

                    break;

                case UPGRADE_WITH_OPTIONS:
                    if( !(verifyArchiveName(archiveName) && sendUpgradeArchiveFormat( archiveName, newArchiveName)) )
                        return;

                    completedSuccessfully = true;

                    break;

                case UPDATE:
                    if( !(verifyArchiveName(archiveName) && sendUpdateArchive( archiveName, newArchiveName)) )
                        return;

                    completedSuccessfully = true;
                    
                    break;

                case RECOVER:
                    // Recovery uses the name as it is, without verification.
                    if( !(sendRecoverArchive( archiveName)) )
                        return;

                    completedSuccessfully = true;

                    break;

                // A plain open first closes the current archive. completedSuccessfully stays false
                // on this path.
                case NONE:
                    if( !openedArchive.equals("") )
                    {
                        // ask for confirmation
                        if(WizardUtil.displayQuestionBox(this,
                                LangStringResources.getString("CloseDatabase.ConfirmCloseText"),
                                LangStringResources.getString("CloseArchiveDatabase.ConfirmCloseTitle")) == 1 )
                            return;

                        // close the archive
                        if( !sendCloseArchive( openedArchive) )
                            return;
                    }

                    // open the selected archive
                    if( !sendOpenArchive( archiveName) )
                        return;
                    break;

                default:
                    break;
            }
        }

        // close this wizard
        myDialog.setVisible( false );
        myDialog.dispose();
        myDialog = null;
    }

    /**
     * A valid name returns true with no prompt. For an invalid name, the user is asked with {0} as
     * the old name and {1} as the proposed one. Only option 0 accepts the proposal and stores it
     * in newArchiveName.
     */
    private boolean verifyArchiveName(String oldArchiveName)
    {
        newArchiveName = null;
        if( !isValidArchiveName(oldArchiveName))
        {
            newArchiveName =  generateValidArchiveName(oldArchiveName, theList.getArchiveNamesList());

            if(WizardUtil.displayQuestionBox(this,
                    MessageFormat.format(InvalidNameQuestion, oldArchiveName, newArchiveName),
                    InvalidNameTitle) == 0 )
                return true;
            else
                return false;
        }

        return true;
    }

    public static boolean isValidArchiveName( String oldName)
    {
        // The whole name must be one ASCII letter followed by ASCII letters or digits. "Arch1"
        // passes; "1Arch", "my_arch" and "" fail.
        return Pattern.matches ("^[a-zA-Z][a-zA-Z0-9]*$", oldName);
    }

    public static String generateValidArchiveName(String oldName, List<String> existingNames)
    {
        // remove leading nonalpha characters and all nonalphanumeric characters from the name
        String baseName = oldName.replaceAll("(^[^a-zA-Z]+|[^a-zA-Z0-9]+)","");
        if( baseName.length() == 0 )
            baseName = "Archive";

        // zeros used to pad the number to a fixed digit count
        String currentTime = "000000000";

        long number = 0;
        // With no numeric suffix the width is 1. "arch" then tries "arch1", "arch2", and so on.
        int digits = Long.toString(number).length();

        int headLen = baseName.length();

        // see if name already has an ending number, if so, we are starting with
        // the next number larger
        Pattern p = Pattern.compile("[0-9]{1,9}$");
        Matcher m = p.matcher( baseName ); // get a matcher object

        if( m.find() )
        {// found at the end, extract the current number
            headLen = m.start();

            String numString = baseName.substring(headLen);
            number = Long.parseLong(numString);
            digits = numString.length();
        }

        String newName = baseName;
        while( existingNames.contains(newName) )
        {
            number++;
            
            // long turned negative and wrapped, so just start from zero
            if( number <= 0 )
            {
                number = 0;
                headLen += 1;
            }

            // make the number have fixed number of digits
            String numString = Long.toString(number);
            // The original width is kept: with "arch007" taken, the next try is "arch008". A
            // number that outgrows the width is used in full, so 999 becomes 1000.
            if( numString.length() < digits )
            {
                numString = currentTime + numString;
                numString = numString.substring( numString.length() - digits );
            }
            else
            {
                numString = Long.toString(number);
            }
            newName = baseName.substring(0,headLen)
                    + numString;
        }

        logger.debug("Original Name: " + oldName + "\t\tNewName: " + newName);
        return( newName);
    }

    /**
     * True only after an upgrade, update or recovery succeeded in the last actionButtonPressed. A
     * plain open leaves it false.
     */
    public boolean
    displayActionQ()
    {
        return completedSuccessfully;
    }
}
