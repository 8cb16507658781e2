/*
 * Binds menu items to the code that runs when they are picked. register hands the director one
 * Runnable per MetasysMenuItemSpecification, and registerItemViews and insert add more items the
 * same way. Nothing runs at registration: the selection, the display frame's current layout and
 * the user preferences are read only when an item fires. Most actions first check the selection or
 * a display panel and stop with a status-bar message or silently. Then they open a dialog, wizard
 * or viewer, or run a directable command and report its return value, where 0 means success.
 */
package com.rennovio.metasys.ui.component;

import javax.swing.JOptionPane;

import com.rennovio.metasys.ui.component.preferences.UserPreferenceManager;
import com.rennovio.metasys.ui.component.security.ChangePasswordDialog;
import com.rennovio.metasys.ui.component.security.SecurityUIFrame;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.objectWizard.ObjectWizard;
import com.rennovio.metasys.ui.wizard.objectWizard.ObjectWizardSelectType;
import com.rennovio.metasys.version.SiteVersionInfo;

/**
 * The menu items whose action the client runs itself (dialogs, preferences), given to the director.
 */
final class MetasysMenuActions
{
    /**
     * No instances: the class only carries static registration code.
     */
    private MetasysMenuActions()
    {
    }

    /**
     * Each Runnable keeps the final director and asks it for the selection and the status bar only
     * when its item is picked, so the selection used is the one current at that moment.
     */
    static void register(final MetasysComponentDirector director)
    {
        // Builds one trend viewer over every selected node, wraps it in a DefaultViewer and adds
        // it to the layout's default display panel; for example, two selected nodes give one
        // viewer holding both.
        director.action(MetasysMenuItemSpecification.VIEW_TREND_VIEWER, new Runnable()
        {
            public void run()
            {
                com.rennovio.framework.ui.component.tree.NavNode[] sel = director.getNavigationSelection();
                com.rennovio.framework.ui.component.DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
                // An empty selection or a missing default panel ends with the select-items status
                // text. This item uses the default panel, while the event, audit and search
                // viewers use the active one.
                if (sel.length == 0 || panel == null)
                {
                    director.setStatusText(com.rennovio.framework.i18n.LangStringResources.getString("trendviewer.selectitems"));
                    return;
                }
                com.rennovio.framework.ui.component.DefaultViewer viewer = new com.rennovio.framework.ui.component.DefaultViewer();
                // Arrays.asList wraps the selection array as a fixed-size list backed by that
                // array rather than a copy.
                viewer.addChild(MetasysComponentFactory.instance().createTrendViewer(java.util.Arrays.asList(sel)));
                panel.addViewer(com.rennovio.framework.i18n.LangStringResources.getString("trendviewer.title"), viewer);
            }
        });
        director.action(MetasysMenuItemSpecification.HELP_ABOUT_METASYS, new Runnable()
        {
            public void run()
            {
                // The dialog gets the list from SiteVersionInfo.getVersionList and is centred on
                // the shared root frame before it is shown.
                AboutDialog about = new AboutDialog(SiteVersionInfo.getVersionList());
                about.setLocationRelativeTo(JOptionPane.getRootFrame());
                about.setVisible(true);
            }
        });
        director.action(MetasysMenuItemSpecification.ACTION_COMMANDS, new Runnable()
        {
            public void run()
            {
                com.rennovio.framework.ui.component.tree.NavNode[] sel = director.getNavigationSelection();
                // Exactly one node is required; zero or several selected nodes give the
                // select-one-item status text and no dialog.
                if (sel.length != 1)
                {
                    director.setStatusText(com.rennovio.framework.i18n.LangStringResources.getString("CommandView.SelectOneItem"));
                    return;
                }
                CommandView view = MetasysComponentFactory.instance().createCommandView(sel[0].getReference());
                // The property id is cleared before loadCommandData, and loading must come before
                // isNoCommands so the check reads the freshly loaded data.
                view.setPropertyId(null);
                view.loadCommandData();
                // An item with no commands gets a status message instead of an empty dialog.
                if (view.isNoCommands())
                {
                    director.setStatusText(com.rennovio.framework.i18n.LangStringResources.getString("CommandView.NoCommands"));
                    return;
                }
                view.createDialog(JOptionPane.getRootFrame()).setVisible(true);
            }
        });
        // These five pass a type id and a null class, so the wizard starts on its type page;
        // insert builds the Runnable for each.
        insert(director, MetasysMenuItemSpecification.INSERT_OBJECT, ObjectWizardSelectType.TYPE_GENERIC_OBJECTS, null, null);
        insert(director, MetasysMenuItemSpecification.INSERT_FIELD_POINT, ObjectWizardSelectType.TYPE_POINTS, null, null);
        insert(director, MetasysMenuItemSpecification.INSERT_INTEGRATION, ObjectWizardSelectType.TYPE_INTEGRATIONS, null, null);
        insert(director, MetasysMenuItemSpecification.INSERT_SUPERVISORY_DEVICE, ObjectWizardSelectType.TYPE_SUPERVISORY_DEVICES, null, null);
        insert(director, MetasysMenuItemSpecification.INSERT_METASYS_SERVER, ObjectWizardSelectType.TYPE_METASYS_SERVER, null, null);
        // Folder and equipment definition pass type 0, a fixed class id and a default base name
        // read from the resources, so the wizard goes straight to that one class with no type
        // page.
        insert(director, MetasysMenuItemSpecification.INSERT_FOLDER, 0, Integer.valueOf(176),
                com.rennovio.framework.i18n.LangStringResources.getString("FolderWizard.DefaultBaseName"));
        // Facility > Equipment Definition: a new equipment definition (class 807) under the selected item
        insert(director, MetasysMenuItemSpecification.INSERT_EQUIPMENT_DEFINITION, 0, Integer.valueOf(807),
                com.rennovio.framework.i18n.LangStringResources.getString("EquipmentDefWizard.DefaultBaseName"));
        director.action(MetasysMenuItemSpecification.TOOLS_PREFERENCES, new Runnable()
        {
            public void run()
            {
                // showDialog is called statically, with the root frame as parent.
                com.rennovio.metasys.ui.component.preferences.PreferencesDialog.showDialog(JOptionPane.getRootFrame());
            }
        });
        // the help items open the help document through the listener WebWorxHelp gives them
        Runnable helpOpensItself = new Runnable()
        {
            // A single do-nothing instance, shared by the three help items registered below.
            public void run()
            {
            }
        };
        director.action(MetasysMenuItemSpecification.HELP_METASYS_HELP, helpOpensItself);
        director.action(MetasysMenuItemSpecification.HELP_METASYS_GRAPHICS_HELP, helpOpensItself);
        director.action(MetasysMenuItemSpecification.SCT_HELP, helpOpensItself);
        // Opened over the root node reference, so the event viewer does not depend on the tree
        // selection.
        director.action(MetasysMenuItemSpecification.VIEW_EVENT_VIEWER, new Runnable()
        {
            public void run()
            {
                com.rennovio.framework.ui.component.DisplayPanel dp = MetasysComponentDirector.getDisplayFrame().getCurrentLayout()
                        .getActiveDisplayPanel();
                // Without an active display panel the action returns with no message.
                if (dp == null)
                {
                    return;
                }
                com.rennovio.metasys.ui.component.audit.EventViewer viewer = new com.rennovio.metasys.ui.component.audit.EventViewer(
                        com.rennovio.framework.FrameworkProperties.getRootNodeReference());
                dp.addViewer(viewer.getTitle(), viewer);
                // revalidate and repaint make the panel lay out and draw the viewer it has just
                // received.
                dp.revalidate();
                dp.repaint();
            }
        });
        director.action(MetasysMenuItemSpecification.GLOBAL_SEARCH, new Runnable()
        {
            public void run()
            {
                com.rennovio.framework.ui.component.DisplayPanel dp = MetasysComponentDirector.getDisplayFrame().getCurrentLayout()
                        .getActiveDisplayPanel();
                if (dp == null)
                {
                    return;
                }
                com.rennovio.metasys.ui.component.globalsearch.GlobalSearchView view = new com.rennovio.metasys.ui.component.globalsearch.GlobalSearchView();
                // Adding the director as listener lets changes in the search results reach it.
                view.getResultsView().addComponentChangedListener(director);
                dp.addViewer(view.getTitle(), view);
                dp.revalidate();
                dp.repaint();
            }
        });
        // Same flow as the event viewer: an active panel is required and the viewer is rooted at
        // the root node reference.
        director.action(MetasysMenuItemSpecification.VIEW_AUDIT_VIEWER, new Runnable()
        {
            public void run()
            {
                com.rennovio.framework.ui.component.DisplayPanel dp = MetasysComponentDirector.getDisplayFrame().getCurrentLayout()
                        .getActiveDisplayPanel();
                if (dp == null)
                {
                    return;
                }
                com.rennovio.metasys.ui.component.audit.AuditViewer viewer = new com.rennovio.metasys.ui.component.audit.AuditViewer(
                        com.rennovio.framework.FrameworkProperties.getRootNodeReference());
                dp.addViewer(viewer.getTitle(), viewer);
                dp.revalidate();
                dp.repaint();
            }
        });
        director.action(MetasysMenuItemSpecification.TOOLS_ADMINISTRATOR, new Runnable()
        {
            public void run()
            {
                // A new SecurityUIFrame is created on every pick, with the root frame as parent.
                new SecurityUIFrame(JOptionPane.getRootFrame()).setVisible(true);
            }
        });
        director.action(MetasysMenuItemSpecification.TOOLS_CHANGE_PASSWORD, new Runnable()
        {
            public void run()
            {
                ChangePasswordDialog dlg = new ChangePasswordDialog(false);
                dlg.setLocationRelativeTo(JOptionPane.getRootFrame());
                dlg.setVisible(true);
            }
        });
        director.action(MetasysMenuItemSpecification.VIEW_ITEM_NAMES, new Runnable()
        {
            public void run()
            {
                UserPreferenceManager p = UserPreferenceManager.getInstance();
                // Check-box item: each pick inverts the stored extended-labels flag (true becomes
                // false, false becomes true) and saves the local preferences at once.
                p.setEnableExtendedLabels(!p.getEnableExtendedLabels());
                p.saveLocalUserPreferences();
            }
        });
        director.action(MetasysMenuItemSpecification.VIEW_ALARM_POPUPS, new Runnable()
        {
            public void run()
            {
                UserPreferenceManager p = UserPreferenceManager.getInstance();
                // Same toggle-and-save pattern, applied to the default alarm pop-up flag.
                p.setDefaultEnableAlarmPopUps(!p.getDefaultEnableAlarmPopUps());
                p.saveLocalUserPreferences();
            }
        });
        // Called last, so these registrations follow the ones above on the same director.
        registerItemViews(director);
    }

    /**
     * Item &gt; Page setup (the page format the print commands use), View &gt; Tailored summary viewer
     * (the summary of the item selected in the tree) and Item &gt; Export / Import item (the selected
     * item's archive data under a name, through Export/ImportArchiveDataMcrCmd).
     */
    private static void registerItemViews(final MetasysComponentDirector director)
    {
        director.action(MetasysMenuItemSpecification.ITEM_PAGE_SETUP, new Runnable()
        {
            public void run()
            {
                com.rennovio.framework.util.print.PrintUtil.pageSetup();
            }
        });
        director.action(MetasysMenuItemSpecification.VIEW_TAILORED_SUMMARY_VIEWER, new Runnable()
        {
            public void run()
            {
                NavNode[] sel = director.getNavigationSelection();
                com.rennovio.framework.ui.component.DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout()
                        .getActiveDisplayPanel();
                // One node and an active display panel are both required; if either is missing,
                // the select-one-item status text is shown.
                if (sel.length != 1 || panel == null)
                {
                    director.setStatusText(com.rennovio.framework.i18n.LangStringResources.getString("CommandView.SelectOneItem"));
                    return;
                }
                // The view definition carries the node's reference, its class id (or 0 when the
                // node has none), the tailored summary view id and the node type. The factory's
                // result is cast to TSView.
                com.rennovio.metasys.ui.component.tailoredsummary.TSView view = (com.rennovio.metasys.ui.component.tailoredsummary.TSView)
                        MetasysComponentFactory.instance().createTailoredSummaryView(new com.rennovio.framework.ui.component.ViewDefinition(
                                sel[0].getReference(), sel[0].getClassId() == null ? 0 : sel[0].getClassId().intValue(),
                                ViewConstants.VIEW_TAILORED_SUMMARY, sel[0].getType()));
                view.refresh();
                com.rennovio.framework.ui.component.DefaultViewer viewer = new com.rennovio.framework.ui.component.DefaultViewer();
                viewer.addChild(view);
                // The tab title is the menu label, a dash and the node's display value; for
                // example, label "Summary" and node "AHU-1" give "Summary - AHU-1".
                panel.addViewer(com.rennovio.framework.i18n.LangStringResources.getString("menuframe.view.tailored_summary_viewer")
                        + " - " + sel[0].getDisplayValue(), viewer);
            }
        });
        director.action(MetasysMenuItemSpecification.ITEM_EXPORT_ITEM, new Runnable()
        {
            public void run()
            {
                // true selects the export branch of archiveData; the import item below passes
                // false.
                archiveData(director, true);
            }
        });
        director.action(MetasysMenuItemSpecification.ITEM_IMPORT_ITEM, new Runnable()
        {
            public void run()
            {
                archiveData(director, false);
            }
        });
        // Action > Open discovery with existing equipment definition: the definition selected in the tree
        director.action(MetasysMenuItemSpecification.ACTION_OPEN_DISCOVERY_EXISTING_EQUIPMENT_DEF, new Runnable()
        {
            public void run()
            {
                NavNode[] sel = director.getNavigationSelection();
                // The null check comes first, so intValue is never called on a missing class id.
                // Anything but a single node of class 807 gives the select-one-item text.
                if (sel.length != 1 || sel[0].getClassId() == null || sel[0].getClassId().intValue() != 807)
                {
                    director.setStatusText(com.rennovio.framework.i18n.LangStringResources.getString("CommandView.SelectOneItem"));
                    return;
                }
                // The bridge gets an empty list, the selected node's reference and the display
                // frame, then opens discovery.
                new com.rennovio.metasys.ui.component.equipmentDefinition.EquipmentDefinitionDiscoveryBridge(
                        new java.util.ArrayList<com.rennovio.domain.core.ObjRef>(), sel[0].getReference(),
                        MetasysComponentDirector.getDisplayFrame()).openDiscovery();
            }
        });
        // Tools > Database > Create backup: the open archive, through BackupThread
        director.action(MetasysMenuItemSpecification.TOOLS_DATABASE_CREATE_BACKUP, new Runnable()
        {
            public void run()
            {
                String archive = com.rennovio.metasys.MetasysProperties.getArchiveName();
                // A null or empty archive name shows an error box and starts no backup.
                if (archive == null || archive.length() == 0)
                {
                    WizardUtil.displayErrorBox(JOptionPane.getRootFrame(),
                            com.rennovio.framework.i18n.LangStringResources.getString("CloseArchiveDatabse.NoArchiveOpen"));
                    return;
                }
                BackupArchiveDatabaseDirectable backup = MetasysComponentFactory.instance().createBackupArchiveDatabaseDirectable();
                backup.setArchiveName(archive);
                backup.setBackupFilePath(archive);
                // The backup command is given to a BackupThread, which is started only after it
                // holds the command.
                com.rennovio.metasys.command.BackupThread thread = new com.rennovio.metasys.command.BackupThread();
                thread.setTheCmd(backup);
                thread.start();
            }
        });
        director.action(MetasysMenuItemSpecification.SELECT_NETWORK_INTERFACE, new Runnable()
        {
            public void run()
            {
                selectNetworkInterface();
            }
        });
        // Item > Delete archive: one of the archive service's archives (the open one is refused there)
        director.action(MetasysMenuItemSpecification.ITEM_DELETE_ARCHIVE, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.archive.ArchiveListPanel list = new com.rennovio.metasys.ui.wizard.archive.ArchiveListPanel(null);
                // populateList fills the panel first; getArchiveNamesList then reads the names it
                // loaded.
                list.populateList(true);
                java.util.List<String> names = list.getArchiveNamesList();
                String title = com.rennovio.framework.i18n.LangStringResources.getString("menuframe.item.delete_archive");
                // With no archives the choice dialog is skipped and name stays null. Otherwise the
                // first name is preselected, and a cancel also yields null.
                Object name = names.isEmpty() ? null : JOptionPane.showInputDialog(JOptionPane.getRootFrame(),
                        com.rennovio.framework.i18n.LangStringResources.getString("Wizard.Name"), title, JOptionPane.QUESTION_MESSAGE, null,
                        names.toArray(), names.get(0));
                // A null name, whether from no archives or a cancel, ends the action without
                // deleting anything.
                if (name == null)
                {
                    return;
                }
                DeleteArchiveDatabaseDirectable delete = MetasysComponentFactory.instance().createDeleteArchiveDatabaseDirectable();
                // the delete command names its archive as the client's archive: the open one is named again after it
                String open = com.rennovio.metasys.MetasysProperties.getArchiveName();
                delete.setArchiveName(name.toString());
                delete.execute();
                com.rennovio.metasys.MetasysProperties.setArchiveName(open);
                // A return value of 0 means the archive was deleted. null shows only the title as
                // the error, and any other code shows the text WizardUtil.getEnumString gives for
                // it.
                Integer result = delete.getReturnValue();
                if (result == null || result.intValue() != 0)
                {
                    WizardUtil.displayErrorBox(JOptionPane.getRootFrame(), result == null ? title : WizardUtil.getEnumString(516, result));
                    return;
                }
                // The success message is the title, a colon and the deleted archive's name.
                WizardUtil.displayMessageBox(JOptionPane.getRootFrame(), title + ": " + name);
            }
        });
    }

    /** Tools &gt; Select network interface: the server's interfaces (name and address), the selected one first; OK sends the choice. */
    private static void selectNetworkInterface()
    {
        String title = com.rennovio.framework.i18n.LangStringResources.getString("menuframe.item.select_network_interface");
        try
        {
            // Remote call; both it and the later set call can throw CommandExecutionException,
            // which is caught at the end.
            com.rennovio.domain.getNetworkInterfaces.NetworkInterfaceList list = com.rennovio.metasys.command.remote.ArchiveWS.GetNetworkInterfaces();
            // A missing or empty list shows the title alone as an error.
            if (list == null || list.getNetworkInterface().isEmpty())
            {
                WizardUtil.displayErrorBox(JOptionPane.getRootFrame(), title);
                return;
            }
            java.util.List<String> names = new java.util.ArrayList<String>();
            String selected = null;
            for (com.rennovio.domain.getNetworkInterfaces.NetworkInterface ni : list.getNetworkInterface())
            {
                // Labels are built in list order, one per interface, so a label's index in names
                // is its interface's index in the list.
                names.add(ni.getName() + " (" + ni.getAddress() + ")");
                // Keeps the label of the last interface flagged selected. For example, with A not
                // flagged and B flagged, the dialog preselects B's label; with none flagged, the
                // first label is preselected.
                selected = ni.isSelected() ? names.get(names.size() - 1) : selected;
            }
            Object choice = JOptionPane.showInputDialog(JOptionPane.getRootFrame(), title, title, JOptionPane.QUESTION_MESSAGE, null,
                    names.toArray(), selected != null ? selected : names.get(0));
            // A cancel returns null, and nothing is sent.
            if (choice != null)
            {
                // The chosen label is mapped back by its index, so the interface's name is sent,
                // not the label text.
                com.rennovio.metasys.command.remote.ArchiveWS.SetSelectedNetworkInterface(list.getNetworkInterface().get(names.indexOf(choice)).getName());
            }
        }
        catch (com.rennovio.framework.command.CommandExecutionException e)
        {
            // The exception's message is appended to the title in the error box.
            WizardUtil.displayErrorBox(JOptionPane.getRootFrame(), title + ": " + e.getMessage());
        }
    }

    /** Exports the selected item's archive data under a name the user gives, or imports the data exported under it. */
    private static void archiveData(MetasysComponentDirector director, boolean export)
    {
        NavNode[] sel = director.getNavigationSelection();
        // Needs exactly one selected node; otherwise the select-one-item status text is shown.
        if (sel.length != 1)
        {
            director.setStatusText(com.rennovio.framework.i18n.LangStringResources.getString("CommandView.SelectOneItem"));
            return;
        }
        String title = com.rennovio.framework.i18n.LangStringResources.getString(export ? "menuframe.item.export_item" : "menuframe.item.import_item");
        // The input defaults to the node's name; the entered name is trimmed before it is used.
        String name = JOptionPane.showInputDialog(JOptionPane.getRootFrame(),
                com.rennovio.framework.i18n.LangStringResources.getString("Wizard.Name"), sel[0].getName());
        // A cancel (null) or a blank name ends the action silently.
        if (name == null || name.trim().length() == 0)
        {
            return;
        }
        Integer result;
        if (export)
        {
            com.rennovio.framework.ui.component.ExportArchiveDataDirectable d = MetasysComponentFactory.instance().createExportArchiveDataDirectable();
            d.setReference(sel[0].getReference());
            d.setFileName(name.trim());
            // Local clock time to the second, with a literal T and no time zone.
            d.setDateTime(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()));
            d.setFull(Boolean.FALSE);
            // execute runs the command, after which getReturnValue holds its result code.
            d.execute();
            result = d.getReturnValue();
        }
        else
        {
            com.rennovio.framework.ui.component.ImportArchiveDataDirectable d = MetasysComponentFactory.instance().createImportArchiveDataDirectable();
            d.setReference(sel[0].getReference());
            d.setImportName(name.trim());
            d.setFull(Boolean.FALSE);
            d.execute();
            result = d.getReturnValue();
        }
        // Only a non-null 0 counts as success.
        boolean done = result != null && result.intValue() == 0;
        // The key is picked from two flags; for example, a failed export with code 3 gives the
        // ExportErrors text followed by " (3)".
        String message = com.rennovio.framework.i18n.LangStringResources.getString(export
                ? (done ? "DBExport.ExportSuccess" : "DBExport.ExportErrors") : (done ? "DBExport.ImportSuccess" : "DBExport.ImportErrors"));
        director.setStatusText(message + (done ? "" : " (" + result + ")"));
        // The same text goes to the status bar and to an information or error dialog titled with
        // the menu label.
        JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), message + (done ? "" : " (" + result + ")"), title,
                done ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
    }

    /**
     * An Insert item: the Insert Object wizard under the item selected in the navigation tree, for
     * a kind of type (picked on its first page), or for one class (no type page); the tree shows
     * the new item afterwards.
     */
    private static void insert(final MetasysComponentDirector director, MetasysMenuItemSpecification spec, final int typeId,
            final Integer classId, final String className)
    {
        // The final parameters are captured separately on each call, so each insert item keeps its
        // own type, class and default name.
        director.action(spec, new Runnable()
        {
            public void run()
            {
                NavNode[] sel = director.getNavigationSelection();
                // A parent exists only when exactly one node is selected; a node that is not
                // already a DefaultNavNodeModel is wrapped in one.
                DefaultNavNodeModel parent = sel.length == 1
                        ? (sel[0] instanceof DefaultNavNodeModel ? (DefaultNavNodeModel) sel[0] : new DefaultNavNodeModel(sel[0])) : null;
                // The first flag is true when no class id is given: INSERT_OBJECT gives true,
                // INSERT_FOLDER gives false. The other flag is true when there is no parent, and
                // the parent's display value is passed when there is one.
                ObjectWizard wizard = new ObjectWizard(Boolean.valueOf(classId == null), typeId, classId, className,
                        Boolean.valueOf(parent == null), parent, parent == null ? null : parent.getDisplayValue());
                wizard.startWizard(com.rennovio.framework.i18n.LangStringResources.getString("ObjectWizard.Title"));
                // The flags are read after startWizard returns. The tree is reloaded under the
                // wizard's parent item only if the wizard was not cancelled, asked for a refresh
                // and has a parent item.
                if (!wizard.getWasCancelled() && wizard.getRefreshTreeRequired() && wizard.getParentItem() != null)
                {
                    WizardUtil.reloadChildNodes(MetasysComponentDirector.getNavFrame(), wizard.getParentItem().getReference());
                }
                // cleanUp runs whether or not the wizard was cancelled.
                wizard.cleanUp();
            }
        });
        // The archive items call ArchiveWizards directly, with no selection check.
        director.action(MetasysMenuItemSpecification.ITEM_OPEN_ARCHIVE, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.archive.ArchiveWizards.open();
            }
        });
        director.action(MetasysMenuItemSpecification.ITEM_CLOSE_ARCHIVE, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.archive.ArchiveWizards.close();
            }
        });
        director.action(MetasysMenuItemSpecification.ITEM_CREATE_ARCHIVE_COPY, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.archive.ArchiveWizards.copy();
            }
        });
        director.action(MetasysMenuItemSpecification.INSERT_TREND_STUDY, new Runnable()
        {
            public void run()
            {
                // The selection passed is the one current when the item is picked; the tool items
                // below work the same way.
                com.rennovio.metasys.ui.wizard.ToolWizards.trendStudy(director.getNavigationSelection());
            }
        });
        director.action(MetasysMenuItemSpecification.TOOLS_DIAGNOSTICS_GET_DEBUG_FILES, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.ToolWizards.debugFiles(director.getNavigationSelection());
            }
        });
        director.action(MetasysMenuItemSpecification.TOOLS_TRUNK_UTILITIES, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.ToolWizards.trunkUtilities(director.getNavigationSelection());
            }
        });
        director.action(MetasysMenuItemSpecification.ACTION_DISCOVER_SITE, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.ToolWizards.discoverSite(director.getNavigationSelection());
            }
        });
        director.action(MetasysMenuItemSpecification.TOOLS_DATABASE_IMPORT, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.ToolWizards.databaseImport(director.getNavigationSelection());
            }
        });
        director.action(MetasysMenuItemSpecification.TOOLS_CERTIFICATE_MANAGEMENT, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.ToolWizards.certificates(director.getNavigationSelection());
            }
        });
        director.action(MetasysMenuItemSpecification.TOOLS_LOAD_ARCHIVE, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.ToolWizards.loadArchive(director.getNavigationSelection());
            }
        });
        director.action(MetasysMenuItemSpecification.TOOLS_DATABASE_RESTORE_BACKUP, new Runnable()
        {
            public void run()
            {
                com.rennovio.metasys.ui.wizard.archive.ArchiveWizards.restore();
            }
        });
    }
}
