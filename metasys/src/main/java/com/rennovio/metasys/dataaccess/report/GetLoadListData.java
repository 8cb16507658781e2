package com.rennovio.metasys.dataaccess.report;

import java.util.List;

/**
 * One row of a load report.
 */
public interface GetLoadListData {

	/**
	 * @return the row's columns as the report gives them
	 */
	List<String> getColumns();
}
