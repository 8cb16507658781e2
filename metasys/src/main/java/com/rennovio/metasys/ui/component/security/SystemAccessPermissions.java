/*
 * A modal dialog that edits the general category's system access permissions for the selected user
 * or role. It also has static helpers that strip restricted action sets from a security record.
 * The dialog reads the current entity and security record from the SecurityDataModel singleton and
 * shows one check box for each entry of ACTION_SETS. OK writes every box back into that same
 * record object and asks the data model to save it. The helpers delete entries from the record's
 * permission strings of the form category:action, using the tenant or UI-lite restricted set.
 */
package com.rennovio.metasys.ui.component.security;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * The system access permissions of the selected user or role (the general category's action sets),
 * one box each; OK saves the security record. The static helpers strip the action sets a UI-lite
 * or tenant user may not hold.
 */
public class SystemAccessPermissions extends JDialog
{
    private static final long serialVersionUID = 1L;

    /** the general category's action sets shown, with their labels */
    static final int[] ACTION_SETS = { SecurityConstants.VIEW_METASYS_STATUS_ID, SecurityConstants.MANAGE_SYSTEM_EVENT_TRUE_ID,
            SecurityConstants.MANAGE_AUDIT_HISTORY_ID, SecurityConstants.CLEAR_AUDIT_HISTORY_ID,
            SecurityConstants.SYSTEM_CONFIGURATION_TOOL_ID, SecurityConstants.SCHEDULE_REPORTS_ID,
            SecurityConstants.ADVANCED_REPORTING_ID };
    /**
     * LABELS[i] is the text for ACTION_SETS[i], so both arrays must keep the same order and
     * length; the loops index both arrays, and the boxes, with one index.
     */
    static final String[] LABELS = { "View Metasys status", "Manage system events", "Manage audit history",
            "Clear audit history", "System configuration tool", "Schedule reports", "Advanced reporting" };

    /**
     * boxes[i] holds the on/off state of ACTION_SETS[i] between opening the dialog and pressing
     * OK.
     */
    private final JCheckBox[] boxes = new JCheckBox[ACTION_SETS.length];

    public SystemAccessPermissions(JDialog owner)
    {
        // The dialog is modal, so setVisible at the end of the constructor blocks until OK or
        // Cancel disposes it.
        super(owner, true);
        // With no current entity the title is left empty.
        SecurityEntityModel entity = SecurityDataModel.instance().getCurrentObject();
        setTitle(entity == null ? "" : entity.getName());
        SecurityRecordModel record = SecurityDataModel.instance().getCurrentSecurityRecord();
        // Zero rows with one column makes a single column with as many rows as there are boxes.
        JPanel grid = new JPanel(new GridLayout(0, 1));
        for (int i = 0; i < ACTION_SETS.length; i++)
        {
            boxes[i] = new JCheckBox(LABELS[i]);
            // A box starts checked only when a record exists and grants that action in the general
            // category; with no record, every box starts cleared.
            boxes[i].setSelected(record != null
                    && record.getPermissionForAction(SecurityConstants.GENERAL_CATEGORY_ID, ACTION_SETS[i]));
            grid.add(boxes[i]);
        }
        JButton ok = new JButton(LangStringResources.getString("common.ok"));
        JButton cancel = new JButton(LangStringResources.getString("common.cancel"));
        // OK writes all seven boxes, including unchanged ones, into the record, then saves; with
        // no record it only closes the dialog.
        ok.addActionListener(e -> {
            if (record != null)
            {
                for (int i = 0; i < ACTION_SETS.length; i++)
                {
                    record.setPermissionForAction(SecurityConstants.GENERAL_CATEGORY_ID, ACTION_SETS[i], boxes[i].isSelected());
                }
                SecurityDataModel.instance().saveAccessPermissions();
            }
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(grid, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
        // Because the dialog is modal, the constructor returns only after the dialog has been
        // closed.
        setVisible(true);
    }

    /** Removes the action sets UI-lite users may not hold. */
    public static void removeNonUILiteSystemActions(SecurityRecordModel record)
    {
        // false selects the UI-lite restricted set in remove.
        remove(record, false);
    }

    /** Removes the action sets tenant users may not hold. */
    public static void removeNonTenantSystemActions(SecurityRecordModel record)
    {
        // true selects the tenant restricted set in remove.
        remove(record, true);
    }

    /**
     * A null record is ignored.
     */
    private static void remove(SecurityRecordModel record, boolean tenant)
    {
        if (record == null)
        {
            return;
        }
        // Entries are removed through the iterator, which lets the loop delete from the collection
        // that getPermissions returns while it walks it.
        for (Iterator<String> it = record.getPermissions().iterator(); it.hasNext();)
        {
            String[] p = it.next().split(":");
            // Only entries with exactly two parts whose first part is the general category id are
            // checked. For example, an entry like "3:4:5" splits into three parts and is left
            // alone.
            if (p.length == 2 && String.valueOf(SecurityConstants.GENERAL_CATEGORY_ID).equals(p[0]))
            {
                // The second part must be numeric, because Integer.parseInt throws
                // NumberFormatException otherwise.
                int action = Integer.parseInt(p[1]);
                // The tenant flag chooses which restricted set decides removal; an action in
                // neither set is kept.
                if (tenant ? SecurityConstants.TENANT_RESTRICTED_ACTIONSETS.contains(action)
                        : SecurityConstants.UILITE_RESTRICTED_ACTIONSETS.contains(action))
                {
                    it.remove();
                }
            }
        }
    }
}
