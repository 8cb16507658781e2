package com.rennovio.metasys.ui.wizard.objectWizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ui.wizard.MetasysWizard;
import com.rennovio.metasys.ui.wizard.ResizeListener;

import org.apache.log4j.BasicConfigurator;

/**
 * Wizard whose step count depends on which optional panes are shown. Steps are numbered from 1 in
 * the order Object type, Destination, Name, Configure, Summary.
 */
public class ObjectWizard extends MetasysWizard implements ResizeListener {
    private ObjectWizardDataPanel dataPanel = null;
    private static int numberOfSteps = 8;


    public ObjectWizard(Boolean showObjectType,
                        int typeid,
                        Integer classId,
                        String className,
                        Boolean showDestination,
                        DefaultNavNodeModel parentItem,
                        String parentName) {
        // canFinishOnObjInfo defaults to true here.
        this(showObjectType, typeid, classId, className, showDestination, parentItem, parentName, new Boolean(true));
    }


    /**
     * Wizard used to launch an ObjectWizardDataPanel dialog
     *
     * @param showObjectType      whether to show the object type pane
     * @param typeid              the metasys wizard type id
     * @param classId             which classId to insert into navtree
     * @param className           which className to insert into navtree
     * @param showDestination     whether to show the destination pane
     * @param parentItem          NavNodeModel to use as the parent node of the newly created object
     * @param parentName          Name of the parent if it is known before display
     * @param canFinishOnObjInfo  passed on to the data panel
     */
    public ObjectWizard(Boolean showObjectType,
                        int typeid,
                        Integer classId,
                        String className,
                        Boolean showDestination,
                        DefaultNavNodeModel parentItem,
                        String parentName,
                        Boolean canFinishOnObjInfo) {
        super(numberOfSteps, true);

        // numberOfSteps is static, so it is recounted from zero on every construction and ends as
        // the total for this instance.
        numberOfSteps = 0;
        // A null flag counts as true, so the pane is shown. With both flags false the steps are
        // Name 1, Configure 2 and Summary 3. With both shown they run from 1 to 5.
        if(showObjectType == null || showObjectType.booleanValue()){
            numberOfSteps++;
            super.getHistoryItem().addState(LangStringResources.getString("Wizard.Objtype"), numberOfSteps);
        }
        if(showDestination == null || showDestination.booleanValue()){
            numberOfSteps++;
            super.getHistoryItem().addState(LangStringResources.getString("Wizard.Destination"), numberOfSteps);
        }
        numberOfSteps++;
        super.getHistoryItem().addState(LangStringResources.getString("Wizard.Name"), numberOfSteps);
        numberOfSteps++;
        super.getHistoryItem().addState(LangStringResources.getString("Wizard.Configure"), numberOfSteps);
        numberOfSteps++;
        super.getHistoryItem().addState(LangStringResources.getString("Wizard.Summary"), numberOfSteps);

        // Bring up the general data panel
        dataPanel = new ObjectWizardDataPanel(this, numberOfSteps, showObjectType, typeid, classId, className,
                showDestination, parentItem, parentName, canFinishOnObjInfo);

        super.setCenterPanel(dataPanel);
        setModel(getModel());

        // The last step is always the Summary step number.
        super.setLastStep(numberOfSteps);
        // Removed again in cleanUp, before the data panel is cleaned up.
        dataPanel.addDestinationListener(getController());

    }

    /**
     * Launches the wizard standalone.
     */
    public static void main(String[] args) {
        BasicConfigurator.configure ();
        // All-null arguments show both optional panes, giving five steps.
        ObjectWizard wiz = new ObjectWizard(null, 0, null, null, null, null, null);
        wiz.startWizard(LangStringResources.getString("ObjectWizard.Title"));
    }

    /**
     * @return the NavNodeModel that is the node that has just been added
     */
    public DefaultNavNodeModel getNewItem() {
        // dataPanel is null after cleanUp, so this and the other getters must be called before it.
        return dataPanel.getNewItem();
    }

    /**
     * @return the NavNodeModel of the parent node of the new object
     */
    public DefaultNavNodeModel getParentItem() {
        return dataPanel.getParentItem();
    }

    public void resizeParent(int width, int height) {
        super.resizeDialog(width, height);
    }


    /**
     * @return true is a request to refresh the navtree has been made
     */
    public boolean getRefreshTreeRequired() {
        return this.dataPanel.getRefreshTreeRequired();
    }

    /**
     *  Cleanup
     */
    public void cleanUp() {
        // The null check lets cleanUp run more than once.
        if ( dataPanel != null ) {
            dataPanel.removeDestinationListener(getController());
            dataPanel.cleanUp();
            dataPanel = null;
        }
        super.cleanUp();
    }



}
