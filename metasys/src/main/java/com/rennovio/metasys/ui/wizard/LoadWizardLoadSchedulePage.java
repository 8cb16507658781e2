/*
 * Lets the user choose whether a load runs now or at a later wall-clock time read in a chosen time
 * zone, and reports that choice as a Date and a zone id. Each change to the radio buttons, the
 * spinner or the zone runs updateValidation. That call enables the schedule fields to match the
 * choice, rewrites the red error text and then tells the owner to recheck. validateItem passes
 * when now is picked or the scheduled instant lies after the present. The owner must not be null,
 * because updateValidation calls it without a check.
 */
package com.rennovio.metasys.ui.wizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The load wizard's page of when the load runs: now, or at a date and time (in a time zone) that must
 * lie ahead.
 */
public class LoadWizardLoadSchedulePage extends JPanel implements ChildListener, IDisposable
{
    private static final long serialVersionUID = 1L;

    private final ChildListener owner;
    private final HeaderPanel header = new HeaderPanel();
    private final JCITextArea label = new JCITextArea();
    private final JCITextArea error = new JCITextArea();
    /**
     * These are protected so a subclass can narrow the choices; the SCTC page disables scheduled,
     * which leaves only now.
     */
    protected final JRadioButton now = new JRadioButton("", true);
    protected final JRadioButton scheduled = new JRadioButton();
    private final JSpinner when = new JSpinner(new SpinnerDateModel());
    /**
     * The combo lists every time zone id the JVM knows.
     */
    private final JComboBox<String> timeZones = new JComboBox<String>(TimeZone.getAvailableIDs());

    public LoadWizardLoadSchedulePage(int lastStep, ChildListener owner)
    {
        this.owner = owner;
        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        JCIVertFlowPanel panel = new JCIVertFlowPanel(true);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 10));
        ButtonGroup group = new ButtonGroup();
        group.add(now);
        group.add(scheduled);
        // The spinner starts one hour ahead so that switching to scheduled is valid at once; at
        // 14:20, for example, it shows 15:20.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 1);
        when.setValue(later.getTime());
        // Only minutes are edited, and getDate drops any seconds.
        when.setEditor(new JSpinner.DateEditor(when, "yyyy-MM-dd HH:mm"));
        timeZones.setSelectedItem(TimeZone.getDefault().getID());
        error.setForeground(Color.RED);
        for (java.awt.Component c : new java.awt.Component[] { label, now, scheduled, when, timeZones, error })
        {
            panel.addVertically(c);
        }
        add(panel, BorderLayout.CENTER);
        ActionListener changed = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateValidation();
            }
        };
        now.addActionListener(changed);
        scheduled.addActionListener(changed);
        timeZones.addActionListener(changed);
        when.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                updateValidation();
            }
        });
        // Now starts selected, so the spinner and zone start disabled; this does not call the
        // owner.
        enableSchedule();
    }

    /** Sets the page's texts for a load type (language keys): the label, the "now" and "scheduled" choices, the header. */
    public void setLoadWizardSchedText(String labelKey, String nowKey, String scheduleKey, String headerKey)
    {
        label.setText(LangStringResources.getString(labelKey));
        now.setText(LangStringResources.getString(nowKey));
        scheduled.setText(LangStringResources.getString(scheduleKey));
        header.setHeaderText(LangStringResources.getString(headerKey));
    }

    /** @return when the load runs (now: the current time) */
    public Date getDate()
    {
        if (now.isSelected())
        {
            return new Date();
        }
        // the spinner's wall-clock time is read in the chosen time zone
        Calendar local = Calendar.getInstance();
        local.setTime((Date) when.getValue());
        // The zone id is non-null here unless the combo has no selection, and then the client's
        // zone is used.
        Calendar zoned = Calendar.getInstance(TimeZone.getTimeZone(getTimeZoneID() == null ? TimeZone.getDefault().getID() : getTimeZoneID()));
        // Clearing first zeroes the seconds and milliseconds, which set() leaves alone. For
        // example, a spinner showing 09:30 with zone UTC on a client at UTC+2 gives the instant
        // the client sees as 11:30.
        zoned.clear();
        zoned.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH), local.get(Calendar.HOUR_OF_DAY),
                local.get(Calendar.MINUTE));
        return zoned.getTime();
    }

    /** @return the time zone's id (null when the load runs now) */
    public String getTimeZoneID()
    {
        return now.isSelected() ? null : (String) timeZones.getSelectedItem();
    }

    private void enableSchedule()
    {
        when.setEnabled(scheduled.isSelected());
        timeZones.setEnabled(scheduled.isSelected());
    }

    public boolean validateItem()
    {
        // The present is taken anew on each check, so a time that passes while the page is open
        // fails the next validation.
        boolean valid = now.isSelected() || getDate().after(new Date());
        // An empty text clears the message once the input is valid.
        error.setText(valid ? "" : LangStringResources.getString("loadWizard.ScheduleInPast"));
        return valid;
    }

    public void updateValidation()
    {
        // The fields are enabled before validation so that they match the choice being checked,
        // and the owner is told last so it sees the page's updated state.
        enableSchedule();
        validateItem();
        owner.updateValidation();
    }

    public void cleanUp()
    {
        removeAll();
    }
}
