package com.rennovio.metasys.ui.component;

import com.rennovio.framework.ui.component.menu.MenuBarCreationStrategy;
import com.rennovio.metasys.MetasysProperties;

/**
 * Chooses the menu bar of the service mode: the Config bar for the configuration tool, the Online bar
 * otherwise (online, simulation, UI lite).
 */
public class MenuBarCreationStrategyFactory
{
    private static final MenuBarCreationStrategyFactory INSTANCE = new MenuBarCreationStrategyFactory();

    private MenuBarCreationStrategy strategy;

    public static MenuBarCreationStrategyFactory getInstance()
    {
        return INSTANCE;
    }

    public synchronized MenuBarCreationStrategy getMenuBarCreationStrategy()
    {
        if (strategy == null)
        {
            strategy = MetasysProperties.serviceModeIsConfig()
                    ? new ConfigMenuBarCreationStrategy() : new OnlineMenuBarCreationStrategy();
        }
        return strategy;
    }

    /** Forgets the strategy, so the next call chooses again (after the service mode changes). */
    public synchronized void reset()
    {
        strategy = null;
    }
}
