package com.rennovio.metasys.ui.wizard;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;

/**
 * The page where a new item is named (a default name made from a base name).
 */
public class NamePage extends JPanel implements ChildListener, IDisposable
{
    private ChildListener owner;
    private final NamePanel namePanel;
    private com.rennovio.framework.ui.component.tree.DefaultNavNodeModel parent;
    private String baseName = LangStringResources.getString("Wizard.DefaultName");

    public NamePage(int lastStep, ChildListener owner)
    {
        super(new BorderLayout());
        this.owner = owner;
        namePanel = new NamePanel(this);
        namePanel.SetDescription(LangStringResources.getString("Wizard.NameDescription"));
        add(namePanel, BorderLayout.NORTH);
    }

    public NamePanel getNamePanel() { return namePanel; }
    public String getObjectName() { return namePanel.GetValue(); }

    public void setBaseName(String base)
    {
        if (base != null)
        {
            baseName = base;
            namePanel.SetValue(base);
        }
    }

    public String getBaseName() { return baseName; }

    /** Shows the default name (nothing to read for a name). */
    public void populateTree()
    {
        if (namePanel.GetValue().length() == 0)
        {
            namePanel.SetValue(baseName);
        }
    }

    /** Shows the default name for a new item under the parent. */
    public void populateTree(com.rennovio.framework.ui.component.tree.DefaultNavNodeModel parent)
    {
        this.parent = parent;
        populateTree();
    }

    /** @return the parent given to populateTree, or null */
    public com.rennovio.framework.ui.component.tree.DefaultNavNodeModel getParentItem() { return parent; }

    public void updateValidation()
    {
        if (owner != null)
        {
            owner.updateValidation();
        }
    }

    public boolean validateItem()
    {
        if (!namePanel.validateItem())
        {
            return false;
        }
        if (getObjectName().length() == 0)
        {
            namePanel.setErrorText(LangStringResources.getString("Wizard.NoEmptyStringNames"));
            return false;
        }
        return true;
    }

    public void cleanUp()
    {
        owner = null;
        namePanel.cleanUp();
        removeAll();
    }
}
