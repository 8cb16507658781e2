/*
 * Builds the modeless security administration window and registers it, its menu panel, tool bar,
 * pop-up menu and user/role panel with the static security director, which the menu items and
 * buttons call back into. Menu entries are Runnables wrapped by item(); the directory and RADIUS
 * insert entries appear only when those log-ins are enabled at the moment the window is built.
 * populateSecurityEntities reads roles, users and, once, the navigation views from the server into
 * the shared data model, both when the window opens and on Tools > Refresh.
 */
package com.rennovio.metasys.ui.component.security;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.mve.MVERemoteCommand;
import com.rennovio.metasys.command.GetAdminNavViewsRmtCmd;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;

/**
 * The security administration window (Tools > Administrator): a menu and tool bar over the tree of
 * roles and users (the panel makes the clicked node the current role or user; its properties dialog
 * edits and saves it on the server).
 */
public class SecurityUIFrame extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(SecurityUIFrame.class);

    private final UserRolePanel userRolePanel;

    public SecurityUIFrame(Window owner)
    {
        // Modeless, so the owner window stays usable; closing disposes the dialog, which fires
        // windowClosed below.
        super(owner, "Security Administration", ModalityType.MODELESS);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Size and frame go to the director before any panel is built; every menu and tool bar
        // action reaches the frame and panels only through that same static director.
        SecurityComponentsDirector.setFrameWidth(1020);
        SecurityComponentsDirector.setFrameHeight(700);
        SecurityComponentsDirector.setSecurityUIFrame(this);

        JPanel menuPanel = new JPanel(new BorderLayout());
        menuPanel.add(createMenuBar(), BorderLayout.NORTH);
        SecurityComponentsDirector.setSecurityMenuPanel(menuPanel);
        SecurityComponentsDirector.setToolbar(new SecurityToolbar());
        SecurityComponentsDirector.setUserRolePopupMenu(new UserRolePopupMenu());

        userRolePanel = new UserRolePanel();
        SecurityComponentsDirector.setUserRolePanel(userRolePanel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(menuPanel, BorderLayout.NORTH);
        getContentPane().add(userRolePanel, BorderLayout.CENTER);
        SecurityComponentsDirector.showToolbar();
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                // Releases the panel once the dialog is disposed, by the close box or any other
                // dispose call.
                userRolePanel.dispose();
            }
        });
        // Data is loaded before pack() and centering; a read failure shows an error dialog but the
        // window still opens.
        populateSecurityEntities();
        pack();
        setLocationRelativeTo(owner);
    }

    private JMenuBar createMenuBar()
    {
        JMenuBar bar = new JMenuBar();
        JMenu insert = new JMenu("Insert");
        insert.add(item("User", SecurityComponentsDirector::createNewUser));
        insert.add(item("Role", SecurityComponentsDirector::createNewRole));
        // Checked once per window: switching the directory or RADIUS log-in on or off later
        // changes this menu only in a window built afterwards.
        if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled())
        {
            insert.add(item("Active Directory User", SecurityComponentsDirector::createNewActiveDirectoryUser));
        }
        if (SystemPreferenceManager.getInstance().getRadiusStatus().isRadiusAuthEnabled())
        {
            insert.add(item("RADIUS User", SecurityComponentsDirector::createNewRadiusUser));
        }
        JMenu action = new JMenu("Action");
        action.add(item("Properties", SecurityComponentsDirector::showPropertiesDialog));
        action.add(item("Copy", SecurityFrameActions::copySelected));
        action.add(item("Rename", SecurityComponentsDirector::renameSelectedItem));
        action.add(item("Delete", SecurityComponentsDirector::deleteSelectedItem));
        action.add(item("System Access Permissions", SecurityComponentsDirector::showSystemAccessPermissions));
        JMenu tools = new JMenu("Tools");
        tools.add(item("Active Directory Configuration", SecurityComponentsDirector::showADConfigDlg));
        tools.add(item("RADIUS Configuration", SecurityComponentsDirector::showRadiusConfigDlg));
        tools.add(item("Refresh", SecurityUIFrame::populateSecurityEntities));
        JMenu file = new JMenu("File");
        file.add(item("Exit", SecurityComponentsDirector::exitSecurityUI));
        // Menus appear as File, Insert, Action, Tools, whatever order they were built in.
        bar.add(file);
        bar.add(insert);
        bar.add(action);
        bar.add(tools);
        return bar;
    }

    /**
     * Package-private, so classes of this package can build menu items the same way; each
     * selection runs the action, ignoring the event.
     */
    static JMenuItem item(String text, Runnable action)
    {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        return item;
    }

    /**
     * Reads the site's navigation views (once), the users (local, and Active Directory / RADIUS ones
     * when those log-ins are on) and the roles from the server into the data model, which rebuilds
     * the tree.
     */
    public static void populateSecurityEntities()
    {
        SecurityDataModel model = SecurityDataModel.instance();
        try
        {
            // Roles are read before anything is stored, so a failure here leaves the model as it
            // was.
            Vector<SecurityGroupModel> roles = SecurityAdminServiceWS.getAllGroups();
            // Views are fetched only while the model has none, so Refresh reuses the first list.
            if (model.getViews() == null)
            {
                // the site's navigation views, that a role's Views tab assigns
                GetAdminNavViewsRmtCmd navViews = new GetAdminNavViewsRmtCmd(
                        MVERemoteCommand.createDefaultProperties(GetAdminNavViewsRmtCmd.class, "getadminnavviewsrmtcmd.properties"));
                navViews.setReference("");
                navViews.setGetAssigned(false);
                navViews.processCommand();
                model.setViews(new Vector(navViews.getObjectViewList().getObjectView()), false);
            }
            // roles first: each setter rebuilds the tree, which reads the roles unchecked
            model.setRoles(roles);
            // If a later read throws, the roles just stored stay while the users and later lists
            // keep their old values.
            model.setUsers(SecurityAdminWSAdapter.getAllUsers(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN));
            if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled())
            {
                model.setActiveDirectoryUsers(
                        SecurityAdminWSAdapter.getAllUsers(SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN));
            }
            if (SystemPreferenceManager.getInstance().getRadiusStatus().isRadiusAuthEnabled())
            {
                // the site lists a RADIUS user by name alone: its roles and saved properties are in its details
                Vector<SecurityUserModel> radiusUsers = SecurityAdminWSAdapter.getAllUsers(SecurityConstants.DomainType.RADIUS_DOMAIN);
                // Each listed RADIUS user is replaced in place by its detail record, one server
                // call per user.
                for (int i = 0; i < radiusUsers.size(); i++)
                {
                    radiusUsers.set(i, SecurityAdminWSAdapter.getUserDetail(SecurityConstants.DomainType.RADIUS_DOMAIN,
                            radiusUsers.get(i).getId(), "0, 1, 2, 4, 5"));
                }
                model.setRadiusUsers(radiusUsers);
            }
        }
        catch (CommandExecutionException e)
        {
            logger.error("Failed to read the users and roles", e);
            // Shown with no parent window, since this static method holds no frame reference.
            JOptionPane.showMessageDialog(null, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
        }
    }
}
