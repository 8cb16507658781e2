package com.rennovio.metasys.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardCommunicationsOptions;

/**
 * The load wizard's summary tells what will be done to which devices; its communication options
 * give a device name or address only for a single device and only when valid.
 */
public class LoadWizardPagesTest
{
    @Test
    public void theSummaryNamesTheLoadAndItsDevices()
    {
        LoadWizardSummaryPage page = new LoadWizardSummaryPage();
        Vector<NavNode> devices = new Vector<NavNode>();
        devices.add(new DefaultNavNodeModel("site:ADS1", "ADS1"));
        page.setResetReqd(true);
        page.updateResetReqdText("restarts");
        page.setSummaryData("loadWizard.SummaryTextUploadSingle", null, new Date(0), devices, (short) 0,
                LoadWizardSummaryPage.LoadType.Upload, 1L);
        assertEquals("ADS1", page.getValue(LangStringResources.getString("loadWizard.SummaryDevices")));
        assertEquals("Upload", page.getValue(LangStringResources.getString("loadWizard.SummaryLoadType")));
        assertEquals(LangStringResources.getString("loadWizard.SummaryOnce"), page.getValue(LangStringResources.getString("loadWizard.SummaryRepeat")));
        assertTrue(page.isResetReqd());
    }

    @Test
    public void overridesOnlyForOneDeviceAndOnlyWhenValid()
    {
        LoadWizardCommunicationsOptions options = new LoadWizardCommunicationsOptions(4, new DumbyChildListener());
        options.setLoadInfo(Arrays.<NavNode>asList(new DefaultNavNodeModel("site:ADS1", "ADS1")));
        options.setOverrides(null, "10.0.0");
        assertFalse(options.validateItem());
        options.setOverrides("NAE-2", "10.0.0.5");
        assertTrue(options.validateItem());
        assertEquals("NAE-2", options.getOverrideDevName());
        assertEquals("10.0.0.5", options.getOverrideIPAddr());
        options.setLoadInfo(Arrays.<NavNode>asList(new DefaultNavNodeModel("a", "A"), new DefaultNavNodeModel("b", "B")));
        assertNull(options.getOverrideDevName());
        assertNull(options.getOverrideIPAddr());
    }
}
