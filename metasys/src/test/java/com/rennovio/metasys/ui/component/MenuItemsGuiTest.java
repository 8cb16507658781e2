/*
 * Drives the application's menus through Swing the way a user would, against a site server the
 * fixture starts once for the whole class. start logs in, and every test then reuses that one
 * session and window, so tests rely on shared static state and reselect what they need in the
 * tree. Menu items are clicked asynchronously through click. Each step then polls with
 * WizardGui.waitFor for the viewer or dialog that should appear, locating components through find
 * and dialogWith. Config tests build their own config menu bar and switch the service mode, and
 * stop puts online mode back before tearing the GUI down.
 */
package com.rennovio.metasys.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.HeaderFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.Viewer;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.application.MetasysFrame;
import com.rennovio.metasys.ui.component.actionq.ActionQueueUI;
import com.rennovio.metasys.ui.component.audit.EventViewer;
import com.rennovio.metasys.ui.component.equipmentdiscovery.EquipmentDiscoveryWizard;
import com.rennovio.metasys.ui.component.report.ReportView;
import com.rennovio.metasys.ui.component.tailoredsummary.TSView;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.site.SiteServer;

/**
 * Items of both menu bars open what they name, clicked as a user clicks them after logging in to the
 * stand-in with the site ADS1 selected in the tree (needs a display: profile gui). Online: the event
 * viewer, the alarm report, the tailored summary of ADS1, About, and Help telling that no browser can
 * show the help document. Config: the action queue, and an item's archive data exported under a name
 * and imported back from it (the import finds only what the export stored), an equipment definition
 * imported from a file (its folder marked changed in the tree), equipment discovery opened on a
 * definition, an archive deleted, Tools &gt; Select network interface listing this machine's
 * interfaces and keeping the one chosen with OK, not one picked before Cancel, and Action &gt; Export
 * CAF file and Export all CAF files writing the site's files of a controller and of an integration's
 * controllers (not over files the user keeps, nor for a folder). View &gt;
 * Panellayout: an item double clicked in the tree opens in the panel whose title bar was clicked last.
 */
public class MenuItemsGuiTest
{
    /**
     * Started once in start and stopped in stop; tests query it for the properties and files the
     * GUI wrote.
     */
    private static SiteServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // Online mode and one frame serve every test; the config tests only switch the mode and
        // build a separate menu bar.
        server = SiteFixture.start(ServiceMode.ONLINE);
        // The frame is constructed on the event thread; the login fields it shows are then polled
        // for from this thread.
        SwingUtilities.invokeAndWait(() -> new MetasysFrame());
        final JPasswordField password = WizardGui.waitFor(() -> find(JPasswordField.class));
        SwingUtilities.invokeAndWait(() -> {
            find(JTextField.class).setText("admin");
            password.setText("admin");
            // Fires the field's action listeners as pressing Enter would, submitting the login.
            password.postActionEvent();
        });
        // The header frame appearing marks a finished login.
        WizardGui.waitFor(() -> find(HeaderFrame.class));
        select("site:ADS1");
    }

    /** Selects the item in the navigation tree, expanding the tree until it shows */
    private static void select(final String reference) throws Exception
    {
        final JTree tree = WizardGui.waitFor(() -> find(JTree.class));
        WizardGui.waitFor(() -> {
            try
            {
                // getRowCount is read again on each pass, so rows added by expanding an earlier
                // row are visited in the same loop, and the tree opens down to any depth until the
                // reference shows.
                SwingUtilities.invokeAndWait(() -> {
                    for (int i = 0; i < tree.getRowCount(); i++)
                    {
                        tree.expandRow(i);
                        Object o = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
                        if (o instanceof DefaultNavNodeModel && reference.equals(((DefaultNavNodeModel) o).getReference()))
                        {
                            tree.setSelectionRow(i);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                // Failures from the event thread are rethrown unchecked so the poll fails the
                // test.
                throw new AssertionError(e);
            }
            // Done only when exactly one row is selected and its user object's text equals the
            // reference; otherwise the poll repeats the expansion.
            return tree.getSelectionCount() == 1
                    && reference.equals(String.valueOf(((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject()));
        });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // Config tests leave config mode set; online is restored before teardown.
        MetasysProperties.setServiceModeForUnitTesting("online");
        SwingUtilities.invokeAndWait(() -> {
            // the display frame outlives this window: the next test's window starts with empty panels
            for (DisplayPanel p : MetasysComponentDirector.getDisplayFrame().getDisplayPanels())
            {
                p.removeSingleItem(p.getCurrentViewer());
            }
            MetasysComponentDirector.getHeaderFrame().stopRefresh();
            // Also disposes dialogs a failing test left open.
            for (Window w : Window.getWindows())
            {
                w.dispose();
            }
        });
        // Stopped only after every window has been disposed.
        server.stop();
    }

    @Test
    public void onlineItemsOpenTheirViewsAndDialogs() throws Exception
    {
        // Tests run in no declared order, so the site is selected again here.
        select("site:ADS1");
        JMenuBar bar = MetasysProperties.metasysFrame.getJMenuBar();
        // click only queues the item's action, so each result is awaited rather than read at once.
        click(bar, MetasysMenuItemSpecification.VIEW_EVENT_VIEWER);
        WizardGui.waitFor(() -> viewer() instanceof EventViewer);

        click(bar, MetasysMenuItemSpecification.QUERY_ALARM_REPORT);
        WizardGui.waitFor(() -> viewer() instanceof ReportView);

        click(bar, MetasysMenuItemSpecification.VIEW_TAILORED_SUMMARY_VIEWER);
        // Returns null, and keeps polling, until the active viewer is a DefaultViewer and a
        // showing TSView exists.
        TSView summary = WizardGui.waitFor(() -> viewer() instanceof DefaultViewer ? find(TSView.class) : null);
        assertEquals("site:ADS1", summary.getReference());
        JTable table = summary.getTable();
        List<Object> names = new ArrayList<Object>();
        for (int r = 0; r < table.getRowCount(); r++)
        {
            names.add(table.getValueAt(r, 0));
        }
        // The collected names go into the failure message.
        assertTrue(names.toString(), names.contains("Programming"));

        click(bar, MetasysMenuItemSpecification.HELP_ABOUT_METASYS);
        close(WizardGui.waitFor(() -> find(AboutDialog.class)));

        click(bar, MetasysMenuItemSpecification.HELP_METASYS_HELP);
        close(WizardGui.waitFor(() -> dialogWith(LangStringResources.getString("help.dialog.message"))));
    }

    @Test
    public void configItemsOpenTheActionQueueAndExportAndImportAnItem() throws Exception
    {
        // The config bar is built detached from any window; its items still run their actions when
        // clicked.
        MetasysProperties.setServiceModeForUnitTesting("config");
        final JMenuBar[] bar = new JMenuBar[1];
        // A one-element array carries the bar out of the lambda, which can only capture
        // effectively final locals.
        SwingUtilities.invokeAndWait(() -> bar[0] = new ConfigMenuBarCreationStrategy().createMenuBar());

        // (the discovery wizard refuses to be closed: the action queue takes its place, so a later log off is not refused)
        select("site:ADS1/Equipment.AHU");
        click(bar[0], MetasysMenuItemSpecification.ACTION_OPEN_DISCOVERY_EXISTING_EQUIPMENT_DEF);
        WizardGui.waitFor(() -> viewer() instanceof EquipmentDiscoveryWizard);
        click(bar[0], MetasysMenuItemSpecification.VIEW_ACTION_Q);
        WizardGui.waitFor(() -> viewer() instanceof ActionQueueUI);

        // Export and then import under the same name; each asks for a name, gets OK, and ends in
        // its own success dialog.
        for (MetasysMenuItemSpecification spec : new MetasysMenuItemSpecification[] { MetasysMenuItemSpecification.ITEM_EXPORT_ITEM,
                MetasysMenuItemSpecification.ITEM_IMPORT_ITEM })
        {
            click(bar[0], spec);
            final Dialog ask = WizardGui.waitFor(() -> dialogWith(LangStringResources.getString("Wizard.Name")));
            SwingUtilities.invokeAndWait(() -> {
                find(ask, JTextField.class).setText("before retrofit");
                // Text and OK run in one event-thread task, so the name is in place before the
                // button fires.
                ok(ask);
            });
            String done = LangStringResources.getString(spec == MetasysMenuItemSpecification.ITEM_EXPORT_ITEM
                    ? "DBExport.ExportSuccess" : "DBExport.ImportSuccess");
            close(WizardGui.waitFor(() -> dialogWith(done)));
        }

        // Action > Import equipment definition: a definition file imported under the Equipment folder
        importDefinition(bar[0], "<viewData><object ref=\"site:ADS1/Equipment.AHU\" classid=\"807\">"
                + "<property id=\"28\"><data><string>Imported AHU</string></data></property></object></viewData>");
        // AHU and AHU-1 exist: the definition is created under the next free name, with the file's description
        assertEquals("Imported AHU", server.getPropertyText("site:ADS1/Equipment.AHU-2", 28));
        // the import's status event marked the folder changed in the tree
        assertEquals(NavNode.CHANGED_STATUS, ((NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView())
                .findCachedNode("site:ADS1/Equipment").getStatus());

        // Delete archive offers archives in a combo box; the confirmation label is the item title
        // followed by ": Old_Site".
        click(bar[0], MetasysMenuItemSpecification.ITEM_DELETE_ARCHIVE);
        final Dialog pick = WizardGui.waitFor(() -> dialogWith(LangStringResources.getString("Wizard.Name")));
        SwingUtilities.invokeAndWait(() -> {
            find(pick, JComboBox.class).setSelectedItem("Old_Site");
            ok(pick);
        });
        close(WizardGui.waitFor(() -> dialogWith(LangStringResources.getString("menuframe.item.delete_archive") + ": Old_Site")));
    }

    @Test
    public void anEquipmentDefinitionWrittenOverSeveralLinesIsImported() throws Exception
    {
        MetasysProperties.setServiceModeForUnitTesting("config");
        final JMenuBar[] bar = new JMenuBar[1];
        SwingUtilities.invokeAndWait(() -> bar[0] = new ConfigMenuBarCreationStrategy().createMenuBar());
        // The same definition with newlines inside and between tags; no VAV exists yet, so it
        // keeps its own name.
        importDefinition(bar[0], "<viewData>\n<object ref=\"site:ADS1/Equipment.VAV\"\nclassid=\"807\">\n"
                + "<property id=\"28\"><data><string>Imported VAV</string></data></property>\n</object>\n</viewData>\n");
        assertEquals("Imported VAV", server.getPropertyText("site:ADS1/Equipment.VAV", 28));
    }

    @Test
    public void insertAndQueryMenusAreOnWhileAnArchiveIsOpen() throws Exception
    {
        MetasysProperties.setServiceModeForUnitTesting("config");
        // An empty archive name means no archive is open, which is why Insert and Query start
        // disabled.
        MetasysProperties.setArchiveName("");
        final JMenuBar[] bar = new JMenuBar[1];
        SwingUtilities.invokeAndWait(() -> bar[0] = new ConfigMenuBarCreationStrategy().createMenuBar());
        // Menus are taken by position; the name checks below make sure indexes 4 and 7 really are
        // Insert and Query.
        JMenu insert = bar[0].getMenu(4);
        JMenu query = bar[0].getMenu(7);
        assertEquals(MetasysMenuSpecification.MENU_INSERT_KEY, insert.getName());
        assertEquals(MetasysMenuSpecification.MENU_QUERY_KEY, query.getName());
        assertFalse(insert.isEnabled() || query.isEnabled());

        // Item > Open archive, Default
        click(bar[0], MetasysMenuItemSpecification.ITEM_OPEN_ARCHIVE);
        final Dialog open = WizardGui.waitFor(() -> dialogWith(LangStringResources.getString("Wizard.SelectOpenArchive")));
        // Picks the first archive the dialog lists.
        SwingUtilities.invokeAndWait(() -> find(open, JList.class).setSelectedIndex(0));
        WizardGui.click(open, LangStringResources.getString("Wizard.OpenButton"));
        WizardGui.waitClosed(open);
        assertTrue(insert.isEnabled() && query.isEnabled());

        // Insert > Metasys server: the Insert Object wizard
        click(bar[0], MetasysMenuItemSpecification.INSERT_METASYS_SERVER);
        Dialog wizard = WizardGui.dialog(null);
        assertEquals(LangStringResources.getString("ObjectWizard.Title"), wizard.getTitle());
        WizardGui.click(wizard, LangStringResources.getString("Wizard.Cancel"));
        WizardGui.waitClosed(wizard);

        // Item > Close archive, Yes
        click(bar[0], MetasysMenuItemSpecification.ITEM_CLOSE_ARCHIVE);
        Dialog ask = WizardGui.waitFor(() -> dialogWith(LangStringResources.getString("CloseDatabase.ConfirmCloseText")));
        // Yes is found by the look and feel's own button text.
        SwingUtilities.invokeAndWait(() -> press(ask, "OptionPane.yesButtonText"));
        WizardGui.waitClosed(ask);
        // Closing the archive turns both menus off again.
        assertFalse(insert.isEnabled() || query.isEnabled());
    }

    @Test
    public void exportCafFilesWritesTheControllersFilesAndAsksBeforeOverwriting() throws Exception
    {
        MetasysProperties.setServiceModeForUnitTesting("config");
        final JMenuBar[] bar = new JMenuBar[1];
        SwingUtilities.invokeAndWait(() -> bar[0] = new ConfigMenuBarCreationStrategy().createMenuBar());
        final File dir = Files.createTempDirectory("caf").toFile();
        String done = LangStringResources.getString("CafExport.ExportSuccess");

        // one controller: the chooser offers its file's name, Save writes the file the site holds
        select("site:ADS1/Field Bus.FC-1");
        click(bar[0], MetasysMenuItemSpecification.ACTION_EXPORT_CAF_FILE);
        final JFileChooser chooser = WizardGui.waitFor(() -> find(JFileChooser.class));
        // The chooser arrives with the controller's name plus ".caf" filled in.
        assertEquals("FC-1.caf", chooser.getSelectedFile().getName());
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(dir, "FC-1.caf"));
            chooser.approveSelection();
        });
        close(WizardGui.waitFor(() -> dialogWith(done)));
        // held decodes the site's copy so the written file can be compared text for text.
        assertEquals(held("site:ADS1/Field Bus.FC-1"), new String(Files.readAllBytes(new File(dir, "FC-1.caf").toPath()), "UTF-8"));

        // an integration: each of its controllers' files into the folder chosen; a second time the
        // folder holds CAF files, and No to the warning writes nothing
        final File all = new File(dir, "all");
        // A fresh subfolder; mkdir returning false would mean it was already there.
        assertTrue(all.mkdir());
        select("site:ADS1/MSTP1");
        // First pass writes both files; the second pass finds CAF files in the folder and must ask
        // before writing.
        for (int time = 0; time < 2; time++)
        {
            click(bar[0], MetasysMenuItemSpecification.ACTION_EXPORT_ALL_CAF_FILES);
            final JFileChooser folder = WizardGui.waitFor(() -> find(JFileChooser.class));
            SwingUtilities.invokeAndWait(() -> {
                folder.setSelectedFile(all);
                folder.approveSelection();
            });
            if (time == 0)
            {
                close(WizardGui.waitFor(() -> dialogWith(done)));
                for (String fc : new String[] { "FC-1", "FC-2" })
                {
                    assertEquals(held("site:ADS1/MSTP1." + fc), new String(Files.readAllBytes(new File(all, fc + ".caf").toPath()), "UTF-8"));
                }
                // FC-1 is changed to "old" and FC-2 removed, so the No on the second pass is
                // proven by FC-1 still reading "old" and FC-2 still missing.
                Files.write(new File(all, "FC-1.caf").toPath(), "old".getBytes("UTF-8"));
                assertTrue(new File(all, "FC-2.caf").delete());
            }
            else
            {
                final Dialog ask = WizardGui.waitFor(() -> dialogWith(LangStringResources.getString("CafExport.ExportOverwrite")));
                SwingUtilities.invokeAndWait(() -> press(ask, "OptionPane.noButtonText"));
                WizardGui.waitFor(() -> !ask.isShowing());
                // An empty task waits for every event queued before it, so anything the No
                // triggered has run before the files are checked.
                SwingUtilities.invokeAndWait(() -> { });
            }
        }
        assertEquals("old", new String(Files.readAllBytes(new File(all, "FC-1.caf").toPath()), "UTF-8"));
        assertFalse(new File(all, "FC-2.caf").exists());

        // a folder holds no controller's file
        select("site:ADS1/Programming");
        click(bar[0], MetasysMenuItemSpecification.ACTION_EXPORT_CAF_FILE);
        // A folder selected instead of a controller gets the invalid-selection message.
        close(WizardGui.waitFor(() -> dialogWith(LangStringResources.getString("CafExport.InvalidSelection"))));
    }

    @Test
    public void closingTheQuestionBeforeACafFileIsOverwrittenKeepsTheFile() throws Exception
    {
        MetasysProperties.setServiceModeForUnitTesting("config");
        final JMenuBar[] bar = new JMenuBar[1];
        SwingUtilities.invokeAndWait(() -> bar[0] = new ConfigMenuBarCreationStrategy().createMenuBar());
        final File kept = new File(Files.createTempDirectory("caf").toFile(), "FC-1.caf");
        Files.write(kept.toPath(), "kept".getBytes("UTF-8"));
        // The overwrite question is found by a label starting with this canonical path.
        final String path = kept.getCanonicalPath();

        select("site:ADS1/Field Bus.FC-1");
        click(bar[0], MetasysMenuItemSpecification.ACTION_EXPORT_CAF_FILE);
        final JFileChooser chooser = WizardGui.waitFor(() -> find(JFileChooser.class));
        // Queued with invokeLater so this thread stays free to find and close the question
        // approving raises; a modal question would keep invokeAndWait from returning until it
        // closed.
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(kept);
            chooser.approveSelection();
        });
        // The question is dismissed by disposing it, answering neither Yes nor No.
        close(WizardGui.waitFor(() -> dialogWith(path)));
        // The chooser is cancelled after the question is gone; the file must still read "kept".
        SwingUtilities.invokeAndWait(() -> chooser.cancelSelection());
        assertEquals("kept", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
    }

    /** @return the text of a controller's CAF file at the site (file 902: gzipped, Base64 encoded, in a Base64Zip element) */
    private static String held(String controller) throws Exception
    {
        // The Base64Zip tags are stripped, the rest is Base64 decoded, and the bytes are gunzipped
        // and read as UTF-8.
        byte[] zipped = Base64.getDecoder().decode(server.getFile(controller, 902).replaceAll("</?Base64Zip>", ""));
        return new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), "UTF-8");
    }

    @Test
    public void selectNetworkInterfaceKeepsTheInterfaceChosenWithOk() throws Exception
    {
        MetasysProperties.setServiceModeForUnitTesting("config");
        final JMenuBar[] bar = new JMenuBar[1];
        SwingUtilities.invokeAndWait(() -> bar[0] = new ConfigMenuBarCreationStrategy().createMenuBar());
        // The dialog is recognised by a label beginning with the menu item's own title.
        String title = LangStringResources.getString("menuframe.item.select_network_interface");
        String chosen = null;
        // OK after picking another interface keeps it; Cancel after picking another (twice) changes nothing
        for (String button : new String[] { "OptionPane.okButtonText", "OptionPane.cancelButtonText", "OptionPane.cancelButtonText" })
        {
            click(bar[0], MetasysMenuItemSpecification.SELECT_NETWORK_INTERFACE);
            final Dialog pick = WizardGui.waitFor(() -> dialogWith(title));
            final JComboBox<?> box = find(pick, JComboBox.class);
            List<Object> items = new ArrayList<Object>();
            for (int i = 0; i < box.getItemCount(); i++)
            {
                items.add(box.getItemAt(i));
            }
            // this machine's interfaces by name and address, lo among them
            assertTrue(items.toString(), items.stream().anyMatch(o -> o.toString().matches("lo \\(.+\\)")));
            // The first round expects the first entry preselected; later rounds expect the
            // interface kept by OK.
            assertEquals(chosen == null ? items.get(0) : chosen, box.getSelectedItem());
            // Mirrors the selected index: with 3 entries and index 0 selected, the other is index
            // 2; with index 2 selected, it is index 0.
            final String other = String.valueOf(items.get(items.size() - 1 - items.indexOf(box.getSelectedItem())));
            // Set only in the first round, to the interface picked before OK.
            chosen = chosen == null ? other : chosen;
            SwingUtilities.invokeAndWait(() -> {
                box.setSelectedItem(other);
                // Pick and button press share one event-thread task, so the pick is in place when
                // the button fires.
                press(pick, button);
            });
            WizardGui.waitFor(() -> !pick.isShowing());
        }
    }

    @Test
    public void anItemOpensInThePanelWhoseTitleBarWasClicked() throws Exception
    {
        JMenuBar bar = MetasysProperties.metasysFrame.getJMenuBar();
        // The panel objects stay the same across layout changes, so this array is read once.
        DisplayPanel[] panels = MetasysComponentDirector.getDisplayFrame().getDisplayPanels();
        click(bar, MetasysMenuItemSpecification.PANEL_LAYOUT_TWO_PANEL_HORIZONTAL);
        WizardGui.waitFor(() -> panels[1].isShowing());
        openIn(panels[1], "site:ADS1/Programming.AV-1");
        // Opening in panel 1 left panel 0 without an item viewer.
        assertFalse(panels[0].getCurrentViewer() instanceof TabbedItemViewer);
        openIn(panels[0], "site:ADS1/Programming.BV-1");
        // Panel 1 keeps AV-1 after BV-1 opens in panel 0.
        assertEquals("site:ADS1/Programming.AV-1", panels[1].getCurrentViewer().getReference());
        click(bar, MetasysMenuItemSpecification.PANEL_LAYOUT_FOUR_PANEL);
        WizardGui.waitFor(() -> panels[3].isShowing());
        openIn(panels[3], "site:ADS1/Programming.AV-1");
        click(bar, MetasysMenuItemSpecification.PANEL_LAYOUT_SINGLE_PANEL);
        // Back to a single panel, panel 3 no longer shows, and an item then opens in panel 0.
        WizardGui.waitFor(() -> !panels[3].isShowing());
        openIn(panels[0], "site:ADS1/Programming.AV-1");
    }

    /** Clicks the panel's title bar, then double clicks the item in the tree; it shows in that panel */
    private static void openIn(DisplayPanel panel, String reference) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            // The title bar is taken as the parent of the first showing label in the panel's menu
            // bar; a single press at (5,5) marks that panel as the target.
            Component titleBar = find(panel.getDetachablePanel().getJMenuBar(), JLabel.class).getParent();
            titleBar.dispatchEvent(new MouseEvent(titleBar, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false));
        });
        select(reference);
        JTree tree = find(JTree.class);
        // clickCount 2 makes the dispatched click a double click on the tree, after select has
        // selected the reference.
        SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 2, false)));
        // Waits until that same panel shows an item viewer for the reference.
        WizardGui.waitFor(() -> panel.getCurrentViewer() instanceof TabbedItemViewer && reference.equals(panel.getCurrentViewer().getReference()));
    }

    private static void ok(Dialog d)
    {
        press(d, "OptionPane.okButtonText");
    }

    /** Clicks the dialog's button whose text the look and feel names under that key */
    private static void press(Dialog d, String key)
    {
        // Every button whose text equals the look and feel's string for the key is clicked; with
        // no match nothing happens and the test waits.
        for (Component c : WizardGui.all(d, new ArrayList<Component>()))
        {
            if (c instanceof AbstractButton && UIManager.getString(key).equals(((AbstractButton) c).getText()))
            {
                ((AbstractButton) c).doClick();
            }
        }
    }

    /** Action > Import equipment definition under the Equipment folder, from a file of the given text */
    private static void importDefinition(JMenuBar bar, String xml) throws Exception
    {
        final File file = File.createTempFile("definition", ".xml");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        select("site:ADS1/Equipment");
        click(bar, MetasysMenuItemSpecification.ACTION_IMPORT_EQUIPMENT_DEF);
        final JFileChooser chooser = WizardGui.waitFor(() -> find(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            // The file is set both ways, so a chooser in single or multiple selection mode sees
            // it.
            chooser.setSelectedFiles(new File[] { file });
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The import ends in a dialog headed by the import-errors text, which is closed before the
        // callers check the site.
        close(WizardGui.waitFor(() -> dialogWith(LangStringResources.getString("SumDef.ImportErrors"))));
    }

    private static void click(JMenuBar bar, MetasysMenuItemSpecification spec) throws Exception
    {
        JMenuItem item = null;
        // Menus are searched left to right, stopping at the first item whose name is the spec's
        // message key.
        for (int m = 0; m < bar.getMenuCount() && item == null; m++)
        {
            item = item(bar.getMenu(m), spec.getMessageKey());
        }
        // The missing key becomes the failure message.
        assertNotNull(spec.getMessageKey(), item);
        final JMenuItem it = item;
        // Queued with invokeLater so a modal dialog the item opens cannot block this thread;
        // doClick(0) skips the pressed-look delay.
        SwingUtilities.invokeLater(() -> it.doClick(0));
    }

    private static JMenuItem item(JMenu menu, String key)
    {
        for (int i = 0; i < menu.getItemCount(); i++)
        {
            JMenuItem mi = menu.getItem(i);
            // Submenus are searched recursively; null entries are skipped, and items match when
            // their component name equals the key.
            JMenuItem found = mi instanceof JMenu ? item((JMenu) mi, key) : mi != null && key.equals(mi.getName()) ? mi : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static Viewer viewer()
    {
        // The active panel of the current layout; null while no panel is active.
        DisplayPanel p = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getActiveDisplayPanel();
        return p == null ? null : p.getCurrentViewer();
    }

    private static <T> T find(Container in, Class<T> type)
    {
        for (Component c : WizardGui.all(in, new ArrayList<Component>()))
        {
            // Returns the first showing match in the order WizardGui.all lists components, or
            // null.
            if (type.isInstance(c) && c.isShowing())
            {
                return type.cast(c);
            }
        }
        return null;
    }

    private static <T> T find(Class<T> type)
    {
        for (Window w : Window.getWindows())
        {
            // Hidden windows are skipped, so disposed dialogs are never matched.
            T t = w.isShowing() ? find(w, type) : null;
            if (t != null)
            {
                return t;
            }
        }
        return null;
    }

    /** @return the showing dialog with a label (or a message) of that text */
    private static Dialog dialogWith(String text)
    {
        for (Window w : Window.getWindows())
        {
            if (w instanceof Dialog && w.isShowing())
            {
                for (Component c : WizardGui.all(w, new ArrayList<Component>()))
                {
                    // Matches by prefix; a label without text reads as "null".
                    if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).startsWith(text))
                    {
                        return (Dialog) w;
                    }
                }
            }
        }
        return null;
    }

    private static void close(final Window w) throws Exception
    {
        // Disposal runs on the event thread, which any modal dialog's blocked show call waits on.
        SwingUtilities.invokeAndWait(() -> w.dispose());
    }

}
