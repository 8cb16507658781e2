package com.rennovio.metasys.ui.wizard;

import java.util.ArrayList;
import java.util.Vector;

import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * A page of the load wizard on which the user picks the devices: the classes that may be picked,
 * the instruction texts, the tree it shows and the items picked.
 */
public interface ISelectDevicesPage
{
    /** The one class of item that may be picked. */
    void setSelectionClass(Integer selectionClass);

    /** The classes of item that may be picked. */
    void setSelectionClasses(ArrayList<Integer> selectionClasses);

    /** The instruction, the header and the text shown when nothing is picked. */
    void setWizardSelDevText(String instructionText, String headerText, String errorTextEmptyDest);

    /** Whether the tree shows only the devices a local application download can reach. */
    void setTreeForLocalApplDownload(boolean localApplOnly);

    /** Fills the tree with the given sites, for the given wizard page. */
    void populateTree(ArrayList<NavNode> siteList, int applicationID);

    /** The items picked. */
    Vector<NavNode> getSelectedItems();
}
