package com.rennovio.metasys.ui.component.security;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEValidationCanceledException;

/**
 * The properties dialog of the current role (role properties, users, views) or user (user
 * properties). OK and Apply write the panels into the current model, validate it and save it on the
 * server; a refused entry keeps the dialog open with the warning. Cancel drops a new, unsaved entity and
 * puts the last saved entry back into one that was saved before.
 */
public class PropertiesPanel extends JDialog implements ParentContainer
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(PropertiesPanel.class);

    protected final boolean isRole;
    protected final JTabbedPane tabs = new JTabbedPane();
    private RolePropertiesPanel roleProperties;
    private RoleUsersPanel roleUsers;
    private RoleViewsPanel roleViews;
    private UserPropertiesPanel userProperties;
    /** the entity as last saved: the save happens only when the edited one differs */
    private SecurityEntityModel saved;
    private final JButton applyButton = new JButton(LangStringResources.getString("common.apply"));
    private boolean changed;

    public PropertiesPanel(JDialog owner, boolean isRole)
    {
        super(owner, true);
        this.isRole = isRole;
        SecurityEntityModel current = SecurityDataModel.instance().getCurrentObject();
        saved = copyOf(current);
        setTitle(current.getName() == null ? "" : current.getName());
        addTabs();
        JButton ok = new JButton(LangStringResources.getString("common.ok"));
        JButton cancel = new JButton(LangStringResources.getString("common.cancel"));
        ok.addActionListener(e -> {
            if (save())
            {
                dispose();
            }
        });
        applyButton.addActionListener(e -> save());
        applyButton.setEnabled(false);
        cancel.addActionListener(e -> cancel());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(applyButton);
        buttons.add(cancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                cancel();
            }
        });
        pack();
    }

    protected void addTabs()
    {
        if (isRole)
        {
            roleProperties = new RolePropertiesPanel(this);
            roleUsers = new RoleUsersPanel(this);
            roleViews = new RoleViewsPanel(this);
            tabs.addTab("Role Properties", roleProperties);
            tabs.addTab("Users", roleUsers);
            tabs.addTab("Views", roleViews);
        }
        else
        {
            userProperties = new UserPropertiesPanel(this);
            tabs.addTab("User Properties", userProperties);
        }
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
        applyButton.setEnabled(changed);
    }

    /** @return the current user (null after a cancel of a new user) */
    public SecurityUserModel getUserModel()
    {
        return SecurityDataModel.instance().getCurrentUser();
    }

    /**
     * @return true when saved (or nothing to save); false when the entry was refused or the save
     *         failed
     */
    boolean save()
    {
        SecurityDataModel model = SecurityDataModel.instance();
        SecurityEntityModel current = model.getCurrentObject();
        boolean isNew = "-1".equals(current.getId()) || "-2".equals(current.getId());
        String warning;
        if (isRole)
        {
            SecurityGroupModel group = (SecurityGroupModel) current;
            roleProperties.setModelToUI(group);
            roleUsers.setModelToUI(group);
            roleViews.setModelToUI(group);
            warning = model.validateCurrentRole();
        }
        else
        {
            userProperties.setModelToUI((SecurityUserModel) current);
            warning = model.validateCurrentUser();
        }
        if (warning != null && warning.length() > 0)
        {
            JOptionPane.showMessageDialog(this, warning, LangStringResources.getString("error.dialogbox.title"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try
        {
            model.saveCurrentObjectProperties(saved);
        }
        catch (MVEValidationCanceledException e)
        {
            return false;
        }
        catch (Exception e)
        {
            logger.error("Failed to save " + current.getName(), e);
            JOptionPane.showMessageDialog(this, String.valueOf(e.getMessage()),
                    LangStringResources.getString("error.dialogbox.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        saved = copyOf(current);
        setChanged(false);
        if (isNew)
        {
            if (isRole)
            {
                SecurityComponentsDirector.addCurrentRoleToTree();
            }
            else if (((SecurityUserModel) current).isRadiusUser())
            {
                SecurityComponentsDirector.userRolePanel.createRadiusUser((SecurityUserModel) current);
            }
            else if (!((SecurityUserModel) current).isActiveDirectoryUser())
            {
                // a new directory user stands in the tree from its Insert already
                SecurityComponentsDirector.addCurrentUserToTree();
            }
        }
        return true;
    }

    private static SecurityEntityModel copyOf(SecurityEntityModel e)
    {
        try
        {
            return (SecurityEntityModel) e.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private void cancel()
    {
        SecurityEntityModel current = SecurityDataModel.instance().getCurrentObject();
        if (current != null && ("-1".equals(current.getId()) || "-2".equals(current.getId())))
        {
            if (isRole)
            {
                SecurityDataModel.instance().cancelNewGroup();
            }
            else
            {
                SecurityDataModel.instance().cancelNewUser();
            }
        }
        else if (isRole)
        {
            // a refused OK or Apply has written its entry into the role: the last saved one is put back
            SecurityGroupModel group = (SecurityGroupModel) current;
            group.setName(saved.getName());
            group.setDescription(saved.getDescription());
            group.setUsers(saved.getUsers());
            group.setViews(((SecurityGroupModel) saved).getViews());
        }
        else if (current != null)
        {
            ((SecurityUserModel) current).setUserProperties(((SecurityUserModel) saved).getUserProperties());
        }
        dispose();
    }
}
