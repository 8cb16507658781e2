package com.rennovio.metasys.ui.wizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.ui.JCIColors;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.tree.ServerNavNodeSource;

import stubs.site.SiteServer;

/**
 * Finds and drives the components of the views and dialogs under test (first for the device wizards'
 * GUI tests: the client logged in to the stand-in site in configuration mode, with the colours and
 * navigation source the main window sets).
 */
public final class WizardGui
{
    private WizardGui()
    {
    }

    /** @return the director of a client logged in as admin to the server */
    public static MetasysComponentDirector login(SiteServer server) throws Exception
    {
        SiteFixture.point(server, ServiceMode.CONFIG);
        LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
        FrameworkProperties.userName = "admin";
        MetasysComponentDirector director = SiteFixture.director();
        NavTreeView.setDefaultNavNodeSource(new ServerNavNodeSource());
        JCIColors.update();
        return director;
    }

    /** @return a class rule: the stand-in site that the client is logged in to as by {@link #login} */
    public static SiteFixture site()
    {
        return new SiteFixture(ServiceMode.CONFIG, true)
        {
            @Override
            protected MetasysComponentDirector connect(SiteServer started) throws Exception
            {
                return WizardGui.login(started);
            }
        };
    }

    public static List<Component> all(Container c, List<Component> out)
    {
        out.add(c);
        for (Component k : c.getComponents())
        {
            if (k instanceof Container)
            {
                all((Container) k, out);
            }
        }
        return out;
    }

    /** @return the first component of that type (and that name, unless null) in the container */
    public static <T> T find(Container c, Class<T> type, String name)
    {
        for (Component k : all(c, new ArrayList<Component>()))
        {
            if (k != c && type.isInstance(k) && (name == null || name.equals(k.getName())))
            {
                return type.cast(k);
            }
        }
        return null;
    }

    /** @return the path of the navigation tree's item under these names, expanding the tree down to it */
    public static TreePath pathOf(NavTreeView tree, String... names)
    {
        TreePath path = new TreePath(tree.getModel().getRoot());
        for (String name : names)
        {
            tree.handleTreeExpansion(path);
            NavNode parent = (NavNode) path.getLastPathComponent();
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                if (name.equals(((NavNode) parent.getChildAt(i)).getName()))
                {
                    path = path.pathByAddingChild(parent.getChildAt(i));
                }
            }
        }
        return path;
    }

    /** @return a started thread that closes the next dialog that shows (e.g. a refusal's message box); join it */
    public static Thread disposeNextDialog()
    {
        Thread closer = new Thread(() -> {
            for (int i = 0; i < 100; i++)
            {
                for (Window w : Window.getWindows())
                {
                    if (w instanceof JDialog && w.isShowing())
                    {
                        ((JDialog) w).dispose();
                        return;
                    }
                }
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        });
        closer.start();
        return closer;
    }

    /** @return what the supplier gives once it is neither null nor false, waiting up to 20 s for it */
    public static <T> T waitFor(Supplier<T> s) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            T t = s.get();
            if (t != null && !Boolean.FALSE.equals(t))
            {
                return t;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }

    /** @return the showing dialog other than the given one (null: any), waiting for it */
    public static Dialog dialog(Dialog not) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (w.isShowing() && w instanceof Dialog && w != not)
                {
                    return (Dialog) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Starts a wizard off the event thread's queue and @return its dialog */
    public static Dialog start(Runnable wizard) throws InterruptedException
    {
        SwingUtilities.invokeLater(wizard);
        Dialog d = dialog(null);
        assertNotNull(d);
        return d;
    }

    public static void waitClosed(Dialog d) throws Exception
    {
        for (int i = 0; i < 100 && d.isShowing(); i++)
        {
            Thread.sleep(100);
        }
        assertFalse(d.getTitle() + " still open", d.isShowing());
        // what the event that closed it does next (e.g. the request a Yes sends) runs before the caller checks
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    }

    /** @return the showing button with that text */
    public static AbstractButton button(Dialog d, String text)
    {
        for (Component c : all(d, new ArrayList<Component>()))
        {
            if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText()))
            {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("no button " + text + " in " + d.getTitle());
    }

    /** Clicks a button once it is enabled (a page enables it after its check, e.g. a test login) */
    public static void clickWhenEnabled(Dialog d, String text) throws Exception
    {
        for (int i = 0; i < 50 && !button(d, text).isEnabled(); i++)
        {
            Thread.sleep(100);
        }
        click(d, text);
    }

    public static void click(Dialog d, String text) throws Exception
    {
        final AbstractButton b = button(d, text);
        assertTrue(text + " is disabled", b.isEnabled());
        SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
        // the click, then what it queued in turn (e.g. the page it turns to)
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    }

    /** Checks the first row of each showing table of the dialog (e.g. the device a wizard page lists) */
    public static void checkFirstRows(Dialog d) throws Exception
    {
        for (Component c : all(d, new ArrayList<Component>()))
        {
            if (c instanceof JTable && c.isShowing() && ((JTable) c).getRowCount() > 0)
            {
                final JTable t = (JTable) c;
                SwingUtilities.invokeAndWait(new Runnable() { public void run() { t.setValueAt(Boolean.TRUE, 0, 0); } });
            }
        }
    }

    /** Types into the n-th showing text field (replacing its text) as a user does: the key release follows. */
    public static void type(Dialog d, int n, final String text) throws Exception
    {
        int k = 0;
        for (Component c : all(d, new ArrayList<Component>()))
        {
            if (c instanceof JTextComponent && ((JTextComponent) c).isEditable() && c.isShowing() && k++ == n)
            {
                final JTextComponent f = (JTextComponent) c;
                SwingUtilities.invokeAndWait(new Runnable() { public void run()
                {
                    f.setText(text);
                    f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
                } });
                return;
            }
        }
        throw new AssertionError("no text field " + n + " in " + d.getTitle());
    }

    /** Selects the items of these references in the dialog's tree, expanding the tree down to them. */
    public static void selectInTree(Dialog d, final String... references) throws Exception
    {
        for (Component c : all(d, new ArrayList<Component>()))
        {
            if (c instanceof JTree && c.isShowing())
            {
                final JTree t = (JTree) c;
                SwingUtilities.invokeAndWait(new Runnable() { public void run()
                {
                    for (int i = 0; i < t.getRowCount(); i++)
                    {
                        t.expandRow(i);
                    }
                    List<TreePath> paths = new ArrayList<TreePath>();
                    for (int i = 0; i < t.getRowCount(); i++)
                    {
                        Object o = ((DefaultMutableTreeNode) t.getPathForRow(i).getLastPathComponent()).getUserObject();
                        for (String r : references)
                        {
                            if (o instanceof DefaultNavNodeModel && r.equals(((DefaultNavNodeModel) o).getReference()))
                            {
                                paths.add(t.getPathForRow(i));
                            }
                        }
                    }
                    t.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
                } });
                return;
            }
        }
        throw new AssertionError("no tree in " + d.getTitle());
    }
}
