package com.rennovio.metasys.ui.component;

import java.util.HashMap;

/**
 * Base class for the View Tables. It should be used to override get() call to account for relationship with
 * default. The default key value should be set up to -1 with 
 * the same key prefix. i.e AA.-1 is considered default for AA.1 and AA.2. 
 */
public abstract class AbstractViewTable extends HashMap<Object,Integer>
{

	@Override
	public Integer get(Object viewName)
	{
		Integer result = super.get(viewName);

		//If could not find it, check if it is a String. If String then lookup default for it.
		if (result == null && viewName instanceof String)
		{
			// Only String keys fall back, so a miss on "AA.2" retries "AA.-1". The String must
			// contain a '.', or substring throws.
			result = super.get(getDefaultKey((String)viewName));
		}
		
		return result;
	}
	
	private String getDefaultKey(String viewName)
	{
		String category = viewName.substring(0, viewName.indexOf('.'));
		return category + ".-1";
	}

}
