package com.rennovio.metasys.ui.component.equipmentDefinition;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.Items;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.ReadPropertyUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;
import com.rennovio.metasys.command.remote.WritePropertyMultipleException;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import org.apache.log4j.Logger;

/**
 * What the equipment definition editor's view and drop target ask of its controller.
 */
public interface IEquipmentDefinitionEditorController
{
    EquipmentDefinitionEditorTableModel getModel();

    void setEditMode(boolean editable);

    void addPoint();

    void removePoints(int[] pointIndicies);

    boolean save(Vector<PointDefinition> displayPoints);

    Data GetDisplayDataFromDisplayModel(Vector<PointDefinition> displayPoints);

    void addPoints(LinkedHashMap<String, String> fqrToName);

    Vector<PointDefinition> getDisplayDataPoints();

    List<ObjRef> getFqrsOfPoints();

    boolean hasAtLeastOneFqr();

    void clearFqrs();
}
