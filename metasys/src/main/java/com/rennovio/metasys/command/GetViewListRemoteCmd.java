/*
 * Fetches the list of view definitions for an object reference from a remote service and keeps the
 * parsed result for later reads. Setters record request values with the inherited put before
 * execute runs. Execute dispatches the command, parses the first viewList element into a
 * ViewListData, and fails if it carries a server error. In expert mode it appends one extra active
 * definition, then fillNames gives every definition a dictionary name and a category. The getters
 * read the stored result and fall back to null or an empty list when parts of it are missing.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.domain.getviewlist.ViewDefn;
import com.rennovio.domain.getviewlist.ViewListData;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.ApacheSOAPDispatcher;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.enumDic.EnumDictionary;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.ui.component.preferences.ExpertPreferenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Gets the list of viewDefns for an object reference.
 */
public class GetViewListRemoteCmd extends AbstractRemoteCommand {

    private static Logger logger = Logger.getLogger(GetViewListRemoteCmd.class.getName());

    private String reference = null;

    private boolean viewsOnly = false;

    private boolean returnDefaultView = false;

    private boolean editMode = false;

    private boolean useDictionary = false;

    private ViewListData viewListData = null;
    
    private Collection group;

	private EnumDictionary enumDictionary = null;

    /**
     * Constructor.
     * 
     * @param props
     */
    public GetViewListRemoteCmd( Properties props ) {
        super(props);
        // The useDictionary key is recorded as "false" at construction, and no setter here changes
        // it.
        put("useDictionary", new Boolean(useDictionary).toString());
        
        // fillNames uses this dictionary to turn each view definition id into its display name.
        enumDictionary = DictionaryUtil.getEnumDictionary(512);        
        
    }


	/**
	 * Returns at once when the data or its definition list is null. Otherwise it names every
	 * definition through the dictionary. All definitions get the list's item category, or 5 when
	 * that category is null, so a list with no item category gives each entry category 5.
	 */
	private void fillNames(ViewListData viewListData) {
		if(viewListData == null) {
	    	return;
	    }
	    if(viewListData.getViewDefns() == null) {
	    	return;
	    }
		
        Iterator i = viewListData.getViewDefns().getViewDefn().iterator();
        while(i.hasNext()) {
        	final ViewDefn viewDefn = (ViewDefn)i.next();
        	viewDefn.setName(enumDictionary.get(viewDefn.getId()));
        	final Integer cat = viewListData.getViewDefns().getItemCategory();
        	if(cat != null) {
        		viewDefn.setCategory(cat);
        	} else {
        		viewDefn.setCategory(new Integer(5));
        	}
        }
	}

    @Override
    public void execute() throws CommandExecutionException {

        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();

        try {

            Element objectElement = null;
            
            // dispatch the command
    		ApacheSOAPDispatcher.LogToFile("Pre-Dispatch GetViewList", false);
            // The dispatcher is closed in the finally block whether the dispatch succeeds or
            // fails.
            final Element root = dispatcher.dispatch(this);
    		ApacheSOAPDispatcher.LogToFile("Post-Dispatch GetViewList", false);

            // construct object
            if(root != null) {

                // Only the first viewList element is parsed. With a null root or no such element,
                // viewListData is left as it was and execute returns normally.
                NodeList nlResults = root.getElementsByTagName("viewList");
                objectElement = (Element) nlResults.item(0);
            }

            if(objectElement != null) {
                this.viewListData = (ViewListData) BusinessObjectFactory.createBusinessObject(ViewListData.class, objectElement);
        		ApacheSOAPDispatcher.LogToFile("Post-Serialize GetViewList", false);
        		if(viewListData.getError() != null) {
        			// This exception is rethrown below. viewListData is already stored, so callers
        			// also read the server error through getError().
        			throw new CommandExecutionException(DomainObjectUtilities.getErrorString(viewListData.getError()));
        		}
        		// The extra definition is added before fillNames runs so that it also gets a name
        		// and a category.
        		if(ExpertPreferenceManager.getInstance().getExpertMode()) {
        			final ViewDefn viewDefn = new ViewDefn();
        			viewDefn.setId(11);
        			viewDefn.setActive(true);
        			viewListData.getViewDefns().getViewDefn().add(viewDefn);
        		}
        		fillNames(viewListData);
            }

        } catch(Exception e) {
            // Every failure, including the server-error exception thrown above, is logged and
            // rethrown wrapped as a CommandExecutionException.
            logger.error(e.getMessage());
            throw new CommandExecutionException(e.getMessage(), e);
        } finally {
            dispatcher.close();
        }
    }

    @Override
    public String toString() {

        StringBuffer result = new StringBuffer(100);
        // Class.toString yields "class " followed by the fully qualified class name.
        result.append(this.getClass().toString());
        return result.toString();
    }

    public void setEditMode( boolean editMode ) {
        this.editMode = editMode;
        put("editMode", (new Boolean(editMode).toString()));
    }

    public void setReference( String reference ) {
        if(reference == null) {
            return;
        }
        this.reference = reference;
        put("reference", reference);
    }

    public void setReturnDefaultView( boolean returnDefaultView ) {
        this.returnDefaultView = returnDefaultView;
        put("returnDefaultView", (new Boolean(returnDefaultView).toString()));
    }

    public void setActiveViewsOnly( boolean viewsOnly ) {
        this.viewsOnly = viewsOnly;
        put("activeViewsOnly", (new Boolean(viewsOnly).toString()));
    }


    public ViewListData getViewListData() {
        return viewListData;
    }

    /**
     * Returns the first element of the object's view collection in its iteration order. It returns
     * null when the data, the object or the collection is missing or empty.
     */
    public View getViewData() {
        if(viewListData != null && viewListData.getObject() != null) {
            if(viewListData.getObject().getView() != null && !viewListData.getObject().getView().isEmpty()) {
                return ((View) viewListData.getObject().getView().toArray()[0]); 
            }
        }
        return null;
    }

    /**
     * The empty list is a new instance on every call. When definitions exist, the collection that
     * fillNames edited is returned as the getter gives it.
     */
    public Collection getViewDefns() {
        if(viewListData == null) {
            return new ArrayList();
        }
        if (viewListData.getViewDefns() == null) {
            return new ArrayList();
        }
        return viewListData.getViewDefns().getViewDefn();
    }

	public com.rennovio.domain.core.Error getError() {
		return viewListData.getError();
	}    
}
