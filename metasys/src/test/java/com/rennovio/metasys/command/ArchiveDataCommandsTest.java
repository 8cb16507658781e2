/*
 * Exercises archive commands in configuration mode against a site server started and logged into
 * once for the class, with a director that the factory's views report to. The restore tests set
 * property 85 of AV-1, take an export or a download, change the value, and check that the import
 * or upload brings the earlier value back in the server's stored text. Other tests cover applying
 * archive changes, the map export, the archive's class and version lists, and an unbound reference
 * lookup that must fail.
 */
package com.rennovio.metasys.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rennovio.domain.getClassidProductVersion.ClassidProductVersionList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.CommandKey;
import com.rennovio.framework.command.DefaultCommandFactory;
import com.rennovio.framework.ui.component.ExportArchiveDataDirectable;
import com.rennovio.framework.ui.component.ImportArchiveDataDirectable;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.ArchiveGetUnboundRefRmtCmd;
import com.rennovio.metasys.command.remote.ArchiveWS;
import com.rennovio.metasys.command.remote.MapExportWS;
import com.rennovio.metasys.command.sct.cloud.archive.DownloadArchiveDataMcrCmd;
import com.rennovio.metasys.command.sct.cloud.archive.UploadArchiveDataMcrCmd;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

import java.util.Base64;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.site.SiteServer;

/**
 * A device's archive data exported and imported (and through the cloud store, also when the store
 * can't be reached), the map export and the archive's product versions, as configuration mode sends
 * them, against the stand-in; an unbound reference lookup the site refuses is a failure.
 */
public class ArchiveDataCommandsTest {

	private static SiteServer server;
	/**
	 * Shared director that the factory's views report to; it also backs the command factory in the
	 * cloud store test.
	 */
	private static MetasysComponentDirector director;
	/**
	 * Object whose property 85 the tests write and then expect an import or upload to restore.
	 */
	private static final String AV = "site:ADS1/Programming.AV-1";

	@BeforeClass
	public static void start() throws Exception {
		server = SiteFixture.login(ServiceMode.CONFIG);
		director = SiteFixture.director();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Writes the parsed value to property 85 of AV, with the batch addressed to the object itself;
	 * the tests later compare the server's stored text with the same string.
	 */
	private static void write(String value) throws Exception {
		com.rennovio.domain.core.Data d = new com.rennovio.domain.core.Data();
		d.setFloatVal(Float.parseFloat(value));
		com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
		o.setRef(AV);
		o.setProperty(java.util.Collections.singletonList(new com.rennovio.domain.getview.Property(d, 85)));
		com.rennovio.domain.objects.Objects objects = new com.rennovio.domain.objects.Objects();
		objects.addObject(o);
		com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS.writePropertyMultiple(objects, AV, 16, null, null);
	}

	@Test
	public void anExportIsImportedBackAndAnUnknownOneRefused() throws Exception {
		write("60.0");
		// Export made through the factory under the name before; a return value of 0 means it
		// succeeded.
		ExportArchiveDataDirectable export = MetasysComponentFactory.instance().createExportArchiveDataDirectable();
		export.setReference("site:ADS1");
		export.setFileName("before");
		export.setDateTime("2026-01-01T00:00:00Z");
		export.setFull(Boolean.TRUE);
		export.execute();
		assertEquals(Integer.valueOf(0), export.getReturnValue());

		// Changed after the export, so the import has a value to undo.
		write("80.0");
		ImportArchiveDataDirectable back = MetasysComponentFactory.instance().createImportArchiveDataDirectable();
		back.setReference("site:ADS1");
		back.setImportName("before");
		back.setFull(Boolean.TRUE);
		back.execute();
		assertEquals(Integer.valueOf(0), back.getReturnValue());
		// The import brought back the 60.0 that was exported.
		assertEquals("60.0", server.getPropertyText(AV, 85));

		// Reusing the directable with a name no export used must give a non-zero code.
		back.setImportName("never made");
		back.execute();
		assertNotEquals(Integer.valueOf(0), back.getReturnValue());

		// the archive's changes applied to the device
		com.rennovio.metasys.ui.component.ApplyArchiveChangesDirectable apply = new com.rennovio.metasys.ui.component.ApplyArchiveChangesDirectable();
		apply.addComponentChangedListener(director);
		apply.setArchiveName("Default");
		apply.setReference("site:ADS1");
		apply.applyArchiveChanges();
		// The server's audit log must record who applied the archive to which device, and the
		// log's text is the failure message.
		assertTrue(server.getAuditLog().toString(), server.getAuditLog().contains("admin applied the archive to site:ADS1"));
	}

	@Test
	public void theCloudStoreTakesBackWhatItGaveAndRefusesAForeignArchive() throws Exception {
		write("61.0");
		// The factory builds the cloud archive macro commands around the shared director.
		DefaultCommandFactory factory = new DefaultCommandFactory(director);
		ExportArchiveDataDirectable poster = new ExportArchiveDataDirectable();
		poster.setReference("site:ADS1");
		poster.setDateTime("2026-01-01T00:00:00Z");
		poster.setFull(Boolean.TRUE);
		// The download fills the directable's payload with the archive as Base64; decoded, each
		// line holds a reference, a property id and a value separated by tabs.
		factory.create(new CommandKey(DownloadArchiveDataMcrCmd.class), null, poster, null).processCommand();
		String archive = poster.getPayload();
		assertTrue(new String(Base64.getDecoder().decode(archive), "UTF-8").contains(AV + "\t85\t61.0"));

		write("81.0");
		ImportArchiveDataDirectable upload = new ImportArchiveDataDirectable();
		upload.setReference("site:ADS1");
		upload.setBase64(archive);
		upload.setFull(Boolean.TRUE);
		// Uploading the archive just downloaded must restore 61.0 over 81.0.
		factory.create(new CommandKey(UploadArchiveDataMcrCmd.class), null, upload, null).processCommand();
		assertEquals(Integer.valueOf(0), upload.getReturnValue());
		assertEquals("61.0", server.getPropertyText(AV, 85));

		// An archive holding only another site's object is refused with a non-zero code.
		upload.setBase64(Base64.getEncoder().encodeToString("site:OTHER/X\t85\t1.0\n".getBytes("UTF-8")));
		factory.create(new CommandKey(UploadArchiveDataMcrCmd.class), null, upload, null).processCommand();
		assertNotEquals(Integer.valueOf(0), upload.getReturnValue());

		// the store can't be reached: the upload hands back its own (missing) code, not the refusal before
		SiteServer gone = SiteFixture.start(ServiceMode.CONFIG);
		gone.stop();
		try {
			factory.create(new CommandKey(UploadArchiveDataMcrCmd.class), null, upload, null).processCommand();
			// With the store unreachable, the upload's return value stays null instead of keeping
			// the earlier refusal's code.
			assertNull(upload.getReturnValue());
		} finally {
			// Points the client back at the running server even if the assertion fails, so the
			// other tests still reach it.
			SiteFixture.point(server, ServiceMode.CONFIG);
		}
	}

	@Test
	public void aMapIsExportedForKnownItemsAndTheArchiveKnowsItsClasses() throws Exception {
		// Two references joined by a comma; success is code 0 with a payload ending in .map, while
		// an unknown reference gives a non-zero code.
		MapExportWS.Result map = MapExportWS.MapExport("site:ADS1/Programming,site:ADS1/MSTP1");
		assertEquals(Integer.valueOf(0), map.errorCode);
		assertTrue(map.payload.endsWith(".map"));
		assertNotEquals(Integer.valueOf(0), MapExportWS.MapExport("site:NOPE").errorCode);

		ClassidProductVersionList classes = ArchiveWS.GetProductClassidVersion();
		// The archive must list more than five class entries and exactly two release patch
		// versions.
		assertTrue(classes.getClassidProductVersion().size() > 5);
		assertEquals(2, ArchiveWS.GetUpdateVersions().getReleasePatchVersion().size());
	}

	@Test
	public void anUnboundReferenceLookupTheSiteRefusesIsAFailure() {
		Properties props = new Properties();
		// The service and method settings are given directly rather than loaded from a resource
		// file.
		props.setProperty("service", "/ArchiveService.asmx");
		props.setProperty("method", "GetUnboundRef");
		ArchiveGetUnboundRefRmtCmd cmd = new ArchiveGetUnboundRefRmtCmd(props);
		cmd.setReference(AV);
		cmd.setProperty(85);
		// The site refuses the lookup, and execute surfaces that refusal as a
		// CommandExecutionException.
		assertThrows(CommandExecutionException.class, cmd::execute);
	}
}
