/*
 * Builds a Swing menu component from a fixed description. getMenuItem runs makeItem first and then
 * the authorize hook, so a subclass that overrides authorize receives a finished item with its
 * label, icon and visibility already set. Each non-menu item gets an action listener that calls
 * fire. On each click, fire looks up the component factory's listener, wraps the click in a
 * MenuItemEvent that carries the selected state, and sends it through a DirectableMenuItem.
 * Because the factory is fetched from the singleton inside fire, it is resolved when the item is
 * clicked, not when it is built.
 */
package com.rennovio.framework.ui.component.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.BaseComponentFactory;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableMenuItem;
import com.rennovio.framework.ui.component.event.MenuItemEvent;

/**
 * Describes one menu or menu item: the key of its label, an optional icon key and accelerator, whether
 * it shows, and its kind (MENU, ITEM or CHECKBOX). Items fire a MenuItemEvent to the listener of the
 * component factory (the director).
 */
public class MenuItemSpecification
{
    public static final String MENU = "MENU";
    public static final String ITEM = "ITEM";
    public static final String CHECKBOX = "CHECKBOX";

    private final String messageKey;
    private final String iconKey;
    private final KeyStroke accelerator;
    private final boolean visible;
    private final String type;

    public MenuItemSpecification(String messageKey, String iconKey, KeyStroke accelerator, boolean visible, String type)
    {
        this.messageKey = messageKey;
        this.iconKey = iconKey;
        this.accelerator = accelerator;
        this.visible = visible;
        this.type = type;
    }

    public String getMessageKey() { return messageKey; }
    public String getIconKey() { return iconKey; }
    public KeyStroke getAccelerator() { return accelerator; }
    public boolean isVisible() { return visible; }
    public String getType() { return type; }

    /**
     * @param useStrategy whether the menu bar strategy makes the item
     */
    public JMenuItem getMenuItem(boolean useStrategy)
    {
        JMenuItem item = makeItem(useStrategy);
        // authorize must follow makeItem; if it ran first, it would have no item to change.
        authorize(item);
        return item;
    }

    /**
     * Makes the Swing item for this specification.
     */
    protected JMenuItem makeItem(boolean useStrategy)
    {
        String label = LangStringResources.getString(messageKey);
        final JMenuItem item;
        // The constants are compared as MENU.equals(type), so a null type does not throw. It falls
        // through to the last branch, like any unknown type, and becomes a DirectableMenuItem.
        if (MENU.equals(type))
        {
            item = new JMenu(label);
        }
        else if (CHECKBOX.equals(type))
        {
            item = new JCheckBoxMenuItem(label);
        }
        else
        {
            item = new DirectableMenuItem(label);
        }
        // The component name is the message key itself, not the translated label, so it stays the
        // same whatever language the label is in.
        item.setName(messageKey);
        item.setVisible(visible);
        if (iconKey != null)
        {
            Icon icon = IconResources.getIcon(iconKey);
            item.setIcon(icon);
        }
        // Swing's JMenu throws an Error from setAccelerator, so a menu keeps no accelerator even
        // when the specification has one.
        if (accelerator != null && !(item instanceof JMenu))
        {
            item.setAccelerator(accelerator);
        }
        // Menus only open submenus, so only leaf items and check boxes report clicks through fire.
        if (!(item instanceof JMenu))
        {
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    fire(item);
                }
            });
        }
        return item;
    }

    private void fire(JMenuItem item)
    {
        BaseComponentFactory factory = getComponentFactory();
        // With no factory, the listener is null and the event fires with nothing attached to
        // receive it.
        ComponentChangedListener l = factory == null ? null : factory.getComponentChangedListener();
        DirectableMenuItem d;
        if (item instanceof DirectableMenuItem)
        {
            d = (DirectableMenuItem) item;
        }
        else
        {
            // A check box item is not a DirectableMenuItem, so each of its clicks creates a new
            // wrapper labelled with the item's text.
            d = new DirectableMenuItem(item.getText());
        }
        // The listener is added only while the wrapper has none, so repeated clicks on the same
        // DirectableMenuItem do not register it again.
        if (l != null && d.getListenerCount() == 0)
        {
            d.addComponentChangedListener(l);
        }
        // The event's source is this specification, not the Swing item. isSelected carries the
        // check box state.
        d.fireComponentChangedEvent(new MenuItemEvent(this, item.isSelected()));
    }

    /**
     * Lets the item be used; subclasses turn off what the user may not do.
     */
    protected void authorize(JMenuItem item)
    {
    }

    protected BaseComponentFactory getComponentFactory()
    {
        return com.rennovio.framework.ui.component.BaseComponentFactorySingleton.instance();
    }

    public String toString()
    {
        return messageKey;
    }
}
