package com.rennovio.ugt;

import com.tomsawyer.editor.TSEGraphWindow;
import com.tomsawyer.util.TSSystem;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 *  This class is responsible for creating and storing references to
 *  <code>Cursor</code> objects for use in the application. Cursors
 *  can be created in one of two ways:
 *  <ol>
 *  <li>A "standard" cursor is created by specifying the constant which describes
 *      the cursor. For example, Cursor.WAIT_CURSOR.
 *  <li>A "custom" cursor is created by specifying an image, a hotspot
 *      (the "active point" for the cursor), and an optional name that
 *      describes the cursor. Custom cursors are only created when running
 *      on Java 2.
 *  </ol>
 *  <p>
 *  The behavior of this class is controlled through a properties file.
 *  The file name is expected to be cursors.properties and is located in
 *  the directory returned by {@link #getCursorDir}. Each type of cursor is
 *  described using the following format:
 *  <pre>
 *    Cursor.Type.Default=Cursor.xxx_CURSOR
 *    Cursor.Type.File=filename
 *    Cursor.Type.Name=string
 *    Cursor.Type.HotSpot=nn,nn
 *  </pre>
 *  Each type of cursor has an entry called Type in the properties file.
 *  The parameters defining the cursor are designated by the suffixes:
 *  <ul>
 *  <li>Default - use the specified standard Cursor object
 *  <li>File - the name of the cursor image file
 *  <li>Name - a descriptive name for the cursor
 *  <li>HotSpot - a pair of integers that describes the active point
 *      of the cursor (required for custom cursors)
 *  </ul>
 *  For example, to replace the WAIT_CURSOR by a custom cursor use the
 *  following entry:
 *  <pre>
 *    Cursor.Wait.File=wait.gif
 *    Cursor.Wait.Name=Wait Cursor
 *    Cursor.Wait.HotSpot=1,1
 *  </pre>
 *  The <code>.Default</code> entry is used when no custom cursor could be
 *  created for the type.
 */

public class JCCursorManager {
  private static final Logger logger = Logger.getLogger(JCCursorManager.class);

  /**
   * Cache keyed by cursor name. A name keeps its first cursor for the rest of the run, even if the
   * directory or defaultCursor changes on later calls.
   */
  private static Hashtable cursors = new Hashtable(1);
  private static String cursorDir = "com/rennovio/ugt/cursors";
  /**
   * Assigned before loading, so after a failed load it is non-null but may be empty.
   * propertiesFileAvailable then keeps getCursor from reading it.
   */
  private static Properties cursorProperties = null;         // may be null!

  private static final String CURSOR_DOT_PREFIX = "Cursor.";
  private static final String DOT_FILE_SUFFIX = ".File";
  private static final String DEFAULT_SUFFIX = ".Default";
  private static final String DOT_HOTSPOT_SUFFIX = ".HotSpot";
  private static final String DOT_NAME_SUFFIX = ".Name";

  /**
   * Passed only to Field.getInt. The cursor constants are static, so which instance is passed does
   * not matter.
   */
  private static Cursor cursorInstance = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  /**
   * Cleared after a failed properties load and never set back, so later lookups go straight to the
   * standard cursor.
   */
  private static boolean propertiesFileAvailable = true;

  /**
   *  Set the cursor image directory. The directory should contain all of
   *  the cursor images and the cursor properties file. It is resolved
   *  relative to the classpath.
   *
   *@param  newCursorDir   The new cursor directory.
   *@see    #getCursorDir
   */
  public static void setCursorDir(String newCursorDir) {
    // Only affects cursors not yet cached and a properties file not yet loaded.
    cursorDir = newCursorDir;
  }


  /**
   *  Get the cursor image directory.
   *
   *@return   A string specifying the cursor directory.
   *@see  #setCursorDir
   */
  public static String getCursorDir() {
    return cursorDir;
  }


  /**
   *  Get the specified cursor object. Created cursors are cached by name.
   *  Returns null if the cursor name is null.
   *
   *@param  cursorName    The cursor name.
   *@param  defaultCursor The standard cursor type to be created
   *      if no cursor could be created from the properties file.
   *@return   The Cursor object that matches the passed cursor name.
   */
  public static Cursor getCursor(String cursorName, int
      defaultCursor) {
    if (cursorName == null) {
      logger.error("Cursor name is null");
      return null;
    }

    // A cached cursor is returned as is; defaultCursor is ignored for a name already looked up.
    Cursor aCursor = (Cursor)cursors.get(cursorName);
    if (aCursor == null) {
      if (propertiesFileAvailable) {
        aCursor = getCursorFromFile(cursorName);
      }

      if (aCursor == null) {
        // An out-of-range type makes getPredefinedCursor throw IllegalArgumentException to the
        // caller.
        aCursor = Cursor.getPredefinedCursor(defaultCursor);
      }

      if (aCursor == null) {
        aCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        logger.debug("Cursor.DEFAULT_CURSOR created");
      }

      // The fallback cursor is cached too, so a name that failed once is not looked up in the
      // properties again.
      cursors.put(cursorName, aCursor);
    }

    return aCursor;
  }


  /**
   *  Create a <code>Cursor</code> object using one of the standard cursors.
   *  The supplied string is expected to be of the form:
   *  <pre>
   *    [xxxx.]CURSOR_NAME
   *  </pre>
   *  where CURSOR_NAME is the standard cursor constant (for example,
   *  Cursor.WAIT_CURSOR).
   *
   *@param  fullName The fully qualified cursor name.
   *@return  The Cursor object, or null if the constant cannot be resolved.
   */
  private static Cursor createStandardCursor(String fullName) {
    Cursor aCursor;
    try {
      // Strips up to the first dot, so "Cursor.WAIT_CURSOR" gives "WAIT_CURSOR". With no dot,
      // indexOf is -1 and the whole string is used. "java.awt.Cursor.WAIT_CURSOR" gives
      // "awt.Cursor.WAIT_CURSOR", which does not resolve.
      String cursorName = fullName.substring(fullName.indexOf(".") + 1);
      // Any reflection failure, such as an unknown field, ends in the catch and returns null.
      int cursorType = Cursor.class.getField(cursorName).getInt(cursorInstance);
      aCursor = Cursor.getPredefinedCursor(cursorType);
    }
    catch (Exception e) {
      aCursor = null;
    }

    return aCursor;
  }


  /**
   *  Create a <code>Cursor</code> object using a given cursor file.
   *
   *@param  cursorType      The cursor type used in the property keys.
   *@param  cursorFileName  The name of the cursor file.
   *@return   The Cursor object, or null on failure.
   */
  private static Cursor createCustomCursor(String cursorType, String cursorFileName) {
    // create property prefix
    String cursorPrefix = CURSOR_DOT_PREFIX + cursorType;

    // get name of cursor for documentation purposes
    String cursorName = cursorProperties.getProperty(cursorPrefix + DOT_NAME_SUFFIX);
    if (cursorName == null) {
      cursorName = cursorType;
    }

    // get hotspot parameters
    int xHotSpot, yHotSpot;
    String hotSpot = cursorProperties.getProperty(cursorPrefix + DOT_HOTSPOT_SUFFIX);
    if (hotSpot != null) {
      StringTokenizer lookAhead = new StringTokenizer(hotSpot, ",");
      // Exactly two values are required: "1,1" passes, "1" and "1,2,3" fail. Spaces are not
      // trimmed, so "1, 1" fails in parseInt.
      if (lookAhead.countTokens() != 2) {
        logger.error("Failed to parse hotspot property for cursor: " + cursorType);
        return null;
      }

      try {
        xHotSpot = Integer.parseInt(lookAhead.nextToken());
        yHotSpot = Integer.parseInt(lookAhead.nextToken());
      }
      catch (NumberFormatException e) {
        logger.error("Failed to parse hotspot property for cursor: " + cursorType);
        return null;
      }
    }
    else {
      logger.error("No hotspot property defined for cursor: " + cursorType);
      return null;
    }

    Toolkit aToolkit = Toolkit.getDefaultToolkit();
    // Resolved from the classpath root, e.g. "/com/rennovio/ugt/cursors/wait.gif".
    Image cursorImage = aToolkit.getImage(TSEGraphWindow.class.getResource(
        "/" + getCursorDir() + "/" + cursorFileName));
    Cursor aCursor = null;
    try {
      // Toolkit.createCustomCursor is looked up reflectively
      Object[] parameters = new Object[]{cursorImage, new Point(xHotSpot, yHotSpot), cursorName};
      // Any failure in lookup or invocation is logged and yields null, so the caller falls back to
      // the .Default entry.
      Method m = Toolkit.class.getMethod("createCustomCursor",
              Image.class, Point.class, String.class);
      aCursor = (Cursor)m.invoke(aToolkit, parameters);
    } catch(Exception e) {
      logger.error(e);
    }
    return aCursor;
  }



  /**
   *  Get the corresponding <code>Cursor</code> object based on the
   *  the name specified in a properties file.
   *
   *@param cursorName    The cursor name.
   *@return   The Cursor object that matches the passed cursor type, or null.
   */
  private static Cursor getCursorFromFile(String cursorName) {
    Cursor aCursor = null;


    // Loaded lazily, once, on the first lookup that reaches the file.
    if (cursorProperties == null) {
      try {
        loadCursorProperties();
      }
      catch (Exception e) {
        logger.error("Exception: " + e.getClass() + " " + e.getMessage() + " occurred while loading: " + "cursors.properties file");
        // Disables file lookups for the rest of the run.
        propertiesFileAvailable = false;
        return null;
      }
    }

    // create property keys
    String cursorPrefix = CURSOR_DOT_PREFIX + cursorName;
    String fileEntry = cursorPrefix + DOT_FILE_SUFFIX;
    String cursorEntry = cursorPrefix + DEFAULT_SUFFIX;

    // first try a custom cursor (Java 2 only)
    if (TSSystem.isJava2()) {
      if (cursorProperties.containsKey(fileEntry)) {
        aCursor = createCustomCursor(cursorName, cursorProperties.getProperty(fileEntry));
      }
    }
    // fall back to a standard cursor
    if (aCursor == null && cursorProperties.containsKey(cursorEntry)) {
      aCursor = createStandardCursor(cursorProperties.getProperty(cursorEntry));
    }
    return aCursor;
  }


  /**
   *  Load the cursor properties from the cursors.properties file in the
   *  cursor directory.
   *
   * @throws Exception
   */
  private static void loadCursorProperties() throws Exception {
    cursorProperties = new Properties();
    InputStream in = null;
    // With the default directory: "com/rennovio/ugt/cursors/cursors.properties".
    String cursorPropertiesFile = JCCursorManager.getCursorDir() + "/cursors.properties";
    try {
      in = JCCursorManager.class.getResourceAsStream("/" + cursorPropertiesFile);
      // If the resource is missing, in is null and load throws NullPointerException, which the
      // caller treats as a failed load.
      cursorProperties.load(in);
    }
    finally {
      if (in!=null)
        in.close();
    }
  }
}
