package com.rennovio.metasys.ui.component;

import static com.rennovio.metasys.ui.component.ViewConstants.*;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.Viewer;
import com.rennovio.framework.ui.component.xamlgraphic.GraphicViewUtil;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.tailoredsummary.TSView;
import com.rennovio.ugt.UGTEditorView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * The ViewFactory will take a request for one or more views from a GTE,
 * realize the appropriate types for the requested view IDs and give this
 * back to a service component.
 * <p>
 *
 * @see com.rennovio.metasys.ui.component.ViewConstants
 * @see com.rennovio.metasys.ui.component.MetasysComponentFactory
 */
public class ViewFactory {

    private final static Logger logger = Logger.getLogger(ViewFactory.class.getName());

    /**
     * Wizard lookups prefix the mapping key with this and a dot, for example "wizard.29.0".
     */
    private static final String WIZARD = "wizard";

    /**
     * An empty qualifier means the mapping key is looked up as is.
     */
    private static final String NON_WIZARD = "";

    // HashMap of AbstractViewTable objects, keyed by service mode string
    private static HashMap<String, AbstractViewTable> viewMappingStrategies = new HashMap<String, AbstractViewTable>();

    /**
     * Map a service mode string to a new AbstractViewTable.
     */
    static {
        // Only these four service modes have a table. getMappedViewRequest relies on the current
        // mode being one of them.
        viewMappingStrategies.put(MetasysProperties.SERVICE_MODE_CONFIG, new ConfigViewTable());
        viewMappingStrategies.put(MetasysProperties.SERVICE_MODE_ONLINE, new OnlineViewTable());
        // Both simulation mode and UI lite mode will use OnlineViewTable.
        viewMappingStrategies.put(MetasysProperties.SERVICE_MODE_SIMULATION, new OnlineViewTable());
        viewMappingStrategies.put(MetasysProperties.SERVICE_MODE_UILITE, new OnlineViewTable());
    }


    /**
     * Not instantiable; all methods are static.
     */
    private ViewFactory() {
    }

    /**
     * Generate a View from a ViewDefinition, using Metasys converted views (white board)
     * <p>
     *
     * @param aViewKey       The integer representation for a view definition
     * @param aViewDefinition The ObjectDefinition that the view references on the server.
     * @return The Component requested, or a <code>GenericObjectView</code>
     * if the ViewKey is not in metasys domain or does not reference a view object.
     */
    private static View createView(int aViewKey, ViewDefinition aViewDefinition, com.rennovio.domain.getview.View aView, String metaViewIcon) {

        // Every branch must leave created non-null, because the title is set on it after the
        // switch.
        View created = null;

        if (logger.isDebugEnabled()) {
            logger.debug("Creating view for aViewKey: " + aViewKey);
        }
        // Wizard keys (1 to 8) and view ids are switched on together. Aliased values such as 23
        // and 39 appear only once.
        switch (aViewKey) {
            case WIZARD_DECK:
                created = (View)MetasysComponentFactory.instance().createWizardScheduleView(aViewDefinition, aView);
                break;
            case WIZARD_CALENDAR:
                created = (View)MetasysComponentFactory.instance().createWizardCalendarView(aViewDefinition);
                break;
            case WIZARD_INTERLOCK_ACTIONS:
                created = (View)MetasysComponentFactory.instance().createWizardActionsView(aViewDefinition);
                break;
            case WIZARD_INTERLOCK_DEFINITIONS:
                created = (View)MetasysComponentFactory.instance().createWizardDefinitionsView(aViewDefinition);
                break;
            case WIZARD_GROUP_MEMBERS:
                created = (View)MetasysComponentFactory.instance().createWizardGroupView(aViewDefinition);
                break;
            case WIZARD_MCO_ACTIONS:
                created = (View)MetasysComponentFactory.instance().createWizardMCOActionsView(aViewDefinition);
                break;
            case WIZARD_EEO:
                created = (View)MetasysComponentFactory.instance().createWizardEEOView(aViewDefinition);
                break;
            case WIZARD_GENERIC:
                created = (View)MetasysComponentFactory.instance().createWizardGenericObjectView(aViewDefinition);
                break;
            case VIEW_HARDWARE:
                // class 359 gets the hardware view, class 863 the IPFD hardware view, others the generic view
                if (aViewDefinition.getClassId() == 359) {
                    created = (View)MetasysComponentFactory.instance().createHardwareView(aViewDefinition);
                } else if (aViewDefinition.getClassId() == 863) {
                    created = (View)MetasysComponentFactory.instance().createIPFDHardwareView(aViewDefinition);
                } else {
                    created = (View)MetasysComponentFactory.instance().createGenericObjectView(aViewDefinition);
                }
                break;
            case VIEW_SCHEDULE:
                created = (View)MetasysComponentFactory.instance().createScheduleView(aViewDefinition, aView);
                break;

            case VIEW_LOGIC_TOOL:
                created = (View)MetasysComponentFactory.instance().createTomahawkView(aViewDefinition);
                break;

            case VIEW_CALENDAR:
                created = (View)MetasysComponentFactory.instance().createCalendarView(aViewDefinition, aView);
                break;

            case VIEW_INTERLOCK_ACTIONS:
                created = (View)MetasysComponentFactory.instance().createActionsView(aViewDefinition);
                break;

            case VIEW_INTERLOCK_DEFINITIONS:
                created = (View)MetasysComponentFactory.instance().createDefinitionsView(aViewDefinition);
                break;

            case VIEW_GENERIC:
                created = (View)MetasysComponentFactory.instance().createGenericObjectView(aViewDefinition);
                break;

            case VIEW_ENGINEERING:
                created = (View)MetasysComponentFactory.instance().createEngineeringView(aViewDefinition);
                break;

            case VIEW_SUMMARY:
                created = (View)MetasysComponentFactory.instance().createSummaryView(aViewDefinition);
                break;

            case VIEW_GRAPHIC:
                // class 717 is a Graphics+ (XAML) graphic, everything else is a UGT graphic
                if (aViewDefinition.getClassId() == 717) {
                    if (FrameworkProperties.isMac()) {
                        // Graphics+ is not shown on Mac. An ErrorView with the message is
                        // returned, so the caller still gets a View to title and display.
                        created = (View)UGTEditorView.createUGTEditorView("").new ErrorView("Graphics+ is not currently supported on Mac OS X");
                    } else {
                        created = (View)MetasysComponentFactory.instance().createXamlGraphicView(aViewDefinition, metaViewIcon);
                    }
                } else {
                    created = (View)MetasysComponentFactory.instance().createUGTGraphicView(aViewDefinition);
                }
                break;

            case VIEW_TREND_STUDY:
                created = (View)MetasysComponentFactory.instance().createTrendStudyView(aViewDefinition);
                break;

            case VIEW_GROUP_MEMBERS:
                created = (View)MetasysComponentFactory.instance().createGroupView(aViewDefinition);
                break;

            case VIEW_EEO:
                created = (View)MetasysComponentFactory.instance().createEEOView(aViewDefinition);
                break;

            case VIEW_COMMUNICATION:
                created = (View)MetasysComponentFactory.instance().createCommunicationView(aViewDefinition);
                break;

            case VIEW_NETWORK:
                created = (View)MetasysComponentFactory.instance().createNetworkView(aViewDefinition);
                break;

            case VIEW_EMAIL:
                created = (View)MetasysComponentFactory.instance().createEmailView(aViewDefinition);
                break;

            case VIEW_PAGER:
                created = (View)MetasysComponentFactory.instance().createPagerView(aViewDefinition);
                break;

            case VIEW_PRINTER:
                created = (View)MetasysComponentFactory.instance().createPrinterView(aViewDefinition);
                break;

            case VIEW_SNMP:
                created = (View)MetasysComponentFactory.instance().createSNMPView(aViewDefinition);
                break;

            case VIEW_USER_NAVIGATION_TREE:
                created = (View)MetasysComponentFactory.instance().createNavigationTreeView(aViewDefinition);
                break;

            case VIEW_NOTIFICATION_RECIPIENTS:
                created = (View)MetasysComponentFactory.instance().createNotificationRecipientsView(aViewDefinition);
                break;

            case VIEW_SITE:
                created = (View)MetasysComponentFactory.instance().createSiteView(aViewDefinition);
                break;
            case VIEW_DLLR_PROFILE:
                created = (View)MetasysComponentFactory.instance().createDLLRProfilesView(aViewDefinition);
                break;

            case VIEW_DLLR_LOAD_SUMMARY:
                created = (View)MetasysComponentFactory.instance().createLoadSummaryView(aViewDefinition);
                break;

            case VIEW_EDM_DEMAND:
                created = (View)MetasysComponentFactory.instance().createEDMDemandView(aViewDefinition);
                break;

            case VIEW_SUMMARY_DEF:
                created = (View)MetasysComponentFactory.instance().createSummaryDefinitionView(aViewDefinition);
                break;

            case VIEW_TAILORED_SUMMARY:
                created = (View)MetasysComponentFactory.instance().createTailoredSummaryView(aViewDefinition);
                // The factory result must be a TSView or this cast throws. The view loads the
                // first definition (index 0) when it is created.
                TSView tsView = (TSView)created;
                tsView.getTailoredSummaryForSelectedDefinition(0);
                break;

            case VIEW_ASSOCIATED_GRAPHIC:
                // Decided by reading the graphic object type from the definition's reference. The
                // reference is resolved again below for the XAML view.
                if (isAssociatedXAMLGraphicView(aViewDefinition)) {
                    if (FrameworkProperties.isMac()) {
                        created = (View)UGTEditorView.createUGTEditorView("").new ErrorView("Graphics+ is not currently supported on Mac OS X");
                    } else {
                        String ref = GraphicViewUtil.getGraphicReference(aViewDefinition.getReference());
                        created = (View)MetasysComponentFactory.instance().createAssociatedXamlGraphicView(aViewDefinition, ref);
                    }
                } else {
                    //This can be a UGT view or an Embedded Chart view from a DAS UGT graphic
                    created = (View)MetasysComponentFactory.instance().createAssociatedUGTGraphicView(aViewDefinition);
                }
                break;

            case VIEW_CUSTOM_OBJECT_CATEGORY:
                created = (View)MetasysComponentFactory.instance().createObjectCategoryView(aViewDefinition);
                break;

            case VIEW_BACNET_TLM:
                created = (View)MetasysComponentFactory.instance().createTLMView(aViewDefinition);
                break;
            case VIEW_USER_DEFINED_ENUMERATIONS:
                created = (View)MetasysComponentFactory.instance().createUserDefinedEnumerationView(aViewDefinition);
                break;
            case VIEW_MAPPER_BACNET_TREND:
                created = (View)MetasysComponentFactory.instance().createBACnetTrendViewer(aViewDefinition);
                break;
            case VIEW_SYSLOG:
                created = (View)MetasysComponentFactory.instance().createSyslogView(aViewDefinition);
                break;
            case VIEW_SPACE_NAVIGATION_TREE:
                created = (View)MetasysComponentFactory.instance().createSpacesTreeEditorView(aViewDefinition);
                break;
                 case VIEW_EQUIPMENT_DEFINITION_EDITOR:
                     created = (View)MetasysComponentFactory.instance().createEquipmentDefinitionView(aViewDefinition);
                    break;
                case VIEW_POINT_LIST_EDITOR:
                    created = (View)MetasysComponentFactory.instance().createPointListEditor(aViewDefinition);
                   break;
               case VIEW_PARAMETER_SHEET:
                   // This view is built from the reference alone, not from the whole definition.
                   created = (View)MetasysComponentFactory.instance().createParamterSheetView(aViewDefinition.getReference(), null);
                   break;

            case VIEW_TREND:
                created = (View)MetasysComponentFactory.instance().createTrendView(aViewDefinition);
                break;

            case VIEW_ALARM:
                created = (View)MetasysComponentFactory.instance().createAlarmView(aViewDefinition);
                break;

            case VIEW_TOTALIZATION:
                created = (View)MetasysComponentFactory.instance().createTotalizationView(aViewDefinition);
                break;

            case VIEW_NAVIGATION_TREE:
                created = (View)MetasysComponentFactory.instance().createNavTreeView(aViewDefinition);
                break;
            case VIEW_MCO:
                created = (View)MetasysComponentFactory.instance().createMCOActionsView(aViewDefinition);
                break;

            case VIEW_RESOURCE_FILE:
                created = (View)MetasysComponentFactory.instance().createResourceFileView(aViewDefinition);
                break;

            case VIEW_LOAD:
                created = (View)MetasysComponentFactory.instance().createLoadView(aViewDefinition);
                break;

            case VIEW_AVERAGING:
                created = (View)MetasysComponentFactory.instance().createAveragingView(aViewDefinition);
                break;

            // Viewer Extension Objects
            case VIEWER_TREND_EXT:
                created = (View)MetasysComponentFactory.instance().createTrendExtensionViewer(aViewDefinition);
                break;

            case VIEWER_RESOURCE_FILE_EXT:
                created = (View)MetasysComponentFactory.instance().createResourceFileExtensionViewer(aViewDefinition);
                break;

            case VIEWER_TOTALIZATION_EXT:
                created = (View)MetasysComponentFactory.instance().createTotalizationExtensionViewer(aViewDefinition);
                break;

            case VIEWER_ALARM_EXT:
                created = (View)MetasysComponentFactory.instance().createAlarmExtensionViewer(aViewDefinition);
                break;

            case VIEWER_LOAD_EXT:
                created = (View)MetasysComponentFactory.instance().createLoadExtensionViewer(aViewDefinition);
                break;

            case VIEWER_AVERAGING_EXT:
                created = (View)MetasysComponentFactory.instance().createAveragingExtensionViewer(aViewDefinition);
                break;

            // The three GIO categories share a single category view.
            case VIEW_GIO_CATEGORY_INPUTS:
            case VIEW_GIO_CATEGORY_OUTPUTS:
            case VIEW_GIO_CATEGORY_PARAMETERS:
                created = (View)MetasysComponentFactory.instance().createCategoryView(aViewDefinition);
                break;

            // Any unmapped key ends here, including VIEW_ID_DEFAULT and the aDefaultViewKey
            // fallback.
            default:
                created = (View)MetasysComponentFactory.instance().createGenericObjectView(aViewDefinition);
        }

        // View gets its title from the view id from the dictionary
        created.setTitle(DictionaryUtil.getViewName(aViewDefinition.getId()));
        return created;
    }

    /**
     * Get whether or not the current view definition contains a summary view for Graphics+
     */
    private static boolean isAssociatedXAMLGraphicView(ViewDefinition viewDef) {
        // A missing reference or unreadable type gives false, so the UGT path is taken.
        String ref = GraphicViewUtil.getGraphicReference(viewDef.getReference());
        if (ref == null) {
            return false;
        }
        Integer classId = GraphicViewUtil.readGraphicObjectType(ref);
        if (classId == null) {
            return false;
        } else {
            // class 717 is a Graphics+ (XAML) graphic
            return (classId.intValue() == 717);
        }
    }

    /**
     * Utility method to get the ViewComponent request value from the current ViewMappingStrategy
     * instance variable
     *
     * @return an Integer representing the view definition on the server, or <code>null</code> if a request is not found.
     */
    private static Integer getMappedViewRequest(Object key, String qualifier) {
        Integer result = null;

        // The table is picked by the current service mode each call, so a mode change applies to
        // the next lookup.
        AbstractViewTable activeTable = viewMappingStrategies.get(MetasysProperties.getServiceMode());
        // aQualifier must not be null. The key may be a String mapping key or an Integer view id
        // (see createViews), and both are joined the same way.
        if (qualifier.equals(NON_WIZARD)) {
            result = activeTable.get(key);
        } else {
            result = activeTable.get(qualifier + "." + key);
        }
        return result;
    }


    public static Collection<View> createWizardViews(Collection<ViewDefinition> aViewDefinitionList, int aDefaultViewKey) {
        // Wizard views have no domain View and no icon.
        return createViews(aViewDefinitionList, aDefaultViewKey, WIZARD, null, "");
    }

    /**
     * Generate one or more View from a ViewDefinition, using Metasys converted views (white board)
     * <p>
     *
     * @param aViewDefinitionList The Collection of ViewDefinitions representing the views.
     * @param aDefaultViewKey     The view key to be used if no mapping exists for a view definition.
     * @param aView               The <code>View</code> domain object that the <code>ViewDefinition</code> belongs to.
     * @return A Collection of View objects, one per distinct mapping key; definitions that map onto
     *         an existing Viewer are added to that Viewer as sub-views.
     */
    public static Collection<View> createViews(Collection<ViewDefinition> aViewDefinitionList, int aDefaultViewKey, com.rennovio.domain.getview.View aView, String metaViewIcon) {
        return createViews(aViewDefinitionList, aDefaultViewKey, NON_WIZARD, aView, metaViewIcon);
    }

    /**
     * Generate one or more View from a ViewDefinition, using Metasys converted views (white board)
     * <p>
     *
     * @param aViewDefinitionList The Collection of ViewDefinitions representing the views.
     * @param aDefaultViewKey     The view key to be used if no mapping exists for a view definition.
     * @param aQualifier          A String indicating which mapping scheme to use. Valid values are "" and "wizard".
     * @return A Collection of View objects, one per distinct mapping key; definitions that map onto
     *         an existing Viewer are added to that Viewer as sub-views.
     */
    public static Collection<View> createViews(Collection<ViewDefinition> aViewDefinitionList, int aDefaultViewKey, String aQualifier, com.rennovio.domain.getview.View aView, String metaViewIcon) {

        /* Allow for one for one and one to many ViewComponent definitions
        e.g. 1 ViewComponent:  Trend_Study, Connection
           1:m           org, device

        since we are creating multiple views for some we need to know if we need to iterate again through the list
        */
        int vds_size = aViewDefinitionList.size();

        // viewMap holds one top-level view per folded key. tempKeyList keeps first-seen order,
        // which HashMap iteration does not guarantee.
        HashMap<String, Object> viewMap = new HashMap<String, Object>(vds_size);  // String, ViewComponent
        // tempKeyList has a key which is the object_type
        ArrayList<String> tempKeyList = new ArrayList<String>(vds_size);  // String

        for (ViewDefinition viewDef : aViewDefinitionList) {
            Integer tempViewRequest = null;
            String aViewDefinitionID = viewDef.getMappingKey();
            // Folding means definitions with keys 29 and 90 both resolve to "29.0" and share one
            // top-level view.
            String tempkey = getMappingMatrix(aViewDefinitionID);
            tempViewRequest = getMappedViewRequest(tempkey, aQualifier);

            // If the folded key has no mapping, the caller's default view key is used.
            if (tempViewRequest == null) {
                tempViewRequest = new Integer(aDefaultViewKey);
                logger.debug("No direct mapping for key:" + viewDef.getMappingKey());
            }

            // Has this object type been already used?
            if (!viewMap.keySet().contains(tempkey)) {
                // no, new object type
                // this places the view in the view table
                viewMap.put(
                        tempkey,
                        createView(tempViewRequest.intValue(), viewDef, aView, metaViewIcon)
                );

                // add the object type
                tempKeyList.add(tempkey);
            } // end if

            // The unfolded key is looked up here, so a 90 definition keeps its own mapping for the
            // sub-view step.
            Integer viewRequest = getMappedViewRequest(viewDef.getMappingKey(), aQualifier);

            Object viewValue = viewMap.get(tempkey);

            // This also runs for the definition that just created the Viewer, so the first
            // definition becomes a sub-view of its own Viewer too.
            if (viewValue instanceof Viewer && ((Viewer)viewValue).getModel() != null) {
                Integer viewerRequest;
                Viewer viewerRef = ((Viewer)viewValue);

                // this call allows us to get the actual viewer request for the
                // extension viewer class
                viewerRequest = getMappedViewRequest(viewRequest, aQualifier);

                View view = createView(viewerRequest!=null?viewerRequest.intValue():FOCUS_VIEW_ID, viewDef, aView, metaViewIcon);

                // The item name replaces the dictionary title that createView set, so sub-view
                // tabs are told apart.
                view.setTitle(viewDef.getItemName());

                viewerRef.getModel().addView(view);
            } else if (viewValue instanceof View) {
                // A plain View is built only from the first definition with its key. Later
                // definitions with the same key add nothing.
                continue;
            } else {
                logger.error("We didn't create a View as we should: " + viewDef.getMappingKey());
            }
        } // end for

        ArrayList<View> createdViews = new ArrayList<View>(tempKeyList.size());

        // Results come back in the order their keys were first seen.
        for (int i = 0; i < tempKeyList.size(); i++) {
            Object returnObj = viewMap.get(tempKeyList.get(i));
            createdViews.add((View)returnObj);
        }

        return createdViews;
    }


    /**
     * Folds numeric keys whose integer part is 29 or 90 to "29.0". For example, "90" and "29.4"
     * give "29.0", while "30" stays "30". Non-numeric keys are returned unchanged, and so is null,
     * because the parse failure is caught.
     */
    private static String getMappingMatrix(String type) {
        String obj_type = type;

        try {
            int type_int = (int)(Double.parseDouble(type));
            switch (type_int) {
                case 29:
                    obj_type = "29.0";
                    break;
                case 90:
                    obj_type = "29.0";
                    break;
            }
        } catch (Exception ee) {
            // not a double --- so it is a object type (string)
        }// end try
        return obj_type;
    }
} // end ViewFactory.java
