package com.rennovio.metasys.ui.component;

import com.rennovio.domain.getviewlist.ViewListData;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.event.GetViewListEvent;
import com.rennovio.framework.util.DictionaryUtil;

import java.util.Collection;
import java.util.EventObject;

import org.apache.log4j.Logger;

/**
 * Holds the inputs a presenter reads to request a view list, and the ViewListData it stores back
 * through setReturnValue. The request itself is a GetViewListEvent fired to the registered
 * listeners.
 */
public class GetViewListDirectable implements DirectableComponent
{
    private static final Logger cat = Logger.getLogger(GetViewListDirectable.class);

    private DirectableComponentHelper componentHelper = null;
    @SuppressWarnings("unused")
	private String reference = null;
    @SuppressWarnings("unused")
	private boolean activeViewsOnly = false;
    @SuppressWarnings("unused")
	private boolean returnDefaultView = false;
    @SuppressWarnings("unused")
	private boolean editMode = false;

    private ViewListData returnValue = null;



    public GetViewListDirectable()
    {
        setComponentHelper(new DirectableComponentHelper());
    }

    // Fire the events to call the presenter method
    public void getTheViews()
    {
        // getViewDefns and getErrorString only see a result once setReturnValue has stored it.
        fireComponentChangedEvent(new GetViewListEvent(this));
    }

    /* These are the get methods allowing the presenter to get the inputs */
    public String getReference()
    {
        return reference;
    }

    public boolean isActiveViewsOnly()
    {
        return activeViewsOnly;
    }

    public boolean isReturnDefaultView()
    {
        return returnDefaultView;
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public ViewListData getViewListData()
    {
        return returnValue;
    }

    /**
     * Extracts the collection of ViewDefn from the passed in viewListData variable.
     * 
     * @return Collection of ViewDefn
     */
    public Collection getViewDefns()
    {
        // Null covers three cases: no result yet, a non-empty error string, or no ViewDefns. Use
        // getErrorString to tell the error case apart.
        if (returnValue == null)
        {
            return null;
        }
        String errorString = getErrorString();
        // An empty string is the only no-error value. An Error whose code is 0 also yields "", so
        // it passes this check.
        if (errorString == null || !errorString.equals(""))
        {
            return null;
        }
        if (returnValue.getViewDefns() == null)
        {
            return null;
        }

        return returnValue.getViewDefns().getViewDefn();
    }

    /**
     * Extracts the error string from the ViewListData variable.
     * 
     * @return String - the assembled error message, an empty string if there is no error,
     *         or null if there is no ViewListData.
     */
    public String getErrorString()
    {
        ViewListData viewListData = getViewListData();

        if (viewListData == null)
        {
            return null;
        }

        com.rennovio.domain.core.Error error = viewListData.getError();

        if (error == null)
        {
            // A missing Error means success. It is reported as "" rather than null, so that null
            // keeps meaning there is no result yet.
            return "";
        }
        else
        {
            return assembleErrorMsg(error.getCode(), error.getContent());
        }
    }

    /**
     * This method assembles the error text and the dictionary text of the error code,
     * or returns an empty string if the code indicates no error.
     * 
     * @param errorCode - The error code; 0 means no error.
     * @param errorCodeStr - The error text, or null to use the default error message.
     */
    private String assembleErrorMsg(Integer errorCode, String errorCodeStr)
    {

        String returnStr; // A temporary string to make building the error message easier.

        // errorCode must be non-null because it is unboxed here. Code 0 counts as success even
        // when an Error object is present.
        if (errorCode.intValue() == 0)
        {
            return "";
        }

        returnStr = new String("");
        if (errorCodeStr != null)
        {
            returnStr = errorCodeStr;
        }
        else
        {
            returnStr = LangStringResources.getString("comon.error.occured");
        }
        // Two spaces separate the text from the code's dictionary text. Example: "Timeout" with
        // code 7 gives "Timeout  " plus the entry for 7, or "Timeout  7" when the dictionary has
        // no entry.
        returnStr += "  ";
        returnStr += getEnumString(516, errorCode.intValue());

        return returnStr;
    }

    private String getEnumString(int set, int id)
    {
        // Falls back to the numeric id so the message always carries the code. The missing entry
        // is logged instead.
        String str = DictionaryUtil.getEnumItem(set, id);
        if (str == null)
        {
            String idStr = Integer.toString(id);
            String setStr = Integer.toString(set);
            str = idStr;
            cat.error("Missing dictionary entry: Set = " + setStr + " : id = " + idStr);
        }
        return str;
    }

    /* These are the set methods allowing the view to set the inputs */
    public void setReference(String newReference)
    {
        reference = newReference;

    }

    public void setIsActiveViewsOnly(boolean newIsActiveViewsOnly)
    {
        activeViewsOnly = newIsActiveViewsOnly;

    }

    public void setIsReturnDefaultView(boolean newIsReturnDefaultView)
    {
        returnDefaultView = newIsReturnDefaultView;
    }

    public void setIsEditMode(boolean newIsEditMode)
    {
        editMode = newIsEditMode;
    }

    public void setReturnValue(ViewListData newViewListData)
    {
        returnValue = newViewListData;
    }

    /* This is the overridden component listener methods */
    public void addComponentChangedListener(ComponentChangedListener listener)
    {
        getComponentHelper().addComponentChangedListener(listener);
    }

    public void fireComponentChangedEvent(EventObject event)
    {
        getComponentHelper().fireComponentChangedEvent(event);
    }

    public void removeComponentChangedListener(ComponentChangedListener listener)
    {
        getComponentHelper().removeComponentChangedListener(listener);
    }

    private DirectableComponentHelper getComponentHelper()
    {
        return componentHelper;
    }

    private void setComponentHelper(DirectableComponentHelper newComponentHelper)
    {
        componentHelper = newComponentHelper;
    }

}
