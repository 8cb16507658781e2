package com.rennovio.framework.command.remote;

import com.rennovio.domain.mve.Signature;
import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.command.CommandExecutionException;

import org.w3c.dom.Element;

/**
 * Sends a remote command to the site server and returns the result element of the answer.
 */
public interface Dispatcher {

	Element dispatch(AbstractRemoteCommand command) throws CommandExecutionException;

	/**
	 * Sends the command with the optional MVE signature and annotation headers.
	 */
	Element dispatch(AbstractRemoteCommand command, Signature sigHeader, Annotation annHeader)
			throws CommandExecutionException;

	void setUseDefaultNamespace(boolean useDefaultNamespace);

	void close();
}
