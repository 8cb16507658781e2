/*
 * Edits a reference to an object, held as the reference text plus an optional item name that is
 * shown in its place. Setting it from text stores the reference alone and drops any name. Setting
 * it from a navigation node stores both, and getObjRef goes the other way, building a node from
 * the stored pair. An empty input clears the reference and sets nil, and each setter recomputes
 * the modified flag against the default text.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.ObjRefInterface;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.type.RedirectedValue;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;

import java.util.Hashtable;

/**
 * A reference to an object, shown by the object's item name.
 */
public class ObjRefDataType extends AbstractDataType implements ObjRefInterface {

	public ObjRefDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getObjref() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "object reference type";
	}

	@Override
	protected boolean allowCategory(int category) {
		return category == ITEM_REFERENCE_CATEGORY || category == EDITABLE_REFERENCE_CATEGORY || category == PARENTAL_INPUT_CATEGORY;
	}

	@Override
	public String getData() {
		ObjRef r = getDomainData().getObjref();
		if (r.isNil() || r.getObjRef() == null) {
			return "";
		}
		// The item name is preferred for display. Without one, the raw reference is shown.
		return r.getItemName() != null && !r.getItemName().isEmpty() ? r.getItemName() : r.getObjRef();
	}

	/**
	 * @param reference the object's reference; null or "" for none
	 */
	@Override
	public boolean setDataInternal(String reference) {
		ObjRef r = getDomainData().getObjref();
		if (reference == null || reference.isEmpty()) {
			r.setObjRef(null);
			r.setItemName(null);
			r.setNil(true);
		} else {
			r.setObjRef(reference);
			// The name is cleared because it would describe the previous reference. Until a name
			// is set again, the reference text is shown.
			r.setItemName(null);
			r.setNil(false);
		}
		setModified(!getData().equals(getDefaultData()));
		updatePropMapping();
		return true;
	}

	@Override
	public NavNode getObjRef() {
		ObjRef r = getDomainData().getObjref();
		if (r.isNil() || r.getObjRef() == null) {
			return null;
		}
		return new DefaultNavNodeModel(r.getObjRef(), r.getItemName());
	}

	@Override
	public void setObjRef(NavNode node) {
		ObjRef r = getDomainData().getObjref();
		if (node == null) {
			setDataInternal(null);
		} else {
			r.setObjRef(node.getReference());
			r.setItemName(node.getName());
			r.setNil(false);
			setModified(!getData().equals(getDefaultData()));
			updatePropMapping();
		}
		// Listeners are told in both branches, while setDataInternal alone fires no event.
		fireValueChangeEvent();
	}

	@Override
	public Option getOptionData() {
		// The option's value is the reference itself, null when there is none, while its text is
		// the display text.
		return new Option(getData(), getDomainData().getObjref().getObjRef());
	}

	@Override
	public boolean isValid() {
		// Validity looks at the reference, not the name: a required value needs a non-null
		// reference.
		return checkForValidityChange(!isDuplicate() && (!isValueRequired() || getDomainData().getObjref().getObjRef() != null));
	}
}
