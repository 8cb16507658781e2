/*
 * Fetches the RADIUS users and turns each one into a security user model that getUsers returns.
 * execute dispatches this command and reads every RadiusUser element that has a non-empty Id. For
 * each, it builds a MetasysUser and wraps it in a DefaultSecurityUserModel tagged as the RADIUS
 * domain. Exceptions are not caught here: they propagate after the finally block closes the
 * dispatcher.
 */
package com.rennovio.metasys.command.radius;

import com.rennovio.domain.security.MetasysUser;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.metasys.command.GetUsersRmtCmd;
import com.rennovio.metasys.ui.component.security.DefaultSecurityUserModel;
import com.rennovio.metasys.ui.component.security.SecurityConstants;
import com.rennovio.metasys.ui.component.security.SecurityUserModel;

import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetRadiusUsersRmtCmd extends GetUsersRmtCmd
{
	private static final Logger logger = Logger.getLogger(GetRadiusUsersRmtCmd.class);
	/**
	 * Starts empty, so getUsers returns an empty vector rather than null before execute runs.
	 */
	private Vector<SecurityUserModel> users = new Vector<SecurityUserModel>();
	
	public GetRadiusUsersRmtCmd(Properties resources)
	{
		super(resources);
	}
	@Override
	public void execute() throws CommandExecutionException 
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Getting Radius users: ");
		}
        Dispatcher dispatcher = null;
        
        try 
        {
            dispatcher = DispatcherHome.getInstance().getDispatcher();
            Element oElement = dispatcher.dispatch(this);
            // Replaced on each run so a rerun does not append to the old results. Because this
            // happens after dispatch, a failed dispatch leaves the previous list in place.
            users = new Vector<SecurityUserModel>();
            NodeList nodeList = oElement.getElementsByTagName("RadiusUser");
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++)
            {
            	Element el = (Element) nodeList.item(i);
            	
            	
            	// DOM getAttribute returns "" for an absent attribute, so elements with a missing
            	// or empty Id are both skipped.
            	if (!("".equals(el.getAttribute("Id"))))
            	{
                	String id = el.getAttribute("Id");
                	String name = el.getAttribute("Name");
                	
                	MetasysUser mu = null;                	
                	// Every user is built as enabled; the disabled state is carried separately by
                	// the accountDisabled flag below.
                	boolean enabled = true;
                	
                	// Use the optional access type attribute if present
                    String accessType = el.getAttribute("accessType");
                                      
                    // An absent attribute comes back as "", which selects the three-argument
                    // constructor. Text such as " 2 " is trimmed and parsed to 2, while
                    // non-numeric text throws NumberFormatException out of execute.
                    if (accessType != null && accessType.trim().length() > 0)
                    {
                        int lUaccessType = Integer.parseInt(accessType.trim());
                        
                        mu = new MetasysUser(id, enabled, name, lUaccessType);
                    }
                    else
                    {
                        mu = new MetasysUser(id, enabled, name);
                    }
                    
                    // Get flag for whether account is disabled or not
                    
                    boolean userAccountDisabled = "true".equalsIgnoreCase(el.getAttribute("accountDisabled"));
                    
                    // Only "true", in any letter case, disables the account; a missing attribute
                    // gives false. The same flag is also set on the model's user properties, so
                    // both agree.
                    mu.setAccountDisabled(userAccountDisabled);
                    							
            		DefaultSecurityUserModel dsum = new DefaultSecurityUserModel(mu);
            		dsum.setDomainType(SecurityConstants.DomainType.RADIUS_DOMAIN);
                    dsum.getUserProperties().setAccountDisabled(userAccountDisabled);
            		
            		users.add(dsum);
            	}
            }
        }
        finally 
        {
            if (null != dispatcher) 
            {
                dispatcher.close();
            }
        }
	}
	/**
	 * Returns the field itself, so the caller sees the vector filled by the latest successful run.
	 */
	@Override
	public Vector<SecurityUserModel>  getUsers()

	{
		return users;
	}
}
