package com.rennovio.framework.mve;

import com.rennovio.domain.mve.Signature;
import com.rennovio.domain.sharedrep.Annotation;

/**
 * What the MVE dialog gathered for an audited change: the signer, the reason, an annotation, and
 * whether the user canceled.
 */
public class MVEData {

	private String fullName;
	private String reason;
	private String annotationText;
	private boolean canceled;
	private Signature sigHeader;
	private Annotation annotation;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getAnnotationText() {
		return annotationText;
	}

	public void setAnnotationText(String annotationText) {
		this.annotationText = annotationText;
	}

	public boolean wasCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	/**
	 * @return the signature header, or null when there is no reason to sign
	 */
	public Signature getSigHeader() {
		if (sigHeader == null && reason != null) {
			sigHeader = new Signature();
			sigHeader.setFullName(fullName);
			sigHeader.setReason(reason);
		}
		return sigHeader;
	}

	public void setSigHeader(Signature sigHeader) {
		this.sigHeader = sigHeader;
	}

	/**
	 * @return the annotation header, or null when there is no annotation text
	 */
	public Annotation getAnnotation() {
		if (annotation == null && annotationText != null && annotationText.length() > 0) {
			annotation = new Annotation();
			annotation.setText(annotationText);
		}
		return annotation;
	}

	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}
}
