package com.rennovio.metasys.command.remote;

import com.rennovio.domain.filelists.DirectoryList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import org.w3c.dom.Element;

/**
 * Saves files in folders on the server (saved searches and the like).
 */
public final class FileAndDirectoryServices {

	private FileAndDirectoryServices() {
	}

	/** The call that saves a file. */
	static final class SaveFileRmtCmd extends AbstractRemoteCommand {
		private static final long serialVersionUID = 1L;
		DirectoryList result;

		SaveFileRmtCmd() throws CommandExecutionException {
			super(RemoteCommandUtil.getCommandProperties("SaveFileRmtCmd.properties", FileAndDirectoryServices.class));
		}

		@Override
		public void execute() throws CommandExecutionException {
			Dispatcher d = DispatcherHome.getInstance().getDispatcher();
			try {
				Element r = d.dispatch(this);
				Element e = r == null ? null : (Element) r.getElementsByTagName("directoryList").item(0);
				result = (DirectoryList) BusinessObjectFactory.createBusinessObject(DirectoryList.class, e);
			} finally {
				d.close();
			}
		}
	}

	/**
	 * @param overwrite false to refuse when the file exists
	 * @return the files of the folder after the save
	 */
	public static DirectoryList saveFile(String path, String fileName, String content, boolean overwrite) throws CommandExecutionException {
		SaveFileRmtCmd cmd = new SaveFileRmtCmd();
		cmd.put("path", path);
		cmd.put("fileName", fileName);
		cmd.put("content", content);
		cmd.put("overwrite", String.valueOf(overwrite));
		cmd.processCommand();
		return cmd.result;
	}

	/**
	 * Saves several files one after the other; entry i of each array belongs to file i.
	 *
	 * @return the files of the folder of the last save
	 */
	public static DirectoryList saveFile(String[] path, String[] fileName, String[] content, Boolean[] overwrite) throws CommandExecutionException {
		DirectoryList last = null;
		for (int i = 0; i < content.length; i++) {
			boolean ow = overwrite != null && i < overwrite.length && Boolean.TRUE.equals(overwrite[i]);
			last = saveFile(path[i], fileName[i], content[i], ow);
		}
		return last;
	}

	/**
	 * Deletes saved files (the list's files, each "folder/name").
	 *
	 * @return the saved files left
	 */
	public static DirectoryList deleteFiles(DirectoryList files) throws CommandExecutionException {
		com.rennovio.metasys.command.DeleteFileRmtCmd cmd = new com.rennovio.metasys.command.DeleteFileRmtCmd(
				RemoteCommandUtil.getCommandProperties("DeleteFileRmtCmd.properties", com.rennovio.metasys.command.DeleteFileRmtCmd.class));
		cmd.setDirList(files);
		cmd.processCommand();
		return cmd.getResult();
	}
}
