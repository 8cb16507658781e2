package com.rennovio.metasys.ui.component.equipmentDefinition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import com.rennovio.domain.core.ObjRef;

/**
 * What the equipment definition editor asks of its controller: the points of the definition (add,
 * remove, points dropped from a tree), saving them to the item, and the references of the points
 * that came from existing objects (for discovery).
 */
public interface IEquipmentDefinitionEditorController
{
    EquipmentDefinitionEditorTableModel getModel();

    void setEditMode(boolean editable);

    void addPoint();

    void removePoints(int[] pointIndicies);

    /** @return true when the definition was written (the editor then leaves edit mode) */
    boolean save(Vector<PointDefinition> displayPoints);

    /** Adds the points of the given objects (reference -> name shown). */
    void addPoints(LinkedHashMap<String, String> fqrToName);

    Vector<PointDefinition> getDisplayDataPoints();

    List<ObjRef> getFqrsOfPoints();

    boolean hasAtLeastOneFqr();

    void clearFqrs();
}
