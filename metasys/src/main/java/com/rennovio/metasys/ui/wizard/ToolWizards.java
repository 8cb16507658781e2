package com.rennovio.metasys.ui.wizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.wizard.trunkUtilities.TrunkUtilitiesWizard;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;

/**
 * Starts the device wizards of the Tools and Action menus on the main window, for the items selected in
 * the navigation tree.
 */
public final class ToolWizards
{
    private ToolWizards()
    {
    }

    /** Tools > Trunk utilities: back up or restore field controllers through their supervisors. */
    public static void trunkUtilities(NavNode[] selection)
    {
        TrunkUtilitiesWizard w = new TrunkUtilitiesWizard(new ArrayList<NavNode>(Arrays.asList(selection)),
                new ArrayList<NavNode>(Arrays.asList(selection)));
        JDialog d = w.startWizard(LangStringResources.getString("menuframe.tools.trunk_utilities"));
        d.dispose();
        w.cleanUp();
    }
}
