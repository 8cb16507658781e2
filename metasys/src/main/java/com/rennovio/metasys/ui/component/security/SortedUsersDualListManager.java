package com.rennovio.metasys.ui.component.security;

import javax.swing.DefaultListModel;

/**
 * The role's user lists, each kept in the order of the user names (ignoring case).
 */
public class SortedUsersDualListManager extends DualListManager<Object>
{
    private static final long serialVersionUID = 1L;

    public SortedUsersDualListManager(ParentContainer parent)
    {
        super(parent);
    }

    protected void insert(DefaultListModel<Object> model, Object item)
    {
        String name = String.valueOf(item);
        int i = 0;
        while (i < model.size() && String.valueOf(model.get(i)).compareToIgnoreCase(name) <= 0)
        {
            i++;
        }
        model.add(i, item);
    }
}
