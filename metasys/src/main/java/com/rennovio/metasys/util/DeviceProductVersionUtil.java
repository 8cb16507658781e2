package com.rennovio.metasys.util;

import com.rennovio.domain.getClassidProductVersion.ClassidProductVersion;
import com.rennovio.domain.getClassidProductVersion.ClassidProductVersionList;
import com.rennovio.domain.getUpdateVersions.ReleasePatchVersion;
import com.rennovio.domain.getUpdateVersions.ReleasePatchVersionList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ArchiveWS;
import com.rennovio.metasys.version.VersionNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The product versions of device classes (a class version of a device class belongs to a product
 * release) and the latest patch of each release, as the archive service lists them.
 */
public final class DeviceProductVersionUtil {

	private static final Logger logger = Logger.getLogger(DeviceProductVersionUtil.class);
	private static final VersionNumber FIVE_TWO = new VersionNumber("5.2");
	private static List<ClassidProductVersion> versions;
	private static List<ReleasePatchVersion> patches;

	private DeviceProductVersionUtil() {
	}

	private static synchronized List<ClassidProductVersion> versions() {
		if (versions == null) {
			try {
				ClassidProductVersionList l = ArchiveWS.GetProductClassidVersion();
				versions = l == null || l.getClassidProductVersion() == null ? new ArrayList<ClassidProductVersion>()
						: l.getClassidProductVersion();
			} catch (CommandExecutionException e) {
				logger.error("Unable to read the product versions: " + e.getMessage());
				return Collections.emptyList();
			}
		}
		return versions;
	}

	private static synchronized List<ReleasePatchVersion> patches() {
		if (patches == null) {
			try {
				ReleasePatchVersionList l = ArchiveWS.GetUpdateVersions();
				patches = l == null || l.getReleasePatchVersion() == null ? new ArrayList<ReleasePatchVersion>() : l.getReleasePatchVersion();
			} catch (CommandExecutionException e) {
				logger.error("Unable to read the update versions: " + e.getMessage());
				return Collections.emptyList();
			}
		}
		return patches;
	}

	private static boolean sameClass(ClassidProductVersion v, Integer classId) {
		return classId != null && classId.equals(v.getClassId());
	}

	/**
	 * @return the product version of the class version, or the class version when none is listed
	 */
	public static String getCurrentProductVersion(Integer classId, String classVersion) {
		for (ClassidProductVersion v : versions()) {
			if (sameClass(v, classId) && classVersion != null && classVersion.equals(v.getClassVersion())) {
				return v.getProductVersion();
			}
		}
		return classVersion;
	}

	/**
	 * @return the class version of the product version, or the product version when none is listed
	 */
	public static String getCurrentClassVersion(Integer classId, String productVersion) {
		for (ClassidProductVersion v : versions()) {
			if (sameClass(v, classId) && productVersion != null && productVersion.equals(v.getProductVersion())) {
				return v.getClassVersion();
			}
		}
		return productVersion;
	}

	private static final Comparator<String> DESCENDING = (a, b) -> version(b).compareTo(version(a));

	private static VersionNumber version(String s) {
		return VersionNumber.isVaildVersionNumber(s) ? new VersionNumber(s) : new VersionNumber("0");
	}

	/**
	 * @return the product versions of the class, newest first
	 */
	public static List<String> getSupportedProductVersions(Integer classId) {
		List<String> l = new ArrayList<String>();
		for (ClassidProductVersion v : versions()) {
			if (sameClass(v, classId) && v.getProductVersion() != null && !l.contains(v.getProductVersion())) {
				l.add(v.getProductVersion());
			}
		}
		l.sort(DESCENDING);
		return l;
	}

	/**
	 * @return the newest product version of the class, or null when none is listed
	 */
	public static String getLatestProductVersion(Integer classId) {
		List<String> l = getSupportedProductVersions(classId);
		return l.isEmpty() ? null : l.get(0);
	}

	public static String getLatestProductVersion(int classId) {
		return getLatestProductVersion(Integer.valueOf(classId));
	}

	/**
	 * @return the latest patch of the release, or the version itself when none is listed
	 */
	public static String getLatestPatchVersion(String productVersion) {
		for (ReleasePatchVersion p : patches()) {
			if (productVersion != null && productVersion.equals(p.getRelease()) && p.getPatch() != null) {
				return p.getPatch();
			}
		}
		return productVersion;
	}

	/**
	 * @param minimum the oldest version to offer (the newest version the devices already run)
	 * @param current the version to offer even when it is older, or null
	 * @return the product versions of the class from 5.2 on and not older than minimum, newest first
	 */
	public static String[] getDescOrderedProductVersions52AndLater(int classId, String minimum, String current) {
		List<String> l = new ArrayList<String>();
		for (String v : getSupportedProductVersions(Integer.valueOf(classId))) {
			VersionNumber n = version(v);
			if (n.isGreaterThanOrEqualTo(FIVE_TWO) && (minimum == null || n.isGreaterThanOrEqualTo(version(minimum)))) {
				l.add(v);
			}
		}
		if (current != null && !l.contains(current)) {
			l.add(current);
			l.sort(DESCENDING);
		}
		return l.toArray(new String[l.size()]);
	}
}
