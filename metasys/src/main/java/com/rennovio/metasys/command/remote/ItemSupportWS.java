package com.rennovio.metasys.command.remote;

import com.rennovio.domain.getclassinfo.ObjectClasses;
import com.rennovio.domain.getcommandview.CommandViewData;
import com.rennovio.domain.getpropertylist.PropertyList;
import com.rennovio.domain.getpropertylist.PropertyListInputs;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.command.GetClassInfoRmtCmd;
import com.rennovio.metasys.command.GetCommandViewRmtCmd;
import com.rennovio.metasys.command.GetConfigViewRemoteCmd;
import com.rennovio.metasys.command.GetPropertyCommandViewRmtCmd;
import com.rennovio.metasys.command.PropertyListRmtCmd;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/** This class is used to get supported information about an item
		<pre>e.g: information about properties supported by an item</pre>
	 */
	public class ItemSupportWS {

	//constants to set filter attribute for getting property list
	/** filter value, no filter is applied. */
	public static final int NO_FILTER =         0;
	/** filter value for numeric and enum derivatives. */
	public static final int NUMERIC_ENUM_FILTER =         1;
	/** filter value for numeric-with-enum derivatives. */
	public static final int NUMERIC_W_ENUM_FILTER =        2;
	/** filter value for numeric-with-pressure and enum derivatives. */
	public static final int NUMERIC_WP_ENUM_FILTER =        3;

	/** Construct ItemSupportWS */
	private ItemSupportWS(){
		/* Private constructor disables instantiating */
	}


	    /** Builds a command to marshall an
     * ItemMonitoringAndCommandingWS.getPropertyList call for the specified
     * item, using class id -1 and an empty class version.
     *
     * @param itemRef
     *          String which identifies the site and item concerned.
     * @param filter
     *          Integer indicating type of class derivative to filter.
     * @return
     *          PropertyList business
 object containing a list of property id's for the specified item.
     * @throws CommandExecutionException
     *           Wraps any exception caught by this method.
     */
    public static PropertyList getPropertyList(String itemRef, int filter)
            throws CommandExecutionException {
        // Delegates with classId -1 and an empty class version. Both reach the command as strings:
        // "-1" and "".
        return getPropertyList(itemRef, -1, "", filter);
    }

    /** Builds a command to marshall an
     * ItemMonitoringAndCommandingWS.getPropertyList call using the specified
     * filtering parameters to choose only a subset of the overall list.
     *
     * @param itemRef
     *          String value that uniquely identifies an object within a
     * Metasys system.
     * @param classId
     *          Integer which identifies the class or view accessed.
     * @param classVersion
     *          String which identifies the version of the class accessed.
     * @param filter
     *          Integer indicating type of class derivative to filter.
     *
     * @return PropertyList
     *          PropertyList business object containing a list of property
     * id's for the specified item.
     *
     * @throws CommandExecutionException
     *           If the properties file cannot be read or the command fails.
     */
    public static PropertyList getPropertyList(String itemRef, int classId,
                                String classVersion, int filter)
                                throws CommandExecutionException {
        // Load properties from properties file
        Properties properties = new Properties();
        // The leading slash makes the resource path start at the classpath root rather than at
        // this class's package.
        try (InputStream in = ItemSupportWS.class.getResourceAsStream(
                "/com/rennovio/metasys/command/PropertyListRmtCmd.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // These arguments fill the placeholders of the localized "exception.propertyfile"
            // message, in order: the word "command", then this class's name.
            Object[] args = { "command", ItemSupportWS.class.getName() };
            throw new CommandExecutionException(MessageFormat.format(
                    LangStringResources.getString("exception.propertyfile"),
                    args));
        }


        // Package information needed to build PropertyListInputs
        PropertyListInputs propertyListInputs = new PropertyListInputs();
        // PropertyListInputs holds text, so the ints are converted first. For example, classId -1
        // becomes "-1".
        propertyListInputs.setClassId(String.valueOf(classId));
        propertyListInputs.setClassVersion(classVersion);
        // The filter is not range-checked here. For example, NUMERIC_WP_ENUM_FILTER (3) is sent as
        // "3".
        propertyListInputs.setFilter(String.valueOf(filter));

        // The inputs and the reference must both be set on the command before processCommand runs.
        PropertyListRmtCmd cmd = new PropertyListRmtCmd(properties);
        cmd.setPropertyList(propertyListInputs);
        cmd.setReference(itemRef);
        // getReturnValue is only meaningful after processCommand has run.
        cmd.processCommand();
        return cmd.getReturnValue();
    }

    /** Runs the GetConfigView remote command.
     *
     *
     * @param strReference
     *            String which identifies both the site and
     * the item concerned.
     *
     * @param nClassId
     *            integer value that identifies a Class.
	 *
     * @param strVersion
     *            String which identifies the version of the class accessed.
     *
     * @return ViewData
     *            ViewData business object returned by the command.
     * @throws CommandExecutionException
     *            Wraps any exception caught by this method.
     */
    public static ViewData getConfigView(String strReference, int nClassId, String strVersion)
            throws CommandExecutionException {

		// Each command reads its settings from its own properties resource, and that resource must
		// match the command class built below.
		Properties properties = RemoteCommandUtil.getCommandProperties(
						"/com/rennovio/metasys/command/GetConfigViewRmtCmd.properties", ItemSupportWS.class);

        GetConfigViewRemoteCmd cmd = new GetConfigViewRemoteCmd(properties);
		cmd.setReference(strReference);
		cmd.setClassId(nClassId);
		cmd.setClassVersion(strVersion);
		// The reference, class id and version must all be set before the command is processed.
		// getViewData is read only after processing.
		cmd.processCommand();
        return cmd.getViewData();
    }

	   /** Runs the GetCommandView remote command.
     *
     *
     * @param strReference String object reference
     * @return CommandViewData
     *
     * @exception CommandExecutionException
     */
    public static CommandViewData getCommandView(String strReference)
                                throws CommandExecutionException {

		Properties properties = RemoteCommandUtil.getCommandProperties(
						"/com/rennovio/metasys/command/getcommandviewrmtcmd.properties", ItemSupportWS.class);

        GetCommandViewRmtCmd cmd = new GetCommandViewRmtCmd(properties);
		cmd.setReference(strReference);
		// getResult is only meaningful after processCommand.
		cmd.processCommand();
        return cmd.getResult();
    }


    /** Runs the GetPropertyCommandView remote command.
     *
     * @param strReference String
     * @param strPropertyId String
     * @return CommandViewData
     *
     * @exception CommandExecutionException
     */
    public static CommandViewData getPropertyCommandView
            (String strReference, String strPropertyId)
                                throws CommandExecutionException {

		Properties properties = RemoteCommandUtil.getCommandProperties(
		"/com/rennovio/metasys/command/getpropertycommandviewrmtcmd.properties", ItemSupportWS.class);

        GetPropertyCommandViewRmtCmd cmd =
                new GetPropertyCommandViewRmtCmd(properties);
		cmd.setReference(strReference);
		// The property id is passed through unchecked. The command needs both the reference and
		// the property id before processing.
		cmd.setPropertyId(strPropertyId);
		cmd.processCommand();
        return cmd.getResult();
    }

    /** Runs the GetClassInfo remote command.
     * @param classId Integer which identifies the class or view accessed
     * @param strVersion String which identifies the version of the class
     * accessed
     * @param intFilter Integer indicating type of class derivative to filter.
     * @return ObjectClasses
     * @exception CommandExecutionException
     */
    public static ObjectClasses getClassInfo(Integer classId, String strVersion,
			Integer intFilter)
			throws CommandExecutionException {

		Properties properties = RemoteCommandUtil.getCommandProperties(
					"/com/rennovio/metasys/command/GetClassInfoRmtCmd.properties", ItemSupportWS.class);

		GetClassInfoRmtCmd cmd = new GetClassInfoRmtCmd(properties);
		// classId and intFilter are Integer objects here, not ints as in getPropertyList. A null
		// value reaches the command unchanged.
		cmd.setClassId(classId);
		cmd.setClassVersion(strVersion);
		cmd.setFilter(intFilter);
		cmd.processCommand();

		return cmd.getReturnValue();
	}

}
