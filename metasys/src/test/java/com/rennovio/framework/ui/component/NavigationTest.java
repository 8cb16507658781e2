/*
 * Builds a NavTreeView over a stub NavNodeSource and checks lazy loading: a node asks the source
 * for its children on its first expansion only, stays expandable until read, and is read again
 * after a reload, after updateView replaces its parent's children, or after a failed read. Other
 * tests check the selection data and events the tree sends to its listeners, that ViewerDataModel
 * keeps the selected view when an earlier one is removed, and that SelectionManager tracks one
 * active panel while DisplayFrame keeps its panels across layouts.
 */
package com.rennovio.framework.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.Test;

import com.rennovio.framework.ui.component.event.OpenViewerEvent;
import com.rennovio.framework.ui.component.event.SetSelectionEvent;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavNodeSource;
import com.rennovio.framework.ui.component.viewer.ViewerDataModel;

/**
 * The navigation tree reads children as nodes expand, and announces selection and opening to the
 * director; the selection manager keeps what was selected and which panel is active.
 */
public class NavigationTest
{
    /** A site of two devices, the first with one point; counts the reads. */
    static class Site implements NavNodeSource
    {
        /**
         * Counts every getChildren call, including those that return no children.
         */
        int reads;

        public NavNode[] getChildren(NavNode parent)
        {
            reads++;
            // The root has the empty reference; any node other than the root and site:nae1 has no
            // children.
            if (parent.getReference().equals(""))
            {
                return new NavNode[] { node("site:nae1", "NAE 1"), node("site:nae2", "NAE 2") };
            }
            if (parent.getReference().equals("site:nae1"))
            {
                return new NavNode[] { node("site:nae1/AV-1", "Zone temp") };
            }
            return new NavNode[0];
        }

        static DefaultNavNodeModel node(String ref, String name)
        {
            DefaultNavNodeModel n = new DefaultNavNodeModel(ref, name);
            n.setClassId(Integer.valueOf(176));
            return n;
        }
    }

    @Test
    public void treeExpandsOnDemandAndAnnouncesSelectionAndOpen()
    {
        Site site = new Site();
        DefaultNavNodeModel root = new DefaultNavNodeModel("");
        NavTreeView tree = new NavTreeView(new ViewDefinition("", 0, 52, "Hardware"), root, site);
        final List<EventObject> events = new ArrayList<EventObject>();
        tree.addComponentChangedListener(new ComponentChangedListener()
        {
            public void componentChanged(ComponentChangedEvent event)
            {
                events.add(event.getTriggerEvent());
            }
        });
        // The constructor already read the root's children, so two nodes exist before any
        // expansion.
        assertEquals(2, root.getChildCount());
        NavNode nae1 = (NavNode) root.getChildAt(0);
        assertFalse("not read yet, so expandable", nae1.isLeaf());
        tree.handleTreeExpansion(new TreePath(new Object[] { root, nae1 }));
        tree.handleTreeExpansion(new TreePath(new Object[] { root, nae1 }));
        // One read for the root at construction plus one for nae1; the second expansion found nae1
        // already read.
        assertEquals("each node is read once", 2, site.reads);
        NavNode point = (NavNode) nae1.getChildAt(0);
        NavNode nae2 = (NavNode) root.getChildAt(1);
        tree.handleTreeExpansion(new TreePath(new Object[] { root, nae2 }));
        // nae2 is read, a third call, and has no children, so only now does it count as a leaf.
        assertTrue("read and empty", nae2.isLeaf());

        tree.setSelectionPath(new TreePath(new Object[] { root, nae1, point }));
        assertSame(point, tree.getSelectedNode());
        // SELECTED_OBJ_REF gives the reference of the selected node.
        assertEquals("site:nae1/AV-1", tree.getSelectedData("SELECTED_OBJ_REF"));
        assertTrue(events.get(events.size() - 1) instanceof SetSelectionEvent);
        assertSame(point, tree.findCachedNode("site:nae1/AV-1"));
        // No node site:nae1/AV-9 is cached, so the lookup stops at nae1, the deepest cached node
        // on its path.
        assertSame(nae1, tree.findDeepestCachedAncestorNode("site:nae1/AV-9"));

        // The listener receives the open event as the trigger event, with the wrapper around the
        // node as its source.
        tree.fireComponentChangedEvent(new OpenViewerEvent(ObjectInstanceWrapper.newNavNode(point)));
        EventObject open = events.get(events.size() - 1);
        assertSame(point, ((ObjectInstanceWrapper) open.getSource()).getNavNode());
    }

    @Test
    public void childExpandedBeforeItsParentIsReloadedIsReadAgain()
    {
        DefaultNavNodeModel root = new DefaultNavNodeModel("");
        NavTreeView tree = new NavTreeView(new ViewDefinition("", 0, 52, "Hardware"), root, new Site());
        // nae1 is read before the root is reloaded; root.getChildAt(0) is then fetched again, and
        // that node must be read on its expansion as on a first one.
        tree.handleTreeExpansion(new TreePath(new Object[] { root, root.getChildAt(0) }));
        tree.reloadChildren(root);
        NavNode nae1 = (NavNode) root.getChildAt(0);
        tree.handleTreeExpansion(new TreePath(new Object[] { root, nae1 }));
        assertEquals("read again as on a first expansion", 1, nae1.getChildCount());
    }

    @Test
    public void childOfANodeGivenFreshChildrenIsReadOnItsExpansion()
    {
        DefaultNavNodeModel root = new DefaultNavNodeModel("");
        NavTreeView tree = new NavTreeView(new ViewDefinition("", 0, 52, "Hardware"), root, new Site());
        tree.handleTreeExpansion(new TreePath(new Object[] { root, root.getChildAt(0) }));
        DefaultNavNodeModel fresh = new DefaultNavNodeModel("");
        fresh.add(Site.node("site:nae1", "NAE 1"));
        // After updateView with a model holding only an unread nae1, the nae1 now under root must
        // ask the source for its one child on expansion.
        tree.updateView(root, fresh);
        NavNode nae1 = (NavNode) root.getChildAt(0);
        tree.handleTreeExpansion(new TreePath(new Object[] { root, nae1 }));
        assertEquals(1, nae1.getChildCount());
    }

    @Test
    public void removingAViewBeforeTheSelectedOneKeepsItSelected()
    {
        ViewerDataModel model = new ViewerDataModel();
        View first = new BasicView(null);
        View second = new BasicView(null);
        model.addView(first);
        model.addView(second);
        model.addView(new BasicView(null));
        // Index 1 selects second; once first at index 0 is removed, the model must still select
        // second and not the view now at index 1.
        model.setSelectedIndex(1);
        model.removeView(first);
        assertSame(second, model.getSelectedView());
    }

    @Test
    public void readFailureLeavesNodeToBeReadAgain()
    {
        final int[] calls = new int[1];
        NavNodeSource failing = new NavNodeSource()
        {
            public NavNode[] getChildren(NavNode parent) throws Exception
            {
                calls[0]++;
                throw new Exception("server down");
            }
        };
        DefaultNavNodeModel root = new DefaultNavNodeModel("");
        NavTreeView tree = new NavTreeView(new ViewDefinition("", 0, 52, "Hardware"), root, failing);
        // Expanding the root is the second call, the first being at construction; both fail, so
        // the root keeps no children yet is not a leaf and can be read again.
        tree.handleTreeExpansion(new TreePath(root));
        assertEquals(0, root.getChildCount());
        assertFalse(root.isLeaf());
        assertEquals(2, calls[0]);
    }

    @Test
    public void selectionManagerActivatesOnePanelAtATime()
    {
        DisplayFrame frame = new DisplayFrame();
        frame.setPanelLayout(PanelLayout.TWO_HORIZONTAL);
        DisplayPanel first = frame.getCurrentLayout().getDisplayPanel(0);
        DisplayPanel second = frame.getCurrentLayout().getDisplayPanel(1);
        // A two-panel layout has panels 0 and 1 only, and index 2 gives null.
        assertNull(frame.getCurrentLayout().getDisplayPanel(2));
        SelectionManager sm = new SelectionManager();
        sm.activateContainer(first);
        // Activating the second panel replaces the first as the active one.
        sm.activateContainer(second);
        assertSame(second, sm.getParentActivateable());
        // Selecting a wrapped panel records it as the last selected component, apart from which
        // panel is active.
        sm.setSelection(new SetSelectionEvent(ObjectInstanceWrapper.newSelectable(first)));
        assertSame(first, sm.getLastSelectedComponent());

        // Switching to FOUR gives four panels, the first being the same object as before.
        frame.setPanelLayout(PanelLayout.FOUR);
        assertEquals(4, frame.getCurrentLayout().getDisplayPanelCount());
        assertSame("panels are kept across layouts", first, frame.getCurrentLayout().getDisplayPanel(0));
    }
}
