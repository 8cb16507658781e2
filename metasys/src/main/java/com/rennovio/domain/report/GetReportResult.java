/*
 * Holds a Report and an Error, each null until set.
 */
package com.rennovio.domain.report;

/**
 * Business object GetReportResult, mapped to and from XML by the BusinessObjectFactory.
 */
public class GetReportResult extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Report report;
	private com.rennovio.domain.core.Error error;

	@Override
	public String getElementName() {
		// The element name "reportResult" differs from the class name, so renaming the class does
		// not change it.
		return "reportResult";
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

}
