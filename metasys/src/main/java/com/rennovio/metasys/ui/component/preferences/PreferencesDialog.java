/*
 * Builds a non-modal dialog with two tabs and fills its fields from the user and system preference
 * managers once, when the dialog is built. On OK it checks the three number fields, saves the user
 * preferences locally, hands the system values to the system manager and asks it to save them. A
 * static instance, guarded by the class lock, keeps at most one dialog: showDialog reuses it, and
 * cleanUp clears it when the dialog closes by OK, Cancel or the window's close button.
 */
package com.rennovio.metasys.ui.component.preferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVEUtil;

/**
 * Tools &gt; Preferences: the user's own preferences (kept on this computer) and the site's system
 * preferences (kept on the server). One dialog at a time; the logout closes it.
 */
public class PreferencesDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(PreferencesDialog.class);

    /**
     * Set by showDialog and cleared by cleanUp, both under the PreferencesDialog class lock.
     */
    private static PreferencesDialog instance;

    private final JCheckBox extendedLabels = new JCheckBox(LangStringResources.getString("preferences.extendedLabels"));
    private final JCheckBox alarmPopUps = new JCheckBox(LangStringResources.getString("preferences.alarmPopUps"));
    /**
     * Six is the field's width in columns, not a limit on the text.
     */
    private final JTextField soundInterval = new JTextField(6);
    private final JCheckBox systemBeep = new JCheckBox(LangStringResources.getString("preferences.useDefaultSystemBeep"));
    private final JTextField timeSync = new JTextField(6);
    private final JTextField maxSearchResults = new JTextField(6);
    private final JCheckBox hideUnauthorized = new JCheckBox(LangStringResources.getString("preferences.hideUnauthorizedCmd"));

    /** @return the dialog open now, or null */
    public static synchronized PreferencesDialog instance()
    {
        return instance;
    }

    /**
     * Opens the dialog (or brings the open one to the front) with the preferences in force.
     */
    public static synchronized PreferencesDialog showDialog(Frame owner)
    {
        // load runs only in the constructor, so bringing back an open dialog keeps whatever the
        // user has typed but not saved, instead of rereading the preferences.
        if (instance == null)
        {
            instance = new PreferencesDialog(owner);
            instance.setLocationRelativeTo(owner);
        }
        instance.setVisible(true);
        instance.toFront();
        return instance;
    }

    private PreferencesDialog(Frame owner)
    {
        // false makes the dialog non-modal, so showDialog returns at once and the owner stays
        // usable.
        super(owner, LangStringResources.getString("menuframe.tools.preferences"), false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The close button also goes through cleanUp, so the static instance is cleared and the
        // next showDialog builds a fresh dialog.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cleanUp();
            }
        });
        JPanel user = new JPanel(new GridLayout(0, 1, 4, 4));
        user.add(extendedLabels);
        user.add(alarmPopUps);
        // The two columns pair each label with its field; the empty label after the beep box fills
        // the second cell so the next label starts on the left.
        JPanel system = new JPanel(new GridLayout(0, 2, 6, 4));
        system.add(new JLabel(LangStringResources.getString("preferences.audioSoundInterval")));
        system.add(soundInterval);
        system.add(systemBeep);
        system.add(new JLabel());
        system.add(new JLabel(LangStringResources.getString("preferences.serverTimeSync")));
        system.add(timeSync);
        system.add(new JLabel(LangStringResources.getString("preferences.maxResultsInGlobalSearch")));
        system.add(maxSearchResults);
        system.add(hideUnauthorized);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(LangStringResources.getString("preferences.user"), wrap(user));
        tabs.addTab(LangStringResources.getString("preferences.system"), wrap(system));
        JButton ok = new JButton(LangStringResources.getString("preferences.ok"));
        JButton cancel = new JButton(LangStringResources.getString("preferences.cancel"));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A failed save leaves the dialog open with the entries as typed.
                if (save())
                {
                    cleanUp();
                }
            }
        });
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cleanUp();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        load();
        pack();
    }

    private static JPanel wrap(JPanel p)
    {
        JPanel w = new JPanel(new BorderLayout());
        w.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        // Placing the grid at NORTH keeps its rows at their preferred height instead of stretching
        // them over the tab.
        w.add(p, BorderLayout.NORTH);
        return w;
    }

    /** Shows the preferences in force. */
    private void load()
    {
        UserPreferenceManager u = UserPreferenceManager.getInstance();
        ISystemPreferenceManager s = SystemPreferenceManager.getInstance();
        extendedLabels.setSelected(u.getEnableExtendedLabels());
        alarmPopUps.setSelected(u.getDefaultEnableAlarmPopUps());
        // A null Integer shows as the text null, which save then refuses until the user types a
        // number.
        soundInterval.setText(String.valueOf(s.getAudioSoundInterval()));
        systemBeep.setSelected(Boolean.TRUE.equals(s.getUseDefaultSystemBeep()));
        timeSync.setText(String.valueOf(s.getServerTimeSync()));
        maxSearchResults.setText(String.valueOf(s.getMaxResultsInGlobalSearch()));
        hideUnauthorized.setSelected(Boolean.TRUE.equals(s.getDefaultHideUnauthorizedCmd()));
    }

    /**
     * Keeps the user's preferences and sends the system preferences to the server.
     *
     * @return false when a number is not a whole number of at least 1 or the server refused them
     */
    boolean save()
    {
        Integer interval = positive(soundInterval);
        Integer sync = positive(timeSync);
        Integer max = positive(maxSearchResults);
        // All three numbers are checked before anything is stored, so one bad entry changes
        // neither manager.
        if (interval == null || sync == null || max == null)
        {
            JOptionPane.showMessageDialog(this, LangStringResources.getString("preferences.badNumber"),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        UserPreferenceManager u = UserPreferenceManager.getInstance();
        u.setEnableExtendedLabels(extendedLabels.isSelected());
        u.setDefaultEnableAlarmPopUps(alarmPopUps.isSelected());
        // The user preferences are saved before the system ones are sent, so they stay saved even
        // when the validation is canceled or the system save fails.
        u.saveLocalUserPreferences();
        ISystemPreferenceManager s = SystemPreferenceManager.getInstance();
        s.setAudioSoundInterval(interval);
        s.setUseDefaultSystemBeep(Boolean.valueOf(systemBeep.isSelected()));
        s.setServerTimeSync(sync);
        s.setMaxResultsInGlobalSearch(max);
        s.setDefaultHideUnauthorizedCmd(Boolean.valueOf(hideUnauthorized.isSelected()));
        MVEData mve = MVEUtil.performValidationOnSiteObject();
        // A null result is passed on as it is; only a canceled validation stops the save.
        if (mve != null && mve.wasCanceled())
        {
            return false;
        }
        try
        {
            // The cast holds because the constructor always passes a Frame as the owner.
            s.saveLocalSystemPreferences((Frame) getOwner(), mve);
            return true;
        }
        catch (Exception e)
        {
            logger.error("Unable to save the system preferences", e);
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private static Integer positive(JTextField f)
    {
        try
        {
            // Example: " 15 " gives 15; "0" and "-3" parse but give null; "1.5" or an empty field
            // throws and gives null.
            int i = Integer.parseInt(f.getText().trim());
            return i >= 1 ? Integer.valueOf(i) : null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /** Closes the dialog; the next Tools &gt; Preferences opens a new one. */
    public void cleanUp()
    {
        synchronized (PreferencesDialog.class)
        {
            // Clears the field only when it still names this dialog, so closing an older dialog
            // cannot drop a newer one.
            if (instance == this)
            {
                instance = null;
            }
        }
        dispose();
    }
}
