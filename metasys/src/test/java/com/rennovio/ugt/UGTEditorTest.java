/*
 * Checks two parts of the UGT graphic editor. The first is cursor lookup by tool name, through the
 * graph window and JCCursorManager. The second is reading the item selected in the navigation
 * tree, both through the editor and through JCGetSelectedNodeCmd. The second test installs its own
 * one-node tree source and clears the shared navigation frame's views both before and after it
 * runs.
 */
package com.rennovio.ugt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Cursor;

import javax.swing.tree.TreePath;

import org.junit.Test;

import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;

/**
 * The UGT graphic editor over the graph toolkit's window: the window's cursor follows the tool
 * (cursors.properties through JCCursorManager), and the item selected in the navigation tree is read
 * by JCGetSelectedNodeCmd.
 */
public class UGTEditorTest
{
    @Test
    public void cursorFollowsTheTool()
    {
        UGTEditorView editor = UGTEditorView.createUGTEditorView("site:ADS1/Programming.Graphic-1");
        // Pan maps to the move cursor and Create to the crosshair.
        editor.getGraphWindow().setCurrentTool("Pan");
        assertEquals(Cursor.MOVE_CURSOR, editor.getGraphWindow().getCursor().getType());
        editor.getGraphWindow().setCurrentTool("Create");
        assertEquals(Cursor.CROSSHAIR_CURSOR, editor.getGraphWindow().getCursor().getType());
        // a tool the properties don't name gets the given standard cursor
        assertEquals(Cursor.HAND_CURSOR, JCCursorManager.getCursor("Unknown", Cursor.HAND_CURSOR).getType());
        // A null tool name gives null, not the fallback cursor.
        assertNull(JCCursorManager.getCursor(null, Cursor.HAND_CURSOR));
    }

    @Test
    public void selectedTreeItemIsRead() throws Exception
    {
        // The source answers only the root, whose reference is empty, with one AV-1 node of class
        // id 165; any other parent has no children.
        NavNodeSource site = new NavNodeSource()
        {
            public NavNode[] getChildren(NavNode parent)
            {
                if (parent.getReference().equals(""))
                {
                    DefaultNavNodeModel av = new DefaultNavNodeModel("site:ADS1/Programming.AV-1", "AV-1");
                    av.setClassId(Integer.valueOf(165));
                    return new NavNode[] { av };
                }
                return new NavNode[0];
            }
        };
        NavFrame nav = MetasysComponentDirector.getNavFrame();
        UGTEditorView editor = UGTEditorView.createUGTEditorView("site:ADS1/Programming.Graphic-1");
        nav.removeAllViews();
        // With no views in the frame, addSelectedItem returns null.
        assertNull("no tree view selected", editor.addSelectedItem());

        DefaultNavNodeModel root = new DefaultNavNodeModel("");
        NavTreeView tree = new NavTreeView(new ViewDefinition("", 0, 52, "Hardware"), root, site);
        nav.addView(tree);
        // The selection path runs from the root to its first child, the AV-1 node the source
        // supplied.
        tree.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(0) }));
        assertEquals("site:ADS1/Programming.AV-1", editor.addSelectedItem());
        JCGetSelectedNodeCmd cmd = new JCGetSelectedNodeCmd();
        // The command reads from the navigation frame and returns the class id as the text "165".
        cmd.setTarget(nav);
        cmd.execute();
        assertEquals("165", cmd.getClassId());
        // The views are removed again so that no other test sees this tree.
        nav.removeAllViews();
    }
}
