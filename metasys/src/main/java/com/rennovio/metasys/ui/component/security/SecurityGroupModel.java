/*
 * A role model whose equals compares name, description, members and views as well as identity, so
 * an unchanged role can be told apart from an edited one. clone copies the member and view
 * collections, so editing a copy's lists does not touch the original.
 */
package com.rennovio.metasys.ui.component.security;

import java.util.ArrayList;
import java.util.Collection;

import com.rennovio.domain.objectview.ObjectView;
import com.rennovio.domain.security.DomainUtil;

/**
 * A role: its members (the users' value objects) and the navigation views assigned to it.
 */
public class SecurityGroupModel extends SecurityEntityModel
{
    private static final long serialVersionUID = 1L;

    private Collection<ObjectView> views;
    /**
     * The role keeps its own member collection and overrides both accessors, so the inherited
     * users vector is not used through them. setUsers stores the given collection itself, without
     * copying it.
     */
    private Collection users = new ArrayList();

    public Collection<ObjectView> getViews() { return views; }
    public void setViews(Collection<ObjectView> views) { this.views = views; }

    public Collection getUsers() { return users; }
    public void setUsers(Collection users) { this.users = users; }

    /**
     * Same role with the same name, description, members and views: the properties dialog saves
     * only a role that differs from its last saved copy.
     */
    public boolean equals(Object o)
    {
        // The superclass check requires the same class and the same id, or the same name when both
        // ids are null.
        if (!super.equals(o))
        {
            return false;
        }
        SecurityGroupModel g = (SecurityGroupModel) o;
        return same(getName(), g.getName()) && same(getDescription(), g.getDescription())
                && DomainUtil.entitiesEqual(users, g.users) && sameViews(views, g.views);
    }

    /**
     * Equal roles always share the id or name that super.hashCode uses, so hashing stays
     * consistent with equals.
     */
    public int hashCode()
    {
        return super.hashCode();
    }

    private static boolean same(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    private static boolean sameViews(Collection<ObjectView> a, Collection<ObjectView> b)
    {
        // A null view collection counts as equal to an empty one.
        if (a == null || b == null)
        {
            return (a == null || a.isEmpty()) && (b == null || b.isEmpty());
        }
        if (a.size() != b.size())
        {
            return false;
        }
        // Order is ignored: [x, y] and [y, x] compare as equal by their unique ids.
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (ObjectView v : a) ids.add(v.getUniqueId());
        for (ObjectView v : b) if (!ids.contains(v.getUniqueId())) return false;
        return true;
    }

    public Object clone() throws CloneNotSupportedException
    {
        // The superclass clone is shallow, so the collections are replaced here; their elements
        // stay shared.
        SecurityGroupModel c = (SecurityGroupModel) super.clone();
        if (users != null) c.users = new ArrayList(users);
        if (views != null) c.views = new ArrayList<ObjectView>(views);
        return c;
    }
}
