/*
 * Turns a Properties object holding maintenance settings into an MData and shows modal maintenance
 * dialogs. parseProperties reads five keys: start and end date strings are parsed as UTC into
 * epoch milliseconds, with 0 for missing, empty or unparsable text. The two flags become booleans,
 * and a comma-separated list of minutes becomes millisecond delays. Both dialog methods insert the
 * start and end times, shown through Date.toString in the default time zone, into localized
 * message text.
 */
package com.rennovio.metasys.maintenance;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class MUtil {
    /**
     * Property keys read by parseProperties.
     */
    public static final String PROP_START_DATE_TIME = "StartDateTime";
    public static final String PROP_END_DATE_TIME = "EndDateTime";
    public static final String PROP_DIALOG_POPUP_TIME = "DialogBoxPopupTime";
    public static final String PROP_MAINTENANCE = "Maintenance";
    public static final String PENDING_MAINTENANCE = "PendingMaintenance";
    private static final Logger log = Logger.getLogger(MUtil.class);

    /**
     * 
     * @param timeInMinutes
     *            comma delimited
     * @return a long array where the values are in MILISECONDS.
     */
    public static long[] parseDialogTimes(String timeInMinutes) {
        long[] mSecTime = null;

        try {
            // Example: "5,2.5" gives 300000 and 150000; fractions are allowed because each entry
            // is parsed as a double, and spaces around an entry are ignored by Double.parseDouble.
            String[] minutes = timeInMinutes.split(",");
            mSecTime = new long[minutes.length];
            for (int i = 0; i < minutes.length; i++) {
                // The cast truncates toward zero, and negative entries are kept as negative
                // delays.
                mSecTime[i] = (long) (Double.parseDouble(minutes[i]) * 1000 * 60);
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            // Any failure, including null input or a single bad entry, discards every entry and
            // returns the single value of 60 minutes, scaled like parsed values.
            mSecTime = new long[] { 60L * 1000 * 60 };
        }

        return mSecTime;
    }

    /**
     * Null or empty text returns 0 without logging; text that does not parse is logged and also
     * returns 0.
     */
    public static long parseDate(String dateStr) {
        if (dateStr != null && dateStr.isEmpty() == false) {
            try {
                // The k pattern letter takes hours 1 to 24, and parse(String) accepts text that
                // has extra characters after a valid date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd k:mm:ss");
                // Parsing in UTC makes the stored value independent of the machine's zone; only
                // the dialogs convert it back to local time.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = sdf.parse(dateStr);
                return d.getTime();
            }
            catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        return 0;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so a missing flag reads
     * as false.
     */
    public static MData parseProperties(Properties props) {
        long startDate = MUtil.parseDate(props.getProperty(PROP_START_DATE_TIME));
        long endDate = MUtil.parseDate(props.getProperty(PROP_END_DATE_TIME));
        boolean maintenance = Boolean.parseBoolean(props.getProperty(PROP_MAINTENANCE));
        boolean pendingMaintenance = Boolean.parseBoolean(props.getProperty(PENDING_MAINTENANCE));
        long[] dialogTime = MUtil.parseDialogTimes(props.getProperty(PROP_DIALOG_POPUP_TIME));

        return new MData(startDate, endDate, dialogTime, maintenance, pendingMaintenance);
    }

    /**
     * Shows a modal dialog with a single localized close button and returns once the user
     * dismisses it.
     */
    public static void showSCTNotAvailableDialog(MData mData) {
        String text = LangStringResources.getString("maintenance.popupdialog.unavailable.text");
        String sDate = new Date(mData.getStartDateTime()).toString();
        String eDate = new Date(mData.getEndDateTime()).toString();

        // The localized text is expected to use placeholder 0 for the start time and 1 for the end
        // time.
        text = MessageFormat.format(text, sDate, eDate);
        String title = LangStringResources.getString("maintenance.popupdialog.title");
        String buttonMessage = LangStringResources.getString("common.close");

        Object[] options = { buttonMessage };

        JOptionPane tmpOptionPane = new JOptionPane(text, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION,
                null, options);

        JDialog dialog = tmpOptionPane.createDialog(title);

        dialog.setAlwaysOnTop(true);
        dialog.setIconImage(IconResources.getImage("security.tenantuser.disabled"));
        dialog.setVisible(true);

        return;
    }

    /**
     * Formats the text the same way as showSCTNotAvailableDialog but with the other message key,
     * and shows it with the default OK button.
     */
    public static void showPopupDialog(MData data) {
        String text = LangStringResources.getString("maintenance.popupdialog.maintenance.text");
        String sDate = new Date(data.getStartDateTime()).toString();
        String eDate = new Date(data.getEndDateTime()).toString();

        text = MessageFormat.format(text, sDate, eDate);

        MUtil.showMaintanceDialog(text);
    }

    /**
     * setVisible(true) on the dialog created by JOptionPane blocks until the user closes it.
     */
    public static void showMaintanceDialog(String text) {
        String title = LangStringResources.getString("maintenance.popupdialog.title");

        JOptionPane tmpOptionPane = new JOptionPane(text, JOptionPane.INFORMATION_MESSAGE);

        JDialog dialog = tmpOptionPane.createDialog(title);

        dialog.setAlwaysOnTop(true);
        dialog.setIconImage(IconResources.getImage("security.tenantuser.disabled"));
        dialog.setVisible(true);

    }
}
