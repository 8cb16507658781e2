/*
 * Offers the load types as a radio group and the download options as check boxes, and turns the
 * choice into a long of ActionQOperation bits. Every button, radio button or check box, runs
 * loadTypeChanged. loadTypeChanged enables the options only while download is chosen, computes
 * getLoadType, passes the result to the owner's changeLoadType and then to each registered
 * LoadTypeChangedListener, and finally asks the owner to revalidate. The spaces and equipment
 * option is not part of the bits; callers ask isSpacesEquipmentSelected instead.
 */
package com.rennovio.metasys.ui.wizard.loadWizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.metasys.ui.component.actionq.ActionQOperation;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.JCIVertFlowPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.EventListenerList;

/**
 * The load wizard's first page: what is loaded - upload of the devices' archives, download (with code,
 * HTTPS certificates, security, spaces and equipment as options), synchronize, upgrade of supervisory
 * devices or a code patch. A change rebuilds the wizard's pages for the load type and is told to the
 * listeners.
 */
public class LoadWizardIntroPage extends JPanel implements ChildListener, IDisposable
{
    private static final long serialVersionUID = 1L;

    private final LoadWizardDataPanel owner;
    private final EventListenerList listeners = new EventListenerList();
    /**
     * Upload starts selected and security starts ticked, so an untouched page yields the upload
     * type, and a download keeps the Security bit unless security is unticked.
     */
    private final JRadioButton upload = new JRadioButton(LangStringResources.getString("loadWizard.Upload"), true);
    private final JRadioButton download = new JRadioButton(LangStringResources.getString("loadWizard.Download"));
    private final JRadioButton synchronize = new JRadioButton(LangStringResources.getString("loadWizard.Synchronize"));
    private final JRadioButton upgrade = new JRadioButton(LangStringResources.getString("loadWizard.Upgrade"));
    private final JRadioButton patch = new JRadioButton(LangStringResources.getString("loadWizard.Patch"));
    private final JCheckBox code = new JCheckBox(LangStringResources.getString("loadWizard.SummaryOptionsCodeDownload"));
    private final JCheckBox certificates = new JCheckBox(LangStringResources.getString("loadWizard.Certificates"));
    private final JCheckBox security = new JCheckBox(LangStringResources.getString("loadWizard.Security"), true);
    private final JCheckBox spacesEquipment = new JCheckBox(LangStringResources.getString("loadWizard.SpacesEquipment"));

    public LoadWizardIntroPage(LoadWizardDataPanel owner)
    {
        this.owner = owner;
        setLayout(new BorderLayout());
        HeaderPanel header = new HeaderPanel();
        header.setHeaderText(LangStringResources.getString("loadWizard.TypeText"));
        add(header, BorderLayout.NORTH);
        JCIVertFlowPanel panel = new JCIVertFlowPanel(true);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 10));
        ButtonGroup group = new ButtonGroup();
        ActionListener changed = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                loadTypeChanged();
            }
        };
        // The array order is the on-screen order, putting the four check boxes under Download.
        // Only the radio buttons join the group; the check boxes get a 25-pixel left indent
        // instead.
        for (AbstractButton b : new AbstractButton[] { upload, download, code, certificates, security, spacesEquipment, synchronize, upgrade, patch })
        {
            if (b instanceof JRadioButton)
            {
                group.add(b);
            }
            else
            {
                b.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
            }
            // The check boxes share the same listener, so ticking an option also recomputes and
            // announces the load type.
            b.addActionListener(changed);
            panel.addVertically(b);
        }
        add(panel, BorderLayout.CENTER);
        // Run once so the options start disabled, since upload is the first choice.
        enableOptions();
    }

    /** @return the operations of the load chosen (ActionQOperation bits) */
    public long getLoadType()
    {
        if (download.isSelected())
        {
            // Download is tested first and its ticked options are added as bits; e.g. download
            // with code ticked and security left ticked gives Download, Objects, Code and
            // Security.
            return ActionQOperation.Download.getValue() | ActionQOperation.Objects.getValue()
                    | (code.isSelected() ? ActionQOperation.Code.getValue() : 0)
                    | (certificates.isSelected() ? ActionQOperation.HTTPSCertificates.getValue() : 0)
                    | (security.isSelected() ? ActionQOperation.Security.getValue() : 0);
        }
        if (synchronize.isSelected())
        {
            return ActionQOperation.Synchronize.getValue();
        }
        if (upgrade.isSelected())
        {
            return ActionQOperation.combine(ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices);
        }
        if (patch.isSelected())
        {
            return ActionQOperation.combine(ActionQOperation.Upgrade, ActionQOperation.Code);
        }
        // Reached when none of the other radio buttons is selected, which in the group means
        // upload.
        return ActionQOperation.Upload.getValue() | ActionQOperation.Objects.getValue() | ActionQOperation.Security.getValue();
    }

    public boolean isSpacesEquipmentSelected()
    {
        // The box keeps its tick when another type is chosen, so the download selection and the
        // enabled state are checked as well.
        return download.isSelected() && spacesEquipment.isEnabled() && spacesEquipment.isSelected();
    }

    public boolean isCertificateOptionSelected()
    {
        return download.isSelected() && certificates.isSelected();
    }

    public boolean isCodeDownloadOptionSelected()
    {
        return download.isSelected() && code.isSelected();
    }

    /** The spaces and equipment option is offered only when the selection holds a server that keeps them. */
    public void setSpacesEquipmentEnabled(boolean enabled)
    {
        // The option can be enabled only while download is chosen; disabling it also unticks it.
        spacesEquipment.setEnabled(enabled && download.isSelected());
        if (!enabled)
        {
            spacesEquipment.setSelected(false);
        }
    }

    public void addLoadTypeChangedListener(LoadTypeChangedListener l)
    {
        // Listeners are called from loadTypeChanged, after the owner has been told.
        listeners.add(LoadTypeChangedListener.class, l);
    }

    private void enableOptions()
    {
        // Every option's enabled state is set to whether download is selected.
        for (JCheckBox b : new JCheckBox[] { code, certificates, security, spacesEquipment })
        {
            b.setEnabled(download.isSelected());
        }
    }

    private void loadTypeChanged()
    {
        // The options are enabled or disabled before the type is read, so the owner and listeners
        // see option states that match the new type.
        enableOptions();
        long type = getLoadType();
        owner.changeLoadType(type);
        for (LoadTypeChangedListener l : listeners.getListeners(LoadTypeChangedListener.class))
        {
            l.loadTypeChanged(type);
        }
        updateValidation();
    }

    public boolean validateItem()
    {
        // Every choice on this page is valid, so this page never blocks the wizard.
        return true;
    }

    public void updateValidation()
    {
        owner.updateValidation();
    }

    public void cleanUp()
    {
        removeAll();
    }
}
