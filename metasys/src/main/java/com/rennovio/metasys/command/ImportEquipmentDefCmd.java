package com.rennovio.metasys.command;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * Action &gt; Import equipment definition: equipment definitions read from view data files (one
 * object each) are created under the item selected in the navigation tree.
 */
public class ImportEquipmentDefCmd extends ImportObjectDefCmd {
	private static final long serialVersionUID = 1L;

	/** Class id of an equipment definition. */
	static final int EQUIPMENT_DEFINITION_CLASS_ID = 807;

	ImportEquipmentDefCmd() {
		super(EQUIPMENT_DEFINITION_CLASS_ID);
		FILE_TYPE_DESC = LangStringResources.getString("menuframe.insert.equipment_definition");
		FILE_CREATE_FAIL = LangStringResources.getString("Wizard.FailedImport");
	}

	/**
	 * @return "" when the file's view data holds an object of the equipment definition class, else
	 *         why not
	 */
	protected String validateXML(Document doc, String fileName) {
		NodeList views = doc == null ? null : doc.getElementsByTagName(VIEW_TAG);
		NodeList objects = views == null || views.getLength() == 0 ? null
				: ((Element) views.item(0)).getElementsByTagName(OBJECT_TAG);
		if (objects == null || objects.getLength() == 0) {
			return FILE_CREATE_FAIL;
		}
		String classId = ((Element) objects.item(0)).getAttribute(CLASSID_ATTR);
		return String.valueOf(EQUIPMENT_DEFINITION_CLASS_ID).equals(classId.trim()) ? ""
				: LangStringResources.getString("ObjectWizard.InvalidObjectType");
	}
}
