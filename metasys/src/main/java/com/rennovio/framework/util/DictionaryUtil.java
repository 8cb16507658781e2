package com.rennovio.framework.util;

import com.rennovio.framework.enumDic.EnumDictionary;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Looks up enumeration texts (class names, property names, view names, error texts...) in the
 * dictionaries the server serves, caching each set once read.
 */
public final class DictionaryUtil {

	private static final Logger logger = Logger.getLogger(DictionaryUtil.class);
	public static final int CLASS_SET = 508;
	public static final int PROPERTY_SET = 509;
	public static final int PRIORITY_SET = 511;
	public static final int VIEW_SET = 512;
	public static final int STRUCT_PROP_SET = 514;
	public static final int ERROR_SET = 516;
	public static final int SET_NAME_SET = 0;

	private static final Map<Integer, EnumDictionary> cache = new ConcurrentHashMap<Integer, EnumDictionary>();
	private static DictionaryLibrary library;

	private DictionaryUtil() {
	}

	public static void setDictionaryLibrary(DictionaryLibrary l) {
		library = l;
		clearDictionaryCache();
	}

	private static DictionaryLibrary library() {
		if (library == null) {
			try {
				library = (DictionaryLibrary) Class.forName("com.rennovio.metasys.command.remote.MetasysDictionaryLibrary")
						.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				logger.error("No dictionary library", e);
			}
		}
		return library;
	}

	public static void clearDictionaryCache() {
		cache.clear();
	}

	/**
	 * @return the set, read from the server on first use; an empty set when it cannot be read
	 */
	public static EnumDictionary getEnumDictionary(int setId) {
		EnumDictionary d = cache.get(setId);
		if (d == null) {
			DictionaryLibrary l = library();
			d = l == null ? null : l.getDictionary(setId, null);
			if (d == null) {
				d = new EnumDictionary(setId);
			}
			cache.put(setId, d);
		}
		return d;
	}

	/**
	 * @return the member's text, or its number as text when the set does not hold it
	 */
	public static String getEnumItem(int setId, int member) {
		String s = getEnumDictionary(setId).get(member);
		return s != null ? s : String.valueOf(member);
	}

	public static String getEnumItem(int setId, Integer member) {
		return member == null ? "" : getEnumItem(setId, member.intValue());
	}

	public static String getValue(int setId, Integer member) {
		return getEnumItem(setId, member);
	}

	/**
	 * @return the member number of the text in the set, or -1
	 */
	public static int getId(int setId, String text) {
		for (Map.Entry<Integer, String> e : getEnumDictionary(setId).getItems().entrySet()) {
			if (e.getValue().equalsIgnoreCase(text)) {
				return e.getKey();
			}
		}
		return -1;
	}

	public static String getErrorName(int code) {
		return getEnumItem(ERROR_SET, code);
	}

	public static String getPropertyName(Integer id) {
		return getEnumItem(PROPERTY_SET, id);
	}

	public static String getStructPropName(Integer id) {
		return getEnumItem(STRUCT_PROP_SET, id);
	}

	public static String getStructPropName(int id) {
		return getEnumItem(STRUCT_PROP_SET, id);
	}

	public static String getViewName(int id) {
		return getEnumItem(VIEW_SET, id);
	}

	public static String getPriorityName(int id) {
		return getEnumItem(PRIORITY_SET, id);
	}

	public static String getEnumSetName(Integer setId) {
		return getEnumItem(SET_NAME_SET, setId);
	}
}
