/*
 * Drives a multi-page load wizard whose page order changes with a bitfield of load operations
 * (upload, download, synchronize, patch or device upgrade). initialize builds every page once and
 * lays them out for the default upload. changeLoadType removes and re-adds those same page objects
 * at slots that depend on the chosen type. move copies each page's data to the pages after it and,
 * once per type change, rewrites the instruction texts. finish turns the collected settings into
 * indexed struct elements and sends one or more ActionQ commands through the commanding web
 * service, grouping devices by credentials when needed. initialize must run before move or finish,
 * and cleanUp drops the page references those methods check.
 */
package com.rennovio.metasys.ui.wizard.loadWizard;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.command.Parameter;
import com.rennovio.domain.command.ParameterList;
import com.rennovio.domain.core.BooleanPointer;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ListElement;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.core.Pair;
import com.rennovio.domain.core.ShortPointer;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.framework.util.DateUtil;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.actionq.ActionQOperation;
import com.rennovio.metasys.ui.component.actionq.ActionQOperationToCmdMapping;
import com.rennovio.metasys.ui.component.certificatemanagement.CertificateManagementController;
import com.rennovio.metasys.ui.component.certificatemanagement.CertificateManagementUtil;
import com.rennovio.metasys.ui.wizard.AbstractSelectDevicesPage;
import com.rennovio.metasys.ui.wizard.DefaultWizardPage;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.LoadWizardLoadSchedulePage;
import com.rennovio.metasys.ui.wizard.LoadWizardLoadSchedulePageSCTC;
import com.rennovio.metasys.ui.wizard.LoadWizardSummaryPage;
import com.rennovio.metasys.ui.wizard.WizardLoadLoginPage;
import com.rennovio.metasys.ui.wizard.WizardSelectDevicesPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.util.MetasysVersion;
import com.rennovio.metasys.util.NodeUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Page slots 0 to 3 stay fixed; the slots of the communications, login, repeat and summary pages
 * move with the load type, so code that reads a page by slot must go through load_Login_Page and
 * load_Summary_Page.
 */
@SuppressWarnings("serial")
public class LoadWizardDataPanel extends LayeredPanel {
    
    private static final Logger logger=Logger.getLogger(LoadWizardDataPanel.class);
    
    /**
     * Slot numbers are the indexes given to addPage and getPage, and they are compared with the
     * wizard's current and transition steps in move.
     */
    private static final int LOAD_INTRO_PAGE = 1;
    
    private static final int LOAD_SELECT_DEVICES_PAGE = 2;
    
    private static final int LOAD_SCHEDULE_PAGE = 3;
    
    private static final int LOAD_CHANGE_DEV_PAGE = 4;
    
    /**
     * Changed only by changeLoadType: 4 for upload, sync, patch and upgrade, and 5 for download,
     * where the communications page takes slot 4.
     */
    private int load_Login_Page = LOAD_CHANGE_DEV_PAGE;
    
    /**
     * Holds the repeat page in the upload layout; sync, patch and upgrade reuse this slot for the
     * summary page.
     */
    private static final int LOAD_REPEAT_PAGE = 5;
    
    /**
     * Parameter id whose data is a struct built from every collected command element.
     */
    private static final int COMMON_LOAD_DATA_CMDPARM = 30;
    
    /**
     * Parameter id whose data is the list of "name,classId" destination strings.
     */
    private static final int DESTINATION_CMDPARM = 14;
    
    /**
     * Result code sendActionQCmd returns when the reply is null, a returned parameter has no
     * unsigned short, or sending throws.
     */
    private static final int OPERATIONAL_PROBLEM=0x8019;
    
    /**
     * Starts at 6 to match the upload layout from initialize; changeLoadType sets it to 5 for
     * sync, patch and upgrade and to 6 for download and upload.
     */
    private int load_Summary_Page = 6;
    
    private static final String EMPTY_STRING = "";
    
    /* Private properties */
    
    /** The list of devices to be loaded. */
    private List<NavNode> deviceList;
    
    /** The type of load to be performed.  This is a bitfield representation of the
     *  load operations to be performed for this wizard.  */
    private long loadType  = ActionQOperation.Upload.getValue() | ActionQOperation.Objects.getValue() | ActionQOperation.Security.getValue();;
    
    /** Indicate if the text on the selection screens etc needs to be updated the
     * next time the user processes the intro page.  For example if the user moves back
     * to the intro screen & changes the load type. */
    private boolean updateText = true;
    
    /*
     * References to the actual pages used in the wizard.
     */
    
    private LoadWizardIntroPage introPage = null;
    
    /**
     * The only page field that changeLoadType swaps for a new object, when switching to or from an
     * upgrade; the other page fields keep the same instance across type changes.
     */
    private AbstractSelectDevicesPage selDevPage = null;
    
    private LoadWizardLoadSchedulePage schedPage = null;
    
    /**
     * Built in initialize but added to the sequence only in the download layout; finish and move
     * still read its override name and address whatever the type.
     */
    private LoadWizardCommunicationsOptions changeDevPage = null;
    
    /**
     * Its login mode is reset on every load type change so the credentials it asks for match the
     * operation.
     */
    private WizardLoadLoginPage loginPage = null;
    
    private LoadWizardSummaryPage summaryPage = null;
    
    /**
     * In the sequence only for the upload layout, yet finish reads its repeat value for every load
     * type.
     */
    private UploadWizardRepeatPage repeatPage = null;
    
    /** The load type passed to the summary page. */
    private LoadWizardSummaryPage.LoadType loadTypeEnum = LoadWizardSummaryPage.LoadType.Upload;
    
    /** List of Nav items passed in from the nav tree. */
    private ArrayList<NavNode> preSelectedItems;
    
    /** Indicates if the actionQ command was sent successfully. */
    private boolean completedSuccessfully = false;
    
    /** Indicates if the command related to this type of load needs to determine if
     * the devices need to be reset at the end of the load.  Set for Download & Synch.
     */
    private boolean checkForResetReqd = false;
    
    /** Text to be displayed to the end user if a reset is needed to complete the download or
     * sync operation.  For download & sync operations where no ADS exist in the selection this
     * is empty.
     */
    private String resetReqdText = null;
	
	/**
	 * Every device type, used by selection pages for all loads except patch and the narrowed
	 * download and certificate cases.
	 */
	private ArrayList<Integer> selectionClasses;
	/**
	 * Patchable device types, given to the selection page when the Upgrade and Code bits are
	 * tested by Only.
	 */
	private ArrayList<Integer> patchSelectionClasses;
	/**
	 * Full item list from the tree; checkTreeContainsADS reads it on every move to set the intro
	 * page's spaces-equipment option.
	 */
	private ArrayList<NavNode> allItems;
	
	/**
	 * Used for the certificate expiry prompt that finish shows before a certificate download.
	 */
	private CertificateManagementController controller;
    
    /**
     * Creates a new instance of LoadWizardDataPanel 
     */
    public LoadWizardDataPanel(int last_step_index, ArrayList<NavNode> selectedItems,ArrayList<NavNode> items) {
        // The last step passed in is replaced right away by 6, the summary slot of the default
        // upload layout.
        super(last_step_index);
        controller = new CertificateManagementController();
        setLastStep(6);        
        // Kept so initialize can preload the selection page; move replaces it with the current
        // selection on every step.
        preSelectedItems = selectedItems;
		allItems = items;
    }
    
    /**
     * Creates and registers all pages of the wizard.
     */
    public void initialize() {
        if (logger.isInfoEnabled()) {
            logger.info(LangStringResources.getString("loadWizard.initialize"));
        }
        // Slot 0 gets a DefaultWizardPage so that the intro page sits at slot 1.
        addPage(new DefaultWizardPage(6, this), 0);

        addPage(MetasysComponentFactory.instance().createLoadWizardIntroPage(this), LOAD_INTRO_PAGE);

        // The cast assumes the factory returns a LoadWizardIntroPage; addLoadTypeChangedListener
        // relies on the same cast.
        introPage = (LoadWizardIntroPage) getPage(LOAD_INTRO_PAGE);

        addPage(new WizardSelectDevicesPage(6, this), LOAD_SELECT_DEVICES_PAGE);

        selDevPage = (WizardSelectDevicesPage) getPage(LOAD_SELECT_DEVICES_PAGE);

        // Config service mode in a cloud deployment uses the SCTC schedule page; every other setup
        // uses the plain schedule page at the same slot.
        if (MetasysProperties.serviceModeIsConfig() && FrameworkProperties.isCloudDeployment()) {
            addPage(new LoadWizardLoadSchedulePageSCTC(6, this), LOAD_SCHEDULE_PAGE);
        }
        else {
            addPage(new LoadWizardLoadSchedulePage(6, this), LOAD_SCHEDULE_PAGE);
        }
        
        // Not added to any slot here because the starting layout is upload; it is passed to the
        // login page so that page can reach the communication options.
        changeDevPage = new LoadWizardCommunicationsOptions(6, this);
        
        schedPage = (LoadWizardLoadSchedulePage) getPage(LOAD_SCHEDULE_PAGE);
        
        // Slot 4 and Upload mode match what changeLoadType gives for an upload type, so the first
        // layout needs no rebuild.
        addPage(new WizardLoadLoginPage(6, this), load_Login_Page);
        
        loginPage = (WizardLoadLoginPage) getPage(load_Login_Page);

        loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.Upload);
        
        loginPage.setCommunicationOptions(changeDevPage);
        
        // The repeat page at slot 5 and the summary at slot 6 complete the upload layout.
        addPage(new UploadWizardRepeatPage(6, this), LOAD_REPEAT_PAGE);
        
        repeatPage = (UploadWizardRepeatPage) getPage(LOAD_REPEAT_PAGE);
        
        addPage(new LoadWizardSummaryPage(), load_Summary_Page);
        
        summaryPage = (LoadWizardSummaryPage) getPage(load_Summary_Page);
     
		// Both class lists are filled once and reused; changeLoadType and move pick between them
		// or a narrowed list as the type demands.
		selectionClasses = new ArrayList<Integer>();
		patchSelectionClasses = new ArrayList<Integer>();
		selectionClasses.addAll(NodeUtil.getDeviceTypes());
		patchSelectionClasses.addAll(NodeUtil.getPatchableDeviceTypes());
		selDevPage.setSelectionClasses(selectionClasses);
		
        // Preloads the tree with the items selected in the navigation tree so the user starts from
        // that selection.
        selDevPage.populateTree(preSelectedItems, LOAD_CHANGE_DEV_PAGE);
           
        /* Initialize data for login page. */
        loginPage.setSelectedItems(selDevPage.getSelectedItems());        
    }
    
    /** Changes the load type for this particular data panel and rebuilds the page sequence.
     *
     * @param loadType The bitfield of load operations to be performed.
     */
    public void changeLoadType(long loadType) {
        /* Reset page numbering to the default page values. */
        for (int i = load_Summary_Page; i > LOAD_INTRO_PAGE; i--) {
            // Removes every slot from the current summary slot down to 2, keeping the default page
            // and the intro page; with the summary at 6 that removes 6, 5, 4, 3 and 2. The removed
            // objects are kept in fields and re-added below.
            removePage(i);
        }
        // Any type with the Upgrade bit needs the upgrade selection page, which also supplies the
        // target version used by move and finish.
        if (ActionQOperation.All(loadType, ActionQOperation.Upgrade)) {
            replaceSelectDevicesPage(new SelectUpgradeDevicesPage(this, loadType), loadType);
        }
        else if (selDevPage instanceof com.rennovio.metasys.ui.wizard.loadWizard.SelectUpgradeDevicesPage) {
            replaceSelectDevicesPage(new WizardSelectDevicesPage(0, this), loadType);
        }
        
        // The branches are tried in order, so a type with both Synchronize and Download bits gets
        // the sync layout. A type matching no branch keeps the old summary slot and gets only the
        // summary page back.
        if (ActionQOperation.All(loadType, ActionQOperation.Synchronize)) { // Sync
            // Sync layout: 2 select, 3 schedule, 4 login, 5 summary; there is no communications or
            // repeat page.
            load_Summary_Page = LOAD_REPEAT_PAGE;
            load_Login_Page = load_Summary_Page - 1;
            
            addPage(selDevPage, LOAD_SELECT_DEVICES_PAGE);
            addPage(schedPage, LOAD_SCHEDULE_PAGE);
            addPage(loginPage, load_Login_Page);
            loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.Sync);
        }
        else if (ActionQOperation.All(loadType, ActionQOperation.Download)) { // Download
            // Download layout: 2 select, 3 schedule, 4 communications, 5 login, 6 summary.
            load_Summary_Page = LOAD_CHANGE_DEV_PAGE + 2;
            load_Login_Page = load_Summary_Page - 1;
            
            addPage(selDevPage, LOAD_SELECT_DEVICES_PAGE);
            addPage(schedPage, LOAD_SCHEDULE_PAGE);
            addPage(changeDevPage, LOAD_CHANGE_DEV_PAGE);
            addPage(loginPage, load_Login_Page);
            // Code download asks for a different login mode from a plain download.
            if ( ActionQOperation.All(loadType, ActionQOperation.Download, ActionQOperation.Code)) {
                loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.CodeDownload);
            } else {
                loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.Download);
            }
        }
        else if (ActionQOperation.All(loadType, ActionQOperation.Upload)) { // Upload
            // Upload layout: 2 select, 3 schedule, 4 login, 5 repeat, 6 summary.
            load_Summary_Page = LOAD_CHANGE_DEV_PAGE + 2;
            load_Login_Page = load_Summary_Page - 2;
            
            addPage(selDevPage, LOAD_SELECT_DEVICES_PAGE);
            addPage(schedPage, LOAD_SCHEDULE_PAGE);
            addPage(loginPage, load_Login_Page);
            addPage(repeatPage, LOAD_REPEAT_PAGE);
            
            loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.Upload);
        }
        else if (ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.Code)) { // Patch
            // Patch uses the same five-step layout as sync, with the login page in Patch mode.
            load_Summary_Page = LOAD_REPEAT_PAGE;
            load_Login_Page = load_Summary_Page - 1;

            addPage(selDevPage, LOAD_SELECT_DEVICES_PAGE);
            addPage(schedPage, LOAD_SCHEDULE_PAGE);
            addPage(loginPage, load_Login_Page);
            loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.Patch);
        }
        else if (ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices)) { // Upgrade
            // Device upgrade also uses the five-step layout, with the login page in DeviceUpgrade
            // mode.
            load_Summary_Page = LOAD_REPEAT_PAGE;
            load_Login_Page = load_Summary_Page - 1;

            addPage(selDevPage, LOAD_SELECT_DEVICES_PAGE);
            addPage(schedPage, LOAD_SCHEDULE_PAGE);
            addPage(loginPage, load_Login_Page);
            loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.DeviceUpgrade);
        }
        // The summary page is always re-added, at whichever slot the branch above chose.
        addPage(summaryPage, load_Summary_Page);
        
        // The field is stored only after the pages are rebuilt; setting updateText makes the next
        // move rewrite the texts for the new type.
        this.loadType = loadType;
        updateText = true;
    }
	
	/**
	 * Used only by changeLoadType; it makes localPage the current selection page while keeping
	 * what the user had selected.
	 */
	private void replaceSelectDevicesPage(AbstractSelectDevicesPage localPage, long loadType) {

        /* Persist the current items in the select devices page. */
        ArrayList<NavNode> items =  new ArrayList<NavNode>();
        // The selection is copied before the field is overwritten, because afterwards the old page
        // can no longer be reached.
        items.addAll(this.selDevPage.getSelectedItems());
        /* Switch to the new select devices page. */
        this.selDevPage = localPage;
        
        // The patch type limits the new tree to patchable device types; other types get every
        // device type.
        if(ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.Code))
        {
			selDevPage.setSelectionClasses(this.patchSelectionClasses);
        }
        else
        {
			selDevPage.setSelectionClasses(this.selectionClasses);
        }
        
        /* Add in the original selected devices to the new page. */
        selDevPage.populateTree(items, LOAD_CHANGE_DEV_PAGE);
        
    }
    
    /**
     * Passes the data entered on one page to the pages that depend on it.
     * @param e The step transition event that contains information about the indexes of the page to move to.
     */
    @Override
    public void move(StepTransitionEvent e) {
        if (logger.isInfoEnabled()) {
            logger.info(new StringBuffer(LangStringResources.getString("loadWizard.move_")).append(e).toString());
        }

        // Sets selected items from one page to all pages
        Vector<NavNode> selectedItems = selDevPage.getSelectedItems();
        preSelectedItems = new ArrayList<NavNode>(selectedItems);
        
        // Compute spaces available
        checkTreeContainsADS();
		
        // Updates title data for each page
        if (updateText) {

            /* Text only needs refreshing again after the load type changes. */
            updateText = false;

            // Checked in this order: sync, upgrade, patch, upload, download. Only sync and
            // download set checkForResetReqd, which the summary step uses to look for ADS devices.
            if(ActionQOperation.All(this.loadType, ActionQOperation.Synchronize)) { // Sync
                checkForResetReqd = true;
                loadTypeEnum = LoadWizardSummaryPage.LoadType.Sync;
				selDevPage.setTreeForLocalApplDownload(false);
				selDevPage.setSelectionClasses(this.selectionClasses);
                selDevPage.setWizardSelDevText(LangStringResources.getString("loadWizard.SyncloadSelDevInstruction"),
                        LangStringResources.getString("loadWizard.SelectDevices"), LangStringResources
                                .getString("loadWizard.SelDevError"));
                schedPage
                        .setLoadWizardSchedText("loadWizard.LabelSyncloadText", "loadWizard.SyncloadNow",
                                "loadWizard.SynchronizeSchedule", "loadWizard.LoadSchedule");
            }
            else if (ActionQOperation.Only(this.loadType, ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices)) { // Upgrade
                checkForResetReqd = false;
                loadTypeEnum = LoadWizardSummaryPage.LoadType.Upgrade;
                selDevPage.setTreeForLocalApplDownload(false);
				selDevPage.setSelectionClasses(this.selectionClasses);
                selDevPage.setWizardSelDevText(LangStringResources.getString("loadWizard.UpgradeSelDevInstruction"),
                        LangStringResources.getString("loadWizard.SelectDevices"), LangStringResources
                                .getString("loadWizard.SelDevError"));
                schedPage
                        .setLoadWizardSchedText("loadWizard.LabelUpgradeText", "loadWizard.UpgradeNow",
                                "loadWizard.UpgradeSchedule", "loadWizard.LoadSchedule");
            }
            else if (ActionQOperation.Only(this.loadType, ActionQOperation.Upgrade, ActionQOperation.Code)) { // Mass Patch
                // Patch is the only branch that shows the patch selection error and limits the
                // tree to patchable types.
                checkForResetReqd = false;
                loadTypeEnum = LoadWizardSummaryPage.LoadType.Patch;
                selDevPage.setTreeForLocalApplDownload(false);
				selDevPage.setSelectionClasses(this.patchSelectionClasses);
                selDevPage.setWizardSelDevText(LangStringResources.getString("loadWizard.PatchSelDevInstruction"),
                        LangStringResources.getString("loadWizard.SelectDevices"), LangStringResources
                                .getString("loadWizard.SelDevPatchError"));
                schedPage
                        .setLoadWizardSchedText("loadWizard.LabelUpgradeText", "loadWizard.UpgradeNow",
                                "loadWizard.UpgradeSchedule", "loadWizard.LoadSchedule");
            }
            else if (ActionQOperation.All(this.loadType, ActionQOperation.Upload)) { // Upload
                // The upload instruction is the base text, a blank line, an options label, then a
                // comma-separated list of chosen options.
                StringBuffer selDevInstr = new StringBuffer( LangStringResources.getString("loadWizard.UploadSelDevInstruction"));
                checkForResetReqd = false;
                
                loadTypeEnum = LoadWizardSummaryPage.LoadType.Upload;
                selDevPage.setTreeForLocalApplDownload(false);
				selDevPage.setSelectionClasses(this.selectionClasses);
                // Counts the options already written: the post-increment test puts ", " before
                // every option except the first. With FieldControllerCaf and Security set and no
                // certificates, the list reads "A, B, C".
                int prependSeperator = 0;
				
				selDevInstr.append('\n').append('\n');
                
                selDevInstr.append(LangStringResources.getString("loadWizard.SummaryUploadOptions")).append("  ");
                
                // Options are listed only when the Objects bit is also set; otherwise the text
                // stops after the options label.
                if (ActionQOperation.All(this.loadType,
                        ActionQOperation.Upload, ActionQOperation.Objects)) {
                    // objects defined
                    if (ActionQOperation.Any(this.loadType, ActionQOperation.FieldControllerCaf)) {
                        if (prependSeperator++ != 0) {
                            selDevInstr.append(", ");
                        }
                        selDevInstr.append(LangStringResources
                                .getString("loadWizard.SummaryOptionsSupervisoryAndFieldControllers"));
                    }                        
                    
                    if (ActionQOperation.Any(this.loadType, ActionQOperation.Security)) {
                        if (prependSeperator++ != 0) {
                            selDevInstr.append(", ");
                        }
                        selDevInstr.append(LangStringResources
                                .getString("loadWizard.SummaryOptionsSecurity"));
                    } else {
                        if (prependSeperator++ != 0) {
                            selDevInstr.append(", ");
                        }
                        selDevInstr.append(LangStringResources
                                .getString("loadWizard.SummaryOptionsNoSecurity"));
                    }
                    if (ActionQOperation.Any(this.loadType, ActionQOperation.HTTPSCertificates)) {
                        if (prependSeperator++ != 0) {
                            selDevInstr.append(", ");
                        }
                        selDevInstr.append(LangStringResources
                                .getString("loadWizard.SummaryOptionsCertificates"));
						// Certificate uploads narrow the tree to supervisory device types minus
						// class IDs 610 and 611. The cast assumes NodeUtil returns an ArrayList.
						ArrayList<Integer> classes =(ArrayList<Integer>)NodeUtil.getSupervisoryDeviceTypes();
						classes.remove(Integer.valueOf(610));
						classes.remove(Integer.valueOf(611));
                        selDevPage.setSelectionClasses(classes);
                    } else {
                        if (prependSeperator++ != 0) {
                            selDevInstr.append(", ");
                        }
                        selDevInstr.append(LangStringResources
                                .getString("loadWizard.SummaryOptionsNoCertificates"));
                    }
                }
                selDevPage.setWizardSelDevText(selDevInstr.toString(),
                        LangStringResources.getString("loadWizard.SelectDevices"),
                        LangStringResources.getString("loadWizard.SelDevError"));
                schedPage
                        .setLoadWizardSchedText("loadWizard.LabelUploadText", "loadWizard.UploadNow",
                                "loadWizard.UploadSchedule", "loadWizard.LoadSchedule");
            }
            else if (ActionQOperation.All(this.loadType, ActionQOperation.Download)) { // Download
                // The download instruction uses the same layout and separator counter as the
                // upload text, with its own options.
                StringBuffer selDevInstr = new StringBuffer( LangStringResources.getString("loadWizard.DownloadSelDevInstruction"));
                checkForResetReqd = true;
                loadTypeEnum = LoadWizardSummaryPage.LoadType.Download;
                int prependSeperator = 0;
				
				selDevInstr.append('\n').append('\n');
                selDevInstr.append(LangStringResources.getString("loadWizard.SummaryLoadOptions")).append("  ");

                if (ActionQOperation.All(this.loadType, ActionQOperation.Code)) // download code
                {
                    if (prependSeperator++ != 0) {
                        selDevInstr.append(", ");
                    }
                    selDevInstr.append(LangStringResources.getString("loadWizard.SummaryOptionsCodeDownload"));
                }
                // The tree limit here comes from the intro page's checkboxes, not from the
                // loadType bits. Spaces-equipment wins and allows server device types except class
                // 769; otherwise the certificate or code download options allow supervisory types
                // except 610 and 611.
                if(introPage.isSpacesEquipmentSelected()) {
					ArrayList<Integer> classes =(ArrayList<Integer>)NodeUtil.getServerDeviceTypes();
					classes.remove(Integer.valueOf(769));
                    selDevPage.setSelectionClasses(classes);
                } else if(introPage.isCertificateOptionSelected() || introPage.isCodeDownloadOptionSelected()) {
					ArrayList<Integer> classes =(ArrayList<Integer>)NodeUtil.getSupervisoryDeviceTypes();
					classes.remove(Integer.valueOf(610));
					classes.remove(Integer.valueOf(611));
                    selDevPage.setSelectionClasses(classes);
                } else {
					selDevPage.setSelectionClasses(selectionClasses);
				}
                selDevPage.setTreeForLocalApplDownload(false);

                // Download always lists exactly one security option and one certificate option, so
                // the separator count reaches at least 2.
                if (!ActionQOperation.All(this.loadType, ActionQOperation.Security)) {
                    // no security/default password
                    if (prependSeperator++ != 0) {
                        selDevInstr.append(", ");
                    }
                    selDevInstr.append(LangStringResources
                            .getString("loadWizard.SummaryOptionsNoSecurity"));
                } else {
                    // new security on objects
                    if (prependSeperator++ != 0) {
                        selDevInstr.append(", ");
                    }
                    selDevInstr.append(LangStringResources
                            .getString("loadWizard.SummaryOptionsSecurity"));                        
                }
                if (!ActionQOperation.All(this.loadType, ActionQOperation.HTTPSCertificates)) {
                    // no certificates
                    if (prependSeperator++ != 0) {
                        selDevInstr.append(", ");
                    }
                    selDevInstr.append(LangStringResources
                            .getString("loadWizard.SummaryOptionsNoCertificates"));
                } else {
                    // certificates
                    if (prependSeperator++ != 0) {
                        selDevInstr.append(", ");
                    }
                    selDevInstr.append(LangStringResources
                            .getString("loadWizard.SummaryOptionsCertificates"));
                }
                selDevPage.setWizardSelDevText(selDevInstr.toString(),
                        LangStringResources.getString("loadWizard.SelectDevices"),
                        LangStringResources.getString("loadWizard.SelDevError"));
                schedPage
                        .setLoadWizardSchedText("loadWizard.LabelDownloadText",
                                "loadWizard.DownloadNow", "loadWizard.DownloadSchedule",
                                "loadWizard.LoadSchedule");
            }            
		}
		
        // Throws if initialize has not run or cleanUp has nulled a page. The repeat page is
        // required only when loadType equals exactly the default Upload, Objects and Security
        // combination.
        if (introPage == null || selDevPage == null || schedPage == null    ||
                loginPage == null   || changeDevPage == null ||
                ( loadType == (ActionQOperation.Upload.getValue() | ActionQOperation.Objects.getValue() | ActionQOperation.Security.getValue()) && repeatPage == null) ||
                summaryPage == null) {
            throw new RuntimeException(LangStringResources.getString("loadWizard.Non_initialized_page"));
        }
        
        // Repopulating on every step restores the selection copied into preSelectedItems at the
        // start of this method.
        selDevPage.populateTree(preSelectedItems, LOAD_CHANGE_DEV_PAGE);        
        
        /* Set data for change devices page. */
        if (e.getCurrentStep() == LOAD_SELECT_DEVICES_PAGE || e.getCurrentStep() == LOAD_INTRO_PAGE) {
            deviceList = selDevPage.getSelectedItems();
           
            /* Set data for login page. */
            if ( (selDevPage instanceof SelectUpgradeDevicesPage) &&
                    !ActionQOperation.All(loadType, ActionQOperation.Upgrade, ActionQOperation.Code)) { 
                loginPage.setSelectedItems(new Vector<NavNode>(deviceList), 
                        ((SelectUpgradeDevicesPage)selDevPage).getUpgradeVersion().doubleValue());
            }
            else {
                loginPage.setSelectedItems(new Vector<NavNode>(deviceList));
            }
        }
        /* Moving from the select devices page to the change communication options page. */
        if (e.getTransitionStep() == LOAD_CHANGE_DEV_PAGE) {
            deviceList = selDevPage.getSelectedItems();
            changeDevPage.setLoadInfo(deviceList);
        }
        /* Move from the Communication Options page to the Login Page. */
        if (e.getTransitionStep() == LOAD_CHANGE_DEV_PAGE+1) {
            loginPage.setOverrideDeviceName(changeDevPage.getOverrideDevName());
            loginPage.setOverrideIpAddress(changeDevPage.getOverrideIPAddr());
        }
        
        /* Set summary page data. */
        if (e.getTransitionStep() == load_Summary_Page) {
            String label = null;
            deviceList = selDevPage.getSelectedItems();
            Date date = schedPage.getDate();
            
            short repeat;
            /* For uploads send the repeat interval.  Otherwise just send 
             * -1 to the summary page. */
            if (ActionQOperation.All(loadType, ActionQOperation.Upload)) { // upload
                // Only uploads carry a repeat interval; -1 tells the summary page there is none.
                repeat = repeatPage.getRepeat();
            } else {
                repeat = -1;
            }
            
            // The label key depends on the device count and the type. Three devices with a sync
            // type give "loadWizard.SummaryTextSyncloadMultiple"; one or zero devices take the
            // single branch.
            if (deviceList.size() > 1) {
                if (ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.Code)) { // batch patch
                    label = "loadWizard.SummaryTestPatchMultiple";
                }
                else if (ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices)) { // upgrade
                    label = "loadWizard.SummaryTestUpgradeMultiple";
                }
                else if (ActionQOperation.All(loadType, ActionQOperation.Synchronize) ) { // Sync
                    label = "loadWizard.SummaryTextSyncloadMultiple";
                } else if (ActionQOperation.All(loadType, ActionQOperation.Upload) ) { // upload
                    label = "loadWizard.SummaryTextUploadMultiple";
                } else if (ActionQOperation.All(loadType, ActionQOperation.Download)) { // download
                    label = "loadWizard.SummaryTextDownloadMultiple";
                }
            }
            else {
                if (ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.Code)) { // batch patch
                    label = "loadWizard.SummaryTestPatchSingle";
                }
                else if (ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices)) { // upgrade
                    label = "loadWizard.SummaryTestUpgradeSingle";
                }
                else if (ActionQOperation.All(loadType, ActionQOperation.Synchronize)) { // Sync
                    label = "loadWizard.SummaryTextSyncloadSingle";
                } else if (ActionQOperation.All(loadType, ActionQOperation.Upload)) { // upload
                    label = "loadWizard.SummaryTextUploadSingle";
                } else if (ActionQOperation.All(loadType, ActionQOperation.Download)) { // download
                    label = "loadWizard.SummaryTextDownloadSingle";
                }
            }
            
            /* Add additional message if the user is performing a Download or Sync and there is an ADS
             * among the selected devices.  If there is no ADS do not display the message. */
            if (checkForResetReqd) { // download or sync selected
                // Stops at the first ADS; non-ADS devices before it leave the text empty. If no
                // ADS is found the text stays empty, but reset is still flagged as required.
                ListIterator<NavNode> listIter = deviceList.listIterator();
                
                while(listIter.hasNext()) { // walk through all the selected nodes
                    NavNode node = listIter.next();
                    
                    if(!NodeUtil.isADS(node)) { // check the type of node                        
                        resetReqdText = EMPTY_STRING; // not an ADS, keep looking
                        continue;
                    }                    
                    else {  // ads are in the tree
                        if (ActionQOperation.All(loadType, ActionQOperation.Synchronize)) { // only add the synch message.
                            resetReqdText = LangStringResources.getString("loadWizard.Summary.ResetReqdSynch");                        
                        }
                        else if (ActionQOperation.All(loadType, ActionQOperation.Download)) { // only add the download message.
                            resetReqdText = LangStringResources.getString("loadWizard.Summary.ResetReqdDownload");
                        }
                        else {
                            resetReqdText = EMPTY_STRING;
                        }
                        break; // exit loop now.
                    }
                }
                
                // Flagged for every download or sync, even when no ADS was found; the text passed
                // next decides what the user reads.
                summaryPage.setResetReqd(true);
            }
            else {
                resetReqdText = EMPTY_STRING;                
                summaryPage.setResetReqd(false);
            }            
            summaryPage.updateResetReqdText(resetReqdText);
                        
            // The full loadType bitfield goes with the enum so the summary page can work out which
            // options to show.
            summaryPage.setSummaryData(
                    label, 
                    schedPage.getTimeZoneID(),                    
                    date, 
                    new Vector<NavNode>(deviceList), 
                    repeat,
                    loadTypeEnum,
                    this.loadType); // logic to determine how the summary page populates                                     
        }
        
        // The parent move runs last, after all target pages have their data.
        super.move(e);
    }
    
    /**
     * Builds and sends the ActionQ command for the selected load.
     * @param e The step transition event of the finish action.
     * @return true if the command was sent successfully.
     */
    @Override
    public boolean finish(StepTransitionEvent e) {
		// Set to false when the user declines a certificate expiry prompt; finish then returns
		// false even if every send that did run succeeded.
		boolean continueProcessing = true;
        if (logger.isInfoEnabled()) {
            logger.info(new StringBuffer(LangStringResources.getString("loadWizard.finish_")).append(e).toString());
        }        
       
        // By Java precedence the loginPage test applies only together with the exact loadType
        // match, so the intro, selection or schedule page being null always throws.
        if (introPage == null || selDevPage == null || schedPage == null ||
                loadType == (ActionQOperation.Upload.getValue() | ActionQOperation.Objects.getValue() | ActionQOperation.Security.getValue() | ActionQOperation.HTTPSCertificates.getValue()) &&
                loginPage == null ) { 
            throw new RuntimeException(LangStringResources.getString("loadWizard.Non_initialized_page"));
        }
        
        /* Create the command parameters necessary to execute the command. */
        ArrayList<StructElement> cmdArgs = new ArrayList<StructElement>(); 
        StructElement element;
        
        MetasysVersion version = MetasysVersion.parseBuildVersion(MetasysProperties.buildVersion);
        
        /* The load operation; it is updated later for device upgrades. */
        StructElement operationElement = new StructElement();
        // A build version of 10.2 or later gets the full bitfield as an unsigned long. Earlier
        // builds get a short command code mapped from the intro page's load type, so 10.1 sends a
        // short and 11.0 sends a long.
        if(version.getMajor() > 10 || (version.getMajor() == 10 && version.getMinor() >= 2)) {
            operationElement.setUnsignedLong(new LongPointer(new Long(loadType)));
        }
        else {
            short actionCommand = ActionQOperationToCmdMapping.map(introPage.getLoadType());            
            operationElement.setShortVal(new ShortPointer(new Short(actionCommand)));
        }
        // This element stays referenced so the credential overload of sendActionQCmd can rewrite
        // its operation value for device upgrades.
        operationElement.setIndex(1);
        // Operation, archive name and date must be the first three elements added; the site-device
        // date rewrite reads list position 2 and expects the date there.
        cmdArgs.add(operationElement);
        
        
        /* The config archive name. */
        element = new StructElement();
        element.setString(MetasysProperties.getArchiveName());
        element.setIndex(2);
        cmdArgs.add(element);
        
        /* Date */
        element = new StructElement();
        // Config service mode sends a UTC timestamp; otherwise the schedule date is sent as ISO
        // local time.
        if (MetasysProperties.serviceModeIsConfig()) {
            element.setString(DateUtil.getUtcTimeStamp(schedPage.getDate(), TimeZone.getTimeZone("UTC")));
        }
        else {
            element.setString(DateUtil.getISOLocalDateTimeString(schedPage.getDate()));
        }
        element.setIndex(3);
        cmdArgs.add(element);
        
        /* Repeat. */
        short repeat = repeatPage.getRepeat();
        // Zero and negative values, including sync's -1, add no repeat element.
        if (repeat > 0) { 
            element = new StructElement();
            element.setShortVal(new ShortPointer(new Short(repeat)));
            element.setIndex(5);
            cmdArgs.add(element);
        }
        
        /* The user name of the logged in user. */
        String userName = FrameworkProperties.userName;
        element = new StructElement();
        element.setString(userName);
        element.setIndex(10);
        cmdArgs.add(element);
        /* Request to override the device name. */
        String devName = changeDevPage.getOverrideDevName();
        /* If the device name is to be changed.  Add it to the command list. */
        if (devName != null) {
            element = new StructElement();
            element.setString(devName);
            element.setIndex(8);
            cmdArgs.add(element);
        }
        
        /* Request to override the IP address. */
        String ipAddr = changeDevPage.getOverrideIPAddr();
        /* If the ip address is to be changed.  Add it to the command list. */
        if (ipAddr != null) {
            element = new StructElement();
            element.setString(ipAddr);
            element.setIndex(9);
            cmdArgs.add(element);
        }
        
        /* Server to upgrade to .*/
        if(selDevPage instanceof SelectUpgradeDevicesPage &&
                ActionQOperation.All(loadType, ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices)) {
            element = new StructElement();
            element.setString(((SelectUpgradeDevicesPage)selDevPage).getUpgradeVersionStr());
            element.setIndex(36);
            cmdArgs.add(element);
        }
        
        /* Add time zone Id to command list */
        
        if (schedPage.getTimeZoneID() != null) {
            element = new StructElement();
            element.setString(schedPage.getTimeZoneID());
            element.setIndex(38);
            cmdArgs.add(element);
        }
        
        // Add the secure connection flag
        element = new StructElement();
        element.setString(String.valueOf(AuthenticateUserMcrCmd.isSecureConnection));
        element.setIndex(43);
        cmdArgs.add(element);
        
        // Holds one return code per command sent; 0 counts as success in the loop after the sends.
        List<Integer> results = new ArrayList<Integer>();
        int res = 0;
        
        if (loginPage == null) { // only if intro page -> summary page
            results.add(sendActionQCmd(cmdArgs, getDestElements()));
        } else {
       
            // Add credentials if communicating through the site
            if (loginPage.getCommunicateThruSite()) {

                element = new StructElement();
                element.setBooleanVal(new BooleanPointer(Boolean.valueOf(true)));
		        element.setIndex(20);
				cmdArgs.add( element );
                
                String siteUserName     = loginPage.getUserId(true);
                String sitePassword     = loginPage.getPassword(true);
                
                element = new StructElement();
                element.setString(siteUserName);
                element.setIndex( 6 );
                cmdArgs.add( element );

                
                element = new StructElement();
                element.setString(sitePassword);
                element.setIndex( 7 );
                cmdArgs.add( element );
            }

            
            // Add device credentials if needed
            if (loginPage.requiresDeviceLogin()) {
                // Update user id/password credential indices for device upgrade
                Integer userIdIndex     = 6;
                // Device upgrade places device credentials in slots 40 and 41 instead of 6 and 7.
                Integer passwordIndex     = 7;
                if(ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices))  {
                    userIdIndex = 40;
                    passwordIndex = 41;
                }
                
                // Devices are grouped by the credential pair that applies to them; an empty map
                // means one credential pair for every device and a single command.
                Map<Pair<String, String>, List<NavNode>> authMap    = loginPage.getCredentialDeviceMap();
                if ( authMap.isEmpty() ) {
                    
                    String userId           = loginPage.getUserId(false);
                    String password         = loginPage.getPassword(false);
                    
                    element = new StructElement();
                    element.setString(userId);
                    element.setIndex(userIdIndex);
                    cmdArgs.add( element );
                    
                    element = new StructElement();
                    element.setString(password);
                    element.setIndex(passwordIndex);
                    cmdArgs.add( element );
                    
                    results.add(sendActionQCmd(cmdArgs, getDestElements()));
                } 
                else {
                    // First pass: one command per credential pair for its site devices, so site
                    // devices get their own commands before the others.
                    for(Pair<String, String> l : authMap.keySet()) {
                        
                        // A fresh copy of the list for each pair, as in the second pass, so the
                        // user and password sendActionQCmd appends stay out of other commands. The
                        // elements are shared, so the date rewritten below to second 21 is also in
                        // every copy the second loop makes of cmdArgs.
                        ArrayList<StructElement> cmdArgsCopy = new ArrayList<StructElement>(cmdArgs);
                        List<NavNode> nodes = authMap.get(l);
                        ArrayList<ListElement> els = new ArrayList<ListElement>(nodes.size());
                        
                        NavNode device = null;
                        for(NavNode node : nodes) {
                            // device ends up as the last site device in the list; only that node
                            // is checked when a certificate expiry prompt is shown.
                            if(node.isSiteDevice()) {
                                device=node;
                                ListElement listElement = new ListElement();
                                StringBuffer text = new StringBuffer();
                                text.append(node.toString());
                                text.append(",");
                                text.append(node.getClassId());
                                listElement.setString(text.toString());
                                els.add(listElement);
                            }
                        }
                        
                        if(device==null) {
                            // No site devices for these credentials
                            continue;
                        }
                        
                        // Certificate downloads skip the seconds rewrite below, so their commands
                        // carry whatever date the shared element holds at that point.
                        if (ActionQOperation.All(loadType, ActionQOperation.Download, ActionQOperation.HTTPSCertificates)){
	                        res =
	                            CertificateManagementUtil.checkDownloadExpiration(this, controller, 
	                                    Arrays.asList(new NavNode[] { device }));
						
	                        if(res == JOptionPane.OK_OPTION) {
								res = sendActionQCmd(cmdArgsCopy, operationElement, userIdIndex, passwordIndex,
	                                    l, els);
								// If cancel clicked, then directed to summary panel
								results.add(res);
							}
							else {
								// Declining stops no other sends; later pairs are still processed
								// and finish returns false at the end.
								continueProcessing = false;
							}
	                    }
	                    else {
                            // Position 2 is the date element from the fixed order above. It is
                            // shared with cmdArgs, so writing its string changes the date in every
                            // list holding it.
                            StructElement elem = cmdArgsCopy.get( 2);
	                        // Site device loads are sent at second 0, the remaining loads at second 21
	                        Calendar cal = Calendar.getInstance();
	                        cal.setTime(schedPage.getDate());
	                        // With a schedule of 14:30:45 the site-device command goes out at
	                        // 14:30:00 and the other loads at 14:30:21.
	                        cal.set(Calendar.SECOND, 0);
	                        elem.setString(MetasysProperties.serviceModeIsConfig()
	                                ? DateUtil.getUtcTimeStamp(cal.getTime(), TimeZone.getTimeZone("UTC"))
	                                : DateUtil.getISOLocalDateTimeString(cal.getTime()));
	                       
	                        // The send must happen between the two writes, because the second
	                        // write overwrites the same element the copy refers to.
	                        results.add(sendActionQCmd(cmdArgsCopy, operationElement, userIdIndex, passwordIndex, 
	                                l, els));
	                        
	                        cal.set(Calendar.SECOND, 21);
	                        elem.setString(MetasysProperties.serviceModeIsConfig()
	                                ? DateUtil.getUtcTimeStamp(cal.getTime(), TimeZone.getTimeZone("UTC"))
	                                : DateUtil.getISOLocalDateTimeString(cal.getTime()));
	                    }
                    }
                    
                    // Second pass: one command per credential pair for the non-site devices, using
                    // a copy of the base list so each pair's credentials stay separate.
                    for(Pair<String, String> l : authMap.keySet()) {
                        
                        ArrayList<StructElement> cmdArgsCopy2 = new ArrayList<StructElement>(cmdArgs);
                        List<NavNode> nodes = authMap.get(l);
                        ArrayList<ListElement> els = new ArrayList<ListElement>(nodes.size());
                        
                        for(NavNode node : nodes) {
                            if(!node.isSiteDevice()) {
                                ListElement listElement = new ListElement();
                                StringBuffer text = new StringBuffer();
                                text.append(node.toString());
                                text.append(",");
                                text.append(node.getClassId());
                                listElement.setString(text.toString());
                                els.add(listElement);
                            }
                        }
                        
                        // A pair that covers only site devices was already handled in the first
                        // pass and is skipped.
                        if(els.isEmpty()) continue;
                        
                        // Unlike the first pass, the expiry check here covers the whole selected
                        // device list, and it runs again for each pair.
                        if (ActionQOperation.All(loadType, ActionQOperation.Download, ActionQOperation.HTTPSCertificates)){
                            res = 
                                CertificateManagementUtil.checkDownloadExpiration(this, controller, deviceList);
            
                            if(res == JOptionPane.OK_OPTION) {
                                res = sendActionQCmd(cmdArgsCopy2, operationElement, userIdIndex, passwordIndex,
	                                    l, els);
								// If cancel clicked, then directed to summary panel
								results.add(res);
							}
							else {
								continueProcessing = false;
							}
                        }
                        else {
                            results.add(sendActionQCmd(cmdArgsCopy2, operationElement, userIdIndex, passwordIndex, 
                                    l, els));
                        }
                    }
                }
            } else {
                // Without device login, one command goes to all selected devices, after an expiry
                // prompt for certificate downloads.
                if (ActionQOperation.All(loadType, ActionQOperation.Download, ActionQOperation.HTTPSCertificates)){
                    res = 
                        CertificateManagementUtil.checkDownloadExpiration(this, controller, deviceList);
	                    
                    if(res == JOptionPane.OK_OPTION) {
                        results.add(sendActionQCmd(cmdArgs, getDestElements()));
                    }
					else {
						continueProcessing = false;
					}
                }
                else {
                    results.add(sendActionQCmd(cmdArgs, getDestElements()));
                }
            }
        }
        
        // The first non-zero code is reported; later failures are not shown. Declined prompts add
        // no entries, so a list with only zeros or no entries means no send failed.
        int result = 0;
        for(Integer r : results) {
            if(r!=0) {
                result = r;
                break;
            }
        }
        
        // The error text is the summary error, the dictionary entry for this code from enum set
        // 516, and the code in parentheses.
        if (result != 0) {
			StringBuffer builder = new StringBuffer(
					LangStringResources.getString("loadWizard.SummaryError"));
			builder.append("\n");
			builder.append(DictionaryUtil.getEnumItem(
					516, result));
			builder.append(" ");
			Object[] args = { Integer.toString(result) };
			builder.append(new MessageFormat(LangStringResources
					.getString("loadWizard.valueInParenthesis"))
					.format(args));
			WizardUtil.displayErrorBox(this, builder.toString());
			
			return false;
		}
		
		// Checked after the error box, so a send failure is reported even when a prompt was also
		// declined.
		if(!continueProcessing)
        {
			return false;
        }

        // Read by displayActionQ; it is set only when every send returned 0 and no prompt was
        // declined.
        completedSuccessfully = true;
        return true;
        
    }
    
    
    /**
     * Each destination is the node's text and its class ID joined by a comma; an empty selection
     * gives an empty list.
     */
    private ArrayList<ListElement> getDestElements() {            
        List<NavNode> idList = selDevPage.getSelectedItems();            
        final ArrayList<ListElement> destElements = new ArrayList<ListElement>(idList.size());
        for (int i = 0; i < idList.size(); i++) {
            ListElement elem = new ListElement();   
            StringBuffer list = new StringBuffer();
            list.append(idList.get(i).toString());
            list.append(",");
            list.append(idList.get(i).getClassId().toString());
            elem.setString(list.toString());
            destElements.add(elem); 
        }
        return destElements;
    }
    
    /**
     * The operation element is changed in place, so the upgrade value written here stays for every
     * later command that uses it, including plain sends.
     */
    private int sendActionQCmd(ArrayList<StructElement> cmdArgs, StructElement credentialOption, Integer userIdIndex, 
            Integer passwordIndex, Pair<String, String> credential, ArrayList<ListElement> destElements) {
        int retval = 0;
        // An empty user name means no credentials for this group; only the upgrade operation value
        // is set and nothing is appended.
        if ( credential.getLeft().isEmpty() ) {
            if(ActionQOperation.All(loadType, ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices)) {
                Long operation = ActionQOperation.Upgrade.getValue() |
                        ActionQOperation.SupervisoryDevices.getValue();
                credentialOption.setUnsignedLong(new LongPointer(operation));
            }
            retval = sendActionQCmd(cmdArgs, destElements);
        } else {
            if(ActionQOperation.All(loadType, ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices)) {
                // With credentials, a device upgrade also sets the UpgradeSecurity bit next to
                // Upgrade and SupervisoryDevices.
                Long operation = ActionQOperation.Upgrade.getValue() |
                        ActionQOperation.SupervisoryDevices.getValue() |
                        ActionQOperation.UpgradeSecurity.getValue();
                credentialOption.setUnsignedLong(new LongPointer(operation));
            }
            String userId = credential.getLeft();
            String password = credential.getRight();
            
            StructElement element = new StructElement();
            element.setString(userId);
            element.setIndex(userIdIndex);
            // The credentials are appended to the list passed in, which callers give as a per-pair
            // copy, not the base list.
            cmdArgs.add( element );
            
            element = new StructElement();
            element.setString(password);
            element.setIndex(passwordIndex);
            cmdArgs.add( element );
            
            retval = sendActionQCmd(cmdArgs, destElements);
        }
        return retval;
    }
    
    private int sendActionQCmd(ArrayList<StructElement> cmdArgs, ArrayList<ListElement> destElements) {
        Struct commonLoadDataStructure = new Struct();
        
        // common load data parameter
        Parameter parameter = new Parameter();
        parameter.setId( COMMON_LOAD_DATA_CMDPARM );
        
        Data data = new Data();
        
        // Every collected element goes into one struct; each element's own index, not its list
        // position, identifies its meaning.
        commonLoadDataStructure.setStructElement( cmdArgs );
        data.setStruct( commonLoadDataStructure );
        
        parameter.setData( data );
        
        // destination parameter
        Parameter destParameter = new Parameter();
        destParameter.setId( DESTINATION_CMDPARM );
        
        com.rennovio.domain.core.List destList = new com.rennovio.domain.core.List();
        destList.setListElement(destElements);
        Data destData = new Data();
        destData.setList(destList);
        destParameter.setData(destData);
        
        
        Command cmd = new Command();
        cmd.setId("5630"); // ActionQ command
        
		ArrayList<Parameter> params = new ArrayList<Parameter>(2);
		params.add( parameter );
        params.add( destParameter );
        
        ParameterList parameterList = new ParameterList();
        parameterList.setParameter(params);
        cmd.setParameters( parameterList );
        
        int retval = 0;
        
        try {
            // Returns 0 on success, an error code from the reply, or OPERATIONAL_PROBLEM; it never
            // throws, because any Throwable is caught below.
            Command returnCmd = ItemMonitoringAndCommandingWS.sendCommand("", cmd);
            if(returnCmd != null) {
                com.rennovio.domain.core.Error error = returnCmd.getError();
                // An error object in the reply takes priority over any returned parameters.
                if (error != null) {
                    retval = error.getCode();
                }
                else {
                    Object obj = null;
                    Iterator iter = null;
                    
                    if(returnCmd.getParameters() != null && returnCmd.getParameters().getParameter() != null) {
                        iter = returnCmd.getParameters().getParameter().iterator();
                    }

                    // Each Parameter in the reply overwrites retval, so the last one decides. A
                    // reply with no parameters leaves 0, meaning success; one lacking an unsigned
                    // short gives OPERATIONAL_PROBLEM.
                    while (iter != null && iter.hasNext()) {
                        obj = iter.next();
                        if (obj instanceof Parameter) {
                            Data returnData = ((Parameter)obj).getData();
                            
                            if (returnData.getUnsignedShort() != null) {
                               retval = returnData.getUnsignedShort().getValue();
                            }
                            else {
                                retval = OPERATIONAL_PROBLEM;
                            }
                        }
                    }
                }
            }
            else {
                retval = OPERATIONAL_PROBLEM;
            }
        }
        catch (Throwable e) {
            // The exception is logged twice, first as text in the message and then as the logged
            // object.
            logger.error("Load wizard communication error: " + e);
            logger.error(e);
            retval = OPERATIONAL_PROBLEM;
            
        }
        return retval;
    }
    
    /** Returns true if the actionQ command was sent successfully. */
    public boolean displayActionQ() {
        // True only after a finish in which every send returned 0 and no prompt was declined.
        return completedSuccessfully;
    }
    
    /**
     * Adds LoadTypeChangedListener to LoadWizardIntroPage so that when page detects a load type change
     * it notifies all listeners
     *
     * @param listener Listener which has to respond to the load wizard's load type change.
     * @see com.rennovio.metasys.ui.wizard.loadWizard.LoadTypeChangedListener
     */
    public void addLoadTypeChangedListener(LoadTypeChangedListener listener) {
        ((LoadWizardIntroPage) getPage(LOAD_INTRO_PAGE)).addLoadTypeChangedListener(listener);
    }
    
    @Override
    public void cleanUp() {
        // Clears the device list before dropping it; afterwards move and finish throw through
        // their page guards.
        if (deviceList != null) {
            deviceList.clear();
            deviceList = null;
        }
        introPage = null;
        selDevPage = null;
        schedPage = null;
        changeDevPage = null;
        loginPage = null;
        summaryPage = null;
        // Of the page objects, only the repeat page gets its own cleanUp call here.
        if (repeatPage != null) {
            repeatPage.cleanUp();
            repeatPage = null;
        }
        if (preSelectedItems != null) {
            preSelectedItems.clear();
        }
        if (selectionClasses != null) {
            selectionClasses.clear();
        }
        
        super.cleanUp();
    }

    /**
     * Enables the spaces-equipment option outright when the first item's view type is not
     * "Hardware". For a hardware view it enables it only if some item other than class 769 is an
     * ADS.
     */
    protected void checkTreeContainsADS() {
		boolean boolADSPresent = false;
        // Before initialize, or after cleanUp nulls the intro page, there is nothing to update, so
        // it returns at once.
        if (this.allItems == null || introPage == null) return;
		if (!this.allItems.get(0).getViewType().equals("Hardware")) {
			introPage.setSpacesEquipmentEnabled(true);
			return;
		}
        for (NavNode node : this.allItems) {
            if(!node.getClassId().equals(769) && NodeUtil.isADS(node)) // Class ID 769 is excluded
			{
				boolADSPresent = true;
				break;
			}
		}
		introPage.setSpacesEquipmentEnabled(boolADSPresent);
	}
}
