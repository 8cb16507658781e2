/*
 * Holds one report row's column strings, copied when built so later changes to the row don't show
 * here; a row with no columns gives an empty list.
 */
package com.rennovio.metasys.dataaccess.report;

import com.rennovio.domain.rowcolumntablecomponents.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * A load report row read from the server's report.
 */
public class GetLoadListDataImpl implements GetLoadListData {

	private final List<String> columns;

	public GetLoadListDataImpl(Row row) {
		columns = row.getColumn() == null ? new ArrayList<String>() : new ArrayList<String>(row.getColumn());
	}

	@Override
	public List<String> getColumns() {
		return columns;
	}
}
