package com.rennovio.metasys.ui.wizard;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.command.Parameter;
import com.rennovio.domain.command.ParameterList;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.List;
import com.rennovio.domain.core.ListElement;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.device.Device;
import com.rennovio.metasys.ui.wizard.deviceConnection.DeviceConnection;

import java.util.ArrayList;
import java.util.zip.DataFormatException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The class executes the Device Connection command for Metasys. One command will be created and sent to the server with the list of
 * all external device connections.
 *
 */
public class DeviceConnectionCmd
{
	//  log4j Logger for this class
	private static final Logger logger = Logger.getLogger(DeviceConnectionCmd.class);
	private final String ConnectionTimeoutMilli = "10000";
	private ArrayList<DeviceConnection> deviceConnections;
	private ArrayList<DeviceConnection> resultDeviceConnections;
	private int DEVICE_INFORMATION = 1;
	private int USERNAME = 2;
	private int PASSWORD = 3;
	private int TIMEOUT = 4;
	private int ALLOW_EXPIRED_PASSWORD = 5;
	private int IS_SECURE_CONNECTION = 6;

	
	
	/** DeviceConnectionCmd constructor
	 * @param deviceFoundList
	 */
	public DeviceConnectionCmd(ArrayList<DeviceConnection> deviceFoundList)
	{
		deviceConnections = deviceFoundList;
		resultDeviceConnections = new ArrayList<DeviceConnection>();		
	}
	
	/**
	 * This is the live list. It stays empty until executeCmd gets a usable response, and its
	 * entries follow the input order.
	 */
	public ArrayList<DeviceConnection> getResult()
	{
		return resultDeviceConnections;
	}
	
	/** executeCmd method issues a command to server. The response after execution can be gathered using getResult method.
	 * The result holds the status about the external devices contacted as a result of the command sent from here.
	 */
	public void executeCmd()
	{
		
		Command command = new Command();
	    
	    ParameterList parameterList = new ParameterList();
	    command.setParameters(parameterList);
	    ArrayList<Parameter> parameter = new ArrayList<Parameter>();//this will be the list of parameters
	    parameterList.setParameter(parameter);
	    
	    //1. first parameter
	    Parameter deviceInformationParameter = new Parameter();//this parameter will have the list of device fields to be checked. actual field data is in listElement
	    // Parameter ids 1 to 6 identify each value to the server, and the parameters are added in
	    // id order.
	    deviceInformationParameter.setId(DEVICE_INFORMATION);
	    parameter.add(deviceInformationParameter);
		
	    ArrayList<ListElement> deviceInformationList = new ArrayList<ListElement>(deviceConnections.size());
	    for(DeviceConnection deviceConnection : deviceConnections)//create a list of devices consisting of fields under test
	    {
		    ListElement deviceInformation = new ListElement();
		    // Each device becomes one string in which every field ends with a comma: reference,
		    // IP, online reference if renamed, online IP if changed, then the site director
		    // reference and IP. A null reference or IP becomes empty. With no rename, no IP change
		    // and no site director this gives "R,I,,,,"; with site director S at SI it gives
		    // "R,I,,,S,SI,".
		    StringBuffer deviceValues = new StringBuffer();
		    String currentRef = deviceConnection.getArchiveDevice().getReference();
		    deviceValues.append(currentRef == null ? "":currentRef).append(','); // Device Reference
		    String currentIp = deviceConnection.getArchiveDevice().getIpAddress();
		    deviceValues.append(currentIp == null ? "":currentIp).append(',');//Device IP Address
		     if(deviceConnection.getArchiveDevice().isRename())
		    	 deviceValues.append(deviceConnection.getArchiveDevice().getOnlineReference()).append(",");//Device Reference
		     else
		    	 deviceValues.append("").append(","); 
			if(deviceConnection.getArchiveDevice().isIpChange())
				deviceValues.append(deviceConnection.getArchiveDevice().getOnlineIpAddress()).append(",");//Device IP Address
			else
				 deviceValues.append("").append(","); 
			if( deviceConnection.getSiteDirectorDevice() != null){
				String siteRef = deviceConnection.getSiteDirectorDevice().getReference();
				deviceValues.append(siteRef == null ? "" : siteRef).append(",");
				String siteIp = deviceConnection.getSiteDirectorDevice().getIpAddress();
				if(siteIp != null){
					deviceValues.append(siteIp).append(",");//Site Director Ip Address and Ref
				} else {
					deviceValues.append("").append(",");
				}
			} else {
				deviceValues.append("").append(",");
			}
			deviceInformation.setString(deviceValues.toString());

		    deviceInformationList.add(deviceInformation);
	    }
	    List listReference = new List();
	    listReference.setListElement(deviceInformationList);
	    Data deviceInformationData = new Data(); //holds the list of device information to send in the command
	    deviceInformationData.setList(listReference);
	    deviceInformationParameter.setData(deviceInformationData);
	    
	    //2. second parameter
	    Parameter usernameParameter = new Parameter();//this parameter holds the username entered by the user
	    usernameParameter.setId(USERNAME);
	    Data usernameData = new Data();
	    // Username, password and the expired-password flag come from the first connection only, so
	    // all connections share them. An empty list throws IndexOutOfBoundsException here.
	    usernameData.setString(deviceConnections.get(0).getUsername());
	    usernameParameter.setData(usernameData);
	    parameter.add(usernameParameter);
	    
	    Parameter passwordParameter = new Parameter();
	    passwordParameter.setId(PASSWORD);
	    Data passwordData = new Data();
	    passwordData.setString(deviceConnections.get(0).getPassword());
	    passwordParameter.setData(passwordData);
	    parameter.add(passwordParameter);
	    
	    Parameter timeoutParameter = new Parameter();
	    timeoutParameter.setId(TIMEOUT);
	    Data timeoutData = new Data();
	    // Timeout in milliseconds, 10000 being 10 seconds, sent as text.
	    timeoutData.setString(ConnectionTimeoutMilli);
	    timeoutParameter.setData(timeoutData);
	    parameter.add(timeoutParameter);
	    
	    Parameter allowExpiredPasswordParameter = new Parameter();//this parameter holds allow expired password flag
	    allowExpiredPasswordParameter.setId(ALLOW_EXPIRED_PASSWORD);
	    Data allowExpiredData = new Data();
	    // Flags are sent as "1" or "0".
	    allowExpiredData.setString(deviceConnections.get(0).getAllowExpiredPassword() ?"1":"0");
	    allowExpiredPasswordParameter.setData(allowExpiredData);
	    parameter.add(allowExpiredPasswordParameter);
	    
	    Parameter isSecureConnectionFlagParameter = new Parameter();//this parameter holds if connection is secure
	    isSecureConnectionFlagParameter.setId(IS_SECURE_CONNECTION);
	    Data isSecureConData = new Data();
	    isSecureConData.setString(AuthenticateUserMcrCmd.isSecureConnection ?"1":"0");
	    isSecureConnectionFlagParameter.setData(isSecureConData);
	    parameter.add(isSecureConnectionFlagParameter);
	    
	    Element result = null;
	    // After any Throwable or a null response, the method returns with an empty result list.
	    try{
	    	 result = ItemMonitoringAndCommandingWS.sendDeviceConnectionCommand(command);
	    	 if(result == null)
	    	 {
	    		logger.error("Device Connection command has a null response from server");	
	    		return;
	    	 }
	       }
	    	catch (Throwable e) {

				logger.error("Error sending command in ItemMonitoringAndCommandingWS.sendDeviceConnectionCommand.\nError: " + e);
				return;
			}
	    
	    
	    for(DeviceConnection deviceConnection : deviceConnections)//create a list of devices connections from the server response to be sent off to the calling function
	    {
	    	boolean itemFound = false;
	    	Integer httpsStatus = 0;

	    	// Every details element must carry archiveReference, hostUsed, httpsStatus and
	    	// errorMessage, since a missing tag makes item(0) null. References match regardless of
	    	// case, and the first match is used.
	    	NodeList copyResult = result.getElementsByTagName("DeviceConnectionCommandDetails");
	    	for(int i=0; i<copyResult.getLength(); i++)
	       {
	    		Element detailsNode = (Element)copyResult.item(i); 
	    		
	    		String archiveReference = detailsNode.getElementsByTagName("archiveReference").item(0).getTextContent();
	    		
	    		if(archiveReference.equalsIgnoreCase(deviceConnection.getArchiveDevice().getReference()))
	    	   {
	    		itemFound = true;
	    		String hostUsed = detailsNode.getElementsByTagName("hostUsed").item(0).getTextContent();
	    	   
	    		// An empty host is passed on as null.
	    		if(hostUsed.isEmpty()){
	    			hostUsed = null;
	    		}
	    		
	    		// A non-numeric status throws NumberFormatException, which is not caught here.
	    		httpsStatus = Integer.parseInt(detailsNode.getElementsByTagName("httpsStatus").item(0).getTextContent());
	    		String errorMessage = detailsNode.getElementsByTagName("errorMessage").item(0).getTextContent();
	    	    
	    		Device device = null;
				try {
					// The site director is the host when present. Otherwise a Device is built from
					// the online reference and IP.
					device = deviceConnection.getSiteDirectorDevice() != null?deviceConnection.getSiteDirectorDevice():
						new Device(deviceConnection.getArchiveDevice().getOnlineReference(),deviceConnection.getArchiveDevice().getOnlineIpAddress());
				} catch (DataFormatException e) {
					logger.error("Could not create the host device. Caught DataFormatException:\n" + e);
					// itemFound is already true, so unless a later element also matches, this
					// connection is left out of the result.
					continue;
				}
				deviceConnection.setConnectionStatusByServerResponse(device, hostUsed, httpsStatus, errorMessage);
	    		resultDeviceConnections.add(deviceConnection);//add the same object that we got from user with added information of each device now
	    		break;
	    	   }
	       }
	       
	       if (!itemFound)
	       {
	    	    NavNode nn = deviceConnection.getNavNode();
	    	    // A device absent from the response is reported as a new DeviceConnection built
	    	    // from the nav node only, not as the object passed in.
	    	    DeviceConnection newDevice = new DeviceConnection(nn);
	    	    resultDeviceConnections.add(newDevice);
	       }
	    }
	    
	}
	
}
