package com.rennovio.metasys.ui.component.security;

import java.util.Collection;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.rennovio.framework.command.remote.BusinessObject;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.util.XmlUtil;

/**
 * What users and roles share: an id, a name, a description, whether the site made it or a user did,
 * and the users it holds (a role) or the roles it is in (a user).
 */
public class SecurityEntityModel implements BusinessObject, java.io.Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private boolean userDefined = true;
    private String copyOfId;
    private Vector<String> users = new Vector<String>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isUserDefined() { return userDefined; }
    public void setUserDefined(boolean userDefined) { this.userDefined = userDefined; }
    /** @return the id of the entity this one was copied from, or null */
    public String getCopyOfId() { return copyOfId; }
    public void setCopyOfId(String copyOfId) { this.copyOfId = copyOfId; }
    public Collection getUsers() { return users; }

    @SuppressWarnings("unchecked")
    public void setUsers(Collection users)
    {
        this.users = users == null ? new Vector<String>() : new Vector<String>(users);
    }

    public String getElementName()
    {
        String n = getClass().getSimpleName();
        return Character.toLowerCase(n.charAt(0)) + n.substring(1);
    }

    public Element marshalBusinessObject()
    {
        return marshalBusinessObject(null);
    }

    public Element marshalBusinessObject(String namespaceURI)
    {
        Document d = XmlUtil.createNewDocument();
        Element e = BusinessObjectFactory.write(d, getElementName(), this, namespaceURI);
        d.appendChild(e);
        return e;
    }

    /** clone() may throw, as the security data model's callers expect */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * A new, unsaved entity ("-1") made from this one; the server gives it an id when it is saved.
     */
    public Object copy() throws CloneNotSupportedException
    {
        SecurityEntityModel c = (SecurityEntityModel) clone();
        c.setCopyOfId(getId());
        c.setId("-1");
        c.setUserDefined(true);
        return c;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof SecurityEntityModel) || o.getClass() != getClass())
        {
            return false;
        }
        SecurityEntityModel e = (SecurityEntityModel) o;
        return id == null ? e.id == null && String.valueOf(name).equals(String.valueOf(e.name)) : id.equals(e.id);
    }

    public int hashCode()
    {
        return id == null ? String.valueOf(name).hashCode() : id.hashCode();
    }

    public String toString()
    {
        return getName() == null ? "" : getName();
    }
}
