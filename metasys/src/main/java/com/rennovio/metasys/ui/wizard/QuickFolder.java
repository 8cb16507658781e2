/*
 * Builds a folder object under a navigation item and asks the item-creation web service to create
 * it, reporting the outcome as an integer status. The constructor fixes the parent and name;
 * create derives the new reference from them, and getReference returns it only once create has
 * passed its input check.
 */
package com.rennovio.metasys.ui.wizard;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.domain.getview.View;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.command.remote.ItemCreationWS;

/**
 * Creates a folder under an item (from a wizard's destination page).
 */
public class QuickFolder
{
    private static final Logger logger = Logger.getLogger(QuickFolder.class);

    /** The class of folders. */
    public static final int FOLDER_CLASS_ID = 176;

    private final DefaultNavNodeModel parent;
    private final String name;
    private String reference;

    public QuickFolder(DefaultNavNodeModel parent, String name)
    {
        this.parent = parent;
        this.name = name;
    }

    /** @return 0 when the folder was created, else the server's status (or -1) */
    public int create()
    {
        if (parent == null || name == null || name.length() == 0)
        {
            return -1;
        }
        // A parent reference with no '/' such as "site:dev" gives "site:dev/name"; a deeper one
        // such as "site:dev/a" gives "site:dev/a.name".
        reference = WizardUtil.constructNewReference(parent, name);
        com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
        o.setRef(reference);
        o.setClassId(FOLDER_CLASS_ID);
        o.setView(new ArrayList<View>());
        try
        {
            CreateItemResult r = ItemCreationWS.createItem(parent.getReference(), o);
            // A missing result or status code counts as failure, -1, just as an exception does.
            return r == null || r.getStatusCode() == null ? -1 : r.getStatusCode().intValue();
        }
        catch (Exception e)
        {
            logger.error("Unable to create folder " + reference, e);
            return -1;
        }
    }

    public String getReference() { return reference; }
}
