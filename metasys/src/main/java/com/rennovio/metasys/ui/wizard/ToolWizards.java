package com.rennovio.metasys.ui.wizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.dataaccess.device.GetDeviceListImpl;
import com.rennovio.metasys.ui.component.certificatemanagement.UploadDownloadWizardDataPanel;
import com.rennovio.metasys.ui.wizard.archive.SiteDiscoveryWizardDataPanel;
import com.rennovio.metasys.ui.wizard.database.DatabaseImportDataPanel;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadTypeChangedListener;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardCommunicationsOptions;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardDataPanel;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardIntroPage;
import com.rennovio.metasys.ui.wizard.loadWizard.UploadWizardRepeatPage;
import com.rennovio.metasys.ui.wizard.trunkUtilities.TrunkUtilitiesWizard;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Starts the device wizards of the Tools and Action menus on the main window, for the items selected in
 * the navigation tree.
 */
public final class ToolWizards
{
    /** The site director's class (a supervisory device). */
    private static final int SITE_DIRECTOR_CLASS = 185;

    private ToolWizards()
    {
    }

    /** Tools > Trunk utilities: back up or restore field controllers through their supervisors. */
    public static void trunkUtilities(NavNode[] selection)
    {
        TrunkUtilitiesWizard w = new TrunkUtilitiesWizard(new ArrayList<NavNode>(Arrays.asList(selection)),
                new ArrayList<NavNode>(Arrays.asList(selection)));
        JDialog d = w.startWizard(LangStringResources.getString("menuframe.tools.trunk_utilities"));
        d.dispose();
        w.cleanUp();
    }

    /**
     * Action > Discover site: a site's devices come into the archive under the item chosen (the one
     * selected in the navigation tree to start with), after a test login to its site director.
     */
    public static void discoverSite(NavNode[] selection)
    {
        DefaultNavNodeModel destination = selection.length == 1
                ? (selection[0] instanceof DefaultNavNodeModel ? (DefaultNavNodeModel) selection[0] : new DefaultNavNodeModel(selection[0]))
                : null;
        MetasysWizard w = new MetasysWizard(3, true);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.Destination"), 1);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.Site.SiteDiscovery"), 2);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.Summary"), 3);
        // what discovery brings in is a site director with its devices (its class filters the destinations)
        w.setCenterPanel(new SiteDiscoveryWizardDataPanel(3, Boolean.TRUE, 0, Integer.valueOf(SITE_DIRECTOR_CLASS), null, Boolean.valueOf(destination != null),
                destination, null));
        JDialog d = w.startWizard(LangStringResources.getString("menuframe.action.discover_site"));
        d.dispose();
        w.cleanUp();
    }

    /** Tools > Database > Import: an exported archive file becomes an archive database of the name chosen. */
    public static void databaseImport(NavNode[] selection)
    {
        MetasysWizard w = new MetasysWizard(3, true);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.SummaryFileName"), 1);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.SummaryArchiveName"), 2);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.Summary"), 3);
        w.setCenterPanel(new DatabaseImportDataPanel(3));
        JDialog d = w.startWizard(LangStringResources.getString("menuframe.tools.database_import"));
        d.dispose();
        w.cleanUp();
    }

    /**
     * Tools > Certificate management: the HTTPS certificates of the devices selected in the navigation tree
     * that serve one (all of the site's when none is selected) are uploaded into the archive, or the
     * archive's are downloaded to the devices (the user picks which first).
     */
    public static void certificates(NavNode[] selection)
    {
        String upload = LangStringResources.getString("loadWizard.Upload");
        String download = LangStringResources.getString("loadWizard.Download");
        String title = LangStringResources.getString("menuframe.tools.certificate_management");
        int choice = JOptionPane.showOptionDialog(JOptionPane.getRootFrame(), title, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, new Object[] { upload, download }, upload);
        if (choice < 0)
        {
            return;
        }
        java.util.List<String> devices = new ArrayList<String>();
        for (NavNode n : selection)
        {
            if (n.getClassId() != null && NodeUtil.getCertificateDeviceTypes().contains(n.getClassId()))
            {
                devices.add(n.getReference());
            }
        }
        if (devices.isEmpty())
        {
            // no such device selected: every device of the site that serves a certificate
            for (DefaultNavNodeModel n : GetDeviceListImpl.getInstance().getDeviceList(true))
            {
                if (n.getClassId() != null && NodeUtil.getCertificateDeviceTypes().contains(n.getClassId()))
                {
                    devices.add(n.getReference());
                }
            }
        }
        MetasysWizard w = new MetasysWizard(2, true);
        w.getHistoryItem().addState(LangStringResources.getString("wizard.TrunkUtilities.Login"), 1);
        w.getHistoryItem().addState(LangStringResources.getString("loadWizard.Summary"), 2);
        w.setCenterPanel(new UploadDownloadWizardDataPanel(2, choice, devices));
        JDialog d = w.startWizard(title);
        d.dispose();
        w.cleanUp();
    }

    /**
     * Tools > Load archive: the archive is uploaded from, downloaded to, synchronized with or upgraded on the
     * devices chosen (those selected in the navigation tree to start with), now or at a time, through the
     * site's ActionQ.
     */
    public static void loadArchive(NavNode[] selection)
    {
        final MetasysWizard w = new MetasysWizard(6, true);
        final LoadWizardDataPanel panel = new LoadWizardDataPanel(6, new ArrayList<NavNode>(Arrays.asList(selection)), navigationItems());
        w.setCenterPanel(panel);
        LoadTypeChangedListener steps = new LoadTypeChangedListener()
        {
            /** The list names the pages of the action's sequence (built by the panel's changeLoadType); its summary is the last step. */
            public void loadTypeChanged(long loadType)
            {
                w.getHistoryItem().clearStates();
                int step = 1;
                for (Component page; (page = panel.getPage(step)) != null; step++)
                {
                    w.getHistoryItem().addState(LangStringResources.getString(loadStep(page)), step);
                }
                w.setLastStep(step - 1);
            }
        };
        steps.loadTypeChanged(0);
        panel.addLoadTypeChangedListener(steps);
        JDialog d = w.startWizard(LangStringResources.getString("menuframe.tools.load_archive"));
        d.dispose();
        w.cleanUp();
    }

    /** @return the key of the load wizard's step that a page stands for */
    private static String loadStep(Component page)
    {
        return page instanceof LoadWizardIntroPage ? "loadWizard.TypeText"
                : page instanceof AbstractSelectDevicesPage ? "loadWizard.SelectDevices"
                : page instanceof LoadWizardLoadSchedulePage ? "loadWizard.LoadSchedule"
                : page instanceof LoadWizardCommunicationsOptions ? "loadWizard.CommunicationsOptions"
                : page instanceof WizardLoadLoginPage ? "wizard.TrunkUtilities.Login"
                : page instanceof UploadWizardRepeatPage ? "loadWizard.SummaryRepeat" : "loadWizard.Summary";
    }

    /** @return the navigation tree's items down to the devices (the site's top level and what it holds) */
    private static ArrayList<NavNode> navigationItems()
    {
        ArrayList<NavNode> items = new ArrayList<NavNode>();
        NavNodeSource source = NavTreeView.getDefaultNavNodeSource();
        if (source == null)
        {
            return items;
        }
        try
        {
            for (NavNode top : source.getChildren(new DefaultNavNodeModel("")))
            {
                items.add(top);
                items.addAll(Arrays.asList(source.getChildren(top)));
            }
        }
        catch (Exception e)
        {
            org.apache.log4j.Logger.getLogger(ToolWizards.class).error("The navigation tree could not be read", e);
        }
        return items;
    }

    /**
     * Insert > Trend study: a trend study of the items picked, under the item selected in the navigation
     * tree; the tree shows it once created.
     */
    public static void trendStudy(NavNode[] selection)
    {
        if (selection.length != 1)
        {
            WizardUtil.displayErrorBox(JOptionPane.getRootFrame(), LangStringResources.getString("TrendStudyWizard.NoParent"));
            return;
        }
        DefaultNavNodeModel parent = selection[0] instanceof DefaultNavNodeModel ? (DefaultNavNodeModel) selection[0]
                : new DefaultNavNodeModel(selection[0]);
        MetasysWizard w = new MetasysWizard(3, true);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.SummaryName"), 1);
        w.getHistoryItem().addState(LangStringResources.getString("TrendStudyWizard.SelectObjects"), 2);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.Summary"), 3);
        com.rennovio.metasys.ui.wizard.trendStudyWizard.TrendStudyWizardDataPanel panel =
                new com.rennovio.metasys.ui.wizard.trendStudyWizard.TrendStudyWizardDataPanel(3, parent);
        w.setCenterPanel(panel);
        JDialog d = w.startWizard(LangStringResources.getString("menuframe.insert.trend_study"));
        d.dispose();
        if (panel.getNewItem() != null && com.rennovio.metasys.ui.component.MetasysComponentDirector.getNavFrame() != null)
        {
            WizardUtil.reloadChildNodes(com.rennovio.metasys.ui.component.MetasysComponentDirector.getNavFrame(), parent.getReference());
        }
        w.cleanUp();
    }

    /**
     * Tools > Diagnostics > Get debug files: a device's debug files (the device selected in the navigation
     * tree to start with, or one named by its address) are copied into a folder chosen.
     */
    public static void debugFiles(NavNode[] selection)
    {
        ArrayList<DefaultNavNodeModel> selected = new ArrayList<DefaultNavNodeModel>();
        for (NavNode n : selection)
        {
            selected.add(n instanceof DefaultNavNodeModel ? (DefaultNavNodeModel) n : new DefaultNavNodeModel(n));
        }
        MetasysWizard w = new MetasysWizard(3, true);
        w.getHistoryItem().addState(LangStringResources.getString("devicediagnostics.debugfiles.wizard.summary.device"), 1);
        w.getHistoryItem().addState(LangStringResources.getString("devicediagnostics.debugfiles.wizard.summary.folder"), 2);
        w.getHistoryItem().addState(LangStringResources.getString("Wizard.Summary"), 3);
        w.setCenterPanel(new com.rennovio.metasys.ui.wizard.deviceDebugFilesWizard.DeviceDebugFilesWizardDataPanel(3, selected));
        JDialog d = w.startWizard(LangStringResources.getString("menuframe.tools.diagnostics_get_debug_files"));
        d.dispose();
        w.cleanUp();
    }
}
