/*
 * Binds a SourcedStockDataModel to six combo boxes: one lists the data sets of the model's data
 * source, and five list column names for time, high, low, open and close. setTarget stores the
 * model and refills every box from it. When the user picks an entry, a shared item listener writes
 * the chosen name back to the model, and a new data set choice rebuilds the column boxes. Both
 * fill methods raise the inherited updatingForm flag while they change box contents, so the
 * listener does not copy those changes back into the model.
 */
package lt.selmera.chart.beans.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import lt.selmera.chart.beans.data.SourcedStockDataModel;
import lt.selmera.data.DataSet;
import lt.selmera.data.DataSource;

public class SourcedStockDataModelEditor extends Editor {
	/**
	 * Model being edited; it is null until setTarget is called, and both the item listener and the
	 * fill methods dereference it, so setTarget must come first.
	 */
	private SourcedStockDataModel dataModel;
	
	private JComboBox closeColumnBox;
	private JComboBox dataSetBox;
	private JComboBox highColumnBox;
	private JComboBox lowColumnBox;
	private JComboBox openColumnBox;
	private JComboBox timeColumnBox;
	private JLabel closeColumnLabel;
	private JLabel dataSetLabel;
	private JLabel highColumnLabel;
	private JLabel lowColumnLabel;
	private JLabel openColumnLabel;
	private JLabel timeColumnLabel;
	
	
	public SourcedStockDataModelEditor() {
		initComponents();
		
		// One listener serves all six boxes and branches on the event source; every box holds only
		// name strings, which is why the selected item is cast to String.
		ItemListener itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Skips events caused by populateDataSets or populateColumns clearing and
				// refilling the boxes, which would otherwise write null or stale names into the
				// model.
				if (updatingForm) return;
				// Changing a selection fires DESELECTED for the old item and SELECTED for the new
				// one; reacting only to SELECTED writes each choice once.
				if (e.getStateChange() == ItemEvent.DESELECTED) return;
				
				JComboBox box = (JComboBox) e.getSource();
				String value = (String) box.getSelectedItem();
				
				// Columns depend on the data set, so after the name changes the column boxes are
				// rebuilt from whatever data set the model now returns.
				if (box == dataSetBox) {
					dataModel.setDataSetName(value);
					populateColumns();
				}
				
				if (box == timeColumnBox) {
					dataModel.setTimeColumnName(value);
				}
				
				// The high box maps to the model's max column and the low box to its min column.
				if (box == highColumnBox) {
					dataModel.setMaxColumnName(value);
				}
				
				if (box == lowColumnBox) {
					dataModel.setMinColumnName(value);
				}
				
				if (box == openColumnBox) {
					dataModel.setOpenColumnName(value);
				}
				
				if (box == closeColumnBox) {
					dataModel.setCloseColumnName(value);
				}
			}
		};
		
		dataSetBox.addItemListener(itemListener);
		timeColumnBox.addItemListener(itemListener);
		highColumnBox.addItemListener(itemListener);
		lowColumnBox.addItemListener(itemListener);
		openColumnBox.addItemListener(itemListener);
		closeColumnBox.addItemListener(itemListener);
	}
	
	
	/**
	 * Replaces the edited model and reloads all boxes; nothing is written back during the reload
	 * because the fill methods hold updatingForm.
	 */
	public void setTarget(SourcedStockDataModel dataModel) {
		this.dataModel = dataModel;
		
		updateFields();
	}
	
	/**
	 * Data sets are filled before columns; the column lists come from the model's current data
	 * set, not from the data set box.
	 */
	public void updateFields() {
		populateDataSets();
		populateColumns();
	}
	
	private void populateDataSets() {
		updatingForm = true;
		
		DefaultComboBoxModel model = (DefaultComboBoxModel) dataSetBox.getModel();
		model.removeAllElements();
		
		// With no data source the box is left empty after clearing.
		DataSource dataSource = dataModel.getDataSource();
		
		if (dataSource != null) {
			DataSet active = null;
			
			Iterator iter = dataSource.getDataSets();
			
			for (DataSet dataSet = null; iter.hasNext(); ) {
				dataSet = (DataSet) iter.next();
				model.addElement(dataSet.getName());
				
				// Matching uses equals against the model's data set; if nothing matches, active
				// stays null and the box ends with no selection, e.g. a model whose data set is
				// not among the source's sets shows a blank box.
				if (dataSet.equals(dataModel.getDataSet())) {
					active = dataSet;
				}
			}
			
			model.setSelectedItem((active == null) ? null : active.getName());
		}
		
		updatingForm = false;
	}
	
	
	/**
	 * Offers columns fitting the model's time class for the time box and numeric columns for the price boxes.
	 */
	private void populateColumns() {
		// All five column boxes are cleared and refilled under updatingForm, so the listener
		// ignores these changes.
		updatingForm = true;
				
		DefaultComboBoxModel timeModel = (DefaultComboBoxModel) timeColumnBox.getModel();
		DefaultComboBoxModel highModel = (DefaultComboBoxModel) highColumnBox.getModel();
		DefaultComboBoxModel lowModel = (DefaultComboBoxModel) lowColumnBox.getModel();
		DefaultComboBoxModel openModel = (DefaultComboBoxModel) openColumnBox.getModel();
		DefaultComboBoxModel closeModel = (DefaultComboBoxModel) closeColumnBox.getModel();
		
		timeModel.removeAllElements();
		highModel.removeAllElements();
		lowModel.removeAllElements();
		openModel.removeAllElements();
		closeModel.removeAllElements();
		
		// If the model has no data set, all five boxes stay empty.
		DataSet ds = dataModel.getDataSet();
		
		if (ds != null) {
			String activeTime = null;
			String activeHigh = null;
			String activeLow = null;
			String activeOpen = null;
			String activeClose = null;
			
			for (int i = 0; i < ds.getColumnCount(); i++) {
				Class type = ds.getColumnClass(i);
				String name = ds.getColumnName(i);
				
				// Example: with a time class of java.util.Date and columns Date (Date), Open
				// (Double), Volume (Integer) and Note (String), the time box gets Date, the four
				// price boxes get Open and Volume, and Note appears nowhere; a column is in both
				// lists only if its class is a Number and also assignable to the time class.
				if (dataModel.getTimeColumnClass().isAssignableFrom(type)) {
					timeModel.addElement(name);
					if (name.equals(dataModel.getTimeColumnName())) {
						activeTime = name;
					}
					
				}
				
				// Every numeric column is offered to all four price boxes, so the same column can
				// be chosen for several of them.
				if (Number.class.isAssignableFrom(type)) {
					highModel.addElement(name);
					lowModel.addElement(name);
					openModel.addElement(name);
					closeModel.addElement(name);
					
					if (name.equals(dataModel.getMaxColumnName())) {
						activeHigh = name;
					}
					
					if (name.equals(dataModel.getMinColumnName())) {
						activeLow = name;
					}
					
					if (name.equals(dataModel.getOpenColumnName())) {
						activeOpen = name;
					}
					
					if (name.equals(dataModel.getCloseColumnName())) {
						activeClose = name;
					}
					
				}
			}
			
			// Each box preselects the column whose name equals the model's stored name; a stored
			// name that is null or not among the offered columns leaves that box without a
			// selection, while the model keeps the name.
			timeModel.setSelectedItem(activeTime);
			highModel.setSelectedItem(activeHigh);
			lowModel.setSelectedItem(activeLow);
			openModel.setSelectedItem(activeOpen);
			closeModel.setSelectedItem(activeClose);
		}
		
		updatingForm = false;
	}
	
	private void initComponents() {
		dataSetLabel = new JLabel();
		dataSetBox = new JComboBox();
		timeColumnLabel = new JLabel();
		timeColumnBox = new JComboBox();
		highColumnLabel = new JLabel();
		highColumnBox = new JComboBox();
		lowColumnLabel = new JLabel();
		lowColumnBox = new JComboBox();
		openColumnLabel = new JLabel();
		openColumnBox = new JComboBox();
		closeColumnLabel = new JLabel();
		closeColumnBox = new JComboBox();
		
		// Two-column grid: labels sit in column 0, anchored west with a 12-pixel gap before their
		// box; boxes sit in column 1, stretched horizontally; each row after the first is offset
		// 12 pixels down.
		setLayout(new GridBagLayout());
    
    dataSetLabel.setText("Data Set:");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 12);
    add(dataSetLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // GridBagLayout gives a column the largest weightx of its cells, so this one weight lets every
    // box in column 1 take extra width.
    gridBagConstraints.weightx = 0.5;
    add(dataSetBox, gridBagConstraints);

    timeColumnLabel.setText("Time Column:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(12, 0, 0, 12);
    add(timeColumnLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(12, 0, 0, 0);
    add(timeColumnBox, gridBagConstraints);

    highColumnLabel.setText("High Column:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(12, 0, 0, 12);
    add(highColumnLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(12, 0, 0, 0);
    add(highColumnBox, gridBagConstraints);

    lowColumnLabel.setText("Low Column:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(12, 0, 0, 12);
    add(lowColumnLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(12, 0, 0, 0);
    add(lowColumnBox, gridBagConstraints);

    openColumnLabel.setText("Open Column:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(12, 0, 0, 12);
    add(openColumnLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(12, 0, 0, 0);
    add(openColumnBox, gridBagConstraints);

    closeColumnLabel.setText("Close Column:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(12, 0, 0, 12);
    add(closeColumnLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(12, 0, 0, 0);
    add(closeColumnBox, gridBagConstraints);
  }
}
