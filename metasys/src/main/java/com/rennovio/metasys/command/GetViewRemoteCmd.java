/*
 * Fetches the viewData XML for one object reference and view id from a remote service and turns it
 * into a ViewData object. Callers build the command from a properties set, call the setters, which
 * record values with put, and then execute it. After execute, getViewData returns the parsed
 * result. A main method runs one sample request with properties loaded from the classpath.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Gets the viewData xml for an object reference.
 */
public class GetViewRemoteCmd extends AbstractRemoteCommand {

    private static final Logger logger = Logger.getLogger(GetViewRemoteCmd.class.getName());

    private String reference = null;

    /**
     * Stays -1 until setViewId is called. The viewId key is only recorded once the setter runs.
     */
    private int viewId = -1;

    private boolean editMode = false;

    private boolean useDictionary = false;

    private ViewData viewData = null;

    /**
     * Constructor.
     * 
     * @param props
     */
    public GetViewRemoteCmd( Properties props ) {
        super(props);
        put("useDictionary", new Boolean(useDictionary).toString());
    }

    public void setEditMode( boolean editMode ) {
        this.editMode = editMode;
        // Recorded as the literal text "true" or "false".
        put("editMode", (editMode ? "true" : "false"));
    }

    public void setReference( String reference ) {
        if(reference == null) {
            return;
        }
        this.reference = reference;
        put("reference", reference);
    }

    public void setViewId( int viewId ) {
        this.viewId = viewId;
        // Recorded as the decimal text of the id, so 23 becomes "23".
        put("viewId", "" + viewId);
    }

    public ViewData getViewData() {
        return viewData;
    }

    @Override
    public void execute() throws CommandExecutionException {

        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

        try {
            Element root = dispatcher.dispatch(this);

            // Only the first viewData element is used. A null root throws here and is caught
            // below, where it is rethrown as a CommandExecutionException.
            Element objectElement = (Element) root.getElementsByTagName("viewData").item(0);
            // The parsed object replaces any earlier result. On failure viewData keeps its
            // previous value.
            this.viewData = (ViewData) BusinessObjectFactory.createBusinessObject(ViewData.class, objectElement);
            
            // The guard skips building the debug strings when debug logging is off.
            if(logger.isDebugEnabled()) {
            logger.debug("OBJECT TAGS: " + root.getElementsByTagName("object").getLength());
            logger.debug("Response element: " + root);
            }
          
        } catch(Exception e) {
            logger.error(e.getMessage());
            throw new CommandExecutionException(e.getMessage(), e);
        } finally {
            // The dispatcher is closed whether the dispatch and parse succeed or throw.
            dispatcher.close();
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(100);
        result.append(this.getClass().toString());
        return result.toString();
    }

    public static void main( String[] args ) {

        BasicConfigurator.configure();

        Properties props = new Properties();

        try {

            // The resource is looked up relative to GetViewListRemoteCmd, which is in this same
            // package. If it is missing, load gets a null stream and throws, and the catch below
            // logs it.
            props.load(GetViewListRemoteCmd.class.getResourceAsStream("getviewrmtcmd.properties"));
            GetViewRemoteCmd cmd = new GetViewRemoteCmd(props);

            cmd.setEditMode(true);
            cmd.setReference("N50.Programming.AV-1");
            cmd.setViewId(23);
            cmd.execute();

        } catch(Throwable t) {
            logger.error("Error: ", t);
        }

    }

}
