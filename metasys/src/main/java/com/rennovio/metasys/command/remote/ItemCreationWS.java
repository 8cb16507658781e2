package com.rennovio.metasys.command.remote;

import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.RemoteExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVERemoteCommand;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.metasys.command.CreateObjectRmtCmd;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

/**
 * Static entry points that create objects below a parent and delete objects.
 */
public final class ItemCreationWS {

	private ItemCreationWS() {
	}

	private static Properties createProperties() throws CommandExecutionException {
		return RemoteCommandUtil.getCommandProperties("/com/rennovio/metasys/command/createobjectrmtcmd.properties", ItemCreationWS.class);
	}

	/**
	 * Creates an object below the parent, asking for a signature when the site wants one.
	 *
	 * @return the server's result (status 0 when created), or null when it answered none
	 * @throws MVEValidationCanceledException when the user canceled the signature
	 */
	public static CreateItemResult createItem(String parentReference, com.rennovio.domain.getview.Object object)
			throws CommandExecutionException, MVEValidationCanceledException {
		return createItem(parentReference, Collections.singletonList(object));
	}

	/**
	 * @param validate false to create without asking for a signature
	 */
	public static CreateItemResult createItem(String parentReference, com.rennovio.domain.getview.Object object, Boolean validate)
			throws CommandExecutionException, MVEValidationCanceledException {
		if (validate != null && !validate.booleanValue()) {
			return createItem(parentReference, Collections.singletonList(object), (MVEData) null);
		}
		return createItem(parentReference, object);
	}

	public static CreateItemResult createItem(String parentReference, Collection<com.rennovio.domain.getview.Object> objects)
			throws CommandExecutionException, MVEValidationCanceledException {
		MVEData mve = MVEUtil.performValidationIfRequired(parentReference);
		if (mve != null && mve.wasCanceled()) {
			throw new MVEValidationCanceledException();
		}
		return createItem(parentReference, objects, mve);
	}

	/**
	 * @param mveData the signature and annotation to send, or null
	 */
	public static CreateItemResult createItem(String parentReference, Collection<com.rennovio.domain.getview.Object> objects, MVEData mveData)
			throws CommandExecutionException {
		CreateObjectRmtCmd cmd = new CreateObjectRmtCmd(createProperties(), mveData);
		for (com.rennovio.domain.getview.Object o : objects) {
			cmd.addCreateObject(o);
		}
		cmd.setReference(parentReference);
		cmd.processCommand();
		return cmd.getResult();
	}

	/** The call that deletes an object. */
	static final class DeleteItemRmtCmd extends MVERemoteCommand {
		private static final long serialVersionUID = 1L;

		DeleteItemRmtCmd(Properties p, MVEData mve) {
			super(p, mve);
		}
	}

	/**
	 * Deletes the object.
	 *
	 * @param mveData the signature and annotation to send, or null
	 */
	public static void deleteItem(String reference, MVEData mveData) throws RemoteException {
		try {
			Properties p = new Properties();
			p.putAll(createProperties());
			p.setProperty(AbstractRemoteCommand.METHOD, "DeleteObject");
			DeleteItemRmtCmd cmd = new DeleteItemRmtCmd(p, mveData);
			cmd.put("reference", reference);
			cmd.processCommand();
		} catch (CommandExecutionException e) {
			throw new RemoteExecutionException(MVERemoteCommand.getErrorMessage(), e);
		}
	}
}
