/*
 * Starts a DebugFilesServer stub that serves a temporary folder holding trace.log. The test then
 * runs the debug files wizard against it: it picks the address option, checks that a blank address
 * disables Next, types the stub's address, chooses a second temporary folder in the file chooser
 * and finishes. After the confirmation dialog is dismissed and the wizard closes, the copied
 * trace.log must hold exactly the bytes written. The finally block stops the stub whether or not
 * an assertion fails.
 */
package com.rennovio.metasys.ui.wizard.deviceDebugFilesWizard;

import static com.rennovio.metasys.ui.wizard.WizardGui.all;
import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.dialog;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static com.rennovio.metasys.ui.wizard.WizardGui.waitClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.devices.DebugFilesServer;

/**
 * Tools > Diagnostics > Get debug files: a blank device address is refused; the debug files of the
 * device named by its address are copied into the folder chosen (needs a display: profile gui).
 */
public class DeviceDebugFilesWizardGuiTest
{
    @ClassRule
    public static final SiteFixture site = WizardGui.site();

    @Test
    public void theDevicesDebugFilesAreCopiedIntoTheFolder() throws Exception
    {
        File debug = Files.createTempDirectory("device-debug").toFile();
        Files.write(new File(debug, "trace.log").toPath(), "boot ok\n".getBytes(StandardCharsets.UTF_8));
        File folder = Files.createTempDirectory("debug-copy").toFile();
        // Port 0 is passed, and the port is read back with getPort when the address is typed, so
        // no fixed port number is assumed.
        DebugFilesServer device = new DebugFilesServer(0, debug);
        device.start();
        try
        {
            Dialog d = start(() -> site.getDirector().menuItemSelected(MetasysMenuItemSpecification.TOOLS_DIAGNOSTICS_GET_DEBUG_FILES));
            String next = LangStringResources.getString("Wizard.Next");
            click(d, next);
            click(d, LangStringResources.getString("devicediagnostics.debugfiles.wizard.deviceinformation.ipoption"));
            // Two spaces, so the check is against an address of whitespace only, not against an
            // empty field.
            type(d, 0, "  ");
            assertFalse("a blank address is refused", button(d, next).isEnabled());
            type(d, 0, "localhost:" + device.getPort());
            click(d, next);
            JFileChooser chooser = null;
            // Goes through every component and keeps the last JFileChooser it meets. It stays null
            // if there is none.
            for (Component c : all(d, new ArrayList<Component>()))
            {
                chooser = c instanceof JFileChooser ? (JFileChooser) c : chooser;
            }
            // chooser is reassigned in the loop, so it is not effectively final. This final copy
            // is what the lambda can capture.
            final JFileChooser fc = chooser;
            SwingUtilities.invokeAndWait(() -> fc.setSelectedFile(folder));
            click(d, next);
            click(d, LangStringResources.getString("Wizard.Finish"));
            // The dialog WizardGui.dialog returns for the wizard is the one whose OK is clicked.
            // The assertion fails the test when none is found.
            Dialog done = dialog(d);
            assertNotNull(done);
            click(done, "OK");
            waitClosed(d);
            // The file is read only after waitClosed, and the bytes are decoded as UTF-8 as they
            // were written.
            assertEquals("boot ok\n", new String(Files.readAllBytes(new File(folder, "trace.log").toPath()), StandardCharsets.UTF_8));
        }
        finally
        {
            device.stop();
        }
    }
}
