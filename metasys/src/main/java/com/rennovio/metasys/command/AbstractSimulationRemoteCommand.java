package com.rennovio.metasys.command;

import com.rennovio.framework.command.remote.AbstractRemoteCommand;

import java.util.Properties;

/**
 * A command of the simulation service (start, stop, query the simulation of an archive).
 */
public abstract class AbstractSimulationRemoteCommand extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;

	protected AbstractSimulationRemoteCommand(Properties props) {
		super(props);
	}

	/**
	 * @param archiveName the archive the simulation runs
	 */
	public void setArchiveName(String archiveName) {
		put("archiveName", archiveName);
	}
}
