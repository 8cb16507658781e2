/*
 * Pairs a menu item specification with whether that item is to be enabled; both values are fixed
 * when it is built and are only read afterwards.
 */
package com.rennovio.framework.ui.component.menu;

/**
 * Whether a menu item is to be enabled.
 */
public class MenuEnablementDescriptor
{
    private final MenuItemSpecification specification;
    private final boolean enabled;

    public MenuEnablementDescriptor(MenuItemSpecification specification, boolean enabled)
    {
        this.specification = specification;
        this.enabled = enabled;
    }

    public MenuItemSpecification getSpecification() { return specification; }
    public boolean isEnabled() { return enabled; }
}
