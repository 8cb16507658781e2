/*
 * Describes one global command entry: its id, a BACnet class id, and two nested wrappers,
 * GCClasses and GCCommands, each holding a list.
 */
package com.rennovio.domain.globalcommand;

/**
 * Business object GlobalCommandEntry, mapped to and from XML by the BusinessObjectFactory.
 */
public class GlobalCommandEntry extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer bacnetClassId;
	/**
	 * Both wrappers start null, unlike the lists inside them, so a reader must check these before
	 * calling getAllGCClasses or getAllGCCommands.
	 */
	private GCClasses allClasses;
	private GCCommands allCommands;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

	public Integer getBacnetClassId() {
		return bacnetClassId;
	}

	public void setBacnetClassId(Integer bacnetClassId) {
		this.bacnetClassId = bacnetClassId;
	}

	public void setBacnetClassId(int bacnetClassId) {
		this.bacnetClassId = Integer.valueOf(bacnetClassId);
	}

	public GCClasses getAllClasses() {
		return allClasses;
	}

	public void setAllClasses(GCClasses allClasses) {
		this.allClasses = allClasses;
	}

	public GCCommands getAllCommands() {
		return allCommands;
	}

	public void setAllCommands(GCCommands allCommands) {
		this.allCommands = allCommands;
	}

}
