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
import com.rennovio.framework.ui.component.xamlgraphic.WebBrowserPanel;
import com.rennovio.ugt.UGTEditorView;
import com.rennovio.metasys.ui.component.tailoredsummary.TSView;
import com.rennovio.framework.ui.component.xamlgraphic.XAMLGraphicViewFactory;
import com.rennovio.framework.ui.component.xamlgraphic.PropertyReader;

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

    private com.rennovio.metasys.ui.component.actionq.ActionQueueUI actionQueueUI;

    /** @return the action queue viewer (one per session: View &gt; Action queue shows it again) */
    public synchronized com.rennovio.metasys.ui.component.actionq.ActionQueueUI createActionQueueUI()
    {
        if (actionQueueUI == null)
        {
            actionQueueUI = new com.rennovio.metasys.ui.component.actionq.ActionQueueUI();
        }
        return actionQueueUI;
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
            java.util.List<ViewDefinition> defs = new java.util.ArrayList<ViewDefinition>();
            for (Object o : defns)
            {
                ViewDefn d = (ViewDefn) o;
                ViewDefinition def = new ViewDefinition(d.getReference() != null ? d.getReference() : node.getReference(), classId,
                        d.getId(), null);
                def.setTitle(d.getName());
                def.setItemName(node.getName());
                def.setCategoryId(d.getCategory() == null ? 0 : d.getCategory().intValue());
                defs.add(def);
            }
            // each view id maps to its view (ViewFactory); unmapped ones get the generic view
            for (com.rennovio.framework.ui.component.View v : ViewFactory.createViews(defs, FOCUS_VIEW_ID, null, ""))
            {
                viewer.addView(v);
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

    // views ViewFactory maps (mgfx). A view that has no class of its own yet is the item's generic view:
    // the server's view definition of its attributes. The owner of a view replaces its body here.

    public Object createActionsView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createAlarmExtensionViewer(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createAlarmView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    /** @return the editor view of the UGT graphic an item has */
    public Object createAssociatedUGTGraphicView(ViewDefinition definition)
    {
        return direct(new UGTEditorView(definition));
    }

    /** @return the graphics (XAML) view of the graphic an item has (graphicReference) */
    public Object createAssociatedXamlGraphicView(ViewDefinition definition, String graphicReference)
    {
        startGraphicsBrowser();
        return direct(XAMLGraphicViewFactory.createAssociatedXAMLGraphicView(definition, graphicReference));
    }

    public Object createAveragingExtensionViewer(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createAveragingView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createBACnetTrendViewer(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createCalendarView(ViewDefinition definition, com.rennovio.domain.getview.View view)
    {
        return createGenericObjectView(definition);
    }

    public Object createCategoryView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createCommunicationView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createDLLRProfilesView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createDefinitionsView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createEDMDemandView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    /** @return the event enrollment view of an EEO (view id 44), read through the director */
    public Object createEEOView(ViewDefinition definition)
    {
        com.rennovio.metasys.ui.component.eeo.EEOView v = direct(new com.rennovio.metasys.ui.component.eeo.EEOView(
                definition.getReference(), false, false));
        return eeoView(v, definition);
    }

    public Object createEngineeringView(ViewDefinition definition)
    {
        return direct(new com.rennovio.metasys.ui.component.engineering.EngineeringTreeView(definition));
    }

    /** @return the equipment definition editor of a definition (view 94), read from the server when it shows */
    public Object createEquipmentDefinitionView(ViewDefinition definition)
    {
        com.rennovio.metasys.ui.component.equipmentDefinition.EquipmentDefinitionEditorView v = direct(
                new com.rennovio.metasys.ui.component.equipmentDefinition.EquipmentDefinitionEditorView(
                        definition.getTitle(), definition.getId(), false, definition.getCategoryId()));
        v.setReference(definition.getReference());
        return v;
    }

    public Object createHardwareView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createIPFDHardwareView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createLoadExtensionViewer(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createLoadSummaryView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createLoadView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createMCOActionsView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createNavTreeView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createNavigationTreeView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createNetworkView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    /** @return the recipients view of a notification object (view id 54), read from the server when it shows */
    public Object createNotificationRecipientsView(ViewDefinition definition)
    {
        com.rennovio.metasys.ui.component.notification.RecipientsView v = direct(
                new com.rennovio.metasys.ui.component.notification.RecipientsView(definition.getReference(), false));
        v.setClassId(definition.getClassId());
        if (definition.getTitle() != null)
        {
            v.setTitle(definition.getTitle());
        }
        return v;
    }

    /** @return the object categories view of a site (view 87), read from the server when it shows */
    public Object createObjectCategoryView(ViewDefinition definition)
    {
        return direct(new com.rennovio.metasys.ui.component.customobjectcategory.CustomObjectCategoryView(definition.getTitle(),
                definition.getId(), definition.getReference(), definition.getCategoryId()));
    }

    /** @return the parameter sheet of an item (shown as the item's view until its own view exists) */
    @SuppressWarnings("unchecked")
    public Object createParamterSheetView(String reference, java.util.Collection<?> nodes)
    {
        return direct(new com.rennovio.metasys.ui.component.rapidarchive.ParameterSheetView(reference,
                (java.util.Collection<? extends NavNode>) nodes));
    }

    /** @return the point list editor of an item (view 96): the points of its point list */
    public Object createPointListEditor(ViewDefinition definition)
    {
        return direct(new com.rennovio.metasys.ui.component.pointlisteditor.PointListEditorView(definition.getTitle(),
                definition.getId(), definition.getReference(), definition.getCategoryId()));
    }

    /** @return an item's resource files (view 55): a tab for each resource file extension, and New */
    public Object createResourceFileExtensionViewer(ViewDefinition definition)
    {
        return direct(new com.rennovio.metasys.ui.component.extensionviewer.ResourceFileExtensionViewer(definition));
    }

    public Object createResourceFileView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createSNMPView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    /** @return the schedule view of a schedule object (weekly entries and default value), read through the director */
    public Object createScheduleView(ViewDefinition definition, com.rennovio.domain.getview.View view)
    {
        com.rennovio.metasys.ui.component.scheduleenhanced.EnhancedScheduleView v = direct(
                new com.rennovio.metasys.ui.component.scheduleenhanced.EnhancedScheduleView(definition.getReference(), definition.getId(),
                        true, com.rennovio.metasys.ui.component.scheduleenhanced.EnhancedScheduleView.WEEKLY_SCHEDULE
                                | com.rennovio.metasys.ui.component.scheduleenhanced.EnhancedScheduleView.SCHEDULE_DEFAULT));
        v.setClassId(definition.getClassId());
        if (definition.getTitle() != null)
        {
            v.setTitle(definition.getTitle());
        }
        return v;
    }

    public Object createSiteView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    /** @return the spaces tree editor (Facility > Spaces tree editor, or the spaces navigation view of an item) */
    public Object createSpacesTreeEditorView(ViewDefinition definition)
    {
        return direct(new com.rennovio.metasys.ui.component.navigationtreeeditor.spacestree.SpacesTreeView(definition));
    }

    public Object createSummaryDefinitionView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createSummaryView(ViewDefinition definition)
    {
        return direct(new com.rennovio.metasys.ui.component.extensionviewer.SummaryView(definition));
    }

    public Object createSyslogView(ViewDefinition definition)
    {
        return direct(new com.rennovio.metasys.ui.component.syslog.SyslogView(definition));
    }

    public Object createTLMView(ViewDefinition definition)
    {
        return direct(new com.rennovio.metasys.ui.component.tlm.TLMView(definition));
    }

    /** @return the tailored summary of an item (the items under it) */
    public Object createTailoredSummaryView(ViewDefinition definition)
    {
        return direct(new TSView(definition));
    }

    public Object createTomahawkView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createTotalizationExtensionViewer(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createTotalizationView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createTrendExtensionViewer(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createTrendStudyView(ViewDefinition definition)
    {
        return direct(new com.rennovio.metasys.ui.component.trend.TrendStudyView(definition));
    }

    public Object createTrendView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    /** @return the editor view of a UGT graphic */
    public Object createUGTGraphicView(ViewDefinition definition)
    {
        return direct(new UGTEditorView(definition));
    }

    public Object createUserDefinedEnumerationView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createWizardActionsView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createWizardCalendarView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createWizardDefinitionsView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    /** @return the event enrollment page of the object wizard for a new EEO: edited in place, no edit buttons */
    public Object createWizardEEOView(ViewDefinition definition)
    {
        com.rennovio.metasys.ui.component.eeo.EEOView v = direct(new com.rennovio.metasys.ui.wizard.view.WizardEEOView(
                definition.getReference()));
        return eeoView(v, definition);
    }

    private com.rennovio.metasys.ui.component.eeo.EEOView eeoView(com.rennovio.metasys.ui.component.eeo.EEOView v, ViewDefinition definition)
    {
        v.setViewId(definition.getId());
        v.setClassId(definition.getClassId());
        if (definition.getTitle() != null)
        {
            v.setTitle(definition.getTitle());
        }
        return v;
    }

    public Object createWizardGenericObjectView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    public Object createWizardMCOActionsView(ViewDefinition definition)
    {
        return createGenericObjectView(definition);
    }

    /**
     * @return the schedule page of the object wizard for a new schedule: edited in place, its model
     *         (filled from the configuration view, when given) handed to the wizard
     */
    public Object createWizardScheduleView(ViewDefinition definition, com.rennovio.domain.getview.View view)
    {
        com.rennovio.metasys.ui.wizard.view.WizardSchedule v = direct(new com.rennovio.metasys.ui.wizard.view.WizardSchedule(
                definition.getReference()));
        com.rennovio.metasys.ui.wizard.viewerModels.WizardScheduleModel model = new com.rennovio.metasys.ui.wizard.viewerModels.WizardScheduleModel();
        model.setReference(definition.getReference());
        if (view != null)
        {
            model.setViewData(view);
        }
        v.setWizardModel(model);
        v.setEditMode(true);
        return v;
    }

    /**
     * @return the graphics (XAML) view of a graphic item; the page binds "$" references under the
     *         graphic's alias (its alias attribute, "" when it has none)
     */
    public Object createXamlGraphicView(ViewDefinition definition, String metaViewIcon)
    {
        String alias = "";
        try
        {
            com.rennovio.domain.getview.Property p = new PropertyReader(definition.getReference(),
                    AttributeIdConstants.GRAPHIC_ALIAS_ATTR).get(AttributeIdConstants.GRAPHIC_ALIAS_ATTR);
            if (p != null && p.getData() != null && p.getData().getString() != null
                    && p.getData().getString().getString() != null)
            {
                alias = p.getData().getString().getString();
            }
        }
        catch (RuntimeException e)
        {
            // no alias: references in the graphic are whole
        }
        startGraphicsBrowser();
        return direct(XAMLGraphicViewFactory.createXAMLGraphicView(definition, alias));
    }

    /**
     * The login starts the graphics browser's factory on Windows only (where the browser's plug-in
     * host ran); elsewhere the first graphic view starts it.
     */
    private static void startGraphicsBrowser()
    {
        if (WebBrowserPanel.getBrowserFactory() == null)
        {
            WebBrowserPanel.initialize();
        }
    }

    /** @return the equipment discovery wizard (Facility > equipment discovery) */
    public com.rennovio.metasys.ui.component.equipmentdiscovery.EquipmentDiscoveryWizard createEquipmentDiscoveryWizard()
    {
        return direct(new com.rennovio.metasys.ui.component.equipmentdiscovery.EquipmentDiscoveryWizard());
    }

    /** @return the rapid archive of the field controllers below the devices (none: all supervisory devices) */
    public com.rennovio.metasys.ui.component.rapidarchive.RapidArchiveFieldControllerWizard createRapidArchiveFieldControllerWizard(
            java.util.ArrayList<NavNode> devices)
    {
        com.rennovio.framework.ui.component.osservices.HttpMessageChannel.installIfAbsent();
        return direct(new com.rennovio.metasys.ui.component.rapidarchive.RapidArchiveFieldControllerWizard(devices));
    }

    /** @return a request for what a discovery below an item finds */
    public GetDiscoveryStatusDirectable createGetDiscoveryStatusDirectable()
    {
        return direct(new GetDiscoveryStatusDirectable());
    }

    /** @return the trunk utilities wizard's first page: the action (back up or restore field controllers) and the connection */
    public com.rennovio.metasys.ui.wizard.trunkUtilities.TrunkUtilitiesAction createTrunkUtilitiesFirstPage(
            com.rennovio.metasys.ui.wizard.ChildListener parent)
    {
        return new com.rennovio.metasys.ui.wizard.trunkUtilities.TrunkUtilitiesAction(0, parent);
    }

    /** @return the load wizard's first page: what is loaded (upload, download with its options, synchronize, upgrade, patch) */
    public com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardIntroPage createLoadWizardIntroPage(
            com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardDataPanel panel)
    {
        return new com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardIntroPage(panel);
    }

    /** @return the list of an item's extensions of one kind (its extension viewer's view), whose New runs that kind's wizard */
    public Object createExtensionListPanel(com.rennovio.framework.ui.component.tree.DefaultNavNodeModel item, int viewId, String title,
            int category)
    {
        return new com.rennovio.metasys.ui.wizard.extensionWizard.ExtensionListPanel(item, viewId, title, category);
    }
}
