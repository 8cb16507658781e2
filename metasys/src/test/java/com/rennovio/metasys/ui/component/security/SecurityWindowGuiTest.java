/*
 * Drives the security window's Swing dialogs against a running site and checks each outcome in the
 * client's singletons and through the remote commands. Windows are built on the event thread with
 * invokeAndWait. Any step that opens a modal dialog is posted with invokeLater instead, because
 * showing a modal dialog blocks the event-thread call that showed it until the dialog closes; the
 * test thread then finds the dialog, reads or fills it and clicks its buttons. The tests share
 * static state: the logged-in user in MetasysProperties, the SystemPreferenceManager and
 * SecurityDataModel singletons, and the site held by the class rule. The tests that change a
 * setting or the logged-in user put it back in finally.
 */
package com.rennovio.metasys.ui.component.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.domain.activedirectory.ADConfig;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryRemoteCommands;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryStatus;
import com.rennovio.metasys.command.radius.RadiusStatus;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * The security window's dialogs against the stand-in (needs a display: profile gui): Active Directory
 * Configuration, ticked and saved, turns directory logins on at the site, and the next login's reading of
 * the site's preferences leaves them on; a user added with Insert &gt; Active Directory User (named
 * user@domain) and saved in its properties stands in the tree once; a role given a local and a
 * directory user while directory logins are on is saved and, reopened, lists both; Delete and
 * Action &gt; Rename of the system agent are refused and it still logs in, while a user of the site is
 * deleted; a user inserted with Insert &gt; RADIUS User and saved stands under the RADIUS users, and
 * renamed to the system agent is refused with no password changed; a
 * name refused on OK, then Cancel, leaves the user as it was saved; a user turned UI Lite whose
 * permissions the site refuses to save is told so; in RADIUS Configuration a server
 * port above 65535 turns Save off until the port is back in range.
 */
public class SecurityWindowGuiTest
{
    /**
     * Built once for the whole class, so every test works against the same site.
     */
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    @Test
    public void activeDirectorySavedInItsDialogIsOnAtTheSite() throws Exception
    {
        try
        {
            // The dialog is built and driven on the event thread; it is not modal here, so
            // invokeAndWait returns once Save has run.
            SwingUtilities.invokeAndWait(() -> {
                ActiveDirectoryConfigDlg dialog = new ActiveDirectoryConfigDlg(null, false);
                WizardGui.find(dialog, JCheckBox.class, null).setSelected(true);
                button(dialog, "common.save").doClick();
            });
            // Both sides are checked: the client's cached preference and the status the site
            // itself reports.
            assertTrue(SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled());
            assertTrue(ActiveDirectoryRemoteCommands.getActiveDirectoryFeatureStatus().isAdAuthEnabled());
        }
        finally
        {
            // Runs even when an assertion fails, so later tests start with directory logins off.
            activeDirectory(false);
        }
    }

    @Test
    public void aRadiusPortOutOfRangeKeepsSaveOffUntilItIsInRange() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            RadiusConfigDlg dialog;
            try
            {
                // The constructor throws a checked exception, which a Runnable cannot pass on;
                // wrapping it in AssertionError lets invokeAndWait rethrow it, wrapped in
                // InvocationTargetException, and fail the test.
                dialog = new RadiusConfigDlg(null);
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
            JFormattedTextField port = WizardGui.find(dialog, JFormattedTextField.class, null);
            // 70000 is above the largest port, 65535, so Save must be off; 1813 is in range and
            // must turn it back on.
            port.setValue(Long.valueOf(70000));
            assertFalse(button(dialog, "common.save").isEnabled());
            port.setValue(Long.valueOf(1813));
            assertTrue(button(dialog, "common.save").isEnabled());
            dialog.dispose();
        });
    }

    @Test
    public void activeDirectoryOnStaysOnWhenTheNextLoginReadsTheSitePreferences() throws Exception
    {
        // Turned on at the site and in the client, so the reload below has to keep the value
        // rather than produce it.
        activeDirectory(true);
        try
        {
            // as each login does
            SystemPreferenceManager.getInstance().loadLocalSystemPreferences();
            assertTrue(SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled());
        }
        finally
        {
            activeDirectory(false);
        }
    }

    @Test
    public void aDirectoryUserInsertedAndSavedStandsInTheTreeOnce() throws Exception
    {
        activeDirectory(true);
        // the logged-in user, as the login stores it
        MetasysProperties.setUser(SecurityAdminServiceWS.getUserDetail("", "0,1,2"));
        // A one-element array lets the lambda run on the event thread store the frame where the
        // finally block can reach it.
        SecurityUIFrame[] frame = new SecurityUIFrame[1];
        try
        {
            SwingUtilities.invokeAndWait(() -> frame[0] = new SecurityUIFrame(null));
            // Posted with invokeLater because the name dialog is modal; the test thread waits
            // until it is showing.
            SwingUtilities.invokeLater(SecurityComponentsDirector::createNewActiveDirectoryUser);
            ADUserNameDialog name = WizardGui.waitFor(() -> showing(ADUserNameDialog.class));
            SwingUtilities.invokeAndWait(() -> {
                WizardGui.find(name, JTextField.class, null).setText("jsmith@SITE");
                button(name, "common.ok").doClick();
            });
            SwingUtilities.invokeLater(SecurityComponentsDirector::showPropertiesDialog);
            PropertiesPanel properties = WizardGui.waitFor(() -> showing(PropertiesPanel.class));
            // The click is posted too, since closing the properties panel runs on the event
            // thread; the next line waits until the panel is hidden before the tree is read.
            SwingUtilities.invokeLater(() -> button(properties, "common.ok").doClick());
            WizardGui.waitFor(() -> !properties.isShowing());
            int rows = 0;
            // Counts every leaf whose text is the new name; exactly one means the insert and the
            // properties save did not add the user twice.
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) SecurityComponentsDirector.userRolePanel.getTree().getModel().getRoot();
            for (DefaultMutableTreeNode n = root.getFirstLeaf(); n != null; n = n.getNextLeaf())
            {
                rows += "jsmith@SITE".equals(n.toString()) ? 1 : 0;
            }
            assertEquals(1, rows);
        }
        finally
        {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
            MetasysProperties.setUser(null);
            activeDirectory(false);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRoleWithALocalAndADirectoryMemberIsSavedWithActiveDirectoryOnAndReopened() throws Exception
    {
        activeDirectory(true);
        MetasysProperties.setUser(SecurityAdminServiceWS.getUserDetail("", "0,1,2"));
        try
        {
            site.server().addUser("kim", "Red#Sea77");
            SecurityUIFrame.populateSecurityEntities();
            SecurityDataModel model = SecurityDataModel.instance();
            // inserted and saved as Insert > Active Directory User does
            SecurityUserModel jsmith = SecurityDataModel.getNewActiveDirectoryUserInstance();
            // The Java literal yields the name SITE\jsmith, with a single backslash.
            jsmith.setName("SITE\\jsmith");
            model.addNewActiveDirectoryUser(jsmith);
            assertTrue(model.setCurrentUser(jsmith));
            // The clone taken after the user was made current is what saveCurrentObjectProperties
            // receives alongside the model's current user.
            model.saveCurrentObjectProperties((SecurityUserModel) jsmith.clone());

            SecurityGroupModel admins = SecurityAdminJobsTest.role("ADMINISTRATOR");
            assertTrue(model.setCurrentGroup(admins));
            // Copied before the tab changes the members, and passed to the save below.
            SecurityGroupModel saved = (SecurityGroupModel) admins.clone();
            RoleUsersPanel tab = new RoleUsersPanel(changed -> { });
            // The tab's first component is the dual list; model1 holds the users that can be added
            // and the selected entries are moved into model2.
            DualListManager<Object> lists = (DualListManager<Object>) tab.getComponent(0);
            // Each entry named kim or SITE\jsmith is added to the selection, so a single move
            // takes both.
            for (int i = lists.model1.size() - 1; i >= 0; i--)
            {
                if ("kim".equals(lists.model1.get(i).toString()) || "SITE\\jsmith".equals(lists.model1.get(i).toString()))
                {
                    lists.getList1().addSelectionInterval(i, i);
                }
            }
            lists.move(lists.getList1(), lists.model1, lists.model2, true);
            tab.setModelToUI(admins);
            model.saveCurrentObjectProperties(saved);

            // Expected contents of the second column, in the order getColumn2Contents gives: the
            // new local and directory users beside the ones already in the role.
            String assigned = "[admin, kim, MetasysSysAgent, SITE\\jsmith]";
            // A new tab reads the role from the model, so this shows what the save left in the
            // client.
            assertEquals("reopened", assigned, ((DualListManager<?>) new RoleUsersPanel(changed -> { }).getComponent(0)).getColumn2Contents().toString());
            // Reloading from the site and picking the role again shows what the site itself
            // stored.
            SecurityUIFrame.populateSecurityEntities();
            assertTrue(model.setCurrentGroup(SecurityAdminJobsTest.role("ADMINISTRATOR")));
            assertEquals("read again", assigned, ((DualListManager<?>) new RoleUsersPanel(changed -> { }).getComponent(0)).getColumn2Contents().toString());
        }
        finally
        {
            MetasysProperties.setUser(null);
            activeDirectory(false);
        }
    }

    @Test
    public void theSystemAgentIsNeitherDeletedNorRenamedAndAnotherUserIsDeleted() throws Exception
    {
        site.server().addUser("lee", "Red#Sea79");
        MetasysProperties.setUser(SecurityAdminServiceWS.getUserDetail("", "0,1,2"));
        SecurityUIFrame[] frame = new SecurityUIFrame[1];
        try
        {
            SwingUtilities.invokeAndWait(() -> frame[0] = new SecurityUIFrame(null));
            select("MetasysSysAgent");
            // answer clicks OK on the box and returns its text, so the refusal is checked by its
            // message.
            assertEquals("Cannot delete", answer(SecurityComponentsDirector::deleteSelectedItem, "OK"));
            assertEquals("Cannot rename", answer(SecurityComponentsDirector::renameSelectedItem, "OK"));
            // These logins come after the refusals, so they run against the accounts as the
            // refusals left them.
            LoginServiceRemoteCommands.plainTextLogin("MetasysSysAgent", "SysAgent#1");
            LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
            select("lee");
            // Yes confirms the delete prompt for the ordinary user.
            answer(SecurityComponentsDirector::deleteSelectedItem, "Yes");
            // A substring check over the whole list: it would also fail if any other user's name
            // contained lee.
            assertFalse(SecurityAdminServiceWS.getAllUsers().toString().contains("lee"));
        }
        finally
        {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
            MetasysProperties.setUser(null);
        }
    }

    @Test
    public void aRadiusUserInsertedAndSavedStandsUnderTheRadiusUsersAndIsRenamedOnceReadAgain() throws Exception
    {
        RadiusStatus status = new RadiusStatus();
        status.setRadiusAuthEnabled(true);
        // RADIUS is turned on in the client before the frame is built; finally puts back a fresh
        // RadiusStatus.
        SystemPreferenceManager.getInstance().setRadiusStatus(status);
        MetasysProperties.setUser(SecurityAdminServiceWS.getUserDetail("", "0,1,2"));
        SecurityUIFrame[] frame = new SecurityUIFrame[1];
        try
        {
            SwingUtilities.invokeAndWait(() -> frame[0] = new SecurityUIFrame(null));
            SwingUtilities.invokeLater(SecurityComponentsDirector::createNewRadiusUser);
            PropertiesPanel properties = WizardGui.waitFor(() -> showing(PropertiesPanel.class));
            // Field 0 takes the name and field 1 the description, in the order WizardGui.type
            // counts text fields.
            WizardGui.type(properties, 0, "rad2");
            WizardGui.type(properties, 1, "Remote desk");
            WizardGui.click(properties, LangStringResources.getString("common.ok"));
            WizardGui.waitClosed(properties);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) SecurityComponentsDirector.userRolePanel.getTree().getModel().getRoot();
            // The RADIUS users are read from the root's last child, and the new user must be the
            // first one beneath it.
            DefaultMutableTreeNode radiusUsers = (DefaultMutableTreeNode) root.getLastChild();
            assertEquals("RADIUS users", radiusUsers.toString());
            assertEquals("rad2", radiusUsers.getFirstChild().toString());
            // read again from the site (Tools > Refresh): its description and roles, and a rename is saved
            SwingUtilities.invokeAndWait(SecurityUIFrame::populateSecurityEntities);
            select("rad2");
            assertEquals("Remote desk", SecurityDataModel.instance().getCurrentUser().getUserProperties().getDescription());
            SwingUtilities.invokeLater(() -> {
                SecurityDataModel.instance().getCurrentUser().setName("rad3");
                // The old name is passed so the save can find the record; the new one is already
                // set on the current user.
                SecurityFrameActions.saveRename("rad2");
            });
            // An empty invokeAndWait returns only after the event thread has run the rename posted
            // just before it.
            SwingUtilities.invokeAndWait(() -> { });
            // get(0) assumes rad3 is the only RADIUS user at the site.
            assertEquals("rad3", SecurityAdminServiceWS.getRadiusUsers().get(0).getName());
            // renamed to the system agent: refused, and neither the administrator's nor the agent's password changes
            FrameworkProperties.password = "admin";
            // Posted through answer because the refusal is shown in a modal box that OK closes.
            answer(() -> {
                SecurityDataModel.instance().getCurrentUser().setName("MetasysSysAgent");
                SecurityFrameActions.saveRename("rad3");
            }, "OK");
            LoginServiceRemoteCommands.plainTextLogin("MetasysSysAgent", "SysAgent#1");
            LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
            // The RADIUS user still carries rad3, so the refusal saved no name.
            assertEquals("rad3", SecurityAdminServiceWS.getRadiusUsers().get(0).getName());
        }
        finally
        {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
            MetasysProperties.setUser(null);
            SystemPreferenceManager.getInstance().setRadiusStatus(new RadiusStatus());
            FrameworkProperties.password = null;
        }
    }

    @Test
    public void aUserNameRefusedThenCancelledLeavesTheUserAsSaved() throws Exception
    {
        site.server().addUser("ron", "Red#Sea78");
        MetasysProperties.setUser(SecurityAdminServiceWS.getUserDetail("", "0,1,2"));
        SecurityUIFrame[] frame = new SecurityUIFrame[1];
        try
        {
            SwingUtilities.invokeAndWait(() -> frame[0] = new SecurityUIFrame(null));
            select("ron");
            SwingUtilities.invokeLater(SecurityComponentsDirector::showPropertiesDialog);
            PropertiesPanel properties = WizardGui.waitFor(() -> showing(PropertiesPanel.class));
            // The system agent's name is taken, so OK must be refused with a message box.
            WizardGui.type(properties, 0, "MetasysSysAgent");
            // The click is posted because the box it opens is modal and would hold an
            // invokeAndWait until closed.
            SwingUtilities.invokeLater(() -> button(properties, "common.ok").doClick());
            Dialog box = WizardGui.dialog(properties);
            // String.valueOf is used because a JOptionPane message is an Object and need not be a
            // String.
            assertTrue(String.valueOf(WizardGui.find(box, JOptionPane.class, null).getMessage()).startsWith("Another user has this name"));
            WizardGui.click(box, "OK");
            WizardGui.waitClosed(box);
            // Cancel after the refusal must throw away the typed name.
            WizardGui.click(properties, LangStringResources.getString("common.cancel"));
            WizardGui.waitClosed(properties);
            assertEquals("ron", SecurityDataModel.instance().getCurrentUser().getName());
        }
        finally
        {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
            MetasysProperties.setUser(null);
        }
    }

    @Test
    public void aUILiteAccessWhosePermissionsTheSiteRefusesToSaveIsReported() throws Exception
    {
        site.server().addUser("uma", "Red#Sea80");
        MetasysProperties.setUser(SecurityAdminServiceWS.getUserDetail("", "0,1,2"));
        try
        {
            SecurityUIFrame.populateSecurityEntities();
            SecurityDataModel model = SecurityDataModel.instance();
            // Makes uma current; when no user has that name the current user stays as it was.
            for (SecurityUserModel u : model.getUsers())
            {
                if ("uma".equals(u.getName()))
                {
                    assertTrue(model.setCurrentUser(u));
                }
            }
            // The copy from before the access type change is what the save receives with the
            // changed current user.
            SecurityUserModel saved = (SecurityUserModel) model.getCurrentUser().clone();
            model.getCurrentUser().getUserProperties().setAccessType(1);
            // uma changes the own account, but only an administrator changes a security record
            LoginServiceRemoteCommands.plainTextLogin("uma", "Red#Sea80");
            // The box must show the localized failed-to-save text, compared with the same resource
            // key the window uses.
            assertEquals(LangStringResources.getString("security.ui.failedtosavesecurityrecord"), answer(() -> {
                try
                {
                    model.saveCurrentObjectProperties(saved);
                }
                catch (Exception e)
                {
                    throw new AssertionError(e);
                }
            }, "OK"));
        }
        finally
        {
            // Restores the administrator's session for the rest of the class even when the
            // assertion fails.
            LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
            MetasysProperties.setUser(null);
        }
    }

    /** Selects the user of that name in the security window's tree, as a click does. */
    private static void select(String name) throws Exception
    {
        // Runs on the event thread because the tree and the model are also used there.
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = SecurityComponentsDirector.userRolePanel.getTree();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (DefaultMutableTreeNode n = root.getFirstLeaf(); n != null; n = n.getNextLeaf())
            {
                // Every leaf with that name is handled, so if names repeat the last one stays
                // selected; with no match nothing is selected and no error is raised.
                if (name.equals(n.toString()))
                {
                    // The model's current user is set by hand as well as the tree selection; the
                    // cast needs the leaf's user object to be a SecurityUserModel.
                    assertTrue(SecurityDataModel.instance().setCurrentUser((SecurityUserModel) n.getUserObject()));
                    tree.setSelectionPath(new TreePath(n.getPath()));
                }
            }
        });
    }

    /** @return the message of the box the action shows, answered with the button of that label */
    private static String answer(Runnable action, String label) throws Exception
    {
        // Posted, not waited on, because the action shows a modal box; the test thread then finds
        // that box, reads its message and clicks the label.
        SwingUtilities.invokeLater(action);
        Dialog box = WizardGui.dialog(null);
        String message = String.valueOf(WizardGui.find(box, JOptionPane.class, null).getMessage());
        WizardGui.click(box, label);
        // Waits until the box is gone so the next step does not run while the action is still
        // finishing.
        WizardGui.waitClosed(box);
        return message;
    }

    /**
     * Returns the first button, in the order WizardGui.all lists the components, whose text
     * matches the localized string for key, and fails the test when none does.
     */
    private static AbstractButton button(Container in, String key)
    {
        for (Component c : WizardGui.all(in, new ArrayList<Component>()))
        {
            if (c instanceof AbstractButton && LangStringResources.getString(key).equals(((AbstractButton) c).getText()))
            {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("no button " + key);
    }

    /**
     * Returns the first showing window of that class, in the order Window.getWindows lists them,
     * or null when none is showing.
     */
    private static <T extends Window> T showing(Class<T> type)
    {
        for (Window w : Window.getWindows())
        {
            if (type.isInstance(w) && w.isShowing())
            {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Turns directory logins on or off at the site and in the client's preferences. */
    private static void activeDirectory(boolean on) throws Exception
    {
        // Reads the site's current directory configuration and changes only its enabled flag, so
        // the rest of the configuration is saved back as it was.
        ADConfig config = ActiveDirectoryRemoteCommands.getADConfig();
        config.setEnabled(on);
        ActiveDirectoryRemoteCommands.saveADConfig(config, null);
        // The client's status is set to match, because the client reads directory logins from its
        // own preferences.
        ActiveDirectoryStatus status = new ActiveDirectoryStatus();
        status.setAdAuthEnabled(on);
        SystemPreferenceManager.getInstance().setActiveDirectoryStatus(status);
    }
}
