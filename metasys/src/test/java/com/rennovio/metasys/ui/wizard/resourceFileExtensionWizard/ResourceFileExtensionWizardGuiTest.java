package com.rennovio.metasys.ui.wizard.resourceFileExtensionWizard;

import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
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

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.wizard.WizardGui;
import com.rennovio.metasys.ui.wizard.extensionWizard.ExtensionListPanel;

/**
 * New on an item's resource file extensions (first-commit AddNodeViewMcrCmd's ExtensionListPanel)
 * runs the resource file extension wizard: a missing file and a file of a name the item has are
 * refused; the file chosen becomes an extension of the item at the server, its content the file's
 * (needs a display: profile gui).
 */
public class ResourceFileExtensionWizardGuiTest
{
    @ClassRule
    public static final SiteFixture site = WizardGui.site();

    @Test
    public void aResourceFileBecomesAnExtensionOfTheItem() throws Exception
    {
        File dir = Files.createTempDirectory("resources").toFile();
        File taken = new File(dir, "notes.txt");
        Files.write(taken.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        File setup = new File(dir, "setup.txt");
        Files.write(setup.toPath(), "fan=on\n".getBytes(StandardCharsets.UTF_8));
        DefaultNavNodeModel av1 = new DefaultNavNodeModel("site:ADS1/Programming.AV-1", "AV-1");
        av1.setClassId(Integer.valueOf(165));
        final ExtensionListPanel list = (ExtensionListPanel) MetasysComponentFactory.instance().createExtensionListPanel(av1,
                ViewConstants.VIEWER_RESOURCE_FILE_EXT, "Resource files", 0);
        list.addEntry("site:ADS1/Programming.AV-1.notes.txt", "notes.txt");
        Dialog d = start(new Runnable() { public void run() { list.newPressed(); } });
        String next = LangStringResources.getString("Wizard.Next");
        click(d, next);
        type(d, 0, new File(dir, "missing.txt").getPath());
        assertFalse("a missing file is refused", button(d, next).isEnabled());
        type(d, 0, taken.getPath());
        assertFalse("a file of a name the item has is refused", button(d, next).isEnabled());
        type(d, 0, setup.getPath());
        click(d, next);
        click(d, next);
        click(d, LangStringResources.getString("Wizard.Finish"));
        waitClosed(d);
        assertNotNull(list.getNewlyCreatedItem());
        String ref = list.getNewlyCreatedItem().getReference();
        assertEquals("site:ADS1/Programming.AV-1.Resource1", ref);
        assertEquals("setup.txt", site.server().getPropertyText(ref, 2390));
        assertEquals("fan=on\n", new String(Base64.getMimeDecoder().decode(site.server().getFile(ref, 902)), StandardCharsets.UTF_8));
        assertTrue(setup.delete() && taken.delete() && dir.delete());
    }
}
