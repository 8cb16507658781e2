/*
 * Loads the view for EEO-1 and checks the model's event type, delay, input attribute and parameter
 * count. It then turns on edit mode, loads the params panel and collects its text fields in layout
 * order with the fields helper. Saving with an empty delay must fail and leave the view in edit
 * mode. A delay of 45 and a high limit of 95 must then save and show in the server's property
 * text.
 */
package com.rennovio.metasys.ui.component.eeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

/**
 * The EEO view reads the stand-in's event enrollment through the director
 * (EEOGetViewCmd, EventParamsPanel), refuses an empty time delay, and saves a changed delay and
 * high limit that read back.
 */
public class EEOViewTest
{
    private static final String EEO = "site:ADS1/Programming.EEO-1";
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    /** @return the text fields under the component, in layout order: delay first, then the parameters */
    private static List<JTextField> fields(Component c, List<JTextField> l)
    {
        // The walk is depth-first and stops at a text field without looking inside it, so each
        // field is listed once in the order the containers hold them.
        if (c instanceof JTextField)
        {
            l.add((JTextField) c);
        }
        else if (c instanceof Container)
        {
            for (Component child : ((Container) c).getComponents())
            {
                fields(child, l);
            }
        }
        return l;
    }

    @Test
    public void delayAndLimitAreSavedAndAnEmptyDelayRefused()
    {
        EEOView view = (EEOView) MetasysComponentFactory.instance().createEEOView(new ViewDefinition(EEO, 190, 44, null));
        view.prepareForShow();
        EEOViewModel model = view.getViewModel();
        assertEquals(5, model.getEventType());
        assertEquals(Integer.valueOf(30), model.getDelay());
        assertEquals(Integer.valueOf(85), model.getInputRefAttr());
        assertEquals(3, model.getParams().size());

        view.setEditMode(true);
        view.load();
        // load() runs after edit mode is on, and the fields are read only after it.
        assertTrue(view.getParamsPanel().getSelectedEventType() == EventParamsPanel.EventType.OUTOFRANGE);
        List<JTextField> f = fields(view.getParamsPanel(), new ArrayList<JTextField>());
        JTextField delay = f.get(0);
        assertEquals("30", delay.getText());
        // Index 2 is the high limit, shown as the float text 90.0.
        assertEquals("90.0", f.get(2).getText());
        delay.setText("");
        assertFalse(view.save());
        assertTrue(view.isInEditMode());

        delay.setText("45");
        f.get(2).setText("95");
        assertTrue(view.save());
        // The angle brackets make the check match only an element whose whole text is 45, so a
        // value such as 145 would not pass.
        assertTrue(site.server().getPropertyText(EEO, 113).contains(">45<"));
        // The 95 typed into the field is stored as 95.0.
        assertTrue(site.server().getPropertyText(EEO, 83).contains("95.0"));
        assertEquals(Integer.valueOf(45), view.getViewModel().getDelay());
    }
}
