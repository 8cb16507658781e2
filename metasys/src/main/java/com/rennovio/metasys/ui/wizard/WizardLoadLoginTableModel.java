/*
 * Keeps one row per device for a wizard login step and exposes the rows as a four-column table
 * model. Each row holds a checkbox flag, a status string, a username and password, and an HTTPS
 * verification status code. Devices enter through setDevices or addDevices. Login results come
 * back through setDeviceConnection, setStatus, setCredentials and setHttpsStatus, each of which
 * matches rows by NavNode equality and fires a full data-changed event. Callers then read the
 * checked but unconnected nodes for the next login attempt, or group all devices by their
 * credential pair.
 */
package com.rennovio.metasys.ui.wizard;

import com.rennovio.domain.core.Pair;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.certificatemanagement.CertificateManagementUtil;
import com.rennovio.metasys.ui.wizard.deviceConnection.DeviceConnection;
import com.jidesoft.grid.AbstractMultiTableModel;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.HeaderStyleModel;
import com.jidesoft.icons.CheckBoxIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Provides the model data to the table displaying the information required to login to a controller
 */
public class WizardLoadLoginTableModel extends AbstractMultiTableModel
   implements HeaderStyleModel
{
   
   
   /**
    * Status text that setStatus treats as a failed login; it is compared ignoring case, so any
    * other non-empty status unchecks the row.
    */
   private final String LOGIN_ID_NOT_OK_TEXT = LangStringResources.getString("loadWizard.LoginIdNotOK");

   /**
    * Header style for column 0 that shows a checkbox icon; getHeaderStyleAt returns it.
    */
   private final CellStyle checkboxStyle = new CellStyle();
   private final String[] columnNames = new String[5];

   
   /**
    * The column that holds the selected check boxes
    */
   public static final int SELECTED_COLUMN = 0;
   
   /**
    * The column that displays the device
    */
   public static final int DEVICE_COLUMN = 1;
   
   /**
    * The column that displays the status of the login attempt
    */
   public static final int STATUS_COLUMN = 2;
   
   /**
    * THe column where the HTTPS icon is displayed
    */
   public static final int HTTPS_COLUMN = 3;
   
   

    /**
     * Per-device state. A new row starts checked, with empty credentials and an undetermined HTTPS
     * status, and its status stays null until a result arrives.
     */
    final class RowData {
        boolean selected;
        String status;
        String username; 
        String password;
        NavNode deviceNode;
        /**
         * Holds a verification status code; getHttpsStatus turns it into a list through
         * getByOrdinal.
         */
        int httpsStatus;
        

        public RowData(NavNode node) {
            deviceNode = node;
            selected = true;
            username = "";
            password = "";
            httpsStatus = CertificateManagementUtil.MetasysCertVerificationStatus.UNDETERMINED.status;
         }
      }

   /**
    * Row order here is the table's row order. Rows are only appended, cleared by setDevices, or
    * reset in place.
    */
   Vector<RowData> data = new Vector<RowData>();
   public WizardLoadLoginTableModel() {
      super();
      checkboxStyle.setIcon(new CheckBoxIcon());
      // The selection column has an empty header name; its checkbox look comes from the header
      // style instead.
      columnNames[SELECTED_COLUMN] = "";
      columnNames[DEVICE_COLUMN] = LangStringResources.getString("loadWizard.Login.devices");
      columnNames[STATUS_COLUMN] = LangStringResources.getString("loadWizard.Login.HostInformation");
      columnNames[HTTPS_COLUMN] = LangStringResources.getString("loadWizard.Login.HTTPS");
   }


	
	@Override
	public int getColumnType(int columnIndex) {
		return 0;
	}



	@Override
	public int getTableIndex(int index) {
		return 0;
	}



	public int getRowCount() {
      return data.size();
   }


	public int getColumnCount() {
      // Fixed at four, so getColumnName and getColumnClass only answer for indexes 0 to 3.
      return 4;
   }
	
	public Object getValueAt(int row, int col) {
      // Out-of-range rows yield null rather than throwing, and the HTTPS column returns an icon
      // built from the row's decoded status list.
      if (row >= 0 && row < data.size()){
         switch(col){
            case SELECTED_COLUMN: return data.get(row).selected;
            case DEVICE_COLUMN: return data.get(row).deviceNode.toString();
            case STATUS_COLUMN: return data.get(row).status;  
            case HTTPS_COLUMN: return CertificateManagementUtil.getHttpsIcon(getHttpsStatus(row), false);
            default: return null;
         }
      }else{
         return null;
      }
      
   }

   public void setValueAt(Object value, int row, int col) {
      if (row >= 0 && row < data.size()){
         switch(col){
            case SELECTED_COLUMN: 
               // Only column 0 accepts edits, and only a Boolean while isCellEditable allows it;
               // other values and columns are ignored silently.
               if (value instanceof Boolean && isCellEditable(row, col)){
                  data.get(row).selected = ((Boolean)value);
                  fireTableCellUpdated(row, col);
               }
         }
      }
      
   }
   
   
   public void setStatus(NavNode device, String status){
      // A null status is ignored. An empty status is stored but leaves the checkbox as it is.
      if (status == null){
         return;
      }

      for (RowData deviceData: data){
         if (deviceData.deviceNode.equals(device)){
            deviceData.status = status;
            // Example: a status of "( host )" unchecks the row so it is not tried again, while a
            // status equal to LOGIN_ID_NOT_OK_TEXT, in any case, keeps it checked for a retry.
            if (!status.isEmpty() 
                  && !status.equalsIgnoreCase(LOGIN_ID_NOT_OK_TEXT) ) {
               // Login is good.  Let's not perform this again
               deviceData.selected = false ;    
            }
            
            // Fires once per matching row, so duplicate device nodes give several events.
            fireTableDataChanged();
         }
      }
   }
   
   public void setCredentials(NavNode device, String usr, String pwd){

      for (RowData deviceData: data){
         if (deviceData.deviceNode.equals(device)){
            deviceData.username = usr;
            deviceData.password = pwd;
            
            // Connecting is only a check for acquiring credentials.  Make sure the row is
            // not be checked by default until it makes sure the credentials work
            deviceData.selected = false;
            fireTableDataChanged();
         }
      }
   }

   public void setHttpsStatus(NavNode device, int status){
      // -1 is treated as no result and leaves the stored status unchanged.
      if (status == -1){
         return;
      }
      for (RowData deviceData: data){
         if (deviceData.deviceNode.equals(device)){
            deviceData.httpsStatus = status;
            fireTableDataChanged();
         }
      }
   }
   
   /**
    * Checks to see if the given row is connected.  This can be determined by the presence of a username and password.
    * @param row
    * @return true if connected
    */
   private boolean isConnected(RowData row){
      // Empty strings count as not connected, so both the initial "" credentials and the nulls set
      // after a failed connection read as unconnected.
      return row.username != null && row.password != null
           && !row.username.isEmpty() && !row.password.isEmpty();
   }
   
   public boolean allDevicesConnected(){
      // An empty table yields true, since no row clears the flag.
      boolean allConnected = true;
      for (RowData deviceData: data){
         allConnected &= isConnected(deviceData);
      }
      return allConnected;
   }
   
   public void setDeviceConnection(DeviceConnection connection){
      for (RowData deviceData: data){
         if (deviceData.deviceNode.equals(connection.getNavNode())){
            // Unknown connection: the credentials are cleared, HTTPS is reset to undetermined, and
            // the status ends up as the connection's error message.
            if (connection.isUnknown()){
               deviceData.status = LOGIN_ID_NOT_OK_TEXT;
               deviceData.username = null;
               deviceData.password = null;
               deviceData.httpsStatus = CertificateManagementUtil.MetasysCertVerificationStatus.UNDETERMINED.status;
               deviceData.status = connection.getErrorMessage();
            }else{
               // Known connection: the HTTPS status comes from the connection whether or not login
               // succeeded. On success the host is stored in parentheses as the status and the
               // credentials are kept; on failure the error is stored and the credentials are
               // cleared.
               deviceData.httpsStatus = connection.getHttpsStatus();
               if (connection.isConnected()){
                  deviceData.status = "( " + connection.getHostUsed() + " )";
                  deviceData.username = connection.getUsername();
                  deviceData.password = connection.getPassword();
               }else{
                  deviceData.status = connection.getErrorMessage();
                  deviceData.username = null;
                  deviceData.password = null;               
               }
            }
            fireTableDataChanged();
         }
      }
   }
   
   @Override
	public Class<?> getCellClassAt(int row, int column) {
		// Every row of a column shares the same cell class.
		return getColumnClass(column);
	}
   @Override
   public Class<?> getColumnClass(int columnIndex)
   {

      if ( columnIndex >= 0 && columnIndex < 4) {

         switch ( columnIndex ) {
           case DEVICE_COLUMN:
              return String.class;
           case STATUS_COLUMN:
              return String.class;
           case HTTPS_COLUMN:
              return ImageIcon.class;
           // Column 0 is the only in-range index that lands here, which gives it checkbox
           // rendering.
           default:
              return Boolean.class;
         }
      }
      else {
         return Object.class;
      }
   }
	   
   @Override
   public String getColumnName(int columnIndex)
   {
      if ( (columnIndex >= 0) && (columnIndex < 4) ) {
         return columnNames[columnIndex];
      }
      else {
         return "";
      }
   }
   
   public boolean isCellEditable(int rowIndex, int columnIndex){

      
      // The checkbox stays editable while no status has been recorded or no username is held. Once
      // a row has both a non-empty status and a non-empty username, the user can no longer toggle
      // it. The password is not consulted here, unlike in isConnected.
      if (columnIndex == SELECTED_COLUMN && 
            (data.get(rowIndex).status == null || data.get(rowIndex).status.isEmpty() ||
                  data.get(rowIndex).username == null || data.get(rowIndex).username.isEmpty())) {
         return true;
      }
      else {
         return false;
      }
      
   }
    
   /**
    * Adds a new device to the table
    * @param device
    */
   public boolean addDevice(NavNode device){
      // Fires no event; addDevices fires one after its loop, so callers of addDevice alone must
      // refresh the table themselves.
      return data.add(new RowData(device));
   }
   
   /**
    * Adds multiple devices to the table
    * @param devices
    * @return true if all devices were added successfully
    */
   public boolean addDevices(List<NavNode> devices){
      
      boolean successful = true;
      for (NavNode element : devices){
        // Vector.add always returns true, so successful stays true.
        successful &= addDevice(element);
      } 
      this.fireTableDataChanged();
      return successful;
   }
   
   /**
    * Checks if the device collection is different than the current device collection and sets it if different.
    * @param devices The desired device collection
    * @return True if they were different
    */
   public boolean setDevices(List<NavNode> devices){
      
      // Compares by order and NavNode equality against a freshly built Vector. The same nodes in a
      // different order count as different, which rebuilds every row and discards its status and
      // credentials.
      if (!getNavNodes().equals(devices)){
         data.clear();
         return addDevices(devices);
      }else{
         return false;
      }
      
      
   }
   
   /**
    * Gets a NavNode from the table
    * @param row The row of the desired node
    * @return The node, or null if the row doesn't exist.
    */
   public NavNode getNavNode(int row){
      if (row < data.size() && row >= 0 ){
         return data.get(row).deviceNode;
      }else{
         return null;
      }
   }
   

   
   public String getUserName(int row){
      if (row < data.size() && row >= 0 ){
         return data.get(row).username;
      }else{
         return null;
      }
   }
   
   public String getPassword(int row){
      if (row < data.size() && row >= 0 ){
         return data.get(row).password;
      }else{
         return null;
      }
   }
   
   public List<Integer> getHttpsStatus(int row){
      
      if (row < data.size() && row >= 0 ){
         // The stored code is decoded through getByOrdinal, and the HTTPS column renders its icon
         // from this list.
         return CertificateManagementUtil.MetasysCertVerificationStatus.getByOrdinal(data.get(row).httpsStatus);
      }
      // Else, return an empty list
      return new ArrayList<Integer>();
   }
   

   
   public Vector<NavNode> getNavNodes(){
      Vector<NavNode> nodes = new Vector<NavNode>(data.size());
      for (RowData element : data){
         nodes.add(element.deviceNode);
      }
      return nodes;
   }
   
   /**
    * Get nodes that are checked and not yet connected.
    * @return node(s) checked and not yet connected. 
    */
   public Vector<NavNode> getCheckedDeviceNodesForThisTestLogin(){
      
      Vector<NavNode> nodes = new Vector<NavNode>();
      boolean checkNodeAgainstStatus;

      for (RowData element : data){
         // A row is picked when it is checked, holds a node, and is not yet connected. For
         // example, a checked row with "" credentials is picked, while a checked row holding
         // stored credentials is not.
         checkNodeAgainstStatus = (element.selected && null != element.deviceNode) ?
               !isConnected(element) :
               false;
               
               if ( checkNodeAgainstStatus ) {
                  nodes.add(element.deviceNode);
               }
      }
      return nodes;
   }

   /**
    * Get all checked nodes.
    * @return node(s) checked. 
    */
   public Vector<NavNode> getCheckedDeviceNodes(){
      
      Vector<NavNode> nodes = new Vector<NavNode>();
      
      for (RowData element : data){
         // Unlike getCheckedDeviceNodesForThisTestLogin, this ignores connection state.
         if (element.selected && element.deviceNode != null) {
            nodes.add(element.deviceNode);
         }
      }

      return nodes;
   }
   
   

public String[] getCheckedDevices(){
	   Vector<NavNode> nodes = getCheckedDeviceNodes();
	   String[] devices = new String[nodes.size()];
	   for (int i = 0; i < nodes.size(); i++){
		   // Uses each node's toString, the same text shown in the device column.
		   devices[i] = nodes.get(i).toString();
	   }
	   return devices;
   }
   

   
   public Map<Pair<String, String>, List<NavNode>> getCredentialDeviceMap(){
      
      Map<Pair<String, String>, List<NavNode>> deviceCredMap = new HashMap<Pair<String, String>, List<NavNode>>();
      for (RowData element : data){
         // Grouping depends on Pair's equals and hashCode. Rows with no stored credentials still
         // get a key, built from their null or "" values.
         Pair<String, String> credential = new Pair<String, String>(element.username, element.password);
         if (!deviceCredMap.containsKey(credential)){
            List<NavNode> deviceList = new ArrayList<NavNode>();
            deviceList.add(element.deviceNode);
            deviceCredMap.put(credential, deviceList);
         }else{
            deviceCredMap.get(credential).add(element.deviceNode);
         }
         
      }
      
      return deviceCredMap;
   }
   
   
   @Override
   public CellStyle getHeaderStyleAt(int row, int column) {
     // Only the selection column gets the checkbox header style; null leaves the other headers at
     // their default.
     if (column == 0){
        return checkboxStyle;
     }else{
        return null;
     }
   }
   
   public boolean isHeaderStyleOn(){
      return true;
   }

   public void resetCachedStatus() {
      // Returns every row to its constructor state but fires no table event, so the view refreshes
      // only on a later change.
      for (RowData element : data){
         element.status = null;
         element.selected = true;
         element.username = "";
         element.password = "";
         element.httpsStatus = CertificateManagementUtil.MetasysCertVerificationStatus.UNDETERMINED.status;
      }
      
   }

   

}
