package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.event.LogoutEvent;
import com.rennovio.framework.ui.component.event.UpdateHeaderEvent;

/**
 * The header region of the main window, above the navigation and display frames: it holds the
 * alarm pane and the Log Off button. Its events (an update on every tick of its refresh timer, the
 * logout) go to the director.
 */
public class HeaderFrame extends JPanel implements DirectableComponent
{
    private static final long serialVersionUID = 1L;

    private final DirectableComponentHelper helper = new DirectableComponentHelper();
    private Component alarmComponent;
    private Timer refreshTimer;

    public HeaderFrame()
    {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        JButton logout = new JButton(LangStringResources.getString("header.logout"));
        logout.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fireComponentChangedEvent(new LogoutEvent(HeaderFrame.this));
            }
        });
        add(logout, BorderLayout.EAST);
    }

    /** Puts the alarm pane into the header (replacing the one shown). */
    public void setAlarmComponent(Component c)
    {
        if (alarmComponent != null)
        {
            remove(alarmComponent);
        }
        alarmComponent = c;
        if (c != null)
        {
            add(c, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    public Component getAlarmComponent()
    {
        return alarmComponent;
    }

    /**
     * Asks for the header data now and then every period (ms); 0 or less stops the refresh.
     */
    public void startRefresh(int period)
    {
        stopRefresh();
        fireComponentChangedEvent(new UpdateHeaderEvent(this));
        if (period > 0)
        {
            refreshTimer = new Timer(period, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    fireComponentChangedEvent(new UpdateHeaderEvent(HeaderFrame.this));
                }
            });
            refreshTimer.start();
        }
    }

    public void stopRefresh()
    {
        if (refreshTimer != null)
        {
            refreshTimer.stop();
            refreshTimer = null;
        }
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
