/*
 * Builds the first page of the Trunk Utilities wizard, where the user picks an action
 * (backup/upload or download) and a controller connection type, each from its own group of radio
 * buttons. The constructor builds the action section first and then the connection-type section.
 * Each section ends by clicking its default button in code, which runs the same change handler a
 * user click would. Each handler records the new choice, raises a changed flag and rebuilds that
 * section's description. The flag stays raised until a caller clears it through its setter. The
 * page reports itself valid and does nothing on revalidation; cleanUp detaches and nulls the child
 * panels.
 */
package com.rennovio.metasys.ui.wizard.trunkUtilities;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.metasys.ui.component.actionq.ActionQOperation;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.JCITextArea;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadTypeChangedListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
  Options for what action and connection type the Trunk Utilities wizard uses
*/
public class TrunkUtilitiesAction extends JPanel implements ChildListener, IDisposable
{
    /**
     * Both logger fields get the log4j logger for this class name, so messages from either go to
     * the same category.
     */
    private static final org.apache.log4j.Logger cat = Logger.getLogger(TrunkUtilitiesAction.class);
    private static final Logger logger = Logger.getLogger(TrunkUtilitiesAction.class);

    private ChildListener owner;
    private HeaderPanel headerPanel = null;
    private BorderLayout borderLayoutHeader = new BorderLayout();

    /**
     * Shown in the SOUTH region once the first action change has run; its text is swapped between
     * the instructions and the footer strings.
     */
    private JCITextArea JTextAreaNavInstructions = new JCITextArea();

    private JLabel jLabelUploadImage = new JLabel();
    private JLabel jLabelDownloadImage = new JLabel();

    private Icon uploadGif = null;        // Gif for getResource
    private Icon downloadGif = null;        // Gif for getResource

    private JPanel centerPanel = new JPanel();
    /**
     * Created here so setupActionPanel can place it in centerPanel before setupConnectionTypePanel
     * fills it; the same instance is used, so its later contents still show.
     */
    private JPanel connectionTypePanel = new JPanel();
    private JCITextArea descriptionTextArea = new JCITextArea();
    private JCITextArea descriptionTextAreaConnectionType = new JCITextArea();
    private JScrollPane scrollPane = null;

    private ButtonGroup typeGroup = null;
    private JRadioButton uploadButton = null;
    private JRadioButton downloadButton = null;

    private ButtonGroup connectionTypeGroup = null;
    private JRadioButton passthruButton = null;
    private JRadioButton directEthernetButton = null;
    private JRadioButton mstpRouterButton = null;

    private JLabel typeLabel = new JLabel();
    private JLabel connectionTypeLabel = new JLabel();
    private JLabel actionLabel = new JLabel();

    private JPanel typePanel = new JPanel();
    private JPanel actionPanel = new JPanel();

    // actions
    private ActionQOperation actionBackupFiles = ActionQOperation.Upload;
    private ActionQOperation actionDownloadFiles = ActionQOperation.Download;
    /**
     * Starts as backup to match uploadButton, which is preselected.
     */
    private ActionQOperation _action = actionBackupFiles;

    // types
    private ControllerConnectionType _connectionType = ControllerConnectionType.PASSTHRU;

    // change state
    private boolean isActionChanged = true;
    /**
     * Both changed flags start true, so the defaults count as a change until a caller clears them.
     */
    private boolean isConnectionTypeChanged = true;
    /**
     * The two initialized flags let the first, programmatic click through the "same value" guards,
     * so the descriptions are filled even though the defaults already match.
     */
    private boolean isActionInitialized = false;
    private boolean isConnectionTypeInitialized = false;
    private boolean isInitialized = isActionInitialized && isConnectionTypeInitialized;

    private EventListenerList listenerList = new EventListenerList();

    public ActionQOperation getAction() { return _action; } // get the current action type

    public boolean isActionChanged() { return isActionChanged; } // gets the boolean that indicates when the action has changed by the user
    public void setIsActionChanged(boolean bool) { isActionChanged = bool; } // sets the boolean when the action has changed by the user

    public ActionQOperation getActionBackupFiles() { return actionBackupFiles; } // retrieve the action type, backup files
    public ActionQOperation getActionDownloadFiles() { return actionDownloadFiles; } // retrieve the action type, download files

    public ControllerConnectionType getConnectionType() { return _connectionType; } // get the current connection type

    public boolean isConnectionTypeChanged() { return isConnectionTypeChanged; } // gets the boolean that indicates when the connection type has changed by the user
    public void setIsConnectionTypeChanged(boolean bool) { isConnectionTypeChanged = bool; } // sets the boolean when the connection type has changed by the user

    // constructor
    public TrunkUtilitiesAction(int action, ChildListener parent)
    {
        owner = parent;
        try
        {
            // Any exception from building the UI is logged and swallowed, which can leave a partly
            // built panel.
            jbInit();
        }
        catch (Exception ex)
        {
            cat.error(ex);
        }
    }

    // component initialization
    private void jbInit() throws Exception
    {
        // The action section must be built first because it creates centerPanel's layout and
        // slots, including the slot for connectionTypePanel.
        setLayout(borderLayoutHeader);
        setupActionPanel();
        setupConnectionTypePanel();
    }

    // format the action panel
    private void setupActionPanel()
    {
        headerPanel = new HeaderPanel();
        headerPanel.setHeaderText(LangStringResources.getString("wizard.TrunkUtilities.Action"));
        add(headerPanel, BorderLayout.NORTH);

        typeLabel.setFont(UIManager.getFont("JCI.Bold"));
        typeLabel.setText(LangStringResources.getString("loadWizard.TypeText"));

        uploadButton = new JRadioButton(LangStringResources.getString("wizard.TrunkUtilities.Action.BackupLabel"));
        // The ButtonGroup keeps only one of the two buttons selected; this sets the default before
        // the programmatic click below.
        uploadButton.setSelected(true);
        uploadButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                actionTypeChanged(actionBackupFiles);
            }
        });

        downloadButton = new JRadioButton(LangStringResources.getString("wizard.TrunkUtilities.Action.DownloadLabel"));
        downloadButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                actionTypeChanged(actionDownloadFiles);
            }
        });

        typeGroup = new ButtonGroup();
        typeGroup.add(uploadButton);
        typeGroup.add(downloadButton);

        typePanel.setLayout(new MigLayout());
        typePanel.add(typeLabel, "cell 0 0,alignx left,aligny center");
        // flowx puts both radio buttons in the same cell side by side, and gapx 20 indents them
        // under the type label.
        typePanel.add(uploadButton, "flowx,cell 0 1,alignx left,gapx 20,aligny center");
        typePanel.add(downloadButton, "cell 0 1,alignx left,aligny center");

        centerPanel.setLayout(new MigLayout());
        centerPanel.add(typePanel, "cell 0 0,alignx left,aligny top");
        centerPanel.add(actionPanel, "cell 0 1,alignx left,aligny top");
        centerPanel.add(connectionTypePanel, "cell 0 2,alignx left,aligny top");

        // The doClick below runs actionTypeChanged, which replaces this text with the footer
        // string before the page is shown.
        JTextAreaNavInstructions.setText(LangStringResources.getString("wizard.TrunkUtilities.Action.Instructions"));
        JTextAreaNavInstructions.setForeground(UIManager.getColor("JCI.configBackground"));


        // doClick fires the action listener, so actionTypeChanged(actionBackupFiles) runs now;
        // since isActionInitialized is still false, it builds the action panel with the upload
        // label and description.
        uploadButton.doClick();

        try
        {
            // The icons are loaded after the upload label was added to actionPanel; because the
            // same JLabel instance is kept, setting its icon here still shows it. If either lookup
            // throws, both remaining icons may be unset and the labels stay without images.
            uploadGif = IconResources.getIcon("common.upload");
            downloadGif = IconResources.getIcon("common.download");
        }
        catch (Exception ex)
        {
            cat.error("getResource Failed: " + ex.getMessage());
        }


        if (uploadGif != null)
        {
            jLabelUploadImage.setIcon(uploadGif);
        }
        if (downloadGif != null)
        {
            jLabelDownloadImage.setIcon(downloadGif);
        }

        scrollPane = new JScrollPane(centerPanel);
        // With horizontal scrolling off, content must fit the width; the 450px text area columns
        // keep descriptions within it, while vertical scrolling stays at the default.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // add the scrollable center panel
        add(scrollPane, BorderLayout.CENTER);
    }
    
    // format the connection type panel
    private void setupConnectionTypePanel()
    {
        connectionTypeGroup = new ButtonGroup();

        passthruButton = new JRadioButton(LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.Passthru"));
        passthruButton.setSelected(true);
        passthruButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                connectionTypeChanged(ControllerConnectionType.PASSTHRU);
            }
        });
        connectionTypeGroup.add(passthruButton);

        directEthernetButton = new JRadioButton(LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.DirectEthernet"));
        directEthernetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                connectionTypeChanged(ControllerConnectionType.DIRECTETHERNET);
            }
        });
        connectionTypeGroup.add(directEthernetButton);

        mstpRouterButton = new JRadioButton(LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.MstpRouter"));
        mstpRouterButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                connectionTypeChanged(ControllerConnectionType.MSTPROUTER);
            }
        });
        connectionTypeGroup.add(mstpRouterButton);

        // format the connectionTypePanel
        connectionTypePanel.setLayout(new MigLayout());

        connectionTypeLabel.setFont(UIManager.getFont("JCI.Bold"));
        connectionTypeLabel.setText(LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionType"));

        connectionTypePanel.add(connectionTypeLabel, "cell 0 0,grow");
        // flowy stacks the three connection buttons vertically in one cell, each indented by 20
        // pixels.
        connectionTypePanel.add(passthruButton, "flowy,cell 0 1,gapx 20,grow");
        connectionTypePanel.add(directEthernetButton, "cell 0 1,gapx 20,grow");
        connectionTypePanel.add(mstpRouterButton, "cell 0 1,gapx 20,grow");
        connectionTypePanel.add(descriptionTextAreaConnectionType, "cell 0 2,gapx 20,width 450px,aligny top");

        // Fires connectionTypeChanged(PASSTHRU) as a user click would; the first call passes the
        // guard and fills the connection description.
        passthruButton.doClick();
    }

    // this panel is always valid
    public boolean validateItem()
    {
        // Required by ChildListener; neither choice can be invalid because both groups always
        // start with a selection.
        return true;
    }

    // change the action for processing
    void actionTypeChanged(ActionQOperation action)
    {
        // user has clicked on the same type
        if (ActionQOperation.All(_action, new ActionQOperation[]{action}) && isActionInitialized)
        {
            // The early return applies only after the first build, so a repeated click on the
            // current action does not rebuild the panel or raise isActionChanged.
            return;
        }
        else
        {
            isActionInitialized = true;
            // The action panel is cleared and rebuilt on each accepted change, since
            // setupActionPanel adds the label, icon and text again.
            actionPanel.removeAll();
            isActionChanged = true;
            _action = action;

            // If the action matches neither option, the action panel stays empty but the footer
            // below is still set.
            if (ActionQOperation.All(_action, new ActionQOperation[]{actionBackupFiles}))
            {
                descriptionTextArea.setText(LangStringResources.getString("wizard.TrunkUtilities.Action.BackupDescription"));
                setupActionPanel(descriptionTextArea, jLabelUploadImage);
            }
            else if (ActionQOperation.All(_action, new ActionQOperation[]{actionDownloadFiles}))
            {
                descriptionTextArea.setText(LangStringResources.getString("wizard.TrunkUtilities.Action.DownloadDescription"));
                setupActionPanel(descriptionTextArea, jLabelDownloadImage);
            }

            JTextAreaNavInstructions.setForeground(UIManager.getColor("JCI.configBackground"));
            JTextAreaNavInstructions.setText(LangStringResources.getString("wizard.TrunkUtilities.Action.Footer"));
            // BorderLayout holds one component per region and Swing moves an already-added
            // component, so repeated calls keep a single footer in SOUTH.
            add(JTextAreaNavInstructions, BorderLayout.SOUTH);
            repaint();
        }
    }

    // change the connection type for the trunk
    void connectionTypeChanged(ControllerConnectionType connectionType)
    {
        // Enum values compare by identity; for example, clicking Passthru again after the initial
        // click returns here without raising isConnectionTypeChanged.
        if (_connectionType == connectionType && isConnectionTypeInitialized)
        {
            return;
        }
        else
        {
            isConnectionTypeInitialized = true;
            isConnectionTypeChanged = true;
            _connectionType = connectionType;
            String description = null;
            switch (_connectionType)
            {
                case PASSTHRU:
                    description = LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.Passthru.Description");
                    break;
                case DIRECTETHERNET:
                    description = LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.DirectEthernet.Description");
                    break;
                case MSTPROUTER:
                    description = LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.MstpRouter.Description");
                    break;
                default:
                    // On this path description stays null and is still passed to setText below.
                    logger.error("unknown connection type selected on the first page of Trunk Utilities Wizard");
            }
            descriptionTextAreaConnectionType.setText(description);
            repaint();
        }
    }

    // arrange the description / icon panel in the center of the actionPanel
    private void setupActionPanel(JCITextArea textArea, JLabel iconLabel)
    {
        // Three columns; column 0 gets no component here, column 1 holds the label and icon, and
        // column 2, 450px wide, holds the description. The layout is replaced on each rebuild.
        actionPanel.setLayout(new MigLayout("", "[][][450px]", ""));

        actionLabel.setFont(UIManager.getFont("JCI.Bold"));
        actionLabel.setText(LangStringResources.getString("loadWizard.ActionText"));

        actionPanel.add(actionLabel, "cell 1 0,alignx left,aligny center");
        actionPanel.add(iconLabel, "cell 1 1,alignx center,gapx 5,aligny top");
        actionPanel.add(textArea, "cell 2 1,growx,aligny top");
    }

    // Clean up this object.

    public void cleanUp()
    {

        if (headerPanel != null)
        {
            headerPanel.cleanUp();
            headerPanel = null;
        }

        if (centerPanel != null)
        {
            centerPanel.removeAll();
            centerPanel = null;
        }

        if (scrollPane != null)
        {
            scrollPane.removeAll();
            scrollPane = null;
        }

        if (typePanel != null)
        {
            typePanel.removeAll();
            typePanel = null;
        }

        if (actionPanel != null)
        {
            actionPanel.removeAll();
            actionPanel = null;
        }

        if (listenerList != null)
        {
            // getListenerList returns alternating class and listener entries, so the instanceof
            // test picks out the listener objects. EventListenerList copies its array on removal,
            // so removing while looping over this snapshot is allowed.
            Object[] obj = listenerList.getListenerList();
            for (int i = 0; i < obj.length; i++)
            {
                if (obj[i] instanceof LoadTypeChangedListener)
                {
                    listenerList.remove(LoadTypeChangedListener.class, (LoadTypeChangedListener) obj[i]);
                }
            }
            obj = null;
        }

        removeAll();
        // After this the component fields are null, so the change handlers must not run again on
        // this instance.
        listenerList = null;
    }

    /**
     * ChildListener callback; this page has no child whose validity it tracks, so nothing is
     * passed on to the owner.
     */
    public void updateValidation()
    {

    }
}
