/*
 * Holds the data describing a room schedule: the engine, integration and controller it belongs to,
 * its floor, room and serving names, the controller's network settings, and a collection of
 * schedule parameters. Setters for the engine, integration, controller, controller resource,
 * controller reference, floor, room and serving names pass their input through StringUtil.Trim.
 * The IP and MS/TP settings, numeric ids and parameter collection are stored exactly as given. No
 * field has a default, so any getter returns null until its setter is called.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.util.StringUtil;

import java.util.Collection;

public class RoomSchedule {
	
	private String engineName; 
	private String integrationName;
	private String controllerName; 
	private String controllerResourceName; 
	private String controllerReference;
	private String buildingFloor; 
	private String roomName; 
	private String servingName; 
	/**
	 * These are Integer wrappers, so each stays null until set; unboxing an unset value into an
	 * int throws NullPointerException.
	 */
	private Integer macAddress;
	private Integer ipControllerId;
	private Integer ipInstanceId;
	/**
	 * These are Boolean wrappers that can be null. Nothing here keeps isIp and isMstp consistent
	 * with each other or with the ip fields.
	 */
	private Boolean ipDHCPEnabled;
	private String ipAddress;
	private String ipMask;
	private String ipRouter;
	private Boolean isIp;
	private Boolean isMstp;
	
	/**
	 * Holds the caller's own collection rather than a copy, so changes made through either
	 * reference are seen by the other.
	 */
	private Collection<RoomScheduleParameter> parameters;

	public String getBuildingFloor() {
		return buildingFloor;
	}

	public void setBuildingFloor(String buildingFloor) {
		// Name-like values are trimmed on the way in, so the getter returns the trimmed form.
		this.buildingFloor = StringUtil.Trim(buildingFloor);
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = StringUtil.Trim(roomName);
	}

	public String getServingName() {
		return servingName;
	}

	public void setServingName(String servingName) {
		this.servingName = StringUtil.Trim(servingName);
	}

	public Collection<RoomScheduleParameter> getParameters() {
		return parameters;
	}

	public void setParameters(Collection<RoomScheduleParameter> parameters) {
		this.parameters = parameters;
	}

	public Boolean getIpDHCPEnabled() {
		return ipDHCPEnabled;
	}

	public void setIpDHCPEnabled(Boolean ipDHCPEnabled) {
		this.ipDHCPEnabled = ipDHCPEnabled;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Unlike the name fields, the address, mask and router strings are stored without trimming.
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpMask() {
		return ipMask;
	}

	public void setIpMask(String ipMask) {
		this.ipMask = ipMask;
	}

	public String getIpRouter() {
		return ipRouter;
	}

	public void setIpRouter(String ipRouter) {
		this.ipRouter = ipRouter;
	}

	public Integer getIpInstanceId() {
		return ipInstanceId;
	}

	public void setIpInstanceId(Integer ipInstanceId) {
		this.ipInstanceId = ipInstanceId;
	}

	public String getControllerName() {
		return controllerName;
	}

	public void setControllerName(String controllerName) {
		this.controllerName = StringUtil.Trim(controllerName);
	}

	public String getControllerReference() {
		return controllerReference;
	}

	public void setControllerReference(String controllerReference) {
		this.controllerReference = StringUtil.Trim(controllerReference);
	}

	public String getEngineName() {
		return engineName;
	}

	public void setEngineName(String engineName) {
		this.engineName = StringUtil.Trim(engineName);
	}

	public Integer getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(Integer macAddress) {
		this.macAddress = macAddress;
	}

	public String getIntegrationName() {
		return integrationName;
	}

	public void setIntegrationName(String integrationName) {
		this.integrationName = StringUtil.Trim(integrationName);
	}

	public Integer getIpControllerId() {
		return ipControllerId;
	}

	public void setIpControllerId(Integer ipControllerId) {
		this.ipControllerId = ipControllerId;
	}

	public Boolean getIsIp() {
		return isIp;
	}

	public void setIsIp(Boolean isIp) {
		this.isIp = isIp;
	}

	public Boolean getIsMstp() {
		return isMstp;
	}

	public void setIsMstp(Boolean isMstp) {
		this.isMstp = isMstp;
	}

	public String getControllerResourceName() {
		return controllerResourceName;
	}

	public void setControllerResourceName(String controllerResourceName) {
		this.controllerResourceName = StringUtil
				.Trim(controllerResourceName);
	}
}
