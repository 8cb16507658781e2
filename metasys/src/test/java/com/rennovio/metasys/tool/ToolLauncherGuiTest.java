package com.rennovio.metasys.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.passthru.LaunchG3Passthru;
import stubs.site.SiteServer;

/**
 * Tools > N2 tools > HVAC PRO online: the tool's launcher (the stand-in program the setting
 * passthruLauncher names) is asked whether the tool is installed and then started with the
 * passthru login of the session; a tool that is not installed is refused with a message and not
 * started; in configuration mode (last) the tool starts once the passthru wizard's test of the
 * device login passed (needs a display: profile gui).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToolLauncherGuiTest {

	private static SiteServer server;
	private static MetasysComponentDirector director;
	private static File dir;
	private static File log;
	private static File tools;

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("passthru").toFile();
		log = new File(dir, "launches.log");
		tools = new File(dir, "tools");
		File launcher = new File(dir, "LaunchG3Passthru");
		String classes = new File(LaunchG3Passthru.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Files.write(launcher.toPath(), ("#!/bin/sh\nPASSTHRU_TOOLS=$(cat '" + tools + "') PASSTHRU_LOG='" + log + "' exec '"
				+ System.getProperty("java.home") + "/bin/java' -cp '" + classes + "' stubs.passthru.LaunchG3Passthru \"$@\"\n")
				.getBytes(StandardCharsets.UTF_8));
		assertTrue(launcher.setExecutable(true));
		System.setProperty("passthruLauncher", launcher.getPath());

		server = SiteFixture.login(ServiceMode.ONLINE);
		director = SiteFixture.director();
		director.loadNavigationViews();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** @return the message box the tool shows, or null when none shows within 10 s */
	private static JDialog messageBox() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog) w;
				}
			}
		}
		return null;
	}

	@Test
	public void anInstalledToolStartsWithTheSessionsLoginAndAMissingOneIsRefused() throws Exception {
		Files.write(tools.toPath(), "Hvacpro.exe,CCT".getBytes(StandardCharsets.UTF_8));
		SwingUtilities.invokeLater(() -> director.menuItemSelected(MetasysMenuItemSpecification.N2_TOOLS_HVAC_PRO));
		// the launcher makes the file as it opens it and writes its line as it closes it
		for (int i = 0; i < 100 && log.length() == 0; i++) {
			Thread.sleep(100);
		}
		JDialog unexpected = log.exists() ? null : messageBox();
		if (unexpected != null) {
			SwingUtilities.invokeAndWait(unexpected::dispose);
		}
		assertTrue("no launch recorded", log.exists());
		List<String> launches = Files.readAllLines(log.toPath());
		assertEquals(1, launches.size());
		String[] parts = launches.get(0).split("\t");
		assertEquals("Hvacpro.exe", parts[0]);
		assertEquals("localhost", parts[1]);
		// the session's token goes to the tool
		assertEquals(MetasysProperties.getSessionToken().getElementsByTagName("securityToken").item(0).getTextContent().trim(), parts[3]);
		assertEquals("admin", parts[5]);

		// GX-9100 is not installed: the launcher says so and the tool is not started
		SwingUtilities.invokeLater(() -> director.menuItemSelected(MetasysMenuItemSpecification.N2_TOOLS_GX_TOOL));
		JDialog message = messageBox();
		assertTrue(message != null);
		SwingUtilities.invokeAndWait(message::dispose);
		Thread.sleep(500);
		assertEquals(1, Files.readAllLines(log.toPath()).size());
	}

	@Test
	public void inConfigurationModeTheToolStartsWithTheDeviceLoginTested() throws Exception {
		Files.write(tools.toPath(), "Gx9100.exe".getBytes(StandardCharsets.UTF_8));
		int before = log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
		MetasysComponentDirector config = WizardGui.login(server);
		config.createComponents(new JRootPane());
		SwingUtilities.invokeAndWait(() -> { });
		config.loadNavigationViews();
		NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
		tree.setSelectionPath(WizardGui.pathOf(tree, "ADS1", "MSTP1", "FC-1"));
		Dialog d = WizardGui.start(() -> config.menuItemSelected(MetasysMenuItemSpecification.N2_TOOLS_GX_TOOL));
		String test = LangStringResources.getString("loadWizard.TestLoginButton");
		String finish = LangStringResources.getString("Wizard.Finish");
		// the device refuses a wrong password
		WizardGui.type(d, 1, "wrong");
		WizardGui.click(d, test);
		assertFalse(WizardGui.button(d, finish).isEnabled());
		WizardGui.type(d, 1, "admin");
		WizardGui.click(d, test);
		WizardGui.click(d, finish);
		WizardGui.waitClosed(d);
		for (int i = 0; i < 100 && (!log.exists() || Files.readAllLines(log.toPath()).size() == before); i++) {
			Thread.sleep(100);
		}
		String[] parts = Files.readAllLines(log.toPath()).get(before).split("\t");
		assertEquals("Gx9100.exe", parts[0]);
		assertEquals("FC-1", parts[2]);
		assertEquals("admin", parts[5]);
	}
}
