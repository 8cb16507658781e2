package com.rennovio.metasys.maintenance;

import java.util.Arrays;

/**
 * A maintenance period the server announces: start and end (epoch ms), the times before the start
 * at which to warn the user (ms), and whether maintenance is on or pending.
 */
public class MData {

	private final long startDateTime;
	private final long endDateTime;
	private final long[] dialogTimes;
	private final boolean maintenance;
	private final boolean pendingMaintenance;

	public MData(long startDateTime, long endDateTime, long[] dialogTimes, boolean maintenance, boolean pendingMaintenance) {
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.dialogTimes = dialogTimes == null ? new long[0] : dialogTimes.clone();
		this.maintenance = maintenance;
		this.pendingMaintenance = pendingMaintenance;
	}

	public long getStartDateTime() {
		return startDateTime;
	}

	public long getEndDateTime() {
		return endDateTime;
	}

	public boolean isMaintenance() {
		return maintenance;
	}

	public boolean isPendingMaintenance() {
		return pendingMaintenance;
	}

	/**
	 * @return true when the period has a start before its end and has not ended yet
	 */
	public boolean isMaintenanceFileValid() {
		return startDateTime > 0 && endDateTime > startDateTime && endDateTime > System.currentTimeMillis();
	}

	/**
	 * @return for each warning time, the ms from now until the warning is due (negative when past)
	 */
	public long[] getSleepTimes() {
		long now = System.currentTimeMillis();
		long[] t = new long[dialogTimes.length];
		for (int i = 0; i < t.length; i++) {
			t[i] = startDateTime - dialogTimes[i] - now;
		}
		return t;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MData)) {
			return false;
		}
		MData m = (MData) o;
		return startDateTime == m.startDateTime && endDateTime == m.endDateTime && Arrays.equals(dialogTimes, m.dialogTimes)
				&& maintenance == m.maintenance && pendingMaintenance == m.pendingMaintenance;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(startDateTime) * 31 + Long.hashCode(endDateTime);
	}
}
