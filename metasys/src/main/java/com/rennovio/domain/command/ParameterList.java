package com.rennovio.domain.command;

/**
 * Business object ParameterList, mapped to and from XML by the BusinessObjectFactory.
 */
public class ParameterList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<Parameter> parameter = new java.util.ArrayList<Parameter>();

	public java.util.List<Parameter> getParameter() {
		return parameter;
	}

	@SuppressWarnings("unchecked")
	public void setParameter(java.util.Collection<? extends java.lang.Object> parameter) {
		// a list is kept as given: callers set it first and fill it after
		this.parameter = parameter == null ? null : parameter instanceof java.util.List ? (java.util.List<Parameter>) parameter
				: new java.util.ArrayList<Parameter>((java.util.Collection<Parameter>) parameter);
	}

}
