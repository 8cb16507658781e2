package com.rennovio.metasys.ui.wizard.extensionWizard;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.wizard.MetasysWizard;
import com.rennovio.metasys.ui.wizard.resourceFileExtensionWizard.ResourceFileExtensionWizardDataPanel;

/**
 * The extensions of one kind an item has (its extension viewer's tab): their list, and New, which
 * runs the wizard that adds one of that kind under the item.
 */
public class ExtensionListPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ExtensionListPanel.class);

    /** The class of a resource file extension. */
    public static final int RESOURCE_FILE_EXTENSION_CLASS = 277;

    private final DefaultNavNodeModel item;
    private final int viewId;
    private final String title;
    private final int category;
    private final Vector<String> references = new Vector<String>();
    private final DefaultListModel<String> names = new DefaultListModel<String>();
    private NavNode newlyCreatedItem;

    /**
     * @param item the item whose extensions these are
     * @param viewId the extension viewer's view (its kind of extension)
     * @param title the viewer's title
     * @param category the view's category
     */
    public ExtensionListPanel(DefaultNavNodeModel item, int viewId, String title, int category)
    {
        super(new BorderLayout());
        this.item = item;
        this.viewId = viewId;
        this.title = title;
        this.category = category;
        add(new JLabel(title), BorderLayout.NORTH);
        add(new JScrollPane(new JList<String>(names)), BorderLayout.CENTER);
    }

    /** Lists an extension the item has. */
    public void addEntry(String reference, String name)
    {
        references.add(reference);
        names.addElement(name);
    }

    /** Runs the wizard of a new extension of this kind under the item; getNewlyCreatedItem gives what it made. */
    public void newPressed()
    {
        newlyCreatedItem = null;
        if (viewId != ViewConstants.VIEWER_RESOURCE_FILE_EXT)
        {
            logger.error("No wizard adds an extension of view " + viewId + " (" + title + ", category " + category + ")");
            return;
        }
        MetasysWizard w = new MetasysWizard(3, true);
        w.getHistoryItem().addState(LangStringResources.getString("ResourceFileWizard.SelectFile"), 1);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.Configure"), 2);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.Summary"), 3);
        ResourceFileExtensionWizardDataPanel panel = new ResourceFileExtensionWizardDataPanel(3, item,
                Integer.valueOf(RESOURCE_FILE_EXTENSION_CLASS), LangStringResources.getString("ResourceFileWizard.BaseName"));
        w.setCenterPanel(panel);
        panel.setResourceReferences(references);
        JDialog d = w.startWizard(LangStringResources.getString("ResourceFileWizard.Title"));
        if (!w.getWasCancelled())
        {
            newlyCreatedItem = panel.getNewItem();
            if (newlyCreatedItem != null)
            {
                addEntry(newlyCreatedItem.getReference(), newlyCreatedItem.getName());
            }
        }
        if (d != null)
        {
            d.dispose();
        }
        w.cleanUp();
    }

    /** @return the extension the last New made, or null */
    public NavNode getNewlyCreatedItem()
    {
        return newlyCreatedItem;
    }
}
