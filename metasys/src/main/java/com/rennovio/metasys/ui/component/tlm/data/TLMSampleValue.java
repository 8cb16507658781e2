package com.rennovio.metasys.ui.component.tlm.data;

/**
 * The value one logged item had in a sample; a failure when the log could not read the item.
 */
public class TLMSampleValue {

    private final String itemName;
    private final String value;
    private final boolean failure;

    public TLMSampleValue(String itemName, String value, boolean failure) {
        this.itemName = itemName;
        this.value = value;
        this.failure = failure;
    }

    public String getItemName() {
        return itemName;
    }

    /** @return the value's text, or the failure's text */
    public String getValue() {
        return value;
    }

    public boolean isFailure() {
        return failure;
    }
}
