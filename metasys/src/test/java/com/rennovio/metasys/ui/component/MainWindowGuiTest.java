/*
 * Works the main window through Swing the way a user does. The helpers find showing components by
 * type and localized text across all windows, set text and click on the event thread, and poll
 * with WizardGui.waitFor until the UI catches up. The server and one MetasysFrame are created once
 * for the class. Each test logs in through the login panel and ends with Log Off, so the next test
 * finds the login panel again. Menu items, buttons and fields are found by resource strings, so
 * changing those strings changes what the tests look for.
 */
package com.rennovio.metasys.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.domain.event.EventList;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.ComponentChangedEvent;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.HeaderFrame;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.event.OpenViewerEvent;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.EventRepositoryUserInterfaceWS;
import com.rennovio.metasys.ui.application.MetasysFrame;
import com.rennovio.metasys.ui.component.error.ErrorFrame;
import com.rennovio.metasys.ui.component.preferences.PreferencesDialog;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.site.SiteServer;

/**
 * The main window against the stand-in, as a user works it (needs a display: profile gui): the login
 * panel logs in, the header shows the site's alarm, Tools &gt; Preferences refuses a bad number and
 * saves a good one on the server, the status bar's error icon shows an error and opens the error window,
 * and Log Off, with an item shown, ends the session and shows the login panel again; the next login
 * reads the saved preferences back and opens items again, and the next Log Off logs out once.
 */
public class MainWindowGuiTest
{
    /**
     * Started once before both tests and stopped only after every window has been disposed.
     */
    private static SiteServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = SiteFixture.start(ServiceMode.ONLINE);
        // the display frame is shared with the tests run before in this JVM: it starts empty, as after a start
        SwingUtilities.invokeAndWait(() -> {
            for (DisplayPanel p : MetasysComponentDirector.getDisplayFrame().getDisplayPanels())
            {
                p.removeSingleItem(p.getCurrentViewer());
            }
            // Built on the event thread after the panels are emptied, so the login panel the tests
            // wait for belongs to a freshly built frame.
            new MetasysFrame();
        });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            // Refresh is stopped first, then every window in the JVM is disposed, including those
            // of earlier tests. Clearing JOptionPane's root frame keeps later option panes from
            // using a disposed frame.
            MetasysComponentDirector.getHeaderFrame().stopRefresh();
            for (Window w : Window.getWindows())
            {
                w.dispose();
            }
            JOptionPane.setRootFrame(null);
        });
        server.stop();
    }

    /**
     * Looks only at showing windows and showing components, in window order, and returns the first
     * match or null. With text null, any component of the type matches. With text given, a
     * component that is not an AbstractButton is cast to JLabel, so text can only be used with
     * button or label types.
     */
    static <T> T find(Class<T> type, String text)
    {
        for (Window w : Window.getWindows())
        {
            if (w.isShowing())
            {
                for (Component c : WizardGui.all(w, new ArrayList<Component>()))
                {
                    if (type.isInstance(c) && c.isShowing() && (text == null
                            || text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((JLabel) c).getText())))
                    {
                        return type.cast(c);
                    }
                }
            }
        }
        return null;
    }

    private static void login() throws Exception
    {
        // waitFor polls until the supplier returns something other than null and hands that value
        // back; here that means the login panel is showing.
        final JPasswordField password = WizardGui.waitFor(() -> find(JPasswordField.class, null));
        SwingUtilities.invokeAndWait(() -> {
            // The first showing text field found is taken as the user name. postActionEvent then
            // submits the form from the password field, as Enter would.
            find(JTextField.class, null).setText("admin");
            password.setText("admin");
            password.postActionEvent();
        });
        // The login counts as done once a header frame is showing.
        WizardGui.waitFor(() -> find(HeaderFrame.class, null));
    }

    @Test
    public void theHeaderShowsTheAlarmPreferencesAreSavedAndLogOffReturnsToTheLogin() throws Exception
    {
        login();
        AlarmPane pane = (AlarmPane) find(HeaderFrame.class, null).getAlarmComponent();
        // The header fills the pane only after the login, so the test polls until an alarm is
        // current.
        WizardGui.waitFor(() -> pane.getCurrentAlarmEvent());
        assertEquals("High alarm", pane.getCurrentAlarmEvent().getMessage());

        SwingUtilities.invokeLater(() -> menuItem(LangStringResources.getString("menuframe.tools.preferences")).doClick());
        PreferencesDialog dialog = WizardGui.waitFor(() -> PreferencesDialog.instance());
        JTextField interval = field(dialog, "preferences.audioSoundInterval");
        // An interval of 0 is refused: the bad-number label appears, its window is closed, and the
        // preferences dialog stays open.
        SwingUtilities.invokeAndWait(() -> interval.setText("0"));
        // The click is posted without waiting; the refusal label is then polled for.
        SwingUtilities.invokeLater(() -> find(AbstractButton.class, LangStringResources.getString("preferences.ok")).doClick());
        JLabel refused = WizardGui.waitFor(() -> find(JLabel.class, LangStringResources.getString("preferences.badNumber")));
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(refused).dispose());
        assertNotNull(PreferencesDialog.instance());

        SwingUtilities.invokeAndWait(() -> {
            // 12 is accepted through the dialog's default button, which closes the dialog, so its
            // instance becomes null.
            interval.setText("12");
            dialog.getRootPane().getDefaultButton().doClick();
        });
        assertNull(PreferencesDialog.instance());
        // as a new session starts: the client's own value, until the login reads the site's back
        SystemPreferenceManager.getInstance().setAudioSoundInterval(Integer.valueOf(30));

        ErrorStatusIconItem errorIcon = find(ErrorStatusIconItem.class, null);
        // The icon is compared by identity with the resource's error icon.
        assertFalse(errorIcon.getIcon() == IconResources.getIcon("status.error"));
        ErrorFrame.getInstance().addError("the trend study can't be read");
        WizardGui.waitFor(() -> errorIcon.getIcon() == IconResources.getIcon("status.error"));
        // A synthetic single click, with click count 1 at point (1,1), goes straight to the icon.
        // The error window is then recognized by its list filling up.
        SwingUtilities.invokeAndWait(() -> errorIcon.dispatchEvent(new MouseEvent(errorIcon, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 1, false)));
        WizardGui.waitFor(() -> find(JList.class, null) != null && find(JList.class, null).getModel().getSize() > 0);

        // an item with an Associated Graphic tab is shown as Log Off is pressed
        DisplayPanel panel = open("AV-1", 165);
        List<String> unableToLogout = new ArrayList<String>();
        // Records every message logged by LogoutMcrCmd's logger, so that the two Log Offs below
        // can be compared by how many lines each adds.
        AppenderSkeleton logoutErrors = new AppenderSkeleton()
        {
            protected void append(LoggingEvent event)
            {
                unableToLogout.add(String.valueOf(event.getMessage()));
            }

            public void close()
            {
            }

            public boolean requiresLayout()
            {
                return false;
            }
        };
        Logger.getLogger("com.rennovio.metasys.command.LogoutMcrCmd").addAppender(logoutErrors);
        SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, LangStringResources.getString("header.logout")).doClick());
        WizardGui.waitFor(() -> find(JPasswordField.class, null));
        // After Log Off the panel no longer shows the tabbed viewer opened above, and no header is
        // showing.
        assertFalse(panel.getCurrentViewer() instanceof TabbedItemViewer);
        assertNull(find(HeaderFrame.class, null));
        // the server knows the session no more: the event list is refused (the facade answers none)
        EventList after = null;
        try
        {
            after = EventRepositoryUserInterfaceWS.updateEventList("site:ADS1", new EventList());
        }
        catch (Exception e)
        {
            // refused as a fault
        }
        assertNull(after);
        login();
        assertFalse(find(HeaderFrame.class, null) == null);
        // Before the login the local value was set to 30, so reading 12 here proves the login read
        // the saved value back from the site.
        assertEquals(Integer.valueOf(12), SystemPreferenceManager.getInstance().getAudioSoundInterval());
        assertEquals("site:ADS1/Programming.BV-1", open("BV-1", 168).getCurrentViewer().getReference());

        // a Log Off after a login that followed one logs out once, as the first did (the windows of the
        // tests run before in this JVM also take the header's Log Off: as many lines each time)
        int atFirstLogOff = unableToLogout.size();
        SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, LangStringResources.getString("header.logout")).doClick());
        WizardGui.waitFor(() -> find(JPasswordField.class, null));
        // The first Log Off left n lines and the second must add exactly n more, for a total of
        // 2n. Extra lines would mean the logout ran more than once.
        assertEquals(unableToLogout.toString(), 2 * atFirstLogOff, unableToLogout.size());
        // Removed so that later tests in the same JVM are not recorded into this list.
        Logger.getLogger("com.rennovio.metasys.command.LogoutMcrCmd").removeAppender(logoutErrors);
    }

    @Test
    public void thePreferencesClosedWithTheCloseBoxOpenAgainWithThePreferencesInForce() throws Exception
    {
        login();
        SwingUtilities.invokeAndWait(() -> menuItem(LangStringResources.getString("menuframe.tools.preferences")).doClick());
        PreferencesDialog dialog = PreferencesDialog.instance();
        SwingUtilities.invokeAndWait(() -> {
            // 99 is typed and the dialog is then closed with its close box, so the value is not
            // applied.
            field(dialog, "preferences.audioSoundInterval").setText("99");
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        });
        SwingUtilities.invokeAndWait(() -> menuItem(LangStringResources.getString("menuframe.tools.preferences")).doClick());
        PreferencesDialog again = PreferencesDialog.instance();
        // The reopened dialog must show the value in force, not 99, and it must be a new dialog
        // instance rather than the closed one.
        assertEquals(String.valueOf(SystemPreferenceManager.getInstance().getAudioSoundInterval()),
                field(again, "preferences.audioSoundInterval").getText());
        assertFalse(again == dialog);
        SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, LangStringResources.getString("preferences.cancel")).doClick());
        assertNull(PreferencesDialog.instance());
        // Logging off leaves the login panel showing for whichever test runs next.
        SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, LangStringResources.getString("header.logout")).doClick());
        WizardGui.waitFor(() -> find(JPasswordField.class, null));
    }

    /** Opens the item's viewer as a double click in the tree does; @return the panel that shows it */
    private static DisplayPanel open(String name, int classId) throws Exception
    {
        // The reference is built as "site:ADS1/Programming." plus the name. The callers pass class
        // ids 165 for AV-1 and 168 for BV-1.
        DefaultNavNodeModel node = new DefaultNavNodeModel("site:ADS1/Programming." + name);
        node.setLabel(name);
        node.setClassId(Integer.valueOf(classId));
        // The open-viewer event goes straight to the factory's listener, without a real tree
        // double click.
        MetasysComponentFactory.instance().getComponentChangedListener().componentChanged(new ComponentChangedEvent(new OpenViewerEvent(ObjectInstanceWrapper.newNavNode(node))));
        // The viewer is expected in the current layout's default panel, and that panel must now
        // show a tabbed viewer.
        DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
        assertTrue(panel.getCurrentViewer() instanceof TabbedItemViewer);
        return panel;
    }

    private static JMenuItem menuItem(String text)
    {
        JMenuBar bar = MetasysProperties.metasysFrame.getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++)
        {
            // Searches only the direct items of each top-level menu, not submenus. A slot that is
            // not a JMenu gives null and is skipped.
            for (Component c : bar.getMenu(m) == null ? new Component[0] : bar.getMenu(m).getMenuComponents())
            {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                {
                    return (JMenuItem) c;
                }
            }
        }
        // Failing here names the missing item, instead of a NullPointerException in the caller.
        throw new AssertionError("no menu item " + text);
    }

    private static JTextField field(JDialog dialog, String labelKey)
    {
        // WizardGui.all flattens the dialog's components in container order. The field returned is
        // the first text field after the label whose text matches the localized key, so the label
        // must come before its field.
        List<Component> l = WizardGui.all(dialog, new ArrayList<Component>());
        for (int i = 0; i < l.size(); i++)
        {
            if (l.get(i) instanceof JLabel && LangStringResources.getString(labelKey).equals(((JLabel) l.get(i)).getText()))
            {
                for (int j = i + 1; j < l.size(); j++)
                {
                    if (l.get(j) instanceof JTextField)
                    {
                        return (JTextField) l.get(j);
                    }
                }
            }
        }
        throw new AssertionError("no field " + labelKey);
    }
}
