/*
 * Drives the resource file wizard end to end through the real Swing components, against the server
 * of the shared site fixture. It builds the director's components, selects FC-1 in the navigation
 * tree and opens its resource file viewer. It then finds that viewer's New button by its localized
 * label and steps the wizard dialog to Finish. The new extension is read back from the server and
 * from the viewer. The same file is then offered a second time to check that a duplicate name is
 * refused. The temporary directory and file are deleted at the end.
 */
package com.rennovio.metasys.ui.wizard.resourceFileExtensionWizard;

import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.find;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static com.rennovio.metasys.ui.wizard.WizardGui.waitClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.component.extensionviewer.ResourceFileExtensionViewer;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * View > Selected item of a field controller shows its resource files; New there
 * (AddNodeViewMcrCmd) runs the resource file extension wizard: a missing file and a file of a name the
 * controller has are refused; the file chosen becomes an extension of the controller at the server,
 * holding the file, and shows as a tab (needs a display: profile gui).
 */
public class ResourceFileExtensionWizardGuiTest
{
    /**
     * Every test in the class shares this fixture; it supplies both the director and the server
     * queried below.
     */
    @ClassRule
    public static final SiteFixture site = WizardGui.site();

    @Test
    public void aResourceFileBecomesAnExtensionOfTheController() throws Exception
    {
        File dir = Files.createTempDirectory("resources").toFile();
        File setup = new File(dir, "setup.txt");
        // The text written here as UTF-8 is what the server's stored copy must decode to at the
        // end.
        Files.write(setup.toPath(), "fan=on\n".getBytes(StandardCharsets.UTF_8));
        MetasysComponentDirector director = site.getDirector();
        director.createComponents(new JRootPane());
        // The empty task waits until events queued by createComponents have run, so the navigation
        // views load into finished components.
        SwingUtilities.invokeAndWait(() -> { });
        director.loadNavigationViews();
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        tree.setSelectionPath(WizardGui.pathOf(tree, "ADS1", "Field Bus", "FC-1"));
        // Because invokeAndWait returns only after the menu action has run on the event thread,
        // the viewer is already in the display frame when it is searched for.
        SwingUtilities.invokeAndWait(() -> director.menuItemSelected(MetasysMenuItemSpecification.VIEW_SELECTED_ITEM));
        ResourceFileExtensionViewer viewer = find(MetasysComponentDirector.getDisplayFrame(), ResourceFileExtensionViewer.class, null);
        assertNotNull("the controller's resource files", viewer);
        SwingUtilities.invokeAndWait(viewer::prepareForShow);
        JButton add = null;
        // The loop keeps the last JButton whose text equals the localized New label; if none
        // matches, add stays null.
        for (java.awt.Component c : WizardGui.all(viewer, new java.util.ArrayList<java.awt.Component>()))
        {
            add = c instanceof JButton && LangStringResources.getString("ResourceFileViewer.New").equals(((JButton) c).getText()) ? (JButton) c : add;
        }
        // Both wizard runs click this one fixed button.
        final JButton newButton = add;
        Dialog d = WizardGui.start(newButton::doClick);
        String next = LangStringResources.getString("Wizard.Next");
        // The first Next leaves the opening page; text field 0 on the following page takes the
        // file path.
        click(d, next);
        type(d, 0, new File(dir, "missing.txt").getPath());
        // A path to a file that does not exist must leave Next disabled.
        assertFalse("a missing file is refused", button(d, next).isEnabled());
        type(d, 0, setup.getPath());
        // Two more pages pass with what they already hold before Finish.
        click(d, next);
        click(d, next);
        click(d, LangStringResources.getString("Wizard.Finish"));
        waitClosed(d);
        // The extension is expected as Resource1 under FC-1.
        String ref = "site:ADS1/Field Bus.FC-1.Resource1";
        assertEquals("setup.txt", site.server().getPropertyText(ref, 2390));
        // getFile returns Base64 text, and the MIME decoder skips any line breaks in it; the
        // decoded bytes must equal what was written to setup.txt.
        assertEquals("fan=on\n", new String(Base64.getMimeDecoder().decode(site.server().getFile(ref, 902)), StandardCharsets.UTF_8));
        assertTrue("the new resource file shows", viewer.getResourceReferences().contains(ref));

        // the controller has setup.txt now: the same file again is refused
        d = WizardGui.start(newButton::doClick);
        click(d, next);
        type(d, 0, setup.getPath());
        // Offering the path of a file that is already attached must also leave Next disabled.
        assertFalse("a file of a name the controller has is refused", button(d, next).isEnabled());
        // Next stays disabled, so the dialog is left through Cancel; waitClosed keeps cleanup from
        // starting while it is still open.
        click(d, LangStringResources.getString("Wizard.Cancel"));
        waitClosed(d);
        // The file is deleted first because a directory that still has entries cannot be deleted;
        // && skips the directory delete if the file delete fails.
        assertTrue(setup.delete() && dir.delete());
    }
}
