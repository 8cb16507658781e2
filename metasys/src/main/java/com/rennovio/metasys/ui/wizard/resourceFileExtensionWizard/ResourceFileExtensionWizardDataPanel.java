/*
 * Runs a four-page wizard (intro, file selection, configuration, summary) that creates an
 * extension object under a given parent node from a file chosen by the user. The constructor
 * stores the parent, class id and base name, and initialize registers the pages by step number. As
 * the user steps through, move fills the configure page with a generated unique child name and
 * fills the summary once both pages validate. finish builds the view from the configure page plus
 * file size, date and time attributes, creates the item through ItemCreationWS, then sends the
 * file content either as XML or as a base64 stream, zipped when large, and records newItem for the
 * navigation tree. initialize must run before move or finish, because both look pages up by step
 * number.
 */
package com.rennovio.metasys.ui.wizard.resourceFileExtensionWizard;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.domain.getview.Group;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.SubGroup;
import com.rennovio.domain.getview.View;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.ZipAndEncode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemCreationWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.error.ErrorFrame;
import com.rennovio.metasys.ui.wizard.ConfigurePage;
import com.rennovio.metasys.ui.wizard.DefaultWizardPage;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.ShowChildNamesTree;
import com.rennovio.metasys.ui.wizard.SummaryPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.controllerdatasource.ImportFileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ResourceFileExtensionWizardDataPanel extends 
        LayeredPanel 
{
    private static final long serialVersionUID = 31L;
    private static final Logger logger = Logger.getLogger(ResourceFileExtensionWizardDataPanel.class);
    
    /**
     * Parent node the new object is created under; the constructor requires it to be non-null.
     * cleanUp clears it, so no later move, finish or getParentItem call can use it.
     */
    private DefaultNavNodeModel defaultParent;
    private Integer theClassId = null;
    private String theBaseName = null;
    /**
     * Stays null until finish succeeds; callers read it through getNewItem to add the tree node.
     */
    private DefaultNavNodeModel newItem = null;

    /**
     * Step numbers are the page indexes used by addPage and getPage; the intro page uses index 0.
     */
    private static final int STEP_SELECT_FILE = 1;
    private static final int STEP_CONFIGURE = 2;
    private static final int STEP_SUMMARY = 3;

    /**
     * Set in initialize and refreshed from getPage on every move; setResourceReferences needs it
     * to be set.
     */
    private ResourceFileExtensionWizardSelectFile pageOne = null;
   
    /**
     * Separator used both to join a reference with a file name and to split the formatted time
     * string.
     */
    private static final String DELIM = ".";
 
    /**
     * Each null argument is rejected with a RuntimeException carrying a localized message; total
     * goes to LayeredPanel.
     */
    public ResourceFileExtensionWizardDataPanel(int total,
            DefaultNavNodeModel parent, 
            Integer classId,
            String baseName)
    {
        super(total);
        if(parent == null) {
            throw new RuntimeException(LangStringResources.getString("Wizard.NullParent"));
        }
        if(classId == null) {
            throw new RuntimeException(LangStringResources.getString("Wizard.NullClassId"));
        }
        if(baseName == null) {
            throw new RuntimeException(LangStringResources.getString("Wizard.NullBaseName"));
        }
        defaultParent = parent;
        theClassId = classId;
        theBaseName = baseName;
    }

    /**
     * Add the pages of the wizard.
     */
    public void initialize()
    {
        if(logger.isInfoEnabled()) logger.info(LangStringResources.getString("Wizard.initialize"));
        
        // First page.
        DefaultWizardPage introPage = new DefaultWizardPage(super.getLastStep(), this);
        addPage( introPage, 0 );
        
        // Second page.
        pageOne = new ResourceFileExtensionWizardSelectFile(super.getLastStep(), this);
        addPage( pageOne, STEP_SELECT_FILE );

        // Third page.
        ConfigurePage configureObjectPage = new ConfigurePage(super.getLastStep(), this);
        addPage( configureObjectPage, STEP_CONFIGURE );

        // Last page.
        SummaryPage summaryPage = new SummaryPage();

        // Now do the summary specific customization.
        // Name,label pair sets.
        summaryPage.addValue(LangStringResources.getString("Wizard.ObjectType"),"",null);
        // Summary rows are keyed by their localized labels, and move sets the values with the same
        // label strings, so the keys must stay identical.
        summaryPage.addValue(LangStringResources.getString("Wizard.SummaryParent"),"",null);
        summaryPage.addValue(LangStringResources.getString("Wizard.SummaryUserName"), "", null);

        addPage( summaryPage, STEP_SUMMARY );
    }
    
    /**
     * Allow the page to move to the destination step.
     * @param evt the step transition
     */
    public void move(StepTransitionEvent evt)
    {       
        if(logger.isInfoEnabled()) logger.info(new StringBuffer(LangStringResources.getString("Wizard.move_")).append(evt).toString());
        // The pages are fetched again here rather than trusted from initialize, and a missing one
        // stops the move with an exception.
        pageOne = (ResourceFileExtensionWizardSelectFile)getPage( STEP_SELECT_FILE);
        ConfigurePage configPage = (ConfigurePage)getPage(STEP_CONFIGURE);
        SummaryPage summaryPage = (SummaryPage)getPage(STEP_SUMMARY);
    
        if(pageOne == null || configPage == null || summaryPage == null) {
            throw new RuntimeException(LangStringResources.getString("Wizard.Non_initialized_page"));
        }

        // Entering the file page loads its filter for the parent's reference.
        if( evt.getTransitionStep() == STEP_SELECT_FILE ) {
            pageOne.getLonFileFilterORN2ObjectType(defaultParent.getReference());
        }

        // If leaving the select file page, configure the configure page.
        if( evt.getCurrentStep() == STEP_SELECT_FILE ) {
            // Make the parentItem look like the default 
            DefaultNavNodeModel parentItem = new DefaultNavNodeModel(defaultParent);
            String pgtTitle =null;
            try {

                // The name is the base name plus the first free counter, so with base name "Res"
                // and existing children Res1 and Res2 the result is Res3.
                pgtTitle = findUniqueChildRefName(parentItem);

            }catch(Exception e){
                ErrorFrame.getInstance().addError(LangStringResources.getString("Wizard.GetConfigViewsFailed"));
                // The failure is queued in the error frame and the move is aborted with the
                // exception's message.
                abortMove( evt, e.getMessage() );
            }    

            // The new object's reference is formed from the parent node and the generated name.
            String newItemRef = WizardUtil.constructNewReference(parentItem, pgtTitle);
           
            // A false result from populateConfigViews aborts the move with a localized message.
            if( !configPage.populateConfigViews(newItemRef, pgtTitle, theClassId.intValue(), "")) {
                abortMove( evt, LangStringResources.getString("Wizard.GetConfigViewsFailed") );
            }
            // Attribute 2390 gets the file name with its extension; this call passes true as the
            // flag and the 902 call below passes false.
            configPage.setAttributeValue(2390,
                    pageOne.getFileNameWithExtension(),
                    new Boolean(true));
            
            // The parent reference and file name are joined with "." and split on "/", keeping the
            // last segment. Example: reference "Site/Folder" and file name "data" give
            // "Site/Folder.data", whose last token is "Folder.data". With no "/" there is one
            // token and the plain file name is used.
            String fileAndFullRef = joinRefAndFileName(defaultParent.getReference(), pageOne.getFileName());
            String stringToParse = fileAndFullRef;
            StringTokenizer tokens = new StringTokenizer(stringToParse, "/");
            String fname = null;
            if( tokens.countTokens() == 1 ) {
                fname = pageOne.getFileName();
            } else {
                while(tokens.hasMoreTokens()) {
                    fname = tokens.nextToken();                    
                }               
            }   
            configPage.setAttributeValue(902,
                    fname,
                    new Boolean(false));    
        }
        // When moving to the summary page, fill in the summary values.
        if( evt.getTransitionStep() == STEP_SUMMARY ) {
            // The summary is reset before this visit's validation, so only the info text or the
            // three values set below are shown.
            summaryPage.setDefaults();
            // The file page is checked before the configure page, and the summary values are
            // filled only when both pass.
            if(  !pageOne.validateItem( ) ) {
                summaryPage.setInfoText(LangStringResources.getString("ExtensionInstanceWizard.summary_LabelText"), true);

            } else if( !configPage.validateItem() ) {
                summaryPage.setInfoText(LangStringResources.getString("ExtensionInstanceWizard.summary_LabelText1"), true);

            } else {
                // The object type text comes from dictionary set 508; when no entry exists, the
                // class id digits are shown and the gap is logged.
                String theObjectType = DictionaryUtil.getEnumItem(508, theClassId.intValue());
                if(theObjectType == null) {
                    theObjectType = theClassId.toString();
                    StringBuffer msgBuf = new StringBuffer("Missing dictionary entry: Set = ");
                    msgBuf.append("OBJECT_TYPE_ENUM_SET");
                    msgBuf.append(" : id = ").append(theObjectType);
                    logger.error(msgBuf.toString());
                }
                // The default user name stands in when none was entered.
                String userName = configPage.getUserName();
                if( userName == null) 
                    userName = configPage.getDefaultUserName();
                summaryPage.setValue(LangStringResources.getString("Wizard.ObjectType"), theObjectType);
                summaryPage.setValue(LangStringResources.getString("Wizard.SummaryParent"), defaultParent.getReference());
                summaryPage.setValue(LangStringResources.getString("Wizard.SummaryUserName"), userName);
            }
        }
        // Go to the new page.
        super.move(evt);
    }
    
    /**
     * Create the new extension object from the configured view data,
     * transmit the file contents and build the new item so the tree
     * can be updated.
     * @param evt the step transition
     * @return true if the object was created
     */
    public boolean finish(StepTransitionEvent evt)
    {       
        if(logger.isInfoEnabled()) logger.info(new StringBuffer(LangStringResources.getString("Wizard.finish_")).append(evt).toString());
        // This local copy shadows the field and is looked up fresh from the page list.
        ResourceFileExtensionWizardSelectFile pageOne = (ResourceFileExtensionWizardSelectFile)getPage(STEP_SELECT_FILE);
        ConfigurePage configPage = (ConfigurePage)getPage(STEP_CONFIGURE);
        if(pageOne == null || configPage == null) {
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.Non_initialized_page"));
            return false;
        }
        View newItemView = configPage.getCreateableViewData();
        if( newItemView == null) {
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.NullViewData"));
            return false;
        }
        String userName = configPage.getUserName();
        // Only when the default user name is used is it written into the view as attribute 2390;
        // with no default either, finish stops with an error box.
        if( userName == null) {
            userName = configPage.getDefaultUserName();
            if(userName == null) {
                WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.NullUserName"));
                return false;
            }
            Data tempData = createStringValue(userName);
            insertAttr(newItemView, 2390, tempData);
        }
        String mainRef = defaultParent.getReference();
        String newObjId = configPage.getObjectId();
        String newObjRef = configPage.getObjectReference();
        // An empty object reference falls back to the configure page's current item, which is then
        // added to the view as attribute 32527; if both are empty, finish stops.
        if( newObjRef == null || newObjRef.equals("")) {
            newObjRef = configPage.getCurrentItem();
            if(newObjRef == null || newObjRef.equals("")) {
                WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.NullObjRef"));
                return false;
            }
            Data tempData = createStringValue(newObjRef);
            insertAttr(newItemView, 32527, tempData);
        }
        // The file's size, date and time are added to the view before creation, so they travel
        // with the create request.
        insertFileRelatedAttributes (newItemView, pageOne);
        
        // Construct the object to pass to ItemCreationWS.   
        com.rennovio.domain.getview.Object createObject = new com.rennovio.domain.getview.Object();
        createObject.setRef(newObjRef);
        createObject.setClassId(theClassId);
        // A non-null id is parsed with new Integer, so non-numeric text throws
        // NumberFormatException, which this method does not catch.
        if(newObjId == null) 
            createObject.setObjectid(null);
        else
            createObject.setObjectid(new Integer(newObjId));
        ArrayList viewList = new ArrayList(1);
        viewList.add(newItemView);
        createObject.setView(viewList);
        try {
            // A null result or any non-zero status code ends finish with an error box; for a
            // non-zero code the box shows the server's error string.
            CreateItemResult result = ItemCreationWS.createItem(mainRef, createObject);
            if( result == null) {
                WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.CreateObjectFailed"));
                return false;
            }
            if(result.getStatusCode().intValue() != 0) {
                WizardUtil.displayErrorBox(getUIComponent(), result.getErrorString());
                return false;
            }
            
        }
        catch(MVEValidationCanceledException e) {       
            return false;   //user canceled operation in MVE Panel
        }
        catch(CommandExecutionException e) {       
            WizardUtil.displayErrorBox(getUIComponent(), e.getMessage());
            return false;
        }

        // N2 object types are transmitted as XML, other files as an encoded stream.
        boolean sent;
        // The file page's object type decides the transfer path; the item already exists on the
        // server at this point, so a failed transfer returns false with the object created.
        if(pageOne.getN2ObjectType() != null) {

            sent = transmitXml(newObjRef, pageOne.getImportFileHelper()); 
        }else {
            sent = transmitResourceFileAfterEncoding(newObjRef, pageOne.getFilePath());

        }
        if(!sent) {
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.CreateObjectFailed"));
            return false;
        }
        // Setup the data for the newItem. This is needed in creating the node 
        // for the navigation tree.
        newItem = new DefaultNavNodeModel();
        newItem.setClassId(theClassId);
        newItem.setLabel(userName);
        newItem.setName(userName);       // userName (objectName) = userName 
        newItem.setIsParent(false);
        newItem.setReference(newObjRef);
        newItem.setType("extension");
        return true;
    }

    /**
     * Handle a help request for a wizard page.
     * @param step the page the help was requested on
     */
    public void help(int step)
    {
        logger.info(this.toString()+" recieved the help message");
        // Steps 1 to 3 are accepted with no further action; any other step, including the intro at
        // 0, throws.
        switch( step ) {
            case STEP_SELECT_FILE:
            case STEP_CONFIGURE:
            case STEP_SUMMARY:
               return; 
            default:
               throw new RuntimeException(LangStringResources.getString("Wizard.InvalidPage"));
        }
    }

    /**
     * Returns "" when the node is null or its reference is the same String instance as the tree's
     * root reference, since == compares identity, not contents. Otherwise it loads the node's
     * children, including extensions, and returns the first free base-name-plus-counter name.
     */
    private String findUniqueChildRefName(DefaultNavNodeModel parentNode )
    { 
        ShowChildNamesTree tree = new ShowChildNamesTree(this);

        if(parentNode == null) {
            logger.error("null root node in populateTree()");
        } else {
            if(!((parentNode.getReference()) == (tree.getRootRef()))) {
                tree.setRoot(parentNode);
                // Include extension objects in the tree.
                tree.setIncludeExtensions( new Boolean(true ));
                tree.populateTree();
                String pgtTitle = theBaseName;
                int iiCount = 1;
                while( tree.isChild(pgtTitle + Integer.toString(iiCount)) ) ++iiCount;

                pgtTitle += Integer.toString(iiCount);
                return pgtTitle;
            }
        }
        return "";
    }

    /**
     * Appends one property to the first subgroup of the first group. A null view or null data is
     * logged and ignored, and a view without a group or subgroup is left unchanged without a log
     * entry.
     */
    private void insertAttr(View newItemView, Integer ID, Data attrValueStr)
    {
        if( newItemView == null ) {
            logger.error("null viewData at create time");
            return;
        }
        if( attrValueStr == null ) {
            logger.error("null attribute data at create time");
            return;
        }

        // should already be one group and subgroup
        ArrayList group = new ArrayList(newItemView.getGroup());
        Group g = null;
        SubGroup sg = null;
        
        if( group.size() > 0 ) {
            g = (Group)group.get(0);
            ArrayList subG = new ArrayList(g.getSubGroup());
            if( subG.size() > 0 ) {
                sg = (SubGroup)subG.get(0);
                ArrayList props = new ArrayList(sg.getProperty());
                Property p = new Property();
                p.setId(ID);
                p.setData(attrValueStr);
                props.add(p);
                sg.setProperty(props);
    
            }           
        }
    }
    
    private Data createStringValue(String val) {
        Data dataVal = new Data();
        dataVal.setString(val);
        return dataVal;
    }

    // Transmit the xml in two steps.
    private boolean transmitXml(String refName, ImportFileHelper theParser)
    {
        try{
            // Test the xml parsing before sending the xml; nothing is sent if it fails.
            if(!theParser.validateItem()) {
                return false;
            }
            // Send the contents of the xml file to the server
            int stCode = ItemMonitoringAndCommandingWS.writeFileXml(refName,                
                902,
                (Element)theParser.getFileParsingContent().getDocumentElement().getFirstChild());
            // A status code of 0 means success; any other code, or a CommandExecutionException,
            // which is logged, yields false.
            if( stCode == 0 ) {
                return true;
            }

        }catch( CommandExecutionException err){
            logger.error(err);

        }
        return false;
    }
    
    /**
     * Sends a file as a base64 stream under attribute 902, and returns false if encoding yields
     * null or any exception occurs.
     */
    private boolean transmitResourceFileAfterEncoding(String fullRef, String fileName) {
        boolean retval = false;
        ZipAndEncode zipObj = new ZipAndEncode(fileName);
        boolean isZipped = false;
        File m_file = new File(fileName);
        long fileLength;
        
        if(m_file.exists()) {
            fileLength = m_file.length();
            // Zipping applies only when the file exists, the service is not in config mode and the
            // length exceeds 32000 bytes. Example: a 50000-byte file outside config mode is zipped
            // and then encoded, while a 20000-byte file is only base64-encoded.
            if((!MetasysProperties.serviceModeIsConfig()) && fileLength > 32000L) {
                isZipped = true;    //will zip if > 32000 bytes
            }
        }
        
        if(isZipped)
            zipObj.ZipAndEncodeTheFile();
        else
            zipObj.EncodeTheFile();
        
        try {
            String  encodedFileStream = zipObj.getBase64EncodedFileStream();
            if( encodedFileStream == null ) {
                return retval;
            }
            // The isZipped flag tells the server which of the two encodings the stream uses.
            ItemMonitoringAndCommandingWS.writeFile(fullRef,
                    902,
                    encodedFileStream, true, //may be zipped or a direct base64
                    isZipped);
            retval = true;
        }catch (Exception e) {
            logger.error(e);

        }
        return retval;
    }    

    public DefaultNavNodeModel getNewItem()
    {
        return newItem;
    }

    /**
     * Returns the parent node for the new item.
     * @return the parent node
     */
    public DefaultNavNodeModel getParentItem()
    {
        // A reference compared with itself is equal whenever it is non-null, so the stored parent
        // node is returned as is.
        if(defaultParent.getReference().equals(defaultParent.getReference())) {
            return defaultParent;
        }
        DefaultNavNodeModel retval = new DefaultNavNodeModel(defaultParent.getReference());
        retval.setClassId(defaultParent.getClassId());
        retval.setClassVersion(defaultParent.getClassVersion());
        retval.setLabel("");
        retval.setName("");
        retval.setIsParent(false);
        retval.setType("extension");
        retval.setValidParent(false);
        return retval;
    }
        /**
         * Adds size (42), date (548) and time (547) attributes taken from the file page; nothing
         * is added when the file name is null or empty.
         */
        private void insertFileRelatedAttributes(View newItemView,ResourceFileExtensionWizardSelectFile theFilePage)
    {
        if( theFilePage.getFileName() == null || theFilePage.getFileName().equals("")) //cannot be empty
            return;
        
        Data tempData = new Data();
        tempData.setLongVal(new LongPointer(new Long(theFilePage.getFileSize())));
        insertAttr(newItemView, 42, tempData);
        
        tempData = new Data();
        // Year, month and day are joined with dots, and the trailing ".1" is literal text in the
        // pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd.1");
        String formattedDate = formatter.format(theFilePage.getFileDateTime());
        tempData.setDate(formattedDate);
        insertAttr(newItemView, 548, tempData);

        tempData = new Data();
        // Pattern letter S gives unpadded milliseconds, so the last dot-separated token holds one
        // to three digits.
        formatter = new SimpleDateFormat("HH.mm.ss.S");
        formattedDate = formatter.format(theFilePage.getFileDateTime());
        tempData.setTime(formattedDate);
        // The following code truncates the millisecond portion. 
        StringTokenizer tokens = new StringTokenizer(tempData.getTime().getTime(), DELIM);
        String stateAndProvince = "";
        int ii = tokens.countTokens() - 1;

        // Every token but the last is kept, each followed by ".".
        for( int i = 0; i < ii; i++ ) {
            stateAndProvince += tokens.nextToken() + DELIM;
        }
        int timeInMs = new Integer(tokens.nextToken()).intValue() / 10;
        String correctedMs = timeInMs + "";
        tempData.setTime(stateAndProvince + correctedMs);
        // The preceeding code truncates the millisecond portion. 

        insertAttr(newItemView, 547, tempData);
    }

    /**
     * Passes the list straight to the file page, so pageOne must already be set by initialize.
     */
    public void setResourceReferences(Vector theResourceFiles) {
              pageOne.setResourceReferences(theResourceFiles);
    }

    /**
     * Example: "Site/Folder" and "data" give "Site/Folder.data".
     */
    static String joinRefAndFileName(String firstRef, String secondRef) {
        return firstRef + DELIM + secondRef;
    }
    /**
     * Returns the text after the first ".", so "Folder.data.txt" gives "data.txt"; with no "."
     * indexOf returns -1 and the whole string comes back.
     */
    static String extractFileName(String stringToParse){
        return stringToParse.substring( stringToParse.indexOf( DELIM )+1);
    }

    /**
     * Releases the new item, the parent and the file page, cleaning the page before dropping it,
     * and then lets LayeredPanel clean up its own state.
     */
    public void cleanUp() {
        newItem = null;
        defaultParent = null;
        if (pageOne != null) {
            pageOne.cleanUp();
            pageOne = null;
        }
        super.cleanUp();
    }
}
