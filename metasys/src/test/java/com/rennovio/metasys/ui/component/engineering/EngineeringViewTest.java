/*
 * Builds engineering views through the component factory and reads them as a user would. view()
 * makes and prepares a view for a reference. The test walks the view's tree model and expands a
 * controller's path so its points appear, and status() pulls the message the view shows. The
 * SiteFixture class rule is set up once for the whole class, in online mode.
 */
package com.rennovio.metasys.ui.component.engineering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

/**
 * The engineering view of the field bus integration against the stand-in, as its tab shows it: the
 * controllers the bus sees, then a controller's points when it expands
 * (EngNavTreeViewExpandNodeCmd); the view of an item that is no integration shows the refusal.
 */
public class EngineeringViewTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    private static EngineeringTreeView view(String reference)
    {
        ViewDefinition def = new ViewDefinition(reference, 0, 37, null);
        EngineeringTreeView v = (EngineeringTreeView) MetasysComponentFactory.instance().createEngineeringView(def);
        // The tree is read only after prepareForShow, and view() always makes this call before
        // handing a view out.
        v.prepareForShow();
        return v;
    }

    private static String status(EngineeringTreeView v)
    {
        // Only the view's direct children are searched; the first JLabel found gives the text, and
        // with no label the result is null.
        for (Component c : v.getComponents())
        {
            if (c instanceof JLabel)
            {
                return ((JLabel) c).getText();
            }
        }
        return null;
    }

    @Test
    public void theBusControllersAndAControllersPointsAreRead()
    {
        EngineeringTreeView bus = view("site:ADS1/Field Bus");
        TreeModel m = bus.getTree().getModel();
        Object root = m.getRoot();
        assertEquals(2, m.getChildCount(root));
        DefaultMutableTreeNode fc1 = (DefaultMutableTreeNode) m.getChild(root, 0);
        assertEquals("FC-1", fc1.toString());

        // Expanding the path from the root to FC-1 makes the node's points load, so the child
        // counts are read only after this call.
        bus.getTree().expandPath(new TreePath(new Object[] { root, fc1 }));
        assertTrue(m.getChildCount(fc1) >= 2);
        assertTrue(m.isLeaf(m.getChild(fc1, 0)));

        EngineeringTreeView notBus = view("site:ADS1/Programming.AV-1");
        assertEquals(0, notBus.getTree().getModel().getChildCount(notBus.getTree().getModel().getRoot()));
        // The status text doubles as the failure message, so a miss shows what the view said.
        assertTrue(status(notBus), status(notBus).contains("10"));
    }
}
