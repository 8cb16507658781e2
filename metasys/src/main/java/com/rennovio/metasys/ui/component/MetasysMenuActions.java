package com.rennovio.metasys.ui.component;

import javax.swing.JOptionPane;

import com.rennovio.metasys.ui.component.preferences.UserPreferenceManager;
import com.rennovio.metasys.ui.component.security.ChangePasswordDialog;
import com.rennovio.metasys.version.SiteVersionInfo;

/**
 * The menu items whose action the client runs itself (dialogs, preferences), given to the director.
 */
final class MetasysMenuActions
{
    private MetasysMenuActions()
    {
    }

    static void register(final MetasysComponentDirector director)
    {
        director.action(MetasysMenuItemSpecification.HELP_ABOUT_METASYS, new Runnable()
        {
            public void run()
            {
                AboutDialog about = new AboutDialog(SiteVersionInfo.getVersionList());
                about.setLocationRelativeTo(JOptionPane.getRootFrame());
                about.setVisible(true);
            }
        });
        director.action(MetasysMenuItemSpecification.ACTION_COMMANDS, new Runnable()
        {
            public void run()
            {
                com.rennovio.framework.ui.component.tree.NavNode[] sel = director.getNavigationSelection();
                if (sel.length != 1)
                {
                    director.setStatusText(com.rennovio.framework.i18n.LangStringResources.getString("CommandView.SelectOneItem"));
                    return;
                }
                CommandView view = MetasysComponentFactory.instance().createCommandView(sel[0].getReference());
                view.setPropertyId(null);
                view.loadCommandData();
                if (view.isNoCommands())
                {
                    director.setStatusText(com.rennovio.framework.i18n.LangStringResources.getString("CommandView.NoCommands"));
                    return;
                }
                view.createDialog(JOptionPane.getRootFrame()).setVisible(true);
            }
        });
        director.action(MetasysMenuItemSpecification.TOOLS_CHANGE_PASSWORD, new Runnable()
        {
            public void run()
            {
                ChangePasswordDialog dlg = new ChangePasswordDialog(false);
                dlg.setLocationRelativeTo(JOptionPane.getRootFrame());
                dlg.setVisible(true);
            }
        });
        director.action(MetasysMenuItemSpecification.VIEW_ITEM_NAMES, new Runnable()
        {
            public void run()
            {
                UserPreferenceManager p = UserPreferenceManager.getInstance();
                p.setEnableExtendedLabels(!p.getEnableExtendedLabels());
                p.saveLocalUserPreferences();
            }
        });
        director.action(MetasysMenuItemSpecification.VIEW_ALARM_POPUPS, new Runnable()
        {
            public void run()
            {
                UserPreferenceManager p = UserPreferenceManager.getInstance();
                p.setDefaultEnableAlarmPopUps(!p.getDefaultEnableAlarmPopUps());
                p.saveLocalUserPreferences();
            }
        });
    }
}
