package com.rennovio.domain.audit;

/**
 * One entry of the site's audit trail: who did what (its text), with its state and annotation
 * count as the audit list names them.
 */
public class Audit extends com.rennovio.domain.event.EventListItem {
	private static final long serialVersionUID = 1L;
	private String user;
	private String description;

	@Override
	public String getElementName() {
		return "auditList";
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
