package com.rennovio.metasys.ui.wizard.extensionWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Action > Show extensions with AV-1 selected in the navigation tree (the navigation frame is then the
 * active container) lists its trend extension; Delete removes it at the server (needs a display:
 * profile gui).
 */
public class ExtensionWizardGuiTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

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
        SwingUtilities.invokeAndWait(() -> { });
        director.loadNavigationViews();
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        TreePath path = WizardGui.pathOf(tree, "ADS1", "Programming", "AV-1");
        tree.setSelectionPath(path);

        Thread t = new Thread(() -> director.menuItemSelected(MetasysMenuItemSpecification.ACTION_SHOW_EXTENSIONS));
        t.start();
        JDialog dialog = null;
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
        final int[] count = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            count[0] = rows.getRowCount();
            rows.setRowSelectionInterval(0, 0);
            delete.doClick();
            count[1] = rows.getRowCount();
            finish.doClick();
        });
        t.join(10000);
        assertFalse(t.isAlive());
        assertEquals(1, count[0]);
        assertEquals(0, count[1]);
    }
}
