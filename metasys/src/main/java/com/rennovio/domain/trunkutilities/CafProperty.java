/*
 * Describes one configuration parameter and carries it through MmsCodec. The nested status enum
 * maps numeric status codes to language keys for the parameter sheet. encode writes the id, value,
 * type, validation, description, status, the three flags and the error, and decode reads those ten
 * values back in the same order to call the full constructor. propertyName is not part of that
 * stream, so it is lost on a round trip. clone gives a shallow copy, so the copy shares the Error
 * object.
 */
package com.rennovio.domain.trunkutilities;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.Error;
import com.rennovio.domain.osservices.MmsCodec;
import com.rennovio.framework.i18n.LangStringResources;

/**
 * One parameter of a controller's configuration (CAF) object: the property id and its value as
 * text, with the type, validation rule, operation status and flags the parameter sheet shows.
 */
public class CafProperty extends com.rennovio.framework.command.remote.AbstractBusinessObject implements Cloneable {

	private static final long serialVersionUID = 1L;

	/** How reading or writing one parameter went; the number is the status sent in the reply. */
	public enum PARAMETER_SHEET_OPERATION_STATUS {
		/**
		 * Codes 0 to 4 are the statuses a reply can carry; UNKNOWN, with -1, is what get_STATUS
		 * returns for any other number.
		 */
		OK(0, "rapidArchive.parameterStatus.ok"),
		NOT_SUPPORTED(1, "rapidArchive.parameterStatus.notSupported"),
		READ_FAILED(2, "rapidArchive.parameterStatus.readFailed"),
		WRITE_FAILED(3, "rapidArchive.parameterStatus.writeFailed"),
		INVALID_VALUE(4, "rapidArchive.parameterStatus.invalidValue"),
		UNKNOWN(-1, "rapidArchive.parameterStatus.unknown");

		private final int code;
		private final String key;

		PARAMETER_SHEET_OPERATION_STATUS(int code, String key) {
			this.code = code;
			this.key = key;
		}

		public int getCode() {
			return code;
		}

		/**
		 * @return the status for a number; no number is OK, a number not listed is UNKNOWN
		 */
		public static PARAMETER_SHEET_OPERATION_STATUS get_STATUS(Integer status) {
			// A missing status counts as success: get_STATUS(null) gives OK, not UNKNOWN.
			if (status == null) {
				return OK;
			}
			// Runs a linear search over the six constants; for example, 3 gives WRITE_FAILED, 7
			// matches nothing and falls through to UNKNOWN, and -1 matches UNKNOWN directly.
			for (PARAMETER_SHEET_OPERATION_STATUS s : values()) {
				if (s.code == status.intValue()) {
					return s;
				}
			}
			return UNKNOWN;
		}

		/** @return the text shown for the status (its key when the text is missing) */
		public String getTranslation() {
			try {
				return LangStringResources.getString(key);
			} catch (RuntimeException e) {
				// Falls back to the constant's name, for example READ_FAILED, so the sheet still
				// shows readable text when the lookup throws.
				return name();
			}
		}
	}

	private Integer propertyId;
	/** The parameter's name as a definition file gives it (not sent). */
	private String propertyName;
	private String value;
	private String type;
	private String validation;
	private String description;
	private Integer status;
	private Boolean configurable;
	private Boolean writable;
	private Boolean required;
	private Error error;

	public CafProperty() {
	}

	public CafProperty(Integer propertyId, String value, String type, String validation, String description,
			Integer status, Boolean configurable, Boolean writable, Boolean required, Error error) {
		this.propertyId = propertyId;
		this.value = value;
		this.type = type;
		this.validation = validation;
		this.description = description;
		this.status = status;
		this.configurable = configurable;
		this.writable = writable;
		this.required = required;
		this.error = error;
	}

	void encode(MmsCodec.Out out) {
		out.writeInteger(propertyId).writeString(value).writeString(type).writeString(validation)
				.writeString(description).writeInteger(status).writeBoolean(configurable).writeBoolean(writable)
				.writeBoolean(required).writeError(error);
	}

	static CafProperty decode(MmsCodec.In in) throws BACnetException {
		// Java evaluates arguments left to right, so the reads happen in constructor parameter
		// order, which matches the write order in encode.
		return new CafProperty(in.readInteger(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readInteger(), in.readBoolean(), in.readBoolean(), in.readBoolean(), in.readError());
	}

	public Integer getPropertyId() { return propertyId; }
	public void setPropertyId(Integer propertyId) { this.propertyId = propertyId; }
	public void setPropertyId(int propertyId) { this.propertyId = Integer.valueOf(propertyId); }
	public String getPropertyName() { return propertyName; }
	public void setPropertyName(String propertyName) { this.propertyName = propertyName; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getValidation() { return validation; }
	public void setValidation(String validation) { this.validation = validation; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Integer getStatus() { return status; }
	public void setStatus(Integer status) { this.status = status; }
	public Boolean getConfigurable() { return configurable; }
	public void setConfigurable(Boolean configurable) { this.configurable = configurable; }
	public Boolean getWritable() { return writable; }
	public void setWritable(Boolean writable) { this.writable = writable; }
	public Boolean getRequired() { return required; }
	public void setRequired(Boolean required) { this.required = required; }
	public Error getError() { return error; }
	public void setError(Error error) { this.error = error; }

	@Override
	public CafProperty clone() {
		try {
			// Object.clone copies the fields one by one; the Error reference is shared with the
			// original, while the Strings and boxed values are immutable.
			return (CafProperty) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// Short form id=value, for example 85=72.5; a null id or value prints as null.
		return propertyId + "=" + value;
	}
}
