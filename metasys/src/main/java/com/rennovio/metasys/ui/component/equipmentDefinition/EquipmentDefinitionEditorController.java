package com.rennovio.metasys.ui.component.equipmentDefinition;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.Items;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.ReadPropertyUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;
import com.rennovio.metasys.command.remote.WritePropertyMultipleException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class EquipmentDefinitionEditorController extends
        MoveableRowTableController implements IEquipmentDefinitionEditorController
{
    private static final Logger logger = Logger.getLogger(EquipmentDefinitionEditorController.class);

    private EquipmentDefinitionEditorTableModel tableModel;
    private String itemReference;
    
    public EquipmentDefinitionEditorController()
    {
        // Without an item reference, saving and reading point properties target an empty
        // reference.
        this(new EquipmentDefinitionEditorTableModel(), "");
    }
    
    public EquipmentDefinitionEditorController(EquipmentDefinitionEditorTableModel tableModel, String objRef)
    {
        super(tableModel);
        this.tableModel = tableModel;
        this.itemReference = objRef;
    }
    
    @Override
    public EquipmentDefinitionEditorTableModel getModel() {
        return tableModel;
    }
   
    @Override
    public void setEditMode(boolean editable) 
    {
        tableModel.setEditing(editable);
    }

    @Override
    public void addPoint()
    {
        tableModel.addDefaultPoint();
    }

    @Override
    public void removePoints(int[] pointIndicies)
    {
        tableModel.removePoints(pointIndicies);
    }

    /**
     * The save method writes the Equipment Definition data to the selected view object.
     *
     * @return boolean that states if the save was successful or not
     */
    @Override
    public boolean save(Vector<PointDefinition> displayPoints)
    {	    
        // ids and datas are paired by index: 4560 gets the table entries, 4561 gets the ordered
        // display data.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<Data> datas = new ArrayList<Data>();
        ids.add(4560);
        ids.add(4561);
        datas.add(tableModel.getAllEntries());
        datas.add(GetDisplayDataFromDisplayModel(displayPoints));
        View view = DomainObjectUtilities.createView(ids.toArray(new Integer[ids.size()]), datas.toArray(new Data[datas.size()]));
        try
        {
            //write to the controller
            ItemMonitoringAndCommandingWS.writePropertyMultiple(view, itemReference, 807, 1.0f);
            // The return value means no dialog needs to block closing. A write error with status
            // code 0 also returns true, because displayWriteErrorsMessage shows nothing in that
            // case.
            return true;
        }
        catch (RemoteException rex) 
        {
            logger.error("Failed to save equipment definition: " + rex.getMessage());
            if(rex instanceof WritePropertyMultipleException)
            {
                return displayWriteErrorsMessage((WritePropertyMultipleException)rex);
            }
            return false;
        } 
        catch (MVEValidationCanceledException mve) 
        {
            logger.error("Failed to save equipment definition: " + mve.getMessage());
            return false;
        }
    }

    private com.rennovio.domain.core.Enum[] getDisplayDataEnumList(Vector<PointDefinition> displayPoints) 
    {
        Vector<com.rennovio.domain.core.Enum> listEnums = new Vector<com.rennovio.domain.core.Enum>();
        // Add the current attribute value of each point, not the pd.getIndex()
        for (PointDefinition pd : displayPoints) 
        {
        	// A point whose attribute lookup throws is left out, so the list can be shorter than
        	// displayPoints. The order still follows displayPoints.
        	com.rennovio.domain.core.Enum e = new com.rennovio.domain.core.Enum();            
            try 
            {
            	// This is where we get the current index of the point definition data power or like fan speed for example
            	e.setContent(Integer.toString(tableModel.getCurrentAttributeByPointUniqueId(pd.getUniqueId())));
                listEnums.add(e);
            } 
            catch (Exception caught)
            {
                logger.error(caught);
            }
        }
        
        return listEnums.toArray(new com.rennovio.domain.core.Enum[listEnums.size()]);
    }
    
    /**
     * Takes the values from the equipment definition editor before they are saved to the controller and puts them
     * into a list of enums for saving. The enum order defines which attribute for the device as well as it's
     * sort order relative to the entire list save.
     *
     * @param displayPoints an ordered list of dislay point definitions
     * @return display data holding the list of enums with index values
     */
    public Data GetDisplayDataFromDisplayModel(Vector<PointDefinition> displayPoints) 
    {
        Data data = tableModel.getEmptyDisplayData();
        ValueList valueList = new ValueList();
        valueList.setEnum(getDisplayDataEnumList(displayPoints));
        data.setListof(valueList);
        return data;
    }

    private boolean displayWriteErrorsMessage(WritePropertyMultipleException exception)
    {
        logger.debug("WriteError Message -- In ");
		boolean doReturn = true;
        
        StringBuilder output = new StringBuilder("");
        boolean isValidException = false;
        // The dialog is shown, and false returned, only for a non-null exception with a non-zero
        // status code.
        if(exception != null && exception.getStatusCode() != 0) //if we actually had an error code, we can append some user understandable output
        {
            isValidException = true;
            StringBuilder intermediateBuilder = new StringBuilder(LangStringResources.getString("writeProp.statusCode"));
            intermediateBuilder.append(" ");
			intermediateBuilder.append(DictionaryUtil.getErrorName(exception.getStatusCode()));
			intermediateBuilder.append(" " + "(" + exception.getStatusCode() + ")");
            intermediateBuilder.append("\n");
            intermediateBuilder.append(LangStringResources.getString("writeProp.failedObject"));
            intermediateBuilder.append(" ");
			intermediateBuilder.append(exception.getFailedObject());
            intermediateBuilder.append("\n");
            intermediateBuilder.append(LangStringResources.getString("writeProp.failedProperty"));
            intermediateBuilder.append(" ");
			intermediateBuilder.append(DictionaryUtil.getPropertyName(exception.getFailedProperty()));
            intermediateBuilder.append("\n");
            intermediateBuilder.append(LangStringResources.getString("writeProp.failedIndex"));
            intermediateBuilder.append(" ");
		 	intermediateBuilder.append(exception.getFailedIndex());
            intermediateBuilder.append("\n");
            intermediateBuilder.append(LangStringResources.getString("writeProp.note"));
            intermediateBuilder.append(" ");
		 	intermediateBuilder.append(exception.getNote());
            intermediateBuilder.append("\n");
            intermediateBuilder.append("\n");
            output.append(intermediateBuilder);
            doReturn = false;
        }

        if (isValidException)
        {
            JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            JTextArea textArea = new JTextArea(output.toString());
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(scrollPane, BorderLayout.CENTER);
            scrollPane.getViewport().add(textArea);
            panel.setPreferredSize(new Dimension(500,200));
			JOptionPane.showMessageDialog(MetasysProperties.metasysFrameRootPane, panel, LangStringResources.getString("dllr.loadsummary.save.failed"), JOptionPane.WARNING_MESSAGE);
        }
        logger.debug("Out returning " + doReturn);
        return doReturn;
	}

    @Override
    public void addPoints(LinkedHashMap<String, String> fqrToName)
    {
        tableModel.addPoints(getPointDefinitionsFromMetasysObjects(fqrToName));
    }
    
    /**
     * Gets the point definitions from the collection of Metasys object reference (FQR). The Metasys objects will be searched and the properties that are needed for point definitions will be found using a Read Properties (Multiple).
     * @param fqrToNameMap
     */
    private Vector<PointDefinition> getPointDefinitionsFromMetasysObjects(Map<String, String> fqrToNameMap)
    {
        // Only the conversion below is guarded. An exception from the read itself is not caught
        // here.
        Items pointProperties = ReadPropertyUtil.createWithIdenticalAttributeLists(itemReference, fqrToNameMap.keySet(), getAttributesForPointDefinitions(), new ItemMonitoringAndCommandingWSImpl()).execute();
        
        try
        {
            // Once the points properties have been read then the POCO point objects can be created
            return getPointDefinitionsFromItems(pointProperties, fqrToNameMap);
        }
        catch (Exception e) 
        {
            // Any other failure while building the points ends up here, so the whole batch is
            // dropped, not just that point.
            logger.error("Could not read properties for Metasys objects required to create points", e);
            return new Vector<PointDefinition>();
        }
    }
    
    private Vector<PointDefinition> getPointDefinitionsFromItems(Items pointProperties, Map<String, String> fqrToNameMap)
    {
        if(pointProperties == null || pointProperties.getItems() == null)
        {
            return new Vector<PointDefinition>();
        }
        
        Vector<PointDefinition> newPointDefinitions = new Vector<PointDefinition>();
        for (Item item : pointProperties.getItems())
        {
            com.rennovio.domain.getview.Object pointObject = item.getObject();
            
            if(pointObject != null)
            {
                Collection<Property> pointProps = pointObject.getProperty();
                String longName = "";
                // The map is keyed by object reference, so this variable holds the label from the
                // drop, not a reference.
                String fqr = fqrToNameMap.get(pointObject.getRef());
                fqr = fqr == null ? "" : fqr;
                String description = "";
                int engineeringUnit = Integer.parseInt("0"); //0 is default Units.none
                int engineeringDeviceIndex = 1;
                // The read properties goes to the metasys point, not the controller. Need to get the units and set up for whatever the hardware index was set up at for loadsummary stuff.
                for(Property prop : pointProps) {
                    // Errored properties keep the defaults: empty name and description, unit 0,
                    // device index 1.
                    if(prop.getError() != null)
                        continue; //skip bits we didn't ask for due to permission issues / error state
                    if(prop.getId() == 28) //name
                        longName = prop.getValueAsString();
                    else if(prop.getId() == 32589) //short name
                        description = prop.getValueAsString();
                    else if(prop.getId() == 808) //mschsh is not readable from controller, so read units for slider
                        engineeringUnit = parseIntOrDefault(prop.getValueAsString(), engineeringUnit);
                    else if(prop.getId() == 807) {
                        // This reads the enum content rather than the string value, as the save
                        // path writes this attribute as an enum.
                        engineeringDeviceIndex = parseIntOrDefault(prop.getData().getEnum().getContent(), engineeringDeviceIndex);
                    }
                }
                
                ObjRef ref = new ObjRef();
                ref.setItemName(fqr);
                ref.setObjRef(pointObject.getRef());
                // The short name is the text after the last '.', or the whole label if there is
                // none. For example, "AHU1.SAT" gives "SAT" and a tag of "*SAT*". A blank point
                // name falls back to that same short name.
                PointDefinition pd = new PointDefinition(longName.trim().isEmpty() ?
                    fqr.substring(fqr.lastIndexOf(".")+1,fqr.length()) : longName,
                    fqr.substring(fqr.lastIndexOf(".") + 1, fqr.length()), 0, 85, description, engineeringUnit,
                    engineeringDeviceIndex, "*" +
                        fqr.substring(fqr.lastIndexOf(".") + 1, fqr.length()) +
                        "*", ref);
                
                newPointDefinitions.add(pd);
            }
        }

        return newPointDefinitions;
    }
    
    private static int parseIntOrDefault(String value, int defaultValue)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException nfe)
        {
            logger.error("Could not parse point property value: " + value, nfe);
            return defaultValue;
        }
    }
    
    /**
     * Returns a collection containing all the attribute ids required to build point definitions
     */
    private static Collection<Integer> getAttributesForPointDefinitions()
    {
        Vector<Integer> attributes = new Vector<Integer>();
        
        attributes.add(28); //Point Name
        attributes.add(32589); //Short Name
        attributes.add(808); //EngineeringUnit (MSCHSH)
        attributes.add(807); //EngineeringDeviceIndex (MSCHTEX)
        
        return attributes;
    }
    
    @Override
    public Vector<PointDefinition> getDisplayDataPoints()
    {
        return tableModel.getDisplayDataPointDefinitions();
    }
    
    @Override
    public List<ObjRef> getFqrsOfPoints()
    {
        return tableModel.getFqrs();
    }
    
    @Override
    public boolean hasAtLeastOneFqr()
    {
    	// True as soon as any row has a non-empty object reference. An empty table gives false.
    	for(ObjRef objRef: tableModel.getFqrs())
			      if(!objRef.getObjRef().isEmpty())
				        return true;
			        
		return false;
    }
    
    @Override
    public void clearFqrs()
    {
    	tableModel.clearFqrs();
    }
    
}
