/*
 * Tests file saving, the maintenance-notice poll and the paged load list against a site server
 * that the class rule starts online. Each file save or delete returns a DirectoryList of what the
 * folder then holds. The maintenance reader runs on its own daemon thread and passes each notice
 * through an observer into a queue the test polls. The load list arrives as callback pages, and
 * the one test that shrinks the static page size puts it back in a finally block.
 */
package com.rennovio.metasys.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennovio.domain.filelists.DirectoryList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.FileAndDirectoryServices;
import com.rennovio.metasys.dataaccess.report.GetLoadListCallbackEvent;
import com.rennovio.metasys.dataaccess.report.GetLoadListData;
import com.rennovio.metasys.dataaccess.report.GetLoadListImpl;
import com.rennovio.metasys.maintenance.MData;
import com.rennovio.metasys.maintenance.MUtil;
import com.rennovio.metasys.maintenance.MaintenanceFileReaderWorker;
import com.rennovio.metasys.maintenance.ObserverData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Saved files, the maintenance notice the client polls and the load list it pages through,
 * against the stand-in site server.
 */
public class FilesAndPollingTest {

	@ClassRule
	public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

	@Test
	public void savedFilesAreListedAndDeletedAndAMissingOneRefused() throws Exception {
		// The first save's returned list is not checked. The second save must list both files,
		// each prefixed with its folder.
		FileAndDirectoryServices.saveFile("reports", "a.xml", "<a/>", false);
		DirectoryList saved = FileAndDirectoryServices.saveFile("reports", "b.xml", "<b/>", false);
		assertEquals(java.util.Arrays.asList("reports/a.xml", "reports/b.xml"), saved.getFile());

		DirectoryList gone = new DirectoryList();
		gone.setFile(Collections.singletonList("reports/a.xml"));
		// The delete returns the files that are left, so removing a.xml leaves only b.xml.
		assertEquals(Collections.singletonList("reports/b.xml"), FileAndDirectoryServices.deleteFiles(gone).getFile());
		try {
			// a.xml is already gone, so this call must throw. String.valueOf makes a null message
			// fail the contains check instead of throwing a NullPointerException.
			FileAndDirectoryServices.deleteFiles(gone);
			fail("a file that is not there must be refused");
		} catch (CommandExecutionException e) {
			assertTrue(e.getMessage(), String.valueOf(e.getMessage()).contains("a.xml"));
		}
	}

	@Test
	public void theMaintenanceNoticeIsReadWhenAnnouncedAndDroppedWhenWithdrawn() throws Exception {
		BlockingQueue<ObserverData> seen = new LinkedBlockingQueue<ObserverData>();
		// The popup-time field lists two comma-separated values, which is why two sleep times are
		// expected below.
		site.server().announceMaintenance("2030-01-01 02:00:00", "2030-01-01 04:00:00", "60,10", true);
		MaintenanceFileReaderWorker reader = new MaintenanceFileReaderWorker();
		// Every notification goes into the shared queue, so poll waits up to 10 s for the reader's
		// first report.
		reader.addObserver((o, arg) -> seen.add((ObserverData) arg));
		Thread t = new Thread(reader);
		t.setDaemon(true);
		t.start();
		ObserverData announced = seen.poll(10, TimeUnit.SECONDS);
		assertNotNull(announced);
		assertTrue(announced.resourceExist());
		assertTrue(announced.getmData().isPendingMaintenance());
		assertEquals(2, announced.getmData().getSleepTimes().length);
		// The thread is a daemon, so it cannot keep the JVM running even if the interrupt does not
		// end it.
		t.interrupt();

		site.server().endMaintenance();
		// A fresh reader polls after the notice is withdrawn and reports into the same queue.
		MaintenanceFileReaderWorker again = new MaintenanceFileReaderWorker();
		again.addObserver((o, arg) -> seen.add((ObserverData) arg));
		Thread u = new Thread(again);
		u.setDaemon(true);
		u.start();
		ObserverData withdrawn = seen.poll(10, TimeUnit.SECONDS);
		// A withdrawn notice reads as a missing resource with no data, not as an error. A poll
		// that times out returns null, and this line then fails with a NullPointerException.
		assertFalse(withdrawn.resourceExist());
		assertNull(withdrawn.getmData());
		u.interrupt();
	}

	@Test
	public void aNoticeWithoutPopupTimesPopsUpAnHourBeforeTheStart() {
		Properties notice = new Properties();
		notice.setProperty(MUtil.PROP_START_DATE_TIME, "2030-01-01 02:00:00");
		// The empty popup-time list makes the parser fall back to a single popup one hour before
		// the start.
		notice.setProperty(MUtil.PROP_DIALOG_POPUP_TIME, "");
		notice.setProperty(MUtil.PENDING_MAINTENANCE, "true");
		MData m = MUtil.parseProperties(notice);
		// lead = start − now − first sleep time, which should be about 3,600,000 ms; the 1000 ms
		// tolerance covers the time between parsing and this clock reading.
		long lead = m.getStartDateTime() - System.currentTimeMillis() - m.getSleepTimes()[0];
		assertTrue("popup " + lead + " ms before the start", Math.abs(lead - 60 * 60 * 1000) < 1000);
	}

	@Test
	public void theLoadListComesInPagesAndAnUnknownDeviceGivesNone() throws Exception {
		// Two rows per page make the site's rows span several pages; the finally block restores
		// the static value for other tests.
		int pageSize = MetasysProperties.maxReportRowFetchCount;
		MetasysProperties.maxReportRowFetchCount = 2;
		try {
			BlockingQueue<GetLoadListCallbackEvent> pages = new LinkedBlockingQueue<GetLoadListCallbackEvent>();
			GetLoadListImpl.getInstance().getLoadList("site:ADS1", e -> pages.add(e));
			List<String> names = new ArrayList<String>();
			GetLoadListCallbackEvent page;
			int count = 0;
			// Pages are collected until one reports isDone. Column 1 of each row is taken as the
			// name, and a page missing for 10 s makes page null and fails the loop.
			do {
				page = pages.poll(10, TimeUnit.SECONDS);
				count++;
				for (GetLoadListData d : page.getLoadList()) {
					names.add(d.getColumns().get(1));
				}
			} while (!page.isDone());
			// With two rows per page, more than one page proves that paging took place.
			assertTrue(count > 1);
			assertTrue(names.toString(), names.contains("AV-1") && names.contains("BV-1") && names.contains("ZN-T"));

			GetLoadListImpl.getInstance().getLoadList("site:NOPE", e -> pages.add(e));
			// An unknown device gets no callback at all, so the queue stays empty for the whole 2
			// s.
			assertNull(pages.poll(2, TimeUnit.SECONDS));
		} finally {
			MetasysProperties.maxReportRowFetchCount = pageSize;
		}
	}
}
