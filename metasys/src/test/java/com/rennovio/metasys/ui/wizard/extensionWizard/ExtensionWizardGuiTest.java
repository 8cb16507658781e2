/*
 * Both tests open the extension wizard by calling the director's ACTION_SHOW_EXTENSIONS handler on
 * a thread of its own. That thread is joined only after the dialog is finished or disposed, so the
 * call is expected to return only then. The first test builds and initializes its own director and
 * selects AV-1 in the navigation tree. It polls the open windows for the wizard's dialog, then
 * counts the table rows, deletes the first one, counts again and clicks Finish, all in one
 * event-thread task. The second test uses the fixture's director and opens AV-1 in a display
 * panel, then presses that panel's title bar. It checks that the wizard shows a label holding
 * AV-1's full reference.
 */
package com.rennovio.metasys.ui.wizard.extensionWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.TitleMenuBar;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Action > Show extensions with AV-1 selected in the navigation tree (the navigation frame is then the
 * active container) lists its trend extension; Delete removes it at the server. With AV-1 open in a
 * display panel whose title bar was clicked last, it opens for AV-1 too (needs a display: profile gui).
 */
public class ExtensionWizardGuiTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    /**
     * Depth-first search that returns the first component of the given type. When text is not null
     * the match is cast to JButton to compare its text, so any other type must be asked for with a
     * null text.
     */
    private static <T> T find(Container c, Class<T> type, String text)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText())))
            {
                return type.cast(child);
            }
            if (child instanceof Container)
            {
                T t = find((Container) child, type, text);
                if (t != null)
                {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void theItemsExtensionIsListedAndDeleted() throws Exception
    {
        final MetasysComponentDirector director = new MetasysComponentDirector();
        director.initializeMap();
        director.createComponents(new javax.swing.JRootPane());
        // An empty task queued with invokeAndWait returns only after every event queued before it
        // has run. Anything createComponents posted to the event thread is therefore done before
        // the navigation views load.
        SwingUtilities.invokeAndWait(() -> { });
        director.loadNavigationViews();
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        TreePath path = WizardGui.pathOf(tree, "ADS1", "Programming", "AV-1");
        tree.setSelectionPath(path);

        // Runs the menu action off the test thread. The test thread stays free to find the dialog
        // and click in it while the call is still running.
        Thread t = new Thread(() -> director.menuItemSelected(MetasysMenuItemSpecification.ACTION_SHOW_EXTENSIONS));
        t.start();
        JDialog dialog = null;
        // Polls every 100 ms for up to 100 rounds, about ten seconds in all. The loop ends on the
        // first round that finds a showing JDialog containing an ExtensionWizard.
        for (int i = 0; i < 100 && dialog == null; i++)
        {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && find((Container) w, ExtensionWizard.class, null) != null)
                {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull("the extension wizard", dialog);
        final JTable rows = find(dialog, JTable.class, null);
        final JButton delete = find(dialog, JButton.class, LangStringResources.getString("ExtensionWizard.delete"));
        final JButton finish = find(dialog, JButton.class, LangStringResources.getString("Wizard.Finish"));
        // The lambda cannot assign locals, so the counts go into an array. Slot 0 holds the row
        // count before the delete and slot 1 the count after it.
        final int[] count = new int[2];
        // One event-thread task reads the counts in order around the clicks. doClick runs the
        // button's listeners before it returns.
        SwingUtilities.invokeAndWait(() -> {
            count[0] = rows.getRowCount();
            rows.setRowSelectionInterval(0, 0);
            delete.doClick();
            count[1] = rows.getRowCount();
            finish.doClick();
        });
        // Waits at most ten seconds. A thread still alive would mean the menu call never returned
        // after Finish.
        t.join(10000);
        assertFalse(t.isAlive());
        assertEquals(1, count[0]);
        assertEquals(0, count[1]);
    }

    @Test
    public void theItemOfTheActivatedDisplayPanelIsShown() throws Exception
    {
        final MetasysComponentDirector director = SiteFixture.director();
        director.createComponents(new javax.swing.JRootPane());
        director.loadNavigationViews();
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        final NavNode av = (NavNode) WizardGui.pathOf(tree, "ADS1", "Programming", "AV-1").getLastPathComponent();
        SwingUtilities.invokeAndWait(() -> {
            director.openViewer(av);
            // a click on the panel's title bar
            for (Component c : WizardGui.all(MetasysComponentDirector.getDisplayFrame(), new ArrayList<Component>()))
            {
                if (c instanceof JLabel && "AV-1".equals(((JLabel) c).getText())
                        && SwingUtilities.getAncestorOfClass(TitleMenuBar.class, c) != null)
                {
                    // The press goes to the label's parent inside the TitleMenuBar, at point (2,
                    // 2) with one click and no modifiers. This activates the display panel the way
                    // a click on its title would.
                    c.getParent().dispatchEvent(new MouseEvent(c.getParent(), MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
                }
            }
        });

        Thread t = new Thread(() -> director.menuItemSelected(MetasysMenuItemSpecification.ACTION_SHOW_EXTENSIONS));
        t.start();
        final Dialog dialog = WizardGui.dialog(null);
        assertNotNull("the extension wizard", dialog);
        final boolean[] named = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : WizardGui.all(dialog, new ArrayList<Component>()))
            {
                // The |= keeps the flag true once any label shows the full reference of AV-1.
                named[0] |= c instanceof JLabel && "site:ADS1/Programming.AV-1".equals(((JLabel) c).getText());
            }
            // Disposing the wizard lets the menu call return, so the join below ends.
            dialog.dispose();
        });
        t.join(10000);
        assertTrue(named[0]);
    }
}
