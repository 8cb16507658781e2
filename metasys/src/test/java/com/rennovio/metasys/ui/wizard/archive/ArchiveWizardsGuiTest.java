/*
 * Runs the archive wizards end to end. The class logs in once in configuration mode and keeps one
 * director. Each test queues a wizard on the event thread with `WizardGui.start`, then drives its
 * dialog: it picks archives from a list, types into the first text field, clicks localized buttons
 * and answers the message boxes that follow. It finally checks the server's archive service and
 * `MetasysProperties.getArchiveName`. Archives created, copied, deleted and opened stay on the
 * server across tests, so what a test finds depends on the tests that ran before it.
 */
package com.rennovio.metasys.ui.wizard.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.domain.retrieveArchiveNames.ArchiveData;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.site.SiteServer;

/**
 * The archive wizards (new, open with upgrade, copy, close, restore) run through their dialogs against
 * the stand-in's archive service, as the Item and Tools menus start them (needs a display: profile gui).
 */
public class ArchiveWizardsGuiTest
{
    private static SiteServer server;
    private static MetasysComponentDirector director;

    @BeforeClass
    public static void start() throws Exception
    {
        server = SiteFixture.login(ServiceMode.CONFIG);
        FrameworkProperties.userName = "admin";
        director = SiteFixture.director();
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    /**
     * Resolves the resource key to the localized button text before clicking.
     */
    private static void click(Dialog d, String key) throws Exception
    {
        WizardGui.click(d, LangStringResources.getString(key));
    }

    /** Answers an option box with its option (plain JOptionPane labels are Yes/No/OK). */
    private static void answer(Dialog d, String label) throws Exception
    {
        // The button is found first, then clicked through `invokeLater`. If that click opens
        // another modal dialog, it blocks inside the event thread, and the test thread stays free
        // to find and answer it; `waitClosed` then waits for `d` to go away.
        final AbstractButton b = WizardGui.button(d, label);
        SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
        WizardGui.waitClosed(d);
    }

    private static void select(Dialog d, String name) throws Exception
    {
        // Every list's elements are cast to `ArchiveData`. The first element with a matching name
        // is selected on the event thread, and an `AssertionError` is thrown when no list holds
        // one.
        for (Component c : WizardGui.all(d, new ArrayList<Component>()))
        {
            if (c instanceof JList)
            {
                final JList<?> l = (JList<?>) c;
                for (int i = 0; i < l.getModel().getSize(); i++)
                {
                    if (name.equals(((ArchiveData) l.getModel().getElementAt(i)).getName()))
                    {
                        final int k = i;
                        SwingUtilities.invokeAndWait(new Runnable() { public void run() { l.setSelectedIndex(k); } });
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no archive " + name + " in " + d.getTitle());
    }

    private static void type(Dialog d, final String text) throws Exception
    {
        // Sets the first `JTextField` in depth-first order and quietly does nothing if there is
        // none; unlike `WizardGui.type`, it sends no key release.
        for (Component c : WizardGui.all(d, new ArrayList<Component>()))
        {
            if (c instanceof JTextField)
            {
                final JTextField f = (JTextField) c;
                SwingUtilities.invokeAndWait(new Runnable() { public void run() { f.setText(text); } });
                return;
            }
        }
    }

    @Test
    public void aNewArchiveIsCreatedAndOpenedAndABadNameIsRefused() throws Exception
    {
        // `Runnable.run` cannot throw the command's checked exception, so it is rethrown
        // unchecked.
        Dialog d = WizardGui.start(new Runnable() { public void run()
        {
            try
            {
                new com.rennovio.metasys.command.CreateArchiveCmd().execute();
            }
            catch (com.rennovio.framework.command.CommandExecutionException e)
            {
                throw new IllegalStateException(e);
            }
        } });
        // A name starting with a digit is refused: a message box is answered OK, and no archive of
        // that name is created.
        type(d, "1Plant");
        click(d, "Wizard.CreateButton");
        answer(WizardGui.dialog(d), "OK"); // NewArchive.InvalidName
        assertFalse(server.getArchiveService().getArchiveNames().contains("1Plant"));
        type(d, "Plant");
        click(d, "Wizard.CreateButton");
        // The next dialog is either the question to close an archive that is already open, which
        // shows only when an earlier test left one open, or the create-site question. Anything
        // whose title differs from the create-site title is answered Yes, and the dialog after it
        // is fetched.
        Dialog q = WizardGui.dialog(d);
        if (q != null && !q.getTitle().equals(LangStringResources.getString("CreateArchiveWizard.CreateSiteTitle")))
        {
            answer(q, "Yes"); // close the archive open before
            q = WizardGui.dialog(d);
        }
        // The wizard closes before the create-site question is answered.
        WizardGui.waitClosed(d);
        answer(q, "No"); // insert a site into it: no
        assertTrue(server.getArchiveService().getArchiveNames().contains("Plant"));
        assertTrue(server.getArchiveService().getOpenArchives().contains("Plant"));
        assertEquals("Plant", MetasysProperties.getArchiveName());
    }

    @Test
    public void anArchiveNeedingAnUpgradeIsUpgradedUnderAValidNameAndOpened() throws Exception
    {
        Dialog d = WizardGui.start(new Runnable() { public void run() { ArchiveWizards.open(); } });
        select(d, "Old_Site");
        // The archive needs an upgrade, so opening it asks first; the upgrade option is chosen.
        answer(WizardGui.dialog(d), LangStringResources.getString("Wizard.OpenButton.Upgrade"));
        answer(WizardGui.dialog(d), "Yes"); // Old_Site is not a valid name: take OldSite
        WizardGui.waitClosed(d);
        // After the upgrade the archive lives only under the new name and needs no further action.
        assertEquals("NONE", server.getArchiveService().getActionNeeded("OldSite"));
        assertFalse(server.getArchiveService().getArchiveNames().contains("Old_Site"));
        assertEquals("OldSite", MetasysProperties.getArchiveName());
    }

    @Test
    public void aNameOfDigitsOnlyIsOfferedAValidReplacement()
    {
        // A digits-only name is given, together with the existing names the replacement must be
        // checked against; the result must pass the same validity check.
        String name = OpenArchiveWizard.generateValidArchiveName("2024", server.getArchiveService().getArchiveNames());
        assertTrue(name, OpenArchiveWizard.isValidArchiveName(name));
    }

    @Test
    public void aCopyIsMadeAndOpenedThenClosed() throws Exception
    {
        Dialog d = WizardGui.start(new Runnable() { public void run() { ArchiveWizards.copy(); } });
        select(d, "Default");
        type(d, "DefaultCopy");
        click(d, "Wizard.CopyButton");
        Dialog q = WizardGui.dialog(d);
        // The close question shows only when some archive is open at that point.
        if (q != null)
        {
            answer(q, "Yes"); // close the open archive
        }
        WizardGui.waitClosed(d);
        assertTrue(server.getArchiveService().getArchiveNames().contains("DefaultCopy"));
        // The open archives come back as one string, so an exact match means the copy is the only
        // one open.
        assertEquals("DefaultCopy", server.getArchiveService().getOpenArchives());

        // Closing needs just the Yes answer; afterwards both the server and the client properties
        // show an empty name.
        q = WizardGui.start(new Runnable() { public void run() { ArchiveWizards.close(); } });
        answer(q, "Yes");
        assertEquals("", server.getArchiveService().getOpenArchives());
        assertEquals("", MetasysProperties.getArchiveName());
    }

    @Test
    public void anArchiveDeletedThroughTheItemMenuIsRestoredFromItsBackup() throws Exception
    {
        // Lab is created and opened directly, so an archive other than Default is open when
        // Default is deleted.
        assertTrue(AbstractArchiveWizard.sendCreateArchive("Lab"));
        assertTrue(AbstractArchiveWizard.sendOpenArchive("Lab"));
        Dialog d = WizardGui.start(new Runnable() { public void run()
        {
            director.menuItemSelected(MetasysMenuItemSpecification.ITEM_DELETE_ARCHIVE);
        } });
        final JComboBox<?> names = WizardGui.find(d, JComboBox.class, null);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { names.setSelectedItem("Default"); } });
        // The first OK confirms the deletion; the second dismisses the deleted notice. Lab stays
        // the open archive.
        answer(d, "OK");
        answer(WizardGui.dialog(d), "OK"); // deleted
        assertFalse(server.getArchiveService().getArchiveNames().contains("Default"));
        assertEquals("Lab", MetasysProperties.getArchiveName());
        d = WizardGui.start(new Runnable() { public void run() { ArchiveWizards.restore(); } });
        select(d, "Default");
        click(d, "Wizard.RestoreButton");
        WizardGui.waitClosed(d);
        // The restore may finish after its dialog closes, so this waits up to 50 × 100 ms = 5 s
        // for the name to reappear.
        for (int i = 0; i < 50 && !server.getArchiveService().getArchiveNames().contains("Default"); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(server.getArchiveService().getArchiveNames().contains("Default"));
        // Restoring Default does not change which archive is open.
        assertEquals("Lab", server.getArchiveService().getOpenArchives());
    }
}
