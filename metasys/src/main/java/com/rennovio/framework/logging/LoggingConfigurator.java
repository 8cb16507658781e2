package com.rennovio.framework.logging;

import com.rennovio.metasys.ui.application.ApplicationArgs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Configures the Log4J logging. The configuration is taken from a properties
 * file in the user's directory, otherwise from the bundled properties file,
 * otherwise the Log4J basic configuration is used.
 */
public class LoggingConfigurator {

    /**
     * Logger for this class.
     */
    private static Logger logger = createClassLogger(LoggingConfigurator.class);

    /**
     * The logging config filename.
     */
    private static final String LOGGING_CONFIG_FILE = "log4jconfig.properties";

    /**
     * The console log output file.
     */
    private static String LOGGING_FILE_CONSOLE;

    /**
     * The expert log file.
     */
    private static String LOGGING_FILE_EXPERT;

    /**
     * Like the other file names, this is null until configureLogging has run setup.
     */
    private static String LOGGING_FILE_EXPERT_MMS;

    private static String LOGGING_FILE_EXPERT_BINARY;

    /**
     * The location of the users metasys files.
     */
    private static String USER_HOME_METASYS_DIRECTORY;
    private static String USER_HOME_METASYS_LOGS_DIRECTORY;

    /**
     * Returns the LOGGING_FILE_EXPERT.
     *
     * @return the LOGGING_FILE_EXPERT.
     */
    public static String getLOGGING_FILE_EXPERT() {
        return LOGGING_FILE_EXPERT;
    }

    /**
     * Returns the LOGGING_FILE_EXPERT_MMS.
     * @return the LOGGING_FILE_EXPERT_MMS.
     */
    public static String getLOGGING_FILE_EXPERT_MMS() {
        return LOGGING_FILE_EXPERT_MMS;
    }

    /**
     * Returns the LOGGING_FILE_EXPERT_BINARY.
     *
     * @return the LOGGING_FILE_EXPERT_BINARY.
     */
    public static String getLOGGING_FILE_EXPERT_BINARY()
    {
        return LOGGING_FILE_EXPERT_BINARY;
    }

    /**
     * Sets up the log file names and configures the logging, unless it is
     * configured already.
     *
     * @param args The application args.
     */
    public static void configureLogging(ApplicationArgs args) {
        // setup must run first, because the loaders below read the directory and console file name
        // it fills in.
        setup(args);

        // Each source is tried only while the root logger still has no appender. A properties file
        // that adds no root appender lets the next source apply on top of it.
        if (loggingNotConfigured()) {
            // Configure from the user's properties file, if there is one.
            logWithUserSpecifiedProperties();
        }

        if (loggingNotConfigured()) {
            // No user file was found, configure from the properties file
            // bundled with this class.
            logWithJCISpecificDefaultProperties();

        }

        if (loggingNotConfigured()) {
            // No configuration file was found, so use the Log4J basic
            // configuration.
            logWithDefaultProperties();
        }
    }

    /**
     * Initialize any needed static variables.
     * 
     * @param args The application args.
     */
    private static void setup(ApplicationArgs args) {
        //Create a directory in the users home directory.
        USER_HOME_METASYS_DIRECTORY = System.getProperty("user.home") + File.separator + "ExampleVendor.Metasys" + File.separator;
        // For example, with user.home "/home/u" this is "/home/u/<fixed folder>/logs/", ending in
        // a separator.
        USER_HOME_METASYS_LOGS_DIRECTORY = USER_HOME_METASYS_DIRECTORY + "logs" + File.separator;

        File file = new File(USER_HOME_METASYS_LOGS_DIRECTORY);

        if (!file.exists()) {
            //Directory did not exists create the new directory.
            file.mkdirs();
        }

        //Find the location of the code source.
        String file_location = LoggingConfigurator.class.getProtectionDomain().
                getCodeSource().getLocation().toString();

        //The logs go into a sub directory named after the directory containing the code source.
        File bin = new File(file_location);
        // The path is built from the URL text. For example, "file:/opt/app/bin/x.jar" gives parent
        // "file:/opt/app/bin", so the log subfolder is named "bin".
        File parentBin = bin.getParentFile();
        File slash_Log = new File(USER_HOME_METASYS_LOGS_DIRECTORY + parentBin.getName());

        if (!slash_Log.exists()) {
            //Directory did not exists create the new directory.
            slash_Log.mkdirs();
        }

        //grab the server host
        String ipAddress = args.getServerAddressURL().getHost();

        String name = args.getServiceMode().getName();

        //Make the name readable and with the host in it also.
        LOGGING_FILE_CONSOLE = USER_HOME_METASYS_LOGS_DIRECTORY + parentBin.getName() + File.separator + ipAddress +"_" +
                name + ".log";

        LOGGING_FILE_EXPERT = USER_HOME_METASYS_LOGS_DIRECTORY + parentBin.getName() + File.separator + ipAddress +"_" +
                name + "_EXPERT.txt";

        LOGGING_FILE_EXPERT_MMS = USER_HOME_METASYS_LOGS_DIRECTORY + parentBin.getName() + File.separator + ipAddress +"_" +
                name + "_EXPERT_MMS.txt";

        LOGGING_FILE_EXPERT_BINARY = USER_HOME_METASYS_LOGS_DIRECTORY + parentBin.getName() + File.separator + ipAddress +"_" +
                name + "_EXPERT_BINARY.txt";
    }

    /**
     * This method will create the class logger and return it back to the client
     * class. This is a factory method for retrieving loggers.
     *
     * @param clsObj -
     * @return (Logger) Logger associated with this class type.
     */
    public static Logger createClassLogger(Class<?> clsObj) {
        return Logger.getLogger(clsObj);
    }

    /**
     * This method determines if the logging subsystem has been configured.
     *
     * @return (boolean) true indicates that the subsystem has already been
     *         configured, false indicates we should configure the subsystem.
     */
    @SuppressWarnings("rawtypes")
    public static boolean isLoggingConfigured() {
        boolean configured = false;

        // If the root logger has any appender, the system has been configured
        // somewhere else and no setting is overridden.
        Enumeration appenders = Logger.getRootLogger().getAllAppenders();

        // Any root appender counts, whoever added it, and then configureLogging overrides nothing.
        if (appenders.hasMoreElements()) {
            configured = true;
        }

        return configured;
    }

    /**
     * This method will check the opposite of isLoggingConfigured.
     *
     * @return (boolean) true no configuration has been found, false a
     *         configuration has been found.
     */
    public static boolean loggingNotConfigured() {
        return !isLoggingConfigured();
    }

    /**
     * Configures the logging with the Log4J basic configuration.
     */
    private static void logWithDefaultProperties() {
        // This adds a console appender to the root logger, so isLoggingConfigured becomes true.
        BasicConfigurator.configure();
        // The logger was created before configuration, but it writes through the root appenders
        // now present.
        logger.warn("Using default logging configuration.");
    }

    /**
     * This method is responsible for loading the properties file bundled
     * with this class.
     */
    private static void logWithJCISpecificDefaultProperties() {
        InputStream logProperties = LoggingConfigurator.class
                .getResourceAsStream(LOGGING_CONFIG_FILE);
        if (logProperties != null) {
            setLog4J(logProperties);
        }
    }

    /**
     * This method is responsible for loading a log4j properties file specified
     * by the user.
     */
    private static void logWithUserSpecifiedProperties() {
        // The directory already ends with a separator. File collapses the doubled one.
        File file = new File(USER_HOME_METASYS_DIRECTORY + File.separator + LOGGING_CONFIG_FILE);
        setLog4J(file);
    }

    /**
     * Configures log4j from a specified File. A missing file is ignored.
     *
     * @param file -
     *            File (log4j properties file)
     */
    private static void setLog4J(File file) {
        InputStream inputStream;

        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // A missing user file is skipped silently, which lets the bundled file apply next.
            return;
        }

        setLog4J(inputStream);
    }

    /**
     * Configures log4j from a specified InputStream. Read errors are ignored.
     *
     * @param inputStream
     */
    private static void setLog4J(InputStream inputStream) {
        // A read error leaves the root logger without appenders, so configureLogging falls through
        // to the next source.
        try {
            Properties logProperties = new Properties();
            logProperties.load(inputStream);
            //Before we save up the logs edit the output file.
            System.setProperty("file.name", LOGGING_FILE_CONSOLE);

            PropertyConfigurator.configure(logProperties);
        } catch (IOException e) {
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
