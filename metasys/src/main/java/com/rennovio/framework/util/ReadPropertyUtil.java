package com.rennovio.framework.util;

import com.rennovio.domain.getview.Property;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.Items;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertyMultipleResult;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Reads attributes of objects: one attribute of one object, or the same attributes of several.
 */
public final class ReadPropertyUtil {

	private static final Logger logger = Logger.getLogger(ReadPropertyUtil.class);
	private final String deviceReference;
	private final Collection<String> references;
	private final Collection<Integer> attributes;

	private ReadPropertyUtil(String deviceReference, Collection<String> references, Collection<Integer> attributes) {
		this.deviceReference = deviceReference;
		this.references = references;
		this.attributes = attributes;
	}

	/**
	 * @param deviceReference the device the objects are read through
	 * @param webService kept for the callers; the reads go through ItemMonitoringAndCommandingWS
	 */
	public static ReadPropertyUtil createWithIdenticalAttributeLists(String deviceReference, Collection<String> references,
			Collection<Integer> attributes, ItemMonitoringAndCommandingWSImpl webService) {
		return new ReadPropertyUtil(deviceReference, references, attributes);
	}

	/**
	 * @return one item per object, in the order given; null when the read failed
	 */
	public Items execute() {
		List<ReadPropertiesInputs> inputs = new ArrayList<ReadPropertiesInputs>();
		for (String ref : references) {
			ReadPropertiesInputs in = new ReadPropertiesInputs();
			in.setName(ref);
			List<ReadPropertiesProp> props = new ArrayList<ReadPropertiesProp>();
			for (Integer a : attributes) {
				ReadPropertiesProp p = new ReadPropertiesProp();
				p.setId(a);
				props.add(p);
			}
			in.setReadProps(props);
			inputs.add(in);
		}
		ReadProperties rp = new ReadProperties();
		rp.setObjects(inputs);
		try {
			ReadPropertyMultipleResult r = ItemMonitoringAndCommandingWS.readPropertyMultiple(deviceReference, rp);
			return r == null ? null : r.getItems();
		} catch (CommandExecutionException e) {
			logger.error("Unable to read " + attributes + " of " + references + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the value the attribute holds (a member of its Data), or null when it cannot be read
	 */
	public static Object readAttributeValue(String reference, int attribute) {
		Items items = new ReadPropertyUtil(reference, Collections.singletonList(reference), Collections.singletonList(attribute)).execute();
		if (items == null || items.getItems() == null || items.getItems().isEmpty()) {
			return null;
		}
		Item item = items.getItems().get(0);
		if (item.getObject() == null || item.getObject().getProperty() == null) {
			return null;
		}
		for (Property p : item.getObject().getProperty()) {
			if (p.getId() != null && p.getId().intValue() == attribute && p.getData() != null) {
				return p.getData().getCurrentValue();
			}
		}
		return null;
	}
}
