/*
 * Exercises load wizard pieces directly, with no server. The summary page is filled through
 * `setSummaryData` and read back row by row with `getValue`, keyed by localized labels so the test
 * holds for any resource bundle. Communications options are fed a device list with `setLoadInfo`
 * and then checked with `setOverrides` and `validateItem`. The trees are filled from small
 * anonymous `NavNodeSource`s: a parent whose reference is the empty string gets the test node, and
 * every other parent gets no children.
 */
package com.rennovio.metasys.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.framework.ui.component.tree.TreeItemPanel;
import com.rennovio.metasys.ui.component.WizardTree;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardCommunicationsOptions;

/**
 * The load wizard's summary tells what will be done to which devices; its communication options
 * give a device name or address only for a single device and only when valid; its Select devices
 * tree shows each device by name and label, and a selection of no allowed class is not valid.
 */
public class LoadWizardPagesTest
{
    @Test
    public void theSummaryNamesTheLoadAndItsDevices()
    {
        // The reset flag and its text are set before the summary data, and `isResetReqd` reads the
        // flag back afterwards.
        LoadWizardSummaryPage page = new LoadWizardSummaryPage();
        Vector<NavNode> devices = new Vector<NavNode>();
        devices.add(new DefaultNavNodeModel("site:ADS1", "ADS1"));
        page.setResetReqd(true);
        page.updateResetReqdText("restarts");
        // With these arguments the Devices row lists the single node's name, the load type reads
        // Upload, and the Repeat row reads the localized Once text.
        page.setSummaryData("loadWizard.SummaryTextUploadSingle", null, new Date(0), devices, (short) 0,
                LoadWizardSummaryPage.LoadType.Upload, 1L);
        assertEquals("ADS1", page.getValue(LangStringResources.getString("loadWizard.SummaryDevices")));
        assertEquals("Upload", page.getValue(LangStringResources.getString("loadWizard.SummaryLoadType")));
        assertEquals(LangStringResources.getString("loadWizard.SummaryOnce"), page.getValue(LangStringResources.getString("loadWizard.SummaryRepeat")));
        assertTrue(page.isResetReqd());
    }

    @Test
    public void theSummaryShowsAScheduledTimeInItsZone()
    {
        LoadWizardSummaryPage page = new LoadWizardSummaryPage();
        // The expected value is built the same way: a MEDIUM date and SHORT time formatted in the
        // given zone, followed by the zone's display name in parentheses. For example, epoch 0 is
        // 09:00 on 1 January 1970 in Tokyo.
        page.setSummaryData(null, "Asia/Tokyo", new Date(0), new Vector<NavNode>(), (short) 0, LoadWizardSummaryPage.LoadType.Upload, 1L);
        DateFormat tokyo = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        tokyo.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals(tokyo.format(new Date(0)) + " (" + TimeZone.getTimeZone("Asia/Tokyo").getDisplayName() + ")",
                page.getValue(LangStringResources.getString("loadWizard.SummaryDate")));
    }

    @Test
    public void overridesOnlyForOneDeviceAndOnlyWhenValid()
    {
        LoadWizardCommunicationsOptions options = new LoadWizardCommunicationsOptions(4, new DumbyChildListener());
        options.setLoadInfo(Arrays.<NavNode>asList(new DefaultNavNodeModel("site:ADS1", "ADS1")));
        // "10.0.0" has only three parts, so the item is not valid even though no device name is
        // given.
        options.setOverrides(null, "10.0.0");
        assertFalse(options.validateItem());
        options.setOverrides("NAE-2", "10.0.0.5");
        assertTrue(options.validateItem());
        assertEquals("NAE-2", options.getOverrideDevName());
        assertEquals("10.0.0.5", options.getOverrideIPAddr());
        // Once two devices are loaded, both override getters return null, even though values were
        // set while a single device was loaded.
        options.setLoadInfo(Arrays.<NavNode>asList(new DefaultNavNodeModel("a", "A"), new DefaultNavNodeModel("b", "B")));
        assertNull(options.getOverrideDevName());
        assertNull(options.getOverrideIPAddr());
    }

    @Test
    public void anAddressWithANumberAbove255IsRefused()
    {
        LoadWizardCommunicationsOptions options = new LoadWizardCommunicationsOptions(4, new DumbyChildListener());
        options.setLoadInfo(Arrays.<NavNode>asList(new DefaultNavNodeModel("site:ADS1", "ADS1")));
        // Every part must fit 0–255, and 256 is one over.
        options.setOverrides(null, "10.0.0.256");
        assertFalse(options.validateItem());
    }

    @Test
    public void theSelectDevicesTreeShowsNameAndLabel()
    {
        // the tree of Select devices as WizardSelectDevicesPage builds it
        ClassIDFilteredTreePanel devices = new ClassIDFilteredTreePanel(new DumbyChildListener());
        devices.setUseNodeFilter(false);
        final DefaultNavNodeModel fc1 = new DefaultNavNodeModel("site:ADS1/MSTP1.FC-1", "FC-1");
        fc1.setLabel("Controller 1");
        // Only the parent with an empty reference gets `fc1`, so the populated tree has two rows:
        // the root at row 0 and FC-1 at row 1.
        devices.getTheTree().setNavNodeSource(new NavNodeSource() { public NavNode[] getChildren(NavNode parent)
        {
            return "".equals(parent.getReference()) ? new NavNode[] { fc1 } : new NavNode[0];
        } });
        devices.populateTree();
        WizardTree tree = devices.getTheTree();
        // the root row renders too
        tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(0).getLastPathComponent(), false, true, false, 0, false);
        // Row 1 is rendered as an unselected leaf; the text joins the name with the label in
        // braces, "FC-1 {Controller 1}".
        Component row = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(1).getLastPathComponent(), false, false, true, 1, false);
        assertTrue(row.getClass().getName(), row instanceof TreeItemPanel);
        assertEquals("FC-1 {Controller 1}", ((TreeItemPanel) row).getText());
        // the row is measured with its label: it shows whole
        assertEquals(row.getPreferredSize().width, tree.getRowBounds(1).width);
    }

    @Test
    public void aSelectionOfNoAllowedClassIsNotValid()
    {
        ClassIDFilteredTreePanel devices = new ClassIDFilteredTreePanel(new DumbyChildListener());
        devices.setUseNodeFilter(false);
        // The only allowed class is 185, while `fc1` carries class id 286.
        devices.setChildClasses(new java.util.ArrayList<Integer>(Arrays.asList(185)));
        final DefaultNavNodeModel fc1 = new DefaultNavNodeModel("site:ADS1/MSTP1.FC-1", "FC-1");
        fc1.setClassId(Integer.valueOf(286));
        devices.getTheTree().setNavNodeSource(new NavNodeSource() { public NavNode[] getChildren(NavNode parent)
        {
            return "".equals(parent.getReference()) ? new NavNode[] { fc1 } : new NavNode[0];
        } });
        devices.populateTree();
        // Row 1 is `fc1`; the check refuses it and also clears the selection, so the selection
        // count drops to 0.
        devices.getTheTree().setSelectionRow(1);
        assertFalse(devices.validateTreeSelection());
        assertEquals(0, devices.getTheTree().getSelectionCount());
    }

    @Test
    public void aTreeFilledUnderANodeKeepsItsRoot()
    {
        // `site` is marked as a parent so it can hold children. The source hands out `fc1` only
        // for the very `site` object, compared by identity.
        final DefaultNavNodeModel site = new DefaultNavNodeModel("site:ADS1", "ADS1");
        site.setIsParent(true);
        final DefaultNavNodeModel fc1 = new DefaultNavNodeModel("site:ADS1/MSTP1.FC-1", "FC-1");
        WizardTree tree = new WizardTree();
        tree.setNavNodeSource(new NavNodeSource() { public NavNode[] getChildren(NavNode parent)
        {
            return "".equals(parent.getReference()) ? new NavNode[] { site } : parent == site ? new NavNode[] { fc1 } : new NavNode[0];
        } });
        // The first fill starts from the top (null node); the second refills under the site's tree
        // node. The root must stay the same object, with `fc1` as the site node's first child.
        tree.populateTreeUsingGetPotentialParents(null, Integer.valueOf(185), null);
        Object top = tree.getModel().getRoot();
        Object siteNode = tree.getModel().getChild(top, 0);
        tree.populateTreeUsingGetPotentialParents(siteNode, Integer.valueOf(185), null);
        assertSame(top, tree.getModel().getRoot());
        assertSame(fc1, tree.getUserObject(tree.getModel().getChild(siteNode, 0)));
    }
}
