package com.rennovio.metasys.ui.component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * The dialog that enters a date entry (for a date and time pattern: month/day/year and
 * hour:minute:second, each part a number or '*' for any). OK takes the entry only when each part
 * is a wildcard or in its range; the dialog is modal and tells afterwards whether it was saved.
 */
public class EntryDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final int entryType;
    private final int protocolRevision;
    private final JTextField dateField = new JTextField(12);
    private final JTextField timeField = new JTextField(12);
    private final JButton okButton = new JButton(LangStringResources.getString("gov.save"));
    private final JButton cancelButton = new JButton(LangStringResources.getString("gov.cancel"));
    private DateEntity entity;
    private boolean saved;

    /**
     * @param owner the window above which the dialog shows
     * @param title the dialog's title
     * @param readOnly true to show the entry without editing it
     * @param entity the entry to show (or set later with setDateEntity)
     * @param protocolRevision the BACnet protocol revision of the device the entry is for
     * @param entryType one of DateEntityConstants
     */
    public EntryDialog(Frame owner, String title, boolean readOnly, DateEntity entity, int protocolRevision, int entryType)
    {
        super(owner, title, true);
        this.entryType = entryType;
        this.protocolRevision = protocolRevision;
        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 6, 4, 6);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        fields.add(new JLabel(LangStringResources.getString("entryDialog.date")), c);
        c.gridx = 1;
        fields.add(dateField, c);
        c.gridx = 0;
        c.gridy = 1;
        fields.add(new JLabel(LangStringResources.getString("entryDialog.time")), c);
        c.gridx = 1;
        fields.add(timeField, c);
        dateField.setName("date");
        timeField.setName("time");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        okButton.addActionListener(e -> save());
        cancelButton.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(okButton);
        setEditMode(!readOnly);
        setDateEntity(entity);
        pack();
    }

    public int getEntryType()
    {
        return entryType;
    }

    public int getProtocolRevision()
    {
        return protocolRevision;
    }

    public void setEditMode(boolean editMode)
    {
        dateField.setEditable(editMode);
        timeField.setEditable(editMode);
        okButton.setEnabled(editMode);
    }

    public void setDateEntity(DateEntity entity)
    {
        this.entity = entity;
        dateField.setText(entity == null ? "" : entity.getStartDate());
        timeField.setText(entity == null ? "" : entity.getStartTime());
    }

    /** @return true when the user saved the entry with OK */
    public boolean entitySaved()
    {
        return saved;
    }

    /** @return the entry as the user left it */
    public DateEntity getEntityFromDialog()
    {
        return entity;
    }

    private void save()
    {
        String date = dateField.getText().trim();
        String time = timeField.getText().trim();
        if (!isDatePattern(date) || !isTimePattern(time))
        {
            JOptionPane.showMessageDialog(this, LangStringResources.getString("entryDialog.invalid"), getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (entity == null)
        {
            entity = new DateEntity("datetime");
        }
        entity.setStartDate(date);
        entity.setStartTime(time);
        saved = true;
        dispose();
    }

    /** @return true for month/day/year, each part a number in range or '*' */
    static boolean isDatePattern(String s)
    {
        String[] p = s.split("/", -1);
        return p.length == 3 && part(p[0], 1, 12) && part(p[1], 1, 31) && part(p[2], 1900, 2154);
    }

    /** @return true for hour:minute or hour:minute:second, each part a number in range or '*' */
    static boolean isTimePattern(String s)
    {
        String[] p = s.split(":", -1);
        return (p.length == 2 || p.length == 3) && part(p[0], 0, 23) && part(p[1], 0, 59)
                && (p.length == 2 || part(p[2], 0, 59));
    }

    private static boolean part(String s, int min, int max)
    {
        if ("*".equals(s))
        {
            return true;
        }
        if (s.isEmpty() || s.length() > 4 || !s.chars().allMatch(Character::isDigit))
        {
            return false;
        }
        int v = Integer.parseInt(s);
        return v >= min && v <= max;
    }
}
