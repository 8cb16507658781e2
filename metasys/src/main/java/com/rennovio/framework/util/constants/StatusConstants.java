/*
 * Holds named int status codes: OK is zero and each other constant is a distinct nonzero code.
 * Constants are grouped by their names into general, object and attribute, value, file, and
 * archive and certificate codes.
 */
package com.rennovio.framework.util.constants;

/**
 * Every field is a static final int set to a literal. That makes them compile-time constants
 * inlined into the classes that use them, so changing a value means recompiling those classes.
 */
public class StatusConstants {

	public final static int OK = 0;
	
	public final static int OS_UNRELIABLE = 70;

	public final static int VALUE_CANT_BE_READ = 295;
	
	public static final int NO_MATCH = 412;
	public static final int UNKNOWN_OBJECT = 33055;
	public static final int UNKNOWN_PROPERTY = 33312;
	public static final int TIMEOUT = 33822;
	public static final int INVALID_DATA_TYPE = 33289;
	public static final int INVALID_CLASS_ID = 411;
	public static final int INVALID_ATTRIBUTE = 429;
	public static final int DEVICE_OFFLINE = 432;
	public static final int OBJECT_NOT_BOUND = 431;
	public static final int OBJECT_DELETED = 435;
	public static final int	DATA_IS_OFFBOX = 423;
	public static final int SEND_FAILED = 441;
	public static final int NOT_REFRESH_ATTRIBUTE = 448;
	public static final int REPLY_FAILED = 400;
	public static final int WRITE_NOT_HANDLED = 402;

	public final static int	TYPE_MISMATCH = 269;
	public final static int NOT_ENOUGH_MEMORY = 256;
	public final static int HIGH_LOWER_THAN_LOW = 258;

	public final static int	FILE_NOT_FOUND = 516;
	public final static int	READ_WRITE_ERROR = 520;
	public final static int	FILE_TRANSFER_ERROR = 524;
	public final static int	INSUFFICIENT_STORAGE_SPACE = 542;

	public static final int OPERATIONAL_PROBLEM = 32793;
	public static final int FILE_ACCESS_DENIED = 34053;
	public static final int INCONSISTENT_PARAMETERS = 34055;
	/**
	 * The three archive and certificate codes are consecutive, 1036 through 1038.
	 */
	public static final int ARCHIVE_EXPORT_CERT_ERROR = 1036;
	public static final int ARCHIVE_IMPORT_CERT_ERROR = 1037;	
	
	public static final int CERT_REQUIRES_PRIVATE_KEY = 1038;
	

}
