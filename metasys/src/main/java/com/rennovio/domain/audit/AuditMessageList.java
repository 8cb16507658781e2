package com.rennovio.domain.audit;

/**
 * Business object AuditMessageList, mapped to and from XML by the BusinessObjectFactory.
 */
public class AuditMessageList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String user;
	private java.util.List<java.lang.Object> auditList = new java.util.ArrayList<java.lang.Object>();

	@Override
	public String getElementName() {
		return "audit_msg_list";
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public java.util.List<java.lang.Object> getAuditList() {
		return auditList;
	}

	@SuppressWarnings("unchecked")
	public void setAuditList(java.util.Collection<? extends java.lang.Object> auditList) {
		this.auditList = auditList == null ? null : new java.util.ArrayList<java.lang.Object>((java.util.Collection<java.lang.Object>) auditList);
	}

	/** The class the list's entries are read as. */
	public static final Class<?> ITEM_AUDITLIST = Audit.class;
}
