/*
 * Builds the Insert Object wizard's pages once and numbers them by which optional pages show. As
 * the user moves forward, it fills each page from the earlier ones. The class and the parent come
 * from the type and destination pages when they hold a selection, else from the constructor's
 * values. The configuration page is reloaded only when the new object's reference, class or class
 * version has changed since its last load. finish packs the filled properties of the configuration
 * view into an object and sends it to the item creation service; on success it records the new
 * node for the caller.
 */
package com.rennovio.metasys.ui.wizard.objectWizard;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.domain.getview.View;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.metasys.command.remote.ItemCreationWS;
import com.rennovio.metasys.ui.wizard.ConfigurePage;
import com.rennovio.metasys.ui.wizard.DefaultWizardPage;
import com.rennovio.metasys.ui.wizard.DestPage;
import com.rennovio.metasys.ui.wizard.DestinationListener;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.NamePage;
import com.rennovio.metasys.ui.wizard.ResizeListener;
import com.rennovio.metasys.ui.wizard.SummaryPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;

/**
 * The pages of the Insert Object wizard: the object type (optional), the destination (optional),
 * the name, the attributes the server's configuration view asks for, and a summary. Finish creates
 * the object under the destination. Step 0 is the welcome page; the others are numbered from 1 in
 * that order, skipping the optional ones not shown.
 */
public class ObjectWizardDataPanel extends LayeredPanel
{
    private static final Logger logger = Logger.getLogger(ObjectWizardDataPanel.class);

    private final ResizeListener resizeListener;
    private final boolean showObjectType;
    private final boolean showDestination;
    private final int typeId;
    /**
     * Used whenever the type page is not shown or has no selection.
     */
    private final Integer givenClassId;
    private final String givenClassName;
    private final DefaultNavNodeModel givenParent;
    private final String parentName;
    private final boolean canFinishOnObjInfo;

    /**
     * Each step is fixed in the constructor. -1 marks a page that is not shown, and initialize
     * tests for a value above 0 before creating that page.
     */
    private final int typeStep;
    private final int destStep;
    private final int nameStep;
    private final int configStep;
    private final int summaryStep;

    private ObjectWizardSelectType typePage;
    private DestPage destPage;
    private NamePage namePage;
    private ConfigurePage configurePage;
    private SummaryPage summaryPage;
    /**
     * Listeners added before initialize creates the destination page; initialize attaches them to
     * it.
     */
    private final List<DestinationListener> pendingListeners = new ArrayList<DestinationListener>();

    /**
     * The "reference|class|version" key the configuration page was last loaded for; null until the
     * first load succeeds.
     */
    private String configuredFor;
    private DefaultNavNodeModel newItem;
    private boolean refreshTreeRequired;

    /**
     * @param resizeListener the wizard, told when the pages want another size
     * @param numberOfSteps the last step
     * @param showObjectType whether the type page shows (null: shown)
     * @param typeid which kind of types the type page offers (ObjectWizardSelectType.TYPE_*; others: generic objects)
     * @param classId the class to create when the type page is not shown
     * @param className its name
     * @param showDestination whether the destination page shows (null: shown)
     * @param parentItem the parent when the destination page is not shown (or the first selection)
     * @param parentName the parent's name, when known
     * @param canFinishOnObjInfo whether the wizard may finish from the configuration page
     */
    public ObjectWizardDataPanel(ResizeListener resizeListener, int numberOfSteps, Boolean showObjectType, int typeid,
            Integer classId, String className, Boolean showDestination, DefaultNavNodeModel parentItem, String parentName,
            Boolean canFinishOnObjInfo)
    {
        super(numberOfSteps);
        this.resizeListener = resizeListener;
        // Only an explicit false hides a page; null counts as shown, and the same rule holds for
        // canFinishOnObjInfo.
        this.showObjectType = showObjectType == null || showObjectType.booleanValue();
        this.showDestination = showDestination == null || showDestination.booleanValue();
        this.typeId = typeid;
        this.givenClassId = classId;
        this.givenClassName = className;
        this.givenParent = parentItem;
        this.parentName = parentName;
        this.canFinishOnObjInfo = canFinishOnObjInfo == null || canFinishOnObjInfo.booleanValue();
        // Pages shown get consecutive numbers after the welcome step 0. With the type page hidden
        // and the destination page shown, this gives destination 1, name 2, configuration 3 and
        // summary 4.
        int step = 0;
        typeStep = this.showObjectType ? ++step : -1;
        destStep = this.showDestination ? ++step : -1;
        nameStep = ++step;
        configStep = ++step;
        summaryStep = ++step;
    }

    public void initialize()
    {
        addPage(new DefaultWizardPage(getLastStep(), this), 0);
        if (typeStep > 0)
        {
            typePage = new ObjectWizardSelectType(getLastStep(), this);
            addPage(typePage, typeStep);
            // A type kind outside the known range falls back to generic objects. The destination
            // page below still gets the typeId as given.
            int t = typeId >= ObjectWizardSelectType.TYPE_GENERIC_OBJECTS && typeId <= ObjectWizardSelectType.TYPE_METASYS_SERVER
                    ? typeId : ObjectWizardSelectType.TYPE_GENERIC_OBJECTS;
            try
            {
                typePage.populateTypesList(t);
                // Preselecting the given class makes getClassId answer from the page from the
                // start.
                if (givenClassId != null)
                {
                    typePage.setClassSelection(givenClassId.intValue(), null);
                }
            }
            catch (RuntimeException e)
            {
                // A failure only logs and shows a message: a NullPointerException, or an exception
                // without a message, shows the generic class-info text. The page stays added, so
                // the wizard still opens.
                logger.error("Unable to read the object types", e);
                WizardUtil.displayErrorBox(typePage, e instanceof NullPointerException || e.getMessage() == null
                        ? LangStringResources.getString("Wizard.GetClassInfoFailed") : e.getMessage());
            }
        }
        if (destStep > 0)
        {
            destPage = new DestPage(typeId, this, true);
            // Replays listeners added before this page existed; the pending list is kept, so
            // removeDestinationListener clears a listener from both places.
            for (DestinationListener l : pendingListeners)
            {
                destPage.addDestinationListener(l);
            }
            addPage(destPage, destStep);
        }
        namePage = new NamePage(getLastStep(), this);
        addPage(namePage, nameStep);
        configurePage = new ConfigurePage(getLastStep(), this);
        addPage(configurePage, configStep);
        summaryPage = new SummaryPage();
        summaryPage.setInfoText(LangStringResources.getString("Wizard.SummaryInfo"));
        // The summary rows start empty; move fills them at the summary step, finding each row by
        // the same label text.
        summaryPage.addValue(LangStringResources.getString("Wizard.SummaryType"), "", null);
        summaryPage.addValue(LangStringResources.getString("Wizard.SummaryParent"), "", null);
        summaryPage.addValue(LangStringResources.getString("Wizard.SummaryName"), "", null);
        addPage(summaryPage, summaryStep);
    }

    /** @return the class of the object to create, or null */
    public Integer getClassId()
    {
        // A class chosen on the type page wins over the one given to the constructor.
        if (typePage != null && typePage.getClassSelection() != null)
        {
            return typePage.getClassSelection();
        }
        return givenClassId;
    }

    private String getClassVersion()
    {
        // Only the type page knows a version; a class given to the constructor has none, so this
        // is null then.
        return typePage != null && typePage.getClassSelection() != null ? typePage.getClassVersionSelection() : null;
    }

    private String getClassName()
    {
        if (typePage != null && typePage.getClassSelection() != null)
        {
            return typePage.getDisplayStringSelection();
        }
        return givenClassName;
    }

    /** @return the parent of the object to create: the destination chosen, or the one given */
    public DefaultNavNodeModel getParentItem()
    {
        if (destPage != null && destPage.getTreeSelection() != null)
        {
            return destPage.getTreeSelection();
        }
        return givenParent;
    }

    /** @return the node of the object created, or null before a successful finish */
    public DefaultNavNodeModel getNewItem() { return newItem; }

    /** @return true once an object was created (the navigation tree should be read again) */
    public boolean getRefreshTreeRequired() { return refreshTreeRequired; }

    public boolean canFinishOnObjInfo() { return canFinishOnObjInfo; }

    public void addDestinationListener(DestinationListener l)
    {
        if (destPage != null)
        {
            destPage.addDestinationListener(l);
        }
        else
        {
            // Before initialize there is no destination page yet, so the listener waits in the
            // pending list.
            pendingListeners.add(l);
        }
    }

    public void removeDestinationListener(DestinationListener l)
    {
        // A listener may sit both in the pending list and on the page, so it is removed from both.
        pendingListeners.remove(l);
        if (destPage != null)
        {
            destPage.removeDestinationListener(l);
        }
    }

    /** Prepares the page of the step moved to from what the earlier pages hold. */
    public void move(StepTransitionEvent e)
    {
        int step = e.getTransitionStep();
        try
        {
            // The destination tree offers only parents that can hold the chosen class. The given
            // parent is preselected only while the user has picked none, so a choice survives
            // going back and forward.
            if (step == destStep && getClassId() != null)
            {
                destPage.populateTreeWithChildTypeFilter(getClassId(), getClassVersion());
                if (givenParent != null && destPage.getTreeSelection() == null)
                {
                    destPage.setSelection(givenParent);
                }
            }
            else if (step == nameStep)
            {
                // The default name is set only while the name is empty, so typed text survives. It
                // is the class name stripped of everything but letters, digits, "_" and "-": "AV
                // Object (2)" becomes "AVObject2".
                if (namePage.getObjectName().length() == 0 && getClassName() != null)
                {
                    namePage.setBaseName(getClassName().replaceAll("[^A-Za-z0-9_\\-]", ""));
                }
                namePage.populateTree(getParentItem());
            }
            else if (step == configStep && getParentItem() != null && getClassId() != null)
            {
                String ref = WizardUtil.constructNewReference(getParentItem(), namePage.getObjectName());
                // For class 42 with no version, the key ends in "|42|null".
                String key = ref + "|" + getClassId() + "|" + getClassVersion();
                // The key is recorded only when populateConfigViews reports success, so a failed
                // load is retried on the next visit. The name attribute is then set from the name
                // page.
                if (!key.equals(configuredFor) && configurePage.populateConfigViews(ref, namePage.getObjectName(), getClassId().intValue(), getClassVersion()))
                {
                    configuredFor = key;
                    Data name = new Data();
                    name.setString(namePage.getObjectName());
                    configurePage.setAttributeValue(ConfigurePage.NAME_ATTRIBUTE, name);
                }
            }
            else if (step == summaryStep)
            {
                DefaultNavNodeModel parent = getParentItem();
                // String.valueOf shows "null" when no class name is known.
                summaryPage.setValue(LangStringResources.getString("Wizard.SummaryType"), String.valueOf(getClassName()));
                summaryPage.setValue(LangStringResources.getString("Wizard.SummaryParent"),
                        parent != null ? parent.getReference() : String.valueOf(parentName));
                summaryPage.setValue(LangStringResources.getString("Wizard.SummaryName"), namePage.getObjectName());
            }
        }
        catch (RuntimeException ex)
        {
            logger.error("Unable to prepare step " + step, ex);
            // Any runtime failure in preparing a step is reported here, and the step still changes
            // below.
            WizardUtil.displayErrorBox(getUIComponent(), ex instanceof NullPointerException || ex.getMessage() == null
                    ? LangStringResources.getString("Wizard.GetClassInfoFailed") : ex.getMessage());
        }
        // Runs after the page is filled, so the page shown already holds its values.
        super.move(e);
    }

    /**
     * Creates the object under the parent with the values of the configuration page.
     *
     * @return true when the server created it
     */
    public boolean finish(StepTransitionEvent e)
    {
        DefaultNavNodeModel parent = getParentItem();
        Integer classId = getClassId();
        // Both are needed to build the new reference and to address the create call.
        if (parent == null || classId == null)
        {
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.EmptyDest"));
            return false;
        }
        String ref = WizardUtil.constructNewReference(parent, namePage.getObjectName());
        com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
        o.setRef(ref);
        o.setClassId(classId);
        if (getClassVersion() != null)
        {
            try
            {
                // The version is sent only when it parses as a float, for example "2.1" as 2.1f;
                // any other text is logged and left out.
                o.setClassVersion(Float.valueOf(getClassVersion()));
            }
            catch (NumberFormatException nfe)
            {
                logger.debug("class version " + getClassVersion() + " is not a number");
            }
        }
        List<View> views = new ArrayList<View>();
        View v = configurePage.getCreateableViewData();
        if (v != null)
        {
            views.add(v);
        }
        o.setView(views);
        List<com.rennovio.domain.getview.Property> values = new ArrayList<com.rennovio.domain.getview.Property>();
        // Walks groups, subgroups and properties, skipping absent lists and properties whose data
        // is missing or nil/empty, so only filled values are sent.
        if (v != null && v.getGroup() != null)
        {
            for (com.rennovio.domain.getview.Group g : v.getGroup())
            {
                for (com.rennovio.domain.getview.SubGroup sg : g.getSubGroup() == null
                        ? new ArrayList<com.rennovio.domain.getview.SubGroup>() : g.getSubGroup())
                {
                    if (sg.getProperty() != null)
                    {
                        for (com.rennovio.domain.getview.Property p : sg.getProperty())
                        {
                            if (p.getData() != null && !p.getData().isNilOrEmpty())
                            {
                                values.add(p);
                            }
                        }
                    }
                }
            }
        }
        o.setProperty(values);
        try
        {
            CreateItemResult r = ItemCreationWS.createItem(parent.getReference(), o);
            // A missing result or status code counts as -1; only 0 is success. The message is the
            // server's error text, else the status number, for example "-1".
            int status = r == null || r.getStatusCode() == null ? -1 : r.getStatusCode().intValue();
            if (status != 0)
            {
                String msg = r != null && r.getErrorString() != null ? r.getErrorString() : String.valueOf(status);
                WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.CreateFailed") + " " + msg);
                return false;
            }
        }
        catch (Exception ex)
        {
            // On any exception newItem and refreshTreeRequired stay unchanged.
            logger.error("Unable to create " + ref, ex);
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.CreateFailed") + " " + ex.getMessage());
            return false;
        }
        // The node is built locally from the reference and name sent, not read back from the
        // server.
        newItem = new DefaultNavNodeModel(ref, namePage.getObjectName());
        newItem.setClassId(classId);
        refreshTreeRequired = true;
        return true;
    }

    public void cleanUp()
    {
        // Drops the listeners still waiting for a destination page.
        pendingListeners.clear();
        typePage = null;
        destPage = null;
        super.cleanUp();
    }
}
