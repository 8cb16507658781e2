package com.rennovio.metasys.ui.component.security;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * SecurityAdminWSAdapter is a facade to the Web Service for SecurityAdmin as
 * well as a facade to the Metasys Users.
 */
public final class SecurityAdminWSAdapter {
	/**
	 * All members are static, and the private constructor prevents instances.
	 */
	private SecurityAdminWSAdapter() {
		// static class
	}

	/**
	 * Obtain detailed information about a user of the given domain.
	 * 
	 * @return SecurityUserModel
	 * @throws CommandExecutionException
	 *             Errors encountered on the server
	 */
	public static SecurityUserModel getUserDetail(SecurityConstants.DomainType domain, String id, String dependentItemsList) throws CommandExecutionException {
		// Each domain has its own service call. A null domain or an unhandled one fails every
		// equals test and throws IllegalArgumentException, which is unchecked and not declared.
		SecurityUserModel userModel = null;
		if (SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN.equals(domain)) {
			userModel = SecurityAdminServiceWS.getADUserDetail(id,dependentItemsList);
		}
		else if (SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN.equals(domain)) {
			userModel = SecurityAdminServiceWS.getUserDetail(id, dependentItemsList);
		}
		else if (SecurityConstants.DomainType.RADIUS_DOMAIN.equals(domain)) {
			userModel = SecurityAdminServiceWS.getRadiusUserDetail(id, dependentItemsList);
		} 
		else {
			throw new IllegalArgumentException("Unexpected domain type [" + domain + "]");
		}
		return userModel;
	}

	/**
	 * Save user data
	 * 
	 * @param user
	 *            SecurityUserModel
	 */
	public static String saveUserDetail(SecurityConstants.DomainType domain, SecurityUserModel user, MVEData dataSet) throws RemoteException {
		// The string returned by the domain's save call is passed back unchanged, and the same
		// domain rule as getUserDetail applies.
		String errorMsg = null;
		if (SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN.equals(domain)) {
			errorMsg=SecurityAdminServiceWS.saveADUserDetail(user, dataSet);
		}
		else if (SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN.equals(domain)) {
			errorMsg=SecurityAdminServiceWS.saveUserDetail(user, dataSet);
		}
		else if (SecurityConstants.DomainType.RADIUS_DOMAIN.equals(domain)) {
			errorMsg=SecurityAdminServiceWS.saveRadiusUserDetail(user, dataSet);
		} 
		else {
			throw new IllegalArgumentException("Unexpected domain type [" + domain + "]");
		}		
		return errorMsg;
	}

	/**
	 * Obtain all the users of the given domain
	 * 
	 * @return Vector
	 * @throws CommandExecutionException
	 *             Errors encountered on the server
	 */
	public static Vector<SecurityUserModel> getAllUsers(SecurityConstants.DomainType domain) throws CommandExecutionException {
		// This is the same domain-to-call mapping as getUserDetail, only tested in a different
		// order. A null domain also throws IllegalArgumentException.
		Vector<SecurityUserModel> users = null;
		if (SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN.equals(domain)) {
			users = SecurityAdminServiceWS.getActiveDirectoryUsers();
		}
		else if (SecurityConstants.DomainType.RADIUS_DOMAIN.equals(domain)) {
			users = SecurityAdminServiceWS.getRadiusUsers();
		} else if (SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN.equals(domain)) {
			users = SecurityAdminServiceWS.getAllUsers();
		} else {
			throw new IllegalArgumentException("Unexpected domain type [" + domain + "]");
		}
		return users;
	}
	
	/**
	 * Always queries the local-domain call, the same as getAllUsers(METASYS_LOCAL_DOMAIN).
	 */
	public static Vector<SecurityUserModel> getAllUsers() throws CommandExecutionException {
		return SecurityAdminServiceWS.getAllUsers();
	}
}
