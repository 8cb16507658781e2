package com.rennovio.metasys.ui.component.tlm.common;

import java.text.DateFormat;
import java.util.Date;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.ui.component.tlm.data.TLMSample;
import com.rennovio.metasys.ui.component.tlm.data.TLMSampleValue;

/**
 * The texts of the trend log table's cells.
 */
public final class TLMFormatHelper {

    private TLMFormatHelper() {
    }

    /** @return the record's date and time */
    public static String formatTableCellDateTime(TLMSample sample) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(sample.getTime()));
    }

    /** @return the text of the record's event */
    public static String formatEventText(TLMSample sample) {
        return sample.getEventText() == null ? "" : sample.getEventText();
    }

    /** @return an item's value, or the failure's text marked as such */
    public static String formatValue(TLMSampleValue value) {
        if (value.isFailure()) {
            return LangStringResources.getString("tlm.failure") + " " + value.getValue();
        }
        return value.getValue();
    }
}
