/*
 * Lets the user give a load a different device name and IP address, each behind a check box whose
 * text field can be edited only while that box is ticked and enabled. setLoadInfo enables the
 * boxes only for a single device and prefills that device's name; setOverrides restores given
 * values. getOverrideDevName and getOverrideIPAddr return the trimmed text, or null. Every tick
 * and keystroke runs updateValidation, which checks the page, writes any error into the info panel
 * and then asks the owner to recheck the wizard.
 */
package com.rennovio.metasys.ui.wizard.loadWizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.TextPanel;

/**
 * The communication options of a load: for a single device, the device name and IP address the
 * load may use instead of the ones the site knows.
 */
public class LoadWizardCommunicationsOptions extends JPanel implements ChildListener, IDisposable
{
    private static final long serialVersionUID = 1L;

    /**
     * Not final because cleanUp clears it; updateValidation skips the owner once it is null.
     */
    private ChildListener owner;
    private final int step;
    private final JCheckBox nameBox = new JCheckBox(LangStringResources.getString("loadWizard.OverrideDeviceName"));
    private final JTextField nameField = new JTextField(20);
    private final JCheckBox ipBox = new JCheckBox(LangStringResources.getString("loadWizard.OverrideIPAddress"));
    private final JTextField ipField = new JTextField(20);
    private final TextPanel info;

    public LoadWizardCommunicationsOptions(int step, ChildListener owner)
    {
        super(new BorderLayout());
        this.step = step;
        this.owner = owner;
        HeaderPanel header = new HeaderPanel();
        header.setHeaderText(LangStringResources.getString("loadWizard.CommunicationsOptions"));
        add(header, BorderLayout.NORTH);
        // Two columns with 6-pixel gaps: each check box sits beside its text field.
        JPanel grid = new JPanel(new GridLayout(0, 2, 6, 6));
        grid.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        grid.add(nameBox);
        grid.add(nameField);
        grid.add(ipBox);
        grid.add(ipField);
        JPanel north = new JPanel(new BorderLayout());
        north.add(grid, BorderLayout.NORTH);
        add(north, BorderLayout.CENTER);
        info = new TextPanel(this);
        info.setDescription(LangStringResources.getString("loadWizard.CommunicationsOptionsDesc"));
        add(info, BorderLayout.EAST);
        // A tick first updates which fields can be edited, then revalidates, since a ticked box
        // with an empty field is an error.
        ActionListener toggle = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                enableFields();
                updateValidation();
            }
        };
        nameBox.addActionListener(toggle);
        ipBox.addActionListener(toggle);
        // All three document events revalidate, so the error text follows each keystroke.
        DocumentListener typed = new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { updateValidation(); }
            public void removeUpdate(DocumentEvent e) { updateValidation(); }
            public void changedUpdate(DocumentEvent e) { updateValidation(); }
        };
        nameField.getDocument().addDocumentListener(typed);
        ipField.getDocument().addDocumentListener(typed);
        // Run once so both fields start disabled, as both boxes start unticked.
        enableFields();
    }

    public int getStep() { return step; }

    /** Shows the devices of the load: the overrides apply to a single device only. */
    public void setLoadInfo(List<NavNode> devices)
    {
        // A null list or one with more than one device counts as not single: the boxes are
        // disabled and unticked, which also makes both getters return null.
        boolean single = devices != null && devices.size() == 1;
        nameBox.setEnabled(single);
        ipBox.setEnabled(single);
        if (!single)
        {
            nameBox.setSelected(false);
            ipBox.setSelected(false);
        }
        else if (nameField.getText().length() == 0)
        {
            // The device's name is filled in only while the field is empty, so text already there
            // survives a second call; a null name becomes empty text.
            nameField.setText(devices.get(0).getName() == null ? "" : devices.get(0).getName());
        }
        enableFields();
    }

    private void enableFields()
    {
        // A field can be edited only when its box is both ticked and enabled.
        nameField.setEnabled(nameBox.isSelected() && nameBox.isEnabled());
        ipField.setEnabled(ipBox.isSelected() && ipBox.isEnabled());
    }

    /** @return the device name to use instead of the site's, or null */
    public String getOverrideDevName()
    {
        // Blank or whitespace-only text counts as no override, so the caller gets null rather than
        // an empty name.
        return nameBox.isSelected() && nameField.getText().trim().length() > 0 ? nameField.getText().trim() : null;
    }

    /** @return the IP address to use instead of the site's, or null */
    public String getOverrideIPAddr()
    {
        return ipBox.isSelected() && ipField.getText().trim().length() > 0 ? ipField.getText().trim() : null;
    }

    public void setOverrides(String deviceName, String ipAddress)
    {
        // A null value unticks the box and empties the field; any non-null value, even an empty
        // one, ticks it, and validateItem then reports an empty name as an error.
        nameBox.setSelected(deviceName != null);
        nameField.setText(deviceName == null ? "" : deviceName);
        ipBox.setSelected(ipAddress != null);
        ipField.setText(ipAddress == null ? "" : ipAddress);
        enableFields();
    }

    public void updateValidation()
    {
        validateItem();
        if (owner != null)
        {
            owner.updateValidation();
        }
    }

    /** @return false when an override is asked for but empty, or the address is not an IPv4 address */
    public boolean validateItem()
    {
        // The checks run in order and the first error wins: an empty name is reported before a bad
        // address.
        if (nameBox.isSelected() && nameField.getText().trim().length() == 0)
        {
            info.setErrorText(LangStringResources.getString("loadWizard.EmptyDeviceName"));
            return false;
        }
        if (ipBox.isSelected() && !ipField.getText().trim().matches("((25[0-5]|2[0-4]\\d|[01]?\\d{1,2})\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d{1,2})"))
        {
            info.setErrorText(LangStringResources.getString("loadWizard.InvalidIPAddress"));
            return false;
        }
        // Success clears any message left by an earlier failed check.
        info.setErrorText("");
        return true;
    }

    public void cleanUp()
    {
        // Dropping the owner stops later field events from calling back into it.
        owner = null;
        removeAll();
    }
}
