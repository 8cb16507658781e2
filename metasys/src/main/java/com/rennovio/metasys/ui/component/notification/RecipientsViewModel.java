package com.rennovio.metasys.ui.component.notification;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.cpm.CPMListener;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.CPMException;
import com.rennovio.framework.ui.component.PropertySubject;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractViewTableModel;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * Table model for the recipients list of a notification object view.
 * Each row holds one recipient Struct in a single column.
 */
public class RecipientsViewModel extends AbstractViewTableModel implements CPMListener {

	private static final Logger logger = Logger.getLogger(RecipientsViewModel.class);
	private PropertySubject propMgr = (PropertySubject) BaseComponentFactorySingleton.instance().createClientPropertyManager(); // used to register to listen to changes in property values.
	
	/**
	 * Both indexes are set in setupColumns: the first column gets 0, and LASTCOLUMN is one below
	 * the next free index, so it is also 0.
	 */
	private int COLUMN_RECIPIENTS; // index of the recipients column
	private int LASTCOLUMN; // index of the last column in the table
	
	private static String recipientsColumnId; // id of columns
	/**
	 * This is static and overwritten by every constructor. getErrorRowCount finds error rows by
	 * comparing cell text against it.
	 */
	private static String ERROR_STRING; // error string to us when there is a problem
	private boolean isOnline = MetasysProperties.serviceModeIsOnline() || MetasysProperties.serviceModeIsUILite();
	private TableColumn [] theColumns = null; // columns for the table
	
	private boolean isRegistered = false; // set if this is registered with the CPM.
	private boolean editMode;
	
	private String notificationObjReference = null;
	private int errorCount = 0;
	private Vector  validityListeners = new Vector(2); // {ChangeListener}
	
	/**
	 * A value of -1 means no attribute count has been read yet. Listener registration and re-reads
	 * in propertyChange only happen once a count is known.
	 */
	private int attrCount = -1;
	private static final int ATTR_PROP_ID = 2530;
	private static final Integer KEY_GROUP = new Integer(0);
	/**
	 * This holds the count value that last triggered a re-read. It is null until the first change
	 * arrives.
	 */
	private Integer cpmAttrCount = null;
	
	private static final int VIEW_ID = 54;
	
	public RecipientsViewModel(boolean editMode){
		super();
		
		// get the IDS
		recipientsColumnId = LangStringResources.getString("notificationView.recipients");
		ERROR_STRING = LangStringResources.getString("groupview.errorvalue");
		this.editMode = editMode;
		
		// create the columns
		setupColumns();
	}

	public javax.swing.table.TableColumn[] getColumns(){
		return theColumns;
	}
	
	/**
	 * create the column model
	 * 
	 */
	private void setupColumns(){
		// Worked example: columnIndex 0 gives COLUMN_RECIPIENTS = 0, then columnIndex is 1 and
		// LASTCOLUMN = 0. The result is a one-element column array and setColumnCount(1). A new
		// column needs its own columnIndex++ before the LASTCOLUMN line.
		int columnIndex  = 0;
		COLUMN_RECIPIENTS = columnIndex++;
		LASTCOLUMN = columnIndex-1;
		
		theColumns = new TableColumn[LASTCOLUMN+1];
		TableColumn column = new TableColumn(COLUMN_RECIPIENTS);
		column.setHeaderValue(recipientsColumnId);
		theColumns[COLUMN_RECIPIENTS] = column;
		setColumnCount(LASTCOLUMN+1);
	}
	
	/**
	 * The recipients list (property 102) is loaded in both modes. Outside edit mode the attribute
	 * count is also read, and the CPM listener is registered. propertyChange calls this again
	 * after each re-read, so the registration call runs again too.
	 */
	public void setViewData(View theView){
		// process all the property values in the view
		// (this will be called when some properties have been updated by a poll)
		Property property = DomainObjectUtilities.getPropertyFromView(theView,null,null,102);
		handleSetViewProperty(property);
		
		if(!this.editMode)
		{
			property = DomainObjectUtilities.getPropertyFromView(theView,KEY_GROUP,null,ATTR_PROP_ID);
			if(property != null)
			{
				// The count arrives as an unsigned byte, so it falls in 0 to 255 and can never
				// collide with the -1 marker.
				this.attrCount = property.getData().getUnsignedByte().getValue().intValue();
			}
			
			if(this.attrCount!=-1)
			{
				try {
					this.propMgr.addPropertyChangeListener(getReference(), ATTR_PROP_ID, this);
				} catch (CPMException e) {
					logger.error("DefaultGOVModel failed to register ATTR Count with the CPM.", e);
				}
			}
		}
	}

	/**
	 * The early returns for a missing property, data or value list leave the current rows
	 * untouched. A missing or empty recipient array clears the table.
	 */
	public void handleSetViewProperty(Property property){
		// only the recipients list property is handled here
		if (property == null || property.getId() == null || property.getId().intValue() != 102){
			return;
		}

		// how many items in the list?
		Data data = property.getData();
		if (data == null){
			return;
		}
		ValueList valueList = data.getListof();
		if (valueList == null){
			return;
		}
		Struct [] twoParamRecipientArray = valueList.getStruct();
		if (twoParamRecipientArray == null){
			clearAllRows();
			return;
		}
		int paramlistsize= twoParamRecipientArray.length;
		if (paramlistsize == 0){
			clearAllRows();
			return;
		}

		// Rows are cleared through the removeRow override, so validity listeners can fire here if
		// error rows disappear.
		clearAllRows();
		
		// update the table rows ...
		for (int j=0; j<paramlistsize; j++){
			Struct recipStruct = twoParamRecipientArray[j];
			if (recipStruct == null){
				logger.error("Null Struct element at index "+Integer.toString(j));
				displayErrorRow();
			} else {
				insertObjectRow(recipStruct);
			}
		} 
	}

	/**
	 * Get the count row that display an error value 
	 * 
	 * @return number of rows
	 */
	public int getErrorRowCount()
	{
		// This local hides the errorCount field.
		int errorCount = 0;
		Vector rows = getDataVector();
		int maxRows = rows.size();
		
		for (int y=0; y<maxRows; y++)
		{
			Vector row = (Vector) rows.get(y);
			
			Object data = row.get(COLUMN_RECIPIENTS);
			String text = null;
			JLabel val = null;
			
			// A cell holds a Struct, the error String or a JLabel; JLabels are compared by their
			// text.
			if(data instanceof JLabel)
			{
				val = (JLabel) row.get(COLUMN_RECIPIENTS); 
				text = val.getText();
			}
			else
			{
				text = data.toString();
			}
			
			if(text.equals(ERROR_STRING))
			{
				errorCount++;
			}
		}
		return errorCount;
	}

	/****************************************************************************
	 * get the recipient Struct stored in a table row.
	 * @param row row
	 * @return the recipient Struct, or null if the row does not exist or is an error row
	 ****************************************************************************/
	public Struct getObjectRow(int row){
		// Only the upper bound is checked, so a negative row reaches Vector.get. An error row
		// holds a String, so it gives null.
		Vector rows = getDataVector();
		if (rows.size() <= row){
			return null;
		}
		Vector rdata= (Vector) rows.get(row);
		return buildObjectStructForRow(rdata);
	}
	
	/****************************************************************************
	 * Set an existing table row to display the item property values represented by the parameter.
	 * When the view is refreshed, this data may or may not overwrite the display.
	 * 
	 * @param location location
	 * @param recipience the recipience of the object
	 ****************************************************************************/
	public void replaceObjectRow(int location, Struct recipience){
		if (getDataVector().size() <= location){
			return;
		}

		// wrap the struct in a row vector (table data format)
		Vector displayRow = new Vector(LASTCOLUMN);
		displayRow.add(COLUMN_RECIPIENTS, recipience);

		// replace the row in the table
		removeRow(location);
		super.insertRow(location, displayRow);
	}

	/**
	 * Move an existing row up or down in the table
	 * 
	 * @param srcLoc source location
	 * @param destLoc destination location
	 */
	public void moveRow(int srcLoc, int destLoc){
		// destLoc is applied after the removal. For example, rows [A,B,C] with moveRow(0,2) become
		// [B,C] and then [B,C,A]. Both indexes must be below the size before the move.
		Vector rows = getDataVector();
		if (rows.size() <= srcLoc){
			return;
		}
	
		if (rows.size() <= destLoc){
			return;
		}
	
		// replace the row in the table
		Vector srcRow = (Vector) rows.get(srcLoc);
		removeRow(srcLoc);
		super.insertRow(destLoc, srcRow);
	}
	
	public void removeRow(int row)
	{
		 // The error count is taken before and after the removal. Listeners are told only when the
		 // last error row goes away.
		 int countRows = getErrorRowCount();
		 super.removeRow(row);
		 
		 if(countRows > 0 && getErrorRowCount() == 0)
		 {
			 informChangeListeners();
		 }
	}

	/****************************************************************************
	 * Returns the data in the recipients tables of Struct elements suitable for writing to a view.
	 * @return the view property object for all the data in the table
	 ****************************************************************************/
	public Property getViewProperty()
	{
		// This returns null for an empty table. Rows that are null or yield no Struct leave a null
		// slot, so the array length always equals the row count. A cell that is not a
		// Struct yields null from buildObjectStructForRow.
		Vector rows = getDataVector();
		
		if (rows == null || rows.size() == 0)
		{
			// if there is nothing here, then we are done. Return a null property
			return null;
		}
		
		Struct [] twoParamRecipientArray;
		int paramlistsize;

		// create structure array
		paramlistsize = rows.size();
		twoParamRecipientArray = new Struct[paramlistsize];
				
		// process each row in the model
		for (int j=0; j<paramlistsize; j++)
		{
			Vector rdata= (Vector) rows.get(j);
			if (rdata == null)
			{ 
				logger.error("null row during write in recipients viewer");
			}
			else
			{
				Struct recipient = buildObjectStructForRow(rdata);
				if (recipient == null)
				{
					logger.error("unable to build row structure");
				}
				else
				{
					// got an struct, store in array
					twoParamRecipientArray[j] = recipient;
				}
			}
		}
		
		ValueList valueList = new ValueList();
		valueList.setStruct(twoParamRecipientArray);
		Data data = new Data();
		data.setListof(valueList);
		Property propertyReturn = new Property();
		propertyReturn.setId(new Integer(102));
		propertyReturn.setData(data);
		propertyReturn.setC(new Boolean(true));

		// done
		return propertyReturn;		
	}
	
	private Struct buildObjectStructForRow(Vector rdata){
		Object cell = rdata.get(COLUMN_RECIPIENTS);
		if (!(cell instanceof Struct)){
			return null;
		}
		return (Struct) cell;
	}
	
	public void insertObjectRow(Struct struct){
		Vector displayRow = new Vector(LASTCOLUMN+1);
		
		try {
		
			if(struct == null)
			{
				// A null struct becomes an error row instead of a row holding null.
				displayErrorRow();
				return;
			}
			
			displayRow.add(COLUMN_RECIPIENTS, struct);
			addRow(displayRow);
		} catch (Exception e){
			logger.error("Problem adding row data", e);
		}
	}
	
	private void clearAllRows( ){
		// The count is captured first because each removal shrinks getRowCount.
		int rsize = getRowCount();
		for (int n=0; n<rsize; n++){
			removeRow(0);
		}
	}

	private void displayErrorRow()
	{
		Vector displayRow = new Vector(LASTCOLUMN+1);
		try {
			displayRow.add(COLUMN_RECIPIENTS, ERROR_STRING);
			addRow(displayRow);
			
			// errorCount is never changed in this class, so every added error row notifies
			// listeners.
			if(this.errorCount == 0)
			{
				informChangeListeners();
			}
		} catch (Exception e){
			logger.error("Problem adding error row data", e);
		}
	}

	// override method in abstract class
	public void setRenderers(javax.swing.JTable theTable){
		TableCellRenderer renderer = new RecipientRenderer();
		// This is keyed to Struct.class to match what getColumnClass reports when row 0 holds a
		// recipient.
		theTable.setDefaultRenderer(Struct.class, renderer);
	}

	
	// override method in abstract class
	public Class<?> getColumnClass(int columnIndex) {
		// Row 0 decides the class for the whole column. If row 0 is an error String, String.class
		// is reported and the Struct renderer is not chosen.
		Object data = getValueAt(0, columnIndex);		
		Class<?> c;
		// need to return the class type for the structure
		if (data instanceof Struct){
			c = Struct.class;
		} else if (data != null) {
			c = data.getClass();
		} else {
			c = String.class;
		}
		return c;
	}
	
	// override method in abstract class leave all cells non editable.
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
		
	/**
	 * The object referenced by this.
	 * 
	 * @param theReference The object referenced by this.
	 */
	public void setReference(String theReference){
		notificationObjReference = theReference;
	}

	/**
	 * Returns a reference to the object being viewed.
	 * 
	 * @return the object being viewed.
	 */
	public String getReference(){		
		return notificationObjReference;
	}
	
	public void addValidityChangeListener(ChangeListener listener)
	{
		this.validityListeners.add(listener);
	}
	
	public void removeValidityChangeListener(ChangeListener listener)
	{
		this.validityListeners.remove(listener);
	}
	
	private void informChangeListeners(){
		
		// Null entries and objects that are not ChangeListeners are skipped. Each listener gets
		// its own ChangeEvent.
		int size = this.validityListeners.size();
		for(int i=0; i<size; i++)
		{
			Object obj = this.validityListeners.get(i);
			
			if(obj == null)
			{
				continue;
			}
							
			if(!(obj instanceof ChangeListener))
			{
				logger.error("Invalid change listener");
				continue;
			}
			
			ChangeListener listener = (ChangeListener) obj;
			listener.stateChanged(new ChangeEvent(this));
		}
	}
	
	/**
	 * Update data in a collection of Property objects into the view section.
	 * This method loops through the collection and passes each Property object
	 * to handleSetViewProperty(Property), stopping at the first one that belongs to another object.
	 * 
	 * @param result collection of Property objects
	 */
	private void updateRowData(Collection result){
		// Processing stops at the first property for a different object, and everything after it
		// is skipped.
		Iterator iter = result.iterator();
		Property property;
		
		// process each property return
		while (iter.hasNext()){
			property = (Property) iter.next();
			if (!property.getObjectReference().equals(this.notificationObjReference)){
				return;
			}
			handleSetViewProperty(property);
		}		
	}
	
	/**
	 * Handle fault updated from the CPM beancontainer.  Do nothing with the error.
	 */
	public void handleFault(String errorCode, int pollID, Object arg){
		//do nothing
	}
	
	/**
	 * Respond to property value change events originating from the hosting Property Change Manager.
	 * The data passed through as part of the {@link PropertyChangeEvent} is a collection of property value changes.
	 * When the attribute count changes, the view is read again and the table refreshed.
	 * 
	 * @param evt as an event containing a collection properties to update.
	 */
	public void propertyChange(PropertyChangeEvent evt){
		
		Collection properties = (Collection) evt.getNewValue();
		Iterator propertyIter = properties.iterator();
		while(propertyIter.hasNext())
		{			
			Property property =  (Property)propertyIter.next();
			Integer propertyId = property.getId();
			Data data = property.getData();
			
			if(propertyId.intValue() == ATTR_PROP_ID)
			{
				// A re-read needs three things: a known count, a count that differs from the
				// current one, and a count that differs from the one that triggered the last
				// re-read.
				if(this.attrCount != -1 &&
				   this.attrCount != data.getUnsignedByte().getValue().intValue() &&
				   cpmAttrCount != data.getUnsignedByte().getValue())
				{
					// Do a poll
					cpmAttrCount = data.getUnsignedByte().getValue();
					int prevAttrCount = this.attrCount;
					
					try
					{
						// Only the first view returned is used. The re-read goes through
						// setViewData, which updates attrCount.
						View view = ItemMonitoringAndCommandingWS.getView(getReference(), VIEW_ID, false).getObject().getView().iterator().next();
						setViewData(view);
					}
					catch(CommandExecutionException e)
					{
						logger.error(e);
						// On a failed fetch attrCount is restored, but cpmAttrCount keeps the new
						// value.
						this.attrCount = prevAttrCount;
					}
				}
			}
		}
	}
	
	/**
	 * This always returns true, and afterward isRegistered is false.
	 */
	public boolean prepareForDelete(){
		PropertySubject propMgr = (PropertySubject) MetasysComponentFactory.instance().createClientPropertyManager();
		propMgr.removePropertyChangeListener(this.notificationObjReference, this);
		this.isRegistered = false;
		return true;
	}

	/**
	 * suspend the polling if viewer is not displayed. Required in order 
	 * to avoid waisting resources.
	 */
	public void prepareForHide()
	{
		// This is paired with prepareForShow, which resumes the same listener.
		suspendPolling();
	}

	/**
	 * Suspend polling to the CPM. 
	 */
	private void suspendPolling()
	{
		PropertySubject propMgr = (PropertySubject) MetasysComponentFactory.instance().createClientPropertyManager();
		propMgr.suspendPropertyChangeListener(this.notificationObjReference, this);
	}
	
	/**
	 * Is the table in edit mode.
	 * 
	 * @return true if the viewer is in edit mode.
	 */
	public boolean getEditMode()
	{
		return editMode;
	}
	
	/**
	 * Activate the displayed object in the CPM if necessary.
	 */
	public void prepareForShow()
	{
		resumePolling();
	}

	/**
	 *  Resume polling 
	 */
	private void resumePolling()
	{
		PropertySubject propMgr = (PropertySubject) MetasysComponentFactory.instance().createClientPropertyManager();
		propMgr.resumePropertyChangeListener(this.notificationObjReference, this);
	}
}
