package com.rennovio.metasys.ui.component.customobjectcategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

/**
 * The object categories view of the site (view 87) as the item viewer makes it, read through the
 * director's CustomObjectCategoryGetViewCmd: the standard categories show; a name given to one is
 * saved and reads back; a name another category shows is refused.
 */
public class CustomObjectCategoryViewTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    private static int row(CustomObjectCategoryTableModel m, String standard)
    {
        for (int r = 0; r < m.getRowCount(); r++)
        {
            if (standard.equals(m.getValueAt(r, CustomObjectCategoryTableModel.STANDARD_COLUMN)))
            {
                return r;
            }
        }
        return -1;
    }

    @Test
    public void aCategoryNameIsSavedAndATakenNameRefused()
    {
        CustomObjectCategoryView view = (CustomObjectCategoryView) MetasysComponentFactory.instance().createObjectCategoryView(
                new ViewDefinition("site:ADS1", 185, 87, null));
        view.prepareForShow();
        int hvac = row(view.getModel(), "HVAC");
        assertTrue(hvac >= 0);

        view.setEditMode(true);
        assertTrue(view.getModel().setCustomName(hvac, "Air handling"));
        view.save();
        assertFalse(view.isInEditMode());
        hvac = row(view.getModel(), "HVAC");
        assertEquals("Air handling", view.getModel().getValueAt(hvac, CustomObjectCategoryTableModel.CUSTOM_COLUMN));

        view.setEditMode(true);
        assertFalse("a name another category shows", view.getModel().setCustomName(row(view.getModel(), "Fire"), "air HANDLING"));
    }
}
