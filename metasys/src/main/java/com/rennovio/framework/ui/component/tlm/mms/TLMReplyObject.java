package com.rennovio.framework.ui.component.tlm.mms;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.metasys.ui.component.tlm.data.TLMSample;

/**
 * The reply to a trend log request: the log's samples in the asked time span, oldest first.
 */
public class TLMReplyObject {

	private final List<TLMSample> samples = new ArrayList<TLMSample>();

	public List<TLMSample> getSamples() {
		return samples;
	}
}
