package com.rennovio.metasys.ui.component;

import com.rennovio.framework.ui.component.BaseComponentFactory;
import com.rennovio.framework.ui.component.menu.MenuItemSpecification;
import com.rennovio.metasys.ui.component.menu.MenuFactory;

import javax.swing.JMenuItem;

/**
 * Associates keys with menu items and defines whether menu items are visible.
 * This class subclasses MenuItemSpecification and sets the componentFactory reference.
 * 
 * @see com.rennovio.framework.ui.component.menu.MenuBarCreationStrategyImpl#createMenuItem(com.rennovio.framework.ui.component.menu.MenuItemSpecification)
 */
public class MetasysMenuSpecification extends MenuItemSpecification
{

    /* Unique, Mnemonic Keys to Access Locale Sensitive Menu Text */
    public static final String MENU_ACTION_KEY = "menuframe.action";
    /**
     * Menu specification for Menu_Action.
     */
    public static final MetasysMenuSpecification MENU_ACTION = new MetasysMenuSpecification(MENU_ACTION_KEY);
    
    /**
     * Each *_KEY string is both the resource key for a menu label and an element of the menu paths
     * built in MetasysMenuBarCreationStrategy. Renaming one changes both uses.
     */
    public static final String MENU_EDIT_KEY = "menuframe.edit";
    /**
     * Menu specification for Menu_Edit.
     */
    public static final MetasysMenuSpecification MENU_EDIT = new MetasysMenuSpecification(MENU_EDIT_KEY);
    
    public static final String MENU_HELP_KEY = "menuframe.help";
    /**
     * Menu specification for Menu_Help.
     */
    public static final MetasysMenuSpecification MENU_HELP = new MetasysMenuSpecification(MENU_HELP_KEY);
    
    public static final String MENU_INSERT_KEY = "menuframe.insert";
    /**
     * Menu specification for Menu_Insert.
     */
    public static final MetasysMenuSpecification MENU_INSERT = new MetasysMenuSpecification(MENU_INSERT_KEY);
    
    public static final String MENU_ITEM_KEY = "menuframe.item";
    /**
     * Menu specification for Menu_Item.
     */
    public static final MetasysMenuSpecification MENU_ITEM = new MetasysMenuSpecification(MENU_ITEM_KEY);
    
    public static final String MENU_QUERY_KEY = "menuframe.query";
    /**
     * Menu specification for Menu_Query.
     */
    public static final MetasysMenuSpecification MENU_QUERY = new MetasysMenuSpecification(MENU_QUERY_KEY);
    
    public static final String MENU_TOOLS_KEY = "menuframe.tools";
    /**
     * Menu specification for Menu_Tools.
     */
    public static final MetasysMenuSpecification MENU_TOOLS = new MetasysMenuSpecification(MENU_TOOLS_KEY);
    
    public static final String MENU_FACILITY_KEY = "menuframe.facility";
    /**
     * Menu specification for Menu_Facility.
     */
    public static final MetasysMenuSpecification MENU_FACILITY = new MetasysMenuSpecification(MENU_FACILITY_KEY);
    
    public static final String MENU_VIEW_KEY = "menuframe.view";
    /**
     * Menu specification for Menu_View.
     */
    public static final MetasysMenuSpecification MENU_VIEW = new MetasysMenuSpecification(MENU_VIEW_KEY);

    public static final String MENU_TOOLS_DATABASE_KEY = "menuframe.tools.database";
    /**
     * Menu specification for Menu_Tools_Database.
     */
    public static final MetasysMenuSpecification MENU_TOOLS_DATABASE =
            new MetasysMenuSpecification(MENU_TOOLS_DATABASE_KEY);
    
    public static final String MENU_TOOLS_DIAGNOSTICS_KEY = "menuframe.tools.diagnostics";
    /**
     * Menu specification for Menu_Tools_Diagnostics.
     */
    public static final MetasysMenuSpecification MENU_TOOLS_DIAGNOSTICS =
            new MetasysMenuSpecification(MENU_TOOLS_DIAGNOSTICS_KEY);
    
    public static final String MENU_TOOLS_N2_TOOLS_KEY = "menuframe.tools.n2tools";
    /**
     * Menu specification for MENU_TOOLS_N2_TOOLS.
     */
    public static final MetasysMenuSpecification MENU_TOOLS_N2_TOOLS =
            new MetasysMenuSpecification(MENU_TOOLS_N2_TOOLS_KEY);

    /**
     * This key is the second path element for the panel layout items, after MENU_VIEW_KEY.
     */
    public static final String MENU_VIEW_PANEL_LAYOUT_KEY = "menuframe.view.panellayout";
    /**
     * Menu specification for panel layout.
     */
    public static final MetasysMenuSpecification MENU_VIEW_PANEL_LAYOUT =
            new MetasysMenuSpecification(MENU_VIEW_PANEL_LAYOUT_KEY);

    /**
     * Static fields initialize in textual order, so this is still null while the spec constants
     * above are constructed. getComponentFactory returns null if it is called during that time.
     */
    private static MetasysComponentFactory factory = MetasysComponentFactory.instance();

    /**
    * Constructs a visible metasys menu specification with messageKey <i>messageKey</i>.
    * 
    * @param messageKey - the key into the message resource indicating the label for this component.
    */
    MetasysMenuSpecification(String messageKey)
    {
        // Every spec built through this constructor is visible.
        this(messageKey, true);
    }

    /**
     * Constructs a metasys menu specification with messageKey <i>messageKey</i>
     * and whether the component is to be made visible.
     * 
     * @param messageKey the key into the message resource indicating the label for this component.
     * @param visible whether it is making visible or not. 
     */
    MetasysMenuSpecification(String messageKey, boolean visible)
    {
        // The constructors are package-private, so only code in this package can create new specs.
        super(messageKey, null, null, visible, "MENU");
    }

    /**
     * Authorize the menu item to be used: the menu factory applies the enablement it holds for this
     * menu and registers the menu with it.
     * 
     * @param item the menu item.
     */    
    protected void authorize(JMenuItem item)
    {
        MenuFactory.getInstance().register(this, item);
    }

    /**
     * {@inheritDoc}
     * <p>
     * If <i>useStrategy</i> is true, calls {@link MenuBarCreationStrategy#createMenuItem(MenuItemSpecification)}
     * to allow the lookAndFeel to control the making of the menu item. 
     * If <i>useStrategy</i> is false, the item is created via {@link MenuItemSpecification#makeItem(boolean)}.
     * 
     * @see MenuItemSpecification#makeItem(boolean)
     * @see MenuBarCreationStrategy#createMenuItem(MenuItemSpecification)
     */
    @Override
    protected JMenuItem makeItem(boolean useStrategy)
    {
        // True hands the spec to the strategy from MenuBarCreationStrategyFactory, which builds
        // whole menus for the top-level constants. False uses the base class construction
        // directly.
        if (useStrategy)
        {
            // For specs it does not build itself, MetasysMenuBarCreationStrategy calls
            // getMenuItem(false), not true.
            return MenuBarCreationStrategyFactory.getInstance().getMenuBarCreationStrategy().createMenuItem(this);
        } else {
            return super.makeItem(false);
        }
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Retrieves the Metasys component factory
     */
    protected BaseComponentFactory getComponentFactory()
    {
        // The same shared factory is returned for every spec.
        return factory;
    }


}
