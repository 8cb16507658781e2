package com.rennovio.metasys.ui.component.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.ViewFactoryTest;
import com.rennovio.metasys.ui.component.tlm.TLMView;

/**
 * Opening a trend study and a trend log multiple as the navigation tree does (the item's viewer,
 * one tab per view the server lists): the study's tab lists the items of its object list, the
 * log's tab is the trend log view.
 */
public class TrendViewsTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    private static javax.swing.JList<?> list(java.awt.Container c)
    {
        for (java.awt.Component child : c.getComponents())
        {
            if (child instanceof javax.swing.JList)
            {
                return (javax.swing.JList<?>) child;
            }
            if (child instanceof java.awt.Container && list((java.awt.Container) child) != null)
            {
                return list((java.awt.Container) child);
            }
        }
        return null;
    }

    @Test
    public void aStudyListsItsObjectListAndALogShowsItsRecords()
    {
        TrendStudyView study = ViewFactoryTest.tab("site:ADS1/Programming.Study-1", TrendStudyView.class);
        assertNotNull(study);
        assertEquals("site:ADS1/Programming.Study-1", study.getReference());
        assertEquals("site:ADS1/Programming.AV-1", study.getSelectedData("SELECTED_OBJ_REF"));
        assertEquals(2, list(study).getModel().getSize());
        assertEquals("BV-1", list(study).getModel().getElementAt(1));

        assertNotNull(ViewFactoryTest.tab("site:ADS1/Programming.TLM-1", TLMView.class));
    }
}
