package com.rennovio.metasys.ui.component.tlm.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged items' values of one sample, in the log's item order.
 */
public class TLMData {

    private final List<TLMSampleValue> items = new ArrayList<TLMSampleValue>();

    public List<TLMSampleValue> getTLMItems() {
        return items;
    }
}
