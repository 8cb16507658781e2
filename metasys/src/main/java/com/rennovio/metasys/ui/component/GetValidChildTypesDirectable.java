package com.rennovio.metasys.ui.component;

import java.util.Collection;

import com.rennovio.domain.getValidChildTypes.ValidChildType;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.command.AbstractDirectableMcrCmd;

/**
 * A request for the classes of item that may be created under an item. When no command of the
 * director sets the answer the request ends with an error (the destination page then offers no
 * quick folder).
 */
public class GetValidChildTypesDirectable extends AbstractDirectableMcrCmd
{
    private String reference;
    private Boolean useDictionary = Boolean.TRUE;
    private Collection<ValidChildType> returnedTypes;
    private com.rennovio.domain.core.Error errorObject;

    /** Runs the request: the director's command, when there is one, sets the types. */
    public void execute()
    {
        returnedTypes = null;
        errorObject = null;
        fireComponentChangedEvent(new java.util.EventObject(this));
        if (returnedTypes == null && errorObject == null)
        {
            errorObject = new com.rennovio.domain.core.Error(-1, LangStringResources.getString("Wizard.GetValidChildTypesFailed"));
        }
    }

    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }
    public Boolean getUseDictionary() { return useDictionary; }
    public void setUseDictionary(Boolean useDictionary) { this.useDictionary = useDictionary; }
    public Collection<ValidChildType> getReturnedTypes() { return returnedTypes; }
    public void setReturnedTypes(Collection<ValidChildType> types) { returnedTypes = types; }
    public com.rennovio.domain.core.Error getErrorObject() { return errorObject; }
    public void setErrorObject(com.rennovio.domain.core.Error error) { errorObject = error; }
}
