package com.rennovio.metasys.ui.component;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.command.AbstractDirectableMcrCmd;

/**
 * A request for the tree of items under which an item of a class may be created (the top node,
 * its children marked as valid parents or not). When no command of the director answers, the error
 * string says so and callers fall back to the plain navigation tree.
 */
public class GetPotentialParentsDirectable extends AbstractDirectableMcrCmd
{
    private String reference;
    private Integer classId;
    private String classVersion;
    private DefaultNavNodeModel returnedTopNode;
    private String errorString;

    /** Runs the request; the error string is "" when it was answered. */
    public void execute()
    {
        returnedTopNode = null;
        errorString = null;
        fireComponentChangedEvent(new java.util.EventObject(this));
        if (returnedTopNode == null && errorString == null)
        {
            errorString = LangStringResources.getString("Wizard.GetPotentialParentsFailed");
        }
    }

    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }
    public Integer getClassId() { return classId; }
    public void setClassId(Integer classId) { this.classId = classId; }
    public String getClassVersion() { return classVersion; }
    public void setClassVersion(String classVersion) { this.classVersion = classVersion; }
    public DefaultNavNodeModel getReturnedTopNode() { return returnedTopNode; }
    public void setReturnedTopNode(DefaultNavNodeModel node) { returnedTopNode = node; errorString = ""; }
    public String getErrorString() { return errorString; }

    /** @return null: this request reports by its error string */
    public com.rennovio.domain.core.Error getErrorObject() { return null; }
    public void setErrorString(String error) { errorString = error; }
}
