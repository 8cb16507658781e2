package com.rennovio.metasys.ui.component.extensionviewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.wizard.extensionWizard.ExtensionListPanel;

/**
 * An item's resource files (VIEWER_RESOURCE_FILE_EXT): one tab per resource file extension of the item
 * (its attributes), and New, which asks the director for a new one (AddNodeViewMcrCmd runs the resource
 * file extension wizard and adds the new extension's tab).
 */
public class ResourceFileExtensionViewer extends BasicView
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ResourceFileExtensionViewer.class);

    private final JTabbedPane tabs = new JTabbedPane();
    private final JLabel status = new JLabel(" ");
    private final Vector<String> resourceReferences = new Vector<String>();
    private boolean read;

    public ResourceFileExtensionViewer(ViewDefinition definition)
    {
        super(definition);
        setTitle(definition.getTitle());
        setCategory(definition.getCategoryId());
        setLayout(new BorderLayout());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton add = new JButton(LangStringResources.getString("ResourceFileViewer.New"));
        add.addActionListener(e -> fireComponentChangedEvent(new ExtensionViewId.NewEvent(new ExtensionViewId(this, getReference(),
                getClassId(), getViewDefinition().getId(), getTitle(), getCategory()))));
        top.add(add);
        top.add(status);
        add(top, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }

    /** Lists the item's resource files the first time the viewer shows. */
    public void prepareForShow()
    {
        if (!read)
        {
            read = true;
            refresh();
        }
    }

    /** Reads the item's resource file extensions again. */
    public void refresh()
    {
        tabs.removeAll();
        resourceReferences.clear();
        try
        {
            Node node = ItemMonitoringAndCommandingWS.getNavView(getReference(), "Hardware", ViewConstants.VIEW_HARDWARE_NAVIGATION_TREE, 1,
                    true, -1, null);
            if (node != null && node.getNode() != null)
            {
                for (Node child : node.getNode())
                {
                    if (child.getClassId() == ExtensionListPanel.RESOURCE_FILE_EXTENSION_CLASS)
                    {
                        AddView(createNewView(child.getReference(), child.getLabel() != null ? child.getLabel() : child.getItemName(),
                                getViewDefinition().getId(), false, getReference()));
                    }
                }
            }
            status.setText(resourceReferences.isEmpty() ? LangStringResources.getString("ResourceFileViewer.None") : " ");
        }
        catch (CommandExecutionException e)
        {
            logger.error("Resource files of " + getReference(), e);
            status.setText(e.getMessage());
        }
        super.refresh();
    }

    /**
     * @return the view of one resource file extension (its attributes)
     * @param viewId the viewer's view
     * @param editable whether its values may be edited
     * @param viewerReference the item the extension belongs to
     */
    public View createNewView(String reference, String name, int viewId, boolean editable, String viewerReference)
    {
        ViewDefinition d = new ViewDefinition(reference, ExtensionListPanel.RESOURCE_FILE_EXTENSION_CLASS, ViewConstants.FOCUS_VIEW_ID, null);
        d.setTitle(name);
        d.setItemName(name);
        View v = MetasysComponentFactory.instance().createGenericObjectView(d);
        v.setTitle(name);
        v.setViewEditable(editable);
        return v;
    }

    /** Shows a resource file extension's view as a tab (the last one added is shown). */
    public void AddView(View view)
    {
        resourceReferences.add(view.getReference());
        tabs.addTab(view.getTitle(), view.getContainer());
        tabs.setSelectedIndex(tabs.getTabCount() - 1);
        view.prepareForShow();
        status.setText(" ");
    }

    /** @return the references of the item's resource file extensions */
    public Vector<String> getResourceReferences()
    {
        return resourceReferences;
    }
}
