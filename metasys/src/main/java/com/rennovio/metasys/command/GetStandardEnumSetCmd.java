/*
 * Command that fetches the enumeration dictionary for the inherited dictionaryID through
 * DictionaryUtil, with no remote dispatch of its own.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.enumDic.EnumDictionary;
import com.rennovio.framework.util.DictionaryUtil;

import java.util.Properties;

/**
 * Reads a standard enumeration set (through the dictionary cache).
 */
public class GetStandardEnumSetCmd extends EnumDictionaryCommand {

	private static final long serialVersionUID = 1L;
	private EnumDictionary results;

	public GetStandardEnumSetCmd(Properties properties) {
		super(properties);
	}

	@Override
	public void execute() throws CommandExecutionException {
		// Each run replaces results, so getResults is null before the first execute.
		results = DictionaryUtil.getEnumDictionary(dictionaryID);
	}

	@Override
	public EnumDictionary getResults() {
		return results;
	}
}
