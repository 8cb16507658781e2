package com.rennovio.metasys.command;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the commands that read enumeration dictionaries from a site device.
 */
public abstract class EnumDictionaryCommand extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	protected FullyQualifiedReference siteDeviceReference;
	protected ItemMonitoringAndCommandingWSImpl webServiceImpl;
	protected int dictionaryID;
	protected List<Integer> subSet;
	protected Map<Integer, String> additionalItems;

	protected EnumDictionaryCommand(Properties properties) {
		super(properties);
	}

	public void setSiteDeviceReference(FullyQualifiedReference reference) {
		this.siteDeviceReference = reference;
	}

	public void setWebServiceImpl(ItemMonitoringAndCommandingWSImpl impl) {
		this.webServiceImpl = impl;
	}

	public void setDictionaryID(int id) {
		this.dictionaryID = id;
	}

	/**
	 * @param subSet the members to keep, or null for all
	 */
	public void setSubSet(List<Integer> subSet) {
		this.subSet = subSet;
	}

	/**
	 * @param additionalItems members to add to those the server answers, or null
	 */
	public void setAdditionalItems(Map<Integer, String> additionalItems) {
		this.additionalItems = additionalItems;
	}

	public abstract Object getResults();
}
