package com.rennovio.metasys.command;

import com.rennovio.domain.getclassinfo.ObjectClasses;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Gets the description of object classes (names, categories, whether users may create them).
 */
public class GetClassInfoRmtCmd extends AbstractRemoteCommand {

	private static final long serialVersionUID = 1L;
	private ObjectClasses returnValue;

	public GetClassInfoRmtCmd(Properties props) {
		super(props);
	}

	/**
	 * @param classId the class, or null for all
	 */
	public void setClassId(Integer classId) {
		put("classId", classId == null ? "-1" : classId.toString());
	}

	public void setClassVersion(String classVersion) {
		put("classVersion", classVersion == null ? "" : classVersion);
	}

	/**
	 * @param filter the kind of class derivatives wanted, or null for all
	 */
	public void setFilter(Integer filter) {
		put("filter", filter == null ? "0" : filter.toString());
	}

	public ObjectClasses getReturnValue() {
		return returnValue;
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element r = dispatcher.dispatch(this);
			Element e = r == null ? null : (Element) r.getElementsByTagName("objectClasses").item(0);
			returnValue = (ObjectClasses) BusinessObjectFactory.createBusinessObject(ObjectClasses.class, e);
		} finally {
			dispatcher.close();
		}
	}
}
