/*
 * Keeps a one-column Swing table of point definitions in step with the display-data points of an
 * EquipmentDefinitionEditorTableModel, and lets the user reorder its rows by sorting. The
 * constructor loads the editor model's initial display data and subscribes to its change events.
 * Each event runs updateRows, which matches rows to the model's current points by unique id rather
 * than by position. Because matching keeps the table's own row order, a sort done here survives
 * later model updates, and sorting here leaves the editor model's order untouched.
 */
package com.rennovio.metasys.ui.component.equipmentDefinition;

import com.rennovio.framework.i18n.LangStringResources;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

public class DisplayDataTableModel extends DefaultTableModel{
    private EquipmentDefinitionEditorTableModel model;
    private static final Logger logger = Logger.getLogger(DisplayDataTableModel.class);

    //create a comparator
    private static Comparator<PointDefinition> comparator = new Comparator<PointDefinition>() {
        // Orders definitions by their toString text using the default-locale Collator, so the
        // order follows locale collation rules rather than raw character codes.
        public int compare(PointDefinition o1, PointDefinition o2) {
            return Collator.getInstance().compare(o1.toString(), o2.toString());
        }
    };
	
	/**
	 * Rejects a null model. If loading the initial rows throws, the error is only logged and the
	 * table starts with its header column but no rows.
	 */
	public  DisplayDataTableModel(EquipmentDefinitionEditorTableModel model)
	{
        if (model == null)
        {
            throw new IllegalArgumentException("model");
        }
		this.model = model;
		
        this.model.addTableModelListener(new CustomTableModelListener());
        
        String header = LangStringResources.getString("equipmentDefinitionEditor.displayTable.columnHeader");
        this.addColumn(header);
        
        try
        {
        	addPointDefinitionRows(model.GetInitialDisplayData());
        }
        catch (Exception e) {
        	logger.error(e);
        }
        
	}


    private class CustomTableModelListener implements TableModelListener
    {
        /**
         * Any change event from the editor model, whatever rows or type it names, triggers a full
         * reconcile.
         */
        public void tableChanged(TableModelEvent e)
        {
            updateRows();
        }
    }
    
	private void addPointDefinitionRows(List<PointDefinition> pointDefList)
	{
		for (PointDefinition pointDef : pointDefList)
		{
			Vector<PointDefinition> newRow = new Vector<PointDefinition>();
			newRow.add(pointDef);
			addRow(newRow);
		}
	}
	
	/**
	 * Example: table rows with ids [3,1,2] and model points [2,4,3] become [3,2,4]. Rows 3 and 2
	 * are refreshed in place, row 1 is removed, and 4 is appended at the end.
	 */
	public void updateRows()
	{
		Vector<PointDefinition> pointDefs = model.getDisplayDataPointDefinitions();
		
        // update rows still in the model, remove rows that are no longer in the model
		for (int i = 0; i < getRowCount(); i++)
		{
            PointDefinition pointDefOfRow = (PointDefinition)getValueAt(i, 0);
            if (containsUniqueId(pointDefs, pointDefOfRow))
            {
                UpdatePointDefinition(pointDefs, i);
            }
            else
            {
                removeRow(i);
                // Steps back because removeRow shifts the later rows up; without this, the row
                // after each removed one would be skipped.
                i--;
            }
		}
		
        // The snapshot is taken after removals, so only ids that no remaining row holds are
        // appended, in the model's order.
        Vector<PointDefinition> pointDefInTable = getPointDefinitions();

		// add any rows that were recently added to the model
		for (PointDefinition pointDef : pointDefs)
		{
            if (!containsUniqueId(pointDefInTable, pointDef))
            {
    			Vector<PointDefinition> newRow = new Vector<PointDefinition>();
    			newRow.add(pointDef);
    			addRow(newRow);		
            }
		}
	}

    private void UpdatePointDefinition(Vector<PointDefinition> pointDefs,
        int i)
    {
        PointDefinition currentPoint = (PointDefinition)getValueAt(i, 0);
        for (PointDefinition point : pointDefs)
        {
            try
            {
                // Every matching id overwrites the cell; a candidate whose id lookup throws is
                // logged and skipped.
                if (point.getUniqueId() == currentPoint.getUniqueId())
                {
                    setValueAt(point, i, 0);
                }
            }
            catch (Exception e) {
                logger.error(e);
            }
        }		
    }


	public Vector<PointDefinition> getPointDefinitions()
	{
		Vector<PointDefinition> pointDefinitions = new Vector<PointDefinition>();
		for(int i = 0; i < getRowCount(); i++)
		{
			pointDefinitions.add((PointDefinition)getValueAt(i, 0));
		}
		
		return pointDefinitions;
	}
    
    /**
     * Linear scan in which an element whose id lookup throws counts as no match; an empty vector
     * gives false.
     */
    private boolean containsUniqueId(Vector<PointDefinition> pointDefinitions, 
        PointDefinition pointDef) 
    {
        for (PointDefinition pd : pointDefinitions)
        {
            try
            {
                if (pd.getUniqueId() == pointDef.getUniqueId())
                {
                    return true;
                }
            }
            catch (Exception e) {
                logger.error(e);
            }
        }
        return false;
    }


    @Override
    public boolean isCellEditable(int row, int col)
    {
        return true;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // return the class of the object in the table because
        // the table renderer will try to format the point definition
        // as a string
        return PointDefinition.class;
    }

	public void sortAscending()
	{
		sort(comparator);
	}
	
	public void sortDescending()
	{
		sort(Collections.reverseOrder(comparator));
	}
	
	private void sort(Comparator<PointDefinition> comparator)
	{
		List<PointDefinition> pointDefinitionList = getPointDefinitions();
		
		Collections.sort(pointDefinitionList, comparator);
		
		for (int i = 0; i < pointDefinitionList.size(); i++)
		{
			setValueAt(pointDefinitionList.get(i), i, 0);
		}
		
		// setValueAt has already fired per-cell events; this call reports the whole row range,
		// which is 0 to -1 when the table is empty.
		fireTableRowsUpdated(0, this.getRowCount() - 1);
	}
}
