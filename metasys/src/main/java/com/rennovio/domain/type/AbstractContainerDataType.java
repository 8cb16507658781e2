package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.ContainerDataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * Base of the data types made of other data types. Their text is a summary; the members are
 * edited one by one.
 */
public abstract class AbstractContainerDataType extends AbstractDataType implements ContainerDataType {

	protected AbstractContainerDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	public String getData() {
		return getContainerLabel();
	}

	@Override
	public boolean setDataInternal(String data) {
		return false;
	}

	@Override
	public boolean isContentsVisible() {
		return false;
	}

	@Override
	public boolean containsContainers() {
		return getContainerDataTypes().length > 0;
	}

	@Override
	public ContainerDataType[] getContainerDataTypes() {
		return new ContainerDataType[0];
	}

	@Override
	public String getContainerLabel() {
		return "";
	}
}
