package com.rennovio.framework;

import org.apache.log4j.Category;

/**
 * Profiler is capable of logging start and end entries as profiling messages.
 */
public class Profiler
{
	
	/** Code that identifies the message as a profiler message */
	public static final String IDENTIFIER = "PROFILE:";
	
	/** Code that identifies the message as a marker for the ENTER check */
	public static final String ENTER = "Enter";
	
	/** Code that identifies the message as a marker for the EXIT check */
	public static final String EXIT = "Exit";
	
	/** Code that identifies the message as a marker for an object CREATE check */
	public static final String CREATE = "Creation";
	
	/** Code that identifies the message as a marker for a pre method executation time check */
	public static final String PRE_TIME = "Time Check before";
	
	/** Code that identifies the message as a marker for a post method executation time check */
	public static final String POST_TIME = "Time Check after";
	
	
	/**
	 * Do not allow instantiation of Profiler utility fields.  Access to the static methods
	 * is direct.
	 */
	private Profiler() 
	{
	}
	
	/**
	 * Log the entrance into the method represented by the methodIdentifier using the log4j
	 * category.
	 * <p>
	 * As an example, a call with the method identifier UI.loadFile would generate an entry of:
	 * <p>
	 * <blockquote>
	 * PROFILE: Enter UI.loadFile
	 * </blockquote>
	 * <p>
	 * @param category The log4j category to register the message with
	 * @param methodIdentifier The method of the invocation
	 */
	public static void enter(Category category, String methodIdentifier)
	{
		// The message still ends with a space before the empty detail, e.g. "PROFILE: Enter
		// UI.loadFile ".
		note(category, methodIdentifier, ENTER, "");
	}
	
	/**
	 * Log the entrance into the method represented by the methodIdentifier using the log4j
	 * category.  Includes a detail field that is appended to the end of the entry.
	 * <p>
	 * As an example, a call with the method identifier UI.loadFile and the detail unit1.rtf
	 * would generate an entry of:
	 * <p>
	 * <blockquote>
	 * PROFILE: Enter UI.loadFile unit1.rtf
	 * </blockquote>
	 * <p>
	 * @param category The log4j category to register the message with
	 * @param methodIdentifier The method of the invocation
	 * @param detail A String appended to the tail of the entry
	 */
	public static void enter(Category category, String methodIdentifier, String detail)
	{
		note(category, methodIdentifier, ENTER, detail);
	}
	
	/**
	 * Log the exit from the method represented by the methodIdentifier using the log4j
	 * category.  Includes a detail field that is appended to the end of the entry.
	 * <p>
	 * As an example, a call with the method identifier UI.loadFile and the detail unit1.rtf
	 * would generate an entry of:
	 * <p>
	 * <blockquote>
	 * PROFILE: Exit UI.loadFile unit1.rtf
	 * </blockquote>
	 * <p>
	 * @param category The log4j category to register the message with
	 * @param methodIdentifier The method of the invocation
	 * @param detail A String appended to the tail of the entry
	 */
	public static void exit(Category category, String methodIdentifier, String detail)
	{
		note(category, methodIdentifier, EXIT, detail);
	}
	
	/**
	 * Log the exit from the method represented by the methodIdentifier using the log4j
	 * category.
	 * <p>
	 * As an example, a call with the method identifier UI.loadFile would generate an entry of:
	 * <p>
	 * <blockquote>
	 * PROFILE: Exit UI.loadFile
	 * </blockquote>
	 * <p>
	 * @param category The log4j category to register the message with
	 * @param methodIdentifier The method of the invocation
	 */
	public static void exit(Category category, String methodIdentifier)
	{
		note(category, methodIdentifier, EXIT, "");
	}
	
	
	/**
	 * Registers the method with the log4j category, using the {@code type} to indicate the
	 * kind of profile message placed before the {@code methodIdentifier} in the message.
	 * <p>
	 * @param category The log4j category to register the message with
	 * @param methodIdentifier The method of the invocation
	 * @param type A String identifying the profile message form
	 * @param detail A String appended to the tail of the entry
	 * @see #enter(Category, String)
	 * @see #exit(Category, String)
	 * @see #exit(Category, String, String)
	 */
	public static void note(Category category, String methodIdentifier, String type, String detail)
	{
		// Checking first means the message string is built only when it will actually be logged.
		if (isEnabled(category)) {
			// Fields are joined by single spaces as IDENTIFIER, type, methodIdentifier, detail,
			// e.g. "PROFILE: Exit UI.loadFile unit1.rtf". A null methodIdentifier or detail is
			// appended as the text "null". The initial capacity of 30 is only a starting size; the
			// buffer grows as needed.
			category.debug(new StringBuffer(30)
						.append(IDENTIFIER)
						.append(" ")
						.append(type)
						.append(" ")
						.append(methodIdentifier)
						.append(" ")
						.append(detail)
						.toString());

		}
		
	}
	
	/**
	 * Returns true if profiling is enabled for the log4j category.
	 * <p>
	 * @param category The log4j category to register the message with
	 * @return true if it should be logged, false otherwise.
	 */
	public static boolean isEnabled(Category category)
	{
		// profiling must be switched on and the category must accept debug output
		if (FrameworkProperties.profilingEnabled && category.isDebugEnabled()) {
			// The category is only dereferenced when profiling is on, so a null category throws
			// NullPointerException only in that case.
			return true;
		} 
			return false;
	}
}
