package com.rennovio.metasys.command.remote;

import com.rennovio.domain.preferences.PreferencesList;
import com.rennovio.domain.preferences.UserPreferenceList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEData;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Static entry points that read and write preferences through remote commands.
 */
public class PreferencesWS {

	private static final Logger logger = Logger.getLogger(PreferencesWS.class);

   /** Preferences request tag */
   public static String
		PREF_REQUEST_TAG = "preferencesListRequest";

   /** Builds an Obj List command to marshall a getPreferences call for the
     * preferences list specified by the optional Type passed in.
     *
     * @param preferencesId
     *            specifies which Preferences List the command is to return.
     * @return
     *            PreferenceList business object containing a list of preferences .
     *
     * @throws CommandExecutionException
     *            Wraps any exception caught by this method.
     */
    public static PreferencesList getPreferences(int preferencesId)
                                throws CommandExecutionException {
        Properties properties = getCommandProperties(
			"/com/rennovio/metasys/command/remote/getpreferences.properties" );
        GetPreferencesRmtCmd cmd = new GetPreferencesRmtCmd(properties);
        // The id is passed through unchecked. It selects which preferences list the command
        // returns.
        cmd.setType(preferencesId);

        cmd.processCommand();
        return cmd.getReturnValue();
    }

  /** Builds an Obj List command to marshall a getUsePreferences call for the
     * user IDs specified in the given string
     *
     * @param userIdList
     *            Specifies which object's preferences are the command is to return.
     * @return
     *            UserPreferenceList business object containing a list of preferences .
     *
     * @throws CommandExecutionException
     *            Wraps any exception caught by this method.
     */
    public static UserPreferenceList getUserPreferences(String userIdList)
                                throws CommandExecutionException {
        Properties properties = getCommandProperties(
			"/com/rennovio/metasys/command/remote/getuserpreferences.properties" );
        GetUserPreferencesRmtCmd cmd = new GetUserPreferencesRmtCmd( properties );
        cmd.setUserIdList( userIdList );

        cmd.processCommand();
        return cmd.getReturnValue();
    }


    /** send setPreferences command.
     *
     * @param preferencesList
     *          preferences list
     *
     * @exception RemoteException
     */
    public static void setPreferences( PreferencesList preferencesList)
                                throws RemoteException {
        // A null change set means no page transactions are sent with the preferences.
        setPreferences(preferencesList, null);
    }

    /** send setPreferences command with page transaction info.
     *
     * @param preferencesList
     *          preferences list
     * @param propertyChangeSet The set of page transactions
     *
     * @exception RemoteException
     */
    public static void setPreferences(
		  PreferencesList preferencesList, MVEData propertyChangeSet )
                                throws RemoteException {

        // A null list is ignored: no command is created or sent.
        if (preferencesList == null)
			{	return; }

		// Builds the default command and sends it in one step. A RemoteException propagates to the
		// caller.
		SetPreferencesRmtCmd.createDefaultCommand(
			preferencesList, propertyChangeSet ).setPreferences();
    }

    /* Get the Command.properties file for the specified command */
    private static Properties getCommandProperties(
		String propFilename)
            throws CommandExecutionException
    {
        // Declared outside the try so the finally block can close the stream.
        InputStream in = null;
        java.util.Properties properties = new Properties();

        try
        {
            // This will load the properties file.
            in = PreferencesWS.class.getResourceAsStream(propFilename);
            // Exception is caught rather than only IOException. A missing resource yields a null
            // stream, load then throws NullPointerException, and that is also reported as
            // CommandExecutionException.
            properties.load(in);
        }
        catch (Exception ex)
        {
            // These arguments fill the "exception.propertyfile" message placeholders: the word
            // "command", then this class's name.
            Object[] args =  { "command", PreferencesWS.class.getName()  };
            CommandExecutionException e =
                new CommandExecutionException(MessageFormat.format(
                        LangStringResources.getString("exception.propertyfile"), args));
            throw e;
        }
        finally
        {
            if ( in != null )
            {
                // A failure to close is only logged. Properties that were already loaded are still
                // returned.
                try { in.close(); }
                catch ( IOException ex )
                {
                    logger.error( "Cannot load preferences properties.  "
							+ ex.getMessage() );
                }
            }
        }


        return properties;
    }
}
