package com.rennovio.metasys.command.remote;

import com.rennovio.framework.util.StringUtil;

/**
 * One controller parameter of a room schedule import: the configuration object it belongs to
 * (its object identifier as text, e.g. "8:12"), the attribute's name and the value to set.
 */
public class RoomScheduleParameter {

	private String bacoid;
	private String type;
	private String value;

	public RoomScheduleParameter() {
	}

	public RoomScheduleParameter(String bacoid, String type, String value) {
		setBacoid(bacoid);
		setType(type);
		this.value = value;
	}

	public String getBacoid() {
		return bacoid;
	}

	public void setBacoid(String bacoid) {
		this.bacoid = StringUtil.Trim(bacoid);
	}

	/** @return the attribute's name, as the property dictionary spells it */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = StringUtil.Trim(type);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return bacoid + "/" + type + "=" + value;
	}
}
