/*
 * Edits one member of an enumeration set, held as the member number in the Data's enum content.
 * The set from getEnumSet drives both the display text, through DictionaryUtil.getEnumItem, and
 * the list of options. The number can be set from typed text, from an Option or directly by id.
 * Each path that stores a number clears nil, recomputes the modified flag against the default text
 * and updates the property mapping. setData(Option) with an Integer value and setDataFromEnumId
 * also fire a value change event.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.Enum;
import com.rennovio.domain.core.EnumProp;
import com.rennovio.framework.enumDic.EnumDictionary;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.type.RedirectedValue;
import com.rennovio.framework.util.DictionaryUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A member of an enumeration set, shown by its text and chosen from the set's members.
 */
public class EnumDataType extends AbstractDataType {

	public EnumDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	boolean validateDataType(Data data) {
		return data.getEnum() != null;
	}

	@Override
	String getDataTypeDescription() {
		return "enum type";
	}

	@Override
	protected boolean allowCategory(int category) {
		return category == IGNORE_UNIQUE_PROP_ENUM_SET_CATEGORY || category == CUSTOM_ENUM_CATEGORY
				|| category == OBJECT_CATEGORY_CATEGORY || category == INCLUDE_LON_NULL_STATE_CATEGORY
				|| category == INCLUDE_LON_HOLD_STATE_CATEGORY || category == RESTORE_COMMAND_PRIORITY_CATEGORY;
	}

	/**
	 * @return the set: from the value, else from the type description, else -1
	 */
	public int getEnumSet() {
		Enum e = getDomainData().getEnum();
		// A set held on the value itself wins over the type description.
		if (e.getSet() != null) {
			return e.getSet().intValue();
		}
		EnumProp p = getDomainData().getUniqueProp() == null ? null : getDomainData().getUniqueProp().getEnumProp();
		// The type description's set is text. It is used only when the category does not say to
		// ignore it, and text that is not a number gives -1.
		if (p != null && p.getSet() != null && getCategory() != IGNORE_UNIQUE_PROP_ENUM_SET_CATEGORY) {
			try {
				return Integer.parseInt(p.getSet().trim());
			} catch (NumberFormatException x) {
				return -1;
			}
		}
		// This is reached only when the value has no set, so it returns -1.
		return e.getSet() == null ? -1 : e.getSet().intValue();
	}

	/**
	 * @return the member number, or -1 when nil
	 */
	public int getEnumItem() {
		Enum e = getDomainData().getEnum();
		if (e.isNil() || e.getContent() == null) {
			return -1;
		}
		try {
			// Content such as " 3 " gives 3. Non-numeric content is treated like nil.
			return Integer.parseInt(e.getContent().trim());
		} catch (NumberFormatException x) {
			return -1;
		}
	}

	@Override
	public String getData() {
		int item = getEnumItem();
		// A nil or unreadable member shows as empty text, and no dictionary lookup is made.
		return item < 0 ? "" : DictionaryUtil.getEnumItem(getEnumSet(), item);
	}

	/**
	 * Sets the member by its number.
	 */
	public void setDataFromEnumId(int id) {
		Enum e = getDomainData().getEnum();
		e.setContent(String.valueOf(id));
		e.setNil(false);
		setModified(!getData().equals(getDefaultData()));
		updatePropMapping();
		fireValueChangeEvent();
	}

	@Override
	public boolean setDataInternal(String text) {
		String t = text.trim();
		EnumDictionary d = DictionaryUtil.getEnumDictionary(getEnumSet());
		// Typed text is first matched against the set's member names, ignoring case. Only when no
		// name matches is it read as a number, and any integer is then taken as it is.
		for (Map.Entry<Integer, String> m : d.getItems().entrySet()) {
			if (m.getValue().equalsIgnoreCase(t)) {
				return take(m.getKey());
			}
		}
		try {
			return take(Integer.parseInt(t));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Sets the member an option stands for (its value is the member's number); an option without
	 * a value empties the data.
	 */
	public boolean setDataInternal(com.rennovio.framework.type.Option option) {
		Object v = option == null ? null : option.getValue();
		if (v == null) {
			Enum e = getDomainData().getEnum();
			e.setContent(null);
			e.setNil(true);
			setModified(!getData().equals(getDefaultData()));
			updatePropMapping();
			return true;
		}
		// Number values are taken as member numbers. Other values are turned into text and matched
		// by name or number, like typed input.
		return v instanceof Number ? take(((Number) v).intValue()) : setDataInternal(String.valueOf(v));
	}

	private boolean take(int id) {
		Enum e = getDomainData().getEnum();
		e.setContent(String.valueOf(id));
		e.setNil(false);
		setModified(!getData().equals(getDefaultData()));
		updatePropMapping();
		return true;
	}

	@Override
	public boolean setData(Option option) {
		// Integer options are handled here: the member is taken directly and listeners are told.
		// isValid is then called so checkForValidityChange sees the new value, and its result is
		// not used. Every other option goes to the base setData.
		if (option != null && option.getValue() instanceof Integer) {
			boolean r = take(((Integer) option.getValue()).intValue());
			fireValueChangeEvent();
			isValid();
			return r;
		}
		return super.setData(option);
	}

	@Override
	public Option getOptionData() {
		int item = getEnumItem();
		// A nil member gives a null option value, matching its empty text.
		return new Option(getData(), item < 0 ? null : Integer.valueOf(item));
	}

	@Override
	public Option[] getOptions() {
		List<Option> l = new ArrayList<Option>();
		// Options follow the dictionary's entry order, one per member, with the name as text and
		// the member number as value.
		for (Map.Entry<Integer, String> m : DictionaryUtil.getEnumDictionary(getEnumSet()).getItems().entrySet()) {
			l.add(new Option(m.getValue(), m.getKey()));
		}
		return l.toArray(new Option[l.size()]);
	}

	@Override
	public boolean isValid() {
		// A member counts as present when its number is 0 or more. Nil or non-numeric content
		// therefore fails only when a value is required.
		return checkForValidityChange(!isDuplicate() && (getEnumItem() >= 0 || !isValueRequired()));
	}
}
