package com.rennovio.framework;

import com.rennovio.framework.logging.LoggingConfigurator;
import com.rennovio.framework.util.DateUtil;
import com.rennovio.framework.util.JCILogger;
import com.rennovio.metasys.ui.component.preferences.ExpertPreferenceManager;
import com.rennovio.metasys.ui.component.preferences.IExpertPreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Utilty class to dump data and/or strings to a file.
 */
public class LogUtility
{

   /**
    * LogUtility writes binary and MMS log output through JCILogger instances, and toFile appends
    * arbitrary data to a named file.
    */
   private static final Logger logger = Logger.getLogger(LogUtility.class);
   private static final DateFormat logFormatter = DateUtil.getLoggerDateFormat();

   /**
    * Preference sizes are given in megabytes. For example, 5 becomes 5 * 1048576 = 5242880 bytes.
    */
   private static final int MEGABYTE = 1024*1024;
   /**
    * The limit is decimal: 200 * 1000 = 200000 bytes.
    */
   private static final int MAX_FILE_SIZE = 200*1000;   // in bytes, max # of characters a file can hold

   /**
    * Binary and MMS output each keep their own JCILogger.
    */
   private static final JCILogger binaryLogger = new JCILogger();
   private static final JCILogger mmsLogger = new JCILogger();
   
   /**
    * Utility function to read a file to a string.
    * @param f File to read (as text)
    * @return the text from the file or null
    */
   private static String readFileToString(File f)
   {
      String ret = null;
      try
      {
         // A short read returns null instead of partial text. The bytes are decoded with the
         // platform default charset.
         byte[] strBytes = new byte[(int) f.length()];
         FileInputStream tmp = new FileInputStream(f);
         try
         {
            if (tmp.read(strBytes) != f.length())
               return ret;
         }
         finally
         {
            tmp.close();
         }
         ret = new String(strBytes);
      }
      catch (Exception e)
      {
         logger.error("Unable to read file to string.  File:  " + f);
      }
      return ret;
   }

   /**
    * Write binary data into logging file for binary logging.
    * <p>
    * All timestamps will be used.
    * @param data binary log bytes
    */
   public static void toBinaryFile(byte[] data)
   {
      toBinaryFile(data, true);
   }

   /**
    * Write string data into logging file for binary logging.
    * <p>
    * All timestamps will be used.
    * @param data binary log bytes
    */
   public static void toBinaryFile(String data)
   {
	  // The string is encoded with the platform default charset.
	  toBinaryFile(data.getBytes(), true);
   }
   
   /**
    * Writes data into a file based on the binary logging settings.
    * @param data the data to be written to the file as bytes
    * @param timestamp boolean used for adding a timestamp to the data or not
    */
   private synchronized static void toBinaryFile(byte[] data, boolean timestamp)
   {
      final IExpertPreferenceManager expertPrefs = ExpertPreferenceManager.getInstance();
      if (expertPrefs.getEnableBinaryLogging())
      {
         // The size limit handed to the logger is in bytes. For example, 10 MB gives 10485760.
         String logFileName = LoggingConfigurator.getLOGGING_FILE_EXPERT_BINARY();
         binaryLogger.log(logFileName, data, timestamp, (expertPrefs.getMaxLogFileSize().intValue() * MEGABYTE), expertPrefs.getNumBkupLogFiles().intValue());
      }
   }
   /**
    * WARNING:  this is NOT used for binary logging!
    * <p>
    * Write data into a file.  The timestamp will be used.
    * @param data the data to write to the file
    * @param filename the name of the file to which the <code>data</code> should be written
    * @return <code>true</code> if data was successfully written to the file.  <code>false</code> otherwise
    */
   public static boolean toFile(byte[] data, String filename)
   {
      return toFile(data, filename, true);
   }
   /**
    * WARNING:  this is NOT used for binary logging!
    * <p>
    * Writes data into a file.
    * @param data the data to be written to the file as bytes
    * @param filename the name of the file to which the <code>data</code> should be written
    * @param timestamp boolean used for adding a timestamp to the data or not
    * @return <code>true</code> if data was successfully written to the file.  <code>false</code> otherwise
    */
   private static boolean toFile(byte[] data, String filename, boolean timestamp)
   {
      FileOutputStream fos = null;
      try
      {
         File toFile = new File(filename);
         // This creates the file only if it is absent, so length() reflects the existing content.
         toFile.createNewFile();
         // If the file is more than 200 Kilobytes, just rewrite it
         if (toFile.length() > MAX_FILE_SIZE)
         {
            String oldData = readFileToString(toFile);
            if (oldData == null || oldData.length() == 0)
               return false;
            fos = new FileOutputStream(toFile, false);
            fos.write(oldData.getBytes());
         }
         else
         {
            // Otherwise, append to the file
            fos = new FileOutputStream(toFile, true);
         }
         if (timestamp)
         {
            // Each timestamped entry starts on a new line as "<date> --> " followed by the data.
            fos.write(("\n" + logFormatter.format(new Date()) + " --> ").getBytes());
         }

         fos.write(data);
         fos.flush();
         fos.close();
         return true;
      }
      catch (Throwable t)
      {
         // A null filename makes new File throw NullPointerException, which ends up here and
         // returns false.
         logger.error("Failed to write file: " + (((filename == null) ? "null" : filename)), t);
         return false;
      }
      finally
      {
         if (fos != null)
         {
            try
            {
               fos.close();
            }
            catch (IOException e)
            {
               logger.error("Unable to close file: " + filename);
            }
         }
      }
   }

   /**
    * Writes data into a file based on the MMS logging settings.
    * @param data the string to be written to the file as characters
    * @param timestamp boolean used for adding a timestamp to the data or not
    * @param requireInstrumenting logging only enabled if instrumenting enabled
    */
   private synchronized static void toMMSFile(String data, boolean timestamp, boolean requireInstrumenting)
   {
      final IExpertPreferenceManager expertPrefs = ExpertPreferenceManager.getInstance();

      // The general logging switch is checked first, and the instrumenting switch matters only
      // when requireInstrumenting is true.
      if (!expertPrefs.getEnableLogging())
      {
         return;
      }
      // some output is only logged when instrumenting is enabled
      if (requireInstrumenting && !expertPrefs.getWsEnabledInstrumenting())
      {
         return;
      }
      String logFileName = LoggingConfigurator.getLOGGING_FILE_EXPERT_MMS();
      mmsLogger.log(logFileName, data, timestamp, (expertPrefs.getMaxLogFileSize().intValue() * MEGABYTE), expertPrefs.getNumBkupLogFiles().intValue());
   }
   /**
    * Convenience method for "always logging" but not for "instrumenting only".
    * @param data  the data to be written to the mms log file as string
    * @param timestamp boolean used for adding a timestamp to the data or not
    */
   public static void toMMSFile(String data, boolean timestamp)
   {
      // Logged whenever MMS logging is enabled, regardless of instrumenting.
      toMMSFile(data, timestamp, false);
   }
}
