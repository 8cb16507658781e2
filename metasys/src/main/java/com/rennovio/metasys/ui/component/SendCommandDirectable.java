/*
 * Holds a command to send, a reference string and the command that comes back, and announces a
 * send to registered listeners through a shared DirectableComponentHelper. Calling sendTheCommand
 * fires a SendCommandEvent whose source is this component, so listeners reach the command and
 * reference through it. getCreateError then turns any Error on the returned command into readable
 * text: the error's content, or a localized fallback, plus the dictionary text for its code.
 */
package com.rennovio.metasys.ui.component;

import com.rennovio.domain.command.Command;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.event.SendCommandEvent;
import com.rennovio.framework.util.DictionaryUtil;

import java.util.EventObject;

import org.apache.log4j.Logger;

public class SendCommandDirectable implements DirectableComponent {
    private static final Logger cat = Logger.getLogger(SendCommandDirectable.class);
    private DirectableComponentHelper componentHelper = null;
    private Command commandRequest;
    /**
     * Starts as an empty string, not null, so getReference returns "" until setReference is
     * called.
     */
    private String reference = new String("");
    private Command returnValue = null;


    public SendCommandDirectable() {
        super();

        // The helper must be in place before any listener call, because the add, remove and fire
        // methods use it without a null check.
        setComponentHelper(new DirectableComponentHelper());
    }




    // send command
    public void sendTheCommand() {

        // Listeners run synchronously inside this call, through the helper's list of registered
        // listeners.
        fireComponentChangedEvent(new SendCommandEvent(this));
    }


    // Set the object's instance

    public void setReference(String aReference) {
        reference = aReference;
    }

    public String getReference() {
        return this.reference;
    }

    //
    //--------------------------------
 	// methods for managing the command
    //--------------------------------
 	public void setCommand(Command value) {
        commandRequest = value;
    }

    public Command getCommand() {
        return commandRequest;
    }

    public void setReturnValue(Command returnValue) {
        this.returnValue = returnValue;
    }


    public Command getReturnValue() {
        return returnValue;
    }

    /**
     * Returns null when there is no returned command or it has no Error, and "" when the Error's
     * code is zero, so callers can tell "no error object" apart from "code zero".
     */
    public String getCreateError() {
        String errMsg = null;
        if (returnValue != null) {
            com.rennovio.domain.core.Error errPtr = returnValue.getError();
            if (errPtr != null) {
                Integer errCode = errPtr.getCode();
                String content = errPtr.getContent();
                errMsg = assembleErrorMsg(errCode, content);
            }
        }
        return errMsg;
    }

    /*
    * assemble a error message based on the RPC error codes
    */
    private String assembleErrorMsg(Integer errCode, String content) {
        String errorMessage;
        // A zero code stops here with an empty string, even when content is present.
        if (errCode.intValue() == 0) {
            return "";
        }
        errorMessage = new String("");
        if (content != null) {
            errorMessage += content;
        }
        else {
            errorMessage += LangStringResources.getString("comon.error.occured");
        }
        // Two spaces separate the message text from the code text, e.g. content "Timeout" and code
        // 5 give "Timeout  " followed by the dictionary text for 5.
        errorMessage += "  ";
        // look up the error code text in the RPC error enum set (516)
        errorMessage += getEnumString(516, errCode.intValue());
        return errorMessage;
    }

    /**
     * Falls back to the plain number when the dictionary has no entry, logging the set and id, so
     * code 5 missing from the set shows as "5".
     */
    private String getEnumString(int set, int id) {
        String strEnum = DictionaryUtil.getEnumItem(set, id);
        if (strEnum == null) {
            strEnum = Integer.toString(id);
            String enumSet = Integer.toString(set);
            cat.error("Missing dictionary entry: Set = " + enumSet + " : id = " + strEnum);
            // If can't find a description, just display the number
        }
        return strEnum;
    }

    /**
     * @see com.rennovio.framework.ui.component.DirectableComponent#addComponentChangedListener(com.rennovio.framework.ui.component.ComponentChangedListener)
     */
    public void addComponentChangedListener(ComponentChangedListener listener) {
        getComponentHelper().addComponentChangedListener(listener);
    }

    /**
     * @see com.rennovio.framework.ui.component.DirectableComponent#fireComponentChangedEvent(EventObject)
     */
    public void fireComponentChangedEvent(EventObject event) {
        getComponentHelper().fireComponentChangedEvent(event);
    }

    /**
     * @see com.rennovio.framework.ui.component.DirectableComponent#removeComponentChangedListener(com.rennovio.framework.ui.component.ComponentChangedListener)
     */
    public void removeComponentChangedListener(ComponentChangedListener listener) {
        getComponentHelper().removeComponentChangedListener(listener);
    }

    private DirectableComponentHelper getComponentHelper() {
        return componentHelper;
    }

    private void setComponentHelper(DirectableComponentHelper helper) {
        componentHelper = helper;
    }

}
