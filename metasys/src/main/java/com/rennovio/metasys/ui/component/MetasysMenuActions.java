package com.rennovio.metasys.ui.component;

/**
 * The menu items whose action the client runs itself (dialogs, wizards, help), given to the director.
 */
final class MetasysMenuActions
{
    private MetasysMenuActions()
    {
    }

    static void register(MetasysComponentDirector director)
    {
    }
}
