package com.rennovio.metasys.command;

import com.rennovio.framework.command.remote.AbstractRemoteCommand;

/**
 * Client-side copy of the two capability flags read by FeatureStatusRmtCmd. The default
 * constructor leaves both flags false.
 */
public class FeatureStatus {

  private boolean radiusCabable = false;
  private boolean deviceADCabable = false;

  public FeatureStatus() {
    // Default constructor
  }

  public FeatureStatus(FeatureStatusRmtCmd featureStatusRmtCmd) {
    setCommand(featureStatusRmtCmd);
  }

  /**
   * Sets the values from the FeatureStatusRmtCmd object.
   */
  public void setCommand(AbstractRemoteCommand command) {
    setRadiusCabable(((FeatureStatusRmtCmd) command).isRadiusCabable());
    setDeviceADCabable(((FeatureStatusRmtCmd) command).isDeviceADCabable());
  }

  /**
   * Returns true if both Radius and Device AD is enabled at SNC
   * @return boolean
   */
  public boolean isADandRadiusCabable() {
    // True only when both flags are set.
    return radiusCabable && deviceADCabable;
  }

  /**
   * @return the radiusCabable
   */
  public boolean isRadiusCabable() {
    return radiusCabable;
  }

  /**
   * @param radiusCabable the radiusCabable to set
   */
  public void setRadiusCabable(boolean radiusCabable) {
    this.radiusCabable = radiusCabable;
  }

  /**
   * @return the deviceADCabable
   */
  public boolean isDeviceADCabable() {
    return deviceADCabable;
  }

  /**
   * @param deviceADCabable the deviceADCabable to set
   */
  public void setDeviceADCabable(boolean deviceADCabable) {
    this.deviceADCabable = deviceADCabable;
  }
}
