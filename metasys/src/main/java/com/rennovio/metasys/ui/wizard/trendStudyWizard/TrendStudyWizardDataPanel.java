/*
 * Runs a wizard for creating a trend study under a given parent item. Its pages are an intro page
 * (index 0), a name page, an object-selection tree and a summary. As each step is entered, move
 * fills that page from the parent and from what earlier pages hold. When the wizard finishes,
 * finish builds a new object with a name property and a trend-object-list property, sends it to
 * ItemCreationWS.createItem under the parent's reference, and keeps a local node for it only if
 * the server accepts it. initialize must run before move or finish, because both read the pages it
 * creates.
 */
package com.rennovio.metasys.ui.wizard.trendStudyWizard;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ListofProp;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.domain.util.NMToken;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.metasys.ui.component.AttributeIdConstants;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.command.remote.ItemCreationWS;
import com.rennovio.metasys.ui.wizard.ConfigurePage;
import com.rennovio.metasys.ui.wizard.DefaultWizardPage;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.NamePage;
import com.rennovio.metasys.ui.wizard.SummaryPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;

/**
 * Insert > Trend study: the study's name under the item chosen, the items it trends (picked in the
 * tree, TrendStudyWizardSelectObjects) and a summary; finish creates the study at the
 * server with its object list.
 */
public class TrendStudyWizardDataPanel extends LayeredPanel
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TrendStudyWizardDataPanel.class);

    /** The class of a trend study (none of the device and server classes of NodeUtil). */
    public static final int TREND_STUDY_CLASS = 280;
    /** The class of the items the study trends (analog values). */
    static final int TRENDED_CLASS = 165;

    /**
     * These step numbers are the page indices given to addPage and compared with getTransitionStep
     * in move; index 0 is the intro page.
     */
    private static final int STEP_NAME = 1;
    private static final int STEP_OBJECTS = 2;
    private static final int STEP_SUMMARY = 3;

    private final DefaultNavNodeModel parent;
    private NamePage namePage;
    private TrendStudyWizardSelectObjects objectsPage;
    private SummaryPage summaryPage;
    /**
     * Stays null unless a finish call succeeds, so getNewItem returns null after a failed or
     * cancelled creation.
     */
    private DefaultNavNodeModel newItem;

    /**
     * lastStep goes to the superclass and to every page initialize creates, so all of them share
     * the same final step.
     */
    public TrendStudyWizardDataPanel(int lastStep, DefaultNavNodeModel parent)
    {
        super(lastStep);
        this.parent = parent;
    }

    /**
     * Must run before move, finish or selectedItems; until then namePage, objectsPage and
     * summaryPage are null and those calls fail with a NullPointerException.
     */
    public void initialize()
    {
        addPage(new DefaultWizardPage(getLastStep(), this), 0);
        namePage = new NamePage(getLastStep(), this);
        namePage.setBaseName(LangStringResources.getString("TrendStudyWizard.BaseName"));
        addPage(namePage, STEP_NAME);
        objectsPage = new TrendStudyWizardSelectObjects(getLastStep(), this);
        addPage(objectsPage, STEP_OBJECTS);
        summaryPage = new SummaryPage();
        // The summary rows start empty and are keyed by these localized labels; move later fills
        // them with setValue using the same label strings, so the keys must match in both places.
        summaryPage.addValue(LangStringResources.getString("Wizard.SummaryParent"), "", null);
        summaryPage.addValue(LangStringResources.getString("Wizard.SummaryName"), "", null);
        summaryPage.addValue(LangStringResources.getString("TrendStudyWizard.SelectObjects"), "", null);
        addPage(summaryPage, STEP_SUMMARY);
    }

    /**
     * The page for the step being entered is filled before super.move changes the page, so it
     * shows the current parent, name and selection.
     */
    public void move(StepTransitionEvent e)
    {
        if (e.getTransitionStep() == STEP_NAME)
        {
            namePage.populateTree(parent);
        }
        else if (e.getTransitionStep() == STEP_OBJECTS)
        {
            // The tree is limited to the trended class, labelled through DictionaryUtil. The
            // parent's class id is passed only when it is positive and is null otherwise.
            objectsPage.populateClassIdTree(Integer.valueOf(TRENDED_CLASS), DictionaryUtil.getEnumItem(508, TRENDED_CLASS),
                    parent.getClassId() > 0 ? Integer.valueOf(parent.getClassId()) : null);
        }
        else if (e.getTransitionStep() == STEP_SUMMARY)
        {
            StringBuilder items = new StringBuilder();
            for (DefaultNavNodeModel n : selectedItems())
            {
                // Joins the selected items with ", " and uses an item's reference when it has no
                // name; for example, items named AV1 and AV2 give "AV1, AV2".
                items.append(items.length() > 0 ? ", " : "").append(n.getName() != null ? n.getName() : n.getReference());
            }
            summaryPage.setValue(LangStringResources.getString("Wizard.SummaryParent"), parent.getReference());
            summaryPage.setValue(LangStringResources.getString("Wizard.SummaryName"), namePage.getObjectName());
            summaryPage.setValue(LangStringResources.getString("TrendStudyWizard.SelectObjects"), items.toString());
        }
        super.move(e);
    }

    /**
     * The suppression covers putting the tree selections into a typed list.
     */
    @SuppressWarnings("unchecked")
    private List<DefaultNavNodeModel> selectedItems()
    {
        objectsPage.validateItem();
        List<DefaultNavNodeModel> items = objectsPage.getTreeSelections();
        // A null selection becomes an empty list, so the summary row stays empty and finish sends
        // an empty object list.
        return items == null ? new ArrayList<DefaultNavNodeModel>() : items;
    }

    /** Creates the study with its name and object list under the parent. */
    public boolean finish(StepTransitionEvent e)
    {
        // The new reference is derived from the parent and the entered name; the same value
        // becomes the created object's ref and the local node's reference.
        String ref = WizardUtil.constructNewReference(parent, namePage.getObjectName());
        // the object list as a list of object references (the items' references and names), as the list editor shows it
        ValueList list = new ValueList();
        for (DefaultNavNodeModel n : selectedItems())
        {
            // addElement returns the list, so the result is assigned back each time; each element
            // carries the item's reference and its name.
            list = DomainObjectUtilities.addElement(list, NMToken.OBJREF, new String[] { n.getReference(), n.getName() });
        }
        // The list's element type is declared as OBJREF through a ListofProp wrapped in a
        // UniqueProp on the Data, next to the list values themselves.
        ListofProp items = new ListofProp();
        items.setType(NMToken.OBJREF.toString());
        items.setUniqueProp(new UniqueProp());
        UniqueProp type = new UniqueProp();
        type.setListofProp(items);
        Data objects = new Data();
        objects.setListof(list);
        objects.setUniqueProp(type);
        Data name = new Data();
        name.setString(namePage.getObjectName());
        List<Property> values = new ArrayList<Property>();
        values.add(property(ConfigurePage.NAME_ATTRIBUTE, name));
        values.add(property(AttributeIdConstants.TREND_OBJECT_LIST_ATTR, objects));
        com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
        o.setRef(ref);
        o.setClassId(Integer.valueOf(TREND_STUDY_CLASS));
        o.setProperty(values);
        try
        {
            CreateItemResult r = ItemCreationWS.createItem(parent.getReference(), o);
            // Only a result with status code exactly 0 counts as success; a null result or a null
            // code counts as failure. The appended error text is empty when r is null, and reads
            // "null" when the error string is null.
            if (r == null || r.getStatusCode() == null || r.getStatusCode().intValue() != 0)
            {
                WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.CreateFailed") + " "
                        + (r == null ? "" : String.valueOf(r.getErrorString())));
                return false;
            }
        }
        catch (Exception ex)
        {
            // A thrown exception ends the same way as a rejected result: it is logged with the
            // reference, shown in an error box, and finish returns false.
            logger.error("Unable to create " + ref, ex);
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.CreateFailed") + " " + ex.getMessage());
            return false;
        }
        // The local node is built only after the server accepted the item, using the same
        // reference and name and the trend study class.
        newItem = new DefaultNavNodeModel(ref, namePage.getObjectName());
        newItem.setClassId(Integer.valueOf(TREND_STUDY_CLASS));
        return true;
    }

    private static Property property(int id, Data data)
    {
        Property p = new Property();
        p.setId(Integer.valueOf(id));
        p.setData(data);
        return p;
    }

    /** @return the study created, or null */
    public DefaultNavNodeModel getNewItem()
    {
        return newItem;
    }

    /** @return the item the study goes under */
    public DefaultNavNodeModel getParentItem()
    {
        return parent;
    }
}
