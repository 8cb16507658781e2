/*
 * Drives the database import wizard through its real dialogs. A zip with a single archive.xml
 * entry is written to a temporary file, and the wizard is opened from the director's menu handler
 * through start. Its file chooser is first pointed at a file the test never creates, then at the
 * real zip, and the new archive is named before Finish. The test then waits for a dialog that
 * holds a JOptionPane, checks that the archive service lists the new name, and dismisses the
 * message.
 */
package com.rennovio.metasys.ui.wizard.database;

import static com.rennovio.metasys.ui.wizard.WizardGui.all;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static com.rennovio.metasys.ui.wizard.WizardGui.waitClosed;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Tools > Database > Import: an exported archive file is sent to the site in pieces and becomes an
 * archive database of the name given; a file that does not exist is refused (needs a display:
 * profile gui).
 */
public class DatabaseImportWizardGuiTest
{
    @ClassRule
    public static final SiteFixture site = WizardGui.site();

    /**
     * Walks the components that all collects from the dialog and returns the first JFileChooser.
     * When there is none it fails the test with an AssertionError instead of returning null.
     */
    private static JFileChooser chooser(Dialog d)
    {
        for (Component c : all(d, new ArrayList<Component>()))
        {
            if (c instanceof JFileChooser)
            {
                return (JFileChooser) c;
            }
        }
        throw new AssertionError("no file chooser");
    }

    private static void choose(Dialog d, final File f) throws Exception
    {
        final JFileChooser fc = chooser(d);
        // Swing components belong to the event dispatch thread. invokeAndWait blocks until the
        // selection is set, so the next click sees it.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { fc.setSelectedFile(f); } });
    }

    @Test
    public void anExportedArchiveIsImportedUnderANewName() throws Exception
    {
        File export = File.createTempFile("plant", ".zip");
        export.deleteOnExit();
        // try-with-resources closes the zip stream, which finishes the archive on disk before the
        // wizard opens the file.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(export)))
        {
            z.putNextEntry(new ZipEntry("archive.xml"));
            z.write("<archive name=\"Plant\"/>".getBytes("UTF-8"));
            z.closeEntry();
        }
        Dialog d = start(new Runnable() { public void run()
        {
            site.getDirector().menuItemSelected(MetasysMenuItemSpecification.TOOLS_DATABASE_IMPORT);
        } });
        String next = LangStringResources.getString("Wizard.Next");
        click(d, next);
        // A file in the same temporary folder that nothing writes, so the wizard is asked to
        // import a path that has no file behind it.
        choose(d, new File(export.getParentFile(), "missing-export.zip"));
        click(d, next);
        // The chooser still showing is how the test tells that Next did not leave the file page.
        assertTrue("a missing file is refused: the wizard stays on the file", chooser(d).isShowing());
        choose(d, export);
        click(d, next);
        type(d, 0, "Imported");
        click(d, next);
        click(d, LangStringResources.getString("Wizard.Finish"));
        // the import's thread shows its message box (not its progress dialog) once it is done
        Dialog done = WizardGui.waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof Dialog
                && WizardGui.find((Dialog) w, JOptionPane.class, null) != null).map(w -> (Dialog) w).findFirst().orElse(null));
        // The list of names is the failure message, so a failed import shows which archives exist.
        assertTrue(site.server().getArchiveService().getArchiveNames().toString(), site.server().getArchiveService().getArchiveNames().contains("Imported"));
        click(done, "OK");
        // Waits for the wizard itself to close once the message box is dismissed.
        waitClosed(d);
    }
}
