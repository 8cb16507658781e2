package com.rennovio.metasys.ui.component;

import java.util.Collection;

import com.rennovio.domain.getviewlist.ViewDefn;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BaseComponentFactory;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.ExportArchiveDataDirectable;
import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.ImportArchiveDataDirectable;
import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * Makes the client's components: viewers, views, wizard pages and the directables that carry requests
 * to the director. Components that fire events get the director as listener.
 */
public class MetasysComponentFactory extends BaseComponentFactory
{
    private static MetasysComponentFactory instance;

    /** The view every item has: its attributes. */
    public static final int FOCUS_VIEW_ID = 23;

    protected MetasysComponentFactory()
    {
    }

    public static synchronized MetasysComponentFactory instance()
    {
        if (instance == null)
        {
            instance = new MetasysComponentFactory();
            BaseComponentFactorySingleton.setInstance(instance);
        }
        return instance;
    }

    public GetConfigViewDirectable createGetConfigViewDirectable()
    {
        return direct(new GetConfigViewDirectable());
    }

    /** @return a request for the configuration view of a class (reference "" when no item exists yet) */
    public GetConfigViewDirectable createGetConfigViewDirectable(String reference, int classId, String classVersion)
    {
        GetConfigViewDirectable d = createGetConfigViewDirectable();
        d.setReference(reference);
        d.setClassId(Integer.valueOf(classId));
        d.setClassVersion(classVersion);
        return d;
    }

    public GetViewListDirectable createGetViewListDirectable()
    {
        return direct(new GetViewListDirectable());
    }

    public GetValidChildTypesDirectable createGetValidChildTypesDirectable()
    {
        return direct(new GetValidChildTypesDirectable());
    }

    public GetPotentialParentsDirectable createGetPotentialParentsDirectable()
    {
        return direct(new GetPotentialParentsDirectable());
    }

    /** @return the command view of an item (its commands are read by loadCommandData) */
    public CommandView createCommandView(String reference)
    {
        return direct(new CommandView(reference));
    }

    public SendCommandDirectable createSendCommandDirectable()
    {
        return direct(new SendCommandDirectable());
    }

    public WizardTree createWizardTree()
    {
        return direct(new WizardTree());
    }

    public ReadPropertiesDirectable createReadPropertiesDirectable()
    {
        return direct(new ReadPropertiesDirectable());
    }

    public GetClassInfoDirectable createGetClassInfoDirectable()
    {
        return direct(new GetClassInfoDirectable());
    }

    public PropertyListDirectable createPropertyListDirectable()
    {
        return direct(new PropertyListDirectable());
    }

    public CloseArchiveDatabaseDirectable createCloseArchiveDatabaseDirectable()
    {
        return new CloseArchiveDatabaseDirectable();
    }

    public RetrieveArchiveNamesDirectable createRetrieveArchiveNamesDirectable()
    {
        return new RetrieveArchiveNamesDirectable();
    }

    public BackupArchiveDatabaseDirectable createBackupArchiveDatabaseDirectable()
    {
        return direct(new BackupArchiveDatabaseDirectable());
    }

    public CreateArchiveDatabaseDirectable createCreateArchiveDatabaseDirectable()
    {
        return direct(new CreateArchiveDatabaseDirectable());
    }

    public DeleteArchiveDatabaseDirectable createDeleteArchiveDatabaseDirectable()
    {
        return direct(new DeleteArchiveDatabaseDirectable());
    }

    public ImportArchiveDataDirectable createImportArchiveDataDirectable()
    {
        return direct(new ImportArchiveDataDirectable());
    }

    public ExportArchiveDataDirectable createExportArchiveDataDirectable()
    {
        return direct(new ExportArchiveDataDirectable());
    }

    /** @return the generic view of an item, read from the server when it shows */
    public GenericObjectView createGenericObjectView(ViewDefinition definition)
    {
        GenericObjectView v = direct(new GenericObjectView(definition));
        v.setViewEditable(true);
        if (definition.getTitle() != null)
        {
            v.setTitle(definition.getTitle());
        }
        return v;
    }

    /**
     * @return the viewer of a node: a tab for each view the server lists for it
     */
    public Object createTabbedItemViewer(NavNode node, boolean showTabs, boolean editable, boolean wizard)
    {
        TabbedItemViewer viewer = direct(new TabbedItemViewer(node));
        GetViewListDirectable list = direct(new GetViewListDirectable());
        list.setReference(node.getReference());
        list.setIsActiveViewsOnly(true);
        list.setIsReturnDefaultView(true);
        list.setIsEditMode(editable);
        list.getTheViews();
        Collection defns = list.getViewDefns();
        int classId = node.getClassId() == null ? 0 : node.getClassId().intValue();
        if (defns != null)
        {
            for (Object o : defns)
            {
                ViewDefn d = (ViewDefn) o;
                ViewDefinition def = new ViewDefinition(d.getReference() != null ? d.getReference() : node.getReference(), classId,
                        d.getId(), null);
                def.setTitle(d.getName());
                def.setItemName(node.getName());
                def.setCategoryId(d.getCategory() == null ? 0 : d.getCategory().intValue());
                viewer.addView(createGenericObjectView(def));
            }
        }
        if (viewer.getViewCount() == 0)
        {
            ViewDefinition def = new ViewDefinition(node.getReference(), classId, FOCUS_VIEW_ID, null);
            def.setTitle(LangStringResources.getString("viewer.focus"));
            def.setItemName(node.getName());
            viewer.addView(createGenericObjectView(def));
        }
        return viewer;
    }

    /** @return the dormant user report of the devices and servers (nodes), read as it opens */
    public Object createDormantReportView(java.util.List nodes)
    {
        return direct(new com.rennovio.metasys.ui.component.report.DormantReportView(nodes));
    }

    /** @return the printer destinations view of an item (view id 49), read from the server when it shows */
    public com.rennovio.metasys.ui.component.printer.PrinterView createPrinterView(ViewDefinition definition)
    {
        return destinations(new com.rennovio.metasys.ui.component.printer.PrinterView(definition.getReference(), definition.getId(), true,
                definition.getCategoryId()), definition);
    }

    /** @return the e-mail destinations view of an item (view id 47) */
    public com.rennovio.metasys.ui.component.email.EmailView createEmailView(ViewDefinition definition)
    {
        return destinations(new com.rennovio.metasys.ui.component.email.EmailView(definition.getReference(), definition.getId(), true,
                definition.getCategoryId()), definition);
    }

    /** @return the pager destinations view of an item (view id 48) */
    public com.rennovio.metasys.ui.component.pager.PagerView createPagerView(ViewDefinition definition)
    {
        return destinations(new com.rennovio.metasys.ui.component.pager.PagerView(definition.getReference(), definition.getId(), true,
                definition.getCategoryId()), definition);
    }

    private <T extends com.rennovio.metasys.ui.component.device.AbstractDestinationsView> T destinations(T view, ViewDefinition definition)
    {
        direct(view);
        view.setViewEditable(true);
        view.setClassId(definition.getClassId());
        if (definition.getTitle() != null)
        {
            view.setTitle(definition.getTitle());
        }
        return view;
    }

    /** @return the trend viewer of the items (nodes): the samples of the selected item's trend log */
    public com.rennovio.metasys.ui.component.trendviewer.TrendViewer createTrendViewer(java.util.List<NavNode> nodes)
    {
        return direct(new com.rennovio.metasys.ui.component.trendviewer.TrendViewer(nodes));
    }

    /** @return the members view of a group (view id 43), read from the server when it shows */
    public Object createGroupView(ViewDefinition definition)
    {
        com.rennovio.metasys.ui.component.group.GroupView v = direct(new com.rennovio.metasys.ui.component.group.GroupView(
                definition.getReference(), false));
        return groupView(v, definition);
    }

    /** @return the members page of the object wizard for a new group: edited in place, no edit buttons */
    public Object createWizardGroupView(ViewDefinition definition)
    {
        com.rennovio.metasys.ui.component.group.GroupView v = direct(new com.rennovio.metasys.ui.wizard.view.WizardGroupView(
                definition.getReference()));
        return groupView(v, definition);
    }

    private com.rennovio.metasys.ui.component.group.GroupView groupView(com.rennovio.metasys.ui.component.group.GroupView v,
            ViewDefinition definition)
    {
        v.setViewId(definition.getId());
        v.setClassId(definition.getClassId());
        v.setViewEditable(true);
        if (definition.getTitle() != null)
        {
            v.setTitle(definition.getTitle());
        }
        return v;
    }
}
