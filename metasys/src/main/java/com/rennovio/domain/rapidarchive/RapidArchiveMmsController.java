/*
 * Holds the description of one field controller and moves it to and from the MmsCodec byte stream.
 * encode writes the twenty-one fields in a fixed order and decode reads them back in exactly that
 * order, so the two lists must change together. A field added to one but not the other shifts
 * every later value in the stream. The owning integration calls these package-private methods once
 * per controller, inside its own encoding.
 */
package com.rennovio.domain.rapidarchive;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * One field controller below an integration, as the rapid archive reply lists it: its reference
 * and names, class, category and the addressing values the field controller table shows.
 */
public class RapidArchiveMmsController {

	private String reference;
	private String userName;
	private String description;
	/**
	 * classId and category are primitive longs, so they are 0 when never set. The object fields
	 * start as null.
	 */
	private long classId;
	private String classVersion;
	private long category;
	private String controllerType;
	private String mapperInstanceNumber;
	private String macAddress;
	private String instanceAddress;
	private String n2Address;
	/**
	 * controllerNumber and dhcpEnabled are boxed and start null, unlike the two long fields. They
	 * go through writeInteger and writeBoolean, not a primitive write.
	 */
	private Integer controllerNumber;
	private Boolean dhcpEnabled;
	private String ipAddress;
	private String ipMask;
	private String ipRouter;
	private String neuronId;
	private String dsn1;
	private String dsn2;
	private String templateRef;
	private String templateUsername;

	public RapidArchiveMmsController() {
	}

	/**
	 * Sets the reference, user name, class id and category. Every other field stays null until its
	 * setter runs.
	 */
	public RapidArchiveMmsController(String reference, String userName, long classId, long category) {
		this.reference = reference;
		this.userName = userName;
		this.classId = classId;
		this.category = category;
	}

	/**
	 * Writes in the order decode reads: the strings and longs up to n2Address, then
	 * controllerNumber and dhcpEnabled, then the network and template strings. The chain relies on
	 * each write returning the same Out.
	 */
	void encode(MmsCodec.Out out) {
		out.writeString(reference).writeString(userName).writeString(description).writeLong(classId)
				.writeString(classVersion).writeLong(category).writeString(controllerType)
				.writeString(mapperInstanceNumber).writeString(macAddress).writeString(instanceAddress)
				.writeString(n2Address).writeInteger(controllerNumber).writeBoolean(dhcpEnabled)
				.writeString(ipAddress).writeString(ipMask).writeString(ipRouter).writeString(neuronId)
				.writeString(dsn1).writeString(dsn2).writeString(templateRef).writeString(templateUsername);
	}

	/**
	 * Starts from an empty controller and assigns each field straight from the stream, in encode's
	 * order. A BACnetException from any read propagates, so no partly read controller is returned.
	 */
	static RapidArchiveMmsController decode(MmsCodec.In in) throws BACnetException {
		RapidArchiveMmsController c = new RapidArchiveMmsController();
		c.reference = in.readString();
		c.userName = in.readString();
		c.description = in.readString();
		c.classId = in.readLong();
		c.classVersion = in.readString();
		c.category = in.readLong();
		c.controllerType = in.readString();
		c.mapperInstanceNumber = in.readString();
		c.macAddress = in.readString();
		c.instanceAddress = in.readString();
		c.n2Address = in.readString();
		// These two reads pair with writeInteger and writeBoolean in encode and fill the boxed
		// fields.
		c.controllerNumber = in.readInteger();
		c.dhcpEnabled = in.readBoolean();
		c.ipAddress = in.readString();
		c.ipMask = in.readString();
		c.ipRouter = in.readString();
		c.neuronId = in.readString();
		c.dsn1 = in.readString();
		c.dsn2 = in.readString();
		c.templateRef = in.readString();
		c.templateUsername = in.readString();
		return c;
	}

	/**
	 * Plain accessors with no checks, so encode writes whatever was last set, including nulls.
	 */
	public String getReference() { return reference; }
	public void setReference(String reference) { this.reference = reference; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public long getClassId() { return classId; }
	public void setClassId(long classId) { this.classId = classId; }
	public String getClassVersion() { return classVersion; }
	public void setClassVersion(String classVersion) { this.classVersion = classVersion; }
	public long getCategory() { return category; }
	public void setCategory(long category) { this.category = category; }
	public String getControllerType() { return controllerType; }
	public void setControllerType(String controllerType) { this.controllerType = controllerType; }
	public String getMapperInstanceNumber() { return mapperInstanceNumber; }
	public void setMapperInstanceNumber(String mapperInstanceNumber) { this.mapperInstanceNumber = mapperInstanceNumber; }
	public String getMacAddress() { return macAddress; }
	public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
	public String getInstanceAddress() { return instanceAddress; }
	public void setInstanceAddress(String instanceAddress) { this.instanceAddress = instanceAddress; }
	public String getN2Address() { return n2Address; }
	public void setN2Address(String n2Address) { this.n2Address = n2Address; }
	public Integer getControllerNumber() { return controllerNumber; }
	public void setControllerNumber(Integer controllerNumber) { this.controllerNumber = controllerNumber; }
	public Boolean getDhcpEnabled() { return dhcpEnabled; }
	public void setDhcpEnabled(Boolean dhcpEnabled) { this.dhcpEnabled = dhcpEnabled; }
	public String getIpAddress() { return ipAddress; }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
	public String getIpMask() { return ipMask; }
	public void setIpMask(String ipMask) { this.ipMask = ipMask; }
	public String getIpRouter() { return ipRouter; }
	public void setIpRouter(String ipRouter) { this.ipRouter = ipRouter; }
	public String getNeuronId() { return neuronId; }
	public void setNeuronId(String neuronId) { this.neuronId = neuronId; }
	public String getDsn1() { return dsn1; }
	public void setDsn1(String dsn1) { this.dsn1 = dsn1; }
	public String getDsn2() { return dsn2; }
	public void setDsn2(String dsn2) { this.dsn2 = dsn2; }
	public String getTemplateRef() { return templateRef; }
	public void setTemplateRef(String templateRef) { this.templateRef = templateRef; }
	public String getTemplateUsername() { return templateUsername; }
	public void setTemplateUsername(String templateUsername) { this.templateUsername = templateUsername; }
}
