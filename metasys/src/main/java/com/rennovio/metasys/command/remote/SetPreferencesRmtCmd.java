package com.rennovio.metasys.command.remote;

import com.rennovio.domain.preferences.PreferencesList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.RemoteExecutionException;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVERemoteCommand;

import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

class SetPreferencesRmtCmd extends MVERemoteCommand
{
    /**
	 * Serial version representing implementation of <code>Serializable</code>
	 * interface
	 */
	private static final long serialVersionUID = 31L;

	private static final Logger logger =
        Logger.getLogger(SetPreferencesRmtCmd.class);
    
    private static final String PROPERTY_PATH =
    		"setpreferences.properties";
    
    /**
     * Loaded once when the class is initialised and shared by every instance.
     */
    private static final Properties DEFAULT_PROPERTIES =
        createDefaultProperties(SetPreferencesRmtCmd.class, PROPERTY_PATH);

    /**
     * The error status.
     */
    private int errorStatus = -1;

    private SetPreferencesRmtCmd(
    		PreferencesList prefs,
    		MVEData mveData)
    {
        super(DEFAULT_PROPERTIES, mveData);
        
        put(PreferencesWS.PREF_REQUEST_TAG, prefs);
    }
    
    /**
     * Static factory method which creates and returns the <code>Command</code> 
     * object used for setting preferences.
     * 
     * @param prefs
     *            <code>PreferencesList</code> object holding the preferences to send
     * @param mveData
     *            The MVE data parameter
     */
    static SetPreferencesRmtCmd createDefaultCommand(
    	PreferencesList prefs,
    	MVEData mveData)
    {
        return new SetPreferencesRmtCmd(
        		prefs,
                mveData);
    } // createDefaultCommand


 
    /**
     * Turns the status into exceptions: -1 (no status found, including after a null response)
     * gives RemoteException, any other nonzero value a ServerException, and 0 returns normally.
     * errorStatus is never reset, so a second call on the same instance starts from the previous
     * status.
     */
    void setPreferences() throws RemoteException
    {
    	try
        {
            execute();
            // A status of -1 means no status code was found in the response.
            if (errorStatus == -1)
            {
                throw new RemoteException(getErrorMessage());
            }
            else if (errorStatus != 0)
            {
                throw new ServerException(errorStatus);
            }
        }
        catch (CommandExecutionException cee)
        {
            throw new RemoteExecutionException(getErrorMessage(), cee);
        }
    } // setPreferences

    /**
     * Executes the command by dispatching it and reading the status code
     * from the response.
     * 
     * @throws com.rennovio.framework.command.CommandExecutionException
     *             when there is an exception during command execution.
     */
    public void execute() throws CommandExecutionException
    {
        Element element = dispatch();
        
        if (element == null)
        {
            logger.error("Command failed");
            return;
        }
        
        // "*" matches every descendant element at any depth, in document order.
        NodeList list = element.getElementsByTagName("*");

        // Go through all of the elements to find the status code attribute.
        for (int index = 0; index < list.getLength(); index++)
        {
            if (!list.item(index).hasAttributes())
            {
                continue;
            }

            NamedNodeMap attrMap = ((Element) list.item(index)).getAttributes();

            for (int stats = 0; stats < attrMap.getLength(); stats++)
            {
                Attr attr = (Attr) attrMap.item(stats);

                // Matches any attribute whose name contains statusCode, so a prefixed name such as
                // ns:statusCode also counts.
                if (attr.getName().indexOf("statusCode") >= 0)
                {
                    errorStatus = Integer.parseInt(attr.getValue());
                    // Leaves only the attribute loop; later elements are still scanned, so the
                    // last statusCode found wins. A non-numeric value throws NumberFormatException
                    // out of execute.
                    break;
                }
            }
        }
    } // execute
} // class SetPreferencesRmtCmd
