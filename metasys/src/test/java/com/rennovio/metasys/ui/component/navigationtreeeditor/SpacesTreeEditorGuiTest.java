/*
 * Works the spaces tree editor through its edit and save buttons and through addSpace, renameSpace
 * and deleteSpace. It then reads the server's property 2390 at a reference built from the root's
 * reference and the space names. One server, logged in in configuration mode, and one director are
 * set up once for the class. A refused save opens a message, so a dialog closer is started before
 * pressing save and joined after.
 */
package com.rennovio.metasys.ui.component.navigationtreeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.component.navigationtreeeditor.spacestree.SpacesTreeNode;
import com.rennovio.metasys.ui.component.navigationtreeeditor.spacestree.SpacesTreeView;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.site.SiteServer;

/**
 * Facility > Spaces tree editor against the stand-in: the spaces tree shows; a space added, saved,
 * renamed and saved is on the server with its new name, deleted and saved is gone (also when its
 * child was deleted before it); a space whose name its parent already holds is refused (the editor tells it and stays in edit mode). Needs a
 * display (profile gui).
 */
public class SpacesTreeEditorGuiTest
{
    private static SiteServer server;
    private static MetasysComponentDirector director;

    @BeforeClass
    public static void start() throws Exception
    {
        server = SiteFixture.login(ServiceMode.CONFIG);
        director = SiteFixture.director();
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    /**
     * Buttons are found in the view by the names edit and save; each change below is bracketed by
     * edit, then save.
     */
    private static void press(SpacesTreeView view, String button)
    {
        WizardGui.find(view, JButton.class, button).doClick();
    }

    @Test
    public void aSpaceIsAddedRenamedAndARepeatedNameRefused() throws Exception
    {
        director.menuItemSelected(MetasysMenuItemSpecification.TOOLS_SPACES_TREE_EDITOR);
        SpacesTreeView view = WizardGui.find(MetasysComponentDirector.getDisplayFrame(), SpacesTreeView.class, null);
        assertNotNull(view);
        SpacesTreeNode root = view.getRoot();
        assertTrue(root.getChildCount() > 0);

        press(view, "edit");
        view.addSpace(root, "Annex");
        press(view, "save");
        // A space's reference is its parent's reference plus a dot and its name, for example the
        // root reference + ".Annex".
        String reference = root.getReference() + ".Annex";
        assertEquals("Annex", server.getPropertyText(reference, 2390));

        press(view, "edit");
        SpacesTreeNode saved = null;
        for (int i = 0; i < view.getRoot().getChildCount(); i++)
        {
            SpacesTreeNode n = (SpacesTreeNode) view.getRoot().getChildAt(i);
            // The loop keeps the last child named Annex, and saved keeps its earlier value when no
            // child matches.
            saved = "Annex".equals(n.getName()) ? n : saved;
        }
        view.renameSpace(saved, "East Annex");
        press(view, "save");
        assertEquals("East Annex", server.getPropertyText(reference, 2390));

        press(view, "edit");
        for (int i = 0; i < view.getRoot().getChildCount(); i++)
        {
            SpacesTreeNode n = (SpacesTreeNode) view.getRoot().getChildAt(i);
            saved = "East Annex".equals(n.getName()) ? n : saved;
        }
        view.deleteSpace(saved);
        press(view, "save");
        // Once the delete is saved, the property at the old reference reads null.
        assertNull(server.getPropertyText(reference, 2390));

        press(view, "edit");
        // The first child's name is already taken under the root, so adding it again must be
        // refused.
        String taken = ((SpacesTreeNode) view.getRoot().getChildAt(0)).getName();
        view.addSpace(view.getRoot(), taken);
        // The closer starts before save so the refusal message gets closed.
        Thread closer = WizardGui.disposeNextDialog();
        press(view, "save");
        closer.join();
        assertTrue("refused: still editing", view.getIsEditMode());
    }

    @Test
    public void aSpaceDeletedAfterItsChildIsSaved() throws Exception
    {
        // The view is built directly with an empty reference rather than through the menu, then
        // prepared before use.
        SpacesTreeView view = new SpacesTreeView(new ViewDefinition("", 0, 0, null));
        view.prepareForShow();
        press(view, "edit");
        // addSpace returns the new node, so Room is added under the Wing just created.
        view.addSpace(view.addSpace(view.getRoot(), "Wing"), "Room");
        press(view, "save");
        String wing = view.getRoot().getReference() + ".Wing";
        assertEquals("Room", server.getPropertyText(wing + ".Room", 2390));

        press(view, "edit");
        for (int i = 0; i < view.getRoot().getChildCount(); i++)
        {
            SpacesTreeNode n = (SpacesTreeNode) view.getRoot().getChildAt(i);
            if ("Wing".equals(n.getName()))
            {
                // The child is deleted before its parent, which is the order this test checks.
                view.deleteSpace((SpacesTreeNode) n.getChildAt(0));
                view.deleteSpace(n);
            }
        }
        Thread closer = WizardGui.disposeNextDialog();
        press(view, "save");
        // This save is expected to go through, so the closer is interrupted before join rather
        // than left waiting for a message.
        closer.interrupt();
        closer.join();
        assertFalse("saved", view.getIsEditMode());
        assertNull(server.getPropertyText(wing, 2390));
    }

    @Test
    public void aSpaceRenamedBeforeSavingTakesTheSpaceBelowItAlong() throws Exception
    {
        SpacesTreeView view = new SpacesTreeView(new ViewDefinition("", 0, 0, null));
        view.prepareForShow();
        press(view, "edit");
        SpacesTreeNode hall = view.addSpace(view.getRoot(), "Hall");
        view.addSpace(hall, "Lobby");
        // The parent is renamed after its child was added, so the child's saved reference must use
        // the new name, Main Hall.
        view.renameSpace(hall, "Main Hall");
        press(view, "save");
        assertFalse("saved", view.getIsEditMode());
        assertEquals("Lobby", server.getPropertyText(view.getRoot().getReference() + ".Main Hall.Lobby", 2390));
    }
}
