/*
 * Keeps the difference between the server's clock and the client's clock. getServerDate adds that
 * difference to the local time. The difference is set either by sync, which runs a GetServerTime
 * remote command, or by setServerTime from a timestamp that arrived with a server answer. The
 * first getServerDate call triggers a sync until one has succeeded. startTimeUpdates repeats sync
 * on a daemon timer until stopTimeUpdates cancels it, and ACCESSOR exposes getServerDate and sync
 * to the framework.
 */
package com.rennovio.metasys.util;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.command.remote.ServerTimeAccessor;
import com.rennovio.domain.sharedrep.TimeStamp;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * The site server's time and time zone: the difference to the client's clock is taken from the
 * server (GetServerTime) and renewed every ten minutes while time updates run.
 */
public final class DateTimeUtil {

	private static final Logger logger = Logger.getLogger(DateTimeUtil.class);
	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final long UPDATE_PERIOD = 10 * 60 * 1000L;
	/**
	 * The fields are volatile because the getters read them without the lock, while sync writes
	 * them on the timer thread or a caller's thread.
	 */
	private static volatile long offsetMillis;
	private static volatile TimeZone serverTimeZone = TimeZone.getDefault();
	private static volatile boolean lastSyncSucceeded;
	/**
	 * Once true, it stays true. Later failed syncs leave the previous offset and zone in place
	 * instead of forcing a new sync on each read.
	 */
	private static volatile boolean everSynced;
	private static Timer timer;

	private static final ServerTimeAccessor ACCESSOR = new ServerTimeAccessor() {
		@Override
		public Date getServerDate() {
			return DateTimeUtil.getServerDate();
		}

		@Override
		public void syncTimeWithServer() {
			DateTimeUtil.sync();
		}
	};

	private DateTimeUtil() {
	}

	/**
	 * @return the accessor the framework uses for the server time
	 */
	public static ServerTimeAccessor getInstance() {
		return ACCESSOR;
	}

	/** The call that reads the server time. */
	static final class GetServerTimeRmtCmd extends AbstractRemoteCommand {
		private static final long serialVersionUID = 1L;
		Date date;
		TimeZone zone;

		GetServerTimeRmtCmd(Properties p) {
			super(p);
		}

		@Override
		public void execute() throws CommandExecutionException {
			Dispatcher d = DispatcherHome.getInstance().getDispatcher();
			try {
				Element r = d.dispatch(this);
				// Only the first serverTime element is read; a null answer or a missing element
				// throws, and sync catches it.
				Element t = r == null ? null : (Element) r.getElementsByTagName("serverTime").item(0);
				if (t == null) {
					throw new CommandExecutionException("No server time in the answer");
				}
				// The dateTime text must carry a UTC offset to parse; text without one throws a
				// DateTimeParseException, which sync catches as a RuntimeException.
				date = Date.from(OffsetDateTime.parse(t.getAttribute("dateTime")).toInstant());
				// If the answer has no timeZone attribute, the client's default zone is used.
				zone = t.hasAttribute("timeZone") ? TimeZone.getTimeZone(t.getAttribute("timeZone")) : TimeZone.getDefault();
			} finally {
				// The dispatcher is closed whether the dispatch succeeded or threw.
				d.close();
			}
		}
	}

	/**
	 * Holds the class lock, which startTimeUpdates and stopTimeUpdates also use, so concurrent
	 * syncs run one at a time.
	 */
	static synchronized void sync() {
		Properties p = new Properties();
		try (InputStream in = DateTimeUtil.class.getResourceAsStream("GetServerTimeRmtCmd.properties")) {
			// If the properties resource is missing, getResourceAsStream returns null and load
			// throws a NullPointerException, which is caught below as a failed sync.
			p.load(in);
			GetServerTimeRmtCmd cmd = new GetServerTimeRmtCmd(p);
			cmd.processCommand();
			// For example, a server time of 12:00:05 read when the local clock shows 12:00:00
			// gives an offset of +5000 ms.
			offsetMillis = cmd.date.getTime() - System.currentTimeMillis();
			serverTimeZone = cmd.zone;
			lastSyncSucceeded = true;
			everSynced = true;
		} catch (IOException | CommandExecutionException | RuntimeException e) {
			// A failure changes only this flag; the offset and zone keep their last values.
			lastSyncSucceeded = false;
			logger.error("Unable to read the server time: " + e.getMessage());
		}
	}

	/**
	 * @return the server's time now; the first call asks the server
	 */
	public static Date getServerDate() {
		// While no sync has ever succeeded, each call retries sync, and the offset stays 0, so the
		// result is the local time.
		if (!everSynced) {
			sync();
		}
		return new Date(System.currentTimeMillis() + offsetMillis);
	}

	public static boolean lastSyncSucceeded() {
		return lastSyncSucceeded;
	}

	public static TimeZone getServerTimeZone() {
		return serverTimeZone;
	}

	/**
	 * @return the time zone of this client
	 */
	public static TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}

	/**
	 * Takes the server time from an answer that carried it.
	 */
	public static void setServerTime(TimeStamp timeStamp) {
		if (timeStamp != null && timeStamp.getDateTime() != null) {
			// Only the offset changes here; the server time zone keeps its last value.
			offsetMillis = timeStamp.getDateTime().getTime() - System.currentTimeMillis();
			lastSyncSucceeded = true;
			everSynced = true;
		}
	}

	public static synchronized void startTimeUpdates() {
		if (timer == null) {
			// The timer thread is a daemon and will not keep the JVM alive. Its first sync runs
			// after one period, not at once.
			timer = new Timer("Server time updates", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					sync();
				}
			}, UPDATE_PERIOD, UPDATE_PERIOD);
		}
	}

	public static synchronized void stopTimeUpdates() {
		if (timer != null) {
			timer.cancel();
			// Clearing the field lets a later startTimeUpdates create a new timer, since a
			// cancelled Timer cannot be scheduled again.
			timer = null;
		}
	}
}
