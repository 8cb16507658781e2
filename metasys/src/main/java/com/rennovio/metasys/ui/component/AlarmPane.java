package com.rennovio.metasys.ui.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import com.rennovio.domain.event.Event;
import com.rennovio.domain.event.EventListItem;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.metasys.ui.component.event.AlarmPaneEvent;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;

/**
 * The alarm pane of the header: it shows the alarm to deal with first (one that awaits an
 * acknowledgement, else one acknowledged and not yet discarded) with Acknowledge and Discard
 * buttons, and sounds new alarms (AlarmSoundWorker) every sound interval until they are dealt with.
 */
public class AlarmPane extends JPanel implements DirectableComponent
{
    private static final long serialVersionUID = 1L;

    private static final Color ALARM_COLOR = new Color(0xF4C7C3);

    private final DirectableComponentHelper helper = new DirectableComponentHelper();
    private final List<Event> alarms = new ArrayList<Event>();
    private final Set<String> known = new HashSet<String>();
    private final JLabel countLabel = new JLabel();
    private final JLabel alarmLabel = new JLabel();
    private final JButton ackButton = new JButton(LangStringResources.getString("alarm.acknowledge"));
    private final JButton discardButton = new JButton(LangStringResources.getString("alarm.discard"));
    private String reference;
    private Event current;
    private Timer beepTimer;

    public AlarmPane()
    {
        super(new BorderLayout(6, 0));
        setBorder(BorderFactory.createEtchedBorder());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        buttons.setOpaque(false);
        buttons.add(ackButton);
        buttons.add(discardButton);
        add(countLabel, BorderLayout.WEST);
        add(alarmLabel, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        ackButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                press(new AlarmPaneEvent.Acknowledge(new ObjectInstanceWrapper(AlarmPane.this)));
            }
        });
        discardButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                press(new AlarmPaneEvent.Discard(new ObjectInstanceWrapper(AlarmPane.this)));
            }
        });
        showCurrent();
    }

    private void press(EventObject e)
    {
        ackButton.setEnabled(false);
        discardButton.setEnabled(false);
        fireComponentChangedEvent(e);
    }

    /**
     * Shows the events the server holds for the device (discarded ones are not among them); an
     * event not seen before that awaits an acknowledgement starts the alarm sound.
     *
     * @param reference the device whose event repository answered
     */
    public void setEvents(String reference, List<? extends EventListItem> events)
    {
        this.reference = reference;
        alarms.clear();
        Event loudest = null;
        for (EventListItem i : events)
        {
            if (!(i instanceof Event) || "discarded".equals(i.getState()))
            {
                continue;
            }
            Event e = (Event) i;
            alarms.add(e);
            if (isAwaitingAck(e) && known.add(e.getUniqueIdentifier())
                    && (loudest == null || e.getPriority() < loudest.getPriority()))
            {
                loudest = e;
            }
        }
        current = null;
        for (Event e : alarms)
        {
            if (isAwaitingAck(e) && (current == null || e.getPriority() < current.getPriority()))
            {
                current = e;
            }
        }
        if (current == null && !alarms.isEmpty())
        {
            current = alarms.get(0);
        }
        if (loudest != null)
        {
            startAlarmBeepTimer((short) loudest.getPriority());
        }
        else if (current == null || !isAwaitingAck(current))
        {
            stopAlarmBeepTimer();
        }
        showCurrent();
    }

    private static boolean isAwaitingAck(Event e)
    {
        return Boolean.TRUE.equals(e.getAcknowledgeRequired()) && !"acknowledged".equals(e.getState());
    }

    private void showCurrent()
    {
        countLabel.setText(" " + LangStringResources.getString("alarm.count") + ": " + alarms.size() + " ");
        if (current == null)
        {
            alarmLabel.setText(LangStringResources.getString("alarm.none"));
            setBackground(null);
        }
        else
        {
            alarmLabel.setText(current.getPriority() + "  " + current.getItemName() + "  " + current.getMessage()
                    + "  (" + current.getState() + ")");
            setBackground(isAwaitingAck(current) ? ALARM_COLOR : null);
        }
        updateButtonEnablement();
    }

    /** Acknowledge is enabled for an alarm that awaits it; Discard for any alarm shown. */
    public void updateButtonEnablement()
    {
        ackButton.setEnabled(current != null && isAwaitingAck(current));
        discardButton.setEnabled(current != null);
    }

    /** @return the event shown, or null */
    public Event getCurrentAlarmEvent()
    {
        return current;
    }

    public String getUniqueAlarmIdentifier()
    {
        return current == null ? null : current.getUniqueIdentifier();
    }

    /** @return the object the alarm shown is about */
    public String getItemReference()
    {
        return current == null ? null : current.getItemFullyQualifiedReference();
    }

    /** @return the device whose event repository acknowledges the alarm */
    public String getAckReference()
    {
        return reference;
    }

    /** @return the device whose event repository discards the alarm */
    public String getDiscardReference()
    {
        return reference;
    }

    /** @return the alarms shown (not discarded) */
    public List<Event> getAlarms()
    {
        return new ArrayList<Event>(alarms);
    }

    /**
     * Sounds the alarm now and again every sound interval of the system preferences.
     */
    private void startAlarmBeepTimer(final short priority)
    {
        stopAlarmBeepTimer();
        Integer seconds = SystemPreferenceManager.getInstance().getAudioSoundInterval();
        beepTimer = new Timer(seconds == null || seconds.intValue() <= 0 ? 30000 : seconds.intValue() * 1000, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                AlarmSoundWorker.play(priority);
            }
        });
        beepTimer.setInitialDelay(0);
        beepTimer.start();
    }

    public void stopAlarmBeepTimer()
    {
        if (beepTimer != null)
        {
            beepTimer.stop();
            beepTimer = null;
        }
    }

    /** @return true while the alarm sound repeats */
    public boolean isAlarmSounding()
    {
        return beepTimer != null;
    }

    public void addComponentChangedListener(ComponentChangedListener listener)
    {
        helper.addComponentChangedListener(listener);
    }

    public void removeComponentChangedListener(ComponentChangedListener listener)
    {
        helper.removeComponentChangedListener(listener);
    }

    public void fireComponentChangedEvent(EventObject event)
    {
        helper.fireComponentChangedEvent(event);
    }
}
