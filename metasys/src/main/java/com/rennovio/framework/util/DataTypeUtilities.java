package com.rennovio.framework.util;

import com.rennovio.framework.type.DataType;

import java.util.regex.Pattern;

/**
 * Checks used by the data types and their editors.
 */
public final class DataTypeUtilities {

	private static final Pattern EMAIL = Pattern.compile("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+");

	private DataTypeUtilities() {
	}

	public static boolean validateEmailAddress(String address) {
		return address != null && EMAIL.matcher(address.trim()).matches();
	}

	/**
	 * @return true when every address of a list separated by commas or semicolons is valid
	 */
	public static boolean validateMultiEmailAddress(String addresses) {
		if (addresses == null || addresses.trim().isEmpty()) {
			return false;
		}
		for (String a : addresses.split("[,;]")) {
			if (!validateEmailAddress(a)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param enabled whether the editor is enabled at all
	 * @param attributePermission whether the user may change attributes
	 * @return true when the value may be written or configured
	 */
	public static boolean isWritableOrConfigurable(boolean enabled, boolean attributePermission, DataType dt) {
		return enabled && dt != null && (dt.isWritable() || attributePermission && dt.isConfigurable());
	}

	/**
	 * @param editMode whether the view is being edited
	 * @param configMode whether configuration (not only writable) values may be changed
	 * @return true when a value may be changed in a table cell now
	 */
	public static boolean isEditable(boolean editMode, boolean configMode, DataType dt) {
		return editMode && dt != null && (dt.isWritable() || configMode && dt.isConfigurable());
	}
}
