/*
 * Declares where enumeration dictionaries come from: each lookup takes a set number and a
 * reference, and the longer form also passes a member list and a map of extra texts.
 */
package com.rennovio.framework.util;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.enumDic.EnumDictionary;

import java.util.List;
import java.util.Map;

/**
 * Where the enumeration dictionaries come from.
 */
public interface DictionaryLibrary {

	EnumDictionary getDictionary(int dictionaryID, FullyQualifiedReference reference);

	EnumDictionary getDictionary(int dictionaryID, List<Integer> subSet, Map<Integer, String> additionalItems,
			FullyQualifiedReference reference);

	List<EnumDictionary> getAllCustomEnumSets(FullyQualifiedReference reference);
}
