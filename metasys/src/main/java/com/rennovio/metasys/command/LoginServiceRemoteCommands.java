/*
 * Static helpers that each run one login-related remote command. Each one loads a properties
 * resource named for that command into a fresh Properties, builds the command from it, sets the
 * inputs, calls processCommand and then reads back any result. An IOException from loading is
 * always rethrown as a CommandExecutionException that carries only its message, and some methods
 * log it first. A CommandExecutionException from processCommand reaches the caller unchanged. The
 * calls share no state except the logger and the static flag
 * AuthenticateUserMcrCmd.isSecureConnection.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.application.MetasysFrame;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Supports logging in to the system. Wraps the remote commands used during
 * login, password changes and related lookups.
 */
public class LoginServiceRemoteCommands {
	
	private static final Logger logger = Logger.getLogger(LoginServiceRemoteCommands.class);

	/**
	 * @param dataElement the login data element
	 * @param plainText indicates whether the dataElement is plain or encrypted
	 * 
	 * @throws CommandExecutionException
	 */
	public static void login(Object dataElement, String passwordEncoded, boolean plainText)
	throws CommandExecutionException {

		// This runs before anything else, so it takes effect even if loading the resource or the
		// login itself then fails.
		MetasysFrame.initRadiusConfiguration(true);
		
		Properties p = new Properties();
		try {
			
			// plainText chooses both the resource loaded here and the setter used below. A plain
			// data element therefore always goes with the plain resource, and an encrypted one
			// with the other resource.
			if (plainText){
				loadPropertyFile("authenticateuserrmtcmdplain.properties", p);
			} else {
				loadPropertyFile("authenticateuserrmtcmd.properties", p);
			}
						
			AuthenticateUserRmtCmd authenticateUser = new AuthenticateUserRmtCmd(p);
			
			if (plainText){
				authenticateUser.setDataElement(dataElement);
			} else {
				authenticateUser.setEncryptedDataElement(dataElement);
			}
					
			authenticateUser.processCommand();
		}
		catch (IOException e) {
			logger.error("Login failed.", e);
			throw new CommandExecutionException(e.getMessage());
		}

	}

	/**
	 * Logs in and replaces the user's password with the new one.
	 */
	public static void loginResetPassword(String userName, String password, String newPassword)
	throws CommandExecutionException {
		
		Properties p = new Properties();
		try {
			// The flag chooses the resource here, and the command's setters check the same flag
			// again to decide whether to encode each value. It must not change between these
			// steps.
			if (AuthenticateUserMcrCmd.isSecureConnection) {
				loadPropertyFile("LoginResetPasswordOverSecureConnectionRmtCmd.properties", p);
			} else {
				loadPropertyFile("LoginResetPasswordRmtCmd.properties", p);
			}
			LoginResetPasswordRmtCmd authenticateUser = new LoginResetPasswordRmtCmd(p);
			authenticateUser.setUserName(userName);
			authenticateUser.setPassword(password);
			authenticateUser.setNewPassword(newPassword);
			authenticateUser.processCommand();
		} catch (IOException e) {
			logger.error("Login failed.", e);
			throw new CommandExecutionException(e.getMessage());
		}
	}

	/**
	 * Returns whatever getMessages gives after processCommand. If the command fails, no builder is
	 * returned and the exception is rethrown as it is.
	 */
	public static StringBuilder passwordComplexityRules(String userName, String password)
		throws CommandExecutionException {
		
		PasswordComplexityRulesRmtCmd pass = null;
		try {
			Properties p = new Properties();
			loadPropertyFile("PasswordComplexityRulesRmtCmd.properties", p);
			pass = new PasswordComplexityRulesRmtCmd(p);
			pass.setDetails(userName, password);
			pass.processCommand();
			return pass.getMessages();
		} catch(CommandExecutionException e) {
			throw e;
		} catch (IOException e) {
			throw new CommandExecutionException(e.getMessage());
		}
	}
	
	/**
	 * Follows the same pattern: the locale string is read from the command only after
	 * processCommand has completed without throwing.
	 */
	public static String getUserLocale(String userName) throws CommandExecutionException {
		UserLocaleRmtCmd localeCommand = null;
		try {
			Properties p = new Properties();
			loadPropertyFile("UserLocaleRmtCmd.properties", p);
			localeCommand = new UserLocaleRmtCmd(p);
			localeCommand.setDetails(userName);
			localeCommand.processCommand();
			return localeCommand.getLocale();
		} catch(CommandExecutionException e) {
			throw e;
		} catch (IOException e) {
			throw new CommandExecutionException(e.getMessage());
		}
	}

	public static void resetChangePasswordForEnglishUser(String userName) throws CommandExecutionException {
		ResetChangePasswordForEnglishUserRmtCmd command = null;
		Properties p = new Properties();
		try {
			loadPropertyFile("ResetChangePasswordForEnglishUserRmtCmd.properties", p);
			command = new ResetChangePasswordForEnglishUserRmtCmd(p);
			command.setUserName(userName);
			command.processCommand();
		} catch (IOException e) {
			logger.error("Reset change password for english user failed.", e);
			throw new CommandExecutionException(e.getMessage());
		}
	}

	/**
	 * plainTextLogin
	 * 
	 * @param userName the user name
	 * @param password the password
	 * @throws CommandExecutionException
	 */
	public static void plainTextLogin(String userName, String password)
	throws CommandExecutionException {
		// Unlike login, this does not call initRadiusConfiguration, and it passes the user name
		// and password to their setters as given.
		Properties p = new Properties();
		try {
			loadPropertyFile("plaintextloginrmtcmd.properties", p);
			PlainTextLoginRmtCmd plainTextLogin = new PlainTextLoginRmtCmd(p);
			plainTextLogin.setUserName(userName);
			plainTextLogin.setPassword(password);
			plainTextLogin.processCommand();
		} catch (IOException e) {
			logger.error("Login failed.", e);
			throw new CommandExecutionException(e.getMessage());
		}
	}

	public static Hashtable getPublicKey() throws CommandExecutionException {

		Properties p = new Properties();
		try {
			loadPropertyFile("getpublickeyrmtcmd.properties", p);
			GetPublicKeyRmtCmd getPublicKeyCmd = new GetPublicKeyRmtCmd(p);
			getPublicKeyCmd.processCommand();
			// Copies three command results into a raw Hashtable under the keys publicExponent,
			// modulus and keyNeeded. Hashtable.put throws NullPointerException if any of these
			// getters returns null.
			Hashtable keyPair = new Hashtable();
			keyPair.put("publicExponent", getPublicKeyCmd.getExpString());
			keyPair.put("modulus", getPublicKeyCmd.getModString());
			keyPair.put("keyNeeded", getPublicKeyCmd.getKeyNeeded());
			return keyPair;
		}
		catch (IOException e) {
			logger.error("Failed to retrieve server key.", e);
			throw new CommandExecutionException(e.getMessage());
		}
	}

	public static String getBlockedPasswords() throws CommandExecutionException {

		BlockedPasswordsListRmtCmd blockedPasswordsCmd = null;
		Properties p = new Properties();
		try {
			loadPropertyFile("BlockedPasswordsListRmtCmd.properties", p);
			blockedPasswordsCmd = new BlockedPasswordsListRmtCmd(p);
			blockedPasswordsCmd.processCommand();
			return blockedPasswordsCmd.getBlockedPasswords();
		} catch(CommandExecutionException e) {
			throw e;
		} catch (IOException e) {
			throw new CommandExecutionException(e.getMessage());
		}
	}
	
	/**
	 * getResourceAsStream resolves filename relative to the package of GetPublicKeyRmtCmd, so
	 * every resource named above must sit beside that class. If the resource is missing, the
	 * stream is null and Properties.load throws NullPointerException instead of IOException. The
	 * stream is closed only when one was opened.
	 */
	private static void loadPropertyFile(String filename, Properties p)
	throws IOException {
		InputStream in = GetPublicKeyRmtCmd.class.getResourceAsStream(filename);
		try {
			p.load(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
	
}
