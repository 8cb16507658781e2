/*
 * Holds the allowed actions of a user or role as "category:action" text entries in one vector.
 * Permission checks look up that text. Each change records which category it touched, so a caller
 * can tell whether anything changed and then clear the mark. On request the entries are regrouped
 * by category, written to XML through the business-object factory (also used by toString), or
 * deep-copied by clone.
 */
package com.rennovio.metasys.ui.component.security;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.rennovio.framework.command.remote.BusinessObject;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.util.XmlUtil;

/**
 * The security record the server keeps for a user or role: the allowed actions of each category,
 * as "category:action" entries.
 */
public class SecurityRecordModel implements BusinessObject, java.io.Serializable, Cloneable, UserAuthorizationRecord
{
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Entries have the form "category:action" with two integers, e.g. "3:7"; setPermissions turns
     * a null into an empty vector, so the field stays non-null through the setter.
     */
    private Vector<String> permissions = new Vector<String>();
    /**
     * Category ids (as text) changed since the last reset; transient, so it is null after
     * deserialization, which is why every use goes through modified().
     */
    private transient Set<String> modifiedCategories = new HashSet<String>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Vector<String> getPermissions() { return permissions; }
    public void setPermissions(Vector<String> permissions) { this.permissions = permissions == null ? new Vector<String>() : permissions; }

    public boolean getPermissionForAction(int categoryId, int actionId)
    {
        return permissions.contains(categoryId + ":" + actionId);
    }

    public void setPermissionForAction(int categoryId, int actionId, boolean allowed)
    {
        String key = categoryId + ":" + actionId;
        boolean had = permissions.contains(key);
        if (allowed && !had)
        {
            permissions.add(key);
        }
        else if (!allowed && had)
        {
            permissions.remove(key);
        }
        // A category is marked only when the flag really changes: allowing "3:7" while absent adds
        // it and marks "3", allowing it again does nothing, and turning it on then back off still
        // leaves "3" marked.
        if (allowed != had)
        {
            modified().add(String.valueOf(categoryId));
        }
    }

    private Set<String> modified()
    {
        if (modifiedCategories == null)
        {
            modifiedCategories = new HashSet<String>();
        }
        return modifiedCategories;
    }

    public boolean areCategoryPermissionsModified()
    {
        return !modified().isEmpty();
    }

    public void resetCategoryPermissionsToUnmodified()
    {
        modified().clear();
    }

    /** @return the allowed actions per category */
    public Map<Integer, Set<Integer>> getPermissionsByCategory()
    {
        Map<Integer, Set<Integer>> m = new HashMap<Integer, Set<Integer>>();
        // Each entry must be two integers around a colon, or Integer.valueOf or the index throws.
        // Example: "3:7", "3:9", "5:1" give {3={7,9}, 5={1}}; a repeated entry collapses in the
        // set.
        for (String p : permissions)
        {
            String[] ca = p.split(":");
            Integer c = Integer.valueOf(ca[0]);
            if (!m.containsKey(c))
            {
                m.put(c, new HashSet<Integer>());
            }
            m.get(c).add(Integer.valueOf(ca[1]));
        }
        return m;
    }

    public String getElementName()
    {
        String n = getClass().getSimpleName();
        // Lower-cases only the first letter of the runtime class name, so "SecurityRecordModel"
        // gives "securityRecordModel" and a subclass gets its own name.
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
        // The element becomes the root of a fresh document, one document per call.
        d.appendChild(e);
        return e;
    }

    public String toString()
    {
        return XmlUtil.getElementAsString(marshalBusinessObject(), true);
    }

    /** clone() may throw, as the security data model's callers expect */
    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException
    {
        SecurityRecordModel c = (SecurityRecordModel) super.clone();
        // Vector and set are copied so later edits to the clone's permissions or modified marks
        // don't reach this record; the strings inside are shared, being immutable.
        c.permissions = (Vector<String>) permissions.clone();
        c.modifiedCategories = new HashSet<String>(modified());
        return c;
    }
}
