/*
 * Builds the online menu bar for a default user, with a fresh director as the factory's listener.
 * It checks the number of menus and that the director holds actions for two items. It then clicks
 * the item-names entry and reloads the local preferences from a temporary directory to see the
 * extended-labels flag flip. Finally it disables the entry through MenuFactory. The global
 * settings changed here, the prefs directory property and the user, are reset in the finally
 * block.
 */
package com.rennovio.metasys.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.menu.MenuFactory;
import com.rennovio.metasys.ui.component.preferences.UserPreferenceManager;
import com.rennovio.metasys.ui.component.security.SecurityUserModel;

/**
 * The Online menu bar is laid out for the logged-in user, its items reach the director, and an item
 * the client runs itself (item names) changes the user's preference, which is saved and read back.
 */
public class MenuBarTest
{
    /**
     * Walks submenus depth first and collects only leaf items. JMenu.getItem returns null for
     * separators, which are skipped.
     */
    private static void collect(JMenu menu, List<JMenuItem> out)
    {
        for (int i = 0; i < menu.getItemCount(); i++)
        {
            JMenuItem mi = menu.getItem(i);
            if (mi instanceof JMenu)
            {
                collect((JMenu) mi, out);
            }
            else if (mi != null)
            {
                out.add(mi);
            }
        }
    }

    @Test
    public void onlineMenuItemsReachTheDirectorAndSavePreferences() throws Exception
    {
        File dir = Files.createTempDirectory("menuprefs").toFile();
        // Set to a new empty temporary directory before any preference is loaded or saved in this
        // test.
        System.setProperty("metasys.prefs.dir", dir.getPath());
        FrameworkProperties.enteredUsername = "operator";
        // The address is only set when none exists, so one set by an earlier test in the same JVM
        // is kept.
        if (FrameworkProperties.getServerAddress() == null)
        {
            FrameworkProperties.setServerAddress(new ServerAddress("http://localhost:1"));
        }
        try
        {
            MetasysProperties.setServiceModeForUnitTesting("online");
            MetasysProperties.setUser(new SecurityUserModel());
            MetasysComponentDirector director = new MetasysComponentDirector();
            director.initializeMap();
            MetasysComponentFactory.instance().setComponentChangedListener(director);
            JMenuBar bar = new OnlineMenuBarCreationStrategy().createMenuBar();
            // The online strategy lays out eight top-level menus.
            assertEquals(8, bar.getMenuCount());
            List<JMenuItem> items = new ArrayList<JMenuItem>();
            for (int m = 0; m < bar.getMenuCount(); m++)
            {
                collect(bar.getMenu(m), items);
            }
            JMenuItem itemNames = null;
            for (JMenuItem mi : items)
            {
                // The item is matched by its component name, not by its displayed text, so the
                // match does not depend on the language.
                if ("menuframe.view.item_names".equals(mi.getName()))
                {
                    itemNames = mi;
                }
            }
            assertNotNull(itemNames);
            assertTrue(director.hasMenuAction(MetasysMenuItemSpecification.HELP_ABOUT_METASYS));
            assertTrue(director.hasMenuAction(MetasysMenuItemSpecification.QUERY_ALARM_REPORT));

            UserPreferenceManager prefs = UserPreferenceManager.getInstance();
            // Preferences are loaded before and after the click, so both reads reflect what was
            // saved. The click flips the flag, for example false to true.
            prefs.loadLocalUserPreferences();
            boolean before = prefs.getEnableExtendedLabels();
            itemNames.doClick();
            prefs.loadLocalUserPreferences();
            assertEquals(!before, prefs.getEnableExtendedLabels());

            // Disabling through MenuFactory must reach this same JMenuItem instance that was found
            // in the bar.
            MenuFactory.getInstance().setMenuItemEnablement(MetasysMenuItemSpecification.VIEW_ITEM_NAMES, false);
            assertTrue(!itemNames.isEnabled());
        }
        finally
        {
            // Runs even if an assertion fails, so later tests do not inherit this directory or the
            // default user.
            System.clearProperty("metasys.prefs.dir");
            MetasysProperties.setUser(null);
        }
    }
}
