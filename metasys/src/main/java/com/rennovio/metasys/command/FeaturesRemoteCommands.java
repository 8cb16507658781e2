/*
 * Loads the request properties for FeatureStatusRmtCmd, runs that remote command, and wraps its
 * result in a FeatureStatus. Each call sends a new request, and any failure falls back to a
 * default FeatureStatus.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Retrieves the feature status through a remote command.
 *
 */
public class FeaturesRemoteCommands {
  private static final Logger logger = Logger.getLogger(FeaturesRemoteCommands.class);

  /**
   * Holds the status from the most recent successful call and is replaced on each success.
   */
  private static FeatureStatus featureStatus = null;

  /**
   * Retrieve the feature status from the server.
   * 
   * @return FeatureStatus
   */
  public static FeatureStatus getFeatureStatus() {
    Properties props = null;
    try {
      props = new Properties();
      // The properties file is looked up next to FeatureStatusRmtCmd, not this class.
      try (InputStream in = FeatureStatusRmtCmd.class.getResourceAsStream("FeatureStatusRmtCmd.properties")) {
        props.load(in);
      }
      FeatureStatusRmtCmd featureStatusRmtCmd = new FeatureStatusRmtCmd(props);
      featureStatusRmtCmd.processCommand();
      featureStatus = new FeatureStatus(featureStatusRmtCmd);
      return featureStatus;
    } catch (IOException | CommandExecutionException e) {
      logger.error(e.getMessage(), e);
    }
    // An IOException or CommandExecutionException ends here with an empty default FeatureStatus,
    // and the stored status keeps its earlier value.
    return new FeatureStatus();
  }

}
