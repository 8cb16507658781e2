/*
 * Drives the security data model, its panels and the tree director against the site fixture's
 * server. Entities are reloaded with populateSecurityEntities between steps. For an existing role
 * or user, a clone is taken before the edits and passed to saveCurrentObjectProperties as the
 * state before the change; for a new one the clone is taken after its fields are filled. Tests
 * that need the logged-in user's details set it through MetasysProperties.setUser and clear it
 * afterwards. Tests that log in as another account log back in as admin. The rename tests install
 * a UserRolePanel in the director and dispose of it in finally.
 */
package com.rennovio.metasys.ui.component.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.domain.objectview.ObjectView;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.domain.radius.RadiusConfig;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.command.radius.RadiusRemoteCommands;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.domain.security.MetasysUser;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Security administration against the stand-in server, as the security window joins it: the roles
 * and users are read, a role's description is edited and saved and reads back after a reload, and a
 * role name that another role has is refused; a role's Views tab lists the site's navigation views and
 * a view assigned there reads back with the role; a new role is saved once under its name (a name taken
 * or too short refused with its message); a new user
 * is saved in the default role, which the window's role then lists (an edit of the role keeps it), and logs in, and is edited without a new password; the listed users
 * carry their properties and the roles their members; the RADIUS settings the RADIUS dialog shows
 * are saved and read back, a port out of range refused; a role renamed in the tree (Action &gt; Rename) is
 * saved under its new name; a user renamed there keeps its role and logs in under its new name; the
 * system agent's properties are read-only, and OK on them untouched keeps its password.
 */
public class SecurityAdminJobsTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    /** @return the role of that name in the security window's data model, or null */
    static SecurityGroupModel role(String name)
    {
        // Exact, case-sensitive match among the roles last loaded, so callers must populate the
        // data model first. The first match wins.
        for (SecurityGroupModel g : SecurityDataModel.instance().getRoles())
        {
            if (name.equals(g.getName()))
            {
                return g;
            }
        }
        return null;
    }

    /**
     * Same lookup over the loaded users.
     */
    private static SecurityUserModel user(String name)
    {
        for (SecurityUserModel u : SecurityDataModel.instance().getUsers())
        {
            if (name.equals(u.getName()))
            {
                return u;
            }
        }
        return null;
    }

    /** Action &gt; Rename of the tree's selection: the name typed and Enter pressed. */
    private static void renameInTree(UserRolePanel panel, String name)
    {
        // Starts in-place editing of the tree's selected node; the text field it opens is then
        // searched for in the tree's components.
        SecurityComponentsDirector.renameSelectedItem();
        JTextField editor = null;
        for (Component c : WizardGui.all(panel.getTree(), new ArrayList<Component>()))
        {
            // Keeps the last text field found. If none is found, editor stays null and setText
            // throws.
            editor = c instanceof JTextField ? (JTextField) c : editor;
        }
        editor.setText(name);
        // Fires the field's action as Enter would, which commits the rename.
        editor.postActionEvent();
    }

    @Test
    public void aRoleEditIsSavedAndReadBackAndADuplicateNameIsRefused() throws Exception
    {
        // Loads roles and users from the server into the singleton data model that role() and
        // user() search.
        SecurityUIFrame.populateSecurityEntities();
        SecurityDataModel model = SecurityDataModel.instance();
        assertNotNull(role("ADMINISTRATOR"));
        boolean adminListed = false;
        for (SecurityUserModel u : model.getUsers())
        {
            // The OR-assignment keeps the flag true once admin has been seen.
            adminListed |= "admin".equals(u.getName());
        }
        assertTrue(adminListed);

        SecurityGroupModel user = role("USER");
        assertTrue(model.setCurrentGroup(user));
        // The clone taken before setDescription is the state before the edit, handed to the save.
        SecurityGroupModel saved = (SecurityGroupModel) user.clone();
        user.setDescription("Operators of the north wing");
        // null means no message: the edited role passes validation.
        assertNull(model.validateCurrentRole());
        model.saveCurrentObjectProperties(saved);

        SecurityUIFrame.populateSecurityEntities();
        // Read again from the server after a reload, so the description was really stored.
        assertEquals("Operators of the north wing", role("USER").getDescription());

        SecurityGroupModel fresh = role("USER");
        model.setCurrentGroup(fresh);
        // Lower-case administrator must still clash with ADMINISTRATOR.
        fresh.setName("administrator");
        assertNotNull("a name another role has is refused", model.validateCurrentRole());
        // Restores the name on the in-memory role only; nothing was saved with the clashing name.
        fresh.setName("USER");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRoleViewsTabListsTheSiteViewsAndAnAssignedViewIsSavedAndReadBack() throws Exception
    {
        SecurityUIFrame.populateSecurityEntities();
        SecurityDataModel model = SecurityDataModel.instance();
        SecurityGroupModel user = role("USER");
        assertTrue(model.setCurrentGroup(user));
        SecurityGroupModel saved = (SecurityGroupModel) user.clone();
        RoleViewsPanel tab = new RoleViewsPanel(changed -> { });
        // The tab's first child is the dual list. Its first list starts with the site's two views,
        // and index 1, Spaces, is moved to the second list.
        DualListManager<ObjectView> lists = (DualListManager<ObjectView>) tab.getComponent(0);
        assertEquals("[All items, Spaces]", lists.getColumn1Contents().toString());
        lists.getList1().setSelectedIndex(1);
        lists.move(lists.getList1(), lists.model1, lists.model2, true);
        // Called after the move and before the save; the read back below shows the moved view
        // reached the saved role.
        tab.setModelToUI(user);
        model.saveCurrentObjectProperties(saved);

        SecurityUIFrame.populateSecurityEntities();
        assertTrue(model.setCurrentGroup(role("USER")));
        // A new tab built on the reloaded role lists only the assigned view.
        assertEquals("[Spaces]", new RoleViewsPanel(changed -> { }).getCurrentViews().toString());
    }

    @Test
    public void aNewRoleIsSavedOnceAndANameAnotherRoleHasIsRefused() throws Exception
    {
        SecurityUIFrame.populateSecurityEntities();
        SecurityDataModel model = SecurityDataModel.instance();
        // a new role has no security record at the server yet: none is read (a failed read shows a box)
        assertTrue(model.setCurrentGroup(model.createNewGroup()));
        // Drops the unsaved role so the next createNewGroup starts afresh.
        model.cancelNewGroup();
        SecurityGroupModel role = model.createNewGroup();
        assertTrue(model.setCurrentGroup(role));
        role.setName("Administrator");
        String refused = model.validateCurrentRole();
        // Refused with a real message: the text must not contain the missing-resource marker.
        assertFalse(refused, refused.contains(LangStringResources.MISSING_RESOURCE));
        role.setName(" ");
        refused = model.validateCurrentRole();
        // A blank name fails the least-length rule, and the message names the length, 1.
        assertTrue("the least length named: " + refused, refused.contains("1") && !refused.contains(LangStringResources.MISSING_RESOURCE));
        role.setName("Night operators");
        assertNull(model.validateCurrentRole());
        // The first save creates the role.
        model.saveCurrentObjectProperties((SecurityGroupModel) role.clone());

        // A second save of the same role with a new description must update it. The reload
        // therefore finds the name exactly once, carrying the new description.
        SecurityGroupModel saved = (SecurityGroupModel) role.clone();
        role.setDescription("Weekend and night shifts");
        model.saveCurrentObjectProperties(saved);
        SecurityUIFrame.populateSecurityEntities();
        int named = 0;
        for (SecurityGroupModel g : model.getRoles())
        {
            named += "Night operators".equals(g.getName()) ? 1 : 0;
        }
        assertEquals("the second save changed the saved role", 1, named);
        assertEquals("Weekend and night shifts", role("Night operators").getDescription());
    }

    @Test
    public void aRoleRenamedInTheTreeIsSavedUnderItsNewName() throws Exception
    {
        UserRolePanel panel = new UserRolePanel();
        // The director renames through this panel, so it is installed before any tree work and
        // removed in finally.
        SecurityComponentsDirector.setUserRolePanel(panel);
        try
        {
            SecurityUIFrame.populateSecurityEntities();
            SecurityDataModel model = SecurityDataModel.instance();
            SecurityGroupModel role = model.createNewGroup();
            assertTrue(model.setCurrentGroup(role));
            role.setName("Day operators");
            model.saveCurrentObjectProperties((SecurityGroupModel) role.clone());
            // Puts the saved role into the panel's tree as the selection that renameInTree acts
            // on, as the check after the rename shows.
            SecurityComponentsDirector.addCurrentRoleToTree();

            renameInTree(panel, "STAFF");
            assertEquals("STAFF", panel.getTree().getLastSelectedPathComponent().toString());
            SecurityUIFrame.populateSecurityEntities();
            assertNotNull(role("STAFF"));
            // After the reload, no role of the old name is left.
            assertNull(role("Day operators"));
        }
        finally
        {
            panel.dispose();
            SecurityComponentsDirector.setUserRolePanel(null);
        }
    }

    @Test
    public void aNewUserIsSavedInTheDefaultRoleAndLogsInAndIsEditedWithoutANewPassword() throws Exception
    {
        // the logged-in user, as the login stores it
        MetasysProperties.setUser(SecurityAdminServiceWS.getUserDetail("", "0,1,2"));
        SecurityUIFrame.populateSecurityEntities();
        SecurityDataModel model = SecurityDataModel.instance();
        SecurityUserModel user = model.createNewUser();
        assertTrue(model.setCurrentUser(user));
        user.setName("kbrown");
        user.getUserProperties().setPassword("Red#Sea77");
        // The verify field differs by one character, so validation must refuse.
        user.getUserProperties().setVerifyPassword("Red#Sea76");
        assertNotNull("passwords that differ taken", model.validateCurrentUser());
        user.getUserProperties().setVerifyPassword("Red#Sea77");
        assertNull(model.validateCurrentUser());
        // For a new user, the clone passed is taken after the fields are filled, as for the new
        // role above.
        model.saveCurrentObjectProperties((SecurityUserModel) user.clone());
        // in the same window USER's Users tab lists kbrown as assigned, and an edit of USER keeps it
        SecurityGroupModel userRole = role("USER");
        assertTrue(model.setCurrentGroup(userRole));
        SecurityGroupModel savedRole = (SecurityGroupModel) userRole.clone();
        // Building the tab reads the current role; its second list is expected to hold the users
        // assigned to it, kbrown included.
        RoleUsersPanel usersTab = new RoleUsersPanel(changed -> { });
        assertTrue(((DualListManager<?>) usersTab.getComponent(0)).getColumn2Contents().toString().contains("kbrown"));
        // Copies the tab's state into the role before the description edit, so saving USER must
        // keep kbrown among its members.
        usersTab.setModelToUI(userRole);
        userRole.setDescription("Operators and kbrown");
        model.saveCurrentObjectProperties(savedRole);
        boolean member = false;
        // Reads USER straight from the server rather than from the data model.
        for (Object u : SecurityAdminServiceWS.getGroupDetail(role("USER").getId()).getUsers())
        {
            member |= "kbrown".equals(((MetasysUser) u).getName());
        }
        assertTrue("kbrown is no USER", member);
        // A login as kbrown proves the password was stored; admin logs back in so the following
        // calls run as admin.
        LoginServiceRemoteCommands.plainTextLogin("kbrown", "Red#Sea77");
        LoginServiceRemoteCommands.plainTextLogin("admin", "admin");

        // read back from the server and edited as the user properties panel shows it: no new password
        SecurityUIFrame.populateSecurityEntities();
        SecurityUserModel read = null;
        for (SecurityUserModel u : model.getUsers())
        {
            read = "kbrown".equals(u.getName()) ? u : read;
        }
        assertTrue(model.setCurrentUser(read));
        SecurityUserModel before = (SecurityUserModel) read.clone();
        // Fills the read user as the properties panel does. Validation then passes with no new
        // password, and kbrown's old one still logs in below.
        new UserPropertiesPanel(changed -> { }).setModelToUI(read);
        read.getUserProperties().setDescription("Night shift");
        assertNull(model.validateCurrentUser());
        model.saveCurrentObjectProperties(before);
        // Checked through the service rather than the data model.
        assertEquals("Night shift", SecurityAdminServiceWS.getUserDetail(read.getId(), "0").getUserProperties().getDescription());
        LoginServiceRemoteCommands.plainTextLogin("kbrown", "Red#Sea77");
        LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
        // Clears the user set at the start of this test.
        MetasysProperties.setUser(null);
    }

    @Test
    public void aUserRenamedInTheTreeKeepsItsRoleAndLogsInUnderItsNewName() throws Exception
    {
        // kim is added directly on the server, so the reload below lists it in the tree.
        site.server().addUser("kim", "Red#Sea78");
        MetasysProperties.setUser(SecurityAdminServiceWS.getUserDetail("", "0,1,2"));
        UserRolePanel panel = new UserRolePanel();
        SecurityComponentsDirector.setUserRolePanel(panel);
        try
        {
            SecurityUIFrame.populateSecurityEntities();
            SecurityDataModel model = SecurityDataModel.instance();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) panel.getTree().getModel().getRoot();
            // Walks the tree's leaves to find kim, makes it the current user, and selects its node
            // for the rename.
            for (DefaultMutableTreeNode n = root.getFirstLeaf(); n != null; n = n.getNextLeaf())
            {
                if ("kim".equals(n.toString()))
                {
                    assertTrue(model.setCurrentUser((SecurityUserModel) n.getUserObject()));
                    panel.getTree().setSelectionPath(new TreePath(n.getPath()));
                }
            }
            SecurityUserModel saved = (SecurityUserModel) model.getCurrentUser().clone();
            // Adds USER's id to kim's role list and saves it, with the clone as the earlier state.
            model.getCurrentUser().getRoleList().add(role("USER").getId());
            model.saveCurrentObjectProperties(saved);

            renameInTree(panel, "kimberly");
            // The new name logs in with the old password.
            LoginServiceRemoteCommands.plainTextLogin("kimberly", "Red#Sea78");
            LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
            SecurityUIFrame.populateSecurityEntities();
            boolean member = false;
            // After the reload, USER's member list carries kimberly, so the rename kept the
            // membership.
            for (Object u : role("USER").getUsers())
            {
                member |= "kimberly".equals(((MetasysUser) u).getName());
            }
            assertTrue("kimberly is no USER", member);
        }
        finally
        {
            panel.dispose();
            SecurityComponentsDirector.setUserRolePanel(null);
            MetasysProperties.setUser(null);
        }
    }

    @Test
    public void theSystemAgentsPropertiesAreReadOnlyAndOkOnThemUntouchedKeepsItsPassword() throws Exception
    {
        SecurityUIFrame.populateSecurityEntities();
        SecurityDataModel model = SecurityDataModel.instance();
        assertTrue(model.setCurrentUser(user("MetasysSysAgent")));
        // The static check reflects the current user just set.
        assertTrue(SecurityDataModel.isCurrentUserReadOnly());
        // OK in its properties dialog as admin: the fields written back as they stand
        MetasysProperties.setUser(SecurityAdminServiceWS.getUserDetail("", "0,1,2"));
        // Set only around the save and cleared in finally.
        FrameworkProperties.password = "admin";
        try
        {
            SecurityUserModel saved = (SecurityUserModel) model.getCurrentUser().clone();
            new UserPropertiesPanel(changed -> { }).setModelToUI(model.getCurrentUser());
            // Nothing is edited between the clone and the save, so the fields go back as they were
            // read.
            model.saveCurrentObjectProperties(saved);
        }
        finally
        {
            FrameworkProperties.password = null;
            MetasysProperties.setUser(null);
        }
        // The agent's existing password still logs in, so the untouched OK did not change it.
        LoginServiceRemoteCommands.plainTextLogin("MetasysSysAgent", "SysAgent#1");
        LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
    }

    @Test
    public void usersCarryTheirPropertiesAndRolesTheirMembers() throws Exception
    {
        SecurityUIFrame.populateSecurityEntities();
        // The user's properties carry its name too.
        assertEquals("admin", user("admin").getUserProperties().getName());
        boolean member = false;
        for (Object u : role("ADMINISTRATOR").getUsers())
        {
            member |= "admin".equals(((com.rennovio.domain.security.MetasysUser) u).getName());
        }
        assertTrue("ADMINISTRATOR lists admin", member);
    }

    @Test
    public void radiusSettingsAreSavedAndReadBackAndABadPortRefused() throws Exception
    {
        RadiusConfig config = RadiusRemoteCommands.getRadiusConfig();
        config.setRadiusAuthenticationEnabled(true);
        config.setRadiusServer("127.0.0.1");
        config.setServerPort(Integer.valueOf(1645));
        // Writes through the RADIUS remote commands, then reads a fresh config back.
        RadiusRemoteCommands.setRadiusConfig(config);
        RadiusConfig read = RadiusRemoteCommands.getRadiusConfig();
        assertEquals("127.0.0.1", read.getradiusServer());
        assertEquals(Integer.valueOf(1645), read.getServerPort());
        assertTrue(read.isRadiusAuthenticationEnabled());

        // 70000 is above 65535, the largest port number.
        read.setServerPort(Integer.valueOf(70000));
        try
        {
            // The write must throw; any exception counts as the refusal.
            RadiusRemoteCommands.setRadiusConfig(read);
            fail("port 70000 taken");
        }
        catch (Exception expected)
        {
        }
        // The stored port is still 1645 after the refused write.
        assertEquals(Integer.valueOf(1645), RadiusRemoteCommands.getRadiusConfig().getServerPort());
        // Turns authentication back off using the first config object, which still holds port
        // 1645.
        config.setRadiusAuthenticationEnabled(false);
        RadiusRemoteCommands.setRadiusConfig(config);
    }
}
